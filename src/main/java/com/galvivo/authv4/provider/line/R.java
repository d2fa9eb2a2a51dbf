package com.galvivo.authv4.provider.line;

public final class R {
	private R() { /* NO_OP */ }
}
