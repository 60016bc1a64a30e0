/*
 * Stand-in for the licence client's obfuscator, which no registry serves. It only keeps what it is
 * given: the stand-in checker never stores a licence response.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
	private final byte[] salt;
	private final String applicationId;
	private final String deviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		this.salt = salt;
		this.applicationId = applicationId;
		this.deviceId = deviceId;
	}
}
