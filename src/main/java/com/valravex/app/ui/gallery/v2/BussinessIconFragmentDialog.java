/*
 * Shows a dialog for a business icon, whose info carries a company name, a button label id and a
 * target URL. The id and keyword arrive as arguments. loadBigIconImage starts the large image
 * download at once and fetches the icon info alongside it; the info then fills the company name,
 * save state and button label, and a failure shows a connection error toast and dismisses. Tapping
 * the business button or the image logs an analytics event for the section given in the arguments,
 * then opens the icon's URL as a dialer, a mail composer, an external viewer or an in-app web
 * view. Tapping the company name opens that company's public profile.
 */
package com.valravex.app.ui.gallery.v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.managers.IconsManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.Icon;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.App;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.ui.settings.SettingsWebViewActivity;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BussinessIconFragmentDialog extends BaseIconFragmentDialog implements View.OnClickListener {

    /**
     * Stays in its layout visibility until showInfo finds a button text id inside the
     * business_texts range.
     */
    private View mBussinessLayout;
    private TextView mBusinessButton;
    private View mIconStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mIconStatus = v.findViewById(R.id.icon_status_info);
        mIconStatus.setVisibility(View.GONE);
        v.findViewById(R.id.textView2).setOnClickListener(null); // Disable onClick for business icons

        // The button and the big image share one handler, which onClick routes.
        mBusinessButton = (TextView) v.findViewById(R.id.bussiness_button);
        mBusinessButton.setOnClickListener(this);
        iconImage.setOnClickListener(this);
        mBussinessLayout = v.findViewById(R.id.bussiness_layout);

        // The owner text shows the company name, so tapping it leads to the company profile.
        mTextOwner.setOnClickListener(onCompanyName);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ((App) ContextManager.get()).inject(this);

        // Recover data from arguments
        idIcon = getArguments().getString("item_gallery_extra");
        // used_keyword is passed to getIcon and is also URL-encoded into the business link.
        used_keyword = getArguments().getString("new_item_extra");

        // Configure Dialog
        setStyle(STYLE_NO_TITLE, R.style.Theme_Cuzz_Dialog);
        // Configure buttons
        for (int i = 0; i < mButtonsVisibles.length; i++) mButtonsVisibles[i] = false;
        mButtonsVisibles[ICON_CHATS] = true;
        mButtonsVisibles[ICON_SAVE] = false;
    }

    public static BussinessIconFragmentDialog newInstance(String idIcon, String used_keyword, Bundle infoAnalytics) {
        BussinessIconFragmentDialog f = new BussinessIconFragmentDialog();
        Bundle args = new Bundle();
        if (infoAnalytics != null) args.putAll(infoAnalytics);
        args.putString("item_gallery_extra", idIcon);
        args.putString("new_item_extra", used_keyword);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void loadBigIconImage() {
        // The image download does not wait for the info request here, so the image can appear
        // before the text.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.icon_big_size);
        IconsManager.downloadBigIcon(activity, idIcon, size, iconImage);
        IconsManager.getIcon(idIcon, used_keyword, new CuzzAsyncClient.AsyncHandler() {
            @Override public void onSuccess(Object result) {
                showInfo((Icon) result);
            }
            @Override public void onFailure(ApiConstants.ErrorCode error) {
                ToastUtils.show(R.string.telefono_popup_error_conexion);
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views other than these two, such as the base class buttons, fall through to the base
        // handler.
        if (v.getId() == R.id.bussiness_button || v.getId() == R.id.icon_image) {
            onBusinessButton();
        } else {
            super.onClick(v);
        }
    }

    private void onBusinessButton() {
        // Nothing happens until the info has loaded and carries a URL.
        if (icon != null && icon.getUrl() != null) {
            // A missing SECTION or NUMPAGE reads as 0 and a missing GLOBALPOSITION as null; a
            // section outside 0 to 3 logs nothing but still opens the link.
            int section = getArguments().getInt("SECTION");
            String numPage = String.valueOf(getArguments().getInt("NUMPAGE"));
            String globalPosition = getArguments().getString("GLOBALPOSITION");
            switch (section) {
                case 0:
                    // numPage and "1" are joined as strings, so page 3 gives "31".
                    CuzzAnalyticsManager.get().statisticsCuzz("sil", icon, numPage+"1", globalPosition);
                    break;
                case 1:
                    CuzzAnalyticsManager.get().statisticsCuzz("fil", icon, numPage+"1", globalPosition);
                    break;
                case 2:
                    CuzzAnalyticsManager.get().statisticsCuzz("cil", icon, null, null);
                    break;
                case 3:
                    CuzzAnalyticsManager.get().statisticsCuzz("gil", icon, "1", globalPosition);
                    break;
            }

            Intent intent;
            if (icon.getUrl().startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(icon.getUrl()));
            } else if (icon.getUrl().startsWith("mailto:")) {
                intent = generateEmailIntentFromUrl(icon.getUrl());
            } else {
                // force picks an external ACTION_VIEW intent over the in-app web view; a
                // native_app= parameter or a cuzz_force=true flag sets it.
                boolean force = false;
                String url = icon.getUrl();
                if (url.contains("native_app=")) {
                    force = true;
                } else if (url.contains("&cuzz_force=true")) {
                    int where = url.indexOf("&cuzz_force=true");
                    // Cuts the 16 characters of &cuzz_force=true: a?x=1&cuzz_force=true&y=2
                    // becomes a?x=1&y=2.
                    url = url.substring(0, where) + url.substring(where + 16);
                    force = true;
                } else if (url.contains("?cuzz_force=true")) {
                    // keeps the '?' and removes only the parameter
                    int where = url.indexOf("cuzz_force=true");
                    // Cuts 15 characters starting after the '?': a?cuzz_force=true&y=2 becomes
                    // a?&y=2.
                    url = url.substring(0, where) + url.substring(where + 15);
                    force = true;
                }
                // A URL left as a? by the strip still contains '?', so it takes '&' next and
                // becomes a?&cuzz_user=...
                if (!url.contains("?")) url += "?";
                else url+="&";
                // Only the keyword is URL-encoded; the user id and icon id are appended as they
                // are.
                try {
                    url += "cuzz_user=" +
                            PreferencesManager.getUserId() +
                            "&cuzz_icon=" + idIcon +
                            "&cuzz_keyword=" + URLEncoder.encode(used_keyword, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Do nothing
                }
                if (force) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                } else {
                    intent = new Intent(activity, SettingsWebViewActivity.class);
                    intent.putExtra("settings_url", url);
                }
            }

            startActivity(intent);
        }
    }

    private Intent generateEmailIntentFromUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String s = url.substring(7);
        int t = s.indexOf("?");

        String to = s;
        String subject = "";
        String body = "";

        if (t > 0) {
            to = s.substring(0, t);
            String[] s1 = s.substring(t + 1).split("&");
            for (String st : s1) {
                if (st.startsWith("subject=")) subject = st.substring(8);
                else if (st.startsWith("body=")) body = st.substring(5);
            }
        }

        intent.setData(Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    @Override
    protected void showInfo(Icon info) {
        // The base fills the shared views first; the company name set below then replaces its
        // owner text.
        super.showInfo(info);

        // can be not synched yet
        if (info != null) {
            // Any exception stops the remaining updates with no message, so a failure on the save
            // state also skips the company name and button label.
            try {
                if (info.isDownloaded()) mButtons[ICON_SAVE].setSelected(true);

                mTextOwner.setText(info.getCompany_name());

                String[] st = getActivity().getResources().getStringArray(R.array.business_texts);
                // Ids are 1-based; an id equal to the array length selects the last entry.
                if (info.getButton_txt_id() > 0 && info.getButton_txt_id() <= st.length) {
                    // With three texts, id 1 picks st[0] and id 3 picks st[2]; 0 or 4 changes
                    // neither the label nor the layout.
                    mBusinessButton.setText(st[info.getButton_txt_id() - 1]);
                    mBussinessLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Passes the company id as a long under item_gallery_extra with new_item_extra set to true,
     * then closes this dialog.
     */
    private View.OnClickListener onCompanyName = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (icon == null) return;
            Intent intent = new Intent(activity, PublicProfileActivity.class);
            intent.putExtra("item_gallery_extra", (long) icon.getCompany_id());
            intent.putExtra("new_item_extra", true);
            startActivity(intent);

            dismiss();
        }
    };

}
