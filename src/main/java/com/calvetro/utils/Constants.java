/*
 * Holds the module's display name and version string as constants; the private constructor blocks
 * instances.
 */
package com.calvetro.utils;

/**
 * Names and numbers of the GPRO database editor.
 */
public class Constants {

	public static final String MODULE_NAME = "Database Editor";
	public static final String APP_VERSION = "1.0.0";

	private Constants() {
	}
}
