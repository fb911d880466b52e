/*
 * Shows an outgoing media message. It adds a delivery-state icon beside the date and plays a check
 * sound when a bound message changes to sent. It fills the preview and the video length from the
 * local file the message points to.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.managers.AudioManager;
import com.valravex.app.model.ChatMediaFileMessage;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.ui.App;
import com.valravex.app.utils.VideoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class RightLoadedMediaMessageView extends MediaMessageView {

    /**
     * These remember the message last bound here, so the sound plays only when the same message is
     * bound again after its state has turned to sent.
     */
    private int mLastMessageState = -1;
    private long mLastMessageId = 0;

	public RightLoadedMediaMessageView(Context context) {
		super(context);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_media_message_right;
	}

	@Override
	public void setMessage(ChatMessage message) {
		super.setMessage(message);
		int statusRes = getStatusImageRes();
		mDate.setCompoundDrawablesWithIntrinsicBounds(statusRes, 0, 0, 0);

	}
	
	private int getStatusImageRes(){
		int imageRes;
        if (mMessage.getId() == mLastMessageId && mMessage.getState() == ChatMessage.STATE_SENT && mLastMessageState != ChatMessage.STATE_SENT) {
            AudioManager.playCheck();
        }

        mLastMessageId = mMessage.getId();
        mLastMessageState = mMessage.getState();

		// Sent shows one check and received shows two; any other state shows the not-sent icon.
		switch (mMessage.getState()) {
		case ChatMessage.STATE_SENT:
			imageRes = R.drawable.ic_simple_check;
			break;
		case ChatMessage.STATE_RECEIVED:
			imageRes = R.drawable.ic_double_check;
			break;
		default:
			imageRes = R.drawable.ic_not_sent;			
			break;
		}			
		
		return imageRes;
	}

    @Override protected void putImagePreview(ChatMediaFileMessage mediaFileMessage) {
        super.putImagePreview(mediaFileMessage);
        String uri = new File(mediaFileMessage.getPathFile()).toString();
        uri = "file://" + Uri.decode(uri);

        try {
            String mediaFileMimeType = mMessage.getMediaFileMimeType();
            // The MIME type picks the preview: images load through ImageLoader and videos get a
            // thumbnail. Other types, or any exception here, leave whatever the superclass set.
            if (mediaFileMimeType.contains("image")) {
                ImageLoader.getInstance().displayImage(uri, imagePreview, App.sChatBackgroundOptions);
            } else if (mediaFileMimeType.contains("video")) {
                createThumbnailFromVideo(mediaFileMessage);
            }
        } catch (Exception e) {
        }
    }

    @Override protected void putMediaSize(ChatMediaFileMessage mediaFileMessage) {
        super.putMediaSize(mediaFileMessage);
        try {
            if (mMessage.getMediaFileMimeType().contains("video")) {
                layoutVideoLength.setVisibility(View.VISIBLE);
                String uri = new File(mediaFileMessage.getPathFile()).toString();
                long duration = VideoUtils.getVideoDuration( uri);
                // The duration is treated as seconds: 125 gives 2 minutes and 5 seconds, shown as
                // "2:05".
                long length = Math.round(duration / 60) % 60;
                long seconds = duration % 60;
                String lengthText = seconds < 10 ? "0" + seconds : "" + seconds;
                videoLength.setText(length + ":" + lengthText);
            }
        } catch (Exception e) {
            // On any exception a file-not-found toast is shown and the length label is hidden.
            Toast.makeText(context, R.string.chat_adjuntos_enviar_archivo_no_encontrado, Toast.LENGTH_SHORT).show();
            layoutVideoLength.setVisibility(View.GONE);
        }
    }
}
