/*
 * Declares callbacks for when an activity is created, started, stopped or destroyed; there are no
 * pause or resume callbacks.
 */
package com.ixrovex.tdv.rockoftalk.interfaces;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleCallbacks {

	public void onActivityCreated(Activity activity, Bundle savedInstanceState);

	public void onActivityStarted(Activity activity);

	public void onActivityStopped(Activity activity);

    public void onActivityDestroyed(Activity activity);
}
