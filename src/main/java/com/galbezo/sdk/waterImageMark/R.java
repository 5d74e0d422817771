package com.galbezo.sdk.waterImageMark;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130837509;
        public static final int fontProviderAuthority = 2130837510;
        public static final int fontProviderCerts = 2130837511;
        public static final int fontProviderFetchStrategy = 2130837512;
        public static final int fontProviderFetchTimeout = 2130837513;
        public static final int fontProviderPackage = 2130837514;
        public static final int fontProviderQuery = 2130837515;
        public static final int fontStyle = 2130837516;
        public static final int fontWeight = 2130837517;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968613;
        public static final int notification_icon_bg_color = 2130968614;
        public static final int notification_material_background_media_default_color = 2130968615;
        public static final int primary_text_default_material_dark = 2130968618;
        public static final int ripple_material_light = 2130968620;
        public static final int secondary_text_default_material_dark = 2130968621;
        public static final int secondary_text_default_material_light = 2130968622;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034119;
        public static final int compat_button_inset_vertical_material = 2131034120;
        public static final int compat_button_padding_horizontal_material = 2131034121;
        public static final int compat_button_padding_vertical_material = 2131034122;
        public static final int compat_control_corner_material = 2131034123;
        public static final int notification_action_icon_size = 2131034124;
        public static final int notification_action_text_size = 2131034125;
        public static final int notification_big_circle_margin = 2131034126;
        public static final int notification_content_margin_start = 2131034127;
        public static final int notification_large_icon_height = 2131034128;
        public static final int notification_large_icon_width = 2131034129;
        public static final int notification_main_column_padding_top = 2131034130;
        public static final int notification_media_narrow_margin = 2131034131;
        public static final int notification_right_icon_size = 2131034132;
        public static final int notification_right_side_padding_top = 2131034133;
        public static final int notification_small_icon_background_padding = 2131034134;
        public static final int notification_small_icon_size_as_large = 2131034135;
        public static final int notification_subtext_size = 2131034136;
        public static final int notification_top_pad = 2131034137;
        public static final int notification_top_pad_large_text = 2131034138;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int card = 2131099702;
        public static final int circle = 2131099703;
        public static final int instagram = 2131099777;
        public static final int lenna = 2131099785;
        public static final int logo = 2131099786;
        public static final int notification_action_background = 2131099896;
        public static final int notification_bg = 2131099897;
        public static final int notification_bg_low = 2131099898;
        public static final int notification_bg_low_normal = 2131099899;
        public static final int notification_bg_low_pressed = 2131099900;
        public static final int notification_bg_normal = 2131099901;
        public static final int notification_bg_normal_pressed = 2131099902;
        public static final int notification_icon_background = 2131099903;
        public static final int notification_template_icon_bg = 2131099904;
        public static final int notification_template_icon_low_bg = 2131099905;
        public static final int notification_tile_bg = 2131099906;
        public static final int notify_panel_notification_icon_bg = 2131099907;
        public static final int retrica = 2131099931;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165184;
        public static final int action_container = 2131165185;
        public static final int action_divider = 2131165186;
        public static final int action_image = 2131165187;
        public static final int action_text = 2131165188;
        public static final int actions = 2131165197;
        public static final int async = 2131165252;
        public static final int blocking = 2131165266;
        public static final int cancel_action = 2131165299;
        public static final int chronometer = 2131165305;
        public static final int end_padder = 2131165340;
        public static final int forever = 2131165363;
        public static final int icon = 2131165372;
        public static final int icon_group = 2131165374;
        public static final int info = 2131165391;
        public static final int italic = 2131165394;
        public static final int line1 = 2131165416;
        public static final int line3 = 2131165417;
        public static final int media_actions = 2131165446;
        public static final int normal = 2131165481;
        public static final int notification_background = 2131165483;
        public static final int notification_main_column = 2131165484;
        public static final int notification_main_column_container = 2131165485;
        public static final int right_icon = 2131165559;
        public static final int right_side = 2131165561;
        public static final int status_bar_latest_event_content = 2131165602;
        public static final int text = 2131165610;
        public static final int text2 = 2131165611;
        public static final int time = 2131165617;
        public static final int title = 2131165620;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230720;
        public static final int status_bar_notification_info_maxnum = 2131230721;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296335;
        public static final int notification_action_tombstone = 2131296336;
        public static final int notification_media_action = 2131296337;
        public static final int notification_media_cancel_action = 2131296338;
        public static final int notification_template_big_media = 2131296339;
        public static final int notification_template_big_media_custom = 2131296340;
        public static final int notification_template_big_media_narrow = 2131296341;
        public static final int notification_template_big_media_narrow_custom = 2131296342;
        public static final int notification_template_custom_big = 2131296343;
        public static final int notification_template_icon_group = 2131296344;
        public static final int notification_template_lines_media = 2131296345;
        public static final int notification_template_media = 2131296346;
        public static final int notification_template_media_custom = 2131296347;
        public static final int notification_template_part_chronometer = 2131296348;
        public static final int notification_template_part_time = 2131296349;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131427380;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131558575;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131623947;
        public static final int TextAppearance_Compat_Notification_Info = 2131623948;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131623949;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131623950;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131623951;
        public static final int TextAppearance_Compat_Notification_Media = 2131623952;
        public static final int TextAppearance_Compat_Notification_Time = 2131623953;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131623954;
        public static final int TextAppearance_Compat_Notification_Title = 2131623955;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131623956;
        public static final int Widget_Compat_NotificationActionContainer = 2131623958;
        public static final int Widget_Compat_NotificationActionText = 2131623959;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130837510, 2130837511, 2130837512, 2130837513, 2130837514, 2130837515};
        public static final int[] FontFamilyFont = {2130837509, 2130837516, 2130837517};

        private styleable() {
        }
    }
}
