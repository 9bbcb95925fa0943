package com.welvilia.android.badminton.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonHelper {

	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * Returns null for a null or blank text, and for a text that is not valid JSON for the class.
	 */
	public static <T> T toBean(String json, Class<T> clazz) {
		if (GenericValidator.isBlankOrNull(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
