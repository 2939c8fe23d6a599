/*
 * One-shot countdown used by TellMeMoreState to show the ad view's close control after a delay.
 * TellMeMoreState builds it with the interval equal to the total time, so onTick does no work and
 * only onFinish matters. On finish it posts a DrawClose event through the notification center, but
 * only if the close delay setting is still not -99 and the state's session still has an ad view.
 */
package vallelin.sdk.state;

import android.os.CountDownTimer;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;

final class MoreInfoTimer extends CountDownTimer
{
    final TellMeMoreState tellMeMoreState;

    MoreInfoTimer(final TellMeMoreState t,
                  final long theMilliseconds,
                  final long theCountdownInterval)
    {
        super(theMilliseconds, theCountdownInterval);
        this.tellMeMoreState = t;
    }

    @Override
    public final void onFinish()
    {
        if (XappAds.getInstance().getXappViewManager().getCloseDelayMs() != -99)
        {
            // Both checks guard against the session or its view being gone by the time the timer
            // fires.
            if (this.tellMeMoreState.context != null && this.tellMeMoreState.context.adView != null)
            {
                XappAds.getInstance().getNotificationCenter().post(
                        new EventData(EventType.DrawClose, null));
            }
        }
    }

    @Override
    public final void onTick(final long arg0)
    {
        // empty method
    }
}
