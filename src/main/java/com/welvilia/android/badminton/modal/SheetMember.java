/*
 * Mutable record of a member: an int id and five texts (term, name, sex, pinyin, initial), all
 * null until set. TermName holds the same name, pinyin and initial texts without the id, term or
 * sex.
 */
package com.welvilia.android.badminton.modal;

public class SheetMember {
	private int id;
	private String term;
	private String name;
	private String sex;
	private String pinyin;
	private String initial;

	public void setId(int id) {
		this.id = id;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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
