/*
 * Receives the download result from AudioAsset.load. On success it stores the File as the asset's
 * mediaFile and sets fileReady, which play and loaded check. Failures are rewrapped as
 * resource-load errors.
 */
package vallelin.sdk.model;

import java.io.File;

import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.util.AppLog;

final class AudioLoadCallback implements Callback
{
    final AudioAsset audio;
    final Callback callback;
    final long startTime;

    AudioLoadCallback(AudioAsset audio, Callback callback, long startTime)
    {
        this.audio = audio;
        this.callback = callback;
        this.startTime = startTime;
    }

    @Override
    public final void onSuccess(Object object)
    {
        File file = (File)object;
        this.audio.mediaFile = file;
        // This is set before the callback fires, so the caller may call play right away.
        this.audio.fileReady = true;
        callback.onSuccess(true);
        AppLog.debug(MediaAsset.class.getName(), "Done loading Ad Audio: " + (System.currentTimeMillis() - startTime));
    }

    @Override
    public final void onError(Error error)
    {
        Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, error).call(callback);
    }
}
