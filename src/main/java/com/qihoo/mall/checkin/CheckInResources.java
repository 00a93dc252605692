package com.qihoo.mall.checkin;

/**
 * The check-in part's resource ids, under the names its code reads them by; each is the id that
 * aapt gives the resource in R.
 */
public final class CheckInResources {
    private CheckInResources() {
    }

    public static final class Id {
        public static final int item_check_in_checked = R.id.item_check_in_checked;
        public static final int item_check_in_checked_background = R.id.item_check_in_checked_background;
        public static final int item_check_in_date = R.id.item_check_in_date;
        public static final int item_check_in_date_header = R.id.item_check_in_date_header;
        public static final int item_check_in_gift = R.id.item_check_in_gift;
        public static final int item_check_in_today = R.id.item_check_in_today;
    }

    public static final class Layout2 {
        public static final int checkin_item_check_in_date = R.layout.checkin_item_check_in_date;
        public static final int checkin_item_check_in_date_header = R.layout.checkin_item_check_in_date_header;
    }

    public static final class Color2 {
        public static final int black1 = R.color.black1;
        public static final int blue3 = R.color.blue3;
        public static final int grey45 = R.color.grey45;
    }
}
