/*
 * Routes results of activities started from a chat screen to the chat fragment. Each request code
 * picks a handler that turns the returned Intent into a file path, then passes it with a MimeType
 * to fragment.checkLenghtAndSendMediaFile. Images go through ImageScaler. A picked contact is read
 * as a vCard and handed to ContactPickDetails, whose own result comes back here and is written to
 * a file. A location is saved through PointLocation. Gallery images go to a preview activity
 * first, and its result re-enters under PICK_IMAGE_FROM_GALLERY_REQUEST_CODE.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.valravex.app.R;
import com.valravex.app.images.ImageScaler;
import com.valravex.app.model.MimeType;
import com.valravex.app.model.PointLocation;
import com.valravex.app.ui.contact.ContactPickDetails;
import com.valravex.app.ui.gallery.CreateNewIconActivity;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.gallery.PickMediaFromGallery;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.ToastUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ChatActivityResultDelegate {

    /**
     * Request code handled in consumeActivityResult; with a RESPONSE_CLOSE result the hosting
     * activity is finished, and any other result is ignored.
     */
    public static final int REQUEST_CHAT_DETAIL = 20;

    public static final int RESPONSE_CLOSE = 1;

    /**
     * Taken from the fragment once, at construction, and used afterwards for content resolver
     * queries and for starting activities.
     */
    private FragmentActivity activity;
    private ChatFragment fragment;

    public ChatActivityResultDelegate(ChatFragment chatFragment) {
        this.fragment = chatFragment;
        this.activity = chatFragment.getActivity();
    }

    /**
     * outputFileUri is read only by the camera image branch, where the photo comes from that
     * caller-supplied URI instead of from data.
     */
    public void consumeActivityResult(int requestCode, int resultCode, Intent data,
                                      Uri outputFileUri) {
        switch (requestCode) {
            // Request code 1 finishes the activity whatever the result code.
            case 1:
                activity.finish();
                break;
            case REQUEST_CHAT_DETAIL: {
                switch (resultCode) {
                    case RESPONSE_CLOSE:
                        activity.finish();
                        break;
                }
                break;
            }
            // On RESULT_OK this branch expects data to be non-null and to carry a URI.
            case AttachmentPopupWindow.TAKE_VIDEO_FROM_CAMERA_REQUEST_CODE: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Utils.initVideosFolders();
                        Uri videoFilePreviewUri = data.getData();
                        // The URI's path component is used directly as the file path, without a
                        // content resolver lookup.
                        final String filepath = videoFilePreviewUri.getPath();
                        fragment.checkLenghtAndSendMediaFile(filepath, MimeType.VIDEO);
                        break;
                }
                break;
            }
            case AttachmentPopupWindow.PICK_VIDEO_FROM_GALLERY_REQUEST_CODE: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Utils.initVideosFolders();
                        Uri videoFilePreviewBrowserUri = data.getData();
                        // Only picks whose resolver MIME type contains "video" are sent; anything
                        // else shows a toast.
                        if (isVideo(videoFilePreviewBrowserUri)) {
                            final String srcFilePath = PickMediaFromGallery
                                    .getPath(activity, videoFilePreviewBrowserUri);
                            // MimeType.VIDEO is passed here, so the helper always forwards to the
                            // fragment.
                            checkVideoMimeTypeAndLenghtAndSendMediaFile(srcFilePath,
                                    MimeType.VIDEO);
                        } else {
                            ToastUtils.show(R.string.chat_adjuntos_galeria_error_no_video);
                        }
                        break;
                }
                break;
            }
            case AttachmentPopupWindow.TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The photo is scaled before sending; see sendScaledMediaFile.
                        sendScaledMediaFile(outputFileUri);
                        break;
                }
                break;
            }
            // Both codes share one handler, and the result code chooses between opening the
            // preview and sending. The preview activity is started under
            // PICK_IMAGE_FROM_GALLERY_REQUEST_CODE, so its answer also arrives here.
            case AttachmentPopupWindow.PICK_IMAGE_FROM_CAMERA_REQUEST_CODE:
            case AttachmentPopupWindow.PICK_IMAGE_FROM_GALLERY_REQUEST_CODE: {
                pickImageFromGalleryOrCamera(resultCode, data);
                break;
            }
            case AttachmentPopupWindow.PICK_CONTACT_REQUEST_CODE: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The contact's vCard text goes to ContactPickDetails as an extra, and any
                        // exception on the way shows a generic error toast.
                        try {
                            Intent intent = new Intent(activity, ContactPickDetails.class);
                            Uri contactData = data.getData();
                            String vCard = getVCardStoString(contactData);
                            // This key must match the one read back when ContactPickDetails
                            // returns.
                            intent.putExtra("contactpickdetails:data", vCard);
                            activity.startActivityForResult(intent, ContactPickDetails.CONTACT_PICK_CONTACT_REQUEST_CODE);
                        } catch (Exception e) {
                            ToastUtils.show(R.string.chat_adjuntos_enviar_archivo_default_error);
                        }
                        break;
                }
                break;
            }
            // Second stage of the contact flow: the text returned by ContactPickDetails is written
            // to a new file whose name comes from MimeType.CONTACT, and that file is sent.
            case ContactPickDetails.CONTACT_PICK_CONTACT_REQUEST_CODE: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        String contactInfo;
                        try {
                            contactInfo = data.getStringExtra("contactpickdetails:data");
                            Utils.initFilesFolders();
                            MimeType mimeType = MimeType.CONTACT;
                            String filepath = Utils.getNameFileByMimeType(mimeType);
                            OutputStream out = new BufferedOutputStream(
                                    new FileOutputStream(filepath));
                            // Writes the whole text, encoded with the platform default charset.
                            out.write(contactInfo.getBytes(), 0, contactInfo.getBytes().length);
                            // Closing flushes the buffered stream, so the file is complete before
                            // it is handed to the fragment.
                            out.close();
                            fragment.checkLenghtAndSendMediaFile(filepath, mimeType);
                        } catch (FileNotFoundException e) {
                            ToastUtils.show(R.string.chat_adjuntos_enviar_archivo_no_encontrado);
                        } catch (Exception e) {
                            ToastUtils.show(
                                    R.string.chat_adjuntos_video_grabar_video_no_sdcard);
                        }
                        break;
                    }
                }
                break;
            }
            case AttachmentPopupWindow.PICK_LOCATION_REQUEST_CODE: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A null data with RESULT_OK is ignored without feedback.
                        if (data != null) {
                            try {
                                // The coordinates arrive under this extra key and are copied into
                                // a PointLocation that is saved to a new file.
                                LatLng latLng = data.getParcelableExtra("item_gallery_extra");
                                Utils.initFilesFolders();
                                MimeType mimeType = MimeType.LOCATION;
                                String filepath = Utils.getNameFileByMimeType(mimeType);
                                PointLocation loc = new PointLocation();
                                loc.setLat(latLng.latitude);
                                loc.setLng(latLng.longitude);
                                loc.saveFile(filepath);
                                fragment.checkLenghtAndSendMediaFile(filepath, mimeType);
                            } catch (FileNotFoundException e) {
                                ToastUtils.show(R.string.chat_adjuntos_enviar_archivo_no_encontrado);
                            } catch (IOException e) {
                                ToastUtils.show(
                                        R.string.chat_adjuntos_video_grabar_video_no_sdcard);
                            }
                        }
                        break;
                }
                break;
            }
            // Any other request code only shows the icons keyboard, with argument 4, when
            // CreateNewIconActivity.ICON_CREATED is set; the flag is not reset here.
            default:
                if (CreateNewIconActivity.ICON_CREATED) {
                    fragment.showIconsKeyboard(4);
                }
        }
    }

    /**
     * RESULT_OK marks a fresh pick and opens the preview. Result code 1 marks the preview's
     * return, whose "sendUri" string extra is parsed back into a Uri, scaled and sent. Any other
     * result, such as RESULT_CANCELED, does nothing.
     */
    private void pickImageFromGalleryOrCamera(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                showImagePreview(data);
                break;
            case 1:
                Utils.initImagesFolders();
                Uri sendUri = Uri.parse(data.getStringExtra("sendUri"));
                sendScaledMediaFile(sendUri);
                break;
        }
    }

    /**
     * ImageScaler returns the path of the scaled file, and a null path is reported as an image too
     * small to send. Any exception, including from the scaler, shows the file-not-found toast.
     */
    private void sendScaledMediaFile(Uri outputFileUri) {
        try {
            final ImageScaler scaler = new ImageScaler();
            final String filepath = scaler.scaleFromMediaUri(activity, outputFileUri);
            if (filepath != null) {
                fragment.checkLenghtAndSendMediaFile(filepath, MimeType.IMAGE);
            } else {
                ToastUtils.show(R.string.chat_adjuntos_enviar_imagen_imagen_pequena);
            }
        } catch (Exception e) {
            ToastUtils.show(R.string.chat_adjuntos_enviar_archivo_no_encontrado);
        }
    }

    /**
     * Resolves the URI to a file path through MediaStore and sends it as an image without scaling.
     */
    private void sendMediaFile(Uri outputFileUri) {
        String realPath = getRealPathFromURI(outputFileUri);
        fragment.checkLenghtAndSendMediaFile(realPath, MimeType.IMAGE);
    }

    /**
     * Queries only the MediaStore DATA column and returns the value in the first row. The finally
     * block closes the cursor even when a lookup throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Videos are rejected with a toast. Other picks go to the preview activity with the URI as a
     * string plus the camera flag.
     */
    protected void showImagePreview(Intent data) {
        Utils.initImagesFolders();

        Uri sendUri = data.getData();
        if (isVideo(sendUri)) {
            ToastUtils.show(R.string.chat_adjuntos_galeria_error_no_foto);
        } else {
            // Stays null when there are no extras; when extras exist but lack the key,
            // Bundle.getInt yields 0.
            Integer cameraDefault = null;
            if (data.getExtras() != null) {
                cameraDefault = data.getExtras().getInt("AttachmentPhoto:camera");
            }
            Intent intent = new Intent(activity,
                    AttachmentPreviewImageFromGalleryOrCameraActivity.class);
            intent.putExtra("sendUri", sendUri.toString());
            intent.putExtra("AttachmentPhoto:camera", cameraDefault);
            activity.startActivityForResult(intent, AttachmentPopupWindow.PICK_IMAGE_FROM_GALLERY_REQUEST_CODE);
        }
    }

    /**
     * Returns false for a null URI, and also when the resolver returns no type for the URI.
     */
    private boolean isVideo(Uri uri) {
        // The resolver comes from ContextManager, not from the activity, and a type matches by
        // substring, so for example "video/mp4" counts.
        ContentResolver cR = ContextManager.get().getContentResolver();
        if (uri == null) {
            return false;
        } else {
            String type = cR.getType(uri);
            return type != null && type.contains("video");
        }
    }

    /**
     * Forwards only MimeType.VIDEO; any other type shows an invalid-file toast.
     */
    private void checkVideoMimeTypeAndLenghtAndSendMediaFile(String path, MimeType mimetype) {
        if (mimetype == MimeType.VIDEO) {
            fragment.checkLenghtAndSendMediaFile(path, mimetype);
        } else {
            ToastUtils.show(R.string.chat_adjuntos_popup_error_archivo_invalido);
        }
    }

    /**
     * Looks up the contact's LOOKUP_KEY, builds the vCard URI from Contacts.CONTENT_VCARD_URI and
     * that key, and reads the whole stream. Returns null when the query has no first row or on
     * IOException, and returns an empty string when the vCard has no bytes.
     */
    private String getVCardStoString(Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{ContactsContract
                .Contacts.LOOKUP_KEY}, null, null, null);
        if (cursor.moveToFirst()) {
            try {
                String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract
                        .Contacts.LOOKUP_KEY));
                Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                        lookupKey);
                AssetFileDescriptor fd =
                        activity.getContentResolver().openAssetFileDescriptor(vcardUri, "r");
                FileInputStream fis = fd.createInputStream();
                // The stream is read in chunks until its end, whatever length is declared.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int read;
                while ((read = fis.read(buf)) != -1) bos.write(buf, 0, read);
                String vCard = "";
                // Decoded with the platform default charset; with zero bytes read the result stays
                // "".
                if (bos.size() > 0) vCard = new String(bos.toByteArray());
                fis.close();
                return vCard;
            } catch (IOException e) {
            }
        }
        return null;
    }
}
