package com.valravex.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection transfers of media with progress: a GET whose body is read as text or
 * into a stream, and a multipart/form-data POST of form fields and files.
 *
 * A multipart POST is sent with a fixed Content-Length, so it is built twice with the same parts:
 * first in length-test mode (setModeLengthTest), where the parts are only counted, then, after
 * connectForMultipart(getLengthTested()), for real.
 */
public class HttpClient {

    public interface OnProgress {
        /**
         * @param max total bytes, or -1 when unknown
         */
        void progress(long bytes, long max);
    }

    private static final int CONNECT_TIMEOUT_MS = 30 * 1000;
    private static final int READ_TIMEOUT_MS = 60 * 1000;
    private static final int BUFFER_SIZE = 8192;
    private static final String CRLF = "\r\n";

    private final String mUrl;
    private final String mBoundary = "----CuzzBoundary" + System.currentTimeMillis();
    private HttpURLConnection mConnection;
    private OutputStream mOutput;
    private boolean mLengthTest;
    private long mLengthTested;

    public HttpClient(String url) {
        mUrl = url;
    }

    public void connectForGet() throws IOException {
        mConnection = openConnection();
        mConnection.setRequestMethod("GET");
        mConnection.connect();
    }

    /**
     * Parts added from now on are only counted, until connectForMultipart
     */
    public void setModeLengthTest() {
        mLengthTest = true;
        mLengthTested = 0;
    }

    public long getLengthTested() {
        return mLengthTested;
    }

    /**
     * Opens the POST for a body of exactly contentLength bytes
     */
    public void connectForMultipart(long contentLength) throws IOException {
        mLengthTest = false;
        mConnection = openConnection();
        mConnection.setRequestMethod("POST");
        mConnection.setDoOutput(true);
        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
        mConnection.setFixedLengthStreamingMode((int) contentLength);
        mOutput = mConnection.getOutputStream();
    }

    public void addFormPart(String name, String value) throws IOException {
        write("--" + mBoundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + CRLF
                + value + CRLF);
    }

    public void addFilePart(String name, String fileName, File file, OnProgress onProgress)
            throws IOException {
        write("--" + mBoundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
                + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF
                + CRLF);
        long total = file.length();
        if (mLengthTest) {
            mLengthTested += total;
        } else {
            InputStream in = new FileInputStream(file);
            try {
                copy(in, mOutput, total, onProgress);
            } finally {
                in.close();
            }
        }
        write(CRLF);
    }

    public void finishMultipart() throws IOException {
        write("--" + mBoundary + "--" + CRLF);
        if (!mLengthTest) {
            mOutput.flush();
            mOutput.close();
        }
    }

    /**
     * The whole reply body as UTF-8 text
     */
    public String getResponse() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        getResponse(body);
        return body.toString("UTF-8");
    }

    public void getResponse(OutputStream out) throws IOException {
        getResponse(out, null);
    }

    /**
     * Copies the reply body into out, reporting the bytes read against the Content-Length
     */
    public void getResponse(OutputStream out, OnProgress onProgress) throws IOException {
        try {
            InputStream in = mConnection.getInputStream();
            try {
                copy(in, out, getContentLength(), onProgress);
            } finally {
                in.close();
            }
        } finally {
            mConnection.disconnect();
        }
    }

    private HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }

    private long getContentLength() {
        String length = mConnection.getHeaderField("Content-Length");
        try {
            return length == null ? -1 : Long.parseLong(length);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void write(String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        if (mLengthTest) {
            mLengthTested += bytes.length;
        } else {
            mOutput.write(bytes);
        }
    }

    private static void copy(InputStream in, OutputStream out, long max, OnProgress onProgress)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            if (onProgress != null) {
                onProgress.progress(done, max);
            }
        }
    }
}
