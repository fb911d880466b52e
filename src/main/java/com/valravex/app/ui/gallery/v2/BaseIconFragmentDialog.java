/*
 * Shows a full-screen dialog for one icon, chosen by the id given to newInstance, with its image,
 * author, keyword, you-rock count and a toolbar of actions. onCreate injects the interactors and
 * reads the id. onCreateView finds the views, starts the big-image download and a metadata request
 * whose callback runs showInfo, which records in mButtonsVisibles the actions that the icon and
 * the current user allow. showButtons, posted 50 ms later, places those buttons by width and moves
 * any that do not fit into a "more" popup. Save, you-rock and delete disable their button while
 * the server request runs; denounce flags the icon before asking the server; chats, owner and a
 * successful delete dismiss the dialog.
 */
package com.valravex.app.ui.gallery.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.icons.interactors.LoadIconImageInteractor;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.managers.IconsManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.Icon;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.App;
import com.valravex.app.ui.gallery.DetailBasicIconFragmentDialog;
import com.valravex.app.ui.gallery.DetailServerIconFragmentDialog;
import com.valravex.app.ui.gallery.GalleryFragment;
import com.valravex.app.ui.other.ShareIconActivity;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.utils.DialogUtils;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.ToastUtils;
import com.torravio.android.utils.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BaseIconFragmentDialog extends DetailBasicIconFragmentDialog implements View.OnClickListener {

    /**
     * Argument keys; in this class only GLOBALPOSITION is read, by onChats, and newInstance sets
     * it only if infoAnalytics carries it.
     */
    protected static final String GLOBALPOSITION = "GLOBALPOSITION";
    protected static final String SECTION = "SECTION";
    protected static final String NUMPAGE = "NUMPAGE";

    /**
     * Indices into both mButtons and mButtonsVisibles; the six values are 0 to 5 with no repeats,
     * so both arrays need exactly six slots.
     */
    protected static int ICON_DENOUNCE = 5;
    protected static int ICON_SHARE = 2;
    protected static int ICON_YOUROCK = 0;
    protected static int ICON_DELETE = 3;
    protected static int ICON_CHATS = 1;
    protected static int ICON_SAVE = 4;
    protected Activity activity;
    /**
     * Starts empty and is replaced by a six-slot array in initToolbar, so showInfo, showButtons
     * and the click handlers rely on onCreateView having run.
     */
    protected View mButtons[] = new View[] {};
    /**
     * Which actions are allowed for this icon and user, by ICON_* index; whether an allowed button
     * is actually shown is decided later by showButtons from the width available.
     */
    protected boolean mButtonsVisibles[] = new boolean[6];
    protected View mView;
    protected View mainOptionLayout;
    protected TextView mTextKeyword;
    protected TextView authorNameText;
    protected ImageView iconImage;
    protected View shareButton;
    protected View chatsButton;
    protected Icon icon;
    protected TextView mTextYourocks;
    protected TextView mTextOwner;
    protected TextView mTextPrivate;
    protected String idIcon;
    protected String used_keyword;
    /**
     * Extra keys put on the ShareIconActivity intent in onChats.
     */
    protected static final String EXTRA_ICON_ID = "ShareIconActivity:extraIconId";
    protected static final String EXTRA_ICON_KEYWORD = "ShareIconActivity:extraIconKeyword";
    protected DetailServerIconFragmentDialog.DetailIconFragmentDialogListener detailIconFragmentDialogListener;
    @Inject
    protected LoadIconImageInteractor loadIconImageInteractor;
    @Inject
    protected FindIconInteractor mFindIconInteractor;
    protected DialogInterface.OnDismissListener mOnDismissListener;
    private View mButtonsLayout;
    private View mUserInfoLayout;
    private View mProgress;
    private Handler mHandler;
    private View mButtonMore;

    /**
     * The listener may stay null; it is told when the icon is unsaved or deleted and when a
     * you-rock is given or removed.
     */
    public void setDetailIconFragmentDialogListener(DetailServerIconFragmentDialog.DetailIconFragmentDialogListener detailIconFragmentDialogListener) {
        this.detailIconFragmentDialogListener = detailIconFragmentDialogListener;
    }

    /**
     * The icon id travels in the arguments under item_gallery_extra, which onCreate reads back; a
     * null infoAnalytics is skipped.
     */
    public static BaseIconFragmentDialog newInstance(String idIcon,
            Bundle infoAnalytics) {
        BaseIconFragmentDialog f = new BaseIconFragmentDialog();

        Bundle args = new Bundle();
        if (infoAnalytics !=null){
        args.putAll(infoAnalytics);
        }
        // Put after the copy, so an item_gallery_extra entry inside infoAnalytics is overwritten
        // by idIcon.
        args.putString("item_gallery_extra", idIcon);
        f.setArguments(args);

        return f;
    }

    public BaseIconFragmentDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) ContextManager.get()).inject(this);
        // Requires arguments holding item_gallery_extra, as newInstance sets; without arguments
        // getArguments returns null and this line throws, and a null id makes initIcon throw on
        // isEmpty.
        idIcon = getArguments().getString("item_gallery_extra");
        setStyle(STYLE_NO_TITLE, R.style.Theme_Cuzz_Dialog);
        // SAVE and DELETE stay false here; showInfo sets DELETE and narrows SHARE and CHATS once
        // the icon is known.
        mButtonsVisibles[ICON_YOUROCK] = true;
        mButtonsVisibles[ICON_CHATS] = true;
        mButtonsVisibles[ICON_SHARE] = true;
        mButtonsVisibles[ICON_DENOUNCE] = true;
        // Bound to the looper of the thread running onCreate, the main thread, so showButtons
        // posted from showInfo runs there.
        mHandler = new Handler();
    }

    /**
     * Kept for resources, toasts and intents; the fragment lifecycle calls onAttach before
     * onCreateView, which reads it.
     */
    public void onAttach(Activity a) {
        super.onAttach(a);
        activity = a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_base_icon_detail_layout, container, false);

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        // Sizes the root to the full display in pixels, for example 1080 by 1920, regardless of
        // the container.
        v.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_transparent_gallery_dialog);

        // showInfo, reached through the callback that initIcon starts, writes to views found by
        // initToolbar and initTextViews, so those two run first; initAnimation needs iconImage,
        // which initIcon sets.
        initToolbar(v);

        initTextViews(v);

        initIcon(v);

        initAnimation();

        return v;
    }

    /**
     * Fades the icon image from transparent to opaque over one second; setFillEnabled keeps the
     * fill settings applied.
     */
    private Runnable initAnimationAux = new Runnable() {
        public void run() {
            AlphaAnimation alphaAmin = new AlphaAnimation(0f, 1f);
            alphaAmin.setDuration(1000L);
            alphaAmin.setFillEnabled(true);
            iconImage.startAnimation(alphaAmin);
        }
    };

    private void initAnimation() {
        initAnimationAux.run();
    }

    private void initIcon(View v) {

        iconImage = (ImageView) v.findViewById(R.id.icon_image);
        mProgress = v.findViewById(R.id.progressLayout);
        mProgress.setVisibility(View.VISIBLE);

        // An empty id closes the dialog at once, leaving the progress view as the last state
        // shown.
        if (!idIcon.isEmpty()) {
            loadBigIconImage();
        } else {
            dismiss();
        }

    }

    /**
     * Two independent requests: the big image goes straight into iconImage at the icon_big_size
     * dimension, while the Icon metadata comes back through the handler to fill the texts and
     * buttons.
     */
    protected void loadBigIconImage() {
        int size = activity.getResources().getDimensionPixelSize(R.dimen.icon_big_size);
        IconsManager.downloadBigIcon(activity, idIcon, size, iconImage);

        IconsManager.getIcon(idIcon, new CuzzAsyncClient.AsyncHandler() {
            @Override
            public void onSuccess(Object result) {
                // Any result that is not an Icon is routed through onFailure as INTERNAL_ERROR, so
                // the user sees the connection-error toast and the dialog closes.
                if (result != null && result instanceof Icon)
                    showInfo((Icon) result);
                else
                    onFailure(ApiConstants.ErrorCode.INTERNAL_ERROR);
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                ToastUtils.show(R.string.telefono_popup_error_conexion);
                dismiss();
            }
        });
    }

    protected void showInfo(Icon icon) {
        // The request may complete after the fragment is detached; then nothing is touched, not
        // even showButtons.
        if (isAdded()) {
            // With a null icon the texts keep their layout values, but showButtons is still posted
            // with the flags from onCreate.
            if (icon != null) {
                this.icon = icon;

                mTextYourocks.setText(getString(R.string.icon_dialog_yourocks, icon.getYourocks()));
                mTextOwner.setText(icon.getAuthorName());
                mTextKeyword.setText(getString(R.string.icon_dialog_keyword, icon.getKeyword(0)));

                if (icon.isGaveYourock()) {
                    mButtons[ICON_YOUROCK].setSelected(true);
                    mButtons[ICON_YOUROCK].setOnClickListener(this);
                }

                if (icon.isDownloaded()) {
                    mButtons[ICON_SAVE].setSelected(true);
                }

                if (icon.isInappropriate()) {
                    mButtons[ICON_DENOUNCE].setSelected(true);
                }

                mTextPrivate.setVisibility(icon.isPublic() ? View.GONE : View.VISIBLE);
                // The &= only narrows: a private, non-sponsored icon turns SHARE and CHATS off,
                // and once off they stay off on later calls unless the owner branch below sets
                // CHATS again.
                mButtonsVisibles[ICON_SHARE] &= icon.isPublic();
                mButtonsVisibles[ICON_CHATS] &= (icon.isPublic() || icon.isSponsored());
                // The author of the icon may delete it and always gets CHATS, but cannot denounce
                // it; everyone else gets DELETE off.
                if (PreferencesManager.getUserId() == icon.getAuthorId()) {
                    mButtonsVisibles[ICON_DELETE] = true;
                    mButtonsVisibles[ICON_DENOUNCE] = false;
                    mButtonsVisibles[ICON_CHATS] = true;
                } else {
                    mButtonsVisibles[ICON_DELETE] = false;
                    mButtonsVisibles[ICON_DENOUNCE] &= true;
                }

            }

            // showButtons runs 50 ms later on mHandler rather than inline; by then getViewSize may
            // find nonzero sizes, and if not it measures instead.
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    showButtons();
                }
            }, 50);
        }
    }

    /**
     * textView1 shows the keyword, textView2 the owner, textView3 the private label and textView4
     * the you-rock count; the user info block stays hidden until showButtons reveals it.
     */
    private void initTextViews(View v) {
        mTextKeyword = (TextView) v.findViewById(R.id.textView1);
        TextView tv = ((TextView) v.findViewById(R.id.textView));
        mTextOwner = (TextView) v.findViewById(R.id.textView2);
        mTextPrivate = (TextView) v.findViewById(R.id.textView3);
        mTextYourocks = (TextView) v.findViewById(R.id.textView4);

        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", tv, mTextKeyword, mTextPrivate, mTextYourocks);
        TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", mTextOwner);

        mUserInfoLayout = v.findViewById(R.id.user_info_layout);
        mUserInfoLayout.setVisibility(View.INVISIBLE);

        mTextOwner.setOnClickListener(this);
    }

    /**
     * The toolbar stays hidden until showButtons has chosen which buttons fit.
     */
    private void initToolbar(View v) {
        mButtonsLayout = v.findViewById(R.id.toolbar_layout);
        mButtonsLayout.setVisibility(View.INVISIBLE);

        mButtons = new View[6];
        mButtons[ICON_DENOUNCE] = v.findViewById(R.id.toolbar_denounce);
        mButtons[ICON_SHARE] = v.findViewById(R.id.toolbar_share);
        mButtons[ICON_YOUROCK] = v.findViewById(R.id.toolbar_yourock);
        mButtons[ICON_DELETE] = v.findViewById(R.id.toolbar_delete);
        mButtons[ICON_CHATS] = v.findViewById(R.id.toolbar_chats);
        mButtons[ICON_SAVE] = v.findViewById(R.id.toolbar_save);

        mButtonMore = v.findViewById(R.id.toolbar_more);
        mButtonMore.setOnClickListener(onButtonMoreClick);

        // Every ICON_* slot must be found in the layout, or this loop throws on the null entry.
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i].setOnClickListener(this);
        }
    }

    /**
     * Uses the laid-out size when both sides are positive; otherwise the view has not been laid
     * out yet and is measured.
     */
    private Point getViewSize(View v) {
        Point point;

        if (v.getWidth() > 0 && v.getHeight() > 0) {
            point = new Point(v.getWidth(), v.getHeight());
        } else {
            // A MeasureSpec of 0 is UNSPECIFIED with size 0, so the view reports the size it wants
            // with no limit.
            v.measure(0, 0);
            point = new Point(v.getMeasuredWidth(), v.getMeasuredHeight());
        }

        return point;

    }

    /**
     * Walks allowed buttons in index order, adding widths into l. Example with a 250 px toolbar
     * and 60 px buttons for allowed indices 0, 1, 2, 3 and 5: indices 0, 1 and 2 fit (l reaches
     * 180); at 3, 180 + 120 exceeds 250 and index 5 is still allowed, so "more" appears and 3
     * stays hidden; 5 also stays hidden, and both go to the popup.
     */
    private void showButtons() {
        int l = 0;
        boolean haveMoreButtons = false;

        for (View v : mButtons) {
            v.setVisibility(View.GONE);
        }

        Point size = getViewSize(mButtonsLayout);
        mButtonMore.setVisibility(View.GONE);

        for (int i = 0; i < mButtons.length; i++) {
            if (mButtonsVisibles[i]) {
                Point s = getViewSize(mButtons[i]);
                // Twice the width keeps room for one more button of the same size, where the
                // "more" button can go.
                if (l + s.x * 2 > size.x) {
                    // se hay más botones que no caben metemos uno más que
                    // despliega un popup con el resto
                    if (!haveMoreButtons) {
                        // If no allowed button follows, the last overflowing button is shown
                        // itself instead of a "more" button holding one entry.
                        for (int j = i + 1; j < mButtons.length; j++) {
                            if (mButtonsVisibles[j]) {
                                haveMoreButtons = true;
                                break;
                            }
                        }

                        if (haveMoreButtons)
                            mButtonMore.setVisibility(View.VISIBLE);
                        else
                            mButtons[i].setVisibility(View.VISIBLE);
                    }
                } else
                    mButtons[i].setVisibility(View.VISIBLE);

                // l grows even for hidden buttons, so once one overflows every later button
                // overflows too.
                l += s.x;
            }
        }

        // Reveals the toolbar and user info and hides the progress view, ending the loading state
        // started in initIcon.
        mButtonsLayout.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mUserInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the buttons that are allowed but were hidden by showButtons; items and tags are filled
     * together, so the index chosen in the popup matches a button.
     */
    private View.OnClickListener onButtonMoreClick = new View.OnClickListener() {

        public void onClick(View v) {
            List<String> items = new ArrayList<String>();
            final List<View> tags = new ArrayList<View>();

            for (int i = 0; i < mButtons.length; i++) {
                View v2 = mButtons[i];

                if (v2.getVisibility() == View.GONE && mButtonsVisibles[i]) {
                    // Each button must be an ImageView with a content description, which becomes
                    // the popup label.
                    items.add(((ImageView) v2).getContentDescription().toString());
                    tags.add(v2);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(items.toArray(new String[]{}),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            // Clicking the hidden button goes through onClick, the same path as
                            // tapping it in the toolbar.
                            tags.get(item).performClick();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Dispatches by view id; textView2 is the owner name set up in initTextViews.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView2:
                onOwner();
                break;
            case R.id.toolbar_yourock:
                onYouRock();
                break;
            case R.id.toolbar_chats:
                onChats();
                break;
            case R.id.toolbar_share:
                onShare();
                break;
            case R.id.toolbar_delete:
                onDeleteIcon();
                break;
            case R.id.toolbar_denounce:
                onDenounce();
                break;
            case R.id.toolbar_save:
                onSave();
                break;
            default:
                // Other ids go to DetailBasicIconFragmentDialog's onClick.
                super.onClick(v);
        }
    }

    /**
     * Needs showInfo to have set icon. Private icons that are not sponsored cannot be saved;
     * otherwise the call either unsaves or saves, depending on the current downloaded flag.
     */
    private void onSave() {
        if (!icon.isPublic() && !icon.isSponsored()) {
            Toast.makeText(activity, R.string.opciones_icon_popup_error_guardar_privado, Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled during the request and re-enabled in every callback path, so repeated taps
        // cannot start a second request.
        mButtons[ICON_SAVE].setEnabled(false);

        if (icon.isDownloaded()) {
            IconsManager.removeDownloadedIcon(idIcon, new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object response) {
                    mButtons[ICON_SAVE].setEnabled(true);
                    // Expects a Boolean response; only true changes the local flag and the
                    // selected state.
                    if ((Boolean) response) {
                        mButtons[ICON_SAVE].setSelected(false);
                        icon.setDownloaded(false);
                        Toast.makeText(activity, R.string.opciones_icon_popup_eliminar_guardar, Toast.LENGTH_SHORT)
                                .show();
                        // Unsaving reports a removal, so a listening list can drop the item.
                        if (detailIconFragmentDialogListener != null) {
                            detailIconFragmentDialogListener.onRemoveItemListener(icon);
                        }
                    } else {
                        Toast.makeText(activity, R.string.opciones_icon_popup_no_eliminar_guardar, Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    mButtons[ICON_SAVE].setEnabled(true);
                    Toast.makeText(activity, R.string.opciones_icon_popup_no_eliminar_guardar, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else {
            IconsManager.saveIcon(idIcon, new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object response) {
                    mButtons[ICON_SAVE].setEnabled(true);
                    if ((Boolean) response) {
                        mButtons[ICON_SAVE].setSelected(true);
                        icon.setDownloaded(true);
                        Toast.makeText(activity, R.string.opciones_icon_popup_guardar, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.opciones_icon_popup_no_guardar, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    mButtons[ICON_SAVE].setEnabled(true);
                    Toast.makeText(activity, R.string.opciones_icon_popup_no_guardar, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Does nothing once the icon is already flagged. After the user confirms, the icon is marked
     * locally and the button selected before the server replies; a false or failed reply shows a
     * toast but leaves the local flag set.
     */
    private void onDenounce() {
        if (!icon.isInappropriate()) {
            String message = activity.getString(R.string.opciones_icon_popup_inapropiado);
            DialogUtils.showCustomAlertDialog((FragmentActivity) activity, message,
                    R.string.opciones_icon_popup_inapropiado_boton_si, R.string.opciones_icon_popup_inapropiado_boton_no, 0,
                    new DialogUtils.SimpleDialogListener() {
                        @Override
                        public void onPositiveClicked() {
                            icon.setInappropriate(true);
                            mButtons[ICON_DENOUNCE].setSelected(true);
                            IconsManager.markIconAsInappropriate(idIcon, new CuzzAsyncClient.AsyncHandler() {
                                @Override
                                public void onSuccess(Object response) {
                                    // Success updates views only while attached; onFailure runs
                                    // without that check.
                                    if (isAdded()) {
                                        mButtons[ICON_DENOUNCE].setEnabled(true);

                                        if ((Boolean) response) {
                                            Toast.makeText(activity,
                                                    R.string.opciones_icon_popup_inapropiado_confirmacion,
                                                    Toast.LENGTH_SHORT).show();
                                            mButtons[ICON_DENOUNCE].setSelected(true);
                                        } else {
                                            Toast.makeText(activity,
                                                    R.string.opciones_icon_popup_inapropiado_no_confirmacion,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(ApiConstants.ErrorCode error) {
                                    mButtons[ICON_DENOUNCE].setEnabled(true);
                                    Toast.makeText(activity,
                                            R.string.opciones_icon_popup_inapropiado_no_confirmacion,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * After confirmation the delete button is disabled during the request; a false response
     * re-enables it with no toast and leaves the dialog open.
     */
    private void onDeleteIcon() {
        String message = activity.getString(R.string.opciones_icon_popup_eliminar);
        DialogUtils.showCustomAlertDialog((FragmentActivity) activity, message, R.string.opciones_icon_popup_eliminar_boton_si,
                R.string.opciones_icon_popup_eliminar_boton_no, 0, new DialogUtils.SimpleDialogListener() {
                    @Override
                    public void onPositiveClicked() {
                        mButtons[ICON_DELETE].setEnabled(false);
                        IconsManager.deleteIcon(idIcon, new CuzzAsyncClient.AsyncHandler() {

                            @Override
                            public void onSuccess(Object response) {
                                mButtons[ICON_DELETE].setEnabled(true);
                                if ((Boolean) response) {
                                    Toast.makeText(activity, R.string.opciones_icon_popup_eliminar_confirmacion,
                                            Toast.LENGTH_SHORT).show();
                                    // The listener is told before dismissing, and dismiss runs
                                    // only while the fragment is still attached.
                                    if (detailIconFragmentDialogListener != null) {
                                        detailIconFragmentDialogListener.onRemoveItemListener(icon);
                                    }
                                    if (isAdded()) {
                                        dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(ApiConstants.ErrorCode error) {
                                mButtons[ICON_DELETE].setEnabled(true);
                                Toast.makeText(activity, R.string.opciones_icon_popup_eliminar_no_confirmacion,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    // para cuzzear
    private void onChats() {

        // Analytics are sent only when the fragment in main_content_frame is a GalleryFragment;
        // the activity must be a FragmentActivity for the cast.
        Fragment currentfragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(
                R.id.main_content_frame);
        if (currentfragment instanceof GalleryFragment) {
            // Null when the arguments lack GLOBALPOSITION, and passed on as is.
            String globalPosition = getArguments().getString(GLOBALPOSITION);

            CuzzAnalyticsManager.get().statisticsCuzz("gis", icon, "1",
                    globalPosition);
        }

        Intent i = new Intent(activity, ShareIconActivity.class);

        // datos del icono
        i.putExtra(EXTRA_ICON_ID, icon.getIconId());
        i.putExtra(EXTRA_ICON_KEYWORD, icon.getKeyword(0));
        activity.startActivity(i);

        // Hides the keyboard for the activity's window before the dialog closes.
        ViewUtils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken());

        // cerramos el dialog
        dismiss();
    }

    private void onShare() {
        // Builds the share link as the url_icon_to_share string, then the first keyword, a slash
        // and the id; keyword "cat" and id "42" give that base followed by "cat/42".
        String shortUrl = getString(R.string.url_icon_to_share) + icon.getKeyword(0) + "/" + idIcon;

        String message = getString(R.string.compartir_creacion_twitter, icon.getKeyword(0));

        // The final text is the formatted message, a space, then the link, sent as a plain-text
        // ACTION_SEND for any app that accepts it.
        String messageToShare = message + " " + shortUrl;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageToShare);
        sendIntent.setType("text/plain");

        CuzzAnalyticsManager.get().statisticsCuzz(
				"sh",
				icon, null,
				null);

        startActivity(sendIntent);
    }

    /**
     * Passes the author id under item_gallery_extra, the same key newInstance uses for the icon
     * id, then closes the dialog.
     */
    private void onOwner() {
        Intent intent = new Intent(activity, PublicProfileActivity.class);
        intent.putExtra("item_gallery_extra", icon.getAuthorId());

        startActivity(intent);
        dismiss();

    }

    /**
     * Formats the count into the icon_dialog_yourocks string, the same string showInfo uses.
     */
    private void setNumYouRocksText(int numRoxs) {
        mTextYourocks.setText(getString(R.string.icon_dialog_yourocks, numRoxs));
    }

    /**
     * Toggles the current user's you-rock: if already given it is removed, otherwise given. The
     * button is disabled until a callback runs; a success that arrives after detaching leaves it
     * disabled.
     */
    private void onYouRock() {
        mButtons[ICON_YOUROCK].setEnabled(false);

        if (icon.isGaveYourock()) {
            IconsManager.removeYouRockToIcon(idIcon, new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object response) {
                    if (isAdded()) {
                        mButtons[ICON_YOUROCK].setEnabled(true);
                        if ((Boolean) response) {
                            // On a true response the count moves by one, for example 7 becomes 6
                            // here or 8 in the give branch, and the text, selected state and local
                            // flag follow.
                            icon.setYourocks(icon.getYourocks() - 1);
                            setNumYouRocksText(icon.getYourocks());
                            mButtons[ICON_YOUROCK].setSelected(false);
                            icon.setGaveYourock(false);
                            Toast.makeText(activity, R.string.opciones_icon_popup_yourock_no, Toast.LENGTH_SHORT).show();
                            if (detailIconFragmentDialogListener != null) {
                                // The listener receives true when a you-rock is removed and false
                                // when one is given.
                                detailIconFragmentDialogListener.onYourockItemListener(true);
                            }
                        } else {
                            Toast.makeText(activity, R.string.opciones_icon_popup_yourock_no_fallo, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    mButtons[ICON_YOUROCK].setEnabled(true);
                    Toast.makeText(activity, R.string.opciones_icon_popup_yourock_no_fallo, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            IconsManager.giveYouRockToIcon(idIcon, new CuzzAsyncClient.AsyncHandler() {

                @Override
                public void onSuccess(Object response) {
                    if (isAdded()) {
                        mButtons[ICON_YOUROCK].setEnabled(true);
                        if ((Boolean) response) {
                            icon.setYourocks(icon.getYourocks() + 1);
                            setNumYouRocksText(icon.getYourocks());
                            mButtons[ICON_YOUROCK].setSelected(true);
                            icon.setGaveYourock(true);
                            Toast.makeText(activity, R.string.opciones_icon_popup_yourock, Toast.LENGTH_SHORT).show();

                            if (detailIconFragmentDialogListener != null) {
                                detailIconFragmentDialogListener.onYourockItemListener(false);
                            }

                        } else {
                            Toast.makeText(activity, R.string.opciones_icon_popup_yourock_fallo, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    mButtons[ICON_YOUROCK].setEnabled(true);
                    Toast.makeText(activity, R.string.opciones_icon_popup_yourock_fallo, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
