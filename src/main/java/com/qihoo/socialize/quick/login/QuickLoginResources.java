/*
 * Declares fixed int constants in three nested holder classes, DrawableResources, IdResources and
 * ColorResources, with no methods, no changing state and no required order of calls. Each field is
 * static final with a literal initializer, which makes it a compile-time constant. Java copies the
 * number straight into any class that uses it, so an edited value reaches those classes only when
 * they are recompiled. Because they are constants, the fields can also serve as case labels in a
 * switch. Every value in a group shares its upper 16 bits with the rest of that group (0x7f08,
 * 0x7f0f and 0x7f06 respectively), while the lower 16 bits differ per field.
 */
package com.qihoo.socialize.quick.login;

/**
 * Marked final, so it cannot be subclassed. Callers reach a value through the nested class by
 * qualified name; for example QuickLoginResources.ColorResources.qihoo_accounts_white yields
 * 0x7f060155.
 */
public final class QuickLoginResources {
    
    /**
     * Lists its constants in strictly rising numeric order, and that order also matches the ASCII
     * order of the names. An underscore sorts before a lowercase letter, which is why
     * qihoo_account_view_bg precedes qihoo_accounts_btn_top_back_normal. A new entry can be placed
     * by name and then checked against its neighbours' values. A value lower than the one above
     * it, or higher than the one below, shows the two orders have come apart.
     */
    public static final class DrawableResources {
        /**
         * Lowest value in the group; the but_icon_* entries run from 0x7f08007e to 0x7f080088.
         * Most have an icon_* counterpart with a separate number, for example but_icon_qq
         * 0x7f080084 against icon_qq 0x7f080174, so the two sets are distinct values and never
         * share a number.
         */
        public static final int but_icon_account = 0x7f08007e;

        public static final int but_icon_chinamobile = 0x7f08007f;

        public static final int but_icon_chinatelecom = 0x7f080080;

        /**
         * The numbering skips 0x7f080081 between but_icon_chinatelecom (0x7f080080) and this
         * entry, one of several gaps in this group. An ID here therefore cannot be worked out from
         * its neighbour by adding one.
         */
        public static final int but_icon_overseas = 0x7f080082;

        public static final int but_icon_phone = 0x7f080083;

        public static final int but_icon_qq = 0x7f080084;

        public static final int but_icon_sms = 0x7f080085;

        /**
         * Unlike the other but_icon_* names, this one has no icon_umc partner in the group; the
         * only other umc-named drawable is qihoo_umc_login_logo at 0x7f080227.
         */
        public static final int but_icon_umc = 0x7f080086;

        public static final int but_icon_weibo = 0x7f080087;

        public static final int but_icon_weixin = 0x7f080088;

        /**
         * Jumps from 0x7f080088 straight to 0x7f080103, yet the name order still holds because
         * empty_divider sorts between the but_icon_* and icon_* names.
         */
        public static final int empty_divider = 0x7f080103;

        public static final int icon_account = 0x7f08015e;

        public static final int icon_chinamobile = 0x7f08015f;

        public static final int icon_chinatelecom = 0x7f080160;

        public static final int icon_last_auth_login = 0x7f080162;

        /**
         * A distinct constant one above icon_last_auth_login (0x7f080162), not a second name for
         * the same value; code must pick the one it means by name.
         */
        public static final int icon_last_auth_login_default = 0x7f080163;

        public static final int icon_logo_default = 0x7f080164;

        public static final int icon_overseas = 0x7f080165;

        /**
         * The icon_passive_main_* run spans 0x7f080166 to 0x7f08016e but leaves 0x7f080168 and
         * 0x7f080169 unassigned between chinamobile and phone, so the run holds seven constants
         * rather than nine.
         */
        public static final int icon_passive_main_account = 0x7f080166;

        public static final int icon_passive_main_chinamobile = 0x7f080167;

        public static final int icon_passive_main_phone = 0x7f08016a;

        public static final int icon_passive_main_qq = 0x7f08016b;

        public static final int icon_passive_main_sms = 0x7f08016c;

        public static final int icon_passive_main_weibo = 0x7f08016d;

        public static final int icon_passive_main_weixin = 0x7f08016e;

        /**
         * Follows icon_passive_main_weixin (0x7f08016e) after three unused values, 0x7f08016f
         * through 0x7f080171.
         */
        public static final int icon_phone = 0x7f080172;

        public static final int icon_prompt = 0x7f080173;

        public static final int icon_qq = 0x7f080174;

        public static final int icon_sms = 0x7f080175;

        public static final int icon_user_code_failure = 0x7f080176;

        public static final int icon_user_complete_data = 0x7f080177;

        /**
         * icon_user_default_head (0x7f080178) and icon_user_head_default (0x7f080179) use the same
         * words in a different order yet are two constants one apart. A call site must name the
         * exact one it intends.
         */
        public static final int icon_user_default_head = 0x7f080178;

