package com.belnetra.sdk;

public final class R {
    
    public static final class Styleable {

        public static final int [] BelneTraView = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int BelneTraView_apiKey = 0; 
        public static final int BelneTraView_useWebViewHistory = 1; 
        public static final int BelneTraView_serverSet = 2; 


        public static final int [] BelneTraWebHistory = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        public static final int BelneTraWebHistory_historyBackgroundColor = 0; 
        public static final int BelneTraWebHistory_visitorTextColor = 1; 
        public static final int BelneTraWebHistory_visitorBackgroundColor = 2; 
        public static final int BelneTraWebHistory_visitorTimeColor = 3; 
        public static final int BelneTraWebHistory_visitorSenderColor = 4; 
        public static final int BelneTraWebHistory_operatorTextColor = 5; 
        public static final int BelneTraWebHistory_operatorBackgroundColor = 6; 
        public static final int BelneTraWebHistory_operatorTimeColor = 7; 
        public static final int BelneTraWebHistory_operatorSenderColor = 8; 
        public static final int BelneTraWebHistory_systemTextColor = 9; 
        public static final int BelneTraWebHistory_systemBackgroundColor = 10; 
        public static final int BelneTraWebHistory_html = 11; 


        public static final int [] FloatLabelLayout = {
            0x7f01000f, 0x7f010010
        };
        public static final int FloatLabelLayout_floatLabelTextAppearance = 0; 
        public static final int FloatLabelLayout_floatLabelSidePadding = 1; 
    }


    public static final class StringRes {
        public static final int bc_no_internet_permission = 0x7f080081;
        public static final int api_activeassist_cancelled = 0x7f08004c;
        public static final int api_activeassist_message = 0x7f08004d;
        public static final int api_activeassist_prompt = 0x7f08004e;
        public static final int api_activeassist_reboot = 0x7f08004f;
        public static final int api_chat_and_conjuction = 0x7f080050;
        public static final int api_chat_are_typing = 0x7f080051;
        public static final int api_chat_close = 0x7f080052;
        public static final int api_chat_disconnected = 0x7f080053;
        public static final int api_chat_email = 0x7f080054;
        public static final int api_chat_email_transcript = 0x7f080055;
        public static final int api_chat_end = 0x7f080056;
        public static final int api_chat_ended = 0x7f080057;
        public static final int api_chat_is_typing = 0x7f080058;
        public static final int api_chat_minimize = 0x7f080059;
        public static final int api_chat_operator = 0x7f08005a;
        public static final int api_chat_operator_ended = 0x7f08005b;
        public static final int api_chat_operators_busy = 0x7f08005c;
        public static final int api_chat_queue_position = 0x7f08005d;
        public static final int api_chat_required_error = 0x7f08005e;
        public static final int api_chat_required_label = 0x7f08005f;
        public static final int api_chat_send = 0x7f080060;
        public static final int api_chat_send_message = 0x7f080061;
        public static final int api_chat_title = 0x7f080062;
        public static final int api_chat_unavailable_email = 0x7f080063;
        public static final int api_chat_visitor = 0x7f080064;
        public static final int api_chat_waiting_for_operator = 0x7f080065;
        public static final int api_email_error = 0x7f080066;
        public static final int api_email_invalid = 0x7f080067;
        public static final int api_email_transcript = 0x7f080068;
        public static final int api_generic_cancel = 0x7f080069;
        public static final int api_generic_network_failed = 0x7f08006a;
        public static final int api_generic_no = 0x7f08006b;
        public static final int api_generic_ok = 0x7f08006c;
        public static final int api_generic_yes = 0x7f08006d;
        public static final int api_postchat_emailed = 0x7f08006e;
        public static final int api_postchat_intro = 0x7f08006f;
        public static final int api_postchat_submitted = 0x7f080070;
        public static final int api_postchat_submitted_and_emailed = 0x7f080071;
        public static final int api_prechat_intro = 0x7f080072;
        public static final int api_prechat_language = 0x7f080073;
        public static final int api_prechat_required = 0x7f080074;
        public static final int api_prechat_start = 0x7f080075;
        public static final int api_unavailable_emailed = 0x7f080076;
        public static final int api_unavailable_intro = 0x7f080077;
        public static final int api_unavailable_no_operators = 0x7f080078;
        public static final int api_unavailable_recapture = 0x7f080079;
        public static final int api_unsecure_message = 0x7f08007a;
    }


    public static final class RawRes {
        public static final int bc_chat_history = 0x7f070000;
        public static final int bc_chat_history_js = 0x7f070001;
    }


