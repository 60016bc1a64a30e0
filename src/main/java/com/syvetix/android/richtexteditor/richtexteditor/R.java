package com.syvetix.android.richtexteditor.richtexteditor;

/** Wrapper class for the application resource identifiers. */
public final class R {

	public static final class anim {
		public static final int accelerate_interpolator = 0x7f040000;
		public static final int decelerate_interpolator = 0x7f040001;
		public static final int grow_fade_in = 0x7f040002;
		public static final int grow_fade_in_from_bottom = 0x7f040003;
		public static final int shrink_fade_out = 0x7f040009;
		public static final int shrink_fade_out_from_bottom = 0x7f04000a;
	}

	public static final class array {
		public static final int font_type_array = 0x7f090001;
		public static final int size_array = 0x7f090000;
	}
	
	public static final class dimen {
		public static final int body_padding_large = 0x7f070001;
		public static final int body_padding_medium = 0x7f070000;
		public static final int colorpicker_hsvHeight = 0x7f070006;
		public static final int colorpicker_hsvWidth = 0x7f070007;
		public static final int colorpicker_hueWidth = 0x7f070008;
		public static final int colorpicker_spacer = 0x7f070009;
		public static final int text_size_large = 0x7f070004;
		public static final int text_size_medium = 0x7f070003;
		public static final int text_size_small = 0x7f070002;
		public static final int text_size_xlarge = 0x7f070005;
	}

	public static final class drawable {
		public static final int btn_bold = 0x7f020010;
		public static final int btn_close = 0x7f020011;
		public static final int btn_close_normal = 0x7f020012;
		public static final int btn_close_pressed = 0x7f020013;
		public static final int btn_close_selected = 0x7f020014;
		public static final int btn_default = 0x7f020015;
		public static final int btn_default_normal = 0x7f020016;
		public static final int btn_default_normal_disable = 0x7f020017;
		public static final int btn_default_normal_disable_focused = 0x7f020018;
		public static final int btn_default_pressed = 0x7f020019;
		public static final int btn_default_selected = 0x7f02001a;
		public static final int btn_italic = 0x7f02001f;
		public static final int btn_style = 0x7f020028;
		public static final int btn_underline = 0x7f02002a;
		public static final int colorpicker_cursor = 0x7f02002b;
		public static final int colorpicker_hue = 0x7f02002c;
		public static final int colorpicker_target = 0x7f02002d;
		public static final int content_new_attachment = 0x7f020031;
		public static final int content_new_event = 0x7f020032;
		public static final int content_new_picture = 0x7f020033;
		public static final int content_redo = 0x7f020034;
		public static final int content_undo = 0x7f020035;
		public static final int editor_togle_btn = 0x7f02003c;
		public static final int ic_action_search = 0x7f020041;
		public static final int ic_menu_align_center = 0x7f020047;
		public static final int ic_menu_align_left = 0x7f020048;
		public static final int ic_menu_align_right = 0x7f020049;
		public static final int ic_menu_save = 0x7f020054;
		public static final int icon_color = 0x7f02005f;
		public static final int icon_menu_info = 0x7f020064;
		public static final int icon_size = 0x7f02006f;
		public static final int not_found = 0x7f020093;
		public static final int popup = 0x7f02009a;
		public static final int popup_left = 0x7f02009b;
	}

	public static final class id {
		public static final int BoldToggle = 0x7f0e006b;
		public static final int Editor = 0x7f0e0090;
		public static final int ItalicsToggle = 0x7f0e006c;
		public static final int UnderlineToggle = 0x7f0e006d;
		public static final int btn_align_center = 0x7f0e0087;
		public static final int btn_align_left = 0x7f0e0086;
		public static final int btn_align_right = 0x7f0e0088;
		public static final int btn_attachment = 0x7f0e008d;
		public static final int btn_bold = 0x7f0e0083;
		public static final int btn_color_select = 0x7f0e008a;
		public static final int btn_image = 0x7f0e008b;
		public static final int btn_italic = 0x7f0e0084;
		public static final int btn_redo = 0x7f0e008f;
		public static final int btn_save = 0x7f0e000c;
		public static final int btn_style = 0x7f0e0089;
		public static final int btn_underline = 0x7f0e0085;
		public static final int btn_undo = 0x7f0e008e;
		public static final int color_grid = 0x7f0e0025;
		public static final int color_picker = 0x7f0e0024;
		public static final int color_picker_cancel = 0x7f0e0028;
		public static final int color_picker_layout = 0x7f0e0023;
		public static final int color_picker_ok = 0x7f0e0027;
		public static final int color_select_popup = 0x7f0e0092;
		public static final int colorpicker_viewContainer = 0x7f0e0022;
		public static final int linearLayout1 = 0x7f0e0000;
		public static final int linearLayout2 = 0x7f0e0002;
		public static final int link_button = 0x7f0e008c;
		public static final int list_font_size = 0x7f0e006f;
		public static final int list_font_type = 0x7f0e006e;
		public static final int menu_item1 = 0x7f0e0093;
		public static final int menu_item2 = 0x7f0e0094;
		public static final int popup_content = 0x7f0e006a;
		public static final int relativeLayout1 = 0x7f0e0080;
		public static final int result_buttons = 0x7f0e0026;
		public static final int scrollView1 = 0x7f0e0005;
		public static final int textstyle_close = 0x7f0e0069;
		public static final int textstyle_drag = 0x7f0e0068;
		public static final int textstyle_popup = 0x7f0e0091;
		public static final int toolbar = 0x7f0e0081;
		public static final int toolbarLinearLayout = 0x7f0e0082;
	}

	public static final class layout {
		public static final int color_picker_dialog = 0x7f030008;
		public static final int textstyle_layout = 0x7f03001d;
		public static final int textstyle_popup = 0x7f03001e;
		public static final int writer_layout = 0x7f030025;
	}

	public static final class menu {
		public static final int actionbar_context_menu = 0x7f0d0000;
	}

	public static final class string {
		public static final int ITEM1 = 0x7f080007;
		public static final int ITEM2 = 0x7f080008;
		public static final int app_name = 0x7f080000;
		public static final int button_dismiss = 0x7f080004;
		public static final int button_ok = 0x7f080005;
		public static final int chooser_picture = 0x7f080001;
		public static final int make_selection_first = 0x7f080003;
		public static final int string_select_color = 0x7f080006;
		public static final int toast_invalidimage = 0x7f080002;
	}

	public static final class style {
		public static final int Animation_DropDownDown = 0x7f0a0002;
		public static final int Animation_DropDownUp = 0x7f0a0001;
		public static final int AppTheme = 0x7f0a0000;
	}
}
