/*
 * Mutable record holding an int id, an address text and created and updated ints; nothing is
 * validated, so the ints start at 0 and the address at null until set.
 */
package com.welvilia.android.badminton.modal;

public class DeviceInfo {
	private int id;
	private String address;
	private int created;
	private int updated;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getUpdated() {
		return updated;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}

}
