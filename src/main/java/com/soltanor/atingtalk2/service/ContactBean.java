/*
 * Describes one phone-book entry, meaning one contact id with one phone number, together with its
 * display name, spelling keys for sorting and searching, photo address, status flags, sign and
 * emotion. It travels as a Parcelable through writeToParcel and readFromParcel, and as a
 * Serializable, which is how CallLogBean embeds it. Equality and hashing rest on the contact id
 * plus the phone number, so the same contact under two numbers counts as two entries.
 */
package com.soltanor.atingtalk2.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltanor.atingtalk2.bean.CommonContactBean;

import java.io.Serializable;

public class ContactBean extends CommonContactBean implements RWParcelable, Serializable {

	/**
	 * Fixed, so that serialized instances stay readable across compatible changes to the fields.
	 */
	private static final long serialVersionUID = -5662928807497868954L;
    
	public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
        public ContactBean createFromParcel(Parcel in) {
            return new ContactBean(in);
        }

        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };
    
    private String displayName;
    private String pinyin;
    private String fisrtSpell;
    
    private boolean recent = false;

    private String photoURL = null;
    
    private boolean friend;
    
    private boolean online;
    
    private String sign;
    private String emotion;
    
    /**
     * Public, and left out of both the parcel and toString. An instance rebuilt from a Parcel
     * always starts with it false.
     */
    public boolean searched = false;
    
    /**
	 * @return the sign
	 */
    public String getSign() {
		return sign;
	}

	/**
	 * @param sign the sign to set
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * @return the emotion
	 */
	public String getEmotion() {
		return emotion;
	}

	/**
	 * @param emotion the emotion to set
	 */
	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}    
    
    /* (non-Javadoc)
	 * @see com.soltanor.atingtalk2.bean.CommonContactBean#toString()
	 */
	@Override
	public String toString() {
		// Leaves out sign, emotion and searched.
		return super.toString() + "\nContactBean [displayName=" + displayName + ", pinyin=" + pinyin + ", fisrtSpell="
				+ fisrtSpell + ", recent=" + recent + ", photoURL=" + photoURL + ", friend=" + friend + ", online=" + online + "]";
	}

	public ContactBean(int id, String phoneNumber) {
        super(id, phoneNumber);
    }



    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.soltanor.atingtalk2.bean.CommonContactBean#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);

    	dest.writeString(displayName);
    	dest.writeString(pinyin);
    	dest.writeString(fisrtSpell);
    	dest.writeString(photoURL);
    	
    	dest.writeString(sign);
    	dest.writeString(emotion);
    	
    	// The three flags travel as one boolean array, in the order recent, friend, online.
    	// readFromParcel reads them back by those same positions.
    	boolean values[] = { isRecent(), isFriend(), isOnline() };
    	dest.writeBooleanArray(values);
    }

    /* (non-Javadoc)
     * @see com.soltanor.atingtalk2.bean.CommonContactBean#readFromParcel(android.os.Parcel)
     */
    @Override
    public void readFromParcel(Parcel in) {
    	super.readFromParcel(in);

    	setDisplayName(in.readString());
    	setPinyin(in.readString());
    	setFisrtSpell(in.readString());
    	setPhotoURL(in.readString());
    	
    	setSign(in.readString());
    	setEmotion(in.readString());
    	
    	// Sized to 3 to match the array written by writeToParcel; the written and expected lengths
    	// must agree for readBooleanArray to fill it.
    	boolean values[] = new boolean[3];
    	in.readBooleanArray(values);
    	
    	setRecent(values[0]);
    	setFriend(values[1]);
    	setOnline(values[2]);
    }

    /**
     * Rebuilds an instance for CREATOR. The subclass fields are read in exactly the order
     * writeToParcel wrote them.
     */
    public ContactBean(Parcel in) {
        super(in);
        readFromParcel(in);
    }
    
	/**
	 * The contact id is the base class id, so getContactId and getId read the same value.
	 */
	public int getContactId() {
		return super.getId();
	}

	public void setContactId(int contactId) {
		super.setId(contactId);
	}


    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    /**
     * @return the pinyin
     */
    public String getPinyin() {
        return pinyin;
    }

    /**
     * @param pinyin the pinyin to set
     */
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * @return the fisrtSpell
     */
    public String getFisrtSpell() {
        return fisrtSpell;
    }

    /**
     * @param fisrtSpell the fisrtSpell to set
     */
    public void setFisrtSpell(String fisrtSpell) {
        this.fisrtSpell = fisrtSpell;
    }

	@Override
	public int hashCode() {
		// Agrees with equals for two ContactBeans, because equal id and number give equal sums.
		// For example, id 7 with number "123" gives 7 + "123".hashCode().
		return getContactId() + getPhoneNumber().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// A ContactBean matches only with the same id and the same phone number. getPhoneNumber
		// must not be null on this side.
		if (obj instanceof ContactBean) {
    		ContactBean contactBean = (ContactBean) obj;
    		if(this.getContactId() == contactBean.getContactId() && this.getPhoneNumber().equals(((ContactBean) obj).getPhoneNumber())) {
    			return true;
    		}
    	} else if(obj instanceof CommonContactBean) {
    		return super.equals(obj);
    	}
		
		return false;
	}
    
	/**
	 * @return the recent
	 */
	public boolean isRecent() {
	    return recent;
	}

	/**
	 * @param recent the recent to set
	 */
	public void setRecent(boolean recent) {
	    this.recent = recent;
	}

	/**
	 * @return the online
	 */
	public boolean isOnline() {
	    return online;
	}

	/**
	 * @param online the online to set
	 */
	public void setOnline(boolean online) {
	    this.online = online;
	}

	/**
	 * @return the friend
	 */
	public boolean isFriend() {
	    return friend;
	}

	/**
	 * @param friend the friend to set
	 */
	public void setFriend(boolean friend) {
	    this.friend = friend;
	}

	/**
	 * @return the photoURL
	 */
	public String getPhotoURL() {
	    return photoURL;
	}

	/**
	 * @param photoURL the photoURL to set
	 */
	public void setPhotoURL(String photoURL) {
	    this.photoURL = photoURL;
	}

	
}
