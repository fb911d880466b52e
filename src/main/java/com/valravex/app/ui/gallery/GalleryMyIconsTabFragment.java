/*
 * Shows the signed-in user's profile header (photo, name, you-rock and trending counters) above a
 * grid of icons that switches between the user's created icons and saved ones. Data comes from a
 * disk-cache read that hands its result to myIconsHandler. That read is started in onViewCreated,
 * on pull-to-refresh, after a new icon is created and when a removal reports a null icon. On
 * success the handler stores userProfileIcons and redraws through setMyIconsSection,
 * setChangeMyIconsButton and setIconsInMyIconsGridAdapter. The isCreatedIcons flag is state shared
 * by these methods: it picks which list the grid shows and when the empty message appears. Header
 * and grid stay hidden behind the progress indicator from onCreateView until a successful load.
 */
package com.valravex.app.ui.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.adapters.GalleryIconsAdapter;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.PositionIconTutorialEvent;
import com.valravex.app.cache.MyProfileDiskCache;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.managers.GalleryManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Icon;
import com.valravex.app.model.UserProfileIcons;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.PullToRefreshFragment;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.listeners.AbsListViewScrollObserver;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.resources.VersionUtils;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.TextViewUtils;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own click listener for the header buttons, its own item and long-click listener for
 * the grid, and the refresh listener passed to setPullToRefreshView.
 */
public class GalleryMyIconsTabFragment extends PullToRefreshFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnRefreshListener {

    public static final String TAG = GalleryMyIconsTabFragment.class.getSimpleName();

    /**
     * Bundle keys for the detail dialog; every caller here puts 3 under SECTION and the 1-based
     * grid position, as a string, under GLOBALPOSITION.
     */
    private final static String SECTION = "SECTION";
    private final static String GLOBALPOSITION = "GLOBALPOSITION";

    /**
     * Set in onAttach and used as the Context throughout; it is also cast to MainActivity and
     * ActionBarActivity, so the host must be both for those paths to work.
     */
    private Activity activity;
    private ImageView user_photo;
    private GalleryIconsAdapter myIconsGridAdapter;
    private GridView myIconsGridview;
    private TextView empty;
    private TextView yourocks_button;
    private TextView trending_button;
    private TextView user_name;
    private View icon_created_button;
    private View icon_saved_button;
    /**
     * Stays null until the first successful load; setMyIconsSection branches on this to show
     * either real data or zero counters with an empty grid.
     */
    private UserProfileIcons userProfileIcons;
    /**
     * True shows created icons and false shows saved (downloaded) icons; only the two tab buttons
     * in onClick change it.
     */
    private boolean isCreatedIcons = true;
    private View header;

    public static GalleryMyIconsTabFragment newInstance() {
        return new GalleryMyIconsTabFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gallery_my_icons_fragment_layout, container, false);
        myIconsGridview = (GridView) rootView.findViewById(R.id.gridview);
        myIconsGridview.setOnItemClickListener(this);
        myIconsGridview.setOnItemLongClickListener(this);
        Utils.accelerateView(myIconsGridview);

        empty = (TextView) rootView.findViewById(R.id.empty);
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", empty);

        header = rootView.findViewById(R.id.header);

        user_photo = (ImageView) header.findViewById(R.id.user_photo);
        user_name = (TextView) header.findViewById(R.id.user_name);
        TypefaceUtils.setTypeface(user_name, "fonts/Lato-Italic.ttf");

        yourocks_button = (TextView) header.findViewById(R.id.num_yourocks_text);
        yourocks_button.setOnClickListener(this);

        trending_button = (TextView) header.findViewById(R.id.trending_button);
        trending_button.setOnClickListener(this);

        icon_created_button = header.findViewById(R.id.icon_created_button);
        icon_created_button.setOnClickListener(this);

        // Posted so it runs after layout, when the button has a real screen position. For example,
        // y=400 with a 112px action bar and a 48px status bar gives 400+112-48-32=432, and x is
        // moved right by 60 before the event is sent to the bus.
        icon_created_button.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    icon_created_button.getLocationOnScreen(location);

                    int locY = location[1];
                    locY = locY + ((MainActivity) activity).getSupportActionBar().getHeight() - getStatusBarHeight() - 32;
                    location[1] = locY;
                    location[0] = location[0] + 60;

