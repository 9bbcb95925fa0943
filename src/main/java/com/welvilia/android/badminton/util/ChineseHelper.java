/*
 * Turns text into per-character pinyin through one shared, lazily built instance whose output
 * format is fixed once in the private constructor: lowercase, no tone marks, and the letter v in
 * place of ü.
 */
package com.welvilia.android.badminton.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Vector;

public class ChineseHelper {

	private static ChineseHelper instance = null;

	private HanyuPinyinOutputFormat format;

	private ChineseHelper() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so two threads calling it first at the same time cannot build two instances.
	 */
	public static synchronized ChineseHelper getInstance() {
		if (instance == null) {
			instance = new ChineseHelper();
		}
		return instance;
	}

	/**
	 * Gives one entry per character of the text: the toneless lowercase pinyin of the first
	 * reading for a Chinese character, and the character itself for any other.
	 */
	public Vector<String> convertChineseToPinyin(String text) {
		Vector<String> result = new Vector<String>();
		int i = 0;
		while (i < text.length()) {
			// codePointAt reads a surrogate pair as one character, so an emoji yields one entry
			// rather than two halves.
			int codePoint = text.codePointAt(i);
			String item = new String(Character.toChars(codePoint));
			// pinyin4j takes a single char, so only BMP code points are looked up; all others stay
			// as they are.
			if (Character.isBmpCodePoint(codePoint)) {
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray((char) codePoint, format);
					if (pinyins != null && pinyins.length > 0) {
						item = pinyins[0];
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			result.add(item);
			i += Character.charCount(codePoint);
		}
		return result;
	}
}
