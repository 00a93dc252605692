package com.qihoo.mall.order;

/**
 * The order lists' resource ids, under the names their adapters read them by; each is the id that
 * aapt gives the resource in R.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class id {
        public static final int ivPic = R.id.ivPic;
        public static final int llGroupInfo = R.id.llGroupInfo;
        public static final int llItem = R.id.llItem;
        public static final int more_foot_view = R.id.more_foot_view;
        public static final int nothing_foot_view = R.id.nothing_foot_view;
        public static final int rlTopPart = R.id.rlTopPart;
        public static final int rtBottomPart = R.id.rtBottomPart;
        public static final int tvCount = R.id.tvCount;
        public static final int tvDiscuss = R.id.tvDiscuss;
        public static final int tvFinish = R.id.tvFinish;
        public static final int tvGroupDetail = R.id.tvGroupDetail;
        public static final int tvGroupStatus = R.id.tvGroupStatus;
        public static final int tvHistory = R.id.tvHistory;
        public static final int tvOrderId = R.id.tvOrderId;
        public static final int tvPay = R.id.tvPay;
        public static final int tvPickup = R.id.tvPickup;
        public static final int tvPrice = R.id.tvPrice;
        public static final int tvReturn = R.id.tvReturn;
        public static final int tvStatus = R.id.tvStatus;
        public static final int tvTitle = R.id.tvTitle;
    }

    public static final class layout {
        public static final int common_list_footer_view = R.layout.common_list_footer_view;
        public static final int order_detail_product_item = R.layout.order_detail_product_item;
        public static final int order_list_item = R.layout.order_list_item;
    }

    public static final class string {
        public static final int order_detail_product_count = R.string.order_detail_product_count;
        public static final int order_detail_product_price = R.string.order_detail_product_price;
        public static final int order_item_order_id = R.string.order_item_order_id;
        public static final int order_item_price = R.string.order_item_price;
        public static final int order_item_status = R.string.order_item_status;
    }

    public static final class array {
        public static final int order_tabs = R.array.order_tabs;
    }
}
