package com.galvivo.authv4.provider.applesignin;

public final class R {

	private R() { /* NO-OP */ }

	public static final class layout {
		private layout() { /* NO-OP */ }
		public static final int hive_authv4_applesignin_dialog = 0x7f0b003e;
	}

	public static final class id {
		private id() { /* NO-OP */ }
		public static final int hive_authv4_close_button = 0x7f080132;
		public static final int hive_authv4_webview = 0x7f080133;
		public static final int hive_authv4_webview_spinner = 0x7f080134;
		public static final int leftCutoutLayout = 0x7f0801cc;
		public static final int rightCutoutLayout = 0x7f08029e;
		public static final int topCutoutLayout = 0x7f08033a;
	}
}
