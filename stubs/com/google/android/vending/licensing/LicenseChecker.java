/*
 * Stand-in for the licence server client, which no registry serves and no machine here can reach.
 * It stands for a licence server that always refuses: every check answers b(561), the NOT_LICENSED
 * reason. No key, setting or call turns it into a grant.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	/** The policy reason for a refused licence. */
	private static final int NOT_LICENSED = 561;

	public LicenseChecker(Context context, o policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.b(NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
