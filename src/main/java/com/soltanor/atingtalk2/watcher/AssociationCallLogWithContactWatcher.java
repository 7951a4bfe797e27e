/*
 * Links each deduplicated call log entry to a matching contact once both the initial call log and
 * the initial contact list have finished loading. Two observers registered on the shared Global
 * store each finished list and call tryBuildAssociation, which starts a background task only when
 * both flags are set and cancels any earlier task. The task matches numbers with
 * PhoneNumberUtils.compare and marks contacts that have more than one entry under the same contact
 * ID as recent. When it completes it republishes the call logs and rebuilds the T9 search cache.
 */
package com.soltanor.atingtalk2.watcher;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;

import com.soltanor.atingtalk2.global.Global;
import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.observers.ContactListObservers;
import com.soltanor.atingtalk2.observers.NoRepeatCallLogListObservers;
import com.soltanor.atingtalk2.service.CallLogBean;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.t9.T9SearchCache;
import com.syrerix.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AssociationCallLogWithContactWatcher extends QuickWatcher{
	private static AssociationCallLogWithContactWatcher associationCallLogWithContactWatcher = new AssociationCallLogWithContactWatcher();
	
	protected ArrayList<CallLogBean> noRepeatCallLogs;
	protected ArrayList<ContactBean> contactsList;
	
	/**
	 * Set from isFinished on every initial-data update, so an unfinished update clears the flag
	 * again and blocks the build until a finished one arrives.
	 */
	private boolean callLogLoadFinished;
	
    private boolean contactFinished;
	
	private BuildAssociationTask lastTask;
	private AssociationCallLogWithContactWatcher(){
		
	}
	public static AssociationCallLogWithContactWatcher getInstance(){
		return associationCallLogWithContactWatcher;
	}
	@Override
	public void init(Context context) {
		reset();		
	}
	
	@Override
	public void startWatch() {
		registerObservers();
	}

	public void reset() {
		callLogLoadFinished = false;
		contactFinished = false;
		noRepeatCallLogs = null;
		contactsList = null;
	}
	
	private void registerObservers() {
        Global.getInstance().addNoRepeatCallLogObserver(new NoRepeatCallLogListObservers(){

            @Override
            public void update(BaseObservable observable, ArrayList<CallLogBean> data)
            {
            	if(observable.isInitData()){
                    callLogLoadFinished = observable.isFinished();
                    if(callLogLoadFinished){
                        noRepeatCallLogs = data;
                        tryBuildAssociation();
                    }
            	}
            }
        });
        Global.getInstance().addContactsObserver(new ContactListObservers (){

            @Override
            public void update(BaseObservable observable, ArrayList<ContactBean> data)
            {
                if(observable.isInitData()){
                    contactFinished = observable.isFinished();
                    if(contactFinished){
                        contactsList = data;
                        tryBuildAssociation();
                    }
                }
            }
        });
	}
	
	protected void tryBuildAssociation() {
		// The class-level lock keeps the two observer callbacks from both reading the same
		// lastTask and starting tasks without cancelling each other.
		synchronized (AssociationCallLogWithContactWatcher.class) {
			if(callLogLoadFinished && contactFinished){
				if(lastTask != null){
					lastTask.cancel(true);
				}
				lastTask = new BuildAssociationTask();
				lastTask.execute(1);
			}
		}
	}
	class BuildAssociationTask extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected void onPostExecute(Integer result) {
			// AsyncTask runs this on the main thread only when the task was not cancelled, so a
			// superseded build neither republishes nor rebuilds the cache.
			DebugLog.i("Build Association CallLog & Contact Done! "+AssociationCallLogWithContactWatcher.this.noRepeatCallLogs.size());
			Global.getInstance().notifyNoRepeatCallLogObservers(
			        AssociationCallLogWithContactWatcher.this.noRepeatCallLogs, true, false);
            T9SearchCache.getInstance().build(contactsList, noRepeatCallLogs);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			DebugLog.w("Build Association CallLog & Contact Cancel!");
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			DebugLog.i("asoc task run :"+AssociationCallLogWithContactWatcher.this.noRepeatCallLogs.size());
			
	        Iterator<CallLogBean> calllogItr = noRepeatCallLogs.iterator();
	       	HashSet<Integer> ignoreContactIds = new HashSet<Integer>();
	        // Each call log entry scans the contacts in order and takes the first number match, so
	        // the work grows with calls times contacts; both loops check isCancelled so a
	        // cancelled task stops early.
	        while (calllogItr.hasNext() && !isCancelled())
	        {
	            CallLogBean clb = calllogItr.next();
	            Iterator<ContactBean> contactItr = contactsList.iterator();
	            ContactBean thisCb = null;
	            while (contactItr.hasNext() && !isCancelled())
	            {
	                ContactBean cb = contactItr.next();
	                if (PhoneNumberUtils.compare(clb.getPhoneNumber(),
	                        cb.getPhoneNumber()))
	                {
	                    clb.setAssociatedContact(cb);
	                    thisCb = cb;
	                    break;
	                }
	            }
	            
	            // A contact with more than one entry is marked as recent once
	            if(thisCb != null && !ignoreContactIds.contains(thisCb.getContactId())){
	                contactItr = contactsList.iterator();
	                int findCount = 0;
	                // Counting stops at two, which is enough to decide. Example: contacts with IDs
	                // 5, 7, 5, where a call matches the first, give findCount 2, so that entry is
	                // marked recent and ID 5 is not counted again.
	                while (contactItr.hasNext() && findCount < 2)
	                {
	                    ContactBean c = contactItr.next();
	                    if(c.getContactId() == thisCb.getContactId()){
	                        findCount++;
	                    }
	                }
	                if(findCount > 1){
	                    thisCb.setRecent(true);
	                    ignoreContactIds.add(thisCb.getContactId());
	                }
	            }
	        }
			return null;
		}
		
	}
}
