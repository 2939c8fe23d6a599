package vallelin.sdk.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.wordnik.client.model.AdResponseReply;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.EventData;
import vallelin.sdk.util.AppLog;

/**
 * Base class for Ad State objects.  Ad states represent the flow of an advertising interaction with
 * a user.
 */
public abstract class AdState
{
    /**
     * Shared with ConnectivityReceiver, which logs under the same tag as this class.
     */
    static final String LOG_TAG = AdState.class.getName();
    /**
     * Type of the AdState.
     */
    protected StateType state;

    /**
     * AdSession that the state belongs to.
     */
    protected AdSession context;

    private boolean active;

    /**
     * Retries left for the ad response. It is set and decremented by retryAdResponse and by
     * ReceiverUnregisterTask, and carries the count across a wait for connectivity.
     */
    int retryCount;
    /**
     * Created once per state, so the instance registered in registerConnectivityReceiver is the
     * same one ConnectivityReceiver unregisters.
     */
    BroadcastReceiver connectivityReceiver;

    /**
     * Create an AdState.
     *
     * @param s Type of AdState we are creating.
     * @param u Context for the AdState.
     */
    public AdState(final StateType s,
                   final AdSession u)
    {
        this.active = false;
        this.retryCount = 0;
        this.connectivityReceiver = new ConnectivityReceiver(this);
        this.state = s;
        this.context = u;
    }

    /**
     * Start playing the state.
     */
    public abstract void play();

    /**
     * Cancel the current state.
     *
     * @param details     description of why the state was canceled.
     * @param cancelCause the way the user canceled the state.
     */
    public final void cancel(final String details,
                             final String cancelCause)
    {
        // Only two cases act: the ad already finished with a listener present, or the close button
        // was pressed. Any other call does nothing.
        XappAds xAds = XappAds.getInstance();

        //if the ad has already finished, just notify the client and don't progress further
        if (xAds.getXappStateManager().isAdFinished() && xAds.getListenerManager().getListener() != null)
        {
            // Posted to the thread manager's handler, so onAdCompleted runs there rather than on
            // the caller's thread.
            xAds.getXappThreadManager().getMainHandler().post(new CompletedAdTask(this, xAds));
        }
        else if (this.context != null && this.context.adView != null && this.context.adView.isClose())//check to see if the ad has been canceled by pressing the 'x'
        {
            AppLog.debug(LOG_TAG, "Close button pressed, canceling ad");

            // The result must be filled in before cancelState. Unloading later sends this result
            // through finishAd.
            this.context.getResult().setCanceled(true);
            this.context.getResult().setCancellationMethod(cancelCause);
            this.context.getResult().setCancellationDetails(details);
            this.cancelState();
        }
    }

    /**
     * Handle an XappAdsEvent.
     *
     * @param e Event that needs processing.
     */
    public abstract void onEvent(final EventData e);

    /**
     * Stop playing the state.
     */
    public abstract void stop();

    /**
     * Pause the state.
     *
     * @return true if pause successful.
     */
    public boolean pause()
    {
        return false;
    }

    /**
     * Resume/continue the state.
     */
    public void resume()
    {
        return;
    }

    /**
     * Returns the paused status of the AdState.
     *
     * @return true if the state is paused.
     */
    public abstract boolean isPaused();

    /**
     * Returns if the state has more information (ie TellMeMore Ad).
     *
     * @return true if the ad session has more info.
     */
    public abstract boolean isPlaying();

    /**
     * Cancels the current state. Set the current state to Unloading.
     */
    public void cancelState()
    {
        // Canceling from Reset does not move the director back to Unloading, which would unload
        // and send the result a second time.
        if (this.state != StateType.Reset)
        {
            XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
        }
    }

    /**
     * Returns the type of the AdState.
     *
     * @return StateType for the state.
     */
    public final StateType getState()
    {
        return this.state;
    }

