package com.valravex.app.ui.chats;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.UpdateLoadingProgressBarEvent;
import com.valravex.app.model.ChatMediaFileMessage;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.ui.App;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * Right-side media message that is still being sent: it listens on the bus for its own
 * transfer's progress events and mirrors them on whichever progress bar is visible. The file is
 * on the device, so the preview comes from it.
 */
public class RightLoadingMediaMessageView extends MediaMessageView {

    private UpdateBusListener updateBus;
    private int currentProgress;

    public RightLoadingMediaMessageView(Context context){
        super(context);
        this.context         = context;
        this.currentProgress = 0;

        updateBus = new UpdateBusListener() {
            @Override
            public void onUpdate(UpdateLoadingProgressBarEvent event) {

                    // Progress never goes down, even if events arrive out of order.
                    currentProgress = Math.max(currentProgress,((int) (event.position * 100.0F / event.length)));
                    final int progress = currentProgress;

                    if (horizontalProgressBar != null && horizontalProgressBar.getVisibility() == View.VISIBLE) {
                        // Posted to the bar because bus events may come from a worker thread.
                        horizontalProgressBar.post(new Runnable() {
                            public void run() {
                                horizontalProgressBar.setProgress(progress);
                            }
                        });
                    }

                    if (horizontalProgressBarAudio != null && horizontalProgressBarAudio.getVisibility() == View.VISIBLE) {
                        horizontalProgressBarAudio.post(new Runnable() {
                            public void run() {
                                horizontalProgressBarAudio.setProgress(progress);
                            }
                        });
                    }
                }
        };
    }

    @Override
    protected int getLayout() {
        return R.layout.view_media_message_right;
    }

    @Subscribe
    public void updateLoadingProgressBar(UpdateLoadingProgressBarEvent event) {
        // Other messages' transfers neither move this bar nor end its subscription.
        if (event.messageId != mMessage.getMessageId()) {
            return;
        }
        updateBus.onUpdate(event);
        // Unsubscribes when the transfer completes; progress is reset so reusing the view starts
        // again from zero.
        if(event.position >= event.length){
            BusProvider.getInstance().unregister(this);
            currentProgress = 0;
        }
    }

    @Override
    protected void setMessageContent() {
        BusProvider.getInstance().register(this);
        super.setMessageContent();

        if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADING) {
            try {
                String mimeType = mMessage.getMediaFileMimeType();
                horizontalProgressBar.setVisibility(View.VISIBLE);
                getAttatchingImageByType(mimeType);
            } catch (Exception e) {
                Toast.makeText(context,
                        R.string.chat_adjuntos_enviar_archivo_no_encontrado,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Images load straight from the file being sent; videos get a thumbnail generated from it.
     * Without a local record the default preview from super stays.
     */
    @Override
    protected void putImagePreview(ChatMediaFileMessage mediaFileMessage) {
        super.putImagePreview(mediaFileMessage);
        try {
            String uri = "file://" + Uri.decode(new File(mediaFileMessage.getPathFile()).toString());
            String mediaFileMimeType = mMessage.getMediaFileMimeType();
            if (mediaFileMimeType.contains("image")) {
                ImageLoader.getInstance().displayImage(uri, imagePreview, App.sChatBackgroundOptions);
            } else if (mediaFileMimeType.contains("video")) {
                createThumbnailFromVideo(mediaFileMessage);
            }
        } catch (Exception e) {
        }
    }

}
