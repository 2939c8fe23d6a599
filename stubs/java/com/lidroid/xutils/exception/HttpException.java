// Stand-in for xUtils (com.lidroid.xutils.exception.HttpException), which no registry serves: a
// failed download, with the HTTP status in its message when the server answered one.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
