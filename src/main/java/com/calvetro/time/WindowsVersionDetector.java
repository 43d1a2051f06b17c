/*
 * Tells whether the program runs on an old Windows release by reading the "os.name" and
 * "os.version" system properties; any other system, or a version that does not parse, counts as
 * not old.
 */
package com.calvetro.time;

/**
 * Tells which Windows version the program runs on.
 */
public class WindowsVersionDetector {

	private WindowsVersionDetector() {
	}

	/**
	 * True on Windows XP (NT 5.1 and 5.2) and older, false on any other system.
	 */
	public static boolean isRunningWindowsXPOrLower() {
		if (!System.getProperty("os.name", "").startsWith("Windows")) {
			return false;
		}
		String[] version = System.getProperty("os.version", "").split("\\.");
		try {
			// Only the major number before the first dot is compared: "5.1" gives 5 and true,
			// "6.1" gives 6 and false. An empty or odd version makes parseInt throw, which gives
			// false.
			return Integer.parseInt(version[0]) < 6;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
