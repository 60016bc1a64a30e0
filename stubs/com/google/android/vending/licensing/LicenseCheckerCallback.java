/*
 * Stand-in for the licence client's callback interface, which no registry serves. Only the members
 * that QNoteApplication calls are here: a (allow), b (don't allow) and c (application error).
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void a(int policyReason);

	void b(int policyReason);

	void c(int errorCode);
}
