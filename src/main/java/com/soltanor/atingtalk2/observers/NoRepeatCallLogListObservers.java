package com.soltanor.atingtalk2.observers;

import com.soltanor.atingtalk2.service.CallLogBean;

import java.util.ArrayList;

/** receives the update data as a call log list */
public abstract class NoRepeatCallLogListObservers extends BaseObserver  {

	@Override
	public void update(BaseObservable observable, Object data) {
		// The cast is unchecked: only the ArrayList type is checked, and wrong element types fail
		// later, where they are read.
		update(observable, (ArrayList<CallLogBean>) data);
	}

	public abstract void update(BaseObservable observable, ArrayList<CallLogBean> data);
}
