package com.qihoo.mall.pay;

/**
 * The pay part's resource ids, under the names its code reads them by; each is the id that aapt
 * gives the resource in R.
 */
public final class PayResource {
    private PayResource() {
    }

    public static final class Id {
        public static final int btnPay = R.id.btnPay;
        public static final int checkbox = R.id.checkbox;
        public static final int ivIcon = R.id.ivIcon;
        public static final int llItem = R.id.llItem;
        public static final int recyclerView = R.id.recyclerView;
        public static final int tvAmount = R.id.tvAmount;
        public static final int tvAmountBottom = R.id.tvAmountBottom;
        public static final int tvOrderId = R.id.tvOrderId;
        public static final int tvPayDesc = R.id.tvPayDesc;
        public static final int tvPayTips = R.id.tvPayTips;
        public static final int tvPayType = R.id.tvPayType;
    }

    public static final class Drawable2 {
        public static final int action_bar_back = R.drawable.action_bar_back;
        public static final int icon_pay_way_alipay = R.drawable.icon_pay_way_alipay;
        public static final int icon_pay_way_wechat = R.drawable.icon_pay_way_wechat;
    }

    public static final class Layout {
        public static final int pay_type_list_item = R.layout.pay_type_list_item;
    }

    public static final class Layout2 {
        public static final int pay_order_activity = R.layout.pay_order_activity;
    }

    public static final class Strings {
        public static final int pay_order_amount_with_unit = R.string.pay_order_amount_with_unit;
        public static final int pay_order_deadline_time = R.string.pay_order_deadline_time;
        public static final int pay_order_order_id = R.string.pay_order_order_id;
        public static final int pay_order_tips = R.string.pay_order_tips;
    }
}
