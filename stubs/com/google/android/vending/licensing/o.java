/*
 * Stand-in for the licence client's policy (called o in the code), which no registry serves. It
 * holds the context and obfuscator the application hands it; the stand-in checker never asks it to
 * allow access.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class o {
	private final Context context;
	private final AESObfuscator obfuscator;

	public o(Context context, AESObfuscator obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}
}
