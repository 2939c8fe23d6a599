/*
 * Relays MediaPlayer playback errors, with the URL and the what/extra codes, to the play callback.
 */
package vallelin.sdk.model;

import android.media.MediaPlayer;

import vallelin.sdk.callbacks.Callback;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener
{
    final AudioAsset audio;

    private Callback<Void> callback;

    public PlayerErrorListener(AudioAsset audio, Callback callback)
    {
        this.audio = audio;
        this.callback = callback;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra)
    {
        Error.handle(Error.ERROR_CODE_AD_PLAYBACK, "OnErrorListener " + "URL: " + audio.urlString + " What: " + what + " Extra: " + extra).call(callback);
        // Returning false marks the error as unhandled, so MediaPlayer also calls the completion
        // listener, which then reports success as well.
        return false;
    }
}
