/*
 * Shows trending icons in a grid that loads page by page and can be narrowed by a typed keyword.
 * The shared field keywordTrendingSearch decides where each page comes from: when it is empty,
 * pages come from TrendingIconsDiskCache, and otherwise GalleryManager runs a keyword search.
 * Submitting a search, pulling to refresh and scrolling up all reset the endless adapter so that
 * loading starts again from the first page with the current keyword. A long press opens a detail
 * dialog and records a statistic, and a tap flips the RotatingView cell. onAttach must run before
 * onCreateView, because the adapters and the layout listener read the stored activity.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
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
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.adapters.GalleryIconsAdapter;
import com.valravex.app.cache.TrendingIconsDiskCache;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.managers.GalleryManager;
import com.valravex.app.model.Icon;
import com.valravex.app.model.IconsListPaginator;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.PullToRefreshFragment;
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

public class GalleryTrendingTabFragment extends PullToRefreshFragment implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, OnRefreshListener {

    public static final String TAG = GalleryTrendingTabFragment.class.getSimpleName();

    /**
     * Set in onAttach and used by onCreateView for the adapters, the resources and the detail
     * dialog, so it is null before the fragment is attached.
     */
    private Activity activity;
    /* GUI */
    private EditText edittext_search;
    private TextView empty;
    private GridView trendingGridview = null;
    private View header;

    /* Model */
    private GalleryIconsAdapter trendingIconsAdapter;
    private EndlessAsyncListAdapter trendingEndlessListAdapter;
    /**
     * An empty value selects the cached trending list and any other value selects a server search.
     * hasToShowEmptyView also picks its message from this field, so it starts as "" rather than
     * null.
     */
    private String keywordTrendingSearch = "";

    public static GalleryTrendingTabFragment newInstance() {

        return new GalleryTrendingTabFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_search_grid_layout, container, false);

        edittext_search = (EditText) v.findViewById(R.id.edit_name);
        TypefaceUtils.setTypeface(edittext_search, "fonts/Lato-Light.ttf");

        edittext_search.setOnEditorActionListener(this);

        trendingGridview = (GridView) v.findViewById(R.id.gridview);
        Utils.accelerateView(trendingGridview);
        empty = (TextView) v.findViewById(R.id.empty);
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", empty);

        header = v.findViewById(R.id.header);

        // The icon adapter holds the rows the grid shows. The endless adapter wraps it and asks
        // requestItemsAsync for each further page.
        trendingIconsAdapter = new GalleryIconsAdapter(activity, new ArrayList<Icon>(), false);
        trendingEndlessListAdapter = new EndlessAsyncListAdapter(activity, trendingIconsAdapter, 20) {

            @Override
            protected void requestItemsAsync(int offset, int pageSize, final EndlessAsyncListAdapter.EndlessResponseHandler handler) {

                // The null check and the empty check mean a blank keyword never reaches the
                // server. It falls through to the disk cache instead.
                if (keywordTrendingSearch != null && !keywordTrendingSearch.equals("")) {
                    GalleryManager.downloadTrendingIconList(keywordTrendingSearch, pageSize, offset, new CuzzAsyncClient.AsyncHandler() {

                        @Override
                        public void onSuccess(Object result) {
                            IconsListPaginator paginator = (IconsListPaginator) result;

                            EndlessResult endlessResult = new EndlessResult();
                            // The paginator's total becomes the full count and its icons become
                            // this page, so the endless adapter gets both the running total and
                            // the new rows.
                            endlessResult.setFullCount(paginator.getTotal());
                            endlessResult.setResult(paginator.getIcons());
                            handler.notifyResult(endlessResult);

                            // Success and failure both end the refresh and re-evaluate the empty
                            // view. This keeps the pull-to-refresh state from being left open when
                            // a page fails.
                            refreshCompletedPullToRefresh();

                            hasToShowEmptyView();
                        }

                        @Override
                        public void onFailure(ApiConstants.ErrorCode error) {
                            refreshCompletedPullToRefresh();
                            // On failure a null result is handed back in place of an
                            // EndlessResult.
                            handler.notifyResult(null);

                            hasToShowEmptyView();
                        }
                    });
                } else {
                    // A new cache object is built for each page with this page's offset and size,
                    // and getContent receives the same two values again.
                    TrendingIconsDiskCache tren = new TrendingIconsDiskCache(ContextManager.get(), offset, pageSize);
                    tren.getContent(pageSize, offset, new CuzzAsyncClient.AsyncHandler() {

                        @Override
                        public void onSuccess(Object result) {
                            IconsListPaginator paginator = (IconsListPaginator) result;

                            EndlessResult endlessResult = new EndlessResult();
                            endlessResult.setFullCount(paginator.getTotal());
                            endlessResult.setResult(paginator.getIcons());
                            handler.notifyResult(endlessResult);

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

        // The grid is padded at the top by the header's height so the first row starts below the
        // header. It is padded at the bottom by a dimension resource. Because the listener is
        // never removed, it runs on every layout pass, so the padding follows changes in header
        // height.
        trendingGridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                 {
                    trendingGridview.setPadding(0, header.getHeight(), 0, (int) activity.getResources()
                            .getDimension(R.dimen.spacing_skip_chat_button));
                    // With clipping off, cells stay drawn inside the padding as they scroll, so
                    // rows can pass under the header area instead of being cut at the padding
                    // edge.
                    trendingGridview.setClipToPadding(false);
                }
            }
        });

        AbsListViewScrollObserver absGridViewScrollObserver = new AbsListViewScrollObserver(trendingGridview);
        absGridViewScrollObserver.setHeader(header);

        trendingGridview.setAdapter(trendingEndlessListAdapter);
        trendingGridview.setOnItemClickListener(this);
        trendingGridview.setOnItemLongClickListener(this);

        // Registers this fragment as the refresh listener, so a pull calls onRefreshStarted.
        setPullToRefreshView(activity, v, this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Every editor action submits the search, whatever actionId or event it carries. Returning
     * true consumes the action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Identifier of the action. This will be either the identifier you supplied, or EditorInfo.IME_NULL if being called due to the
        // enter key being pressed.
        submitSearch();
        return true;
    }

    /**
     * Reads the box, logs the search, clears the endless adapter and sets it on the grid again, so
     * paging restarts at the first page with the new keyword. Empty text takes the grid back to
     * the cached trending list.
     */
    public void submitSearch() {
        this.keywordTrendingSearch = edittext_search.getText().toString();

        this.eventFlurrySearchTrending();
        trendingGridview.setVisibility(View.VISIBLE);
        trendingEndlessListAdapter.clear();
        trendingGridview.setAdapter(trendingEndlessListAdapter);
    }

    /**
     * Saving passes the icon to GalleryManager.updateIconFromDetailIcon with 3. Removing deletes
     * the icon by id from the inner adapter. Yourock events are ignored.
     */
    DetailServerIconFragmentDialog.DetailIconFragmentDialogListener detailIconFragmentDialogListener = new DetailServerIconFragmentDialog.DetailIconFragmentDialogListener() {

        @Override
        public void onYourockItemListener(boolean enabled) {
        }

        @Override
        public void onSaveItemListener(boolean isSaved, Icon icon) {
            GalleryManager.updateIconFromDetailIcon(icon, 3);

        }

        @Override
        public void onRemoveItemListener(Icon icon) {

            // A null icon is ignored. Otherwise the matching row is removed from the inner
            // adapter, and the notify call redraws the grid without it.
            if (icon != null) {
                trendingIconsAdapter.removeItem(icon.getIconId());
                trendingIconsAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The icon is taken from the inner adapter at the clicked grid position.
        DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity) activity, trendingIconsAdapter.getItem(position), null,
                detailIconFragmentDialogListener);

        // The position is sent counted from one, so the first cell, at position 0, is reported as
        // "1".
        CuzzAnalyticsManager.get().statisticsCuzz("gid", trendingIconsAdapter.getItem(position), "1", String.valueOf(position + 1));

        // Returning true consumes the long press so that it does not also count as a click.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only cells that are RotatingView instances react to a tap, by running their flip
        // animation.
        if (view instanceof RotatingView) {
            RotatingView rotatingView = (RotatingView) view;
            rotatingView.animateView();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Clearing the keyword and the search box makes the next page request use the trending
        // source. The disk cache is invalidated before any page is requested again.
        this.keywordTrendingSearch = "";
        edittext_search.setText(keywordTrendingSearch);
        invalidateCache();
        // The inner adapter is emptied and notified so the grid is blank straight away, while the
        // endless adapter is cleared separately so that paging begins again.
        trendingIconsAdapter.clear();
        trendingIconsAdapter.notifyDataSetChanged();

        // clear the endless list to ensure that a new request will be performed
        trendingEndlessListAdapter.clear();

    }

    private void invalidateCache() {
        TrendingIconsDiskCache.invalidateAll(ContextManager.get());
    }

    /**
     * Always scrolls the grid to the top. Only when the search box holds text is it cleared and
     * the search resubmitted, which reloads the trending list, so an empty box causes no reload.
     */
    public void scrollUpList() {
        trendingGridview.smoothScrollToPosition(0);
        if (!TextUtils.isEmpty(edittext_search.getText())) {
            edittext_search.setText("");
            submitSearch();
        }
    }

    /**
     * With at least one icon the message is hidden. INVISIBLE keeps its layout space, unlike GONE.
     * With no icons, an empty keyword shows the trending download-error text and a keyword shows
     * the no-results text.
     */
    private void hasToShowEmptyView() {
        if (trendingIconsAdapter.getCount() > 0) {
            empty.setVisibility(View.INVISIBLE);
        } else {
            if (keywordTrendingSearch.isEmpty())
                empty.setText(R.string.galeria_trending_y_publicos_error_descarga);
            else
                empty.setText(R.string.busqueda_texto_no_icons);

            empty.setVisibility(View.VISIBLE);
        }
    }

    /*******************************************************************************************************************
     * ANALYTICS
     *******************************************************************************************************************/

    private void eventFlurrySearchTrending() {
        // Sends a "search_trending" event whose single parameter, "keyword", is the search just
        // read from the box.
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("keyword", keywordTrendingSearch);
        AnalyticsManager manager = AnalyticsManager.Instance;
        AnalyticsManager.event("search_trending", parameter);

    }

}
