package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.AdDirectorCallback;

/**
 * Same transitions as TellMeMoreAudioCallback but with no ignoreCallback check. Used for audio
 * resumed in resume.
 */
final class TellMeMoreFinishCallback extends AdDirectorCallback
{
    final TellMeMoreState tellMeMoreState;

    TellMeMoreFinishCallback(final TellMeMoreState t)
    {
        this.tellMeMoreState = t;
    }

    @Override
    public final void onSuccess(final Void o)
    {
        if (this.tellMeMoreState.context.ad.hasActionAfterTellMeMore() == false)
        {
            // If the tell me more had no call to action or custom action, finish the ad.
            XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
        }
        else
        {
            XappAds.getInstance().getAdDirector().transitionTo(StateType.Listening);
        }
    }
}
