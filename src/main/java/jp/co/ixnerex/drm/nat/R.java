package jp.co.ixnerex.drm.nat;

public final class R {

    private R() { /* prohibit instantiation */ }

    public static final class string {
        public static final int app_name = 2131755036;
        private string() { /* prohibit instantiation */ }
    }
    
}
