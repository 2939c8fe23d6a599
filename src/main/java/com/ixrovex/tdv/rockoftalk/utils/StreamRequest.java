/*
 * A Volley GET request that downloads an audio stream into a local file and delivers the
 * NewsIdOrder it was given as the result. Volley calls parseNetworkResponse on a worker thread,
 * which serializes the work on one static lock and hands it to doParse. doParse names the file on
 * the NewsIdOrder, copies the HTTP entity stream into it and returns success or a ParseError.
 * deliverResponse passes the same NewsIdOrder to the listener.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.StreamNetwork;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsIdOrder;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public class StreamRequest extends Request<NewsIdOrder> {
    private static final String TAG = "[TDV]StreamRequest";
    private final Response.Listener<NewsIdOrder> mListener;
    private final String mUrl;
    private final NewsIdOrder mId;
    /**
     * Static, so saving one response blocks parsing in every StreamRequest instance, not just this
     * one.
     */
    private static final Object sDecodeLock = new Object();

    public StreamRequest(String url, NewsIdOrder id,
                              Response.Listener<NewsIdOrder> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        mListener = listener;
        mUrl = url;
        mId = id;
    }

    @Override
    protected Response<NewsIdOrder> parseNetworkResponse(NetworkResponse response) {
        // Serialize all parsing on a global lock.
        synchronized (sDecodeLock) {
            try {
                return doParse(response);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Caught OOM for" + response.data.length + "byte image, url=" + getUrl());
                // An out-of-memory error becomes a ParseError, so the error listener runs instead
                // of the worker thread failing.
                return Response.error(new ParseError(e));
            }
        }
    }

    // Saves the response body to a file named after the news id and the hashed URL.
    private Response<NewsIdOrder> doParse(NetworkResponse response) {
        boolean result = false;
        try {
            // Set before the download is checked, so mId keeps this name even when the request
            // fails.
            mId.fileName = FileUtils.encryption(mUrl, "mp3");
            InputStream instream = null;
            HttpEntity entity;
            long contentLength = -1;

            // Only a StreamResponse exposes the raw HttpResponse; any other NetworkResponse, or an
            // entity whose length is -1 (unknown) or 0, leaves instream null and ends as a
            // ParseError.
            if(response instanceof StreamNetwork.StreamResponse && ((StreamNetwork.StreamResponse) response).httpResponse != null) {
                entity = ((StreamNetwork.StreamResponse) response).httpResponse.getEntity();
                if (entity != null) {
                    contentLength = entity.getContentLength();
                    if (contentLength > 0) instream = entity.getContent();
                }
            }
            Context context = NewsPlayApplication.getInstance().getBaseContext();
            if(instream != null)
                result = FileUtils.copyFile(context, instream, mId.newsId+mId.fileName);
            System.gc();
        } catch (Exception je) {
            result = false;
        }
        if (!result) {
            // Any exception during the copy also ends here, because the catch sets result to
            // false.
            return Response.<NewsIdOrder>error(new ParseError());
        } else {
            return Response.success(mId,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }


    @Override
    protected void deliverResponse(NewsIdOrder response) {
        mListener.onResponse(response);
    }
}
