// Stand-in for microlog4android (com.google.code.microlog4android.config.PropertyConfigurator), which
// no registry serves: the loggers need no configuration, as they all write onto android.util.Log.
package com.google.code.microlog4android.config;

import android.content.Context;

public class PropertyConfigurator {

    private PropertyConfigurator() {
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator();
    }

    public void configure() {
    }
}
