package com.soltanor.atingtalk2.observers;

import java.util.Observable;
import java.util.Observer;

/**
 * observer model : BaseObserver gives {@code update} a {@code BaseObservable} object instead of an {@code Observable} object with unknown
 * parent classes.
 *
 */
public abstract class BaseObserver implements Observer {
	

	@Override
	public void update(Observable unknownObservable, Object data) {
		// Throws ClassCastException if this observer is added to an Observable that is not a
		// BaseObservable; a null observable passes through.
		update( (BaseObservable) unknownObservable, data);
	}
	
	/**
	 *  called with the observable cast to {@code BaseObservable}
	 * @param observable
	 * @param data
	 */
	public abstract void update(BaseObservable observable, Object data);
}
