/*
 * Callback interface through which an asynchronous operation hands back its single result of type
 * T.
 */
package com.valravex.app.async;

public interface AsyncHandler<T> {
	
	void onResult(T result);

}
