/*
 * Declares the asynchronous calls to the icon server: icon suggestions, a bitmap for a keyword,
 * and granting private access. Each call returns nothing and delivers its result later through the
 * given handler.
 */
package com.valravex.app.icons.framework.server;

import android.graphics.Bitmap;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.framework.server.model.SuggestedRequestModel;
import com.valravex.app.icons.framework.server.model.SuggestedResponseModel;

/**
 * Wrapper de llamadas al servidor de iconos
 */
public interface IconsServer {

    void suggestIcons(SuggestedRequestModel requestModel, AsyncHandler<SuggestedResponseModel> handler);

    void requestIcon(String keyword, AsyncHandler<Bitmap> handler);

    void allowPrivateAccess(int[] owners, int[] companys, AsyncHandler<Boolean> handler);
}
