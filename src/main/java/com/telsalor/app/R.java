package com.telsalor.app;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771972;
        public static final int colorScheme = 2130771973;
        public static final int imageAspectRatio = 2130771974;
        public static final int imageAspectRatioAdjust = 2130771975;
        public static final int scopeUris = 2130771976;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130837504;
        public static final int common_google_signin_btn_text_dark_default = 2130837505;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837506;
        public static final int common_google_signin_btn_text_dark_focused = 2130837507;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837508;
        public static final int common_google_signin_btn_text_light = 2130837509;
        public static final int common_google_signin_btn_text_light_default = 2130837510;
        public static final int common_google_signin_btn_text_light_disabled = 2130837511;
        public static final int common_google_signin_btn_text_light_focused = 2130837512;
        public static final int common_google_signin_btn_text_light_pressed = 2130837513;
        public static final int common_google_signin_btn_tint = 2130837514;
    }

    public static final class drawable {
        public static final int bottombarbackground = 2130903040;
        public static final int common_full_open_on_phone = 2130903041;
        public static final int common_google_signin_btn_icon_dark = 2130903042;
        public static final int common_google_signin_btn_icon_dark_focused = 2130903043;
        public static final int common_google_signin_btn_icon_dark_normal = 2130903044;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130903045;
        public static final int common_google_signin_btn_icon_disabled = 2130903046;
        public static final int common_google_signin_btn_icon_light = 2130903047;
        public static final int common_google_signin_btn_icon_light_focused = 2130903048;
        public static final int common_google_signin_btn_icon_light_normal = 2130903049;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130903050;
        public static final int common_google_signin_btn_text_dark = 2130903051;
        public static final int common_google_signin_btn_text_dark_focused = 2130903052;
        public static final int common_google_signin_btn_text_dark_normal = 2130903053;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130903054;
        public static final int common_google_signin_btn_text_disabled = 2130903055;
        public static final int common_google_signin_btn_text_light = 2130903056;
        public static final int common_google_signin_btn_text_light_focused = 2130903057;
        public static final int common_google_signin_btn_text_light_normal = 2130903058;
        public static final int common_google_signin_btn_text_light_normal_background = 2130903059;
        public static final int divider = 2130903060;
        public static final int dlg_rate = 2130903061;
        public static final int fingerprint = 2130903062;
        public static final int fingerprint_01 = 2130903063;
        public static final int fingerprint_03 = 2130903064;
        public static final int fingerprint_05 = 2130903065;
        public static final int fingerprint_07 = 2130903066;
        public static final int fingerprint_09 = 2130903067;
        public static final int fingerprint_11 = 2130903068;
        public static final int fingerprint_13 = 2130903069;
        public static final int fingerprint_15 = 2130903070;
        public static final int fingerprint_17 = 2130903071;
        public static final int floatingviewbg = 2130903072;
        public static final int gestureslistselector = 2130903073;
        public static final int googleg_disabled_color_18 = 2130903074;
        public static final int googleg_standard_color_18 = 2130903075;
        public static final int hidden = 2130903076;
        public static final int menu = 2130903077;
        public static final int menu_dollar = 2130903078;
        public static final int menu_feedback = 2130903079;
        public static final int menu_rate = 2130903080;
        public static final int menu_share = 2130903081;
        public static final int myappfree = 2130903082;
        public static final int pinbg = 2130903083;
        public static final int rectborder = 2130903084;
        public static final int roundedborder = 2130903085;
        public static final int selectedshape = 2130903086;
        public static final int switch_off = 2130903087;
        public static final int switch_on = 2130903088;
        public static final int titlebarbackground = 2130903089;
        public static final int transparentshape = 2130903090;
    }

    public static final class id {
        public static final int adjust_height = 2130968576;
        public static final int adjust_width = 2130968577;
        public static final int auto = 2130968578;
        public static final int dark = 2130968579;
        public static final int icon_only = 2130968580;
        public static final int imgLeft = 2130968581;
        public static final int imgRight = 2130968582;
        public static final int light = 2130968583;
        public static final int none = 2130968584;
        public static final int standard = 2130968585;
        public static final int txtActionType = 2130968586;
        public static final int txtActionValue = 2130968587;
        public static final int txtFileName = 2130968588;
        public static final int wide = 2130968589;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131034112;
    }

    public static final class layout {
        public static final int actions_list_row = 2131099648;
        public static final int dialog_list_row = 2131099649;
        public static final int popup_list_row = 2131099650;
    }

    public static final class mipmap {
        public static final int adloading1 = 2131165184;
        public static final int arleft = 2131165185;
        public static final int arright = 2131165186;
        public static final int audio = 2131165187;
        public static final int brightness = 2131165188;
        public static final int camera = 2131165189;
        public static final int close = 2131165190;
        public static final int contact = 2131165191;
        public static final int doc = 2131165192;
        public static final int ebook = 2131165193;
        public static final int email = 2131165194;
        public static final int file = 2131165195;
        public static final int floating_icon = 2131165196;
        public static final int floating_off = 2131165197;
        public static final int floating_on = 2131165198;
        public static final int folder = 2131165199;
        public static final int folder_file = 2131165200;
        public static final int folder_parent = 2131165201;
        public static final int ic_launcher = 2131165202;
        public static final int image = 2131165203;
        public static final int light = 2131165204;
        public static final int lock_app = 2131165205;
        public static final int lock_off = 2131165206;
        public static final int lock_on = 2131165207;
        public static final int lock_small = 2131165208;
        public static final int mute = 2131165209;
        public static final int num0 = 2131165210;
        public static final int num1 = 2131165211;
        public static final int num2 = 2131165212;
        public static final int num3 = 2131165213;
        public static final int num4 = 2131165214;
        public static final int num5 = 2131165215;
        public static final int num6 = 2131165216;
        public static final int num7 = 2131165217;
        public static final int num8 = 2131165218;
        public static final int num9 = 2131165219;
        public static final int numback = 2131165220;
        public static final int numlock = 2131165221;
        public static final int other_file = 2131165222;
        public static final int phone = 2131165223;
        public static final int screenlock = 2131165224;
        public static final int search = 2131165225;
        public static final int settings = 2131165226;
        public static final int sms = 2131165227;
        public static final int spinner_arrow = 2131165228;
        public static final int switch_settings = 2131165229;
        public static final int uclogo = 2131165230;
        public static final int video = 2131165231;
        public static final int web = 2131165232;
        public static final int whatsapp = 2131165233;
        public static final int wifi = 2131165234;
    }

    public static final class string {
        public static final int action_type_bright = 2131230720;
        public static final int action_type_camera = 2131230721;
        public static final int action_type_email = 2131230722;
        public static final int action_type_light = 2131230723;
        public static final int action_type_lock_app = 2131230724;
        public static final int action_type_lock_screen = 2131230725;
        public static final int action_type_open_app = 2131230726;
        public static final int action_type_open_file = 2131230727;
        public static final int action_type_open_url = 2131230728;
        public static final int action_type_phone_call = 2131230729;
        public static final int action_type_sms = 2131230730;
        public static final int action_type_sound = 2131230731;
        public static final int action_type_whatsapp_chat = 2131230732;
        public static final int action_type_wifi = 2131230733;
        public static final int activity_title_gestures_list = 2131230734;
        public static final int activity_title_new_gesture = 2131230735;
        public static final int app_name = 2131230736;
        public static final int btn_add = 2131230737;
        public static final int btn_back = 2131230738;
        public static final int btn_billing_recover = 2131230739;
        public static final int btn_billing_subsciption = 2131230740;
        public static final int btn_billing_ultimate = 2131230741;
        public static final int btn_cancel = 2131230742;
        public static final int btn_free_premium = 2131230743;
        public static final int btn_later = 2131230744;
        public static final int btn_never = 2131230745;
        public static final int btn_no = 2131230746;
        public static final int btn_ok = 2131230747;
        public static final int btn_promo = 2131230748;
        public static final int btn_rate = 2131230749;
        public static final int btn_remove = 2131230750;
        public static final int btn_save = 2131230751;
        public static final int btn_yes = 2131230752;
        public static final int canvas_hint_draw_gesture = 2131230753;
        public static final int canvas_hint_draw_gestures = 2131230754;
        public static final int common_google_play_services_enable_button = 2131230755;
        public static final int common_google_play_services_enable_text = 2131230756;
        public static final int common_google_play_services_enable_title = 2131230757;
        public static final int common_google_play_services_install_button = 2131230758;
        public static final int common_google_play_services_install_text = 2131230759;
        public static final int common_google_play_services_install_title = 2131230760;
        public static final int common_google_play_services_notification_channel_name = 2131230761;
        public static final int common_google_play_services_notification_ticker = 2131230762;
        public static final int common_google_play_services_unknown_issue = 2131230763;
        public static final int common_google_play_services_unsupported_text = 2131230764;
        public static final int common_google_play_services_update_button = 2131230765;
        public static final int common_google_play_services_update_text = 2131230766;
        public static final int common_google_play_services_update_title = 2131230767;
        public static final int common_google_play_services_updating_text = 2131230768;
        public static final int common_google_play_services_wear_update_text = 2131230769;
        public static final int common_open_on_phone = 2131230770;
        public static final int common_signin_button_text = 2131230771;
        public static final int common_signin_button_text_long = 2131230772;
        public static final int default_web_client_id = 2131230773;
        public static final int dlg_fb_settings = 2131230774;
        public static final int dlg_loading = 2131230775;
        public static final int dlg_ls_settings = 2131230776;
        public static final int dlg_premium_title = 2131230777;
        public static final int dlg_promo_title = 2131230778;
        public static final int dlg_rate_title = 2131230779;
        public static final int dlg_remove_title = 2131230780;
        public static final int dlg_saving = 2131230781;
        public static final int dlg_send_title = 2131230782;
        public static final int dlg_stats_cancel = 2131230783;
        public static final int dlg_stats_message = 2131230784;
        public static final int dlg_stats_ok = 2131230785;
        public static final int dlg_stats_title = 2131230786;
        public static final int dlg_tial_expired = 2131230787;
        public static final int dlg_welcome_title = 2131230788;
        public static final int fbs_hide_in_apps = 2131230789;
        public static final int fbs_notification = 2131230790;
        public static final int fbs_size = 2131230791;
        public static final int fbs_transparency = 2131230792;
        public static final int firebase_database_url = 2131230793;
        public static final int ga_trackingId = 2131230794;
        public static final int gcm_defaultSenderId = 2131230795;
        public static final int google_api_key = 2131230796;
        public static final int google_app_id = 2131230797;
        public static final int google_crash_reporting_api_key = 2131230798;
        public static final int google_storage_bucket = 2131230799;
        public static final int lbl_app = 2131230800;
        public static final int lbl_email = 2131230801;
        public static final int lbl_file = 2131230802;
        public static final int lbl_locked = 2131230803;
        public static final int lbl_phone = 2131230804;
        public static final int lbl_pin = 2131230805;
        public static final int lbl_type = 2131230806;
        public static final int lbl_url = 2131230807;
        public static final int lockscreen_btn_bg_picture = 2131230808;
        public static final int lockscreen_btn_bg_transparent = 2131230809;
        public static final int lockscreen_dlg_select_bg = 2131230810;
        public static final int lockscreen_enter_pin = 2131230811;
        public static final int lockscreen_invalid_pin = 2131230812;
        public static final int lockscreen_msg_locked = 2131230813;
        public static final int lss_picture = 2131230814;
        public static final int lss_picture_error = 2131230815;
        public static final int lss_picture_select = 2131230816;
        public static final int lss_transparent = 2131230817;
        public static final int menu_item_feedback = 2131230818;
        public static final int menu_item_premium = 2131230819;
        public static final int menu_item_rate = 2131230820;
        public static final int menu_item_share = 2131230821;
        public static final int msg_duplicate_action = 2131230822;
        public static final int msg_duplicate_gesture = 2131230823;
        public static final int msg_empty_gesture = 2131230824;
        public static final int msg_empty_type = 2131230825;
        public static final int msg_empty_value = 2131230826;
        public static final int msg_error = 2131230827;
        public static final int msg_error_app_not_found = 2131230828;
        public static final int msg_error_billing = 2131230829;
        public static final int msg_error_file_not_found = 2131230830;
        public static final int msg_error_open_file = 2131230831;
        public static final int msg_error_save = 2131230832;
        public static final int msg_expired = 2131230833;
        public static final int msg_has_premium = 2131230834;
        public static final int msg_light_disabled = 2131230835;
        public static final int msg_light_enabled = 2131230836;
        public static final int msg_no_patterns = 2131230837;
        public static final int msg_not_recognized = 2131230838;
        public static final int msg_premium1 = 2131230839;
        public static final int msg_premium2 = 2131230840;
        public static final int msg_premium3 = 2131230841;
        public static final int msg_premium_purchase = 2131230842;
        public static final int msg_promo_activated = 2131230843;
        public static final int msg_promo_appgratis = 2131230844;
        public static final int msg_promo_appturbo = 2131230845;
        public static final int msg_promo_invalid = 2131230846;
        public static final int msg_promo_myappfree = 2131230847;
        public static final int msg_remove_confirmation = 2131230848;
        public static final int msg_restore_noitems = 2131230849;
        public static final int msg_restore_success = 2131230850;
        public static final int msg_sound_disabled = 2131230851;
        public static final int msg_sound_enabled = 2131230852;
        public static final int msg_welcome = 2131230853;
        public static final int msg_wifi_disabled = 2131230854;
        public static final int msg_wifi_enabled = 2131230855;
        public static final int prepare_dialog = 2131230856;
        public static final int project_id = 2131230857;
        public static final int s1 = 2131230858;
        public static final int s2 = 2131230859;
        public static final int s3 = 2131230860;
        public static final int s4 = 2131230861;
        public static final int s5 = 2131230862;
        public static final int s6 = 2131230863;
        public static final int s7 = 2131230864;
        public static final int switch_floating_button = 2131230865;
        public static final int switch_lockscreen = 2131230866;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131296256;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class xml {
        public static final int global_tracker = 2131427328;
        public static final int provider_paths = 2131427329;
    }
}
