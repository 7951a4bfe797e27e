/*
 * Resolves a SIP URI into a CallerInfo for display. The URI is parsed, a phone number is taken
 * from it, and that number is matched against the contact list of a bound ContactService. One
 * static CallerInfos instance is created on first lookup or by init, and it starts the service
 * binding. Lookups made before the binding connects find no contact, so the number itself becomes
 * the name. Calls to create are serialized on that shared instance.
 */
package com.soltanor.csip.models;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.service.ContactService;
import com.soltanor.atingtalk2.service.IContactService;
import com.soltanor.csip.api.SipUri;
import com.syrerix.debuglog.DebugLog;

import java.util.Iterator;
import java.util.List;

public class CallerInfo {
    /**
     * Shared instance returned for a null or empty URI, so every such caller gets the same object.
     */
    public static final CallerInfo EMPTY = new CallerInfo();
    private static CallerInfos callerCache;
    private static CallerInfo selfCallInfo;

    public ContactBean contactBean = null;

    public String name;
    public String phoneNumber;
    public String phoneLabel;
    public int numberType;
    public String numberLabel;
    public Uri photoUri;
    public long photoId;
    public boolean contactExists;
    public Uri contactRingtoneUri;
    public Uri contactContentUri;
    public long personId;

    public static CallerInfo getCallerInfoFromSipUri(Context ctxt, String sipUri) {
        CallerInfo ci;
        if (TextUtils.isEmpty(sipUri)) {
            ci = EMPTY;
        } else {
        	if(callerCache == null) callerCache = new CallerInfos(ctxt);
            // Locks on the shared instance so that concurrent lookups run create one at a time.
            synchronized (callerCache) {
                ci = callerCache.create(sipUri);
            }
        }
        
        return ci;
    }
    
    /**
     * Lets callers start the service binding ahead of the first lookup, so that the service has
     * time to connect.
     */
    public static void init(Context ctxt) {
    	if(callerCache == null) callerCache = new CallerInfos(ctxt);
    }
    
    public static CallerInfo getCallerInfoForSelf(Context ctxt) {
		return selfCallInfo;
    }

    static class CallerInfos {
        final Context mContext;
        IContactService contactService = null;
        
        public CallerInfos(Context context) {
            mContext = context;
            Intent conIntent = new Intent(context, ContactService.class);
            // Binding is asynchronous: contactService stays null until onServiceConnected runs,
            // and until then every lookup misses.
            context.bindService(conIntent, contactServiceConn, Context.BIND_AUTO_CREATE);
        }

        private ServiceConnection contactServiceConn = new ServiceConnection() {
            @Override 
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, getContactByNumber logs a warning and returns null.
                contactService = null;
            }
            @Override 
            public void onServiceConnected(ComponentName name, IBinder service) {
                contactService = IContactService.Stub.asInterface(service);
                DebugLog.i("connected to contact service!");
            }
        };

        /**
         * Returns a new CallerInfo on each call. With an empty number, only phoneNumber is set. If
         * a contact matches, name is its display name and contactExists is true. If none matches,
         * name is the number and contactExists is false.
         */
        public CallerInfo create(String sipUri) {
        	DebugLog.i("create callerinfo");
            Context context = mContext;
            CallerInfo info = null;
            SipUri.ParsedSipContactInfos parsedInfo = SipUri.parseSipContact(sipUri);
            String number = SipUri.getPhoneNumber(parsedInfo);
            
            DebugLog.i(sipUri + "," + parsedInfo.displayName + "=" + parsedInfo.userName + "," + number);

            if (info == null) {
                info = new CallerInfo();
                info.phoneNumber = number;
                if(!TextUtils.isEmpty(number)) {
                	DebugLog.i("new callerinfo");
                	ContactBean contact = getContactByNumber(context, number);
                	String name = number;
                	if(contact != null) {
                		DebugLog.i("find contact sign:"+contact.getSign());
                		info.contactBean = contact;
            			name = contact.getDisplayName();
            		}
            	
                	// A matched contact whose display name is null leaves name unset. contactExists
                	// is true only when a contact matched and has a name.
                	if(name != null) {
            			DebugLog.i("set callerinfo name " + name);
                    	info.name = name;
                    	info.contactExists = contact != null;
                	}
                }
            }
            return info;
        }
        
        /**
         * Fetches the whole contact list on each call and scans it in order, so the first match
         * wins. Returns null when the service is unbound, the list is null, nothing matches, or
         * the remote call fails.
         */
        private ContactBean getContactByNumber(Context context, String phoneNumber) {
    		if(contactService != null) {
    			try {
    				List<ContactBean> contactList = contactService.getContactList();
    				if(contactList != null) {
    					Iterator<ContactBean> itr = contactList.iterator();
    					while(itr.hasNext()) {
    						ContactBean contact = itr.next();
    						// PhoneNumberUtils.compare matches loosely, so separators such as
    						// spaces or dashes in either number do not prevent a match.
    						if(PhoneNumberUtils.compare(contact.getPhoneNumber(), phoneNumber)) {
    							return contact;
    						}
    					}
    					DebugLog.w("can't find contact in contact size:"+contactList.size() + " by number:" + phoneNumber);
    				} else {
    					DebugLog.w("contact list is null...");
    				}
    			} catch (RemoteException e) {
					e.printStackTrace();
    			}
    		} else {
    			DebugLog.w("contact service not connect !!");
    		}
    		return null;
        }
        
    }
}
