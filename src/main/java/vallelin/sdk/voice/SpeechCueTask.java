/*
 * Plays the default listening cue with a CueCallback bound to this task, which releases the latch
 * that playCueTone waits on once playback reports back.
 */
package vallelin.sdk.voice;

import java.util.concurrent.CountDownLatch;

import vallelin.sdk.XappAds;

final class SpeechCueTask implements Runnable {
    final SpeechListener owner;
    final CountDownLatch latch;

    SpeechCueTask(SpeechListener speechListener, CountDownLatch cueLock) {
        latch = cueLock;
        owner = speechListener;
    }

    @Override
    public final void run() {
        CueCallback cueCallback = new CueCallback(this);
        XappAds.getInstance().getDefaultResourceService().listeningCue.play(false, cueCallback);
    }
}
