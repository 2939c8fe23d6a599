/*
 * Notifies the client's listener that the ad has completed and marks the image as dismissed.
 * AdState.cancel posts it to the main handler when the ad is already finished and a listener is
 * registered.
 */
package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.AdResult;

final class CompletedAdTask implements Runnable
{
    final AdState state;
    final XappAds xappAds;

    CompletedAdTask(final AdState state,
                    final XappAds xappAds)
    {
        this.state = state;
        this.xappAds = xappAds;
    }

    @Override
    public final void run()
    {
        // The AdResult wraps the ad of the state's own session, while the flag below is set on the
        // director's current session.
        xappAds.getListenerManager().getListener().onAdCompleted(new AdResult(state.context.ad));
        xappAds.getAdDirector().session.getResult().setImageDismissed(true);
    }
}
