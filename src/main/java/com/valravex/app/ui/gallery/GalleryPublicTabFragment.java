/*
 * Shows a public gallery tab that switches between a paged grid of public icons and a list of
 * users found by keyword, with one search field and one empty-state label shared by both. Icon
 * pages come through the endless adapter's requestItemsAsync: from a disk cache when there is no
 * keyword, otherwise from a server keyword search. The isPublicIconSelected flag and
 * keywordPublicSearch string are the shared state. Button clicks, editor actions and scrollUpList
 * all go through searchItems, which reads both to decide what to reload, and hasToShowEmptyView
 * reads both to pick the label. Pull to refresh clears the keyword and returns to icon mode.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.adapters.GalleryIconsAdapter;
import com.valravex.app.adapters.UserListAdapter;
import com.valravex.app.cache.PublicIconsDiskCache;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.managers.GalleryManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.Icon;
import com.valravex.app.model.IconsListPaginator;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.PullToRefreshFragment;
import com.valravex.app.ui.gallery.v2.BaseIconFragmentDialog;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.adapters.EndlessAsyncListAdapter;
import com.torravio.android.utils.adapters.EndlessResult;
import com.torravio.android.utils.listeners.AbsListViewScrollObserver;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The fragment is the listener for all of its own clickable views, so each callback tells grid,
 * list and buttons apart by the parent's type or the view id.
 */
public class GalleryPublicTabFragment extends PullToRefreshFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener, View.OnClickListener, OnRefreshListener, View.OnFocusChangeListener {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView; it is the context
     * for adapters, intents, resources and the dialog's fragment manager.
     */
    private Activity activity;

    private EditText edittext_search;

    private View users_button;

    private View icons_button;

    /**
     * Its measured height becomes the top padding of both lists, and both scroll observers are
     * given it.
     */
    private View header;

    private ListView publicUserList;

    private GridView publicGridview;

    private TextView empty;

    private View view_search_bar;

    //PUBLIC USER
    protected UserListAdapter userListAdapter;

    //PUBLIC ICONS
    private GalleryIconsAdapter publicIconsAdapter;
    /**
     * Wraps publicIconsAdapter; whenever the keyword, mode or focus changes it is cleared and set
     * on the grid again so pages are requested anew.
     */
    private EndlessAsyncListAdapter publicEndlessListAdapter;
    /**
     * Empty selects the disk cache branch in requestItemsAsync and non-empty selects the server
     * search. It starts as "" so the first pages come from the cache, and only searchItems and
     * onRefreshStarted change it.
     */
    private String keywordPublicSearch = "";
    /**
     * True shows the icon grid and false shows the user list; it starts true to match icons_button
     * being selected when the view is built.
     */
    boolean isPublicIconSelected = true;

    public static GalleryPublicTabFragment newInstance() {
        return new GalleryPublicTabFragment();
    }

