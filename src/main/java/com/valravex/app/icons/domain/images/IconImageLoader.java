/*
 * Loads an icon's image and reports success or failure through an asynchronous boolean.
 */
package com.valravex.app.icons.domain.images;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.LocalizedIcon;

public interface IconImageLoader {
    void loadImage(LocalizedIcon icon, AsyncHandler<Boolean> handler);
}
