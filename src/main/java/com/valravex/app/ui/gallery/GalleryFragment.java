/*
 * Hosts the gallery's three tabs (own icons, trending icons, public icons) in a ViewPager with a
 * TabPageIndicator. Tapping the current tab again scrolls that tab's list back to the top.
 * Changing pages hides the keyboard and logs analytics for the trending and public tabs. Two
 * one-time tutorial dialogs are shown. The trending tutorial appears when the pager comes to rest
 * on the trending tab. The create-icon tutorial appears when a PositionIconTutorialEvent arrives
 * on the Otto bus, placed at the coordinates it carries. A stored preference flag limits each
 * tutorial to a single showing. Bus registration spans onCreate to onDestroy.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactViewPagerFragmentAdapter;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.PositionIconTutorialEvent;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.dialog.TutorialCustomDialog;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.torravio.android.utils.ui.ViewUtils;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.TabPageIndicator;

public class GalleryFragment extends BaseFragment implements TabPageIndicator.OnTabReselectedListener,
        ViewPager.OnPageChangeListener {
    
    @SuppressWarnings("unused")
    private static final String TAG = GalleryFragment.class.getSimpleName();

    public final static int NUM_ITEM_PER_PAGE = 20;
    /**
     * TAB_TITLE and TAB_ICONS are index-aligned with the fragments array built in onCreateView;
     * positions 0, 1 and 2 used elsewhere depend on this order.
     */
    private static final int[] TAB_TITLE = {
            R.string.galeria_pestana_mis_icons,
            R.string.galeria_pestana_trending_icons,
            R.string.galeria_pestana_icons_publicos
    };

    private static final int[] TAB_ICONS = {
    	R.drawable.tab_my_icons_selector,
    	R.drawable.tab_trending_icons_selector,
    	R.drawable.tab_public_icons_selector
    };
     
    /**
     * The tab fragments are kept as fields so onTabReselected can reach them; they are recreated
     * whenever the view is.
     */
    private GalleryMyIconsTabFragment galleryMyIconsTabFragment;
    private GalleryTrendingTabFragment galleryTrendingTabFragment;
    private GalleryPublicTabFragment galleryPublicTabFragment;
    /**
     * Saved in onAttach and used as the context for dialogs, the pager adapter and the window
     * token.
     */
    private Activity activity;
    
    /**
     * Screen coordinates from the latest bus event, read as left and top margins of the
     * create-icon popup.
     */
    private int[] positionIconTutorial;

    public static BaseFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so events are received even while the
        // view is torn down and rebuilt.
        BusProvider.getInstance().register(this);
    }

    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contacts, container, false);
        if (v != null) {
		
        	// New tab fragments are made on each view creation, replacing any earlier references.
        	galleryMyIconsTabFragment = GalleryMyIconsTabFragment.newInstance();
        	galleryTrendingTabFragment = GalleryTrendingTabFragment.newInstance();
        	galleryPublicTabFragment = GalleryPublicTabFragment.newInstance();
    		   		  		           
            Fragment[] fragments = new Fragment[] {
            		galleryMyIconsTabFragment,
            		galleryTrendingTabFragment,
            		galleryPublicTabFragment
            		};
            
            //Init of the Fragment Adapter to manage the ViewPager and Fragment lifecycle
    		ContactViewPagerFragmentAdapter adapter = new ContactViewPagerFragmentAdapter(
                    activity, getChildFragmentManager(), TAB_TITLE, TAB_ICONS, fragments);

            ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
            pager.setAdapter(adapter);
            // With three pages, a limit of 3 keeps every tab alive while another is shown.
            pager.setOffscreenPageLimit(3);

            TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
            indicator.setViewPager(pager);

            //Custom page change and reselection events
            indicator.setOnTabReselectedListener(this);
            indicator.setOnPageChangeListener(this);
        }
        return v;
    }

    @Override
    public void onTabReselected(int position) {
        // Positions follow the fragments order: 0 own icons, 1 trending, 2 public; any other
        // position does nothing.
        switch (position) {
            case 0:
                galleryMyIconsTabFragment.scrollUpList();
                break;
            case 1:
            	galleryTrendingTabFragment.scrollUpList();
                break;
            case 2:
            	galleryPublicTabFragment.scrollUpList();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of exactly 0 means the pager is at rest on position, not mid-swipe. Resting on
        // page 1 (trending) therefore tries the trending tutorial, and the preference flag stops
        // repeats, since this callback can fire many times.
        if (positionOffset == 0) {
            switch (position) {
                case 1:
                	showTrendingTutorial(R.layout.tutorial_trending_layout);
                	break;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    	// Any page change closes the soft keyboard before logging the switch.
    	ViewUtils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken());
    	
    	eventFlurryGallery(position);
    }

    private void showCreateIconTutorial(int layout) {
        // The flag is saved as true right after show, so the tutorial never reappears, even if it
        // is closed without tapping.
        if (!PreferencesTutorialManager.getCreateIconTutorial()){
            final TutorialCustomDialog tutorialCustomDialog = new TutorialCustomDialog(activity, layout);

            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Requires positionIconTutorial to be set first, which onPositionIconTutorialEvent
            // does before calling this method.
            layoutParam.setMargins(positionIconTutorial[0], positionIconTutorial[1], 0, 0);
            LinearLayout create_icon = (LinearLayout) tutorialCustomDialog.findViewById(R.id.popup_create_icon);
            create_icon.setLayoutParams(layoutParam);
            
            TextView title1 = (TextView) tutorialCustomDialog.findViewById(R.id.title_create_icon_gallery);
            title1.setText(styleTitle());
            TypefaceUtils.setTypeface(title1, "fonts/Lato-Regular.ttf");
            
            final LinearLayout createIconTutorialLayout = (LinearLayout)tutorialCustomDialog.findViewById(R.id.createIconTutorialLayout);
            // Tapping anywhere in the tutorial layout dismisses the dialog.
            createIconTutorialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tutorialCustomDialog.dismiss();
                }
            });
            
            tutorialCustomDialog.show();
            PreferencesTutorialManager.saveCreateIconTutorial(true);
        }
    }
    
    private CharSequence styleTitle() {
        final String text = getString(R.string.tutorial_create_icon_galeria_titulo);
        // Applies the single tutorial_text_11 style to the localized title text.
        return TextViewUtils.generateSpannableString(text, new int[]{R.style.tutorial_text_11});
    }
    
    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is not found, leaving the result at 0 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int i) { }

    /**
     * Position 1 logs "trending_gallery" and 2 logs "public_gallery"; the own-icons tab (0) logs
     * nothing.
     */
    private void eventFlurryGallery(int galleryFlurry ){      
        switch (galleryFlurry) {
        case 1:
        	AnalyticsManager.Instance.event("trending_gallery");
        	break;
        case 2:
        	AnalyticsManager.Instance.event("public_gallery");
        	break;
        default:
        	break;
        }
    }
    
    /**
     * Otto calls this for each posted PositionIconTutorialEvent; the position is stored first
     * because showCreateIconTutorial reads it.
     */
    @Subscribe public void onPositionIconTutorialEvent(final PositionIconTutorialEvent positionIcon){
		positionIconTutorial = positionIcon.positionIconTutorial;
        showCreateIconTutorial(R.layout.tutorial_create_icon_layout);
    }

    private void showTrendingTutorial(int layout) {
        // Same once-only rule as the create-icon tutorial, using its own preference flag.
        if (!PreferencesTutorialManager.getShowTrendingTutorial()) {
            final TutorialCustomDialog tutorialCustomDialog = new TutorialCustomDialog(activity, layout);
            TextView title = (TextView) tutorialCustomDialog.findViewById(R.id.title);
            TextView subtitle = (TextView) tutorialCustomDialog.findViewById(R.id.subtitle);
            TextView yourock = (TextView) tutorialCustomDialog.findViewById(R.id.yourock);
            TextView subtitle_yourock = (TextView) tutorialCustomDialog.findViewById(R.id.subtitle_yourock);
            TextView button_trending = (TextView) tutorialCustomDialog.findViewById(R.id.button_trending);
            
            TypefaceUtils.setTypeface(title, "fonts/Lato-Bold.ttf");
            TypefaceUtils.setTypeface(subtitle, "fonts/Lato-Regular.ttf");
            TypefaceUtils.setTypeface(yourock, "fonts/Lato-BlackItalic.ttf");
            TypefaceUtils.setTypeface(subtitle_yourock, "fonts/Lato-Regular.ttf");
            TypefaceUtils.setTypeface(button_trending, "fonts/Lato-Bold.ttf");

            // The dismiss listener is attached after show; only the trending button closes this
            // dialog in the shown code.
            tutorialCustomDialog.show();

            button_trending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tutorialCustomDialog.dismiss();
                } 
            });
            PreferencesTutorialManager.saveShowTrendingTutorial(true);
        } 
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus stops delivering events to this fragment
        // once it is destroyed.
        BusProvider.getInstance().unregister(this); 
    }
}
