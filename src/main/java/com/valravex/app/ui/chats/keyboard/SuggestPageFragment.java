/*
 * Renders one page of suggested icons, filling up to four RotatingView slots from iconsList. Taps
 * go through a DoubleTapChecker. A single tap notifies the click listener and either animates the
 * icon or, for sponsored icons, opens the detail flow. It then logs analytics with page and global
 * position, and posts a tutorial event the first time. A double tap only animates. A long press
 * opens the icon's detail dialog, and either passes section and position data for sponsored icons
 * or plays the icon's sound. All page state comes from the four-argument constructor.
 */
package com.valravex.app.ui.chats.keyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadTutorialEvent;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.model.AnalyticIconModel;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.chats.DoubleTapChecker;
import com.valravex.app.ui.chats.IconsSuggestBarView;
import com.valravex.app.ui.gallery.DetailIconMainFragmentDialog;
import com.valravex.app.ui.gallery.RotatingView;
import com.torravio.android.utils.ui.ViewUtils;

import java.util.List;

public class SuggestPageFragment extends BaseFragment implements View.OnLongClickListener {

    /**
     * Keys for the bundle passed to the detail dialog for sponsored icons.
     */
    private static final String SECTION = "SECTION";
    private static final String NUMPAGE = "NUMPAGE";
    private static final String GLOBALPOSITION = "GLOBALPOSITION";
    private List<Icon> iconsList;

    /**
     * Zero-based page index; analytics receive it as numPage + 1.
     */
    private int numPage;
    private SuggestMode suggestMode;
    private IconsSuggestBarView.OnIconClickListener mItemClickListener;
    private DoubleTapChecker mDoubleTapChecker;

    public static Fragment newInstance(List<Icon> iconsList, int numPage, SuggestMode suggestMode,
            IconsSuggestBarView.OnIconClickListener itemClickListener) {
        return new SuggestPageFragment(iconsList, numPage, suggestMode, itemClickListener);
    }

    /**
     * Handles a tap that DoubleTapChecker treats as single.
     */
    private View.OnClickListener onSingleTap = new View.OnClickListener() {
        @Override public void onClick(View view) {
            String globalPosition = getGlobalPosition((RotatingView) view);
            if (((RotatingView) view).getIcon().isSponsored()) {
                mItemClickListener.onIconClicked(((RotatingView) view).getIcon());
                // Sponsored icons open the detail dialog and its analytics through onLongClick
                // instead of animating.
                onLongClick(view);
            } else {
                mItemClickListener.onIconClicked(((RotatingView) view).getIcon());
                ((RotatingView) view).animateView();
            }

            AnalyticIconModel icon = getDataIcon((RotatingView) view);

            // "sis" is logged in REGULAR mode and "fis" in FINDER mode; any other mode logs
            // nothing.
            if (suggestMode == SuggestMode.REGULAR) {
                CuzzAnalyticsManager.get()
                        .statisticsCuzz("sis", icon, String.valueOf(numPage + 1), globalPosition);
            } else if (suggestMode == SuggestMode.FINDER) {
                CuzzAnalyticsManager.get()
                        .statisticsCuzz("fis", icon, String.valueOf(numPage + 1), globalPosition);
            }

            if (!PreferencesTutorialManager.getShowKeyboardIconDoubleTapTutorial()) {
                // The flag is saved before posting, so the double-tap tutorial event is sent only
                // once.
                PreferencesTutorialManager.saveShowKeyboardIconDoubleTapTutorial(true);
                BusProvider.getInstance()
                        .post(new LoadTutorialEvent("navigation:showKeyboardDoubleTapTutorial"));
            }
        }
    };