        public static final int icon_user_head_default = 0x7f080179;

        public static final int icon_warning = 0x7f08017a;

        public static final int icon_weibo = 0x7f08017b;

        public static final int icon_weixin = 0x7f08017c;

        /**
         * This entry and the qihoo_accounts_* entries after it form an unbroken run from
         * 0x7f080204 to 0x7f080226, ending just before qihoo_umc_login_logo at 0x7f080227.
         */
        public static final int qihoo_account_view_bg = 0x7f080204;

        public static final int qihoo_accounts_btn_top_back_normal = 0x7f080205;

        /**
         * The _normal entry above (0x7f080205) and this _selector entry (0x7f080206) are separate
         * values even though the names share a stem.
         */
        public static final int qihoo_accounts_btn_top_back_selector = 0x7f080206;

        public static final int qihoo_accounts_btn_top_exit_selector = 0x7f080207;

        public static final int qihoo_accounts_captcha = 0x7f080208;

        public static final int qihoo_accounts_checkbox_checked = 0x7f080209;

        /**
         * Name sorting puts _selector (0x7f08020a) between _checked (0x7f080209) and _unchecked
         * (0x7f08020b). That placement follows only from the alphabet, so the middle value carries
         * no relation to the other two.
         */
        public static final int qihoo_accounts_checkbox_selector = 0x7f08020a;

        public static final int qihoo_accounts_checkbox_unchecked = 0x7f08020b;

        public static final int qihoo_accounts_contry_list_divider = 0x7f08020c;

        public static final int qihoo_accounts_country_item_bg = 0x7f08020d;

        public static final int qihoo_accounts_country_touch_value_bg = 0x7f08020e;

        public static final int qihoo_accounts_cursor = 0x7f08020f;

        public static final int qihoo_accounts_dialog_bg = 0x7f080210;

        public static final int qihoo_accounts_dialog_cancel_btn_bg = 0x7f080211;

        public static final int qihoo_accounts_dialog_ok_btn_bg = 0x7f080212;

        public static final int qihoo_accounts_drawable_error_dialog_split_line = 0x7f080213;

        public static final int qihoo_accounts_email = 0x7f080214;

        public static final int qihoo_accounts_focused_transparent = 0x7f080215;

        public static final int qihoo_accounts_input_bg = 0x7f080216;

        public static final int qihoo_accounts_input_delete = 0x7f080217;

        public static final int qihoo_accounts_input_popup_bg = 0x7f080218;

        public static final int qihoo_accounts_main_btn_bg = 0x7f080219;

        public static final int qihoo_accounts_main_btn_border_bg = 0x7f08021a;

        public static final int qihoo_accounts_mdf_pwd_btn_border_bg = 0x7f08021b;

        public static final int qihoo_accounts_password = 0x7f08021c;

        public static final int qihoo_accounts_password_hide = 0x7f08021d;

        /**
         * The _hide (0x7f08021d) and _show (0x7f08021e) constants are adjacent but independent;
         * swapping them at a call site would compile without complaint because both are plain
         * ints.
         */
        public static final int qihoo_accounts_password_show = 0x7f08021e;

        public static final int qihoo_accounts_progress_bar_bg = 0x7f08021f;

        public static final int qihoo_accounts_qaet_piece = 0x7f080220;

        public static final int qihoo_accounts_qcms_download_bg = 0x7f080221;

        public static final int qihoo_accounts_right_arrow = 0x7f080222;

        public static final int qihoo_accounts_sidebar_background_pressed = 0x7f080223;

        public static final int qihoo_accounts_sms = 0x7f080224;

        public static final int qihoo_accounts_top_title_exit = 0x7f080225;

        public static final int qihoo_accounts_zhang_hao = 0x7f080226;

        public static final int qihoo_umc_login_logo = 0x7f080227;

        /**
         * Sits at 0x7f0802c4, a gap of 0x9d above qihoo_umc_login_logo (0x7f080227), with no
         * constant in between.
         */
        public static final int srk_icon_user = 0x7f0802c4;

        /**
         * The three umcsdk_* entries take consecutive values 0x7f080301 to 0x7f080303 and close
         * the group, matching both its name order and its value order.
         */
        public static final int umcsdk_back = 0x7f080301;

        public static final int umcsdk_green_progress = 0x7f080302;

        /**
         * Highest value in the group; any new drawable sorted after this name would need a value
         * above 0x7f080303 to keep the rising order.
         */
        public static final int umcsdk_return_bg = 0x7f080303;
    }

    /**
     * Holds the 0x7f0f-prefixed constants, whose values rise in list order from app_name
     * (0x7f0f0034) to umcsdk_switch_account (0x7f0f0336). The names also follow ASCII order
     * throughout, so the group sorts identically by name and by value. Two constants sharing a
     * number would still compile, so each new value has to be checked against the whole group.
     */
    public static final class IdResources {
        /**
         * 应用名称
         */
        public static final int app_name = 0x7f0f0034;

