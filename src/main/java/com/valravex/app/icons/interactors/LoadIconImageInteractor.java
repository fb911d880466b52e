package com.valravex.app.icons.interactors;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.model.Icon;

/**
 * Loads one icon's image asynchronously; the handler receives a Boolean result.
 */
public interface LoadIconImageInteractor {
  void loadIconImage(Icon icon, AsyncHandler<Boolean> handler);
}
