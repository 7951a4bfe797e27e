/*
 * Holds a contact id and phone number and copies both through a Parcel: writeToParcel writes the
 * int and then the string, and readFromParcel reads them back in that same order.
 */
package com.soltanor.atingtalk2.bean;

import android.os.Parcel;

import com.soltanor.atingtalk2.service.RWParcelable;

import java.io.Serializable;

public class CommonContactBean implements RWParcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public CommonContactBean(int id, String phoneNumber) {
		super();
		this.id = id;
		this.phoneNumber = phoneNumber;
	}

	public CommonContactBean(Parcel in) {
	}

	@Override
	public String toString() {
		return "CommonContactBean [id=" + id + ", phoneNumber=" + phoneNumber
				+ "]";
	}

	private int id;

	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phone_number) {
		this.phoneNumber = phone_number;
	}

	public int getId() {
		return id;
	}

	public void setId(int uid) {
		this.id = uid;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel; swapping either side would read the string slot as
		// the id.
		dest.writeInt(getId());
		dest.writeString(getPhoneNumber());

	}

	@Override
	public void readFromParcel(Parcel in) {
		setId(in.readInt());
		setPhoneNumber(in.readString());
	}

}