    /**
     * Sends the ad response synchronously. On failure it retries while retryCount > 0. With the 3
     * from finishAd, attempts run 3, 2, 1, 0, so there are at most four sends.
     */
    private void retryAdResponse(final int retryCount)
    {
        AppLog.debug(LOG_TAG, "Unable to set adResult backgrounding didnt pass nullCheck. adDirectorContext = " + context);
        // the ad may be null here, so send back an empty ad response
        if (this.context == null || this.context.ad == null)
        {
            AppLog.debug(LOG_TAG, "Current ad is null. Sending empty ad response.");

            try
            {
                // With no ad there is no id, request key or result, so these go as null.
                AdResponseReply theAdResponse = XappAds.getInstance().getAdService().sendAdResponse(
                        XappAds.getInstance().getXappSessionManager().getSessionKey(),
                        null,
                        null,
                        null,
                        XappAds.getInstance().getUserDataManager().getUserData(),
                        this.context == null ? null : this.context.getDiagnostics());

                AppLog.debug(LOG_TAG, theAdResponse.toString());
            }
            catch (final Exception ex)
            {
                // there was a network failure, we weren't able to send out the adResponse
                AppLog.error(LOG_TAG, "SendAdResponse Retry: " + retryCount + " Message: " + ex.getMessage());

                XappAds.getInstance().getLogglyService().log(
                        AdState.class.getName(),
                        "158",
                        vallelin.sdk.model.Error.ERROR_CODE_AD_RESPONSE,
                        "Network error on the current request. " +
                                "SendAdResponse Retry: " + retryCount +
                                " Message: " + ex.getMessage() +
                                " localizedMsg: " + ex.getLocalizedMessage());

                if (retryCount > 0)
                {
                    this.retryCount = retryCount;
                    if (isNetworkAvailable())
                    {
                        // The pre-decrement keeps the field equal to the count the next attempt
                        // receives.
                        this.retryAdResponse(--this.retryCount);
                    }
                    else
                    {
                        // Without a network it waits. ConnectivityReceiver resumes from
                        // this.retryCount once a network appears.
                        this.registerConnectivityReceiver();
                    }
                }
            }
        }
        else
        {
            //send the ad response with the current ad's result
            AppLog.debug(LOG_TAG, "Sending ad response, with AdResult: " + this.context.getResult());
            try
            {
                AdResponseReply theAdResponse = XappAds.getInstance().getAdService().sendAdResponse(
                        XappAds.getInstance().getXappSessionManager().getSessionKey(),
                        this.context.ad.getAdId(),
                        this.context.ad.getRequestKey(),
                        this.context.getResult(),
                        XappAds.getInstance().getUserDataManager().getUserData(),
                        this.context.getDiagnostics());

                AppLog.debug(LOG_TAG, theAdResponse.toString());
            }
            catch (final Exception ex)
            {
                // there was a network failure, we weren't able to send out the adResponse
                AppLog.error(LOG_TAG, "SendAdResponse Retry: " + retryCount + " Message: " + ex.getMessage() + " localizedMsg: " + ex.getLocalizedMessage());
                XappAds.getInstance().getLogglyService().log(
                        AdState.class.getName(),
                        "201",
                        vallelin.sdk.model.Error.ERROR_CODE_AD_RESPONSE,
                        "Network error on the current request. " +
                                "SendAdResponse Retry: " + retryCount +
                                " Message: " + ex.getMessage() +
                                " localizedMsg: " + ex.getLocalizedMessage()
                );

                // Only this branch logs that the retries ran out.
                if (retryCount > 0)
                {
                    this.retryCount = retryCount;
                    if (isNetworkAvailable())
                    {
                        this.retryAdResponse(--this.retryCount);
                    }
                    else
                    {
                        this.registerConnectivityReceiver();
                    }
                }
                else
                {
                    // log that we used up our retries and could not send the ad result.
                    XappAds.getInstance().getLogglyService().log(
                            AdState.class.getName(),
                            "208",
                            vallelin.sdk.model.Error.ERROR_CODE_AD_RESPONSE,
                            "The number of retries exceeded for the current request. ");
                }
            }
        }
    }

    /**
     * Finish the ad by sending diagnostics to XAPP.
     */
    protected final void finishAd()
    {
        // Diagnostics are copied onto the ad only when both exist. Otherwise it only logs, and the
        // response is sent either way.
        if (this.context != null)
        {
            if (this.context.ad != null && this.context.getDiagnostics() != null)
            {
                this.context.ad.setDiagnostics(this.context.getDiagnostics());
            }
            else
            {
                AppLog.debug(LOG_TAG, "Unable to set current ad diagnostics, " +
                        "didnt pass nullCheck. adDirectorContext = " + this.context.toString() +
                        ". adDirectorContext.getCurrentAd = " + this.context.ad +
                        ". adDirectorContext.getDiagnostics = " + this.context.getDiagnostics());
            }
        }
        // Three retries after the first attempt.
        this.retryAdResponse(3);
    }

    /**
     * Stop the default resource if it is active.
     */
    protected static void stopDefaultResource()
    {
        if (XappAds.getInstance().getDefaultResourceService().busyCue.isPlaying())
        {
            XappAds.getInstance().getDefaultResourceService().busyCue.stop();
        }
    }

    /**
     * Requests audio focus for the ad director.
     *
     * @return true if focus was granted or the ad director's audio focus override is set.
     */
    public static boolean hasAudioFocus()
    {
        // Each call requests focus for STREAM_MUSIC with AUDIOFOCUS_GAIN. It is not a read-only
        // check.
        int result = XappAds.getInstance().getAudioManager().requestAudioFocus(XappAds.getInstance().getAdDirector().audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // The override makes this true even when focus is denied.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || XappAds.getInstance().getAdDirector().audioFocusOverride;
    }

    private static boolean isNetworkAvailable()
    {
        ConnectivityManager connMng = (ConnectivityManager) XappAds.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts, whether or not it is connected yet.
        return (connMng.getActiveNetworkInfo() != null);
    }

    private void registerConnectivityReceiver()
    {
        // Registered on the application context, the same context ConnectivityReceiver unregisters
        // from.
        XappAds.getInstance().getApplicationContext().registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Package-level bridge so ConnectivityReceiver can reach the private check.
     */
    static boolean isNetworkAvailableFromReceiver()
    {
        return isNetworkAvailable();
    }

    /**
     * Package-level bridge so ReceiverUnregisterTask can reach the private retry.
     */
    static void retryAdResponseFromReceiver(final AdState a,
                                            final int retryCount)
    {
        a.retryAdResponse(retryCount);
    }
}
