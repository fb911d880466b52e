/*
 * Shows two contact lists as tabs in a ViewPager: contacts who use the app (CuzzContact) and
 * device contacts who don't (DeviceContact). When the host activity is ready, contacts are always
 * loaded from the database in the background. If a device contact sync is already running, the
 * fragment also hooks into that sync. Both paths hand their two lists to adaptList, which removes
 * adjacent duplicate ids and passes the lists to the child fragments. The refresh menu item starts
 * a new device sync, and setRefreshComplete clears the spinners on both children.
 */
package com.valravex.app.ui.contact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactViewPagerFragmentAdapter;
import com.valravex.app.loaders.HandlerInterface;
import com.valravex.app.loaders.LoadContactsFromDataBaseTask;
import com.valravex.app.loaders.LoadContactsFromDevice;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.utils.AsyncTaskCompat;
import com.torravio.android.utils.ui.ViewUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class ContactsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = ContactsFragment.class.getSimpleName();

    /**
     * Tab order must match the fragments array built in onCreateView: index 0 is the cuzzers list
     * and index 1 is the list without cuzz.
     */
    private static final int[] TAB_TITLE = new int[]{R.string.contactos_pestana_amigos_con_cuzz, R.string.contactos_pestana_amigos_sin_cuzz};

    /**
     * Both tabs use the same selector drawable. The array needs the same length as TAB_TITLE,
     * since the adapter receives both arrays side by side.
     */
    private static final int[] TAB_ICONS = {R.drawable.contact_icon_tab_selector, R.drawable.contact_icon_tab_selector};

    private ContactCuzzerFragment contactCuzzerFragment;

    private ContactWithoutCuzzFragment contactWithoutCuzzFragment;

    /**
     * Saved in onAttach and used in three places: as the adapter's context, as the context for a
     * manual sync, and to get a window token when hiding the keyboard.
     */
    private Activity activity;

    public static BaseFragment newInstance() {
        return new ContactsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and the refresh item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        if (view != null) {

            // Each child gets a back reference to this fragment through setMainFragment. The two
            // fields are read by every load callback and refresh method, so those calls depend on
            // onCreateView having run first.
            contactCuzzerFragment = ContactCuzzerFragment.newInstance();
            contactCuzzerFragment.setMainFragment(this);
            contactWithoutCuzzFragment = ContactWithoutCuzzFragment.newInstance();
            contactWithoutCuzzFragment.setMainFragment(this);

            Fragment[] fragments = new Fragment[]{contactCuzzerFragment, contactWithoutCuzzFragment};
            // The child fragment manager is used because the two pages are nested inside this
            // fragment.
            ContactViewPagerFragmentAdapter mAdapter =
                    new ContactViewPagerFragmentAdapter(activity, getChildFragmentManager(), TAB_TITLE, TAB_ICONS, fragments);

            ViewPager mPager = (ViewPager) view.findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);

            TabPageIndicator mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
            mIndicator.setOnPageChangeListener(this);
        }
        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If a device sync is already in progress, it also reports to loadContactsFromSync.
        // Spinners are switched on after 500 ms on a Handler made on this thread, so the refresh
        // state shows while the sync finishes.
        if (LoadContactsFromDevice.isLoading()) {
            LoadContactsFromDevice.proccessContacts(getActivity(), loadContactsFromSync);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    contactCuzzerFragment.setRefreshing(true);
                    contactWithoutCuzzFragment.setRefreshing(true);
                }
            }, 500);
        }

        // The database load runs on every activity creation, whether or not a sync is in progress.
        LoadContactsFromDataBaseTask mLoaderTask = new LoadContactsFromDataBaseTask(loadContactsFromDatabaseHandler);
        mLoaderTask.execute();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected;
        switch (item.getItemId()) {
            case R.id.refresh_menu_icon:
                refreshContacts();
                isSelected = true;
                break;
            default:
                isSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isSelected;
    }

    /**
     * Handles the database load result. Results that arrive after the fragment is detached
     * (isAdded false) are dropped.
     */
    private HandlerInterface.HandlerCuzzersListInterface loadContactsFromDatabaseHandler =
            new HandlerInterface.HandlerCuzzersListInterface() {

                @Override public void onSuccess(ArrayList<CuzzContact> cuzzContacts, ArrayList<DeviceContact> noCuzzeresContacts) {
                    if (isAdded()) {
                        adaptList(cuzzContacts, noCuzzeresContacts);
                        // While a device sync is still running, the spinners stay on;
                        // loadContactsFromSync clears them when the sync delivers its lists.
                        if (!LoadContactsFromDevice.isLoading()) {
                            setRefreshComplete();
                        }
                    }
                }

                @Override public void onFailure() {
                    setRefreshComplete();
                }
            };

    /**
     * Handles a device sync result. On success it replaces both lists and always ends the refresh.
     */
    private HandlerInterface.HandlerCuzzersListInterface loadContactsFromSync =
            new HandlerInterface.HandlerCuzzersListInterface() {
                @Override public void onSuccess(ArrayList<CuzzContact> cuzzContacts, ArrayList<DeviceContact> noCuzzeresContacts) {
                    if (isAdded()) {
                        adaptList(cuzzContacts, noCuzzeresContacts);
                        setRefreshComplete();
                    }
                }

                @Override public void onFailure() {
                    setRefreshComplete();
                }
            };

    /**
     * Changes cuzzContacts in place before handing it on. Only neighbours with the same id are
     * removed, so ids [3,5,3] stay as they are. On an empty list, size()-1 is -1 and the loop is
     * skipped.
     */
    private void adaptList(ArrayList<CuzzContact> cuzzContacts, ArrayList<DeviceContact> noCuzzeresContacts) {
        // Drop consecutive duplicates (same id) from the cuzzers list
        for (int i = 0 ; i < cuzzContacts.size() - 1 ; i++) {
            final CuzzContact cuzzContact = cuzzContacts.get(i);
            final CuzzContact cuzzContactNext = cuzzContacts.get(i + 1);

            if (cuzzContact.getId() == cuzzContactNext.getId()) {
                cuzzContacts.remove(i+1);
                // Stepping back re-checks the same index against its new neighbour. For ids
                // [3,3,3,5]: index 1 is removed, then index 1 again, giving [3,5], and 3 vs 5 ends
                // the loop.
                i--;
            }
        }

        contactCuzzerFragment.setContactList(cuzzContacts);
        contactWithoutCuzzFragment.setContactList(noCuzzeresContacts);
    }

    private HandlerInterface.HandlerCuzzersListInterface loadContactsFromDevicehandler =
            new HandlerInterface.HandlerCuzzersListInterface() {

                @Override
                public void onSuccess(ArrayList<CuzzContact> cuzzContacts, ArrayList<DeviceContact> noCuzzeresContacts) {

                    LoadContactsFromDataBaseTask contactsFromDataBaseTask = new LoadContactsFromDataBaseTask(loadContactsFromDatabaseHandler);
                    AsyncTaskCompat.execute(contactsFromDataBaseTask);
                }

                @Override public void onFailure() {
                    if (LoadContactsFromDevice.isLoading()) {
                        setRefreshComplete();
                    }
                }
            };

    /**
     * Turns on both spinners first. The sync callback, whether it succeeds or fails, is what turns
     * them off.
     */
    protected void refreshContacts() {
        contactCuzzerFragment.setRefreshing(true);
        contactWithoutCuzzFragment.setRefreshing(true);
        LoadContactsFromDevice.proccessContacts(activity, loadContactsFromSync);
    }

    protected void setRefreshComplete() {
        contactCuzzerFragment.setRefreshComplete();
        contactWithoutCuzzFragment.setRefreshComplete();
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageSelected(int position) {
        // Switching tabs hides any open soft keyboard, using the window token of the activity's
        // decor view.
        ViewUtils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken());
    }

    @Override public void onPageScrollStateChanged(int state) {
    }
}
