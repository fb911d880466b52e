// Stand-in for ffmpeg4android com.netcompss.loader.LoadJNI. There is no ffmpeg here: no video is
// transcoded and no output file is written, so the caller keeps the original video. No licence
// is made, read or checked.
package com.netcompss.loader;

import android.content.Context;
import android.text.TextUtils;

public class LoadJNI {

    /** Returns the log of the run: that the command was not carried out. */
    public String run(String[] args, String workFolder, Context context) {
        return "ffmpeg no disponible; no se ejecuta: " + TextUtils.join(" ", args);
    }
}
