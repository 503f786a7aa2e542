/*
 * Looks up DCF header values by a fixed set of keys, each carrying its header name. A lookup is an
 * exact match of that name in the wrapped map and returns null when the name is absent.
 */
package jp.co.ixnerex.drm.android.dcfpack;

import java.util.Map;

public class DcfMetaHeader {
    private final Map<String, String> headers;

    DcfMetaHeader(Map<String, String> headers) {
        this.headers = headers;
    }

    public String get(Key key) {
        return headers.get(key.toString());
    }

    public static enum Key {
        Name("Content-Name"),
        Description("Content-Description"),
        Vendor("Content-Vendor"),
        IconUri("Icon-URI"),
        RightsIssuer("Rights-Issuer"),
        PackageId("X-Packaging-Id"),
        LinkUri("X-Link-Uri"),
        BitRate("X-Bitrate"),
        Split("X-Split");

        private final String value;

        private Key(String value) {
            this.value = value;
        }

        /**
         * Returns the header name, which get uses as the map key.
         */
        @Override
        public final String toString() {
            return value;
        }
    }
}
