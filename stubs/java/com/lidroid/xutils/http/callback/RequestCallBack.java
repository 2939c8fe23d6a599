// Stand-in for xUtils (com.lidroid.xutils.http.callback.RequestCallBack), which no registry serves:
// told on the main thread how a request ended.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is the failure's text, naming the exception class (e.g. java.net.SocketTimeoutException). */
    public abstract void onFailure(HttpException error, String msg);
}
