/*
 * Fetches one page of icons and passes the list to an asynchronous handler.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.model.Icon;

import java.util.List;

public interface GetIconsInteractor {

    void getIcons(int page, int pageSize, AsyncHandler<List<Icon>> handler);
}
