/*
 * Turns images into bytes in three ways. bmpToByteArray encodes a bitmap as PNG. getHtmlByteArray
 * fetches a URL on its own thread and hands the response stream to a listener. inputStreamToByte
 * drains a stream into an array, which a listener can use inside loadSuccess before the stream is
 * closed.
 */
package com.valratix.rn.wechatlib.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap and network helpers for WeChat thumbnails.
 */
public class ImageUtil {

    /**
     * Both callbacks run on the fetching thread, not the main thread. A listener that touches
     * views has to post back to the main thread itself.
     */
    public interface OnloadImageListener {
        /**
         * The stream is closed as soon as this returns, so it must be read fully inside the call,
         * for example with inputStreamToByte.
         */
        void loadSuccess(InputStream is);

        void loadFailed();
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens after compress, when the pixels are already encoded into output. With
        // needRecycle true, the caller must not use bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Fetches the URL on a background thread; the listener gets the body on a 2xx answer and
     * loadFailed on anything else.
     */
    public static void getHtmlByteArray(final String url, final OnloadImageListener listener) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode sends the request. A connection failure throws IOException
                    // here, which the catch below turns into loadFailed.
                    int code = connection.getResponseCode();
                    // Only 2xx counts as success: 304 and 404 both end in loadFailed. So does any
                    // 3xx redirect that HttpURLConnection does not follow itself, such as http to
                    // https.
                    if (code < 200 || code >= 300) {
                        listener.loadFailed();
                        // The return still runs the outer finally, so the connection is
                        // disconnected on this path too.
                        return;
                    }
                    InputStream is = connection.getInputStream();
                    try {
                        listener.loadSuccess(is);
                    } finally {
                        // Closing in finally releases the stream even when loadSuccess throws.
                        is.close();
                    }
                } catch (IOException e) {
                    // An IOException from is.close() after loadSuccess also lands here, so a
                    // listener can hear loadSuccess and then loadFailed. A RuntimeException from
                    // the listener is not caught and ends the thread once the finally blocks have
                    // run.
                    listener.loadFailed();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Reads in 4096-byte chunks until read returns -1. If an IOException occurs, it returns the
     * bytes read before the error. The caller owns the stream and closes it.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Only the bytes actually read are written, since the last chunk usually fills the
                // buffer partly. For example, a 5000-byte stream is written as 4096 and then 904
                // bytes.
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
}
