package com.torravio.android.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Utils to call from another desktop apps intents
 */
public class IntentUtils {

    /**
     * Open an url of a web page with the default browser
     *
     * @param context Context passed to start the activity
     * @param url     url to open
     * @return true if the activity could be started
     */
    public static boolean openUrl(Context context, String url) {

        // A null url makes Uri.parse throw before the try block is reached, so that case is not
        // turned into a false return.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean activityLaunched = true;

        try {
            // Any failure, including having no app that handles the url, is caught and reported as
            // false rather than thrown.
            context.startActivity(browserIntent);
        } catch (Exception ex) {
            //fix to avoid activity not found exception
            activityLaunched = false;
        }

        return activityLaunched;
    }

    /**
     * Shows the share dialog to share the intent
     *
     * @param context        Context to show the alert dialog
     * @param shareDialogTitle title for the share dialog
     * @param shareIntent    intent to share
     */
    public static void showShareDialog(Context context, String shareDialogTitle, Intent shareIntent) {
        // Unlike openUrl, nothing is caught here, so having no matching activity throws to the
        // caller.
        context.startActivity(Intent.createChooser(shareIntent, shareDialogTitle));
    }

    /**
     * Returns the intent object thats 'share a message in ' plain text '
     * @param header header to share (if any)
     * @param text text to share
     * @return the intent object thats 'share a message in ' plain text '
     */
    public static Intent getSharePlainTextIntent(String header, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The subject is only added when a header is given. The text is always put, even when it
        // is null.
        if (header != null) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, header);
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        return sendIntent;
    }

    /**
     * Shares a 'plain text' message through the share dialog.
     * @param c context
     * @param shareDialogTitle title for the share dialog
     * @param header header of the message
     * @param text text to share
     */
    public static void showSharePlainText(Context c, String shareDialogTitle, String header, String text) {
        showShareDialog( c, shareDialogTitle,  getSharePlainTextIntent(header, text));
    }


    /**
     * The shorter overloads pass null for each missing argument, which gives a chooser with no
     * title and extras set to null.
     */
    public static void sendEmail(Context context, String email) {
        sendEmail(context, email, null);
    }

    public static void sendEmail(Context context, String email, String title) {
        sendEmail(context, email, title, null);
    }

    public static void sendEmail(Context context, String email, String title, String subject) {
        sendEmail(context, email, title, subject, null);
    }

    public static void sendEmail(Context context, String email, String title, String subject, String text) {
        // Building the URI with the mailto scheme means only email apps match the SENDTO intent.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        // As with showShareDialog, exceptions from startActivity reach the caller.
        context.startActivity(Intent.createChooser(emailIntent, title));
    }

}
