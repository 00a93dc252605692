package com.qihoo.mall.product;

/**
 * The product page's resource ids, under the names its dialogs read them by; each is the id that
 * aapt gives the resource in R.
 */
public final class ProductResources {
    private ProductResources() {
    }

    public static final class layout {
        public static final int product_promotion_dialog = R.layout.product_promotion_dialog;
        public static final int product_promotion_list_item_layout = R.layout.product_promotion_list_item_layout;
        public static final int product_promotion_list_item_info_layout = R.layout.product_promotion_list_item_info_layout;
        public static final int product_sub_item_layout = R.layout.product_sub_item_layout;
        public static final int product_sub_item_list_layout = R.layout.product_sub_item_list_layout;
    }

    public static final class id {
        public static final int productPromotionList = R.id.productPromotionList;
        public static final int promotionListItemTag = R.id.promotionListItemTag;
        public static final int promotionListItemInfo = R.id.promotionListItemInfo;
        public static final int promotionListItemInfoList = R.id.promotionListItemInfoList;
        public static final int promotionListItemInfoListInfo = R.id.promotionListItemInfoListInfo;
        public static final int subItemList = R.id.subItemList;
        public static final int subItemListTitle = R.id.subItemListTitle;
    }

    public static final class string {
        public static final int gift = R.string.gift;
        public static final int promotion = R.string.promotion;
    }

    public static final class dimen {
        public static final int spacing_10 = R.dimen.spacing_10;
    }
}