    /**
     * A double tap only animates the icon; it neither notifies the listener nor logs analytics.
     */
    private View.OnClickListener onDoubleTap = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (view != null) {
                ((RotatingView) view).animateView();
            }
        }
    };

    /**
     * Leaves iconsList null, so buildIcons binds no slots.
     */
    public SuggestPageFragment() {
    }

    public SuggestPageFragment(List<Icon> iconsList, int numPage, SuggestMode suggestMode,
            IconsSuggestBarView.OnIconClickListener itemClickListener) {
        this.iconsList = iconsList;
        this.numPage = numPage;
        this.suggestMode = suggestMode;
        this.mItemClickListener = itemClickListener;
        this.mDoubleTapChecker = new DoubleTapChecker();
        // The checker receives both listeners and decides which one a tap invokes.
        mDoubleTapChecker.setOnTap(onSingleTap);
        mDoubleTapChecker.setOnDoubleTap(onDoubleTap);

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view =
                (LinearLayout) inflater.inflate(R.layout.item_suggest_icon, container, false);
        buildIcons(view);
        return view;
    }

    @Override public void onResume() {
        super.onResume();
    }

    private void buildIcons(View view) {

        if (iconsList != null) {

            for (int i = 0; i < iconsList.size(); i++) {
                View icon_image = view.findViewById(R.id.firstSuggerestedIcon);

                // Index 0 and any index not listed keep the first slot.
                switch (i) {
                    case 1:
                        icon_image = view.findViewById(R.id.secondSuggerestedIcon);
                        break;
                    case 2:
                        icon_image = view.findViewById(R.id.thirdSuggerestedIcon);
                        break;
                    case 3:
                        icon_image = view.findViewById(R.id.fourthSuggerestedIcon);
                        break;
                }

                ((RotatingView) icon_image).initRotatingView(iconsList.get(i));

                icon_image.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        mDoubleTapChecker.tap(view);
                    }
                });
                // A slot is made visible only when an icon is bound to it; unused slots keep their
                // layout visibility.
                icon_image.setVisibility(View.VISIBLE);
                icon_image.setOnLongClickListener(this);
            }
        }
    }

    private AnalyticIconModel getDataIcon(RotatingView view) {
        AnalyticIconModel icon = new AnalyticIconModel();
        icon.setIdIcon(view.getIcon().getIconId());
        // Only the icon's first keyword goes into the analytics record.
        icon.setKeyword(view.getIcon().getKeyword(0));
        return icon;
    }

    @Override public boolean onLongClick(View view) {
        boolean sponsored = ((RotatingView) view).getIcon().isSponsored();

        String globalPosition = getGlobalPosition((RotatingView) view);
        globalPosition = getGlobalPosition((RotatingView) view);

        AnalyticIconModel iconData = getDataIcon((RotatingView) view);
        Icon icon = ((RotatingView) view).getIcon();

        if (sponsored) {
            Bundle bundle = new Bundle();
            if (suggestMode == SuggestMode.REGULAR) {
                CuzzAnalyticsManager.get()
                        .statisticsCuzz("sid", iconData, String.valueOf(numPage + 1), globalPosition);
                // SECTION is 0 for REGULAR and 1 for FINDER. In any other mode the bundle is
                // passed empty.
                bundle.putInt(SECTION, 0);
                bundle.putInt(NUMPAGE, numPage);
                bundle.putString(GLOBALPOSITION, globalPosition);
            } else if (suggestMode == SuggestMode.FINDER) {
                CuzzAnalyticsManager.get()
                        .statisticsCuzz("fid", iconData, String.valueOf(numPage + 1), globalPosition);
                bundle.putInt(SECTION, 1);
                bundle.putInt(NUMPAGE, numPage);
                bundle.putString(GLOBALPOSITION, globalPosition);
            }
            DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity) getActivity(),
                    icon, bundle);
        } else {
            DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity) getActivity(),
                    icon, null);
            // Non-sponsored icons play their sound, if any, and log "sib" regardless of mode.
            if (icon.hasSound()) {
                icon.playAudio(getActivity());
            }
            CuzzAnalyticsManager.get()
                    .statisticsCuzz("sib", iconData, String.valueOf(numPage + 1), globalPosition);
        }

        // getActivity can be null once the fragment is detached, so the keyboard is hidden only
        // when it is attached.
        if (getActivity() != null) {
            ViewUtils.hideKeyboard(getActivity().getWindow().getDecorView().getWindowToken());
        }

        // Returning true consumes the long press.
        return true;
    }

    /**
     * Returns a 1-based position across all pages, with four slots per page: numPage * 4 + i + 1.
     * For example, page 2 and slot index 1 give 2 * 4 + 1 + 1 = 10. It returns "-1" when the view
     * is null or no icon id matches; if several match, the last one wins.
     */
    private String getGlobalPosition(RotatingView view) {
        int globalPosition = -1;
        if (view != null) {
            for (int i = 0; i < iconsList.size(); i++) {
                if (iconsList.get(i).getIconId() == view.getIcon().getIconId()) {
                    globalPosition = numPage * 4 + i + 1;
                }
            }
        }
        return String.valueOf(globalPosition);
    }

    public List<Icon> getListIcons() {
        return iconsList;
    }
}
