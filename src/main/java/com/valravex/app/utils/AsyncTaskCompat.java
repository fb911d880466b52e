package com.valravex.app.utils;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks in parallel on every API level (from Honeycomb on, execute() runs them one by
 * one on a single background thread).
 */
public class AsyncTaskCompat {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        android.support.v4.os.AsyncTaskCompat.executeParallel(task, params);
    }
}
