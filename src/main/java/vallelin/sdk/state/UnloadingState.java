package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.EventData;

/**
 * The Unloading state represents an Ad session in the unloading state and releases its resources.
 */
public class UnloadingState extends AdState
{
    private static final String logTag = UnloadingState.class.getName();
    private boolean paused;

    /**
     * Create an UnloadingState.
     *
     * @param u Context for the AdState.
     */
    public UnloadingState(final AdSession u)
    {
        super(StateType.Unloading, u);
        this.paused = false;
    }

    /**
     * Release audio focus and resources, finish the ad and move to the Reset state.
     */
    @Override
    public final void play()
    {
        // When backgrounded, focus release, the default resource stop and finishAd are all
        // skipped. It goes straight to Reset.
        if (XappAds.getInstance().getXappStateManager().isBackgrounded() == false)
        {
            XappAds.getInstance().getAudioManager().abandonAudioFocus(
                    XappAds.getInstance().getAdDirector().audioFocusListener);
            stopDefaultResource();
            // The ad response is sent only for sessions whose initialized flag is false.
            if (this.context.initialized == false)
            {
                this.finishAd();
            }
            XappAds.getInstance().getAdDirector().transitionTo(StateType.Reset);
        }
        else
        {
            XappAds.getInstance().getAdDirector().transitionTo(StateType.Reset);
        }
    }

    @Override
    public final void onEvent(final EventData e)
    {
    }

    @Override
    public final void stop()
    {

    }

    @Override
    public final boolean isPaused()
    {
        return false;
    }

    @Override
    public final boolean isPlaying()
    {
        // Always true in this state.
        return true;
    }
}
