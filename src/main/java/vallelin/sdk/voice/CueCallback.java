/*
 * Counts down the SpeechCueTask latch on both success and error, so a failed cue does not leave
 * playCueTone blocked.
 */
package vallelin.sdk.voice;

import vallelin.sdk.callbacks.Callback;

final class CueCallback implements Callback {
    final SpeechCueTask task;

    CueCallback(SpeechCueTask lock) {
        task = lock;
    }

    @Override
    public final void onSuccess(Object oid) {
        task.latch.countDown();
    }

    @Override
    public final void onError(vallelin.sdk.model.Error error) {
        task.latch.countDown();
    }
}
