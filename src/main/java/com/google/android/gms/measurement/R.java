package com.google.android.gms.measurement;

public final class R {
    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] MapAttrs = new int[]{R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar, R.attr.ambientEnabled};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131230800;
        public static final int auth_google_play_services_client_google_display_name = 2131230801;
        public static final int common_android_wear_notification_needs_update_text = 2131230739;
        public static final int common_android_wear_update_text = 2131230740;
        public static final int common_android_wear_update_title = 2131230741;
        public static final int common_google_play_services_api_unavailable_text = 2131230742;
        public static final int common_google_play_services_enable_button = 2131230743;
        public static final int common_google_play_services_enable_text = 2131230744;
        public static final int common_google_play_services_enable_title = 2131230745;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230746;
        public static final int common_google_play_services_install_button = 2131230747;
        public static final int common_google_play_services_install_text_phone = 2131230748;
        public static final int common_google_play_services_install_text_tablet = 2131230749;
        public static final int common_google_play_services_install_title = 2131230750;
        public static final int common_google_play_services_invalid_account_text = 2131230751;
        public static final int common_google_play_services_invalid_account_title = 2131230752;
        public static final int common_google_play_services_needs_enabling_title = 2131230753;
        public static final int common_google_play_services_network_error_text = 2131230754;
        public static final int common_google_play_services_network_error_title = 2131230755;
        public static final int common_google_play_services_notification_needs_update_title = 2131230756;
        public static final int common_google_play_services_notification_ticker = 2131230757;
        public static final int common_google_play_services_sign_in_failed_text = 2131230758;
        public static final int common_google_play_services_sign_in_failed_title = 2131230759;
        public static final int common_google_play_services_unknown_issue = 2131230760;
        public static final int common_google_play_services_unsupported_text = 2131230761;
        public static final int common_google_play_services_unsupported_title = 2131230762;
        public static final int common_google_play_services_update_button = 2131230763;
        public static final int common_google_play_services_update_text = 2131230764;
        public static final int common_google_play_services_update_title = 2131230765;
        public static final int common_google_play_services_updating_text = 2131230766;
        public static final int common_google_play_services_updating_title = 2131230767;
        public static final int common_open_on_phone = 2131230768;
        public static final int common_signin_button_text = 2131230769;
        public static final int common_signin_button_text_long = 2131230770;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131165185;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131689475;
    }

    public static final class id {
        public static final int none = 2131623951;
        public static final int terrain = 2131623972;
        public static final int adjust_height = 2131623968;
        public static final int icon_only = 2131623978;
        public static final int normal = 2131623947;
        public static final int standard = 2131623979;
        public static final int auto = 2131623981;
        public static final int wrap_content = 2131623962;
        public static final int satellite = 2131623971;
        public static final int light = 2131623983;
        public static final int wide = 2131623980;
        public static final int adjust_width = 2131623969;
        public static final int hybrid = 2131623970;
        public static final int dark = 2131623982;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837670;
        public static final int common_google_signin_btn_icon_dark = 2130837671;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837672;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837673;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837674;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837675;
        public static final int common_google_signin_btn_icon_light = 2130837676;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837677;
        public static final int common_google_signin_btn_icon_light_focused = 2130837678;
        public static final int common_google_signin_btn_icon_light_normal = 2130837679;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837680;
        public static final int common_google_signin_btn_text_dark = 2130837681;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837682;
        public static final int common_google_signin_btn_text_dark_focused = 2130837683;
        public static final int common_google_signin_btn_text_dark_normal = 2130837684;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837685;
        public static final int common_google_signin_btn_text_light = 2130837686;
        public static final int common_google_signin_btn_text_light_disabled = 2130837687;
        public static final int common_google_signin_btn_text_light_focused = 2130837688;
        public static final int common_google_signin_btn_text_light_normal = 2130837689;
        public static final int common_google_signin_btn_text_light_pressed = 2130837690;
        public static final int common_ic_googleplayservices = 2130837691;
        public static final int common_plus_signin_btn_icon_dark = 2130837692;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837693;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837694;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837695;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837696;
        public static final int common_plus_signin_btn_icon_light = 2130837697;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837698;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837699;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837700;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837701;
        public static final int common_plus_signin_btn_text_dark = 2130837702;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837703;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837704;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837705;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837706;
        public static final int common_plus_signin_btn_text_light = 2130837707;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837708;
        public static final int common_plus_signin_btn_text_light_focused = 2130837709;
        public static final int common_plus_signin_btn_text_light_normal = 2130837710;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837711;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131492892;
        public static final int common_google_signin_btn_text_dark = 2131492994;
        public static final int common_google_signin_btn_text_dark_default = 2131492893;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492894;
        public static final int common_google_signin_btn_text_dark_focused = 2131492895;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492896;
        public static final int common_google_signin_btn_text_light = 2131492995;
        public static final int common_google_signin_btn_text_light_default = 2131492897;
        public static final int common_google_signin_btn_text_light_disabled = 2131492898;
        public static final int common_google_signin_btn_text_light_focused = 2131492899;
        public static final int common_google_signin_btn_text_light_pressed = 2131492900;
        public static final int common_plus_signin_btn_text_dark = 2131492996;
        public static final int common_plus_signin_btn_text_dark_default = 2131492901;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131492902;
        public static final int common_plus_signin_btn_text_dark_focused = 2131492903;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131492904;
        public static final int common_plus_signin_btn_text_light = 2131492997;
        public static final int common_plus_signin_btn_text_light_default = 2131492905;
        public static final int common_plus_signin_btn_text_light_disabled = 2131492906;
        public static final int common_plus_signin_btn_text_light_focused = 2131492907;
        public static final int common_plus_signin_btn_text_light_pressed = 2131492908;
    }

    public static final class attr {
        public static final int ambientEnabled = 2130772193;
        public static final int buttonSize = 2130772223;
        public static final int cameraBearing = 2130772178;
        public static final int cameraTargetLat = 2130772179;
        public static final int cameraTargetLng = 2130772180;
        public static final int cameraTilt = 2130772181;
        public static final int cameraZoom = 2130772182;
        public static final int circleCrop = 2130772176;
        public static final int colorScheme = 2130772224;
        public static final int imageAspectRatio = 2130772175;
        public static final int imageAspectRatioAdjust = 2130772174;
        public static final int liteMode = 2130772183;
        public static final int mapType = 2130772177;
        public static final int scopeUris = 2130772225;
        public static final int uiCompass = 2130772184;
        public static final int uiMapToolbar = 2130772192;
        public static final int uiRotateGestures = 2130772185;
        public static final int uiScrollGestures = 2130772186;
        public static final int uiTiltGestures = 2130772187;
        public static final int uiZoomControls = 2130772188;
        public static final int uiZoomGestures = 2130772189;
        public static final int useViewLifecycle = 2130772190;
        public static final int zOrderOnTop = 2130772191;
    }
}
