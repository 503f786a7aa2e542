package jp.co.ixnerex.drm.typical;

/** resources id */
public final class R {
    private R(){}

    public static final class layout {
        private layout(){}

        /** SSL警告ダイアログ */
        public static final int wsdrm_typical_ssl_warning = 2131427446;

        /** SSL警告ダイアログのリストアイテムレイアウト */
        public static final int wsdrm_typical_ssl_warning_item = 2131427447;
    }

    public static final class string {
        private string(){}

        public static final int app_name = 2131755036;
        public static final int wsdrm_browser_acquiring_rights = 2131755153;
        public static final int wsdrm_browser_acquiring_web_page = 2131755154;
        public static final int wsdrm_typical_content_titleC_bitRate = 2131755167;
        public static final int wsdrm_typical_content_titleC_split = 2131755168;
        public static final int wsdrm_typical_content_titleC_title = 2131755169;
        public static final int wsdrm_typical_content_titleCompose = 2131755170;
        public static final int wsdrm_typical_dlgSecurityWarningContinue = 2131755171;
        public static final int wsdrm_typical_dlgSecurityWarningMessage1 = 2131755172;
        public static final int wsdrm_typical_dlgSecurityWarningMessage2 = 2131755173;
        public static final int wsdrm_typical_dlgSecurityWarningMessage2a = 2131755174;
        public static final int wsdrm_typical_dlgSecurityWarningTitle = 2131755175;
        public static final int wsdrm_typical_licenseBefore = 2131755176;
        public static final int wsdrm_typical_licenseExpired = 2131755177;
        public static final int wsdrm_typical_licenseNeverExpire = 2131755178;
        public static final int wsdrm_typical_licenseNotAcquired = 2131755179;
        public static final int wsdrm_typical_licenseNotEffective = 2131755180;
        public static final int wsdrm_typical_licenseRemainingCount0 = 2131755181;
        public static final int wsdrm_typical_licenseRemainingCountN = 2131755182;
        public static final int wsdrm_typical_licenseUntil = 2131755183;
        public static final int wsdrm_typical_ssl_date_invalid = 2131755185;
        public static final int wsdrm_typical_ssl_expired = 2131755186;
        public static final int wsdrm_typical_ssl_id_mismatch = 2131755187;
        public static final int wsdrm_typical_ssl_invalid = 2131755188;
        public static final int wsdrm_typical_ssl_not_yet_valid = 2131755189;
        public static final int wsdrm_typical_ssl_unknown = 2131755190;
        public static final int wsdrm_typical_ssl_untrusted = 2131755191;

        /** SSL警告 リストアイテム */
        public static final int wsdrm_typical_ssl_warning_item = 2131755192;
    }

    public static final class id {
        private id(){}

        /** SSL警告のメッセージ(2行目) */
        public static final int wsdrm_typical_message2 = 2131231178;

        /** SSL警告 リストアイテムの置き場 */
        public static final int wsdrm_typical_placeholder = 2131231179;

        /** SSL警告のリストに追加するテキスト */
        public static final int wsdrm_typical_warning_text = 2131231180;
    }
}
