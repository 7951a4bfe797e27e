/*
 * Extends Parcelable with a method that refills an existing object from a Parcel.
 */
package com.soltanor.atingtalk2.service;

import android.os.Parcel;
import android.os.Parcelable;

public interface RWParcelable extends Parcelable{

	public abstract void readFromParcel(Parcel src);
}
