/*
 * Builds a content title from metadata by formatting the name, split and bit rate with their own
 * templates and inserting them into one compose string; null metadata gives null.
 */
package jp.co.ixnerex.drm.typical;

import android.content.res.Resources;
import android.text.TextUtils;

import jp.co.ixnerex.drm.android.pub.WsdMetadata;

public class ContentDisplayName {

    public static String composeOrNull(Resources res, WsdMetadata metadata) {
        if (metadata == null) return null;
        return new Self(res, metadata).format();
    }

    private static class Self {

        private final Resources res;
        private final WsdMetadata metadata;

        public Self(Resources res, WsdMetadata metadata) {
            this.res = res;
            this.metadata = metadata;
        }
        
        String get(int format, String value) {
            // An empty or null value yields an empty piece instead of a template with nothing in
            // it; the trim in format() then removes whitespace left at either end.
            if (TextUtils.isEmpty(value)) return "";
            return res.getString(format, value);
        }
        
        String format() {
           return res.getString(R.string.wsdrm_typical_content_titleCompose,
                    get(R.string.wsdrm_typical_content_titleC_title,    metadata.contentName),
                    get(R.string.wsdrm_typical_content_titleC_split,    metadata.split),
                    get(R.string.wsdrm_typical_content_titleC_bitRate,  metadata.bitRate)
            ).trim();
        }
    }
}
