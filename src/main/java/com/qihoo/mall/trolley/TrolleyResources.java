package com.qihoo.mall.trolley;

/**
 * The cart's resource ids, under the names its dialogs read them by; each is the id that aapt
 * gives the resource in R.
 */
public final class TrolleyResources {
    private TrolleyResources() {
    }

    public static final class DrawableResources {
        public static final int default_loading_product_image = R.drawable.default_loading_product_image;
        public static final int default_loading_product_image_error = R.drawable.default_loading_product_image_error;
        public static final int trolley_top_background = R.drawable.trolley_top_background;
    }

    public static final class dimen {
        public static final int spacing_4 = R.dimen.spacing_4;
    }

    public static final class id {
        public static final int checkBox = R.id.checkBox;
        public static final int giftList = R.id.giftList;
        public static final int promotionList = R.id.promotionList;
        public static final int trolleyGoodsCheckArea = R.id.trolleyGoodsCheckArea;
        public static final int trolleyGoodsCheckBox = R.id.trolleyGoodsCheckBox;
        public static final int trolleyGoodsCount = R.id.trolleyGoodsCount;
        public static final int trolleyGoodsImage = R.id.trolleyGoodsImage;
        public static final int trolleyGoodsPrice = R.id.trolleyGoodsPrice;
        public static final int trolleyGoodsStockInfo = R.id.trolleyGoodsStockInfo;
        public static final int trolleyGoodsTitle = R.id.trolleyGoodsTitle;
        public static final int trolleyGoodsType = R.id.trolleyGoodsType;
        public static final int tvCount = R.id.tvCount;
        public static final int tvPromotionTitle = R.id.tvPromotionTitle;
        public static final int tvSure = R.id.tvSure;
    }

    public static final class layout {
        public static final int trolley_gift_dialog = R.layout.trolley_gift_dialog;
        public static final int trolley_gift_dialog_item = R.layout.trolley_gift_dialog_item;
        public static final int trolley_promotion_dialog = R.layout.trolley_promotion_dialog;
        public static final int trolley_promotion_dialog_item = R.layout.trolley_promotion_dialog_item;
    }

    public static final class string {
        public static final int network_error = R.string.network_error;
        public static final int price = R.string.price;
        public static final int trolley_change_promotion = R.string.trolley_change_promotion;
        public static final int trolley_look_gift_title = R.string.trolley_look_gift_title;
        public static final int trolley_take_gift_title = R.string.trolley_take_gift_title;
    }
}
