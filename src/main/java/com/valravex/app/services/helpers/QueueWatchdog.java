/*
 * Worker thread that drains AttachmentService's queue of intents, each carrying a ChatMessage, and
 * uploads or downloads that message's media file. run holds a wake lock while it loops, and queued
 * tests the queue and clears running under the service's lock, so onStartCommand can tell whether
 * this thread will still take a new intent or a fresh thread is needed. For each message sendFile
 * builds a presenter over a bus-backed view, then uploads a file the current user sent,
 * recompressing MP4 video first, or downloads one sent by someone else.
 */
package com.valravex.app.services.helpers;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.UpdateLoadingProgressBarEvent;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.ChatMediaFileMessage;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.model.MimeType;
import com.valravex.app.persistence.ChatMediaFileMessageDataSource;
import com.valravex.app.presenters.ChatConversationPresenter;
import com.valravex.app.server.api.calls.ApiChat;
import com.valravex.app.services.AttachmentService;
import com.valravex.app.utils.Utils;
import com.valravex.app.utils.WakeLocker;
import com.torravio.android.utils.logging.LogD;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;

public class QueueWatchdog extends Thread {

    private static final String TAG = QueueWatchdog.class.getSimpleName();

    private AttachmentService mService;
    /**
     * Read by AttachmentService to decide whether a new thread is needed; it is set to false under
     * the service's lock by the check that finds the queue empty, and in the finally block.
     */
    public boolean running = false;
    /**
     * Set by sendFile once compression is over and read by the fake-progress thread to stop
     * posting.
     */
    private boolean fakeProgressDone = false;

    /**
     * Ids handed to sendFile by this thread; entries are only added, so a message queued twice is
     * handled once per thread, while a new thread starts with an empty list.
     */
    private ArrayList<Long> mUploading = new ArrayList<>();


    public QueueWatchdog(AttachmentService service) {
        super();
        mService = service;
    }


    @Override
    public void run() {
        // Set so the loop's first test reaches queued, which then decides the value from the queue
        // size.
        running = true;

        // Keeps the CPU awake across compression and request setup; released in finally however
        // the loop ends.
        WakeLocker wakelock = WakeLocker.getInstance(mService);
        wakelock.acquire();
        try {
            while (running && queued()) {
                try {
                    // Any exception from one intent, such as a null poll result or a missing
                    // extra, is logged and the loop moves on to the next.
                    ChatMessage chatMessage = mService.getQueue().poll().getParcelableExtra(AttachmentService.PARAM_MESSAGE);
                    sendFile(chatMessage);
                } catch (Exception e) {
                    LogD.d(TAG, e.getMessage());
                }
            }
        } finally {
            wakelock.release();
            // Also covers an exit through an Error escaping the loop, so AttachmentService will
            // start a new thread.
            running = false;
        }
    }

    /**
     * Whether the queue holds an intent; an empty queue clears the running flag in the same step,
     * under the lock that AttachmentService.onStartCommand holds while it queues an intent and
     * reads the flag.
     */
    private boolean queued() {
        // Locking on the service makes the size check and the flag write atomic with respect to
        // onStartCommand, so no intent is added between them unseen.
        synchronized (mService) {
            running = mService.getQueue().size() > 0;
            return running;
        }
    }

    private boolean alreadyUploading(ChatMessage chatMessage) {
        long id = chatMessage.getMessageId();

        for (Long elId : mUploading) {
            if (elId.equals(id)) {
                return true;
            }
        }

        return false;
    }

    private int getVideoWidth(String filename) {
        // Obtenemos el ancho del vídeo, como máximo 720
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(filename);
        // 720 is both the fallback when the width metadata is missing or not a number and the cap:
        // a 1920-wide video gives 720, a 480-wide one gives 480.
        int i = 720;
        try {
            i = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            if (i > 720) {
                i = 720;
            }
        } catch (Exception ee) {
        }

        return i;
    }

