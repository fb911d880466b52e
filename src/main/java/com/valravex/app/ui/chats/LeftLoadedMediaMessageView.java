/*
 * Left-aligned media message view that adds to the base preview and size display. For media not
 * yet downloaded or still loading it fetches the preview from the server into imagePreview. For
 * not-yet-downloaded media it also shows the file size. For videos it shows a duration: it reads
 * the local file when loaded, and asks the server when it still has to be downloaded.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.model.ChatMediaFileMessage;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiChat;
import com.valravex.app.utils.VideoUtils;
import com.torravio.android.utils.state.ContextManager;

import java.io.File;

public class LeftLoadedMediaMessageView extends MediaMessageView {

    public LeftLoadedMediaMessageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_media_message_left;
    }

    @Override
    protected void putImagePreview(ChatMediaFileMessage msg) {

        super.putImagePreview(msg);
        // Only these two states need the remote preview; loaded media keeps what the base class
        // put in place.
        if (mMessage.getType() == ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD || mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADING) {
            // A failure here is dropped, leaving the preview as super.putImagePreview set it.
            try {
                ApiChat.downloadPreview(ContextManager.get(), mMessage.getMessageId(),
                        mMessage.getMediaFileID(), mMessage.getMediaFileMimeType(), imagePreview);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void putMediaSize(ChatMediaFileMessage msg) {
        super.putMediaSize(msg);
        try {
            String contentType = mMessage.getMediaFileMimeType();
            // The size label appears only while the file still has to be downloaded.
            if (mMessage.getType() == ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD) {
                String sizeMessage = "";
                long size = mMessage.getMediaFileLength();
                // The length is shown as-is below 1024, and otherwise as size / 1024 under an
                // "MB" label.
                if (size < 1024) {
                    sizeMessage += floatToString(size, 2) + " KB";
                } else {
                    // A length of 2048 gives 2048 / 1024f = 2.0 before formatting.
                    sizeMessage += floatToString(size / 1024f, 2) + " MB";
                }
                mediaNetText.setText(sizeMessage);
                mediaNetText.setVisibility(View.VISIBLE);
            }
            // A null MIME type throws here and falls into the catch at the end, which shows the
            // toast and hides the length layout.
            if (contentType.contains("video")) {
                if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADED) {
                    layoutVideoLength.setVisibility(View.VISIBLE);
                    String filePath = new File(msg.getPathFile()).toString();
                    long time = VideoUtils.getVideoDuration(filePath);
                    // time / 60 is integer division, so Math.round has no effect. For time = 75
                    // this shows "1:15", as the seconds part is reduced modulo 60.
                    long duration = Math.round(time / 60) % 60;
                    // Seconds below 10 get a leading zero, so 65 shows as "1:05"; minutes wrap at
                    // 60, so 3700 shows as "1:40".
                    videoLength.setText(duration + ":" + (time % 60 < 10 ? "0" + time % 60 : time % 60));
                } else if (mMessage.getType() == ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD) {

                    // The reply arrives asynchronously, and the length layout is shown only once
                    // it succeeds.
                    ApiChat.lengthOfVideo(mMessage.getMediaFileID(), new CuzzAsyncClient.AsyncHandler() {
                        @Override
                        public void onSuccess(Object response) {
                            String value = response.toString().trim();
                            if (value != null) {
                                // Only the last two colon-separated parts are kept, so "01:02:03"
                                // becomes "02:03"; two parts or fewer pass through unchanged.
                                String[] parts = value.split(":");
                                if (parts.length > 2) {
                                    value = parts[parts.length - 2] + ":" + parts[parts.length - 1];
                                }
                            }
                            layoutVideoLength.setVisibility(View.VISIBLE);
                            videoLength.setText(value);
                        }

                        @Override
                        public void onFailure(ApiConstants.ErrorCode error) {

                        }
                    });

                }

            }
        } catch (Exception e) {

            Toast.makeText(context,
                    R.string.chat_adjuntos_enviar_archivo_no_encontrado,
                    Toast.LENGTH_SHORT).show();
            layoutVideoLength.setVisibility(View.GONE);
        }

    }
}
