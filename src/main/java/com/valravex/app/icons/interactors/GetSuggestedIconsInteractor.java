/*
 * Contract for fetching icons suggested for a text and a mode, delivered later through the handler
 * rather than returned.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.model.Icon;

import java.util.List;

public interface GetSuggestedIconsInteractor {
  void getIcons(final String suggestion, SuggestMode mode,
      final AsyncHandler<List<Icon>> handler);
}
