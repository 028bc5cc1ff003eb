/*
 * Keeps one process-wide auth version in a static field, starting at VERSION_2, that setVersion
 * replaces for every caller.
 */
package com.talvetra.honeyapp.foundation.imjson.client.auth;

public class AuthVersion {

	public static final boolean ENABLED = true;
	public static final boolean DEBUG_ENABLED = true;

	public static final int VERSION_1 = 1;
	public static final int VERSION_2 = 2;
	public static final int VERSION_3 = 3;

	private static int authVersion = VERSION_2;
	private static int savedVersion = authVersion;

	public static boolean isVersionThree() {
		return authVersion == VERSION_3;
	}

	public static boolean isVersionTwo() {
		return authVersion == VERSION_2;
	}

	/**
	 * Any int is accepted, so storing 1 or any other value makes both isVersionTwo and
	 * isVersionThree return false.
	 */
	public static void setVersion(int version) {
		authVersion = version;
	}

	public static int getVersion() {
		return authVersion;
	}

	public static void resetSavedVersion() {
		savedVersion = VERSION_2;
	}
}
