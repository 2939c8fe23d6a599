// Stand-in for the BrightRoll SDK (com.brightroll.androidsdk.AdDelegate), which no registry serves:
// the callbacks of a video ad.
package com.brightroll.androidsdk;

import android.app.Activity;

public interface AdDelegate {

    void adFetched(Ad ad);

    void adFetchFailed(Ad ad);

    void adDismissed(Ad ad);

    void adDidClick();

    void adDidImpression();

    void adDidFirstQuartile();

    void adDidMidpoint();

    void adDidThirdQuartile();

    void adDidCompletion();

    Activity getAdActivity();
}
