/*
 * Holds one call-log entry on top of the shared contact fields: its call type, start timestamp,
 * duration and an optional linked ContactBean. It crosses processes as a Parcelable. writeToParcel
 * and readFromParcel must keep the same field order, base fields first, because a Parcel is read
 * back strictly in sequence.
 */
package com.soltanor.atingtalk2.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltanor.atingtalk2.bean.CommonContactBean;

public class CallLogBean extends CommonContactBean implements RWParcelable{

	private int type;
	/**
	 * Boxed, so it can be unset; writeToParcel and hashCode both unbox it, so it has to be set
	 * before either one runs.
	 */
	private Long timestamp;
	
	private ContactBean associatedContact;
	
	private long duration;
	
	public static final Parcelable.Creator<CallLogBean> CREATOR = new Parcelable.Creator<CallLogBean>() {
        public CallLogBean createFromParcel(Parcel in) {
            return new CallLogBean(in);
        }

        public CallLogBean[] newArray(int size) {
            return new CallLogBean[size];
        }
    };
    

    /* (non-Javadoc)
     * @see com.soltanor.atingtalk2.bean.CommonContactBean#readFromParcel(android.os.Parcel)
     */
    @Override
    public void readFromParcel(Parcel in) {
    	super.readFromParcel(in);
    	    	
    	type = in.readInt();
    	timestamp = in.readLong();
    	
    	duration = in.readLong();
    	
    	// Read back as a serialized object, which is why ContactBean also implements Serializable.
    	// The cast holds only because writeToParcel writes a ContactBean in this slot.
    	associatedContact = (ContactBean) in.readSerializable();
    }
    
    /* (non-Javadoc)
	 * @see com.soltanor.atingtalk2.bean.CommonContactBean#toString()
	 */
	@Override
	public String toString() {
		return super.toString() + "CallLogBean [ type=" + type + ", timestamp=" + timestamp + ", duration=" + duration + ", associatedContact=" + associatedContact + "]";
	}

	
	/* (non-Javadoc)
	 * @see com.soltanor.atingtalk2.bean.CommonContactBean#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
    	dest.writeInt(type);
    	dest.writeLong(timestamp);
    	
    	dest.writeLong(duration);
    	
    	dest.writeSerializable(associatedContact);
	}
	
	public CallLogBean(Parcel in) {
		super(in);
		readFromParcel(in);
	}
	
	/**
	 * @param id
	 * @param phoneNumber
	 */
	public CallLogBean(int id, String phoneNumber) {
		super(id, phoneNumber);
	}

	public Long getTimestamp() {
		return timestamp;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
	public ContactBean getAssociatedContact() {
		return associatedContact;
	}

	public void setAssociatedContact(ContactBean associatedContact) {
		this.associatedContact = associatedContact;
	}

	@Override
	public int hashCode() {
		// Two entries for the same number at the same moment hash alike. The phone number has to
		// be set as well as the timestamp.
		return getTimestamp().hashCode() + getPhoneNumber().hashCode();
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

}
