package fm.feed.android.playersdk;

public final class R {

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131689472;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131361818;
        public static final int notification_icon_bg_color = 2131361935;
        public static final int notification_material_background_media_default_color = 2131361936;
        public static final int primary_text_default_material_dark = 2131361942;
        public static final int ripple_material_light = 2131361947;
        public static final int secondary_text_default_material_dark = 2131361948;
        public static final int secondary_text_default_material_light = 2131361949;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131624040;
        public static final int compat_button_inset_vertical_material = 2131624041;
        public static final int compat_button_padding_horizontal_material = 2131624042;
        public static final int compat_button_padding_vertical_material = 2131624043;
        public static final int compat_control_corner_material = 2131624044;
        public static final int notification_action_icon_size = 2131624138;
        public static final int notification_action_text_size = 2131624139;
        public static final int notification_big_circle_margin = 2131624140;
        public static final int notification_content_margin_start = 2131623963;
        public static final int notification_large_icon_height = 2131624141;
        public static final int notification_large_icon_width = 2131624142;
        public static final int notification_main_column_padding_top = 2131623964;
        public static final int notification_media_narrow_margin = 2131623965;
        public static final int notification_right_icon_size = 2131624143;
        public static final int notification_right_side_padding_top = 2131623960;
        public static final int notification_small_icon_background_padding = 2131624144;
        public static final int notification_small_icon_size_as_large = 2131624145;
        public static final int notification_subtext_size = 2131624146;
        public static final int notification_top_pad = 2131624147;
        public static final int notification_top_pad_large_text = 2131624148;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837799;
        public static final int notification_bg = 2130837800;
        public static final int notification_bg_low = 2130837801;
        public static final int notification_bg_low_normal = 2130837802;
        public static final int notification_bg_low_pressed = 2130837803;
        public static final int notification_bg_normal = 2130837804;
        public static final int notification_bg_normal_pressed = 2130837805;
        public static final int notification_icon_background = 2130837807;
        public static final int notification_template_icon_bg = 2130837874;
        public static final int notification_template_icon_low_bg = 2130837875;
        public static final int notification_tile_bg = 2130837808;
        public static final int notify_panel_notification_icon_bg = 2130837809;
    }

    public static final class id {
        public static final int action0 = 2131755905;
        public static final int action_container = 2131755892;
        public static final int action_divider = 2131755904;
        public static final int action_image = 2131755893;
        public static final int action_text = 2131755894;
        public static final int actions = 2131755916;
        public static final int async = 2131755150;
        public static final int blocking = 2131755151;
        public static final int cancel_action = 2131755906;
        public static final int chronometer = 2131755912;
        public static final int end_padder = 2131755918;
        public static final int forever = 2131755152;
        public static final int icon = 2131755216;
        public static final int icon_group = 2131755917;
        public static final int info = 2131755913;
        public static final int italic = 2131755134;
        public static final int line1 = 2131755031;
        public static final int line3 = 2131755032;
        public static final int media_actions = 2131755899;
        public static final int normal = 2131755095;
        public static final int notification_background = 2131755914;
        public static final int notification_main_column = 2131755909;
        public static final int notification_main_column_container = 2131755908;
        public static final int right_icon = 2131755915;
        public static final int right_side = 2131755910;
        public static final int status_bar_latest_event_content = 2131755907;
        public static final int tag_transition_group = 2131755054;
        public static final int text = 2131755056;
        public static final int text2 = 2131755057;
        public static final int time = 2131755911;
        public static final int title = 2131755060;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427335;
        public static final int status_bar_notification_info_maxnum = 2131427348;
    }

    public static final class layout {
        public static final int notification_action = 2130903275;
        public static final int notification_action_tombstone = 2130903276;
        public static final int notification_media_action = 2130903278;
        public static final int notification_media_cancel_action = 2130903279;
        public static final int notification_template_big_media = 2130903281;
        public static final int notification_template_big_media_custom = 2130903282;
        public static final int notification_template_big_media_narrow = 2130903283;
        public static final int notification_template_big_media_narrow_custom = 2130903284;
        public static final int notification_template_custom_big = 2130903285;
        public static final int notification_template_icon_group = 2130903286;
        public static final int notification_template_lines_media = 2130903287;
        public static final int notification_template_media = 2130903288;
        public static final int notification_template_media_custom = 2130903289;
        public static final int notification_template_part_chronometer = 2130903290;
        public static final int notification_template_part_time = 2130903291;
    }

    public static final class string {
        public static final int app_name = 2131231476;
        public static final int status_bar_notification_info_overflow = 2131230764;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558561;
        public static final int TextAppearance_Compat_Notification_Info = 2131558562;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558563;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558774;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558775;
        public static final int TextAppearance_Compat_Notification_Media = 2131558564;
        public static final int TextAppearance_Compat_Notification_Time = 2131558565;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558566;
        public static final int TextAppearance_Compat_Notification_Title = 2131558567;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558568;
        public static final int Widget_Compat_NotificationActionContainer = 2131558569;
        public static final int Widget_Compat_NotificationActionText = 2131558570;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130772418, 2130772419, 2130772420, 2130772421, 2130772422, 2130772423};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130772424, 2130772425, 2130772426};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class attr {
        public static final int font = 2130772425;
        public static final int fontProviderAuthority = 2130772418;
        public static final int fontProviderCerts = 2130772421;
        public static final int fontProviderFetchStrategy = 2130772422;
        public static final int fontProviderFetchTimeout = 2130772423;
        public static final int fontProviderPackage = 2130772419;
        public static final int fontProviderQuery = 2130772420;
        public static final int fontStyle = 2130772424;
        public static final int fontWeight = 2130772426;
    }
}
