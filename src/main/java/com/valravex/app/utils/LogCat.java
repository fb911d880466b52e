/*
 * Gathers diagnostic text for a report. read() runs the logcat command and returns its whole
 * output, and readMemory() formats heap figures from Runtime and Debug into lines. The two methods
 * are independent and share no state.
 */
package com.valravex.app.utils;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Text about the app's state for the help report: its log and its memory use
 */
public class LogCat {

    /**
     * The app's log as logcat holds it now
     */
    public static String read() throws IOException {
        // -d dumps the current buffer and exits instead of following it, which is what lets the
        // read loop below reach end of stream; -v time puts a timestamp at the start of each line.
        Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            StringBuilder log = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            return log.toString();
        } finally {
            // Closing the reader also closes the process's output stream; the process itself is
            // never waited for.
            reader.close();
        }
    }

    /**
     * Java heap and native heap use of the process, in KB
     */
    public static String readMemory() {
        Runtime runtime = Runtime.getRuntime();
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        // The Runtime and native heap values are bytes divided by 1024. The PSS and private dirty
        // values from MemoryInfo are already in KB, so they are left undivided.
        return "Java heap: max " + runtime.maxMemory() / 1024
                + ", total " + runtime.totalMemory() / 1024
                + ", free " + runtime.freeMemory() / 1024 + "\n"
                + "Native heap: size " + Debug.getNativeHeapSize() / 1024
                + ", allocated " + Debug.getNativeHeapAllocatedSize() / 1024 + "\n"
                + "Total PSS: " + info.getTotalPss() + "\n"
                + "Total private dirty: " + info.getTotalPrivateDirty() + "\n";
    }
}
