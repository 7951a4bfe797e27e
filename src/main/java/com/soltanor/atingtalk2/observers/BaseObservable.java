/*
 * Widens Observable's protected setChanged to public so code outside the class can mark a change
 * before notifyObservers, and stores two flags that observers can read alongside the data.
 */
package com.soltanor.atingtalk2.observers;

import java.util.Observable;

/**
 * An Observable that anyone may mark changed, carrying whether the data sent is the finished
 * load and whether it is the initial data.
 */
public class BaseObservable extends Observable {

	private boolean finished;

	private boolean initData;

	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isInitData() {
		return initData;
	}

	public void setIsInitData(boolean initData) {
		this.initData = initData;
	}
}