        /**
         * 应用语言
         */
        public static final int language = 0x7f0f00ce;

        //authorization
        public static final int qihoo_accounts_auth_360 = 0x7f0f019d;

        /**
         * Starts straight after qihoo_accounts_auth_360 (0x7f0f019d) an unbroken run of
         * qihoo_accounts_* values that ends at qihoo_accounts_wx_not_installed (0x7f0f0284) with
         * no value skipped.
         */
        public static final int qihoo_accounts_auth_loading = 0x7f0f019e;

        public static final int qihoo_accounts_auth_phone = 0x7f0f019f;

        public static final int qihoo_accounts_auth_phone_pwd = 0x7f0f01a0;

        public static final int qihoo_accounts_auth_qq = 0x7f0f01a1;

        public static final int qihoo_accounts_auth_sina = 0x7f0f01a2;

        public static final int qihoo_accounts_auth_wechat = 0x7f0f01a3;

        public static final int qihoo_accounts_bind_mobile_btn = 0x7f0f01a4;

        public static final int qihoo_accounts_bind_phone_complete = 0x7f0f01a5;

        public static final int qihoo_accounts_bind_phone_jump = 0x7f0f01a6;

        public static final int qihoo_accounts_bind_phone_sms_code_send = 0x7f0f01a7;

        public static final int qihoo_accounts_bind_phone_title = 0x7f0f01a8;

        public static final int qihoo_accounts_chang_pwd = 0x7f0f01a9;

        public static final int qihoo_accounts_complete_user_info_content = 0x7f0f01aa;

        public static final int qihoo_accounts_complete_user_info_email = 0x7f0f01ab;

        public static final int qihoo_accounts_complete_user_info_enter = 0x7f0f01ac;

        public static final int qihoo_accounts_complete_user_info_phone = 0x7f0f01ad;

        public static final int qihoo_accounts_confirm_info_hint = 0x7f0f01ae;

        /**
         * The code (0x7f0f01af) and name (0x7f0f01b0) constants are separate ints; reading one
         * where the other is meant raises no error at compile time.
         */
        public static final int qihoo_accounts_default_country_code = 0x7f0f01af;

        public static final int qihoo_accounts_default_country_name = 0x7f0f01b0;

        public static final int qihoo_accounts_default_sub_title = 0x7f0f01b1;

        public static final int qihoo_accounts_dialog_doing_commit = 0x7f0f01b2;

        public static final int qihoo_accounts_dialog_doing_loading = 0x7f0f01b3;

        public static final int qihoo_accounts_dialog_doing_login = 0x7f0f01b4;

        public static final int qihoo_accounts_dialog_doing_register = 0x7f0f01b5;

        public static final int qihoo_accounts_dialog_doing_send = 0x7f0f01b6;

        public static final int qihoo_accounts_dialog_doing_send_again = 0x7f0f01b7;

        public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 0x7f0f01b8;

        public static final int qihoo_accounts_dialog_error_active_title = 0x7f0f01b9;

        public static final int qihoo_accounts_dialog_error_bad_data = 0x7f0f01ba;

        public static final int qihoo_accounts_dialog_error_bind_auth_title = 0x7f0f01bb;

        public static final int qihoo_accounts_dialog_error_btn_cancel = 0x7f0f01bc;

        public static final int qihoo_accounts_dialog_error_btn_cancel_active = 0x7f0f01bd;

        public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 0x7f0f01be;

        public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 0x7f0f01bf;

        public static final int qihoo_accounts_dialog_error_btn_confirm = 0x7f0f01c0;

        public static final int qihoo_accounts_dialog_error_btn_confirm_active = 0x7f0f01c1;

        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind = 0x7f0f01c2;

        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = 0x7f0f01c3;

        public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 0x7f0f01c4;

        public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 0x7f0f01c5;

        public static final int qihoo_accounts_dialog_error_btn_find_pwd = 0x7f0f01c6;

        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = 0x7f0f01c7;

        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = 0x7f0f01c8;

        public static final int qihoo_accounts_dialog_error_btn_sms_login = 0x7f0f01c9;

        public static final int qihoo_accounts_dialog_error_connect_timeout = 0x7f0f01ca;

        public static final int qihoo_accounts_dialog_error_content_bind_mobile = 0x7f0f01cb;

        public static final int qihoo_accounts_dialog_error_email_reg_title = 0x7f0f01cc;

        public static final int qihoo_accounts_dialog_error_empty_captcha = 0x7f0f01cd;

        public static final int qihoo_accounts_dialog_error_give_up = 0x7f0f01ce;

        public static final int qihoo_accounts_dialog_error_http_error = 0x7f0f01cf;

        public static final int qihoo_accounts_dialog_error_login_title = 0x7f0f01d0;

        public static final int qihoo_accounts_dialog_error_message_active = 0x7f0f01d1;

