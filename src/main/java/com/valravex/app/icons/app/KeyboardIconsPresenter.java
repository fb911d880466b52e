/*
 * Turns a count of icons already shown into a page number and asks the interactor for that page,
 * handing each result to the view.
 */
package com.valravex.app.icons.app;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.interactors.GetIconsInteractor;
import com.valravex.app.model.Icon;

import java.util.List;

public class KeyboardIconsPresenter {

    public static final int PAGE_SIZE = 20;
    private GetIconsInteractor interactor;
    private KeyboardIconsView view;


    public KeyboardIconsPresenter(KeyboardIconsView view, GetIconsInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    public void getIcons(int alreadyLoaded) {
        // Pages are 1-based: 0 loaded gives page 1, 20 gives page 2, and 25 gives 25 / 20 + 1 = 2.
        int page = (alreadyLoaded / PAGE_SIZE) + 1;

        interactor.getIcons(page, PAGE_SIZE, new AsyncHandler<List<Icon>>() {
            @Override
            public void onResult(List<Icon> result) {
                view.displayIcons(result);
            }
        });
    }
}
