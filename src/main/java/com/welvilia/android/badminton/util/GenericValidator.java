package com.welvilia.android.badminton.util;

public class GenericValidator {

	/**
	 * True for null and for a text of only whitespace.
	 */
	public static boolean isBlankOrNull(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isInt(String value) {
		if (value == null) {
			return false;
		}
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