        public static final int qihoo_accounts_dialog_error_message_default = 0x7f0f01d2;

        public static final int qihoo_accounts_dialog_error_mobile_reg_title = 0x7f0f01d3;

        public static final int qihoo_accounts_dialog_error_no_captcha = 0x7f0f01d4;

        public static final int qihoo_accounts_dialog_error_no_network = 0x7f0f01d5;

        public static final int qihoo_accounts_dialog_error_out_of_valid_time = 0x7f0f01d6;

        /**
         * The _1, _2 and _3 constants hold the consecutive values 0x7f0f01d7, 0x7f0f01d8 and
         * 0x7f0f01d9. That adjacency is only how the literals are written; nothing in the class
         * keeps them in step.
         */
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_1 = 0x7f0f01d7;

        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_2 = 0x7f0f01d8;

        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_3 = 0x7f0f01d9;

        public static final int qihoo_accounts_dialog_error_rebind_content_1 = 0x7f0f01da;

        public static final int qihoo_accounts_dialog_error_rebind_content_2 = 0x7f0f01db;

        public static final int qihoo_accounts_dialog_error_rebind_content_3 = 0x7f0f01dc;

        /**
         * Name sorting separates this _first constant from reg_mobile_message_default_first
         * (0x7f0f01e0), with reg_message_default_last and reg_message_prompt_last in between.
         * Related first and last names are therefore not always adjacent in value.
         */
        public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 0x7f0f01dd;

        public static final int qihoo_accounts_dialog_error_reg_message_default_last = 0x7f0f01de;

        public static final int qihoo_accounts_dialog_error_reg_message_prompt_last = 0x7f0f01df;

        public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 0x7f0f01e0;

        public static final int qihoo_accounts_dialog_error_remind = 0x7f0f01e1;

        public static final int qihoo_accounts_dialog_error_ssl_exception = 0x7f0f01e2;

        public static final int qihoo_accounts_dialog_error_title_bind_mobile = 0x7f0f01e3;

        public static final int qihoo_accounts_dialog_error_title_forget_pwd = 0x7f0f01e4;

        public static final int qihoo_accounts_dialog_error_trans_data = 0x7f0f01e5;

        public static final int qihoo_accounts_dialog_error_trans_timeout = 0x7f0f01e6;

        public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 0x7f0f01e7;

        public static final int qihoo_accounts_dialog_loading_bind = 0x7f0f01e8;

        public static final int qihoo_accounts_dialog_loading_logout = 0x7f0f01e9;

        public static final int qihoo_accounts_dialog_loading_refresh = 0x7f0f01ea;

        public static final int qihoo_accounts_dialog_loading_switch = 0x7f0f01eb;

        public static final int qihoo_accounts_dialog_loading_unbind = 0x7f0f01ec;

        public static final int qihoo_accounts_dialog_loading_upload = 0x7f0f01ed;

        public static final int qihoo_accounts_dialog_opt_succ = 0x7f0f01ee;

        public static final int qihoo_accounts_email_code_null = 0x7f0f01ef;

        public static final int qihoo_accounts_email_input_hint = 0x7f0f01f0;

        public static final int qihoo_accounts_findpwd_by_mobile_hint = 0x7f0f01f1;

        public static final int qihoo_accounts_findpwd_by_mobile_reset = 0x7f0f01f2;

        public static final int qihoo_accounts_findpwd_by_other = 0x7f0f01f3;

        public static final int qihoo_accounts_findpwd_valid_phone = 0x7f0f01f4;

        public static final int qihoo_accounts_goto_login = 0x7f0f01f5;

        public static final int qihoo_accounts_image_captcha_error = 0x7f0f01f6;

        public static final int qihoo_accounts_image_captcha_hint = 0x7f0f01f7;

        public static final int qihoo_accounts_image_captcha_null = 0x7f0f01f8;

        public static final int qihoo_accounts_last_login = 0x7f0f01f9;

        public static final int qihoo_accounts_later_login = 0x7f0f01fa;

        public static final int qihoo_accounts_later_modify = 0x7f0f01fb;

        public static final int qihoo_accounts_leak_pwd = 0x7f0f01fc;

        public static final int qihoo_accounts_leak_pwd_limit = 0x7f0f01fd;

        public static final int qihoo_accounts_login_account_360_hint = 0x7f0f01fe;

        public static final int qihoo_accounts_login_account_help = 0x7f0f01ff;

        public static final int qihoo_accounts_login_account_hint = 0x7f0f0200;

        public static final int qihoo_accounts_login_btn_text = 0x7f0f0201;

        public static final int qihoo_accounts_login_captcha_confirm = 0x7f0f0202;

        public static final int qihoo_accounts_login_comp = 0x7f0f0203;

        public static final int qihoo_accounts_login_error_active_email = 0x7f0f0204;

        public static final int qihoo_accounts_login_error_captcha = 0x7f0f0205;

