package com.galvivo.iapv4.repayment;

public final class R {

	private R() { /* NO-OP */ }

	public static final class layout {
		private layout() { /* NO-OP */ }
		public static final int hive_repayment = 0x7f0b006f;
		public static final int hive_repayment_rectangle_1 = 0x7f0b0070;
		public static final int hive_repayment_rectangle_2 = 0x7f0b0071;
		public static final int hive_repayment_rectangle_2_item = 0x7f0b0072;
	}

	public static final class id {
		private id() { /* NO-OP */ }
		public static final int hive_repayment = 0x7f08019f;
		public static final int hive_repayment_button_layout = 0x7f0801a0;
		public static final int hive_repayment_rectangle_1_content = 0x7f0801a1;
		public static final int hive_repayment_rectangle_1_title = 0x7f0801a2;
		public static final int hive_repayment_rectangle_2_cs_code = 0x7f0801a3;
		public static final int hive_repayment_rectangle_2_inquire_button = 0x7f0801a4;
		public static final int hive_repayment_rectangle_2_item_button = 0x7f0801a5;
		public static final int hive_repayment_rectangle_2_item_refund_time = 0x7f0801a6;
		public static final int hive_repayment_rectangle_2_item_title = 0x7f0801a7;
		public static final int hive_repayment_rectangle_2_recycler_view = 0x7f0801a8;
		public static final int hive_repayment_rectangle_2_refresh = 0x7f0801a9;
		public static final int hive_repayment_rectangle_2_start_game_button = 0x7f0801aa;
		public static final int hive_repayment_rectangle_2_title = 0x7f0801ab;
	}

	public static final class integer {
		private integer() { /* NO-OP */ }

		public static final int com_galvivo_sdk_repayment_orientation = 0x7f090015;
	}

	public static final class drawable {
		private drawable() {
			/* NO-OP */
		}
		public static final int hive_repayment_item_start_game_button = 0x7f07019b;
		public static final int hive_repayment_item_start_game_button_dark = 0x7f07019c;
		public static final int hive_repayment_refresh_dark = 0x7f07019d;
		public static final int hive_repayment_refresh_light = 0x7f07019e;
	}

	public static final class attr {
		private attr() { /* NO-OP */ }
		public static final int com_galvivo_repayment_bg = 0x7f030115;
		public static final int com_galvivo_repayment_item_bg = 0x7f030116;
		public static final int com_galvivo_repayment_item_button = 0x7f030117;
		public static final int com_galvivo_repayment_item_non_payable_product_font = 0x7f030118;
		public static final int com_galvivo_repayment_item_start_game_button = 0x7f030119;
		public static final int com_galvivo_repayment_refresh_button = 0x7f03011a;
	}

	public static final class style {
		private style() { /* NO-OP */ }
		public static final int HiveColorDark_Repayment = 0x7f1100fa;
		public static final int HiveColorLight_Repayment = 0x7f110100;
	}

	public static final class string {
		private string() {
			/* NO-OP */
		}
		public static final int hive_repayment_repayment = 0x7f100388;
		public static final int hive_repayment_repayment_item = 0x7f10038a;
		public static final int hive_repayment_repayment_complete = 0x7f100389;
		public static final int hive_repayment_cases = 0x7f100385;
		public static final int hive_repayment_start_game = 0x7f10038b;
		public static final int hive_repayment_non_payable_product = 0x7f100387;
		public static final int hive_repayment_customer_support = 0x7f100386;
	}

	public static final class color {
		private color() { /* NO-OP */ }
		public static final int com_galvivo_repayment_bg_color = 0x7f050060;
		public static final int com_galvivo_repayment_bg_color_dark = 0x7f050061;
		public static final int com_galvivo_repayment_item_bg = 0x7f050062;
		public static final int com_galvivo_repayment_item_bg_dark = 0x7f050063;
		public static final int com_galvivo_repayment_item_non_payable_product_font = 0x7f050064;
		public static final int com_galvivo_repayment_item_non_payable_product_font_dark = 0x7f050065;
		public static final int com_galvivo_repayment_item_start_game_button_bg = 0x7f050066;
		public static final int com_galvivo_repayment_item_start_game_button_bg_dark = 0x7f050067;
	}

	public static final class dimen {
		private dimen() {
			/* NO-OP */
		}
		public static final int com_galvivo_sdk_repayment_button_font = 0x7f0600cc;
		public static final int com_galvivo_sdk_repayment_button_height = 0x7f0600cd;
		public static final int com_galvivo_sdk_repayment_button_refresh_padding = 0x7f0600ce;
		public static final int com_galvivo_sdk_repayment_button_width = 0x7f0600cf;
		public static final int com_galvivo_sdk_repayment_content_font = 0x7f0600d0;
		public static final int com_galvivo_sdk_repayment_cs_code_font = 0x7f0600d1;
		public static final int com_galvivo_sdk_repayment_cs_code_height = 0x7f0600d2;
		public static final int com_galvivo_sdk_repayment_cs_code_layout_margin = 0x7f0600d3;
		public static final int com_galvivo_sdk_repayment_rectangle_2_content_layout_margin = 0x7f0600d4;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_button_font = 0x7f0600d5;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_font = 0x7f0600d6;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_height = 0x7f0600d7;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_margin_bottom = 0x7f0600d8;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_margin_left = 0x7f0600d9;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_margin_right = 0x7f0600da;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_margin_top = 0x7f0600db;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_refund_time_height = 0x7f0600dc;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_title_height = 0x7f0600dd;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_title_margin_right = 0x7f0600de;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_title_width = 0x7f0600df;
		public static final int com_galvivo_sdk_repayment_rectangle_2_item_width = 0x7f0600e0;
		public static final int com_galvivo_sdk_repayment_rectangle_between_margin = 0x7f0600e1;
		public static final int com_galvivo_sdk_repayment_rectangle_height = 0x7f0600e2;
		public static final int com_galvivo_sdk_repayment_rectangle_layout_margin = 0x7f0600e3;
		public static final int com_galvivo_sdk_repayment_rectangle_width = 0x7f0600e4;
		public static final int com_galvivo_sdk_repayment_title_font = 0x7f0600e5;
		public static final int com_galvivo_sdk_repayment_title_height = 0x7f0600e6;
	}
}
