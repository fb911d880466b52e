/*
 * Shows a paged, endlessly loading list of either the signed-in user's "you rock" icons or their
 * trending icons, depending on an int passed in the starting intent. An EndlessAsyncListAdapter
 * wraps the icon adapter and asks requestItemsAsync for each page. That method calls the matching
 * UserProfileManager download and turns the returned IconsListPaginator into an EndlessResult.
 * Tapping an icon opens either the list of users who rocked it or the single user's public
 * profile.
 */
package com.valravex.app.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.DetailYouRocksTrendingIconsAdapter;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Icon;
import com.valravex.app.model.IconsListPaginator;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.MenuActivity;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.torravio.android.utils.adapters.EndlessAsyncListAdapter;
import com.torravio.android.utils.adapters.EndlessResult;

import java.util.ArrayList;

public class DetailYouRocksTrendingIconsActivity extends MenuActivity {

    /**
     * Page size handed to the endless adapter, which passes it back as pageSize to each
     * requestItemsAsync call.
     */
    public final static int NUM_ITEM_PER_PAGE = 20;
    /**
     * Values expected in the int extra "item_gallery_extra"; they select which download
     * requestItemsAsync performs.
     */
    public static final int TYPE_YOUROCKS = 0, TYPE_TRENDING = 1;
    /**
     * Kept as a field so the click listener can look up the tapped Icon by position; it is only
     * assigned when a valid type arrives.
     */
    private DetailYouRocksTrendingIconsAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra yields -1, which is treated as "no type" below.
        int type = intent.getIntExtra("item_gallery_extra", -1);
        // Runs before the -1 check, so even an activity about to finish gets the default title.
        setTitleBasedOnType(type);

        // Without a type the list is never wired up and the activity closes at once.
        if (type == -1){
            finish();
        }else{
            ListView list = (ListView) findViewById(R.id.listview_users);
            EndlessAsyncListAdapter endlessAdapter;
            adapter = new DetailYouRocksTrendingIconsAdapter(this, new ArrayList<Icon>());
            endlessAdapter = new EndlessAsyncListAdapter(this, adapter, NUM_ITEM_PER_PAGE) {
                protected void requestItemsAsync(int offset, int pageSize,
                                                 final EndlessResponseHandler handler) {
                    // A type other than 0 or 1 matches no case, so no download starts and the
                    // handler is never notified.
                    switch (type) {
                        case TYPE_YOUROCKS:
                            // The manager takes pageSize before offset, the reverse of this
                            // method's own parameter order.
                            UserProfileManager.downloadLoggedUserYourockIcons(pageSize, offset, new CuzzAsyncClient.AsyncHandler() {
                                @Override
                                public void onSuccess(Object result) {
                                    IconsListPaginator iconsListPaginator = (IconsListPaginator) result;
                                    EndlessResult endlessResult = new EndlessResult();
                                    // The server total is passed on as the full count, alongside
                                    // the icons of this page.
                                    endlessResult.setFullCount(iconsListPaginator.getTotal());
                                    endlessResult.setResult(iconsListPaginator.getIcons());
                                    handler.notifyResult(endlessResult);
                                }
                                @Override
                                public void onFailure(ApiConstants.ErrorCode errorCode) {
                                    // Any failed page closes the whole activity instead of
                                    // reporting to the endless handler.
                                    finish();
                                }
                            });
                            break;
                        case TYPE_TRENDING:
                            UserProfileManager.downloadLoggedUserTrendingIcons(pageSize, offset, new CuzzAsyncClient.AsyncHandler() {
                                @Override
                                public void onSuccess(Object result) {
                                    IconsListPaginator iconsListPaginator = (IconsListPaginator) result;
                                    EndlessResult endlessResult = new EndlessResult();
                                    endlessResult.setFullCount(iconsListPaginator.getTotal());
                                    endlessResult.setResult(iconsListPaginator.getIcons());
                                    handler.notifyResult(endlessResult);
                                }
                                @Override
                                public void onFailure(ApiConstants.ErrorCode errorCode) {
                                    finish();
                                }
                            });
                            break;
                    }
                }
            };
            list.setOnItemClickListener(createListItemClick());
            list.setAdapter(endlessAdapter);
        }
    }

    /**
     * TYPE_TRENDING leaves the title unchanged; every other value, including -1, gets the "you
     * rock" title.
     */
    private void setTitleBasedOnType(int type) {
        switch(type) {
            case TYPE_TRENDING:
                break;
            default:
                setTitle(R.string.you_rock_todos_icons_titulo);
                break;
        }
    }

    @Override
    protected int getMainContentResource() {
        return R.layout.gallery_yourocks_trending_icon_layout;
    }

    /**
     * Builds the row tap handler, which works out where to go from the tapped icon's rock and user
     * counts.
     */
    private AdapterView.OnItemClickListener createListItemClick() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Icon icon = adapter.getItem(position);

                // Icons with no rocks ignore taps.
                if (icon.getYourocks() > 0) {
                    // More than one user opens the user list for this icon; otherwise the profile
                    // of the user at index 0 opens directly.
                    if (icon.getUsersSize() > 1) {
                        Intent intent = new Intent(DetailYouRocksTrendingIconsActivity.this, DetailYourRocksTrendingInfoIconsActivity.class);
                        // The same extra key now carries the icon id, which the info activity
                        // reads as a String.
                        intent.putExtra("item_gallery_extra", icon.getIconId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(DetailYouRocksTrendingIconsActivity.this, PublicProfileActivity.class);
                        intent.putExtra("item_gallery_extra", icon.getUserIdByIndex(0));
                        startActivity(intent);
                    }
                }
            }
        };
    }

}
