/*
 * Lists, page by page, the users who gave a "you rock" to one icon, and opens a user's public
 * profile when tapped. The icon id comes as a String extra from the starting intent. An
 * EndlessAsyncListAdapter wraps a UserListAdapter and fetches each page through
 * UserProfileManager.downloadUsersIconYouRocks. The activity itself is the list's click listener.
 */
package com.valravex.app.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.UserListAdapter;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.UserListPaginator;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.BaseActivity;
import com.valravex.app.ui.MenuActivity;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.torravio.android.utils.adapters.EndlessAsyncListAdapter;
import com.torravio.android.utils.adapters.EndlessResult;
import com.torravio.android.utils.logging.LogD;

import java.util.ArrayList;

public class DetailYourRocksTrendingInfoIconsActivity extends MenuActivity implements AdapterView.OnItemClickListener {

    /**
     * Page size for the endless adapter; each request asks for this many users.
     */
    public final static int NUM_ITEM_PER_PAGE = 10;
    private UserListAdapter adapter;
    private ListView list;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Same extra key the icon list uses, but read here as a String icon id.
        final String idIcon = intent.getStringExtra("item_gallery_extra");

        // With no icon id the activity closes before any list or adapter is created.
        if (idIcon == null){
            finish();
        }else{
            list = (ListView) findViewById(R.id.listview_users);
            EndlessAsyncListAdapter endlessAdapter;
            adapter = new UserListAdapter(this, new ArrayList<>());
            endlessAdapter = new EndlessAsyncListAdapter(this, adapter, NUM_ITEM_PER_PAGE) {
                protected void requestItemsAsync(int offset, int pageSize,
                                                 final EndlessResponseHandler handler) {
                    // Passes the icon id, then pageSize, then offset, as received from the endless
                    // adapter.
                    UserProfileManager.downloadUsersIconYouRocks(idIcon, pageSize, offset,
                            new CuzzAsyncClient.AsyncHandler() {
                                @Override
                                public void onSuccess(Object result) {
                                    UserListPaginator userListPaginator = (UserListPaginator) result;
                                    EndlessResult endlessResult = new EndlessResult();
                                    // The paginator total becomes the full count; getUsers
                                    // supplies the rows for this page.
                                    endlessResult.setFullCount(userListPaginator.getTotal());
                                    endlessResult.setResult(userListPaginator.getUsers());
                                    handler.notifyResult(endlessResult);
                                }

                                @Override
                                public void onFailure(ApiConstants.ErrorCode errorCode) {
                                    // A failed page is logged and the activity closes.
                                    LogD.e(BaseActivity.TAG, "No se puede realizar la petici\u00f3n");
                                    finish();
                                }
                            });

                }
            };
            // Clicks are handled by onItemClick below, which relies on adapter having been set
            // here.
            list.setOnItemClickListener(this);
            list.setAdapter(endlessAdapter);
        }
    }

    @Override
    protected int getMainContentResource() {
        return R.layout.gallery_yourocks_trending_icon_layout;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(DetailYourRocksTrendingInfoIconsActivity.this, PublicProfileActivity.class);
        intent.putExtra("item_gallery_extra", adapter.getItem(position).getId());
        startActivity(intent);
    }

}
