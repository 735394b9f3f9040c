package com.example.stickyheadergridview;

public final class R {
    public static final class drawable {
        public static final int friends_sends_pictures_no=0x7f02007e;
        public static final int ic_launcher=0x7f0200c5;
        public static final int lly_background=0x7f020145;
    }
    public static final class id {
        public static final int date_text=0x7f0800ee;
        public static final int grid_item=0x7f0800ea;
        public static final int menu_settings=0x7f0801f2;
        public static final int rly_content=0x7f0800eb;
        public static final int tv_price=0x7f0800ed;
        public static final int tv_profile=0x7f0800ec;
        public static final int week_text=0x7f0800ef;
    }
    public static final class layout {
        public static final int activity_main=0x7f030023;
        public static final int grid_item=0x7f03004b;
        public static final int header=0x7f03004c;
    }
    public static final class menu {
        public static final int activity_main=0x7f0d0000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
        public static final int menu_settings=0x7f060003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
