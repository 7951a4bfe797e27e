/*
 * Wraps one CommonContactBean with the state of a T9 match: the alpha index item, the matched
 * strings, the matched number and the index number, plus a flag saying whether the match came
 * through the number index. Every field except the contact starts null, so callers fill in the
 * match data through setters after construction.
 */
package com.soltanor.atingtalk2.t9;

import com.soltanor.atingtalk2.bean.CommonContactBean;

public class T9Item {
	private T9AlphaIndexItem t9AlphaIndexItem;
	private String[] matchAlphas;
	private String matchNumber;
	private CommonContactBean ccb;
	private String indexNumber;
	/**
	 * Starts true in the constructor and stays true until setSearchedByNumberIndex(false) is
	 * called.
	 */
	private boolean isSearchedByNumberIndex;  
	
	public String[] getMatchAlphas() {
		return matchAlphas;
	}

	public void setMatchAlphas(String[] matchAlphas) {
		this.matchAlphas = matchAlphas;
	}

	public String getMatchNumber() {
		return matchNumber;
	}

	public void setMatchNumber(String matchNumber) {
		this.matchNumber = matchNumber;
	}

	public CommonContactBean getCcb() {
		return ccb;
	}

	public void setCcb(CommonContactBean ccb) {
		this.ccb = ccb;
	}

	public T9Item(CommonContactBean ccb) {
		this.ccb = ccb;
		isSearchedByNumberIndex = true;
	}

	public boolean isSearchedByNumberIndex() {
		return isSearchedByNumberIndex;
	}

	public void setSearchedByNumberIndex(boolean isSearchedByNumberIndex) {
		this.isSearchedByNumberIndex = isSearchedByNumberIndex;
	}

	public String getIndexNumber() {
		return indexNumber;
	}

	public void setIndexNumber(String indexNumber) {
		this.indexNumber = indexNumber;
	}

	public T9AlphaIndexItem getT9AlphaIndexItem() {
		return t9AlphaIndexItem;
	}

	public void setT9AlphaIndexItem(T9AlphaIndexItem t9AlphaIndexItem) {
		this.t9AlphaIndexItem = t9AlphaIndexItem;
	}
}
