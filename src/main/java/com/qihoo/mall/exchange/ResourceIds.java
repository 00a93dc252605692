package com.qihoo.mall.exchange;

/**
 * The exchange screens' resource ids, under the names their code reads them by; each is the id that
 * aapt gives the resource in R.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class LayoutIds {
        public static final int exchange_apply_result_activity = R.layout.exchange_apply_result_activity;
        public static final int exchange_input_express_activity = R.layout.exchange_input_express_activity;
        public static final int exchange_pop_express_company = R.layout.exchange_pop_express_company;
    }

    public static final class ActionBarIds {
        public static final int action_bar_back = R.drawable.action_bar_back;
    }

    public static final class ViewIds {
        public static final int btnSave = R.id.btnSave;
        public static final int btnStart = R.id.btnStart;
        public static final int lvCompany = R.id.lvCompany;
        public static final int rlExpressCompany = R.id.rlExpressCompany;
    }
}
