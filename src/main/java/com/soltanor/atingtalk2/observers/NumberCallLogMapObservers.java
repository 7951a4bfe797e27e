package com.soltanor.atingtalk2.observers;

import com.soltanor.atingtalk2.service.CallLogBean;

import java.util.Hashtable;
import java.util.List;

/**
 * receives the update data as a map of number to call logs
 */
public abstract  class NumberCallLogMapObservers extends BaseObserver {

    @Override
    public void update(BaseObservable observable, Object data) {
        // The cast is unchecked: only the Hashtable type is checked, and mismatched key or value
        // types fail later, where entries are read.
        update(observable, (Hashtable<String, List<CallLogBean>>) data);
    }


    public abstract void update(BaseObservable observable, Hashtable<String, List<CallLogBean>> map);
}
