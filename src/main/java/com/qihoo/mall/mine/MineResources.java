package com.qihoo.mall.mine;

/**
 * The mine tab's resource ids, under the names its fragment and adapters read them by; each is the
 * id that aapt gives the resource in R.
 */
public final class MineResources {
    private MineResources() {
    }

    public static final class IdRes {
        public static final int actionGridView = R.id.actionGridView;
        public static final int actionIcon = R.id.actionIcon;
        public static final int actionName = R.id.actionName;
        public static final int actionTag = R.id.actionTag;
        public static final int bannerGridView = R.id.bannerGridView;
        public static final int bannerImage = R.id.bannerImage;
        public static final int mineHead = R.id.mineHead;
        public static final int mineInfoArea = R.id.mineInfoArea;
        public static final int mineLevelArea = R.id.mineLevelArea;
        public static final int mineLevelIcon = R.id.mineLevelIcon;
        public static final int mineLevelName = R.id.mineLevelName;
        public static final int mineLogin = R.id.mineLogin;
        public static final int mineName = R.id.mineName;
        public static final int mineNewTip = R.id.mineNewTip;
        public static final int mineOrderAll = R.id.mineOrderAll;
        public static final int minePoints = R.id.minePoints;
        public static final int mineSetting = R.id.mineSetting;
        public static final int mineValue = R.id.mineValue;
        public static final int mineValueArea = R.id.mineValueArea;
        public static final int mineVipArea = R.id.mineVipArea;
        public static final int mineVipButton = R.id.mineVipButton;
        public static final int mineVipCard = R.id.mineVipCard;
        public static final int mineVipInfo = R.id.mineVipInfo;
        public static final int mineVipTitle = R.id.mineVipTitle;
        public static final int orderActionIcon = R.id.orderActionIcon;
        public static final int orderActionName = R.id.orderActionName;
        public static final int orderActionNotify = R.id.orderActionNotify;
        public static final int orderGridView = R.id.orderGridView;
        public static final int refreshLayout = R.id.refreshLayout;
    }

    public static final class DrawableRes {
        public static final int default_loading_product_image = R.drawable.default_loading_product_image;
        public static final int default_my_avatar = R.drawable.default_my_avatar;
        public static final int mine_level_icon_1 = R.drawable.mine_level_icon_1;
        public static final int mine_level_icon_2 = R.drawable.mine_level_icon_2;
        public static final int mine_level_icon_3 = R.drawable.mine_level_icon_3;
        public static final int mine_level_icon_4 = R.drawable.mine_level_icon_4;
        public static final int mine_order_action_deliver = R.drawable.mine_order_action_deliver;
        public static final int mine_order_action_discuss = R.drawable.mine_order_action_discuss;
        public static final int mine_order_action_pay = R.drawable.mine_order_action_pay;
        public static final int mine_order_action_receive = R.drawable.mine_order_action_receive;
        public static final int mine_order_action_returned = R.drawable.mine_order_action_returned;
    }

    public static final class LayoutRes {
        public static final int mine_fragment = R.layout.mine_fragment;
        public static final int mine_item_my_action = R.layout.mine_item_my_action;
        public static final int mine_item_my_banner = R.layout.mine_item_my_banner;
        public static final int mine_item_my_order_action = R.layout.mine_item_my_order_action;
    }

    public static final class StringRes {
        public static final int mine_user_avatar_dialog_title = R.string.mine_user_avatar_dialog_title;
        public static final int mine_user_avatar_toast_modify_fail = R.string.mine_user_avatar_toast_modify_fail;
        public static final int mine_user_avatar_toast_modify_success = R.string.mine_user_avatar_toast_modify_success;
        public static final int toast_sdcard_unmounted = R.string.toast_sdcard_unmounted;
    }
}
