// Stand-in for the Facebook SDK (com.facebook.FacebookException), which no registry serves.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
