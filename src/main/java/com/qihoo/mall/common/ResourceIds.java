package com.qihoo.mall.common;

/**
 * The common layer's resource ids, under the names its code reads them by; each is the id that
 * aapt gives the resource in R.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Ids {
        public static final int action_bar_back_img = R.id.action_bar_back_img;
        public static final int action_bar_back_text = R.id.action_bar_back_text;
        public static final int action_bar_forward_float_img = R.id.action_bar_forward_float_img;
        public static final int action_bar_forward_img = R.id.action_bar_forward_img;
        public static final int action_bar_forward_text = R.id.action_bar_forward_text;
        public static final int action_bar_secondary_back_img = R.id.action_bar_secondary_back_img;
        public static final int action_bar_secondary_back_text = R.id.action_bar_secondary_back_text;
        public static final int action_bar_title_img = R.id.action_bar_title_img;
        public static final int action_bar_title_text = R.id.action_bar_title_text;
        public static final int areaBottom = R.id.areaBottom;
        public static final int areaContent = R.id.areaContent;
        public static final int areaContentProgress = R.id.areaContentProgress;
        public static final int areaTitle = R.id.areaTitle;
        public static final int btnNegative = R.id.btnNegative;
        public static final int btnPositive = R.id.btnPositive;
        public static final int commonAlertLeft = R.id.commonAlertLeft;
        public static final int commonAlertMessage = R.id.commonAlertMessage;
        public static final int commonAlertRight = R.id.commonAlertRight;
        public static final int commonAlertTitle = R.id.commonAlertTitle;
        public static final int commonCouponAmount = R.id.commonCouponAmount;
        public static final int commonCouponChecker = R.id.commonCouponChecker;
        public static final int commonCouponExpire = R.id.commonCouponExpire;
        public static final int commonCouponInfo = R.id.commonCouponInfo;
        public static final int commonCouponInfoList = R.id.commonCouponInfoList;
        public static final int commonCouponLeft = R.id.commonCouponLeft;
        public static final int commonCouponLimit = R.id.commonCouponLimit;
        public static final int commonCouponMoreInfo = R.id.commonCouponMoreInfo;
        public static final int commonCouponProduct = R.id.commonCouponProduct;
        public static final int commonCouponReduce = R.id.commonCouponReduce;
        public static final int commonCouponRight = R.id.commonCouponRight;
        public static final int commonCouponTag = R.id.commonCouponTag;
        public static final int commonCouponTime = R.id.commonCouponTime;
        public static final int commonCouponTitle = R.id.commonCouponTitle;
        public static final int commonCouponType = R.id.commonCouponType;
        public static final int commonCouponUse = R.id.commonCouponUse;
        public static final int commonSelectionDialogButton = R.id.commonSelectionDialogButton;
        public static final int commonSelectionDialogClose = R.id.commonSelectionDialogClose;
        public static final int commonSelectionDialogContent = R.id.commonSelectionDialogContent;
        public static final int commonSelectionDialogDefaultTitleArea = R.id.commonSelectionDialogDefaultTitleArea;
        public static final int commonSelectionDialogSubtitle = R.id.commonSelectionDialogSubtitle;
        public static final int commonSelectionDialogTitle = R.id.commonSelectionDialogTitle;
        public static final int commonSelectionDialogTitleArea = R.id.commonSelectionDialogTitleArea;
        public static final int common_status_bar_view = R.id.common_status_bar_view;
        public static final int content = R.id.content;
        public static final int fragmentContainer = R.id.fragmentContainer;
        public static final int layoutActionBar = R.id.layoutActionBar;
        public static final int listView = R.id.listView;
        public static final int more_foot_view = R.id.more_foot_view;
        public static final int networkError = R.id.networkError;
        public static final int networkLoading = R.id.networkLoading;
        public static final int nothing_foot_view = R.id.nothing_foot_view;
        public static final int progressBar = R.id.progressBar;
        public static final int shareRewardTipsContent = R.id.shareRewardTipsContent;
        public static final int shareRewardTipsOk = R.id.shareRewardTipsOk;
        public static final int tv_hour = R.id.tv_hour;
        public static final int tv_min = R.id.tv_min;
        public static final int tv_sec = R.id.tv_sec;
        public static final int txtContentText = R.id.txtContentText;
        public static final int txtItem = R.id.txtItem;
        public static final int txtProgressPercent = R.id.txtProgressPercent;
        public static final int txtTitle = R.id.txtTitle;
        public static final int viewDivideLine = R.id.viewDivideLine;
    }

    public static final class LayoutIds {
        public static final int common_activity = R.layout.common_activity;
        public static final int common_alert_layout = R.layout.common_alert_layout;
        public static final int common_countdown_timer = R.layout.common_countdown_timer;
        public static final int common_coupon_item_info_layout = R.layout.common_coupon_item_info_layout;
        public static final int common_fragment = R.layout.common_fragment;
        public static final int common_fragment_activity = R.layout.common_fragment_activity;
        public static final int common_list_footer_view = R.layout.common_list_footer_view;
        public static final int common_loading_bar = R.layout.common_loading_bar;
        public static final int common_selection_dialog = R.layout.common_selection_dialog;
        public static final int common_share_reward_tips_layout = R.layout.common_share_reward_tips_layout;
        public static final int common_view_dialog = R.layout.common_view_dialog;
        public static final int common_view_dialog_item = R.layout.common_view_dialog_item;
    }

    public static final class ColorIds {
        public static final int black1 = R.color.black1;
        public static final int black24 = R.color.black24;
        public static final int black24_alpha30 = R.color.black24_alpha30;
        public static final int blue9 = R.color.blue9;
        public static final int red22 = R.color.red22;
        public static final int white = R.color.white;
        public static final int yellow9 = R.color.yellow9;
    }

    public static final class DrawableIds {
        public static final int common_coupon_info_background_blue = R.drawable.common_coupon_info_background_blue;
        public static final int common_coupon_info_background_grey = R.drawable.common_coupon_info_background_grey;
        public static final int common_coupon_info_background_red = R.drawable.common_coupon_info_background_red;
        public static final int common_coupon_info_background_yellow = R.drawable.common_coupon_info_background_yellow;
        public static final int common_coupon_use_background_blue = R.drawable.common_coupon_use_background_blue;
        public static final int common_coupon_use_background_red = R.drawable.common_coupon_use_background_red;
        public static final int common_coupon_use_background_yellow = R.drawable.common_coupon_use_background_yellow;
        public static final int common_selector_dailog_btn_l = R.drawable.common_selector_dailog_btn_l;
        public static final int common_selector_dailog_btn_m = R.drawable.common_selector_dailog_btn_m;
        public static final int common_selector_dailog_btn_r = R.drawable.common_selector_dailog_btn_r;
        public static final int coupon_bg_blue_left = R.drawable.coupon_bg_blue_left;
        public static final int coupon_bg_blue_right = R.drawable.coupon_bg_blue_right;
        public static final int coupon_bg_gray_left = R.drawable.coupon_bg_gray_left;
        public static final int coupon_bg_gray_right = R.drawable.coupon_bg_gray_right;
        public static final int coupon_bg_red_left = R.drawable.coupon_bg_red_left;
        public static final int coupon_bg_red_right = R.drawable.coupon_bg_red_right;
        public static final int coupon_bg_yellow_left = R.drawable.coupon_bg_yellow_left;
        public static final int coupon_bg_yellow_right = R.drawable.coupon_bg_yellow_right;
        public static final int coupon_type_blue = R.drawable.coupon_type_blue;
        public static final int coupon_type_grey = R.drawable.coupon_type_grey;
        public static final int coupon_type_red = R.drawable.coupon_type_red;
        public static final int coupon_type_yellow = R.drawable.coupon_type_yellow;
    }

    public static final class StyleIds {
        public static final int common_alert = R.style.common_alert;
        public static final int common_bottom_pop_animation = R.style.common_bottom_pop_animation;
        public static final int common_dialog = R.style.common_dialog;
        public static final int common_selection_alert = R.style.common_selection_alert;
        public static final int common_share_reward_tips = R.style.common_share_reward_tips;
    }

    public static final class Styles {
        public static final int common_loading_bar_dialog_style = R.style.common_loading_bar_dialog_style;
    }

    public static final class StyleableIds {
        public static final int[] CountDownTimerView = R.styleable.CountDownTimerView;
        public static final int CountDownTimerView_layout = R.styleable.CountDownTimerView_layout;
    }

    public static final class raw {
        public static final int location = R.raw.location;
    }
}