        public static final int qihoo_accounts_login_forget_password = 0x7f0f0206;

        public static final int qihoo_accounts_login_password_hint = 0x7f0f0207;

        public static final int qihoo_accounts_login_phone_title = 0x7f0f0208;

        /**
         * This _first constant and the _last one after it hold the adjacent values 0x7f0f0209 and
         * 0x7f0f020a.
         */
        public static final int qihoo_accounts_login_pwd_error_first = 0x7f0f0209;

        public static final int qihoo_accounts_login_pwd_error_last = 0x7f0f020a;

        public static final int qihoo_accounts_login_sms_code_send = 0x7f0f020b;

        public static final int qihoo_accounts_login_sms_relogin = 0x7f0f020c;

        public static final int qihoo_accounts_login_standard_hint = 0x7f0f020d;

        public static final int qihoo_accounts_login_top_title = 0x7f0f020e;

        public static final int qihoo_accounts_modify_pwd_btn_email_verify = 0x7f0f020f;

        public static final int qihoo_accounts_modify_pwd_btn_phone_verify = 0x7f0f0210;

        public static final int qihoo_accounts_modify_pwd_btn_text = 0x7f0f0211;

        public static final int qihoo_accounts_modify_pwd_by_other = 0x7f0f0212;

        public static final int qihoo_accounts_modify_pwd_title = 0x7f0f0213;

        public static final int qihoo_accounts_modify_pwd_tv_content = 0x7f0f0214;

        public static final int qihoo_accounts_multi_bind_continue_btn = 0x7f0f0215;

        public static final int qihoo_accounts_multi_bind_protocol = 0x7f0f0216;

        public static final int qihoo_accounts_multi_bind_protocol_toast = 0x7f0f0217;

        public static final int qihoo_accounts_multi_bind_web_link = 0x7f0f0218;

        public static final int qihoo_accounts_multi_bind_web_title = 0x7f0f0219;

        public static final int qihoo_accounts_not_login = 0x7f0f021a;

        public static final int qihoo_accounts_other_login_ways = 0x7f0f021b;

        public static final int qihoo_accounts_phone_password_login_top_title = 0x7f0f021c;

        public static final int qihoo_accounts_plant_auth_cancel = 0x7f0f021d;

        public static final int qihoo_accounts_plant_bind_cancel = 0x7f0f021e;

        public static final int qihoo_accounts_qrcode_expire = 0x7f0f021f;

        public static final int qihoo_accounts_qrcode_lack_user_info = 0x7f0f0220;

        public static final int qihoo_accounts_qrcode_re_scan = 0x7f0f0221;

        public static final int qihoo_accounts_quick_login_360 = 0x7f0f0222;

        public static final int qihoo_accounts_quick_login_default_title = 0x7f0f0223;

        public static final int qihoo_accounts_quick_login_phone = 0x7f0f0224;

        public static final int qihoo_accounts_quick_login_phone_pwd = 0x7f0f0225;

        public static final int qihoo_accounts_quick_login_qq = 0x7f0f0226;

        public static final int qihoo_accounts_quick_login_sina = 0x7f0f0227;

        public static final int qihoo_accounts_quick_login_wechat = 0x7f0f0228;

        public static final int qihoo_accounts_register_btn_text = 0x7f0f0229;

        public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 0x7f0f022a;

        public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 0x7f0f022b;

        public static final int qihoo_accounts_register_email = 0x7f0f022c;

        public static final int qihoo_accounts_register_email_active_tips = 0x7f0f022d;

        public static final int qihoo_accounts_register_email_commit = 0x7f0f022e;

        public static final int qihoo_accounts_register_email_input_hint = 0x7f0f022f;

        public static final int qihoo_accounts_register_email_tips = 0x7f0f0230;

        public static final int qihoo_accounts_register_error_license = 0x7f0f0231;

        public static final int qihoo_accounts_register_license = 0x7f0f0232;

        public static final int qihoo_accounts_register_link_end = 0x7f0f0233;

        public static final int qihoo_accounts_register_link_first = 0x7f0f0234;

        public static final int qihoo_accounts_register_phone = 0x7f0f0235;

        public static final int qihoo_accounts_register_top_title = 0x7f0f0236;

        public static final int qihoo_accounts_register_up_sms_tips = 0x7f0f0237;

        public static final int qihoo_accounts_register_up_sms_tips_first = 0x7f0f0238;

        public static final int qihoo_accounts_register_up_sms_tips_last = 0x7f0f0239;

        public static final int qihoo_accounts_scan_confirm_login = 0x7f0f023a;

        public static final int qihoo_accounts_scan_login = 0x7f0f023b;

        public static final int qihoo_accounts_sec_way_verify_fail = 0x7f0f023c;

        public static final int qihoo_accounts_sec_way_verify_title = 0x7f0f023d;

