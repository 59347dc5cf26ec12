/*
 * Runs HTTP GETs on a new thread per call. open sends the request and rejects any status other
 * than 200. copy then streams the body either into memory (get) or into a file with percent
 * updates (downloadFile), and post delivers every callback through the main looper. Progress and
 * result callbacks are queued on the same looper in the order they are posted, so all onProgress
 * calls arrive before onSuccess or onFailed.
 */
package com.belredor.smart.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection requests (so the JVM's http.proxyHost/http.proxyPort apply). Work runs
 * on a new thread; every answer comes on the main thread. Any error, or a status other than 200,
 * gives onFailed.
 */
public class HttpUtil {

    private static HttpUtil instance;

    public interface CallBack {
        void onSuccess(String json);

        void onFailed();
    }

    public interface DownloadCallback {
        void onSuccess();

        void onProgress(int progress);

        void onFailed();
    }

    /**
     * Created lazily under the class lock; only downloadFile needs the instance, while get is
     * static.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * GET the url and hand the body (UTF-8) to callBack.
     */
    public static void get(Context context, final String url, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A timeout, an I/O error or a non-200 status throws here and ends in
                    // onFailed.
                    HttpURLConnection connection = open(url);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        copy(in, out, -1, null);
                    } finally {
                        connection.disconnect();
                    }
                    // Decoded only after the whole body is in memory, so a multi-byte character
                    // split across reads stays intact.
                    final String body = out.toString("utf-8");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(body);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.i("请求失败 " + url + " " + e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailed();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Saves the body to SdUtil.getDownPath() + fileName, reporting whole percents as they change
     * (only when the server gives the length).
     */
    public void downloadFile(Context context, final String url, final String fileName, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is appended to the download directory with no separator added here.
                    File file = new File(SdUtil.getDownPath() + fileName);
                    HttpURLConnection connection = open(url);
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        // getContentLength gives -1 when the length is unknown or too large for an
                        // int; copy then sends no progress.
                        copy(in, out, connection.getContentLength(), callback);
                    } finally {
                        connection.disconnect();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (Exception e) {
                    LogUtil.i("下载失败 " + url + " " + e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is 10 seconds, one for connecting and one for each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // getResponseCode sends the request. A non-200 reply is closed here, so callers only ever
        // receive an open, successful connection.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new Exception("HTTP " + code);
        }
        return connection;
    }

    private static void post(Runnable runnable) {
        // A new Handler per call, all on the main looper, so posts run in the order they are made.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void copy(InputStream in, OutputStream out, int length, final DownloadCallback callback) throws Exception {
        byte[] buf = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            if (callback != null && length > 0) {
                // done is a long, so done * 100 cannot overflow. Example: a length of 20000 read
                // in 8192-byte chunks gives 40, then 81, then 100.
                final int percent = (int) (done * 100 / length);
                // Only changes are posted, so there is at most one report per whole percent.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(percent);
                        }
                    });
                }
            }
        }
    }
}
