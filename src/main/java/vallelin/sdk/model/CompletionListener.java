/*
 * Runs when playback ends without looping. It resets and frees the finished player, then reports
 * success to the play callback. A null callback just means the player is freed.
 */
package vallelin.sdk.model;

import android.media.MediaPlayer;

import vallelin.sdk.callbacks.Callback;

final class CompletionListener implements MediaPlayer.OnCompletionListener
{
    final AudioAsset audio;

    private Callback<Void> callback;

    public CompletionListener(AudioAsset audio, Callback callback)
    {
        this.audio = audio;
        this.callback = callback;
    }

    @Override
    public final void onCompletion(MediaPlayer mp)
    {
        mp.reset();
        mp.release();
        if (callback != null){
            callback.onSuccess(null);
        }
    }
}
