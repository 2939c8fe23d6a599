// Stand-in for xUtils (com.lidroid.xutils.HttpUtils), which no registry serves: download really
// fetches the URL through HttpURLConnection on a background thread, writes it to the target file
// and tells the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike xUtils, download returns nothing rather than an HttpHandler that could cancel the
 * transfer. The callback only ever receives onSuccess or onFailure, never onStart or onLoading
 * progress.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final int TIMEOUT_MILLIS = 15 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into target. With autoResume the transfer continues an existing partial file
     * (a Range request); without it the file is written afresh. With autoRename the file takes the
     * name the response's Content-Disposition gives, if any.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    File file = new File(target);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long existing = autoResume && file.exists() ? file.length() : 0;
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    if (existing > 0) {
                        connection.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int status = connection.getResponseCode();
                    if (status >= 300) {
                        final String message = status + " " + connection.getResponseMessage();
                        failure(callback, new HttpException(message), message);
                        return;
                    }
                    boolean append = existing > 0 && status == HttpURLConnection.HTTP_PARTIAL;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (autoRename) {
                        String name = fileNameOf(connection.getHeaderField("Content-Disposition"));
                        if (name != null) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) {
                                file = renamed;
                            }
                        }
                    }
                    final ResponseInfo<File> info = new ResponseInfo<File>(file, status,
                            connection.getResponseMessage(), connection.getContentLength());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(info);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "download " + url + " failed, " + e);
                    failure(callback, new HttpException(e), e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void failure(final RequestCallBack<File> callback, final HttpException error, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(error, message);
                }
            }
        });
    }

    private static String fileNameOf(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        int index = contentDisposition.indexOf("filename=");
        if (index < 0) {
            return null;
        }
        String name = contentDisposition.substring(index + "filename=".length()).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end).trim();
        }
        if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1) {
            name = name.substring(1, name.length() - 1);
        }
        name = new File(name).getName();
        return name.length() > 0 ? name : null;
    }
}
