/*
 * Shows the user's canned phrases from the local database in a list, with a header holding "new
 * phrase" and "edit" buttons and a one-time tutorial overlay. In onCreate it joins the event bus
 * and, unless a preference records that phrases were already downloaded, fetches them from the
 * server and saves each through SetPhraseSaver. Tapping a row does one of two things. Normally it
 * posts a SelectSetPhraseEvent with the phrase text. In delete mode it asks for confirmation,
 * sends a delete request, and on success removes the phrase from the database, the list and the
 * adapter. Phrases created elsewhere arrive as CreateNewSetPhraseEvent and are put at the top.
 */
package com.valravex.app.ui.chats.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.adapters.SetPhrasesAdapter;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.CreateNewSetPhraseEvent;
import com.valravex.app.bus.SelectSetPhraseEvent;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.model.ChatDatabaseHandler;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.chats.NewSetPhraseActivity;
import com.valravex.app.ui.chats.SetPhraseSaver;
import com.valravex.app.ui.tutorial.TutorialCustomView;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPhrasesPageFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = SetPhrasesPageFragment.class.getSimpleName();
    private ListView phraseList;
    private SetPhrasesAdapter mAdapter;
    /**
     * Context kept from onAttach; used to build the tutorial view and to read the delete prompt
     * string.
     */
    private Context activity;
    /**
     * Delete mode flag, flipped by the edit button; while true, row taps ask to delete instead of
     * selecting the phrase.
     */
    private boolean mImageDeleteAdded;
    /**
     * Phrases backing the adapter, loaded from the database when the view is created; new phrases
     * are prepended and deleted ones removed here.
     */
    private List<ChatMessage> mSetPhrases;
    private ChatDatabaseHandler mChatDatabaseHandler;
    /**
     * Root frame of the layout; the tutorial overlay is added into it as an extra child.
     */
    private FrameLayout view;

    public static Fragment newInstance() {
        return new SetPhrasesPageFragment();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the @Subscribe handler below receive events; it is paired with the
        // unregister in onDestroy.
        BusProvider.getInstance().register(this);
        this.mChatDatabaseHandler = new ChatDatabaseHandler();
        // Runs before any view exists; downloaded phrases go to storage through SetPhraseSaver and
        // are not added to mSetPhrases here.
        checkDownloadPhrases();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (FrameLayout) inflater.inflate(R.layout.fragment_set_phrases_page, container, false);
        phraseList = (ListView) view.findViewById(R.id.phrase_list);

        // When the list is missing, no adapter is built and mAdapter and mSetPhrases stay null.
        if (phraseList != null) {
            initHeader(inflater, phraseList);
            phraseList.setOnItemClickListener(this);
            phraseList.setAdapter(createSetPhrasesAdapter());
        }

        return view;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    private void initHeader(LayoutInflater inflater, final ListView v) {
        final View header = inflater.inflate(R.layout.header_set_phrases, v, false);
        TextView newSetPhrase = (TextView) header.findViewById(R.id.btn_new_set_phrase);
        TextView mySetPhrases = (TextView) header.findViewById(R.id.txt_my_set_phrases);
        TextView btnEditPhrases = (TextView) header.findViewById(R.id.btn_edit_phrase);
        header.getLayoutParams();

        newSetPhrase.setOnClickListener(this);
        btnEditPhrases.setOnClickListener(this);
        TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", newSetPhrase);
        TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", btnEditPhrases);
        TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", mySetPhrases);

        // The header is added as non-selectable and takes list position 0, so row positions are
        // one ahead of mSetPhrases indices; removePhrase therefore looks rows up with
        // getItemAtPosition.
        v.addHeaderView(header, null, false);

        // Posting defers the work until after layout, so the heights of the list and header are
        // measured. The overlay is bottom-aligned and its height is the list height minus the
        // header height plus 20 px. For example, a 800 px list with a 120 px header gives 700.
        header.post(new Runnable() {
            @Override public void run() {
                if (!PreferencesTutorialManager.getShowPhraseTutorial()) {
                    FrameLayout.LayoutParams params =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    v.getHeight() - header.getHeight() + 20);
                    params.gravity = Gravity.BOTTOM;
                    TutorialCustomView tutorialCustomView = showPhraseTutorial();
                    view.addView(tutorialCustomView, 1, params);
                    // The flag is saved right after the overlay is added, so the tutorial appears
                    // only once.
                    PreferencesTutorialManager.saveShowPhraseTutorial(true);
                }
            }
        });
    }


    private TutorialCustomView showPhraseTutorial() {
        final TutorialCustomView tutorialCustomView =
                new TutorialCustomView(activity, R.layout.tutorial_phrase_layout);

        TextView title1 = (TextView) tutorialCustomView.findViewById(R.id.title1);
        TextView title2 = (TextView) tutorialCustomView.findViewById(R.id.title2);
        TypefaceUtils.setTypeface(title1, "fonts/Lato-Bold.ttf");
        title2.setText(styleTitle());

        ImageView button_close = (ImageView) tutorialCustomView.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Closing only hides the overlay with GONE; it stays in the view hierarchy.
                tutorialCustomView.setVisibility(View.GONE);
            }
        });

        // An empty listener makes the overlay take taps, so they do not reach the phrase list
        // underneath.
        tutorialCustomView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //Capturo el click
            }
        });

        return tutorialCustomView;
    }

    private CharSequence styleTitle() {
        String header = getString(R.string.tutorial_chat_frases_hechas_2);

        // The three styles are matched by index to the parts of the tutorial string. The typeface
        // calls below address the same span indices 0, 1 and 2.
        SpannableString res = TextViewUtils.generateSpannableString(header,
                new int[] {
                        R.style.tutorial_chat_frases_hechas_1, R.style.tutorial_chat_frases_hechas_2,
                        R.style.tutorial_chat_frases_hechas_1
                });

        TextViewUtils.changeTypefaceToSpan(res, 0, "fonts/Lato-Light.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 1, "fonts/Lato-Bold.ttf");
        TextViewUtils.changeTypefaceToSpan(res, 2, "fonts/Lato-Light.ttf");

        return res;
    }

    private ListAdapter createSetPhrasesAdapter() {
        // Reads from the database each time the view is created, replacing the previous list and
        // adapter.
        this.mSetPhrases = mChatDatabaseHandler.getSetPhrases();
        this.mAdapter = new SetPhrasesAdapter(getActivity(), mSetPhrases);
        return mAdapter;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_edit_phrase:
                // Flips delete mode; the adapter is told whether to show the delete icons, then
                // redrawn.
                mImageDeleteAdded = !mImageDeleteAdded ? true : false;
                mAdapter.addImageDelete(mImageDeleteAdded);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_new_set_phrase:
                // Hides the delete icons before leaving for the new-phrase screen and
                // turns delete mode off.
                mImageDeleteAdded = false;
                mAdapter.addImageDelete(mImageDeleteAdded);
                mAdapter.notifyDataSetChanged();
                AnalyticsManager.Instance.event("create_phrase_keyboard");
                startActivity(new Intent(getActivity(), NewSetPhraseActivity.class));
                break;
        }
    }

    /**
     * * Listen for the response when create a new set phrase
     */
    @Subscribe public void onCreateNewSetPhraseEvent(CreateNewSetPhraseEvent event) {
        // The contains check stops a repeated event from adding the same message twice. Inserting
        // at index 0 shows the newest phrase first. mSetPhrases and mAdapter are set in
        // onCreateView, so this handler expects the view to exist.
        if (!mSetPhrases.contains(event.message)) {
            mSetPhrases.add(0, event.message);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, final int position,
            final long id) {
        if (mImageDeleteAdded) {
            String message = activity.getString(R.string.teclado_frase_hecha_borrar_popup);
            DialogUtils.showCustomAlertDialog(getActivity(), message,
                    R.string.teclado_frase_hecha_borrar_si, R.string.teclado_frase_hecha_borrar_no,
                    0, new DialogUtils.SimpleDialogListener() {
                        @Override public void onPositiveClicked() {
                            // The row's item id is sent as the phrase id. Local removal waits for
                            // the server's success callback, so on failure the row stays and the
                            // error is only logged.
                            SetPhraseSaver.sendDeletePhraseToServer(String.valueOf(id),
                                    new CuzzAsyncClient.AsyncHandler() {
                                        @Override public void onSuccess(Object result) {
                                            removePhrase(position, id);
                                            LogD.d(TAG, "Frase borrada con exito");
                                        }

                                        @Override public void onFailure(ApiConstants.ErrorCode error) {
                                            // Only these four error codes are logged; any other
                                            // code is ignored.
                                            switch (error) {
                                                case USER_NOT_LOGGED_IN:
                                                    LogD.d(TAG, String.valueOf(error));
                                                    break;
                                                case IDPHRASE_NOT_SET:
                                                    LogD.d(TAG, String.valueOf(error));
                                                    break;
                                                case PHRASE_NOT_FOUND:
                                                    LogD.d(TAG, String.valueOf(error));
                                                    break;
                                                case PHRASE_NOT_LINKED_TO_USET:
                                                    LogD.d(TAG, String.valueOf(error));
                                                    break;
                                            }
                                        }
                                    });
                        }

                    });
        } else {
            // Matching is by message id rather than position, and the loop does not stop at a
            // match, so every entry with that id posts a selection event.
            for (ChatMessage m : mSetPhrases) {
                if (m.getMessageId() == id) {
                    BusProvider.getInstance().post(new SelectSetPhraseEvent(m.getMessage()));
                }
            }
        }
    }

    private void removePhrase(int position, long id) {
        // getItemAtPosition accounts for the header offset, so this gets the tapped phrase object.
        ChatMessage m = (ChatMessage) phraseList.getItemAtPosition(position);
        // The database delete uses the id. The in-memory list removes the object itself, and the
        // adapter is handed the updated list.
        mChatDatabaseHandler.deletePhrases(String.valueOf(id));
        mSetPhrases.remove(m);
        mAdapter.removePhrase(mSetPhrases);
        mAdapter.notifyDataSetChanged();
    }

    private void checkDownloadPhrases() {
        // The preference makes the download happen only until it first succeeds. It is set after
        // getPhraseFromJson returns, and that method catches its own exceptions, so the flag is
        // also set after a parse error.
        if (!PreferencesManager.isDownloadPhrases()) {
            SetPhraseSaver.DownloadPhraseToServer(new CuzzAsyncClient.AsyncHandler() {
                @Override public void onSuccess(Object result) {
                    getPhraseFromJson((JSONArray) result);
                    PreferencesManager.setDownLoadPhraseFirsTime(true);
                }

                @Override public void onFailure(ApiConstants.ErrorCode error) {
                    switch (error) {
                        case USER_NOT_LOGGED_IN:
                            LogD.d(TAG, "User not logged in");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Each array element must be an object with a long "id" and a string "phrase". Elements before
     * a bad one are already saved when the exception stops the loop.
     */
    private void getPhraseFromJson(JSONArray result) {
        try {
            SetPhraseSaver saver = new SetPhraseSaver();
            for (int i = 0; i < result.length(); i++) {
                JSONObject setPhrase = (JSONObject) result.get(i);
                long id = setPhrase.getLong("id");
                String message = setPhrase.getString("phrase");
                saver.saveFromServer(id, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
