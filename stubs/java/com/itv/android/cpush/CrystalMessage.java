// Stand-in for the push client's message: its text (String.valueOf) is the payload read as UTF-8.
package com.itv.android.cpush;

import java.nio.charset.StandardCharsets;

public class CrystalMessage {
	private final byte[] mPayload;

	CrystalMessage(byte[] payload) {
		mPayload = payload;
	}

	@Override
	public String toString() {
		return new String(mPayload, StandardCharsets.UTF_8);
	}
}
