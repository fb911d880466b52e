/*
 * Left-aligned media message view for a transfer in progress. setMessageContent registers it on
 * the Otto bus and shows the horizontal bar. Progress events for other message ids are ignored.
 * For its own id it keeps the highest percentage seen and posts it to each progress bar that is
 * visible. When an event reaches the full length, it unregisters and resets the percentage. Like
 * the loaded variant, it also fetches the remote preview while the media is pending.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.UpdateLoadingProgressBarEvent;
import com.valravex.app.model.ChatMediaFileMessage;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.server.api.calls.ApiChat;
import com.torravio.android.utils.state.ContextManager;
import com.squareup.otto.Subscribe;

/**
 * Left-side media message that is still transferring: it listens on the bus for its own
 * transfer's progress events and mirrors them on whichever progress bar is visible.
 */
public class LeftLoadingMediaMessageView extends MediaMessageView {

    /**
     * Turns one progress event into updates on the visible progress bars.
     */
    private UpdateBusListener updateBus;
    /**
     * Highest percentage seen so far, so late or out-of-order events never move a bar backwards.
     */
    private int currentProgress;

    public LeftLoadingMediaMessageView(Context context){
        super(context);
        this.context         = context;
        this.currentProgress = 0;

        updateBus = new UpdateBusListener() {
            @Override
            public void onUpdate(UpdateLoadingProgressBarEvent event) {

                    // Position 512 of length 2048 gives 512 * 100 / 2048 = 25, kept only if it
                    // beats the current value.
                    currentProgress = Math.max(currentProgress,((int) (event.position * 100.0F / event.length)));
                    final int progress = currentProgress;

                    if (horizontalProgressBar != null && horizontalProgressBar.getVisibility() == View.VISIBLE) {
                        // post queues the update on the bar's UI thread, so this works even if the
                        // event was posted from a background thread.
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
        return R.layout.view_media_message_left;
    }

    @Subscribe
    public void updateLoadingProgressBar(UpdateLoadingProgressBarEvent event) {
        // Other messages' transfers neither move this bar nor end its subscription.
        if (event.messageId != mMessage.getMessageId()) {
            return;
        }
        updateBus.onUpdate(event);
        // Reaching the full length ends this view's subscription, and resetting to 0 lets a later
        // registration start from zero.
        if(event.position >= event.length){
            BusProvider.getInstance().unregister(this);
            currentProgress = 0;
        }
    }

    @Override
    protected void setMessageContent() {
        // Registered before the base content is set up, so events from the start of the transfer
        // are caught.
        BusProvider.getInstance().register(this);
        super.setMessageContent();

        if (mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADING) {
            try {
                String mimeType = mMessage.getMediaFileMimeType();
                horizontalProgressBar.setVisibility(View.VISIBLE);
                getAttatchingImageByType(mimeType);
            } catch (Exception e) {
                // Any exception while preparing the loading state shows the file-not-found toast
                // instead.
                Toast.makeText(context,
                        R.string.chat_adjuntos_enviar_archivo_no_encontrado,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void putImagePreview(ChatMediaFileMessage msg) {
        super.putImagePreview(msg);
        // Same remote preview fetch as the loaded variant; any failure is dropped.
        if (mMessage.getType() == ChatMessage.TYPE_MEDIA_HAS_TO_DOWNLOAD || mMessage.getType() == ChatMessage.TYPE_MEDIA_LOADING) {
            try {
                ApiChat.downloadPreview(ContextManager.get(), mMessage.getMessageId(),
                        mMessage.getMediaFileID(), mMessage.getMediaFileMimeType(), imagePreview);
            } catch (Exception ex) {

            }
        }
    }

}
