package com.example.qqaccountplugin;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200b9;
    }
    public static final class string {
        public static final int app_name=0x7f0a0092;
        public static final int share_cancel=0x7f0a0093;
        public static final int share_complete=0x7f0a0094;
        public static final int share_error=0x7f0a0095;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0002;
        public static final int AppTheme=0x7f0d0000;
    }
}
