/*
 * Serves a fixed set of pre-built fragments to a ViewPager, with a title string resource and an
 * icon resource for each tab's page indicator. The same position indexes all three arrays, and the
 * page count comes from tabTitles alone, so fragments and tabIcon need at least as many entries.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torravio.android.utils.ui.TextViewUtils;
import com.viewpagerindicator.IconPagerAdapter;

public class ContactViewPagerFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter
{
	/** Array de Titulos de la ViewPager */
	private int[] tabTitles;
	
	/** Array de los iconos del tab */
	private int[] tabIcon;
	
	/** Array de cada View que se va a mostrar en cada Page */
	private Fragment[] fragments;
	
	private Activity activity;
	
	
	public ContactViewPagerFragmentAdapter(Activity activity,FragmentManager fm,int[] tabTitles,int[] tabIcon,Fragment[] fragments)
	{
		super(fm);
		this.tabTitles = tabTitles;
		this.tabIcon = tabIcon;
		this.fragments = fragments;
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments[position];
	}

	@Override
	public int getCount()
	{
		return tabTitles.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) 
    {
        // The title is read from the string resource at this position and styled through
        // TextViewUtils, with the same Lato font given for both typeface arguments.
        return TextViewUtils.generateSpannableStringTypefaces(activity.getString(tabTitles[position]),"fonts/Lato-Regular.ttf","fonts/Lato-Regular.ttf");
    }

	@Override
	public int getIconResId(int index) 
	{
		return tabIcon[index]; 
	}

}
