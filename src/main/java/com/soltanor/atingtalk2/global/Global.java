/*
 * Application subclass that publishes itself through a static getInstance when created and, in
 * onCreate, sets up feedback push, typeface and number-shape helpers. It owns three separate
 * observables: one for contacts, one for the de-duplicated call log list, and one for call logs
 * grouped by a String key. Each notify method sets the finished and init-data flags, marks the
 * observable changed, and passes the data to its observers.
 */
package com.soltanor.atingtalk2.global;

import android.app.Application;

import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.observers.ContactListObservers;
import com.soltanor.atingtalk2.observers.NoRepeatCallLogListObservers;
import com.soltanor.atingtalk2.observers.NumberCallLogMapObservers;
import com.soltanor.atingtalk2.service.CallLogBean;
import com.soltanor.atingtalk2.service.ContactBean;
import com.soltanor.atingtalk2.utils.DrawNumberShape;
import com.soltanor.atingtalk2.utils.TypeFaceUtils;
import com.umeng.fb.push.FeedbackPush;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

public class Global extends Application {
	/**
	 * Null until onCreate runs.
	 */
	private static Global global = null;

	public static Global getInstance() {
		return global;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the helper inits that follow.
		global = this;
		FeedbackPush.getInstance(this).init(false);
		TypeFaceUtils.getInstance().init(this);
		DrawNumberShape.getInstance().init(this);

		initImageLoader();

	}

	private void initImageLoader() {
	}

	/**
	 * Each observable has its own observer list, so notifying one never reaches observers
	 * registered on another.
	 */
	private BaseObservable contactsObservable = new BaseObservable();

	private BaseObservable noRepeatCallLogsObservable = new BaseObservable();
	private BaseObservable numberCallLogObservable = new BaseObservable();

	/**
	 * Exposed as a plain Observable, so callers can add any Observer, not only
	 * ContactListObservers.
	 */
	public Observable getContactsObservable() {
		return contactsObservable;
	}

	public void notifyContactsObservers(ArrayList<ContactBean> contacs,
			boolean isFinished, boolean isInitData) {
		// The flags are set before notifying so they are already in place when observers run.
		// setChanged is needed or Observable skips the notification.
		contactsObservable.setFinished(isFinished);
		contactsObservable.setIsInitData(isInitData);
		contactsObservable.setChanged();
		contactsObservable.notifyObservers(contacs);
	}

	public void addContactsObserver(ContactListObservers observer) {
		contactsObservable.addObserver(observer);
	}

	public void removeContactsObserver(ContactListObservers observer) {
		contactsObservable.deleteObserver(observer);
	}

	public void notifyNoRepeatCallLogObservers(ArrayList<CallLogBean> data,
			boolean isFinished, boolean isInitData) {
		noRepeatCallLogsObservable.setFinished(isFinished);
		noRepeatCallLogsObservable.setIsInitData(isInitData);
		noRepeatCallLogsObservable.setChanged();
		noRepeatCallLogsObservable.notifyObservers(data);
	}

	public void addNoRepeatCallLogObserver(NoRepeatCallLogListObservers o) {
		noRepeatCallLogsObservable.addObserver(o);
	}

	/**
	 * Takes call logs grouped into lists under String keys and notifies observers of the number
	 * call log map in the same flag-then-notify order.
	 */
	public void notifyNumberCalllogMapObservers(Hashtable<String, List<CallLogBean>> data, boolean isFinished,
			boolean isInitData) {
		numberCallLogObservable.setFinished(isFinished);
		numberCallLogObservable.setIsInitData(isInitData);
		numberCallLogObservable.setChanged();
		numberCallLogObservable.notifyObservers(data);
	}

	public void addNumberCallLogMapObserver(NumberCallLogMapObservers o) {
		numberCallLogObservable.addObserver(o);
	}

	public void removeNoRepeatCallLogObserver(NoRepeatCallLogListObservers o) {
		noRepeatCallLogsObservable.deleteObserver(o);
	}

}
