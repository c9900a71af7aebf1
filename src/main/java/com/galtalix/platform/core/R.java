package com.galtalix.platform.core;

public final class R {
    private R() {
    }
    
    public static final class string {

        private string() {
        }

        public final static int notification_error_ssl_cert_invalid = 2131427368;
    }
    
    public static final class drawable {

        private drawable() {
        }

        public final static int fc_btn_webview_close_normal = 2131034170;

        public final static int fc_btn_webview_close_pressed = 2131034171;

        public final static int fc_page_bg = 2131034192;

        public final static int fc_page_title_bg = 2131034193;

        public final static int fc_web_page_bg = 2131034195;
    }

}
