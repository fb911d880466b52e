/*
 * Looks up one icon by server id and passes it to a callback.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.model.Icon;

public interface FindIconInteractor
{
	public void findIconByServerId(String iconId, AsyncHandler<Icon> handler);
}
