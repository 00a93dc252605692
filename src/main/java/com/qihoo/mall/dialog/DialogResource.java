package com.qihoo.mall.dialog;

/**
 * The dialog part's resource ids, under the names its code reads them by; each is the id that
 * aapt gives the resource in R.
 */
public final class DialogResource {
    private DialogResource() {
    }

    public static final class id {
        public static final int ivClose = R.id.ivClose;
        public static final int lvCoupon = R.id.lvCoupon;
    }

    public static final class drawable {
        public static final int arrow_down_black = R.drawable.arrow_down_black;
        public static final int arrow_up_black = R.drawable.arrow_up_black;
    }

    public static final class layout {
        public static final int common_coupon_item_layout_new = R.layout.common_coupon_item_layout_new;
        public static final int dialog_type_coupon = R.layout.dialog_type_coupon;
    }

    public static final class style {
        public static final int dialog_type_coupon = R.style.dialog_type_coupon;
    }
}
