/*
 * Reads a stream line by line into one string using the platform default charset, and ends every
 * line, including the last, with the system line separator.
 */
package com.torravio.android.utils.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {
    public static String inputStreamToString(InputStream is) {
        final StringBuilder sb = new StringBuilder();
        String line = null;
        String nl  = System.getProperty("line.separator");
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line).append(nl);
            }
        } catch (IOException e) {
            // On a read error the text read so far is returned.
            e.printStackTrace();
        }
        return sb.toString(); 
    }
}
