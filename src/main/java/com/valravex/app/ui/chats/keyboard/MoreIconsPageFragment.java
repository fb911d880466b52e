/*
 * Keyboard page with two text buttons, one for public icons and one for set phrases. The phrases
 * button is enabled or disabled by a flag passed through newInstance. Clicks are logged to
 * analytics and passed to a Listener, but only when setListener has supplied one. With no listener
 * set, a click does nothing, not even the analytics event.
 */
package com.valravex.app.ui.chats.keyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.ui.BaseFragment;
import com.torravio.android.utils.resources.TypefaceUtils;

public class MoreIconsPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the phrases-enabled flag. It is stored in the arguments Bundle so it is
     * still there when the fragment is recreated.
     */
    public static final String EXTRA_SET_PHRASES_ENABLED =
            "MoreIconsFragment:setPhrasesEnabled";

    private Listener mListener;

    /**
     * Use this factory rather than the constructor: onCreateView reads the flag from the
     * arguments, which are set here.
     */
    public static Fragment newInstance(boolean setPhrasesEnabled) {

        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_SET_PHRASES_ENABLED, setPhrasesEnabled);

        Fragment f = new MoreIconsPageFragment();
        f.setArguments(extras);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =
                inflater.inflate(R.layout.fragment_keyboard_more_icons, container, false);

        if (v != null) {
            TextView publicIcons = (TextView) v.findViewById(R.id.keyboard_public_icons);
            publicIcons.setOnClickListener(this);

            TextView setPhrases = (TextView) v.findViewById(R.id.keyboard_set_phrases);
            setPhrases.setOnClickListener(this);
            // A disabled phrases button ignores clicks, so onSetPhrasesClicked only comes when the
            // flag was true.
            setPhrases.setEnabled(getArguments().getBoolean(EXTRA_SET_PHRASES_ENABLED));

            TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", publicIcons, setPhrases);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // The listener check comes first, so the analytics events are sent only when a listener
        // will receive the click.
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.keyboard_public_icons:
                    AnalyticsManager.Instance.event("public_keyboard");
                    mListener.onPublicIconsClicked();
                    break;
                case R.id.keyboard_set_phrases:
                    AnalyticsManager.Instance.event("phrases_keyboard");
                    mListener.onSetPhrasesClicked();
                    break;
            }
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the pager's owner to open public icons or set phrases.
     */
    public interface Listener {
        void onPublicIconsClicked();

        void onSetPhrasesClicked();
    }
}
