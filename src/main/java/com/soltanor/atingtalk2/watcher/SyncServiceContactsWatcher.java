/*
 * Keeps each contact's friend status, online state, sign, emotion and photo in step with a web
 * service. Once startWatch has registered its observer, each finished initial contact list is
 * stored and sync runs. sync first applies the friend list cached in preferences and publishes the
 * contacts. It then either uploads all contact numbers or fetches the current friend list; on a
 * successful reply it parses the reply into the contacts, caches the raw JSON and publishes them
 * again. init must run first, since sync and the requests use the stored context and preference
 * manager.
 */
package com.soltanor.atingtalk2.watcher;

import android.content.Context;
import android.text.TextUtils;

import com.soltanor.atingtalk2.global.Global;
import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.observers.ContactListObservers;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.webapi.Request;
import com.soltanor.atingtalk2.webapi.result.FriendResult;
import com.soltanor.csip.utils.Log;
import com.syrerix.debuglog.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncServiceContactsWatcher extends QuickWatcher{
	private static SyncServiceContactsWatcher syncServiceContactsWatcher = new SyncServiceContactsWatcher();
	
	private Context ctx;
	
	private AtingTalkPrefManager pref;
	
	private ArrayList<ContactBean> contacts = null;
	
	/**
	 * True after a new contact list arrives. sync clears it before starting the upload, so later
	 * syncs without a new list only fetch the friend list, even when that upload's reply fails.
	 */
	protected boolean localContactsChange = true;
	
	public static SyncServiceContactsWatcher getInstance(){
		return syncServiceContactsWatcher;
	}
	
	@Override
	public void init(Context ctx){
		this.ctx = ctx;
		pref = new AtingTalkPrefManager(ctx);
	}
	
	private void uploadFriendListAsync(final List<ContactBean> contacts ,final Runnable callback){
		final long start = System.currentTimeMillis();
		final Request request = new Request(ctx, "updateFriend");
		// The request body is one object keyed by phone number, each entry holding the country
		// code and number, so contacts with the same number collapse into one entry.
		JSONObject json = new JSONObject();
		for (ContactBean c : contacts)
		{
			JSONObject _json = new JSONObject();
			try
			{
				_json.put("countryCode", pref.getCountryCode());
				_json.put("phoneNumber", c.getPhoneNumber());
				json.put(c.getPhoneNumber(), _json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		} 
		String data = json.toString();
		request.set("friend", data);
		
		request.send(new Request.RequestCallback(){

			@Override
			public void callback(JSONObject json) {
				if(json != null){
					DebugLog.i("up done use:"+(System.currentTimeMillis()-start));
					if(parseFriendList(contacts, json)){
						saveFriendListToLocal(json.toString());
						
						if(callback!=null){
							callback.run();
						}
					}
				}
			}});
	}
	
	private void updateFriendListAsync(final List<ContactBean> contacts ,final Runnable callback)
	{
	    final Request request = new Request(ctx, "friendList");
	    request.send(new Request.RequestCallback(){
	
	        @Override
	        public void callback(JSONObject json) {
	            if(json != null){
	                if(parseFriendList(contacts, json)){
	                    saveFriendListToLocal(json.toString());
	                    
	                    if(callback!=null){
	                        callback.run();
	                    }
	                }
	            }
	        }});
	}
	
	private void saveFriendListToLocal(String jstr)
	{
		pref.setFriendListJSONCache(jstr);
	}
	
	// Return value true is for get Contact Friend Detail Success!
	private boolean parseFriendList(List<ContactBean> contacts, JSONObject json) 
	{
		// Friend entries are indexed by their phoneNumber field and matched to contacts by exact
		// string equality, not by phone-number comparison.
		long start = System.currentTimeMillis();
		FriendResult fr = new FriendResult();
		Hashtable<String, JSONObject> friendsByNumber = new Hashtable<String, JSONObject>();
		try
		{
			fr.initFromJSONObj(json);
			// Only a return code of 200 counts as success. Any other code, or a JSONException,
			// ends in the failure log and false, and an exception thrown partway through the
			// contact loop leaves the earlier contacts already updated.
			if(fr.getRetCode() == HttpURLConnection.HTTP_OK){
				JSONObject friendList = fr.getFriendList();
				
				Iterator<String> itr = friendList.keys();
				while(itr.hasNext()){
					String numKey = itr.next();
					JSONObject obj = friendList.getJSONObject(numKey);
					String phoneNumber = obj.getString("phoneNumber");
					
					friendsByNumber.put(phoneNumber,obj);
				}
				
				for (ContactBean c : contacts) {
					JSONObject obj = friendsByNumber.get(c.getPhoneNumber());
					if(obj!=null){
					    if(obj.has("photo")){
                            String photo = obj.getString("photo");
                            // A missing or empty photo leaves the contact's current photo URL
                            // unchanged.
                            if(!TextUtils.isEmpty(photo)){
                                c.setPhotoURL(photo);
                            }
					    }
						// Any nonzero online value counts as online.
						boolean is_online = (obj.getInt("online")==0?false:true);
						
						c.setFriend(true);
						c.setSign(obj.getString("sign"));
						c.setEmotion(obj.getString("emotion"));
						c.setOnline(is_online);
						
						if(c.getPhoneNumber().contains("883170")){
	     					DebugLog.i("set contact "+c.getPhoneNumber()+" online:"+is_online+" sign:"+c.getSign());
						}
					}else{
						// Contacts absent from the reply lose friend and online status but keep
						// any sign, emotion and photo set earlier.
						c.setFriend(false);
						c.setOnline(false);
					}
				}
				DebugLog.i("parse contact use time: "+(System.currentTimeMillis()-start));
				
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("AtingtalkContacts", "Set friend list status failed!");
		return false;
	}
	
	private String getLocalFriendListJSONStr(){
		return pref.getFriendListJSONCache();
	}
	
	@Override
	public void startWatch() {
		registerObservers();
	}

	private void registerObservers() {
	    Global.getInstance().addContactsObserver(new ContactListObservers(){

	        @Override
	        public void update(BaseObservable observable, ArrayList<ContactBean> data)
	        {
	            if(observable.isInitData() && observable.isFinished()){
	                contacts = data;
	                localContactsChange = true;
	                sync();
	            }else{
	                DebugLog.d("ignore this change~~");
	            }
	        }
	    });
	}

	public synchronized void sync() {
		if(contacts == null){
			DebugLog.e("Sorry contacts is null~~");
		}else if(pref.getUsername() == null){
			DebugLog.e("Sorry no user info~~");
		}else{
			

			String jsonCacheFriendInfo = getLocalFriendListJSONStr();
			// The cached list gives contacts a status at once, before any network reply; its parse
			// result is ignored, so observers are notified even when parseFriendList returns
			// false.
			if(jsonCacheFriendInfo!=null){
				try {
					parseFriendList(contacts, new JSONObject(jsonCacheFriendInfo));
					Global.getInstance().notifyContactsObservers(contacts, false, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Runs only after a successful network parse, and passes true where the notification
			// from the cached list passed false.
			Runnable callback = new Runnable(){

				@Override
				public void run() {
					Global.getInstance().notifyContactsObservers(contacts, true, false);
				}
			};
			if(localContactsChange){
				localContactsChange = false;
				uploadFriendListAsync(contacts,callback);
			}else{
				updateFriendListAsync(contacts,callback);
			}
		}
	}
}
