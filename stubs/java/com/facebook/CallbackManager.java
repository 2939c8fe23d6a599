// Stand-in for the Facebook SDK (com.facebook.CallbackManager), which no registry serves: holds the
// login callback registered on it. The stand-in's login answers without a login screen, so no
// activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
