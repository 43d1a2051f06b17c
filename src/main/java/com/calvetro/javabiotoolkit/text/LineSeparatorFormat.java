/*
 * Names the line separator that writers put between lines; SYSTEM_DEFAULT reads
 * System.lineSeparator once, when the enum loads.
 */
package com.calvetro.javabiotoolkit.text;

/**
 * The line separator written into text files.
 */
public enum LineSeparatorFormat {
	/**
	 * The separator of the platform the program runs on.
	 */
	SYSTEM_DEFAULT(System.lineSeparator());

	private final String separator;

	private LineSeparatorFormat(String separator) {
		this.separator = separator;
	}

	public String getSeparator() {
		return separator;
	}
}
