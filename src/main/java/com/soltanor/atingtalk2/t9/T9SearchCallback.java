/*
 * Receives a T9 search's result list from the search task's onPostExecute.
 */
package com.soltanor.atingtalk2.t9;

import java.util.ArrayList;

/**
 * 
 * Search callback
 * 
 */
public interface T9SearchCallback {
	public void run(ArrayList<T9Item> searchResult);
}
