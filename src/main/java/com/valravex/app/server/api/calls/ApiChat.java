/*
 * Wraps the chat endpoints of the server API as static calls that each read the stored session
 * token, build request parameters and send them. The short calls go through the async client, and
 * a subclass's doWork turns the parsed response into the value the handler receives. Media
 * transfer instead drives HttpClient directly on the calling thread. Downloads stream to a file,
 * then read its first bytes to tell an error body from real media. Success in both directions
 * reports a JSON object built from the three MEDIA_FILE keys below.
 */
package com.valravex.app.server.api.calls;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.widget.ImageView;

import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.UpdateLoadingProgressBarEvent;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.SimpleCuzzClient;
import com.valravex.app.ui.App;
import com.valravex.app.ui.chats.MessageTransformer;
import com.valravex.app.utils.HttpClient;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.logging.LogD;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiChat {

    private static final String TAG = ApiChat.class.getSimpleName();

    /**
     * Keys of the JSON object passed to onSuccess after an upload or download: the message text
     * built by MessageTransformer, the file's absolute or given path, and the MIME type.
     */
    public static final String MESSAGE_MEDIA_FILE = "message";
    public static final String PATH_MEDIA_FILE = "path";
    public static final String MIMETYPE_MEDIA_FILE = "mimetype";

    /**
     * Fire-and-forget POST with a null handler, so the caller learns nothing about the result.
     */
    public static void active() {

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", PreferencesManager.getToken());

        new SimpleCuzzClient(CuzzAsyncClient.HTTP_POST, "chat/active", paramsList, null).execute();

    }

    public static void inactive() {

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", PreferencesManager.getToken());

        new SimpleCuzzClient(CuzzAsyncClient.HTTP_POST, "chat/inactive", paramsList, null).execute();

    }

    /**
     * The handler receives the response's data field unchanged; any typing of the size is left to
     * the caller.
     */
    public static void sizeOfMedia(long mediaID, CuzzAsyncClient.AsyncHandler handler) {

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", PreferencesManager.getToken());
        paramsList.put("idMedia", mediaID);

        new SimpleCuzzClient(CuzzAsyncClient.HTTP_GET, "chat/sizeof/media", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getData();
            }

        }.execute();

    }

    /**
     * Same shape as sizeOfMedia but against the video endpoint; doWork returns the raw data field.
     */
    public static void lengthOfVideo(long mediaID, CuzzAsyncClient.AsyncHandler handler) {

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", PreferencesManager.getToken());
        paramsList.put("idMedia", mediaID);

        new SimpleCuzzClient(CuzzAsyncClient.HTTP_GET, "chat/sizeof/video", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getData();
            }

        }.execute();

    }

    /**
     * The token and media id go into the query string. ImageLoader fetches the URL and shows it in
     * the view using the shared chat display options, so nothing is written to disk and no handler
     * is involved.
     */
    public static void downloadPreview(Context context, final long messageId, long mediaID, String mimeType, ImageView imageview) throws Exception{
        String token = PreferencesManager.getToken();

        List<NameValuePair> paramsList = new LinkedList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("token", token));
        paramsList.add(new BasicNameValuePair("idMedia", String.valueOf(mediaID)));

        String downLoadServerUri = CuzzAsyncClient.createGetUrl("chat/preview/media",
                paramsList);

        LogD.d("APICHAT", "URL: "+downLoadServerUri);

        ImageLoader.getInstance().displayImage(downLoadServerUri, imageview, App.sChatBackgroundOptions);
    }

    /**
     * Blocking variant that saves the preview to outputFileName and then reports through the
     * handler. It must not run on the main thread, because the connection and the file reads
     * happen inline.
     */
    public static void downloadPreview(Context context, final long messageId, long mediaID, String mimeType, final String outputFileName, CuzzAsyncClient.AsyncHandler handler)
            throws Exception {

        String token = PreferencesManager.getToken();

        List<NameValuePair> paramsList = new LinkedList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("token", token));
        paramsList.add(new BasicNameValuePair("idMedia", String.valueOf(mediaID)));

        String downLoadServerUri = CuzzAsyncClient.createGetUrl("chat/preview/media",
                paramsList);

        LogD.d("APICHAT", "URL: "+downLoadServerUri);

        HttpClient httpClient = new HttpClient(downLoadServerUri);
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {

            // Creating the stream truncates or creates the target file before any byte arrives, so
            // a failed request still leaves a file at this path.
            fos = new FileOutputStream(outputFileName);

            httpClient.connectForGet();
            httpClient.getResponse(fos, new HttpClient.OnProgress() {

                public void progress(long bytesReaded, long max) {
                    // previews report no progress
                }

            });
            // Closing and nulling here flushes the body before it is re-read below and keeps the
            // finally block from closing it twice.
            fos.close();
            fos = null;

            try {
                fis = new FileInputStream(outputFileName);
                // Only the first bytes are sniffed: available() is capped at 60, so a 5000-byte
                // image reads 60 bytes and a 20-byte body reads 20; an empty file gives size 0.
                int size = fis.available();
                if (size > 60)
                    size = 60;

                byte[] lines = new byte[size];
                fis.read(lines);

                fis.close();
                fis = null;

                String data = new String(lines, "UTF-8");

                // a JSON or empty body means the server sent an error instead of the file
                String head = data.trim();
                if (!data.contains("Slim Application Error") && head.length() > 0 && !head.startsWith("{")) {
                    JSONObject json = new JSONObject(data);

                    json.getString("success");
                }
                // Reached when the head is empty, starts with a brace, contains the framework
                // error text, or somehow parses as JSON; all count as a server error.
                handler.onFailure(ApiConstants.ErrorCode.INTERNAL_ERROR);
            } catch (JSONException e) {
                // Reached only when the sniffed bytes are not empty and do not start a JSON
                // object, so the download is treated as real media.
                parseSuccessResponseDownloadMediaFile(new File(outputFileName), mediaID, mimeType, outputFileName, handler);

            }
        } catch (Throwable e0) {
            // Any I/O or runtime failure, including a connect error, becomes the same generic
            // INTERNAL_ERROR code.
            handler.onFailure(ApiConstants.ErrorCode.INTERNAL_ERROR);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Declared static synchronized, so uploads from all threads take turns on the class lock and
     * one upload's blocking network work holds up the next. Failures never throw; they end in
     * onFailure.
     */
    public static synchronized void uploadMediaFile(Context context, final long messageId, final File fileToUpload, final String mimeTypeFile, boolean isFileForGroup, String idGroupOrUser, CuzzAsyncClient.AsyncHandler handler) throws FileNotFoundException {

        final String token = PreferencesManager.getToken();
        final boolean isForGroup = isFileForGroup;
        final String strFileName = fileToUpload.getName();

        String upLoadServerUri = CuzzAsyncClient
                .createGetUrl("chat/upload/media", null);

        final String userType = isForGroup ? "idGroup" : "idUser";
        final String idRecipient = idGroupOrUser;

        LogD.i(TAG, "for_group " + (isForGroup ? "1" : "0"));
        LogD.i(TAG, userType + " " + idRecipient);
        LogD.i(TAG, "upload_file " + fileToUpload);

        try {
            HttpClient httpClient = new HttpClient(upLoadServerUri);
            // Stays -1 until the measuring pass sets it from getLengthTested().
            long totalLengthData = -1;
            httpClient.setModeLengthTest();
            // first pass only measures the body length, second pass sends it
            for (int step = 0; step < 2; step++) {
                // Only the second pass opens the connection, passing the byte count measured in
                // pass 0 so the multipart body length is known before sending.
                if (step == 1) {
                    httpClient.connectForMultipart(totalLengthData);
                }
                final int step_i = step;
                // Both passes must add exactly the same parts in the same order, or the length
                // measured in pass 0 will not match the bytes sent in pass 1.
                httpClient.addFormPart("token", token);
                httpClient.addFormPart("for_group", isForGroup ? "1" : "0");
                httpClient.addFormPart(userType, idRecipient);

                httpClient.addFilePart("upload_file", strFileName, fileToUpload,
                        new HttpClient.OnProgress() {

                            public void progress(long bytesReaded, long max) {
                                // Pass 0 also walks the file, so without this check the bar would
                                // get events during measuring.
                                if (step_i == 1) {
                                    LogD.i("MEDIAFILE", "Downloaded/total: "+bytesReaded+"/"+max);
                        	   /* send event progress */
                                    long progress = bytesReaded;
                                    if("video/mp4".equals(mimeTypeFile)) {
                                        // For MP4 the bar starts at half and fills the second
                                        // half. With max 1000 and 200 bytes sent, progress = 500 +
                                        // 100 = 600.
                                        progress = (int)((max/2.f) + bytesReaded/2.f);
                                    }
                                    BusProvider.getInstance().post(new UpdateLoadingProgressBarEvent((int)progress, (int)max, messageId));
                                }
                            }

                        });
                httpClient.finishMultipart();
                if (step == 0) {
                    totalLengthData = httpClient.getLengthTested();
                }
            }
            String strData;

            // The server reply is expected to be a JSON object whose data field is the new media
            // id. A null or non-JSON reply makes the JSONObject constructor or getLong throw,
            // which ends in onFailure.
            strData = httpClient.getResponse();
            if (strData != null)
                strData = strData.trim();

            LogD.d(TAG, strData);
            JSONObject resultJSON = new JSONObject(strData);

            long mediaID = resultJSON.getLong("data");
            // Size in whole kilobytes, truncated: 2500 bytes gives 2.44, stored as 2.
            long mediaLenght = (long) (fileToUpload.length() / 1024.f);
            String mediaMessage = MessageTransformer.convertMediaFileInfoToString(mediaID, mimeTypeFile, mediaLenght);
            String path = fileToUpload.getAbsolutePath();

            JSONObject mediaJsonObject = new JSONObject();
            mediaJsonObject.put(MESSAGE_MEDIA_FILE, mediaMessage);
            mediaJsonObject.put(PATH_MEDIA_FILE, path);
            mediaJsonObject.put(MIMETYPE_MEDIA_FILE, mimeTypeFile);
            handler.onSuccess(mediaJsonObject);

            // The gallery is refreshed only after a successful upload, and after the handler has
            // already been called.
            Utils.rescanMediaGallery();
            Utils.refreshGallery(new File(path));

        } catch (Throwable e0) {
            handler.onFailure(ApiConstants.ErrorCode.INTERNAL_ERROR);
        }

    }


    /**
     * Same sniff-then-accept flow as the file variant of downloadPreview, but every chunk posts a
     * progress event tagged with messageId so the matching bubble can update.
     */
    public static void downloadMediaFile(Context context, final long messageId, long mediaID, String mimeType, final String strFileName, CuzzAsyncClient.AsyncHandler handler)
            throws JSONException {
        String token = PreferencesManager.getToken();
        List<NameValuePair> paramsList = new LinkedList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("token", token));
        paramsList.add(new BasicNameValuePair("idMedia", String.valueOf(mediaID)));

        String downLoadServerUri = CuzzAsyncClient.createGetUrl("chat/download/media",
                paramsList);

        LogD.d(TAG, "URL: " + downLoadServerUri);

        HttpClient httpClient = new HttpClient(downLoadServerUri);
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {

            fos = new FileOutputStream(strFileName);

            httpClient.connectForGet();
            httpClient.getResponse(fos, new HttpClient.OnProgress() {

                public void progress(long bytesReaded, long max) {
                    // The casts to int assume byte counts under about 2 GB; larger values would
                    // wrap.
                    BusProvider.getInstance().post(new UpdateLoadingProgressBarEvent((int)bytesReaded, (int)max, messageId));
                }

            });
            fos.close();
            fos = null;

            try {

                fis = new FileInputStream(strFileName);
                int size = fis.available();
                if(size > 60)
                    size = 60;

                byte[] lines = new byte[size];
                fis.read(lines);

                fis.close();
                fis = null;

                String data = new String(lines, "UTF-8");

                // a JSON or empty body means the server sent an error instead of the file
                String head = data.trim();
                if (!data.contains("Slim Application Error") && head.length() > 0 && !head.startsWith("{")) {
                    JSONObject json = new JSONObject(data);

                    json.getString("success");
                }
                handler.onFailure(ApiConstants.ErrorCode.INTERNAL_ERROR);

            } catch (JSONException e) {
                parseSuccessResponseDownloadMediaFile(new File(strFileName), mediaID, mimeType, strFileName, handler);

            }
        } catch (Throwable e0) {
            handler.onFailure(ApiConstants.ErrorCode.INTERNAL_ERROR);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {

                }
            }
            // Runs in finally, so the gallery is rescanned for this path even when the download
            // failed and the handler got onFailure.
            Utils.rescanMediaGallery();
            Utils.refreshGallery(new File(strFileName));
        }
    }

    /**
     * Builds the success payload from the file on disk. For image MIME types it also requires the
     * file to decode; a failed check is thrown as a JSONException, so it ends in the same
     * onFailure as a JSON build error.
     */
    private static void parseSuccessResponseDownloadMediaFile(File fileDownload, long mediaID, String mimeType, String path, CuzzAsyncClient.AsyncHandler handler) {
        try {
            long mediaLenght  = (long)(fileDownload.length() / 1024.f);

            String mediaMessage = MessageTransformer.convertMediaFileInfoToString(mediaID, mimeType, mediaLenght);
            JSONObject mediaJsonObject = new JSONObject();
            mediaJsonObject.put(MESSAGE_MEDIA_FILE, mediaMessage.toString());
            mediaJsonObject.put(PATH_MEDIA_FILE, path);
            mediaJsonObject.put(MIMETYPE_MEDIA_FILE, mimeType);

            // A null mimeType would throw NullPointerException here; that is not caught in this
            // method, so it surfaces in the caller's Throwable handler.
            if(mimeType.startsWith("image/")) {
                if(!testImage(path))
                    throw new JSONException("");
            }

            handler.onSuccess(mediaJsonObject);
        } catch (JSONException e) {
            handler.onFailure(ApiConstants.ErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * With inJustDecodeBounds only the header is read and no pixels are allocated. BitmapFactory
     * leaves outWidth or outHeight non-positive when it cannot decode the file, which is treated
     * as not an image.
     */
    private static boolean testImage(String sourceFileOld) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(sourceFileOld, options);
            if (options.outWidth <= 0 || options.outHeight <= 0)
                return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * users is sent in its List toString form, and areGroups as bracketed flags parallel to users.
     * For example [true, false] becomes "[1,0]". When areGroups is null the is_group parameter is
     * omitted.
     */
    public static void forwardMediaFile(long mediaID, List<String> users, List<Boolean> areGroups, CuzzAsyncClient.AsyncHandler handler) {

        String token = PreferencesManager.getToken();

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", token);
        paramsList.put("idMedia", String.valueOf(mediaID));
        paramsList.put("users", users.toString());
        if (areGroups != null) {
            String str = "";
            for (Boolean b : areGroups) {
                if (str.length() != 0)
                    str += ",";
                str += b ? "1" : "0";
            }
            paramsList.put("is_group", "[" + str + "]");
        }

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "chat/resend/media", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // Each array element contributes at most one pair: its first key and that key's
                // value as a long. optLong yields 0 when the value is not numeric.
                ArrayList<Pair<String, Long>> data = new ArrayList<Pair<String, Long>>();
                try {
                    JSONArray json = (JSONArray) response.getData();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject job = json.getJSONObject(i);
                        Iterator<String> kit = job.keys();
                        if (kit.hasNext()) {
                            String key = kit.next();
                            long value = job.optLong(String.valueOf(key));
                            data.add(new Pair<String, Long>(key, value));
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure is only logged, and the pairs collected up to that point
                    // are still returned as a successful result.
                    LogD.d(TAG, e.getMessage());
                }
                return data;
            }

        }.execute();

    }
}
