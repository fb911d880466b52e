/*
 * Builds a horizontally scrollable row of tabs, each with a title and an icon read from array
 * resources, inside the inflated view_custom_tab_host layout. Tapping a tab moves the ViewPager
 * given to setViewPager to that page and raises flagOnClickTab. scrollTab and chageBackgroundTabs
 * take a page position, so the row can be scrolled and re-highlighted to match. A tutorial
 * preference makes the first tab start highlighted only on the first construction, and that
 * highlight is dropped once another tab is selected.
 */
package com.valravex.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.valravex.app.R;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.torravio.android.utils.logging.LogD;

import java.util.ArrayList;

/**
 * Barra de tabs desplazable del keyboard, sincronizada con un ViewPager.
 */
public class KeyboardCustomTabHostView extends LinearLayout {

    private Context context;

    private LinearLayout content;

    /**
     * Built once in the constructor; it holds fewer tabs than there are titles if one fails to
     * build.
     */
    private KeyboardCustomTabView[] tabs;

    private LayoutInflater inflater;

    private HorizontalScrollView horizontalScrollView;

    // viewpager actual
    private ViewPager pager;

    /**
     * Raised by every tab tap; nothing in this class clears it, so callers reset it through
     * setFlagOnClickTab.
     */
    private boolean flagOnClickTab = false;


    public boolean isFlagOnClickTab() {
        return flagOnClickTab;
    }
    public void setFlagOnClickTab(boolean flagOnClickTab) {
        this.flagOnClickTab = flagOnClickTab;
    }

    public KeyboardCustomTabHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflater = LayoutInflater.from(context);

        // Inflated with attachToRoot true, so the returned view is this host and the lookups
        // search its new children.
        View view = inflater.inflate(R.layout.view_custom_tab_host, this, true);
        if (view != null) {
            content = (LinearLayout)view.findViewById(R.id.contentTabHostView);
            horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        }
        // True only while the highlight preference is still unset, that is, before
        // saveIconTabHighlight(true) below has ever run.
        final boolean first;
        if (PreferencesTutorialManager.getIconTabHighlight()==false){
            first=true;
        } else {first=false;}
        // Built before the preference is saved below, so createTabs picks the icon set that
        // matches first.
        tabs = createTabs();
        // agrego los tabs creados
        for (int i = 0; i < tabs.length; i++){
            if (i==0){
                // Tab 0's tag records the highlight: 0 means still highlighted, 1 means plain; the
                // other tabs get no tag.
                tabs[i].setTag(0);

                if (first){
                    tabs[i].getTitleTab().setTextColor(getResources().getColorStateList(R.drawable.selector_keyboard_create_icon_text));
                } else {
                    tabs[i].setTag(1);
                }
                tabs[i].setSelected(true);
            }
            addTab(tabs[i]);
            // Copied into a final local so each listener keeps its own index.
            final int position = i;
            tabs[position].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Requires setViewPager to have been called before any tap.
                    pager.setCurrentItem(position);
                    flagOnClickTab = true;

                }
            });
        }
        // Saved after all tabs are built, so later constructions start with tag 1 and the second
        // icon set.
        if (first){
            PreferencesTutorialManager.saveIconTabHighlight(true);
        }

    }

    public KeyboardCustomTabHostView(Context context) {
        this(context, null);
    }

    public void chageBackgroundTabs(int position) {
        for (int z = 0 ; z < tabs.length; z++){
            // equals is identity here, as neither this tab class nor View overrides it, so only
            // the tab at position is selected; a position outside the array throws.
            if (tabs[z].equals(tabs[position])) {
                tabs[z].setSelected(true);
            } else {
                tabs[z].setSelected(false);
                if (z==0){
                    // The cast relies on the tag set in the constructor; once switched to 1, the
                    // highlight is never restored.
                    if ((Integer) tabs[0].getTag() == 0) {
                        tabs[z].getTitleTab().setTextColor(getResources().getColorStateList(R.drawable.selector_keyboard_tabs_text));
                        tabs[z].setImage(R.drawable.keyboard_create_icon2);
                        tabs[z].setTag(1);

                        tabs[z].setSelected(true);
                        tabs[z].setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Agrega un nuevo tab a la lista
     */
    public void addTab(KeyboardCustomTabView tab) {
        // Tabs are appended in call order, each wrapped to its own size.
        content.addView(tab, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Instancia todos los tabs
     */
    private KeyboardCustomTabView[] createTabs() {
        // INICIALIZAR TABS
        String[] itemsText = context.getResources().getStringArray(R.array.keyboard_titles);
        int[] itemsIcons;
        // Same preference check as first in the constructor.
        if (PreferencesTutorialManager.getIconTabHighlight()==false){
            itemsIcons=getResourcesArray(context, R.array.keyboard_icons);
        }   else{
            itemsIcons=getResourcesArray(context, R.array.keyboard_icons2);
        }


        ArrayList<KeyboardCustomTabView> arrayTabs = new ArrayList<>();
        // A title with no matching icon, or an icon that fails to load, throws; the exception is
        // logged and that tab is skipped.
        for (int i = 0; i < itemsText.length; i++) {
            try {
                KeyboardCustomTabView tab = new KeyboardCustomTabView(context, null);
                tab.setText(itemsText[i]);
                tab.setImage(itemsIcons[i]);
                arrayTabs.add(tab);
            } catch (Exception e) {
                LogD.e(KeyboardCustomTabHostView.class.getSimpleName(), "NULLLLLLO");
            }
        }

        return arrayTabs.toArray(new KeyboardCustomTabView[0]);
    }

    /**
     * Obtiene resources array
     */
    private int[] getResourcesArray(Context context, int arrayRes) {
        TypedArray ta = context.getResources().obtainTypedArray(arrayRes);
        int[] resArray = new int[ta.length()];
        for (int i = 0; i < resArray.length; i++) {
            // Entries that are not resource references become -1, which setImage cannot load.
            resArray[i] = ta.getResourceId(i, -1);
        }
        // Recycled once read, as TypedArray requires.
        ta.recycle();
        return resArray;
    }

    /**
     * Establece el viewpager cuyas paginas seran seleccionadas de acuerdo al tab pulsado.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
    }

    public void scrollTab(int position, float positionOffset) {
        // An offset of 0 means the pager rests on a page, so no scroll happens.
        if (!(positionOffset == 0)) {
            if (position >= 0 && position < tabs.length) {

                // Uses the width of the tab at position for every tab: with 120 px tabs, position
                // 2 and offset 0.5 give 120 × 2.5 = 300 px.
                double result = (double) tabs[position].getWidth() * (position + positionOffset);
                horizontalScrollView.smoothScrollTo((int)result, 0);
                LogD.d("poyaca", "result " + String.valueOf(result));
            }
        }
    }

}
