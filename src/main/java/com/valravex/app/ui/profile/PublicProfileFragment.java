package com.valravex.app.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.adapters.GalleryIconsAdapter;
import com.valravex.app.icons.framework.images.ImagesUrlGenerator;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Icon;
import com.valravex.app.model.UserProfileIcons;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.gallery.DetailIconMainFragmentDialog;
import com.valravex.app.ui.gallery.RotatingView;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;

/**
 * Another user's profile (name, you rocks, times in trending and icons) or a company's (image and
 * icons), read-only. A tap on an icon turns it over, a long press opens its detail dialog.
 */
public class PublicProfileFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String TAG = PublicProfileFragment.class.getSimpleName();

    private Activity activity;
    private long idUser;
    private boolean isBusiness;
    private ImageView user_photo;
    private TextView user_name;
    private TextView yourocks_text;
    private TextView trending_text;
    private GridView iconsGridview;
    private TextView empty;
    private GalleryIconsAdapter iconsGridAdapter;

    /**
     * @param idUser     id of the user, or of the company when isBusiness
     * @param isBusiness true for a company profile
     */
    public static PublicProfileFragment newInstance(long idUser, boolean isBusiness) {
        PublicProfileFragment fragment = new PublicProfileFragment();

        Bundle b = new Bundle();
        b.putLong("item_gallery_extra", idUser);
        b.putBoolean("new_item_extra", isBusiness);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_public_profile_layout, container, false);

        idUser = getArguments().getLong("item_gallery_extra");
        isBusiness = getArguments().getBoolean("new_item_extra");

        // The layout's content view starts hidden; setProgressVisible shows it with the profile.
        user_photo = (ImageView) rootView.findViewById(R.id.user_photo);
        user_photo.setImageResource(R.drawable.default_big_user_image);
        user_name = (TextView) rootView.findViewById(R.id.user_name);
        TypefaceUtils.setTypeface(user_name, "fonts/Lato-Italic.ttf");
        yourocks_text = (TextView) rootView.findViewById(R.id.num_yourocks_text);
        trending_text = (TextView) rootView.findViewById(R.id.trending_text);
        empty = (TextView) rootView.findViewById(R.id.empty);
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", empty);

        iconsGridview = (GridView) rootView.findViewById(R.id.gridview);
        iconsGridview.setOnItemClickListener(this);
        iconsGridview.setOnItemLongClickListener(this);

        setProgressVisible(true);

        // A company has an image and icons only; a user also has a name and counters.
        if (isBusiness) {
            UserProfileManager.downloadBigCompanyAvatar(idUser, 1024, user_photo, null);
            UserProfileManager.downloadAnotherCompanyProfileInfo(idUser, profileHandler);
        } else {
            UserProfileManager.downloadBigUserAvatar(idUser, 1024, user_photo, null);
            UserProfileManager.downloadAnotherUserProfileInfo(idUser, profileHandler);
        }

        return rootView;
    }

    CuzzAsyncClient.AsyncHandler profileHandler = new CuzzAsyncClient.AsyncHandler() {
        @Override
        public void onSuccess(Object result) {
            // The answer can come after the fragment has left its activity.
            if (!isAdded()) {
                return;
            }
            UserProfileIcons userProfileIcons = (UserProfileIcons) result;

            if (isBusiness) {
                user_name.setVisibility(View.GONE);
                yourocks_text.setVisibility(View.GONE);
                trending_text.setVisibility(View.GONE);
            } else {
                user_name.setText(userProfileIcons.getUsername().toUpperCase());
                yourocks_text.setText(TextViewUtils.generateSpannableStringTypefaces(getString(R.string.galeria_boton_yourocks, userProfileIcons.getYourocks())
                        , new String[]{"fonts/Lato-Regular.ttf", "fonts/Lato-BlackItalic.ttf"}));
                trending_text.setText(TextViewUtils.generateSpannableStringTypefaces(getString(R.string.galeria_boton_trending, userProfileIcons.getTimesTrending())
                        , new String[]{"fonts/Lato-Regular.ttf", "fonts/Lato-BlackItalic.ttf"}));
            }

            // These icons are not kept in the local icons store, where RotatingView would look up
            // their image path, so each gets the path a stored server icon has.
            ImagesUrlGenerator urlGenerator = new ImagesUrlGenerator();
            for (Icon icon : userProfileIcons.getIcons()) {
                icon.setImage(urlGenerator.getStandardIconUri(icon.getIconId()));
            }

            iconsGridAdapter = new GalleryIconsAdapter(activity, userProfileIcons.getIcons(), false);
            iconsGridview.setAdapter(iconsGridAdapter);

            if (userProfileIcons.getIcons().size() > 0) {
                empty.setVisibility(View.INVISIBLE);
            } else {
                empty.setText(R.string.perfil_publico_sin_icons);
                empty.setVisibility(View.VISIBLE);
            }

            setProgressVisible(false);
        }

        @Override
        public void onFailure(ApiConstants.ErrorCode error) {
            LogD.i(TAG, error.toString());

            if (!isAdded()) {
                return;
            }
            setProgressVisible(false);
            empty.setText(R.string.galeria_trending_y_publicos_error_descarga);
            empty.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof RotatingView) {
            ((RotatingView) view).animateView();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity) activity,
                iconsGridAdapter.getItem(position), null);
        return true;
    }
}
