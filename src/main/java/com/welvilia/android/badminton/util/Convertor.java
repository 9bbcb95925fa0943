/*
 * Maps a null text to the empty string and returns any other text unchanged.
 */
package com.welvilia.android.badminton.util;

public class Convertor {

	public static String null2blank(String value) {
		return value == null ? "" : value;
	}
}
