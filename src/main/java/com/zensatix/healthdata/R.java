package com.zensatix.healthdata;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0800cf;
        public static final int activity_vertical_margin=0x7f0800d0;
    }
    public static final class string {
        public static final int action_settings=0x7f0a01ad;
        public static final int app_name=0x7f0a0092;
        public static final int hello_world=0x7f0a0096;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0002;
        public static final int AppTheme=0x7f0d0000;
    }
}