    public GalleryPublicTabFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.gallery_search_grid_layout, container, false);

        // The search bar stays hidden until the search field gets focus
        view_search_bar = v.findViewById(R.id.search_bar_layout);
        view_search_bar.setVisibility(View.GONE);

        icons_button = v.findViewById(R.id.icons_button);
        icons_button.setOnClickListener(this);
        icons_button.setSelected(true);

        users_button = v.findViewById(R.id.users_button);
        users_button.setOnClickListener(this);

        edittext_search = (EditText) v.findViewById(R.id.edit_name);
        TypefaceUtils.setTypeface(edittext_search, "fonts/Lato-Light.ttf");
        edittext_search.setOnEditorActionListener(this);
        edittext_search.setOnFocusChangeListener(this);

        publicUserList = (ListView) v.findViewById(R.id.publicUserList);

        publicGridview = (GridView) v.findViewById(R.id.gridview);
        Utils.accelerateView(publicGridview);
        empty = (TextView) v.findViewById(R.id.empty);
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", empty);

        header = v.findViewById(R.id.header);

        // PUBLICOS
        publicIconsAdapter = new GalleryIconsAdapter(activity, new ArrayList<Icon>(), false);

        // Pages of 20 are requested; requestItemsAsync gets the offset and size of each page plus
        // the handler that must receive its result.
        publicEndlessListAdapter = new EndlessAsyncListAdapter(
                activity, publicIconsAdapter, 20) {

            @Override
            protected void requestItemsAsync(final int offset, int pageSize,
                                             final EndlessAsyncListAdapter.EndlessResponseHandler handler) {

                // The keyword is checked on every page request, not once per search, so the source
                // follows whatever keyword is current when each page is fetched.
                if (keywordPublicSearch == null || keywordPublicSearch.equals("")) {
                    // A new cache object is built for each page with that page's offset and size,
                    // and softInvalidation runs before each read.
                    PublicIconsDiskCache publicIconsDiskCache = new PublicIconsDiskCache(ContextManager.get(), offset, pageSize);
                    publicIconsDiskCache.softInvalidation();
                    publicIconsDiskCache.getContent(pageSize, offset, new CuzzAsyncClient.AsyncHandler() {
                        @Override
                        public void onSuccess(Object object) {
                            // Both branches turn the paginator into an EndlessResult the same way:
                            // the server total becomes the full count and this page's icons become
                            // the result.
                            IconsListPaginator paginator = (IconsListPaginator) object;
                            EndlessResult result = new EndlessResult();
                            result.setFullCount(paginator.getTotal());
                            result.setResult(paginator.getIcons());
                            handler.notifyResult(result);
                            // The refresh indicator is stopped on success and on failure alike, so
                            // a failed page still ends a pull to refresh.
                            refreshCompletedPullToRefresh();
                            hasToShowEmptyView();
                        }

                        @Override
                        public void onFailure(ApiConstants.ErrorCode error) {
                            refreshCompletedPullToRefresh();
                            // The cache path reports a null result on failure so the endless
                            // adapter can stop waiting for this page. The search path below does
                            // the same.
                            handler.notifyResult(null);
                            hasToShowEmptyView();
                        }
                    });
                } else {
                    // Same handling as the cache branch, but the keyword, page size and offset go
                    // to the server search in that order.
                    GalleryManager.downloadPublicIcons(keywordPublicSearch, pageSize, offset, new CuzzAsyncClient.AsyncHandler() {
                        @Override
                        public void onSuccess(Object object) {
                            IconsListPaginator paginator = (IconsListPaginator) object;
                            EndlessResult result = new EndlessResult();
                            result.setFullCount(paginator.getTotal());
                            result.setResult(paginator.getIcons());
                            handler.notifyResult(result);
                            refreshCompletedPullToRefresh();
                            hasToShowEmptyView();
                        }

                        @Override
                        public void onFailure(ApiConstants.ErrorCode error) {
                            refreshCompletedPullToRefresh();
                            handler.notifyResult(null);
                            hasToShowEmptyView();
                        }
                    });
                }
            }

        };

        // Leave room for the header above the lists and for the chat button below them
        publicGridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs on every layout pass because the header height is only known after
                // measuring; clipToPadding false lets rows scroll through the padded area instead
                // of being cut at it.
                publicGridview.setPadding(0, header.getHeight(), 0, (int) activity.getResources().getDimension(R.dimen.spacing_skip_chat_button));
                publicGridview.setClipToPadding(false);
                publicUserList.setPadding(0, header.getHeight(), 0, (int) activity.getResources().getDimension(R.dimen.spacing_skip_chat_button));
                publicUserList.setClipToPadding(false);
            }
        });


        // The observers are local and not stored; each is handed the header to react to scrolling
        // of its own list.
        final AbsListViewScrollObserver absGridViewScrollObserver = new AbsListViewScrollObserver(publicGridview);
        absGridViewScrollObserver.setHeader(header);

        publicGridview.setAdapter(publicEndlessListAdapter);
        publicGridview.setOnItemClickListener(this);
        publicGridview.setOnItemLongClickListener(this);


        publicUserList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                publicUserList.setPadding(0, header.getHeight(), 0, (int) activity.getResources().getDimension(R.dimen.spacing_skip_chat_button));
                publicUserList.setClipToPadding(false);
            }
        });

        final AbsListViewScrollObserver absListViewScrollObserver = new AbsListViewScrollObserver(publicUserList);
        absListViewScrollObserver.setHeader(header);

        publicUserList.setOnItemClickListener(this);
        publicUserList.setOnItemLongClickListener(this);

        // Passes this fragment as the OnRefreshListener, so a pull runs onRefreshStarted below.
        setPullToRefreshView(activity, v, this);

        return v;
    }

    @Override
    public void onRefreshStarted(View view) {

        // The keyword is cleared first so the next page requests take the cache branch, and the
        // cache's invalidateAll is called before the grid is emptied.
        keywordPublicSearch = "";
        edittext_search.setText(keywordPublicSearch);
        PublicIconsDiskCache.invalidateAll(ContextManager.get());

        //icons
        publicIconsAdapter.clear();
        publicIconsAdapter.notifyDataSetChanged();

        // Both the inner icons adapter and its endless wrapper are cleared.
        publicEndlessListAdapter.clear();

        // Refresh always ends in icon mode; the user list adapter is left as it was.
        isPublicIconSelected = true;
        setChangePublicButton();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isConsumed = false;

        // Only grid long-presses are handled; a list long-press returns false so it is not
        // consumed.
        if (parent instanceof GridView) {
            // The icon is looked up by position in publicIconsAdapter, and the removal and save
            // listener is attached only when the dialog is a BaseIconFragmentDialog.
            DetailBasicIconFragmentDialog dialog = DetailIconMainFragmentDialog.getDialog(publicIconsAdapter.getItem(position).getIconId(), false, null, null);
            if (dialog instanceof BaseIconFragmentDialog) {
                BaseIconFragmentDialog bi = (BaseIconFragmentDialog) dialog;
                bi.setDetailIconFragmentDialogListener(detailIconFragmentDialogListener);
            }
            dialog.show(((ActionBarActivity) activity).getSupportFragmentManager(), "dialog");
            // The position is sent 1-based, so the first cell (position 0) is reported as "1".
            CuzzAnalyticsManager.get().statisticsCuzz("gid", publicIconsAdapter.getItem(position), "1", String.valueOf(position + 1));
            isConsumed = true;
        }

        return isConsumed;
    }

    /**
     * Removal drops the icon from the grid by its id, a save is passed to GalleryManager with the
     * fixed value 3, and the other callback does nothing.
     */
    DetailServerIconFragmentDialog.DetailIconFragmentDialogListener detailIconFragmentDialogListener = new DetailServerIconFragmentDialog.DetailIconFragmentDialogListener() {

        @Override
        public void onRemoveItemListener(Icon item) {
            if (item != null) {
                publicIconsAdapter.removeItem(item.getIconId());
                publicIconsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onYourockItemListener(boolean isFullJoyaVisible) {
        }

        @Override
        public void onSaveItemListener(boolean isIconSaveOnGallery, Icon iconToSave) {
            GalleryManager.updateIconFromDetailIcon(iconToSave, 3);
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A grid tap only plays the cell's animation when the cell is a RotatingView; a list tap
        // opens the public profile with the user's id under "item_gallery_extra".
        if (parent instanceof GridView) {
            if (view instanceof RotatingView) {
                RotatingView rotatingView = (RotatingView) view;
                rotatingView.animateView();
            }
        } else if (parent instanceof ListView) {
            Intent createProfileIntent = new Intent(activity, PublicProfileActivity.class);
            createProfileIntent.putExtra("item_gallery_extra", userListAdapter.getItem(position).getId());
            startActivity(createProfileIntent);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action runs a search and is consumed, whatever its actionId or key event.
        searchItems();
        return true;
    }

    private void searchItems() {
        // The keyword is always reread from the field, so a button tap also searches with whatever
        // text is typed.
        keywordPublicSearch = edittext_search.getText().toString();
        eventFlurrySearchPublic();

        // Icon mode shows the grid and resets the endless adapter on it so pages are fetched again
        // for the new keyword.
        if (isPublicIconSelected) {
            publicGridview.setVisibility(View.VISIBLE);
            publicEndlessListAdapter.clear();
            publicGridview.setAdapter(publicEndlessListAdapter);
        } else {
            // With no keyword, user mode gets a new empty adapter and makes no server call;
            // hasToShowEmptyView then hides the label because the keyword is empty.
            if (keywordPublicSearch.isEmpty()) {
                userListAdapter = new UserListAdapter(activity, new ArrayList<CuzzContact>());
                publicUserList.setAdapter(userListAdapter);
                hasToShowEmptyView();
            } else {
                GalleryManager.findUsersByKeyword(keywordPublicSearch, new CuzzAsyncClient.AsyncHandler() {
                    @Override
                    public void onSuccess(Object object) {
                        ArrayList<CuzzContact> array = (ArrayList<CuzzContact>) object;
                        // Each successful search replaces the list adapter; on failure the
                        // previous adapter stays in place and only the empty label is rechecked.
                        userListAdapter = new UserListAdapter(activity, array);
                        publicUserList.setAdapter(userListAdapter);
                        hasToShowEmptyView();
                    }

                    @Override
                    public void onFailure(ApiConstants.ErrorCode error) {
                        hasToShowEmptyView();
                    }
                });
            }
        }
    }


    ///ANALYTICS
    private void eventFlurrySearchPublic() {
        // Logged on every searchItems call, including button taps and scrollUpList, and with an
        // empty keyword as well.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("keyword", keywordPublicSearch);
        AnalyticsManager.Instance.event("search_public", parameters);
    }


    @Override
    public void onClick(View v) {
        // A click from any other view leaves the mode unchanged but still refreshes the buttons
        // and reruns the search.
        switch (v.getId()) {
            case R.id.icons_button:
                isPublicIconSelected = true;
                break;
            case R.id.users_button:
                isPublicIconSelected = false;
                break;
        }

        // Buttons and visibility are updated and the label checked against the data already
        // present before searchItems reloads for the chosen mode.
        setChangePublicButton();
        hasToShowEmptyView();

        searchItems();
    }

    private void setChangePublicButton() {
        // The two buttons are always selected opposite to each other, and exactly one of the two
        // lists is visible.
        icons_button.setSelected(isPublicIconSelected);
        users_button.setSelected(!isPublicIconSelected);

        if (isPublicIconSelected) {
            publicUserList.setVisibility(View.GONE);
            publicGridview.setVisibility(View.VISIBLE);
        } else {
            publicUserList.setVisibility(View.VISIBLE);
            publicGridview.setVisibility(View.GONE);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The search bar follows focus, and on both gaining and losing focus the grid's endless
        // adapter is cleared and set again.
        if (hasFocus) {
            view_search_bar.setVisibility(View.VISIBLE);
        } else {
            view_search_bar.setVisibility(View.GONE);
        }

        publicEndlessListAdapter.clear();
        publicGridview.setAdapter(publicEndlessListAdapter);
    }


    public void scrollUpList() {
        publicGridview.smoothScrollToPosition(0);
        // The user list is checked for null before scrolling, while the grid is not.
        if (publicUserList != null) {
            publicUserList.smoothScrollToPosition(0);
        }
        // Only when the field holds text is it cleared and the search rerun, which returns the
        // grid to the cached listing or empties the user list.
        if (!TextUtils.isEmpty(edittext_search.getText())) {
            edittext_search.setText("");
            searchItems();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space in the layout. In icon mode the text
     * depends on whether a keyword is set. In user mode a null adapter means no search has run
     * yet, so nothing is shown. For example, keyword "abc" with an empty server result gives count
     * 0 and a non-empty keyword, so the no-users text appears.
     */
    private void hasToShowEmptyView() {
        if (isPublicIconSelected) {
            if (publicIconsAdapter.getCount() > 0) {
                empty.setVisibility(View.INVISIBLE);
            } else {
                if (keywordPublicSearch.isEmpty()) {
                    empty.setText(R.string.galeria_trending_y_publicos_error_descarga);
                } else {
                    empty.setText(R.string.busqueda_texto_no_icons);
                }
                empty.setVisibility(View.VISIBLE);
            }
        } else {
            if (userListAdapter == null) {
                empty.setVisibility(View.INVISIBLE);
                return;
            }

            if (userListAdapter.getCount() > 0) {
                empty.setVisibility(View.INVISIBLE);
            } else {
                // An empty user list with no keyword is the normal state before a search, so no
                // message is shown.
                if (keywordPublicSearch.isEmpty()) {
                    empty.setVisibility(View.INVISIBLE);
                } else {
                    empty.setText(R.string.busqueda_texto_no_usuarios);
                    empty.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
