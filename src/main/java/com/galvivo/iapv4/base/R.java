package com.galvivo.iapv4.base;

public final class R {

	private R() { /* NO-OP */ }

	public static final class string {
		private string() { /* NO-OP */ }
		public static final int hive_iap_market_selection_body_line1 = 0x7f10031c;
		public static final int hive_iap_market_selection_body_line2 = 0x7f10031d;
		public static final int hive_iap_market_selection_body_line3 = 0x7f10031e;
		public static final int hive_iap_market_selection_googleplay = 0x7f10031f;
		public static final int hive_iap_market_selection_lebi = 0x7f100320;
		public static final int hive_iap_market_selection_title = 0x7f100321;
		public static final int hive_iap_market_selection_warning_msg = 0x7f100322;
		public static final int hive_iapv4_dialog_loading = 0x7f100323;
	}
}
