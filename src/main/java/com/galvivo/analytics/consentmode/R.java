package com.galvivo.analytics.consentmode;

public final class R {

    public static final class attr {
        public static final int hiveConsentModeButtonCheckOff = 0x7f030214;
        public static final int hiveConsentModeButtonCheckOn = 0x7f030215;
        public static final int hiveConsentModeButtonMeatball = 0x7f030216;
        public static final int hiveConsentModeButtonMeatballDisable = 0x7f030217;
        public static final int hiveConsentModeCancelAllTextColor = 0x7f030218;
        public static final int hiveConsentModeFormAlpha = 0x7f030219;
        public static final int hiveConsentModeFormBackground = 0x7f03021a;
        public static final int hiveConsentModeFormDescriptionBgColor = 0x7f03021b;
        public static final int hiveConsentModeFormDetailBackButtonOff = 0x7f03021c;
        public static final int hiveConsentModeFormDetailBackButtonOn = 0x7f03021d;
        public static final int hiveConsentModeFormDividerColor = 0x7f03021e;
        public static final int hiveConsentModeHyperLinkColor = 0x7f03021f;
        public static final int hiveConsentModeSubButton = 0x7f030220;

        private attr() {}
    }

    public static final class style {
        public static final int HiveColorDark_ConsentMode = 0x7f1100f7;
        public static final int HiveColorLight_ConsentMode = 0x7f1100fd;

        private style() {}
    }

    public static final class string {
        public static final int hive_consent_mode_text_ad_personalization_content = 0x7f100292;
        public static final int hive_consent_mode_text_ad_personalization_content_adjust = 0x7f100293;
        public static final int hive_consent_mode_text_ad_personalization_content_airbridge = 0x7f100294;
        public static final int hive_consent_mode_text_ad_personalization_content_appsflyer = 0x7f100295;
        public static final int hive_consent_mode_text_ad_personalization_content_google = 0x7f100296;
        public static final int hive_consent_mode_text_ad_personalization_content_singular = 0x7f100297;
        public static final int hive_consent_mode_text_ad_personalization_title = 0x7f100298;
        public static final int hive_consent_mode_text_ad_user_data_content = 0x7f100299;
        public static final int hive_consent_mode_text_ad_user_data_title = 0x7f10029a;
        public static final int hive_consent_mode_text_analytics_storage_content = 0x7f10029b;
        public static final int hive_consent_mode_text_analytics_storage_title = 0x7f10029c;
        public static final int hive_consent_mode_text_cancel_all = 0x7f10029d;
        public static final int hive_consent_mode_text_click_all = 0x7f10029e;
        public static final int hive_consent_mode_text_privacy_policy = 0x7f10029f;
        public static final int hive_consent_mode_text_submit = 0x7f1002a0;
        public static final int hive_consent_mode_text_title = 0x7f1002a1;

        private string() {}
    }

    public static final class layout {
        public static final int hive_consent_mode = 0x7f0b0046;
        public static final int hive_consent_mode_form = 0x7f0b0047;
        public static final int hive_consent_mode_form_detail = 0x7f0b0048;
        public static final int hive_consent_mode_form_group = 0x7f0b0049;
        public static final int hive_consent_mode_form_group_item = 0x7f0b004a;

        private layout() {}
    }

