/*
 * Asynchronous suggestion lookup: the caller passes a server, a search key and a mode and receives
 * localized icon lists through the handler, which the implementation here may call twice.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.framework.server.IconsServer;
import com.valravex.app.icons.framework.server.model.SuggestMode;

import java.util.List;

public interface SuggestedIconRepository {
  void getSuggestedIcons(IconsServer iconsServer, String key,SuggestMode suggestMode, AsyncHandler<List<LocalizedIcon>> resultHandler);
}
