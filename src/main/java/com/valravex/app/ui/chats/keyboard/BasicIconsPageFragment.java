/*
 * Keyboard page that shows the basic icons in a grid, loaded through an injected interactor, and
 * can overlay a tutorial on that grid. The fragment injects itself in onCreate before onCreateView
 * needs the interactor, and it passes a stored click listener to the grid handler when the view is
 * built. Once resumed, it listens on the shared event bus for a tutorial event, adds a closable
 * overlay over the grid and styles the overlay's title.
 */
package com.valravex.app.ui.chats.keyboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadTutorialEvent;
import com.valravex.app.icons.app.IconsGridHandler;
import com.valravex.app.icons.interactors.GetBasicIconsInteractor;
import com.valravex.app.ui.App;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.tutorial.TutorialCustomView;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class BasicIconsPageFragment extends BaseFragment implements ClickableItemsAdapterView {

	@Inject
	GetBasicIconsInteractor mInteractor;
	
	/**
	 * Read only in onCreateView, so a listener set after the view exists never reaches the grid
	 * handler.
	 */
	private AdapterView.OnItemClickListener mItemClickListener;
	
	 private Activity activity;
	 
	 private FrameLayout view;
	
	
	public static Fragment newInstance() {
		return new BasicIconsPageFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((App) getActivity().getApplication()).inject(this);
	}
	
	 @Override
     public void onAttach(Activity activity) {
         super.onAttach(activity);
         // Kept to build the tutorial overlay's view later.
         this.activity= activity;
     }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		 // Kept as a field so showKeyboardTutorial can add the overlay to it. The layout root must
		 // be a FrameLayout, or the cast fails.
		 view = (FrameLayout) inflater.inflate(R.layout.gridview_icons, container,false );
	
		GridView grid = (GridView) view.findViewById(R.id.gridview);
		
		LogD.d("TTTTTTTT","YOU: " + mInteractor.getClass().toString()); 
		
		// The handler is not stored in a field, so the click listener has to be set here, while
		// the view is being created.
		IconsGridHandler mGridHandler = new IconsGridHandler(getActivity(), grid, this.mInteractor);
		mGridHandler.setOnItemClickListener(mItemClickListener);
		
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bus events reach this fragment only after its first onResume, and it stays registered
		// until onDestroy.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}
	
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}
	
	@Subscribe
	public void onLoadTutorialEvent (LoadTutorialEvent event){
	
		
		// Only this exact key shows the tutorial, and any other LoadTutorialEvent is ignored.
		if(event.keyEvent.equals("navigation:showKeyboardTutorial")){
			showKeyboardTutorial();
		}

	}
	
	private void showKeyboardTutorial(){
		
		final TutorialCustomView tutorialCustomView = new TutorialCustomView(activity, R.layout.tutorial_keyboard_layout);
    	// Index 1 places the overlay above the first child, the grid, so the layout must already
    	// hold at least one child. MATCH_PARENT makes the overlay cover the whole page.
    	view.addView(tutorialCustomView, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    	
    	
    	TextView title = (TextView) tutorialCustomView.findViewById(R.id.title_create_icon_keyboard);
    	ImageView button_close = (ImageView) tutorialCustomView.findViewById(R.id.button_close);
    	
		
    	title.setText(styleTitle(R.string.tutorial_create_icon_teclado_titulo));
		TypefaceUtils.setTypeface(title, "fonts/Lato-Regular.ttf");
		
		button_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	// The overlay is hidden, not removed, so each later tutorial event adds another
            	// overlay.
            	tutorialCustomView.setVisibility(View.GONE);
            }
        });
		
		// Consumes clicks so they don't reach the grid underneath the tutorial
		tutorialCustomView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            	
            }
        });
		
	}
	
	/**
	 * Resolves the string resource and applies the tutorial text style to the whole string through
	 * a spannable.
	 */
	private CharSequence styleTitle(int text) {

	     final String rawText = getString(text);
	     return TextViewUtils.generateSpannableString(rawText, new int[]{R.style.tutorial_text_11});

	   }
 
}
