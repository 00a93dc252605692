/*
 * Declares integer identifiers, grouped into three nested holder classes for colors, drawables and
 * strings, so callers can refer to each one by a symbolic name instead of a raw number. Nothing is
 * computed at run time. Every field is a static final int initialized with a literal, so each is a
 * compile-time constant, and its value is copied into any class that reads it when that class is
 * compiled. Within each holder the values rise strictly in the order the fields are listed. The
 * three holders' value ranges do not overlap, so no two fields anywhere in the file share a
 * number.
 */
package com.qihoo.socialize.quick.ct;

/**
 * Serves only as a namespace: it declares no fields or methods of its own, and being final it
 * cannot be subclassed, so the holders are reached as ResourceIds.ColorIds,
 * ResourceIds.DrawableIds and ResourceIds.StringIds. No constructor is declared, so Java supplies
 * a public no-argument one, but an instance would carry no state.
 */
public final class ResourceIds {
    /**
     * Spans 2131099750 to 2131099991. The first three values are not contiguous: 2131099750 is
     * followed by 2131099757 and 2131099758. From qihoo_account_passive_auth_login_text_color at
     * 2131099939 to the last field at 2131099991, each value is exactly one above the previous, a
     * run of 53 fields.
     */
    public static final class ColorIds {
        /**
         * Because these are compile-time constants, editing a value here does not reach classes
         * compiled earlier that read it. Those classes keep the old number until they are compiled
         * again against this file.
         */
        public static final int captcha_bound_color = 2131099750;
        public static final int color_blue_text = 2131099757;
        public static final int color_login_text = 2131099758;
        /**
         * Sorted before the qihoo_accounts_ fields because the underscore character orders below
         * the letter s. The values follow the same order: 2131099939 here, then 2131099940 for the
         * next field.
         */
        public static final int qihoo_account_passive_auth_login_text_color = 2131099939;
        public static final int qihoo_accounts_action_country_split = 2131099940;
        public static final int qihoo_accounts_alpha_black_bg = 2131099941;
        public static final int qihoo_accounts_auth_api_label = 2131099942;
        public static final int qihoo_accounts_auth_last_login_text_color = 2131099943;
        public static final int qihoo_accounts_auth_login_divider = 2131099944;
        public static final int qihoo_accounts_auth_login_text_color = 2131099945;
        public static final int qihoo_accounts_country_color = 2131099946;
        public static final int qihoo_accounts_country_group_bg = 2131099947;
        public static final int qihoo_accounts_country_group_title_color = 2131099948;
        public static final int qihoo_accounts_country_info_color = 2131099949;
        public static final int qihoo_accounts_country_info_zone_color = 2131099950;
        public static final int qihoo_accounts_country_slide_bar_head_color = 2131099951;
        public static final int qihoo_accounts_country_slide_bar_txt_color = 2131099952;
        public static final int qihoo_accounts_dialog_account_color = 2131099953;
        public static final int qihoo_accounts_dialog_content_color = 2131099954;
        public static final int qihoo_accounts_dialog_title_color = 2131099955;
        public static final int qihoo_accounts_error_dialog_split_line = 2131099956;
        public static final int qihoo_accounts_full_status_bar_bg = 2131099957;
        public static final int qihoo_accounts_has_registed_color = 2131099958;
        public static final int qihoo_accounts_input_border_line = 2131099959;
        public static final int qihoo_accounts_input_hint_color = 2131099960;
        public static final int qihoo_accounts_input_text = 2131099961;
        public static final int qihoo_accounts_main = 2131099962;
        public static final int qihoo_accounts_main_btn_text_color = 2131099963;
        public static final int qihoo_accounts_main_focus = 2131099964;
        public static final int qihoo_accounts_mask_mobile_bg = 2131099965;
        public static final int qihoo_accounts_mask_mobile_text_color = 2131099966;
        public static final int qihoo_accounts_modify_pwd_btn = 2131099967;
        public static final int qihoo_accounts_passive_btn_quick = 2131099968;
        public static final int qihoo_accounts_passive_default = 2131099969;
        public static final int qihoo_accounts_passive_login_subtitle_color = 2131099970;
        /**
         * The passive_ fields are interleaved by name: qq is 2131099971, text_color 2131099972,
         * wechat 2131099973 and weibo 2131099974. The qq, wechat and weibo colors therefore do not
         * form one contiguous run, and a lookup keyed by those names must map each name to its own
         * field rather than step through the values.
         */
        public static final int qihoo_accounts_passive_qq = 2131099971;
        public static final int qihoo_accounts_passive_text_color = 2131099972;
        public static final int qihoo_accounts_passive_wechat = 2131099973;
        public static final int qihoo_accounts_passive_weibo = 2131099974;
        public static final int qihoo_accounts_popup_item_text_color = 2131099975;
        public static final int qihoo_accounts_protocol_color = 2131099976;
        public static final int qihoo_accounts_protocol_text_color = 2131099977;
        public static final int qihoo_accounts_qr_code_error = 2131099978;
        public static final int qihoo_accounts_qr_code_tips_color = 2131099979;
        public static final int qihoo_accounts_qr_code_username = 2131099980;
        public static final int qihoo_accounts_register_label_color = 2131099981;
        public static final int qihoo_accounts_sec_way_view_content_color = 2131099982;
        public static final int qihoo_accounts_sec_way_view_tips_color = 2131099983;
        public static final int qihoo_accounts_selected_country_color = 2131099984;
        public static final int qihoo_accounts_title_split_line = 2131099985;
        public static final int qihoo_accounts_top_sub_title = 2131099986;
        public static final int qihoo_accounts_top_title = 2131099987;
        public static final int qihoo_accounts_umc_login_way_tint = 2131099988;
        public static final int qihoo_accounts_white = 2131099989;
        public static final int qihoo_accounts_zone_show_color = 2131099990;
        public static final int qihoo_accounts_zone_split_line_color = 2131099991;
    }

