package vallelin.sdk.model;

import android.media.MediaPlayer;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.NetworkUtil;

/**
 * A {@link MediaAsset} that facilitates loading and playing of audio files.
 *
 * All methods concerning audio must be called from a background thread.  {@link #throwIfNotOnBackground()}
 *
 */
public class AudioAsset extends MediaAsset {

    private static final String logTag = AudioAsset.class.getName();

    // The media player facilitating audio playback.
    private MediaPlayer mediaPlayer;

    // Callback that will inform of "play" success or failure.
    private Callback playCallback;

    // Underlying file being loaded
    File mediaFile;

    // True if the file has been downloaded and is ready for playback
    boolean fileReady;

    /** Creates a new Audio Asset from the given resource path.
     * @param resourcePath The path to the resource.
     */
    public AudioAsset(String resourcePath)
    {
        super(resourcePath);
    }


    /**
     * Returns the URL unchanged when URLUtil accepts it. Otherwise it rebuilds the URL through the
     * multi-argument URI constructor, which quotes illegal characters such as spaces in the path
     * or query. Any parse failure returns null, and load reports that to its callback.
     */
    private static String normalizeUrl(String resourceUrl) {
        /*Begin normalizing audioUrl */
        /* same procedure is done in MediaAsset.java for images. */
        if (!URLUtil.isValidUrl(resourceUrl)) {
            try {
                URL url = new URL(resourceUrl);
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url
                        .getHost(), url.getPort(), url.getPath(), url
                        .getQuery(), url.getRef());
                resourceUrl = uri.toString();
            }
            catch (Exception e){
                resourceUrl = null;
            }
        }
        return resourceUrl;
    }
    /**
     * Will retrieve the current position of the playback of the media.
     * @return The position as a number of milliseconds from the start of the stream or 0 if streaming has not started.
     */
    public final int getPosition()
    {
        AppLog.debug(logTag, "mediaplayer: " + mediaPlayer);

        int currentPositionMillis = 0;
        // Both a missing player and a position of zero or less report 0.
        if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0)
        {
            AppLog.debug(logTag, "mediaplayer position: " + mediaPlayer.getDuration() + " "  + mediaPlayer.getCurrentPosition());
            currentPositionMillis = mediaPlayer.getCurrentPosition();
        }

        return currentPositionMillis;
    }

    /**
     * Will start playback of the audio file, and inform the callback of when playback has ended.
     * @param  loop If true, will loop the media infinitely, otherwise will play once through.
     * @param callback The behavior to fire when playback ends or has an error.
     *
     */
    public final void play(boolean loop, Callback<Void> callback)
    {
        // Throws IllegalThreadStateException before any state changes when called off the
        // background thread.
        throwIfNotOnBackground();

        AppLog.debug(logTag, "play mediaplayer: " + mediaPlayer + ". mediaFile: " + mediaFile);

        // Only AudioLoadCallback sets fileReady, after a successful download. Calling play before
        // then reports an error to the callback and creates no player.
        if(!fileReady){
            Error error = Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "Trying to call play on audio that has not finished loading or had errors on load.");
            error.call(callback);
        } else {
            playCallback = callback;

            // Each accepted call releases the player held in mediaPlayer and replaces it with a new one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(mediaFile);
                FileDescriptor fd = fis.getFD();
                try
                {
                    // Plays the whole file, from offset 0 for the file's full length in bytes.
                    mediaPlayer.setDataSource(fd, 0, mediaFile.length());
                }
                catch (IOException e)
                {
                    Error error = Error.handle(Error.ERROR_CODE_AD_PLAYBACK, "Failed to load " + mediaFile.getName() + ".  Are you sure your Audio file is a valid format?");
                    error.call(callback);
                    // When the data source fails, the callback gets the error and the player is
                    // never given listeners or started.
                    return;
                }
                mediaPlayer.prepare();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                Error.handle(Error.ERROR_CODE_AD_PLAYBACK, "Failed to load " + mediaFile.getName() + ".").call(callback);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Error.handle(Error.ERROR_CODE_AD_PLAYBACK, "Failed to load " + mediaFile.getName() + ".").call(callback);
                return;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Both listeners report to the play callback. On completion the player is reset and
            // released.
            mediaPlayer.setOnErrorListener(new PlayerErrorListener(this, callback));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this, callback));

            // While looping, MediaPlayer does not fire the completion listener, so the callback
            // only hears of errors.
            mediaPlayer.setLooping(loop);
            mediaPlayer.start();
        }
    }

    /**
     * Retrieves the total duration of the audio file.
     * @return A integer representing the number of milliseconds the file is in length.
     */
    public final int getDuration() {
        int duration = 0;

        // Returns 0 when there is no player or the player rejects the query.
        if(mediaPlayer != null){
            try{
                // getDuration throws illegal state exception if audio hasnt been initialized
                AppLog.verbose(logTag, "Duration of current mediaPlayer: " + mediaPlayer.getDuration());
                duration = mediaPlayer.getDuration();
            }
            catch(IllegalStateException ise){
                Error.handle(Error.ERROR_CODE_AD_PLAYBACK, "Illegal State Exception in getDuration().  The media player was not properly initialized.  Returning 0 for duration");
            }
        }
        AppLog.debug(logTag, "MediaPlayer is null.");
        return duration;
    }

    /**
     * Returns true if playback is currently ongoing.
     * @return True is playback is in progress.
     */
    public final boolean isPlaying() {
        boolean playing = false;

        if (mediaPlayer != null)
        {
            try
            {
                playing = mediaPlayer.isPlaying();
            }
            catch(Exception e)
            {
                // A player in an invalid state counts as not playing.
            }
        }

        return playing;
    }

    /**
     * Pauses the media playback if running.
     */
    public final void pause() {
        if (mediaPlayer != null)
        {
            try
            {
                mediaPlayer.pause();
            }
            catch(Exception e)
            {
                // Pausing a player in an invalid state is ignored.
            }
        }
    }

    /**
     * Restarts the current player only if play has accepted a request before. Returns false
     * otherwise.
     */
    public final boolean resume(){
        boolean canResume = false;

        if(playCallback != null){
            try {
                mediaPlayer.start();
                canResume = true;
            } catch (IllegalStateException e) {
                // A released or unprepared player cannot be resumed.
            }
        }

        return canResume;
    }

    /**
     * Stops the media immediately if running.
     */
    public final void stop() {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
        }
    }

    /**
     * Loads the asset from the phone if it is a file, or from teh network is necessary.
     * @param timeout The amount of time to wait for the asset to load (not used for audio).
     * @param callback Called with the result once the audio is loaded or fails.
     *
     */
    @Override
    public MediaAsset load(int timeout, Callback<Boolean> callback)
    {
        // The timeout argument is not passed to the download.
        throwIfNotOnBackground();
        long startTime = System.currentTimeMillis();
        String resourceUrl  =  normalizeUrl(getUrlString());
        if (resourceUrl==null) {
            // An unparseable URL is reported to the callback. No download starts, and this asset
            // is still returned.
            Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR,"InvalidUrl: " + resourceUrl).call(callback);
            return this;
        }
        // The download runs asynchronously, and loaded() stays false until AudioLoadCallback marks
        // the file ready.
        NetworkUtil.downloadAsync(resourceUrl, new AudioLoadCallback(this, callback, startTime));
        return this;
    }

    /** Whether the asset is fully loaded and ready for use. */
    @Override
    public boolean loaded()
    {
        return fileReady;
    }
}
