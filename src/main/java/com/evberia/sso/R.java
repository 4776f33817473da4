package com.evberia.sso;

/**
 * 用于获取Res资源(sdk)
 */

public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }
        public static final int icon = 0x7f0700f2;
        public static final int content = 0x7f070065;
        public static final int image = 0x7f0700f5;
        public static final int message = 0x7f070132;
        public static final int title = 0x7f0701fb;
    }


}