    /**
     * Spans 2131230846 to 2131231491 and has the most breaks of the three holders. For example,
     * but_icon_chinatelecom is 2131230848 while but_icon_overseas is 2131230850, and empty_divider
     * jumps to 2131230979. No identifier here can be derived from a neighbour by adding a fixed
     * offset.
     */
    public static final class DrawableIds {
        /**
         * The ten but_icon_ fields and the icon_ fields that share their suffixes are separate
         * constants with unrelated values. but_icon_qq is 2131230852 and icon_qq is 2131231092, a
         * difference of 240, but icon_weixin minus but_icon_weixin is 244. Converting one kind to
         * the other arithmetically would give wrong identifiers.
         */
        public static final int but_icon_account = 2131230846;
        public static final int but_icon_chinamobile = 2131230847;
        public static final int but_icon_chinatelecom = 2131230848;
        public static final int but_icon_overseas = 2131230850;
        public static final int but_icon_phone = 2131230851;
        public static final int but_icon_qq = 2131230852;
        public static final int but_icon_sms = 2131230853;
        public static final int but_icon_umc = 2131230854;
        public static final int but_icon_weibo = 2131230855;
        public static final int but_icon_weixin = 2131230856;
        public static final int empty_divider = 2131230979;
        public static final int icon_account = 2131231070;
        public static final int icon_chinamobile = 2131231071;
        public static final int icon_chinatelecom = 2131231072;
        /**
         * icon_last_auth_login and icon_last_auth_login_default are adjacent at 2131231074 and
         * 2131231075. However, icon_chinatelecom just before them is 2131231072 and no field holds
         * 2131231073, so adjacency by name within this holder is not guaranteed.
         */
        public static final int icon_last_auth_login = 2131231074;
        public static final int icon_last_auth_login_default = 2131231075;
        public static final int icon_logo_default = 2131231076;
        public static final int icon_overseas = 2131231077;
        /**
         * The icon_passive_main_ fields step by two in places: account is 2131231078, chinatelecom
         * 2131231080 and phone 2131231082. After that, qq, sms, weibo and weixin run consecutively
         * from 2131231083 to 2131231086.
         */
        public static final int icon_passive_main_account = 2131231078;
        public static final int icon_passive_main_chinatelecom = 2131231080;
        public static final int icon_passive_main_phone = 2131231082;
        public static final int icon_passive_main_qq = 2131231083;
        public static final int icon_passive_main_sms = 2131231084;
        public static final int icon_passive_main_weibo = 2131231085;
        public static final int icon_passive_main_weixin = 2131231086;
        public static final int icon_phone = 2131231090;
        public static final int icon_prompt = 2131231091;
        public static final int icon_qq = 2131231092;
        public static final int icon_sms = 2131231093;
        public static final int icon_user_code_failure = 2131231094;
        public static final int icon_user_complete_data = 2131231095;
        /**
         * icon_user_default_head (2131231096) and icon_user_head_default (2131231097) are two
         * distinct constants whose names differ only in word order. Both compile as plain ints, so
         * using one in place of the other silently picks the other resource with no type error.
         */
        public static final int icon_user_default_head = 2131231096;
        public static final int icon_user_head_default = 2131231097;
        public static final int icon_warning = 2131231098;
        public static final int icon_weibo = 2131231099;
        public static final int icon_weixin = 2131231100;
        /**
         * Starts a run of 36 consecutive values, from 2131231236 here to qihoo_umc_login_logo at
         * 2131231271, covering every field from this line through that one.
         */
        public static final int qihoo_account_view_bg = 2131231236;
        public static final int qihoo_accounts_btn_top_back_normal = 2131231237;
        public static final int qihoo_accounts_btn_top_back_selector = 2131231238;
        public static final int qihoo_accounts_btn_top_exit_selector = 2131231239;
        public static final int qihoo_accounts_captcha = 2131231240;
        /**
         * Name order puts the selector between checked and unchecked, so the values are checked
         * 2131231241, selector 2131231242, unchecked 2131231243. Code must not assume that
         * unchecked equals checked plus one.
         */
        public static final int qihoo_accounts_checkbox_checked = 2131231241;
        public static final int qihoo_accounts_checkbox_selector = 2131231242;
        public static final int qihoo_accounts_checkbox_unchecked = 2131231243;
        public static final int qihoo_accounts_contry_list_divider = 2131231244;
        public static final int qihoo_accounts_country_item_bg = 2131231245;
        public static final int qihoo_accounts_country_touch_value_bg = 2131231246;
        public static final int qihoo_accounts_cursor = 2131231247;
        public static final int qihoo_accounts_dialog_bg = 2131231248;
        public static final int qihoo_accounts_dialog_cancel_btn_bg = 2131231249;
        public static final int qihoo_accounts_dialog_ok_btn_bg = 2131231250;
        public static final int qihoo_accounts_drawable_error_dialog_split_line = 2131231251;
        public static final int qihoo_accounts_email = 2131231252;
        public static final int qihoo_accounts_focused_transparent = 2131231253;
        public static final int qihoo_accounts_input_bg = 2131231254;
        public static final int qihoo_accounts_input_delete = 2131231255;
        public static final int qihoo_accounts_input_popup_bg = 2131231256;
        public static final int qihoo_accounts_main_btn_bg = 2131231257;
        public static final int qihoo_accounts_main_btn_border_bg = 2131231258;
        public static final int qihoo_accounts_mdf_pwd_btn_border_bg = 2131231259;
        public static final int qihoo_accounts_password = 2131231260;
        /**
         * password_hide at 2131231261 and password_show at 2131231262 are adjacent only because of
         * name order. Toggling between them should name both fields rather than add or subtract
         * one.
         */
        public static final int qihoo_accounts_password_hide = 2131231261;
        public static final int qihoo_accounts_password_show = 2131231262;
        public static final int qihoo_accounts_progress_bar_bg = 2131231263;
        public static final int qihoo_accounts_qaet_piece = 2131231264;
        public static final int qihoo_accounts_qcms_download_bg = 2131231265;
        public static final int qihoo_accounts_right_arrow = 2131231266;
        public static final int qihoo_accounts_sidebar_background_pressed = 2131231267;
        public static final int qihoo_accounts_sms = 2131231268;
        public static final int qihoo_accounts_top_title_exit = 2131231269;
        public static final int qihoo_accounts_zhang_hao = 2131231270;
        /**
         * Last value of the 36-field consecutive run. The next field, srk_icon_user, jumps to
         * 2131231428.
         */
        public static final int qihoo_umc_login_logo = 2131231271;
        public static final int srk_icon_user = 2131231428;
        /**
         * The three umcsdk_ fields, 2131231489 to 2131231491, are consecutive and close the holder
         * with its highest values. They are still below the lowest string identifier, 2131689524,
         * so drawable and string values never collide.
         */
        public static final int umcsdk_back = 2131231489;
        public static final int umcsdk_green_progress = 2131231490;
        public static final int umcsdk_return_bg = 2131231491;
    }