    public static final class id {
        public static final int hive_consent_mode_bottom_layout = 0x7f080136;
        public static final int hive_consent_mode_button_back = 0x7f080137;
        public static final int hive_consent_mode_button_close = 0x7f080138;
        public static final int hive_consent_mode_form_data_usage_btn_check = 0x7f080139;
        public static final int hive_consent_mode_form_data_usage_btn_meatball = 0x7f08013a;
        public static final int hive_consent_mode_form_data_usage_layout = 0x7f08013b;
        public static final int hive_consent_mode_form_data_usage_title = 0x7f08013c;
        public static final int hive_consent_mode_form_detail_contents = 0x7f08013d;
        public static final int hive_consent_mode_form_detail_scroll = 0x7f08013e;
        public static final int hive_consent_mode_form_detail_title = 0x7f08013f;
        public static final int hive_consent_mode_form_group_btn_check = 0x7f080140;
        public static final int hive_consent_mode_form_group_btn_meatball = 0x7f080141;
        public static final int hive_consent_mode_form_group_divider = 0x7f080142;
        public static final int hive_consent_mode_form_group_item_btn_check = 0x7f080143;
        public static final int hive_consent_mode_form_group_item_btn_meatball = 0x7f080144;
        public static final int hive_consent_mode_form_group_item_title = 0x7f080145;
        public static final int hive_consent_mode_form_group_layout = 0x7f080146;
        public static final int hive_consent_mode_form_group_recyclerview = 0x7f080147;
        public static final int hive_consent_mode_form_group_root = 0x7f080148;
        public static final int hive_consent_mode_form_group_title = 0x7f080149;
        public static final int hive_consent_mode_form_root = 0x7f08014a;
        public static final int hive_consent_mode_main = 0x7f08014b;
        public static final int hive_consent_mode_main_button = 0x7f08014c;
        public static final int hive_consent_mode_privacy_policy = 0x7f08014d;
        public static final int hive_consent_mode_recycler_view = 0x7f08014e;
        public static final int hive_consent_mode_sub_button = 0x7f08014f;
        public static final int hive_consent_mode_title = 0x7f080150;
        public static final int nestedScrollView = 0x7f08021e;

        private id() {}
    }

    public static final class drawable {
        public static final int hive_consent_mode_dk_btn_check_off = 0x7f07014a;
        public static final int hive_consent_mode_dk_btn_check_on = 0x7f07014b;
        public static final int hive_consent_mode_dk_form_background = 0x7f07014c;
        public static final int hive_consent_mode_dk_form_btn_meatball = 0x7f07014d;
        public static final int hive_consent_mode_dk_form_btn_meatball_disable = 0x7f07014e;
        public static final int hive_consent_mode_dk_form_detail_back_off = 0x7f07014f;
        public static final int hive_consent_mode_dk_form_detail_back_on = 0x7f070150;
        public static final int hive_consent_mode_dk_sub_button = 0x7f070151;
        public static final int hive_consent_mode_lt_btn_check_off = 0x7f070152;
        public static final int hive_consent_mode_lt_btn_check_on = 0x7f070153;
        public static final int hive_consent_mode_lt_form_background = 0x7f070154;
        public static final int hive_consent_mode_lt_form_btn_meatball = 0x7f070155;
        public static final int hive_consent_mode_lt_form_btn_meatball_disable = 0x7f070156;
        public static final int hive_consent_mode_lt_form_detail_back_off = 0x7f070157;
        public static final int hive_consent_mode_lt_form_detail_back_on = 0x7f070158;
        public static final int hive_consent_mode_lt_sub_button = 0x7f070159;

        private drawable() {}
    }

    public static final class color {
        public static final int hiveConsentModeDarkCancelAllTextColor = 0x7f0500ca;
        public static final int hiveConsentModeDarkFormDescriptionBgColor = 0x7f0500cb;
        public static final int hiveConsentModeDarkFormDividerColor = 0x7f0500cc;
        public static final int hiveConsentModeLightCancelAllTextColor = 0x7f0500cd;
        public static final int hiveConsentModeLightFormDescriptionBgColor = 0x7f0500ce;
        public static final int hiveConsentModeLightFormDividerColor = 0x7f0500cf;

        private color() {}
    }

    public static final class dimen {
        public static final int hiveConsentModeLightFormAlpha = 0x7f060149;
        public static final int hive_consent_mode_contents_margin_30 = 0x7f06014a;
        public static final int hive_consent_mode_recycler_view_margin_top = 0x7f06014b;

        private dimen() {}
    }

    private R() {}
}
