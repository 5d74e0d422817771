package com.dorrobex.cmsv6;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int freezesAnimation = 0x7f02000e;
        public static final int gifSource = 0x7f02000f;
        public static final int isOpaque = 0x7f020010;
        public static final int loopCount = 0x7f020014;
    }

    public static final class drawable {
        private drawable() {}

        public static final int cmsv6_video_full = 0x7f060038;
        public static final int cmsv6_video_unfull = 0x7f060039;
        public static final int mo_playmodule_loading_progress = 0x7f0600c0;
    }

    public static final class id {
        private id() {}

        public static final int app_video_downspeed = 0x7f07001b;
        public static final int app_video_flayout = 0x7f070022;
        public static final int app_video_full = 0x7f070023;
        public static final int app_video_iv_loading = 0x7f070024;
        public static final int app_video_loading = 0x7f070029;
        public static final int app_video_title = 0x7f07003b;
        public static final int ll_bottom_bar = 0x7f0700fa;
        public static final int mVideoView = 0x7f070100;
    }

    public static final class layout {
        private layout() {}

        public static final int mo_cmsv6_buttom = 0x7f090035;
        public static final int mo_cmsv6_layout = 0x7f090036;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0d0001;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] GifTextureView = { 0x7f02000f, 0x7f020010 };
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView = { 0x7f02000e, 0x7f020014 };
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;
    }
}
