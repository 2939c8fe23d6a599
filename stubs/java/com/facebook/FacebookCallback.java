// Stand-in for the Facebook SDK (com.facebook.FacebookCallback), which no registry serves.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
