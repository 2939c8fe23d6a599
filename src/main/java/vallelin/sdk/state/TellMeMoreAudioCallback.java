/*
 * Handles the end of tell-me-more audio playback for a TellMeMoreState. When the state's
 * cancelState has set ignoreCallback, the callback clears the flag and does nothing, so a
 * cancelled state is not moved on a second time. Otherwise it moves the ad director to Unloading
 * if the ad has no action after the tell-me-more, or to Listening to await one.
 */
package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.AdDirectorCallback;

final class TellMeMoreAudioCallback extends AdDirectorCallback
{
    final TellMeMoreState tellMeMoreState;

    TellMeMoreAudioCallback(final TellMeMoreState t)
    {
        this.tellMeMoreState = t;
    }

    @Override
    public final void onSuccess(final Void o)
    {
        if (this.tellMeMoreState.ignoreCallback)
        {
            // Clearing makes the suppression one-shot: only the first completion after a cancel is
            // dropped.
            this.tellMeMoreState.ignoreCallback = false;
        }
        else
        {
            if (this.tellMeMoreState.context.ad.hasActionAfterTellMeMore() == false)
            {
                // If the tell me more had no call to action or custom action, finish the ad.
                XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
            }
            else
            {
                // Listening lets the ad go on to its call to action or custom action.
                XappAds.getInstance().getAdDirector().transitionTo(StateType.Listening);
            }
        }
    }
}