        public static final int qihoo_accounts_sec_ways_login_email = 0x7f0f023e;

        public static final int qihoo_accounts_sec_ways_mobile = 0x7f0f023f;

        public static final int qihoo_accounts_sec_ways_next = 0x7f0f0240;

        public static final int qihoo_accounts_sec_ways_sec_email = 0x7f0f0241;

        public static final int qihoo_accounts_sec_ways_title = 0x7f0f0242;

        public static final int qihoo_accounts_select_country_common = 0x7f0f0243;

        public static final int qihoo_accounts_select_countrys = 0x7f0f0244;

        public static final int qihoo_accounts_select_countrys_top_title = 0x7f0f0245;

        public static final int qihoo_accounts_sms_captcha_verify_login_item = 0x7f0f0246;

        public static final int qihoo_accounts_sms_captcha_verify_login_sub_item = 0x7f0f0247;

        public static final int qihoo_accounts_sms_code_input_hint_mobile = 0x7f0f0248;

        public static final int qihoo_accounts_sms_code_null = 0x7f0f0249;

        public static final int qihoo_accounts_sms_code_send = 0x7f0f024a;

        public static final int qihoo_accounts_sms_input_login_item = 0x7f0f024b;

        public static final int qihoo_accounts_sms_input_login_sub_item = 0x7f0f024c;

        public static final int qihoo_accounts_sms_login_auto_register_tips = 0x7f0f024d;

        public static final int qihoo_accounts_sms_login_license = 0x7f0f024e;

        public static final int qihoo_accounts_sms_login_to_account_login = 0x7f0f024f;

        public static final int qihoo_accounts_sms_verify_login = 0x7f0f0250;

        public static final int qihoo_accounts_sms_verify_login_item = 0x7f0f0251;

        public static final int qihoo_accounts_sms_verify_phone_hit = 0x7f0f0252;

        public static final int qihoo_accounts_tips_last_login_360 = 0x7f0f0253;

        /**
         * The uppercase P in Phone_Pwd sorts before lowercase letters in ASCII. That is why this
         * entry (0x7f0f0254) comes ahead of the douyin entry (0x7f0f0255) and not next to the
         * lowercase phone entry (0x7f0f0256).
         */
        public static final int qihoo_accounts_tips_last_login_Phone_Pwd = 0x7f0f0254;

        public static final int qihoo_accounts_tips_last_login_douyin = 0x7f0f0255;

        public static final int qihoo_accounts_tips_last_login_phone = 0x7f0f0256;

        public static final int qihoo_accounts_tips_last_login_qq = 0x7f0f0257;

        public static final int qihoo_accounts_tips_last_login_sina = 0x7f0f0258;

        public static final int qihoo_accounts_tips_last_login_wechat = 0x7f0f0259;

        public static final int qihoo_accounts_tips_sec_ways = 0x7f0f025a;

        public static final int qihoo_accounts_tips_verify_login_email = 0x7f0f025b;

        public static final int qihoo_accounts_tips_verify_sec_email = 0x7f0f025c;

        public static final int qihoo_accounts_toast_bind_fail_1 = 0x7f0f025d;

        public static final int qihoo_accounts_toast_bind_fail_2 = 0x7f0f025e;

        public static final int qihoo_accounts_toast_cannot_unbind = 0x7f0f025f;

        public static final int qihoo_accounts_toast_captcha_prompt = 0x7f0f0260;

        public static final int qihoo_accounts_toast_ems_send_success = 0x7f0f0261;

        public static final int qihoo_accounts_toast_sms_send_success = 0x7f0f0262;

        /**
         * The cm, ct and cu variants occupy 0x7f0f0263 to 0x7f0f0265, and the matching _tips set
         * occupies 0x7f0f0267 to 0x7f0f0269. qihoo_accounts_umc_login (0x7f0f0266) sits between
         * the two sets.
         */
        public static final int qihoo_accounts_umc_cm_login_license = 0x7f0f0263;

        public static final int qihoo_accounts_umc_ct_login_license = 0x7f0f0264;

        public static final int qihoo_accounts_umc_cu_login_license = 0x7f0f0265;

        public static final int qihoo_accounts_umc_login = 0x7f0f0266;

        public static final int qihoo_accounts_umc_login_cm_tips = 0x7f0f0267;

        public static final int qihoo_accounts_umc_login_ct_tips = 0x7f0f0268;

        public static final int qihoo_accounts_umc_login_cu_tips = 0x7f0f0269;

        public static final int qihoo_accounts_valid_email_error_blankspace = 0x7f0f026a;

        public static final int qihoo_accounts_valid_email_error_no_browser = 0x7f0f026b;

        public static final int qihoo_accounts_valid_email_error_no_email = 0x7f0f026c;

        public static final int qihoo_accounts_valid_email_error_null = 0x7f0f026d;

        public static final int qihoo_accounts_valid_login_error_empty_username = 0x7f0f026e;

