/*
 * Carries one page of loaded items plus the total item count, which stays -1 until the loader sets
 * it.
 */
package com.torravio.android.utils.adapters;

import java.util.List;

public class EndlessResult {
	private int fullCount = -1;
	private List result;
	
	public int getFullCount() {
		return fullCount;
	}
	public void setFullCount(int fullCount) {
		this.fullCount = fullCount;
	}
	public List getResult() {
		return result;
	}
	public void setResult(List result) {
		this.result = result;
	}
	
	
}