    /**
     * The largest holder, spanning 2131689524 to 2131690294. app_name and language sit well below
     * the rest at 2131689524 and 2131689678, and the qihoo_accounts_ fields then start at
     * 2131689885.
     */
    public static final class StringIds {
        public static final int app_name = 2131689524;
        public static final int language = 2131689678;
        /**
         * From this field through qihoo_umc_login_jump_btn the values are contiguous: 236 fields
         * from 2131689885 to 2131690120. This is the longest run in the file in which each value
         * exceeds the previous by exactly one.
         */
        public static final int qihoo_accounts_auth_360 = 2131689885;
        public static final int qihoo_accounts_auth_loading = 2131689886;
        public static final int qihoo_accounts_auth_phone = 2131689887;
        public static final int qihoo_accounts_auth_phone_pwd = 2131689888;
        public static final int qihoo_accounts_auth_qq = 2131689889;
        public static final int qihoo_accounts_auth_sina = 2131689890;
        public static final int qihoo_accounts_auth_wechat = 2131689891;
        public static final int qihoo_accounts_bind_mobile_btn = 2131689892;
        public static final int qihoo_accounts_bind_phone_complete = 2131689893;
        public static final int qihoo_accounts_bind_phone_jump = 2131689894;
        public static final int qihoo_accounts_bind_phone_sms_code_send = 2131689895;
        public static final int qihoo_accounts_bind_phone_title = 2131689896;
        public static final int qihoo_accounts_chang_pwd = 2131689897;
        public static final int qihoo_accounts_complete_user_info_content = 2131689898;
        public static final int qihoo_accounts_complete_user_info_email = 2131689899;
        public static final int qihoo_accounts_complete_user_info_enter = 2131689900;
        public static final int qihoo_accounts_complete_user_info_phone = 2131689901;
        public static final int qihoo_accounts_confirm_info_hint = 2131689902;
        /**
         * The field is an int, 2131689903, so it cannot be used directly where the country code
         * text is expected. A caller has to turn the identifier into text through some lookup
         * first; the same holds for the country name below it.
         */
        public static final int qihoo_accounts_default_country_code = 2131689903;
        public static final int qihoo_accounts_default_country_name = 2131689904;
        public static final int qihoo_accounts_default_sub_title = 2131689905;
        public static final int qihoo_accounts_dialog_doing_commit = 2131689906;
        public static final int qihoo_accounts_dialog_doing_loading = 2131689907;
        public static final int qihoo_accounts_dialog_doing_login = 2131689908;
        public static final int qihoo_accounts_dialog_doing_register = 2131689909;
        public static final int qihoo_accounts_dialog_doing_send = 2131689910;
        public static final int qihoo_accounts_dialog_doing_send_again = 2131689911;
        public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 2131689912;
        public static final int qihoo_accounts_dialog_error_active_title = 2131689913;
        public static final int qihoo_accounts_dialog_error_bad_data = 2131689914;
        public static final int qihoo_accounts_dialog_error_bind_auth_title = 2131689915;
        public static final int qihoo_accounts_dialog_error_btn_cancel = 2131689916;
        public static final int qihoo_accounts_dialog_error_btn_cancel_active = 2131689917;
        public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 2131689918;
        public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 2131689919;
        public static final int qihoo_accounts_dialog_error_btn_confirm = 2131689920;
        public static final int qihoo_accounts_dialog_error_btn_confirm_active = 2131689921;
        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind = 2131689922;
        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = 2131689923;
        public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 2131689924;
        public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 2131689925;
        public static final int qihoo_accounts_dialog_error_btn_find_pwd = 2131689926;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = 2131689927;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = 2131689928;
        public static final int qihoo_accounts_dialog_error_btn_sms_login = 2131689929;
        public static final int qihoo_accounts_dialog_error_connect_timeout = 2131689930;
        public static final int qihoo_accounts_dialog_error_content_bind_mobile = 2131689931;
        public static final int qihoo_accounts_dialog_error_email_reg_title = 2131689932;
        public static final int qihoo_accounts_dialog_error_empty_captcha = 2131689933;
        public static final int qihoo_accounts_dialog_error_give_up = 2131689934;
        public static final int qihoo_accounts_dialog_error_http_error = 2131689935;
        public static final int qihoo_accounts_dialog_error_login_title = 2131689936;
        public static final int qihoo_accounts_dialog_error_message_active = 2131689937;
        public static final int qihoo_accounts_dialog_error_message_default = 2131689938;
        public static final int qihoo_accounts_dialog_error_mobile_reg_title = 2131689939;
        public static final int qihoo_accounts_dialog_error_no_captcha = 2131689940;
        public static final int qihoo_accounts_dialog_error_no_network = 2131689941;
        public static final int qihoo_accounts_dialog_error_out_of_valid_time = 2131689942;
        /**
         * The numbered _1, _2 and _3 fields here and in the rebind_content group are consecutive:
         * 2131689943 to 2131689945, and 2131689946 to 2131689948. A caller that picks one as base
         * plus n depends on these exact values staying adjacent.
         */
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_1 = 2131689943;
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_2 = 2131689944;
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_3 = 2131689945;
        public static final int qihoo_accounts_dialog_error_rebind_content_1 = 2131689946;
        public static final int qihoo_accounts_dialog_error_rebind_content_2 = 2131689947;
        public static final int qihoo_accounts_dialog_error_rebind_content_3 = 2131689948;
        /**
         * The _first and _last fields are separate identifiers. reg_email_message_default_first
         * (2131689949) is followed by reg_message_default_last (2131689950), but the mobile
         * variant's first part, 2131689952, comes after prompt_last. The two parts of a message
         * are therefore not always neighbours and must each be named.
         */
        public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 2131689949;
        public static final int qihoo_accounts_dialog_error_reg_message_default_last = 2131689950;
        public static final int qihoo_accounts_dialog_error_reg_message_prompt_last = 2131689951;
        public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 2131689952;
        public static final int qihoo_accounts_dialog_error_remind = 2131689953;
        public static final int qihoo_accounts_dialog_error_ssl_exception = 2131689954;
        public static final int qihoo_accounts_dialog_error_title_bind_mobile = 2131689955;
        public static final int qihoo_accounts_dialog_error_title_forget_pwd = 2131689956;
        public static final int qihoo_accounts_dialog_error_trans_data = 2131689957;
        public static final int qihoo_accounts_dialog_error_trans_timeout = 2131689958;
        public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 2131689959;
        public static final int qihoo_accounts_dialog_loading_bind = 2131689960;
        public static final int qihoo_accounts_dialog_loading_logout = 2131689961;
        public static final int qihoo_accounts_dialog_loading_refresh = 2131689962;
        public static final int qihoo_accounts_dialog_loading_switch = 2131689963;
        public static final int qihoo_accounts_dialog_loading_unbind = 2131689964;
        public static final int qihoo_accounts_dialog_loading_upload = 2131689965;
        public static final int qihoo_accounts_dialog_opt_succ = 2131689966;
        public static final int qihoo_accounts_email_code_null = 2131689967;
        public static final int qihoo_accounts_email_input_hint = 2131689968;
        public static final int qihoo_accounts_findpwd_by_mobile_hint = 2131689969;
        public static final int qihoo_accounts_findpwd_by_mobile_reset = 2131689970;
        public static final int qihoo_accounts_findpwd_by_other = 2131689971;
        public static final int qihoo_accounts_findpwd_valid_phone = 2131689972;
        public static final int qihoo_accounts_goto_login = 2131689973;
        public static final int qihoo_accounts_image_captcha_error = 2131689974;
        public static final int qihoo_accounts_image_captcha_hint = 2131689975;
        public static final int qihoo_accounts_image_captcha_null = 2131689976;
        public static final int qihoo_accounts_last_login = 2131689977;
        public static final int qihoo_accounts_later_login = 2131689978;
        public static final int qihoo_accounts_later_modify = 2131689979;
        public static final int qihoo_accounts_leak_pwd = 2131689980;
        public static final int qihoo_accounts_leak_pwd_limit = 2131689981;
        public static final int qihoo_accounts_login_account_360_hint = 2131689982;
        public static final int qihoo_accounts_login_account_help = 2131689983;
        public static final int qihoo_accounts_login_account_hint = 2131689984;
        public static final int qihoo_accounts_login_btn_text = 2131689985;
        public static final int qihoo_accounts_login_captcha_confirm = 2131689986;
        public static final int qihoo_accounts_login_comp = 2131689987;
        public static final int qihoo_accounts_login_error_active_email = 2131689988;
        public static final int qihoo_accounts_login_error_captcha = 2131689989;
        public static final int qihoo_accounts_login_forget_password = 2131689990;
        public static final int qihoo_accounts_login_password_hint = 2131689991;
        public static final int qihoo_accounts_login_phone_title = 2131689992;
        /**
         * login_pwd_error_first and login_pwd_error_last are adjacent at 2131689993 and
         * 2131689994. Any code that combines them still refers to two independent constants.
         */
        public static final int qihoo_accounts_login_pwd_error_first = 2131689993;
        public static final int qihoo_accounts_login_pwd_error_last = 2131689994;
        public static final int qihoo_accounts_login_sms_code_send = 2131689995;
        public static final int qihoo_accounts_login_sms_relogin = 2131689996;
        public static final int qihoo_accounts_login_standard_hint = 2131689997;
        public static final int qihoo_accounts_login_top_title = 2131689998;
        public static final int qihoo_accounts_modify_pwd_btn_email_verify = 2131689999;
        public static final int qihoo_accounts_modify_pwd_btn_phone_verify = 2131690000;
        public static final int qihoo_accounts_modify_pwd_btn_text = 2131690001;
        public static final int qihoo_accounts_modify_pwd_by_other = 2131690002;
        public static final int qihoo_accounts_modify_pwd_title = 2131690003;
        public static final int qihoo_accounts_modify_pwd_tv_content = 2131690004;
        public static final int qihoo_accounts_multi_bind_continue_btn = 2131690005;
        public static final int qihoo_accounts_multi_bind_protocol = 2131690006;
        public static final int qihoo_accounts_multi_bind_protocol_toast = 2131690007;
        public static final int qihoo_accounts_multi_bind_web_link = 2131690008;
        public static final int qihoo_accounts_multi_bind_web_title = 2131690009;
        public static final int qihoo_accounts_not_login = 2131690010;
        public static final int qihoo_accounts_other_login_ways = 2131690011;
        public static final int qihoo_accounts_phone_password_login_top_title = 2131690012;
        public static final int qihoo_accounts_plant_auth_cancel = 2131690013;
        public static final int qihoo_accounts_plant_bind_cancel = 2131690014;
        public static final int qihoo_accounts_qrcode_expire = 2131690015;
        public static final int qihoo_accounts_qrcode_lack_user_info = 2131690016;
        public static final int qihoo_accounts_qrcode_re_scan = 2131690017;
        public static final int qihoo_accounts_quick_login_360 = 2131690018;
        public static final int qihoo_accounts_quick_login_default_title = 2131690019;
        public static final int qihoo_accounts_quick_login_phone = 2131690020;
        public static final int qihoo_accounts_quick_login_phone_pwd = 2131690021;
        public static final int qihoo_accounts_quick_login_qq = 2131690022;
        public static final int qihoo_accounts_quick_login_sina = 2131690023;
        public static final int qihoo_accounts_quick_login_wechat = 2131690024;
        public static final int qihoo_accounts_register_btn_text = 2131690025;
        /**
         * The _first and _last parts for the down-sms send time are 2131690026 and 2131690027.
         * Like the other split messages, each part has its own identifier.
         */
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 2131690026;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 2131690027;
        public static final int qihoo_accounts_register_email = 2131690028;
        public static final int qihoo_accounts_register_email_active_tips = 2131690029;
        public static final int qihoo_accounts_register_email_commit = 2131690030;
        public static final int qihoo_accounts_register_email_input_hint = 2131690031;
        public static final int qihoo_accounts_register_email_tips = 2131690032;
        public static final int qihoo_accounts_register_error_license = 2131690033;
        public static final int qihoo_accounts_register_license = 2131690034;
        public static final int qihoo_accounts_register_link_end = 2131690035;
        public static final int qihoo_accounts_register_link_first = 2131690036;
        public static final int qihoo_accounts_register_phone = 2131690037;
        public static final int qihoo_accounts_register_top_title = 2131690038;
        /**
         * up_sms_tips, up_sms_tips_first and up_sms_tips_last are three distinct consecutive
         * values, 2131690039 to 2131690041. The unsuffixed one sorts first and so takes the lowest
         * number.
         */
        public static final int qihoo_accounts_register_up_sms_tips = 2131690039;
        public static final int qihoo_accounts_register_up_sms_tips_first = 2131690040;
        public static final int qihoo_accounts_register_up_sms_tips_last = 2131690041;
        public static final int qihoo_accounts_scan_confirm_login = 2131690042;
        public static final int qihoo_accounts_scan_login = 2131690043;
        public static final int qihoo_accounts_sec_way_verify_fail = 2131690044;
        public static final int qihoo_accounts_sec_way_verify_title = 2131690045;
        public static final int qihoo_accounts_sec_ways_login_email = 2131690046;
        public static final int qihoo_accounts_sec_ways_mobile = 2131690047;
        public static final int qihoo_accounts_sec_ways_next = 2131690048;
        public static final int qihoo_accounts_sec_ways_sec_email = 2131690049;
        public static final int qihoo_accounts_sec_ways_title = 2131690050;
        public static final int qihoo_accounts_select_country_common = 2131690051;
        public static final int qihoo_accounts_select_countrys = 2131690052;
        public static final int qihoo_accounts_select_countrys_top_title = 2131690053;
        public static final int qihoo_accounts_sms_captcha_verify_login_item = 2131690054;
        public static final int qihoo_accounts_sms_captcha_verify_login_sub_item = 2131690055;
        public static final int qihoo_accounts_sms_code_input_hint_mobile = 2131690056;
        public static final int qihoo_accounts_sms_code_null = 2131690057;
        public static final int qihoo_accounts_sms_code_send = 2131690058;
        public static final int qihoo_accounts_sms_input_login_item = 2131690059;
        public static final int qihoo_accounts_sms_input_login_sub_item = 2131690060;
        public static final int qihoo_accounts_sms_login_auto_register_tips = 2131690061;
        public static final int qihoo_accounts_sms_login_license = 2131690062;
        public static final int qihoo_accounts_sms_login_to_account_login = 2131690063;
        public static final int qihoo_accounts_sms_verify_login = 2131690064;
        public static final int qihoo_accounts_sms_verify_login_item = 2131690065;
        public static final int qihoo_accounts_sms_verify_phone_hit = 2131690066;
        public static final int qihoo_accounts_tips_last_login_360 = 2131690067;
        /**
         * The capital letters are part of the identifier, and Java names are case-sensitive, so
         * this field must be referenced exactly as written. Its value, 2131690068, falls before
         * the douyin field because uppercase letters order below lowercase ones.
         */
        public static final int qihoo_accounts_tips_last_login_Phone_Pwd = 2131690068;
        public static final int qihoo_accounts_tips_last_login_douyin = 2131690069;
        public static final int qihoo_accounts_tips_last_login_phone = 2131690070;
        public static final int qihoo_accounts_tips_last_login_qq = 2131690071;
        public static final int qihoo_accounts_tips_last_login_sina = 2131690072;
        public static final int qihoo_accounts_tips_last_login_wechat = 2131690073;
        public static final int qihoo_accounts_tips_sec_ways = 2131690074;
        public static final int qihoo_accounts_tips_verify_login_email = 2131690075;
        public static final int qihoo_accounts_tips_verify_sec_email = 2131690076;
        public static final int qihoo_accounts_toast_bind_fail_1 = 2131690077;
        public static final int qihoo_accounts_toast_bind_fail_2 = 2131690078;
        public static final int qihoo_accounts_toast_cannot_unbind = 2131690079;
        public static final int qihoo_accounts_toast_captcha_prompt = 2131690080;
        public static final int qihoo_accounts_toast_ems_send_success = 2131690081;
        public static final int qihoo_accounts_toast_sms_send_success = 2131690082;
        /**
         * The umc_ license fields run 2131690083 to 2131690085, and the matching tips fields run
         * 2131690087 to 2131690089. qihoo_accounts_umc_login sits between the two groups at
         * 2131690086.
         */
        public static final int qihoo_accounts_umc_cm_login_license = 2131690083;
        public static final int qihoo_accounts_umc_ct_login_license = 2131690084;
        public static final int qihoo_accounts_umc_cu_login_license = 2131690085;
        public static final int qihoo_accounts_umc_login = 2131690086;
        public static final int qihoo_accounts_umc_login_cm_tips = 2131690087;
        public static final int qihoo_accounts_umc_login_ct_tips = 2131690088;
        public static final int qihoo_accounts_umc_login_cu_tips = 2131690089;
        public static final int qihoo_accounts_valid_email_error_blankspace = 2131690090;
        public static final int qihoo_accounts_valid_email_error_no_browser = 2131690091;
        public static final int qihoo_accounts_valid_email_error_no_email = 2131690092;
        public static final int qihoo_accounts_valid_email_error_null = 2131690093;
        public static final int qihoo_accounts_valid_login_error_empty_username = 2131690094;
        public static final int qihoo_accounts_valid_password_error_blank = 2131690095;
        public static final int qihoo_accounts_valid_password_error_blankspace = 2131690096;
        public static final int qihoo_accounts_valid_password_error_chinese = 2131690097;
        public static final int qihoo_accounts_valid_password_error_continuous = 2131690098;
        public static final int qihoo_accounts_valid_password_error_length_long = 2131690099;
        public static final int qihoo_accounts_valid_password_error_length_short = 2131690100;
        public static final int qihoo_accounts_valid_password_error_null = 2131690101;
        public static final int qihoo_accounts_valid_password_error_samechars = 2131690102;
        public static final int qihoo_accounts_valid_password_error_weak = 2131690103;
        public static final int qihoo_accounts_valid_phone_error_blankspace = 2131690104;
        public static final int qihoo_accounts_valid_phone_error_no_number = 2131690105;
        public static final int qihoo_accounts_valid_phone_error_null = 2131690106;
        public static final int qihoo_accounts_weak_pwd = 2131690107;
        public static final int qihoo_accounts_webview_accountguard = 2131690108;
        public static final int qihoo_accounts_webview_bindmobile = 2131690109;
        public static final int qihoo_accounts_webview_chpwd = 2131690110;
        public static final int qihoo_accounts_webview_dskin = 2131690111;
        public static final int qihoo_accounts_webview_findpwd = 2131690112;
        public static final int qihoo_accounts_webview_loginrecords = 2131690113;
        public static final int qihoo_accounts_webview_seccheck = 2131690114;
        public static final int qihoo_accounts_webview_sectools = 2131690115;
        public static final int qihoo_accounts_wx_not_installed = 2131690116;
        /**
         * Distinct from qihoo_accounts_umc_ct_login_license at 2131690084 despite the similar
         * name. The two hold different values and must not be substituted for each other.
         */
        public static final int qihoo_ct_login_license = 2131690117;
        public static final int qihoo_ct_login_protocol_web_title = 2131690118;
        public static final int qihoo_quick_login_auth_failed = 2131690119;
        public static final int qihoo_umc_login_jump_btn = 2131690120;
        /**
         * After qihoo_umc_login_jump_btn at 2131690120, no field holds 2131690121. The three
         * license_tips fields sort as end, middle, start, so start has the highest value
         * (2131690124) and end the lowest (2131690122). A caller assembling start, middle and end
         * must name each field rather than count upward from start.
         */
        public static final int qihoo_umc_login_license_tips_end = 2131690122;
        public static final int qihoo_umc_login_license_tips_middle = 2131690123;
        public static final int qihoo_umc_login_license_tips_start = 2131690124;
        public static final int qihoo_umc_login_main_btn = 2131690125;
        /**
         * qihoo_umc_login_main_btn is 2131690125 and this field is 2131690127, so 2131690126 is
         * not held by any field here.
         */
        public static final int qihoo_umc_login_scrip_default = 2131690127;
        /**
         * A separate constant from language (2131689678) in spite of the related name. The two
         * values are 450 apart and are not interchangeable.
         */
        public static final int quc_lang = 2131690128;
        /**
         * The two umcsdk_ string fields, 2131690293 and 2131690294, hold the highest values in the
         * file. Like every field here they are below Integer.MAX_VALUE (2147483647), so every
         * identifier in the file is a positive int.
         */
        public static final int umcsdk_login = 2131690293;
        public static final int umcsdk_switch_account = 2131690294;
    }
}
