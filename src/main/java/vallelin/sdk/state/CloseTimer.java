package vallelin.sdk.state;

import android.os.CountDownTimer;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.AdDisplayType;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;

/**
 * Count down timer for the close icon to appear on the video.
 */
final class CloseTimer extends CountDownTimer {

    /**
     * Prompt state where the audio callback is occurring
     */
    final PromptState promptState;

    /**
     * Default constructor for the CloseTimer
     * which stores the receiving prompt state for referencing later
     *
     * @param ps                prompt state calling the callback
     * @param millisInFuture    amount of MS in the future to receive the alarm
     * @param countDownInterval amount of MS within each of the in between countdowns triggers
     */
    CloseTimer(PromptState ps, long millisInFuture, long countDownInterval) {
        // PromptState passes the same value for both arguments, so onTick has nothing useful to
        // do.
        super(millisInFuture, countDownInterval);
        promptState = ps;
    }

    @Override
    public final void onTick(long millisUntilFinished) {

    }

    @Override
    public final void onFinish() {
        //Quick sanity check
        if (promptState.promptFinished || promptState.context == null
                || promptState.context.ad.getAdDisplayType()
                == AdDisplayType.AUDIO_ONLY || XappAds
                .getInstance().getXappViewManager().getCloseDelayMs() == -99) {
            return;
        }

        // DrawClose is only posted while the session still has a view to draw on.
        if (promptState.context != null && promptState.context.adView != null) {
            (XappAds
                    .getInstance().getNotificationCenter())
                    .post(new EventData(EventType.DrawClose, null));
        }
    }
}
