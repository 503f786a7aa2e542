package com.galratix.app.vrplayer.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int btn_pass = 2131165275;
        public static final int btn_pass_delete = 2131165276;
        public static final int img_logo = 2131165316;
        public static final int img_passparts = 2131165317;
        public static final int img_passparts_input = 2131165318;
        public static final int img_splash_logo = 2131165319;
        public static final int splash = 2131165353;

        private drawable() {}
    }

    public static final class id {

        public static final int errorMessage = 2131230882;
        public static final int folderNameEditText = 2131230895;
        public static final int passcodeLogo = 2131231010;
        public static final int passcodeTextView = 2131231011;
        public static final int passcodeViewBtn0 = 2131231012;
        public static final int passcodeViewBtn1 = 2131231013;
        public static final int passcodeViewBtn2 = 2131231014;
        public static final int passcodeViewBtn3 = 2131231015;
        public static final int passcodeViewBtn4 = 2131231016;
        public static final int passcodeViewBtn5 = 2131231017;
        public static final int passcodeViewBtn6 = 2131231018;
        public static final int passcodeViewBtn7 = 2131231019;
        public static final int passcodeViewBtn8 = 2131231020;
        public static final int passcodeViewBtn9 = 2131231021;
        public static final int passcodeViewBtnCancel = 2131231022;
        public static final int passcodeViewBtnDelete = 2131231023;
        public static final int passcodeViewInput1 = 2131231024;
        public static final int passcodeViewInput2 = 2131231025;
        public static final int passcodeViewInput3 = 2131231026;
        public static final int passcodeViewInput4 = 2131231027;
        public static final int passcodeViewMessage = 2131231028;
        public static final int progressBar = 2131231038;

        private id() {}
    }

    public static final class layout {
        public static final int custom_input_dialog = 2131427360;
        public static final int custom_progress_dialog = 2131427361;
        public static final int passcode = 2131427425;
        public static final int screen_capture_block = 2131427427;

        private layout() {}
    }

    public static final class xml {
        public static final int network_security_config = 2131951617;

        private xml() {}
    }
}