        public static final int qihoo_accounts_valid_password_error_blank = 0x7f0f026f;

        public static final int qihoo_accounts_valid_password_error_blankspace = 0x7f0f0270;

        public static final int qihoo_accounts_valid_password_error_chinese = 0x7f0f0271;

        public static final int qihoo_accounts_valid_password_error_continuous = 0x7f0f0272;

        public static final int qihoo_accounts_valid_password_error_length_long = 0x7f0f0273;

        public static final int qihoo_accounts_valid_password_error_length_short = 0x7f0f0274;

        public static final int qihoo_accounts_valid_password_error_null = 0x7f0f0275;

        public static final int qihoo_accounts_valid_password_error_samechars = 0x7f0f0276;

        public static final int qihoo_accounts_valid_password_error_weak = 0x7f0f0277;

        public static final int qihoo_accounts_valid_phone_error_blankspace = 0x7f0f0278;

        public static final int qihoo_accounts_valid_phone_error_no_number = 0x7f0f0279;

        public static final int qihoo_accounts_valid_phone_error_null = 0x7f0f027a;

        public static final int qihoo_accounts_weak_pwd = 0x7f0f027b;

        public static final int qihoo_accounts_webview_accountguard = 0x7f0f027c;

        public static final int qihoo_accounts_webview_bindmobile = 0x7f0f027d;

        public static final int qihoo_accounts_webview_chpwd = 0x7f0f027e;

        public static final int qihoo_accounts_webview_dskin = 0x7f0f027f;

        public static final int qihoo_accounts_webview_findpwd = 0x7f0f0280;

        public static final int qihoo_accounts_webview_loginrecords = 0x7f0f0281;

        public static final int qihoo_accounts_webview_seccheck = 0x7f0f0282;

        public static final int qihoo_accounts_webview_sectools = 0x7f0f0283;

        public static final int qihoo_accounts_wx_not_installed = 0x7f0f0284;

        /**
         * Takes 0x7f0f0287, leaving 0x7f0f0285 and 0x7f0f0286 unassigned after
         * qihoo_accounts_wx_not_installed, the first gap after the long qihoo_accounts_* run.
         */
        public static final int qihoo_quick_login_auth_failed = 0x7f0f0287;

        public static final int qihoo_umc_login_jump_btn = 0x7f0f0288;

        public static final int qihoo_umc_login_license = 0x7f0f0289;

        /**
         * Values here run opposite to the start, middle, end reading of the names. Sorting places
         * _end (0x7f0f028a) first, then _middle (0x7f0f028b), then _start (0x7f0f028c), so the
         * start piece has the highest number of the three.
         */
        public static final int qihoo_umc_login_license_tips_end = 0x7f0f028a;

        public static final int qihoo_umc_login_license_tips_middle = 0x7f0f028b;

        public static final int qihoo_umc_login_license_tips_start = 0x7f0f028c;

        public static final int qihoo_umc_login_main_btn = 0x7f0f028d;

        public static final int qihoo_umc_login_protocol_web_title = 0x7f0f028e;

        /**
         * Ends the qihoo_umc_login_* run that climbs one at a time from qihoo_umc_login_jump_btn
         * (0x7f0f0288) to this 0x7f0f028f.
         */
        public static final int qihoo_umc_login_scrip_default = 0x7f0f028f;

        /**
         * 语言标示
         */
        public static final int quc_lang = 0x7f0f0290;
        /**
         * Jumps from quc_lang (0x7f0f0290) to 0x7f0f0335, a gap of 0xa5 with no constant in
         * between.
         */
        public static final int umcsdk_login = 0x7f0f0335;
        /**
         * Highest value in the group, one above umcsdk_login.
         */
        public static final int umcsdk_switch_account = 0x7f0f0336;

    }

    /**
     * Unlike its siblings, this group is not listed in value order. It opens with 0x7f06006d,
     * moves to 0x7f060140, later drops back to 0x7f060123, and ends with 0x7f060066, its lowest
     * value. Every value from 0x7f060123 to 0x7f060157 belongs to exactly one constant here, so
     * that range has no free slot. Checking a new value for a clash means scanning the whole
     * class, not just the entries beside it.
     */
    public static final class ColorResources {
        //text color  color_blue_text
        public static final int color_blue_text = 0x7f06006d;

        //text color 登录button上文字颜色
        public static final int color_login_text = 0x7f06006e;

        /**
         * 快捷登录按钮默认
         */
        public static final int qihoo_accounts_passive_btn_quick = 0x7f060140;

        /**
         * Together with its neighbours this covers 0x7f060140 to 0x7f060146, except 0x7f060142,
         * which belongs to qihoo_accounts_passive_login_subtitle_color further down.
         */
        public static final int qihoo_accounts_passive_default = 0x7f060141;

        /**
         * qq
         */
        public static final int qihoo_accounts_passive_qq = 0x7f060143;