    private void sendFile(final ChatMessage chatMessage) {

        if (!alreadyUploading(chatMessage)) {

            // Recorded before any work, so the id stays marked even if handling fails.
            mUploading.add(chatMessage.getMessageId());

            Utils.initFolders();

            ChatConversationViewFake ccvw = new ChatConversationViewFake();
            ccvw.chatId = chatMessage.getChatId();

            // A new presenter per message, bound to the message's chat, reports through the
            // bus-backed view instead of a screen.
            final ChatConversationPresenter mPresenter = new ChatConversationPresenter(ccvw, chatMessage.getChatId());

            try {
                // Messages sent by the current user are uploaded; all others go to the download
                // branch.
                if (chatMessage.getFrom() == PreferencesManager.getUserId()) {

                    ChatMediaFileMessageDataSource db = new ChatMediaFileMessageDataSource();

                    ChatMediaFileMessage chatMediaFileMessage = db.getMediaFileMessage(chatMessage.getMessageId());

                    // With no stored media record for the message, nothing is uploaded and no
                    // error is shown.
                    if (chatMediaFileMessage != null) {

                        String path = chatMediaFileMessage.getPathFile();

                        File fileToUpload = new File(path);
                        String mimeType = chatMediaFileMessage.getMimeTypeFile();


                        // Fake progress
                        final Runnable fakeProgress = new Runnable() {
                            @Override
                            public void run() {
                                // Posts progress every 500 ms for at most 50 ticks, about 25
                                // seconds, unless fakeProgressDone is set first.
                                fakeProgressDone = false;
                                int fakeProgressCount = 0;
                                while (!fakeProgressDone && fakeProgressCount < 50) {
                                    if (fakeProgressCount < 50 && !fakeProgressDone) {

                                        float input = fakeProgressCount / (float) 50 * 6.389056f + 1f;

                                        // The curve rises fast then flattens: count 0 gives input
                                        // 1 and pos 0, count 25 gives input about 4.19 and pos 35,
                                        // count 49 gives input about 7.26 and pos 49, all out of
                                        // 100.
                                        int pos = (int) ((Math.log(input) / 2d) * 50d);

                                        //Save temporal progress
                                        BusProvider.getInstance().post(new UpdateLoadingProgressBarEvent(pos, 100, chatMessage.getMessageId()));

                                        fakeProgressCount++;
                                        try {
                                            Thread.sleep(500);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        };

                        // Fake progress runs only for MP4 video, covering the time spent
                        // recompressing it.
                        if (mimeType.equals("video/mp4")) {
                            Thread thread = new Thread(fakeProgress);
                            thread.start();
                        }

                        // Recomprimimos el vídeo y nos quedamos con el archivo más pequeño
                        if (fileToUpload.exists() && mimeType.equals("video/mp4")) {
                            // The name uses the current time in milliseconds, so each run writes a
                            // new file in the same folder.
                            String pathFileOutPut = Environment.getExternalStorageDirectory().getPath() +
                                    File.separator
                                    + "Cuzz"
                                    + File.separator
                                    + "Cuzz Videos"
                                    + File.separator
                                    + String.valueOf(System.currentTimeMillis())
                                    + ".mp4";

                            String filename = fileToUpload.getAbsolutePath();
                            String folder = Environment.getExternalStorageDirectory().getPath() +
                                    File.separator
                                    + "Cuzz"
                                    + File.separator
                                    + "Cuzz Videos";


                            LoadJNI vk = new LoadJNI();

                            // Scales to the width from getVideoWidth with the height taken from
                            // the aspect ratio and rounded down to an even number, at 25 fps, mono
                            // 44.1 kHz audio at 32k and MPEG-4 video at 2000k.
                            String[] complexCommand = {
                                    "ffmpeg", "-threads", "0", "-y", "-i", filename,
                                    "-strict", "experimental", "-vf", "scale=" + getVideoWidth(filename) + ":trunc(ow/a/2)*2", "-r", "25", "-ab", "32k", "-ac", "1", "-ar", "44100", "-vcodec",
                                    "mpeg4", "-b", "2000k", pathFileOutPut
                            };

                            // The returned text is only logged; success is judged from the output
                            // file below.
                            String res = vk.run(complexCommand, folder, mService);

                            LogD.d("FFMPEG", res);

                            File output = new File(pathFileOutPut);
                            // The recompressed file replaces the original only if it exists and is
                            // strictly smaller; otherwise it is deleted and the original is sent.
                            if (output.exists() && output.length() < fileToUpload.length()) {
                                fileToUpload = output;
                            } else {
                                output.delete();
                                LogD.d("FFMPEG", "Tamaño del original es menor, desechamos el generado");
                            }
                        }


                        // Stops the fake-progress thread; for files that are not video no such
                        // thread is running.
                        fakeProgressDone = true;

                        // The loading message is saved with the original path and mime type even
                        // when the recompressed file is the one uploaded.
                        ChatMessage chatMessageUpload = mPresenter.saveMediaLoadingMessage(chatMessage, path, mimeType);

                        try {

                            // Este hilo solo puede preparar un Looper una vez
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }

                            // State 0 is what the presenter receives when the upload succeeds.
                            ApiChat.uploadMediaFile(mService,
                                    chatMessageUpload.getMessageId(),
                                    fileToUpload,
                                    mimeType,
                                    chatMessageUpload.isGroup(),
                                    String.valueOf(chatMessageUpload.getTo()),
                                    new MediaServerRequestHandlerFake(mService, chatMessageUpload, mPresenter, 0));
                        } catch (FileNotFoundException e) {
                            // Only a missing file is reported here; other exceptions besides
                            // JSONException reach the loop in run and are just logged.
                            Toast.makeText(mService, R.string.chat_adjuntos_enviar_archivo_no_encontrado, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Messages already of the loading type are not downloaded again.
                    if (chatMessage.getType() != ChatMessage.TYPE_MEDIA_LOADING) {
                        long mediaID = chatMessage.getMediaFileID();
                        MimeType mediaMimeType = MimeType.get(chatMessage.getMediaFileMimeType());

                        String outputFileName = Utils.getNameFileByMimeType(mediaMimeType);

                        // The local name comes from the mime type alone and is saved as the
                        // loading message's path; the download handler passes state 2 on success.
                        ChatMessage chatMessageDownload = mPresenter.saveMediaLoadingMessage(chatMessage, outputFileName, mediaMimeType.getCode());

                        // The failure handler shows a toast, which needs a Looper on this thread
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }

                        // Obtenemos el archivo del servidor
                        ApiChat.downloadMediaFile(mService,
                        		chatMessageDownload.getMessageId(),
                        		mediaID, 
                        		mediaMimeType.getCode(),
                        		outputFileName, 
                        		new MediaServerRequestHandlerFake(mService, chatMessageDownload, mPresenter, 2));
                    }
                }
            } catch (JSONException e) {
                // A JSONException from either branch ends handling of this message with this
                // single toast.
                Toast.makeText(mService, R.string.chat_adjuntos_recibir_archivo_default_error, Toast.LENGTH_SHORT).show();
            }
        }


    }

}
