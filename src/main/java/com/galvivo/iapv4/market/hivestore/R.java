package com.galvivo.iapv4.market.hivestore;

public final class R {

	private R() { /* NO-OP */ }
}
