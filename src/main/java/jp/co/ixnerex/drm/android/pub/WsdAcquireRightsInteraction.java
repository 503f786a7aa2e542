/*
 * Carries the data that passes between a caller and a rights-acquisition Activity. StartParam
 * holds a content URI and a rights issuer, built either from WsdMetadata or from an Intent, and
 * putExtra writes the same two extra keys that from(Intent) reads, so a round trip through an
 * Intent keeps both values. ResultCode turns an Activity result code into a named outcome and back
 * through toInt.
 */
package jp.co.ixnerex.drm.android.pub;

import android.app.Activity;
import android.content.Intent;

import jp.co.ixnerex.toolbox.lang.TbToInt;

/**
 * 利用権取得処理について。
 */
public class WsdAcquireRightsInteraction {

    private WsdAcquireRightsInteraction() {}

    /**
     * 利用権取得処理の開始パラメータ。
     */
    public static class StartParam {

        public StartParam(String contentUri, String rightsIssuer) {
            this.contentUri = contentUri;
            this.rightsIssuer = rightsIssuer;
        }

        /**
         * A missing extra comes back from getStringExtra as null, so either field can be null
         * here.
         */
        public static StartParam from(Intent data) {
            return new StartParam(
                    data.getStringExtra("jp.co.ixnerex.drm.android.pub.ContentUri"),
                    data.getStringExtra("jp.co.ixnerex.drm.android.pub.RightsIssuer")
                    );
        }

        public static StartParam from(WsdMetadata metadata) {
            return new StartParam(
                    metadata.contentUri,
                    metadata.rightsIssuer
                    );
        }

        /**
         * Returns the same Intent so calls can be chained; the key strings must stay identical to
         * those in from(Intent), or the values will not be found again.
         */
        public Intent putExtra(Intent intent) {
            return intent
                    .putExtra("jp.co.ixnerex.drm.android.pub.ContentUri", contentUri)
                    .putExtra("jp.co.ixnerex.drm.android.pub.RightsIssuer", rightsIssuer)
                    ;
        }

        public final String contentUri;
        public final String rightsIssuer;

    }

    /**
     * 利用権取得処理の結果コード。
     */
    public static enum ResultCode implements TbToInt.Tb_toInt {

        /**
         * DEFAULT is 0, the same number as Activity.RESULT_CANCELED; the others are ACQUIRED -1
         * (RESULT_OK), REJECTED 1 and ESCAPING 2.
         */
        DEFAULT(0),

        /**
         * 利用権を取得できた。
         */
        ACQUIRED(Activity.RESULT_OK),

        /**
         * 利用権を取得しなかった。
         */
        REJECTED(Activity.RESULT_FIRST_USER),

        /**
         * 例外エラーが発生した。
         */
        ESCAPING(Activity.RESULT_FIRST_USER + 1),

        ;

        private ResultCode(int value) {
            this.value = value;
        }

        /**
         * Hands every constant, the code to match and DEFAULT to TbToInt.find, which yields the
         * constant for the code.
         */
        public static ResultCode from(int value) {
            ResultCode[] values = values();
            return TbToInt.find(values, value, DEFAULT);
        }

        @Override
        public final int toInt() {
            return this.value;
        }

        private final int value;

    }

}
