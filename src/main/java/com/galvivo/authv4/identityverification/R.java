package com.galvivo.authv4.identityverification;

public final class R {

	private R() { /* NO-OP */ }

	public static final class layout {
		private layout() { /* NO-OP */ }
		public static final int hive_authv4_identity_verification_dialog = 0x7f0b0042;
	}

	public static final class id {
		private id() { /* NO-OP */ }
		public static final int hive_identity_verification_close_btn = 0x7f080192;
		public static final int hive_identity_verification_goback_btn = 0x7f080193;
		public static final int hive_identity_verification_goback_deactive_btn = 0x7f080194;
		public static final int hive_identity_verification_webview = 0x7f080195;
		public static final int hive_identity_verification_webview_spinner = 0x7f080196;
	}

	public static final class drawable {
		private drawable() { /* NO-OP */ }
		public static final int authv4_identity_verification_close_btn_down = 0x7f0700e9;
		public static final int authv4_identity_verification_close_btn_up = 0x7f0700ea;
		public static final int authv4_identity_verification_goback_btn_down = 0x7f0700eb;
		public static final int authv4_identity_verification_goback_btn_up = 0x7f0700ec;
		public static final int authv4_identity_verification_goback_deactive_btn_down = 0x7f0700ed;
		public static final int authv4_identity_verification_goback_deactive_btn_up = 0x7f0700ee;
	}

	public static final class dimen {
		private dimen() { /* NO-OP */ }
		public static final int authv4_identity_verification_dialog_close_btn_margin = 0x7f060063;
		public static final int authv4_identity_verification_dialog_close_btn_size = 0x7f060064;
	}
}