        /**
         * 快捷登录文字颜色
         */
        public static final int qihoo_accounts_passive_text_color = 0x7f060144;

        /**
         * 微信
         */
        public static final int qihoo_accounts_passive_wechat = 0x7f060145;

        /**
         * weibo
         */
        public static final int qihoo_accounts_passive_weibo = 0x7f060146;

        /**
         * In value this sits between qihoo_accounts_input_hint_color (0x7f060138) and
         * qihoo_accounts_main (0x7f06013a), although those two are listed well below it.
         */
        public static final int qihoo_accounts_input_text = 0x7f060139;

        /**
         * From here to qihoo_accounts_zone_split_line_color the values rise from 0x7f060123. They
         * skip only the numbers already held by constants listed above: 0x7f060139 and 0x7f060140
         * to 0x7f060146 apart from 0x7f060142.
         */
        public static final int qihoo_account_passive_auth_login_text_color = 0x7f060123;

        public static final int qihoo_accounts_action_country_split = 0x7f060124;

        public static final int qihoo_accounts_alpha_black_bg = 0x7f060125;

        public static final int qihoo_accounts_auth_api_label = 0x7f060126;

        public static final int qihoo_accounts_auth_last_login_text_color = 0x7f060127;

        public static final int qihoo_accounts_auth_login_divider = 0x7f060128;

        public static final int qihoo_accounts_auth_login_text_color = 0x7f060129;

        public static final int qihoo_accounts_country_color = 0x7f06012a;

        public static final int qihoo_accounts_country_group_bg = 0x7f06012b;

        public static final int qihoo_accounts_country_group_title_color = 0x7f06012c;

        public static final int qihoo_accounts_country_info_color = 0x7f06012d;

        public static final int qihoo_accounts_country_info_zone_color = 0x7f06012e;

        public static final int qihoo_accounts_country_slide_bar_head_color = 0x7f06012f;

        public static final int qihoo_accounts_country_slide_bar_txt_color = 0x7f060130;

        public static final int qihoo_accounts_dialog_account_color = 0x7f060131;

        public static final int qihoo_accounts_dialog_content_color = 0x7f060132;

        public static final int qihoo_accounts_dialog_title_color = 0x7f060133;

        /**
         * 错误提示分割线
         */
        public static final int qihoo_accounts_error_dialog_split_line = 0x7f060134;

        public static final int qihoo_accounts_full_status_bar_bg = 0x7f060135;

        public static final int qihoo_accounts_has_registed_color = 0x7f060136;

        public static final int qihoo_accounts_input_border_line = 0x7f060137;

        public static final int qihoo_accounts_input_hint_color = 0x7f060138;

        public static final int qihoo_accounts_main = 0x7f06013a;

        /**
         * Button上文字
         */
        public static final int qihoo_accounts_main_btn_text_color = 0x7f06013b;

        public static final int qihoo_accounts_main_focus = 0x7f06013c;

        public static final int qihoo_accounts_mask_mobile_bg = 0x7f06013d;

        public static final int qihoo_accounts_mask_mobile_text_color = 0x7f06013e;

        public static final int qihoo_accounts_modify_pwd_btn = 0x7f06013f;

        /**
         * subtitle
         */
        public static final int qihoo_accounts_passive_login_subtitle_color = 0x7f060142;

        public static final int qihoo_accounts_popup_item_text_color = 0x7f060147;

        public static final int qihoo_accounts_protocol_color = 0x7f060148;

        public static final int qihoo_accounts_protocol_text_color = 0x7f060149;

        public static final int qihoo_accounts_qr_code_error = 0x7f06014a;

        public static final int qihoo_accounts_qr_code_tips_color = 0x7f06014b;

        public static final int qihoo_accounts_qr_code_username = 0x7f06014c;

        public static final int qihoo_accounts_register_label_color = 0x7f06014d;

        public static final int qihoo_accounts_sec_way_view_content_color = 0x7f06014e;

        public static final int qihoo_accounts_sec_way_view_tips_color = 0x7f06014f;

        public static final int qihoo_accounts_selected_country_color = 0x7f060150;

        public static final int qihoo_accounts_title_split_line = 0x7f060151;

        public static final int qihoo_accounts_top_sub_title = 0x7f060152;

        public static final int qihoo_accounts_top_title = 0x7f060153;

        public static final int qihoo_accounts_umc_login_way_tint = 0x7f060154;

        public static final int qihoo_accounts_white = 0x7f060155;

        public static final int qihoo_accounts_zone_show_color = 0x7f060156;

        /**
         * Highest value in the group, 0x7f060157. captcha_bound_color below it holds the lowest,
         * 0x7f060066, which is seven below color_blue_text (0x7f06006d).
         */
        public static final int qihoo_accounts_zone_split_line_color = 0x7f060157;

        /**
         * captcha bound color
         */
        public static final int captcha_bound_color = 0x7f060066;

    }
}