                    BusProvider.getInstance().post(new PositionIconTutorialEvent(location));
                }
            }
        );

        icon_saved_button = header.findViewById(R.id.icon_saved_button);
        icon_saved_button.setOnClickListener(this);


        // On first creation userProfileIcons is still null, so this sets zero counters and
        // attaches an empty adapter before any data arrives.
        setMyIconsSection();

        AbsListViewScrollObserver absGridViewScrollObserver = new AbsListViewScrollObserver(myIconsGridview);
        absGridViewScrollObserver.setHeader(header);

        // Runs on every layout pass, so the padding keeps tracking the header height. The top
        // padding equals the header height so the first row starts below it. With clipToPadding
        // off, rows stay drawn while scrolled into the padded area under the header.
        myIconsGridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
            /* Pad the grid and the empty view so their content starts below the header */
                    myIconsGridview.setPadding(0, header.getHeight(), 0, (int) activity.getResources().getDimension(R.dimen.spacing_skip_chat_button));
                    myIconsGridview.setClipToPadding(false);
                    empty.setPadding(0, header.getHeight(), 0, (int) activity.getResources().getDimension(R.dimen.spacing_skip_chat_button));
                }
            });

        /* Fragment own Pull To Refresh */
        setPullToRefreshView(activity, rootView, this);

        // Reversed only by the handler's success path; onFailure hides just the progress
        // indicator.
        hideContentWhileLoading(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Create cache object */
        MyProfileDiskCache dc = new MyProfileDiskCache(ContextManager.get());
        // Reading here rather than in onCreateView means every view the handler touches already
        // exists when the result comes back.
        dc.getContent(myIconsHandler);
    }

    /**
     * Looks up the platform's status bar dimension by name. It returns 0 when the identifier is
     * not found (id 0) or when any exception is thrown, so the tutorial offset then ignores the
     * status bar.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Single result handler shared by the initial load, pull-to-refresh, the create-icon listener
     * and the null-icon removal path.
     */
    CuzzAsyncClient.AsyncHandler myIconsHandler = new CuzzAsyncClient.AsyncHandler() {
        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void onSuccess(Object updatedObject) {
            try {
                // A result of another type throws here and ends up in the catch below, leaving the
                // previous data in place.
                userProfileIcons = (UserProfileIcons) updatedObject;

                setMyIconsSection();

                // Dismiss the refresh view as we've now finished the refresh.
                refreshCompletedPullToRefresh();

                hideContentWhileLoading(false);

                // Reset the grid scroll position
                if (VersionUtils.isPostHoneyComb()) {
                    myIconsGridview.setScrollY(0);
                }

                // The message is hidden when created icons exist or the saved tab is showing.
                // Otherwise the no-icons text is set, split across the two listed typefaces.
                if(userProfileIcons.getIcons().size() > 0 || !isCreatedIcons){
                    empty.setVisibility(View.INVISIBLE);
                } else {
                    empty.setText(TextViewUtils.generateSpannableStringTypefaces(getString(R.string.you_rock_todos_icons_texto_no_icons),
                            new String[]{"fonts/Lato-Bold.ttf", "fonts/Lato-Light.ttf"}));
                    empty.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogD.d(TAG, "Error al intentar mostrar iconos sin la ventana attach");
            }
        }

        @Override
        public void onFailure(ApiConstants.ErrorCode errorCode) {
            LogD.i(TAG, errorCode.toString());

            setMyIconsSection();

            refreshCompletedPullToRefresh();

            setProgressVisible(false);

            // The download-error text is shown only on the created tab, and only when the grid has
            // no adapter or an empty one, so earlier content is kept after a failed refresh.
            if (isCreatedIcons && (myIconsGridAdapter == null || (myIconsGridAdapter != null && myIconsGridAdapter.getCount() == 0))) {
                empty.setText(R.string.galeria_my_icons_error_descarga);
                empty.setVisibility(View.VISIBLE);
            }
        }
    };

    ////////// Methods

    private void setMyIconsSection() {
        // getString and the resource lookups need an attached fragment, so a callback arriving
        // after detach changes nothing.
        if (isAdded()) {
            if (userProfileIcons != null) {
                user_photo.setOnClickListener(this);
                int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.complete_icon_size);
                UserProfileManager.downloadSmallUserAvatar(PreferencesManager.getUserId(), imageSize, user_photo, null);
                user_name.setText(userProfileIcons.getUsername().toUpperCase());
                yourocks_button.setText(TextViewUtils.generateSpannableStringTypefaces(getString(R.string.galeria_boton_yourocks, userProfileIcons.getYourocks())
                        , new String[]{"fonts/Lato-Regular.ttf", "fonts/Lato-BlackItalic.ttf"}));

                // A counter is enabled only when it is above zero, so tapping a zero counter opens
                // no detail screen.
                if (userProfileIcons.getYourocks() > 0) {
                    yourocks_button.setEnabled(true);
                } else {
                    yourocks_button.setEnabled(false);
                }

                trending_button.setText(TextViewUtils.generateSpannableStringTypefaces(getString(R.string.galeria_boton_trending, userProfileIcons.getTimesTrending())
                        , new String[]{"fonts/Lato-Regular.ttf", "fonts/Lato-BlackItalic.ttf"}));

                if (userProfileIcons.getTimesTrending() > 0) {
                    trending_button.setEnabled(true);
                } else {
                    trending_button.setEnabled(false);
                }

                setChangeMyIconsButton(isCreatedIcons);
            } else {
                // The null checks cover a call made before onCreateView has found the buttons.
                if (yourocks_button != null) {
                    yourocks_button.setText(TextViewUtils.generateSpannableStringTypefaces(getString(R.string.galeria_boton_yourocks, 0)
                            , new String[]{"fonts/Lato-Regular.ttf", "fonts/Lato-BlackItalic.ttf"}));
                }

                if (trending_button != null) {
                    trending_button.setText(TextViewUtils.generateSpannableStringTypefaces(getString(R.string.galeria_boton_trending, 0)
                            , new String[]{"fonts/Lato-Regular.ttf", "fonts/Lato-BlackItalic.ttf"}));
                }

                // An empty list still creates or updates the adapter, so the grid always has one
                // after this branch.
                setIconsInMyIconsGridAdapter(new ArrayList<Icon>());
            }
        }
    }

    /**
     * Needs a non-null userProfileIcons. It is reached from setMyIconsSection's non-null branch
     * and from the tab clicks, which are wired to views that stay hidden until a successful load.
     */
    private void setChangeMyIconsButton(boolean created) {
        ArrayList<Icon> iconCollection;
        if (created) {
            iconCollection = userProfileIcons.getIcons();
        } else {
            iconCollection = userProfileIcons.getDownloadedIcons();
        }

        // The selected state marks which of the two tab buttons is active; exactly one of them is
        // selected.
        icon_created_button.setSelected(created);
        icon_saved_button.setSelected(!created);

        setIconsInMyIconsGridAdapter(iconCollection);

        // Only visibility changes here; the empty text itself is whatever the handler last set.
        if (created ) {

            if (userProfileIcons.getIcons().size() > 0) {
                empty.setVisibility(View.INVISIBLE);
            }
            else{
                empty.setVisibility(View.VISIBLE);
            }

        } else {
            empty.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A single adapter is created lazily and reused, with new items pushed in through setItems. It
     * is set on the grid each time so the grid rebinds to the current list.
     */
    private void setIconsInMyIconsGridAdapter(ArrayList<Icon> iconCollection) {
        if (myIconsGridAdapter == null) {
            myIconsGridAdapter = new GalleryIconsAdapter(activity, iconCollection, true);
        } else {
            myIconsGridAdapter.setItems(iconCollection);
        }
        myIconsGridview.setAdapter(myIconsGridAdapter);
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.user_photo:
                Intent endView = new Intent(activity, MainActivity.class);
                // Asks MainActivity to open section 3 when the user's photo is tapped; the
                // listener is attached only once profile data exists.
                endView.putExtra("MenuActivity:section", 3);
                activity.startActivity(endView);
                break;

            case R.id.num_yourocks_text:
                Intent intent = new Intent(activity, DetailYouRocksTrendingIconsActivity.class);
                // The extra selects the detail list: 0 for you-rocks and 1 for trending.
                intent.putExtra("item_gallery_extra",0);
                startActivity(intent);
                break;

            case R.id.trending_button:
                intent = new Intent(activity, DetailYouRocksTrendingIconsActivity.class);
                intent.putExtra("item_gallery_extra",1);
                startActivity(intent);
                break;

            case R.id.icon_created_button:
                // Acts only when the tab actually changes, so tapping the active tab again does
                // not reload the grid.
                if (isCreatedIcons == false) {
                    isCreatedIcons = true;
                    setChangeMyIconsButton(isCreatedIcons);
                }
                break;
            case R.id.icon_saved_button:
                if (isCreatedIcons == true) {
                    isCreatedIcons = false;
                    setChangeMyIconsButton(isCreatedIcons);
                }
                break;
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean propagateOnClick = false;
        // Position 0 is left out, and the method returns false for it. A true return consumes the
        // long press, so no item click follows.
        if (position != 0) {

            Bundle bundle = new Bundle();
            bundle.putInt(SECTION, 3);
            // Converted to 1-based, e.g. position 4 is sent as "5"; the same value goes to the
            // statistics call.
            bundle.putString(GLOBALPOSITION, String.valueOf(position + 1));
            DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity) activity,
                    myIconsGridAdapter.getItem(position), bundle, detailIconFragmentDialogListener);

            // AnalyticsManager
            CuzzAnalyticsManager.get().statisticsCuzz("gid",myIconsGridAdapter.getItem(position),"1",String.valueOf(position+1));

            propagateOnClick = true;
        }
        return propagateOnClick;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
        // Position 0 opens the create-icon dialog. The static instance check stops a second dialog
        // when one already exists.
        if (position == 0) {
            AnalyticsManager.Instance.event("create_icon_gallery");

            if (CreateNewIconFragmentDialog.getInstance() == null) {
                CreateNewIconFragmentDialog dialog = CreateNewIconFragmentDialog.newInstance(true);
                dialog.setCreateNewIconListener(createNewIconListener);
                dialog.show(((ActionBarActivity) activity).getSupportFragmentManager(), "dialog");
            }
        } else {
            // Sponsored icons open the detail dialog without a listener. Any other icon only plays
            // the cell's animation.
            boolean isSponsored = myIconsGridAdapter.getItem(position).isSponsored();
            if (isSponsored) {
                Bundle bundle = new Bundle();
                bundle.putInt(SECTION, 3);
                bundle.putString(GLOBALPOSITION, String.valueOf(position + 1));
                DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity) activity,
                        myIconsGridAdapter.getItem(position), bundle);
            } else {
                ((RotatingView) view).animateView();
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        /* Create cache object */
        MyProfileDiskCache dc = new MyProfileDiskCache(ContextManager.get());
        // Soft-invalidates the cache before reading, and the result returns through
        // myIconsHandler, which also ends the refresh indicator.
        dc.softInvalidation();
        dc.getContent(myIconsHandler);
    }

    public void scrollUpList() {
        myIconsGridview.smoothScrollToPosition(0);
    }

    /**
     * The progress indicator is toggled together with the header and grid, so they never show at
     * the same time.
     */
    public void hideContentWhileLoading(boolean hidden) {
        setProgressVisible(hidden);

        if (hidden) {
            myIconsGridview.setVisibility(View.INVISIBLE);
            header.setVisibility(View.INVISIBLE);
        } else {
            header.setVisibility(View.VISIBLE);
            myIconsGridview.setVisibility(View.VISIBLE);
        }
    }

    private void showNoCreatedIcons(){
        // Reads the created list directly, so userProfileIcons must already be loaded.
        if(isCreatedIcons && userProfileIcons.getIcons().size() <= 0){
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.INVISIBLE);
        }
    }

    ////////// DialogListener Section
    DetailServerIconFragmentDialog.DetailIconFragmentDialogListener detailIconFragmentDialogListener = new DetailServerIconFragmentDialog.DetailIconFragmentDialogListener() {

        @Override
        public void onSaveItemListener(boolean isSaved, Icon icon) {
            if (icon != null) {
                // Updates the saved list in place. The grid is redrawn only while the saved tab is
                // showing, because otherwise it shows the created list.
                if (isSaved) {
                    userProfileIcons.addDownloadedIcons(icon);
                } else {
                    userProfileIcons.removeDownloadedIconById(icon.getIconId());
                }
                GalleryManager.updateIconFromDetailIcon(icon, 3);
                if (!isCreatedIcons) {
                    myIconsGridAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onRemoveItemListener(Icon icon) {
            if (icon != null) {
                // Removes the icon locally, then hard-invalidates the cache and reads it with a
                // null handler, so the grid keeps this local change rather than a reloaded result.
                userProfileIcons.removeIconById(icon.getIconId());
                MyProfileDiskCache dc = new MyProfileDiskCache(ContextManager.get());
                dc.hardInvalidate();
                dc.getContent(null);

                if (isCreatedIcons) {
                    myIconsGridAdapter.notifyDataSetChanged();
                }

                showNoCreatedIcons();
            } else {
                /* Create cache object */
                MyProfileDiskCache dc = new MyProfileDiskCache(ContextManager.get());
                dc.softInvalidation();
                dc.getContent(myIconsHandler);
            }
        }

        @Override
        public void onYourockItemListener(boolean positive) {
            if (isAdded()) {
                // Adds 1 when positive is false and subtracts 1 when it is true, e.g. 5 becomes 6
                // or 4.
                int newYouRocks = (!positive ? 1 : -1) + userProfileIcons.getYourocks();
                userProfileIcons.setYourocks(newYouRocks);
                yourocks_button.setText(TextViewUtils.generateSpannableStringTypefaces(getString(R.string.galeria_boton_yourocks, userProfileIcons.getYourocks())
                        , new String[]{"fonts/Lato-Regular.ttf", "fonts/Lato-BlackItalic.ttf"}));
            }
        }
    };

    CreateNewIconFragmentDialog.CreateNewIconListener createNewIconListener = new CreateNewIconFragmentDialog.CreateNewIconListener() {
        @Override
        public void createNewIcon(String urlImageIcon) {
            // Rereads the cache without invalidating it first and redraws through myIconsHandler.
            MyProfileDiskCache dc = new MyProfileDiskCache(ContextManager.get());
            dc.getContent(myIconsHandler);
        }
    };
}
