/*
 * Narrows the observer callback further: the untyped update data is cast to a contact list and
 * handed to the subclass's abstract handler.
 */
package com.soltanor.atingtalk2.observers;

import com.soltanor.atingtalk2.service.ContactBean;

import java.util.ArrayList;

/** receives the update data as a contact list */
public abstract class ContactListObservers extends BaseObserver  {
	
	@Override
	public  void update(BaseObservable observable, Object data) {
		update(observable, (ArrayList<ContactBean>)data);
	}

	public abstract void update(BaseObservable observable, ArrayList<ContactBean>  data);
}