    public static final class StyleRes {
        public static final int bc_chat = 0x7f110000;
    }


    public static final class LayoutRes {
        public static final int bc_chat = 0x7f03006a;
        public static final int bc_chat_activity = 0x7f03006b;
        public static final int bc_list_view_history = 0x7f030074;
        public static final int bc_bubble_operator = 0x7f030067;
        public static final int bc_bubble_system = 0x7f030068;
        public static final int bc_bubble_visitor = 0x7f030069;
        public static final int bc_form = 0x7f03006c;
        public static final int bc_form_email = 0x7f03006d;
        public static final int bc_form_phone = 0x7f03006e;
        public static final int bc_form_rating = 0x7f03006f;
        public static final int bc_form_select = 0x7f030070;
        public static final int bc_form_select_option = 0x7f030071;
        public static final int bc_form_text = 0x7f030072;
        public static final int bc_form_text_multiline = 0x7f030073;
        public static final int bc_web_history = 0x7f030075;
    }


    public static final class DimenRes {
        public static final int bc_animation_duration = 0x7f0b0000;
        public static final int bc_image_cache_max = 0x7f0b0001;
    }


    public static final class IdRes {
        public static final int loading_spinner = 0x7f10023e;
        public static final int bc_chat= 0x7f10023c;
        public static final int bc_form_container = 0x7f10023f;
        public static final int bc_busy_view = 0x7f10023d;
        public static final int bc_chat_main = 0x7f100240;
        public static final int bc_end_chat = 0x7f100241;
        public static final int bc_end_chat_separator= 0x7f100242;
        public static final int bc_chat_history = 0x7f100244;
        public static final int bc_message_area = 0x7f100247;
        public static final int bc_edit_text = 0x7f100248;
        public static final int bc_send_button= 0x7f100249;
        public static final int bc_belnetra = 0x7f10024b;
        public static final int bc_close_button = 0x7f10024a;
        public static final int bc_email_transcript = 0x7f100246;
        public static final int bc_time = 0x7f100239;
        public static final int bc_typing_indicator = 0x7f100245;
        public static final int bc_sender= 0x7f10023a;
        public static final int bc_avatar = 0x7f100238;
        public static final int bc_text = 0x7f10023b;
        public static final int bc_history_bubble= 0x7f100237;
        public static final int bc_form_fields = 0x7f10024c;
        public static final int bc_form_title = 0x7f10024d;
        public static final int bc_form_submit = 0x7f10024e;
        public static final int bc_form_additional_heading = 0x7f10024f;
        public static final int bc_floating_label= 0x7f100250;
        public static final int bc_form_text= 0x7f100251;
        public static final int bc_form_label= 0x7f100252;
        public static final int bc_form_rating = 0x7f100253;
        public static final int bc_form_select = 0x7f100254;
        public static final int bc_form_select_option = 0x7f100255;
        public static final int bc_form_select_option_label = 0x7f100256;
        public static final int bc_history_stub_import = 0x7f100243;
    }


    public static final class ColorRes {
        public static final int bc_end_button_background = 0x7f0a0002;
        public static final int bc_end_button_text = 0x7f0a0003;
        public static final int bc_foreground = 0x7f0a0004;
        public static final int bc_highlight = 0x7f0a0005;
        public static final int bc_online = 0x7f0a0013;
        public static final int bc_offline = 0x7f0a0012;
        public static final int bc_highlight_font = 0x7f0a0006;
        public static final int bc_placeholder = 0x7f0a0014;
        public static final int bc_alt_background = 0x7f0a0000;
        public static final int bc_history_background = 0x7f0a0007;
        public static final int bc_history_operator_background = 0x7f0a0008;
        public static final int bc_history_operator_text = 0x7f0a000a;
        public static final int bc_history_operator_time = 0x7f0a000b;
        public static final int bc_history_operator_sender = 0x7f0a0009;
        public static final int bc_history_visitor_background = 0x7f0a000e;
        public static final int bc_history_visitor_text = 0x7f0a0010;
        public static final int bc_history_visitor_time = 0x7f0a0011;
        public static final int bc_history_visitor_sender = 0x7f0a000f;
        public static final int bc_history_system_background = 0x7f0a000c;
        public static final int bc_history_system_text = 0x7f0a000d;
        public static final int bc_separator = 0x7f0a0018;
        public static final int bc_select_normal = 0x7f0a0017;
        public static final int bc_background = 0x7f0a0001;
        public static final int bc_view_background = 0x7f0a0019;
        public static final int bc_required = 0x7f0a0015;
        public static final int bc_required_label = 0x7f0a0016;
    }

}
