package com.valravex.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valravex.app.services.helpers.QueueWatchdog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues attachment intents and drains them on a QueueWatchdog thread, started lazily by
 * onStartCommand.
 */
public class AttachmentService extends Service {

    private static final String TAG = Service.class.getSimpleName();

    private Queue<Intent> queue;
    private QueueWatchdog queueThread;

    // Key for sending the message
    public static final String PARAM_MESSAGE = "ATttachment:msg";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Concurrent queue because onStartCommand adds on the main thread while the watchdog polls
        // on its own thread.
        queue = new ConcurrentLinkedQueue<>();

    }

    @Override
    public void onDestroy() {
        queue.clear();
        queue = null;
        super.onDestroy();
    }

    /**
     * Synchronized with the watchdog's check that finds the queue empty and clears its running
     * flag, so an intent queued here is either seen by that check or finds the flag false.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            queue.add(intent);

            // A watchdog whose running flag is false has finished or not begun looping, so it is
            // replaced; a running one will pick up the new intent from the shared queue.
            if (queueThread == null) {
                queueThread = new QueueWatchdog(this);
                queueThread.start();
            } else if (!queueThread.running) {
                queueThread.interrupt();
                try {
                    // Waits at most 50 ms for the old thread before starting a new one; both may
                    // briefly overlap.
                    queueThread.join(50);
                } catch (InterruptedException e) {

                }
                queueThread = new QueueWatchdog(this);
                queueThread.start();
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which the null check above ignores.
        return Service.START_STICKY;
    }

    public Queue<Intent> getQueue() {
        return queue;
    }

} // Class AttachmentService
