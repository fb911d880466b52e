/*
 * Fetches suggested icons for a key and splits them into pager fragments of four. getIcons queues
 * the request on a single-worker executor and posts the interactor's result through a Handler
 * built in the constructor, so displayIcons runs on the constructing thread's Looper, which that
 * thread must have. The suggest mode from the latest getIcons call is kept and passed to every
 * page that getListFragments builds.
 */
package com.valravex.app.icons.app;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.icons.interactors.GetSuggestedIconsInteractor;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.chats.IconsSuggestBarView;
import com.valravex.app.ui.chats.keyboard.SuggestPageFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SuggestIconsPresenter {
    private SuggestedIconsView view;
    private GetSuggestedIconsInteractor interactor;
    private SuggestMode suggestMode;
    private Handler mHandler;
    private BlockingQueue<Runnable> mQueue;
    private ThreadPoolExecutor mExecutor;

    public SuggestIconsPresenter(SuggestedIconsView view, GetSuggestedIconsInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
        mHandler = new Handler();

        mQueue = new LinkedBlockingQueue<Runnable>();
        // One core and one maximum thread with an unbounded queue: requests run one at a time in
        // the order made, and the 5000 ms keep-alive does not end the core thread.
        mExecutor = new ThreadPoolExecutor(1, 1, 5000, TimeUnit.MILLISECONDS,mQueue);
    }

    public void getIcons(final String key, final SuggestMode suggestMode) {
        // Stored when the request is made rather than when it finishes, so getListFragments uses
        // the mode of the most recent call.
        this.suggestMode = suggestMode;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The pool has one worker, so this lowered priority stays for every later task it
                // runs.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                interactor.getIcons(key, suggestMode, new AsyncHandler<List<Icon>>() {
                    @Override
                    public void onResult(final List<Icon> result) {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.displayIcons(result);
                            }
                        });
                    }
                });

            }
        });

    }

    public void cancelPreviousTask() {
    }

    public List<Fragment> getListFragments(List<Icon> icons, IconsSuggestBarView.OnIconClickListener clickListener) {

        List<Fragment> fragments = new ArrayList<>();
        int numPage = 0;
        List<Icon> iconsForPage = new ArrayList<>();

        // Groups the icons into pages of four
        int numIconsForPage = 0;
        for (Icon icon : icons) {
            iconsForPage.add(icon);
            numIconsForPage++;
            // With 10 icons, pages 0 and 1 each get 4 here and the remaining 2 form page 2 below;
            // an empty list yields no fragments.
            if (numIconsForPage % 4 == 0) {
                Fragment fragment = SuggestPageFragment.newInstance(iconsForPage, numPage, suggestMode, clickListener);
                fragments.add(fragment);

                // A fresh list is started so the one just passed to the page is not changed
                // afterwards.
                iconsForPage = new ArrayList<>();
                numIconsForPage = 0;
                numPage++;
            }
        }
        if (numIconsForPage > 0) {
            Fragment fragment = SuggestPageFragment.newInstance(iconsForPage, numPage, suggestMode, clickListener);
            fragments.add(fragment);
        }
        return fragments;
    }
}
