/*
 * Mutable record of three texts, name, pinyin and initial, null until set; SheetMember carries the
 * same three among its fields.
 */
package com.welvilia.android.badminton.modal;

public class TermName {
	private String name;
	private String pinyin;
	private String initial;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

}
