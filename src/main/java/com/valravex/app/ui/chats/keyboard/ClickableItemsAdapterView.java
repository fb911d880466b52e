/*
 * Lets a keyboard page accept the shared item click listener.
 */
package com.valravex.app.ui.chats.keyboard;

import android.widget.AdapterView;

public interface ClickableItemsAdapterView {
    void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener);
}
