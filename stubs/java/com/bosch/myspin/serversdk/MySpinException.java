// Stand-in for the Bosch mySPIN server SDK (com.bosch.myspin.serversdk.MySpinException), which no
// registry serves.
package com.bosch.myspin.serversdk;

public class MySpinException extends Exception {

    public MySpinException(String message) {
        super(message);
    }
}
