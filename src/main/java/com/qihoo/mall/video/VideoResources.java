package com.qihoo.mall.video;

/**
 * The video part's resource ids, under the names its code reads them by; each is the id that aapt
 * gives the resource in R.
 */
public final class VideoResources {
    private VideoResources() {
    }

    public static final class Id {
        public static final int playerController = R.id.playerController;
        public static final int playerControllerUI = R.id.playerControllerUI;
        public static final int playerDuration = R.id.playerDuration;
        public static final int playerLoadingBar = R.id.playerLoadingBar;
        public static final int playerMuteController = R.id.playerMuteController;
        public static final int playerSeekBar = R.id.playerSeekBar;
        public static final int playerTime = R.id.playerTime;
        public static final int playerView = R.id.playerView;
    }

    public static final class Layout2 {
        public static final int video_view_for_product_detail_layout = R.layout.video_view_for_product_detail_layout;
    }
}
