/*
 * Runs the recognized ad action. play() first sounds a failure or success cue, and the cue
 * callbacks continue into registerConnectivityReceiver, which can play the action's own handler
 * audio before isNetworkAvailable branches on the action type. The handled types end by moving the
 * ad director to Unloading, Call, TellMeMore or Prompt, or by cancelling the ad, after opening a
 * notification, market listing or in-app browser where the action needs one. Every decision reads
 * the shared AdSession held as context, chiefly its currentAction and result, along with services
 * from the XappAds singleton.
 */
package vallelin.sdk.state;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.Error;
import vallelin.sdk.model.EventData;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.NetworkUtil;

/**
 * Ad state that carries out the action recognized for the current ad.
 */
public class ActionState extends AdState {

    private static final String TAG = ActionState.class.getName();

    /**
     * AdStateMachine builds a fresh ActionState over its session on each transition into Action.
     */
    public ActionState(AdSession session) {
        super(StateType.Action, session);
    }


    /**
     * Does nothing while the host app is shutting down. With no action it unloads at once. A FAIL
     * action plays the failure cue and then unloads through UnloadCallback. Any other action plays
     * the success cue, which continues into registerConnectivityReceiver whatever the cue's
     * outcome.
     */
    @Override
    public void play() {
        if (!XappAds.getInstance().getXappStateManager().isShuttingDown()) {
            stopDefaultResource();

            // Below API 11 notifications are marked not dismissable; the DOWNLOAD branch later
            // passes this flag to setAutoCancel, so on those versions the download notification
            // stays after a tap.
            if (Build.VERSION.SDK_INT < 11) {
                XappAds.getInstance().getNotificationCenter().setDismissNotifications(false);
            }

            if (context.currentAction == null) {
                AppLog.debug(ActionState.class.getName(), "No currentAction set for Action state. Unloading");
                XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
            } else if (context.currentAction.isOfType(ActionType.FAIL)) {
                XappAds.getInstance().getDefaultResourceService().failureCue.play(false, new UnloadCallback(this));
            } else {
                XappAds.getInstance().getDefaultResourceService().successCue.play(false, new ActionResourceCallback(this));
            }
        }
    }



    /**
     * Performs the action once cues and handler audio are done. With no action only the
     * voice-action flag is set. Action types not listed below make no transition, so the director
     * stays in Action.
     */
    void isNetworkAvailable() {

        // Set on the director's session result before any branch, so the flag is recorded even for
        // actions that end in cancelAd.
        XappAds.getInstance().getAdDirector().session.getResult().setIsVoiceActionTaken(true);

        if (!this.context.hasNoAction()) {
            if (context.currentAction.isOfType(ActionType.BUY)) {
                XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
            } else if (context.currentAction.isOfType(ActionType.CALL)) {
                // CallState reads currentAction.text as the number to dial.
                XappAds.getInstance().getAdDirector().transitionTo(StateType.Call);
            } else if (context.currentAction.isOfType(ActionType.CUSTOM)) {
                // The action's source is copied into the result as custom-action metadata before
                // unloading.
                context.getResult().setCustomActionRecognized(true);
                context.getResult().setCustomActionMetadata(context.currentAction.source);
                XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
            } else if (context.currentAction.isOfType(ActionType.DOWNLOAD)) {
                // A missing or invalid label cancels the ad (the else branch further down); a
                // valid label is opened either through a notification or directly.
                if (context.currentAction.label != null && NetworkUtil.isValidUrl(context.currentAction.label)) {
                    String url = "";

                    // With a configured notification center the label URL goes into a notification
                    // for the user to tap; otherwise it is opened at once as a market link.
                    if (XappAds.getInstance().getNotificationCenter().isConfigured()) {
                        url = this.context.currentAction.label;

                        // set xapp ad notification
                        try {
                            AppLog.debug(TAG, "Sending action notification.");
                            Notification.Builder builder = null;
                            String applicationName = XappAds.getInstance().getApplicationContext().getPackageManager().getApplicationLabel(XappAds.getInstance().getApplicationContext().getApplicationInfo()).toString();
                            NotificationManager nmanager = null;


                            // Create notification
                            builder = XappAds.getInstance().getNotificationCenter().getBuilder();

                            // Set Icon for notification
                            builder.setSmallIcon(XappAds.getInstance().getApplicationContext().getApplicationInfo().icon)
                                    .setContentTitle(applicationName)
                                    .setContentText("Action from: " + XappAds.getInstance().getAdDirector().session.ad.getAdName());

                            // Replaces the text set just above, so the notification reads Download
                            // App rather than the ad name.
                            builder.setContentText("Download App");

                            // Default to the application settings default
                            if (XappAds.getInstance().getNotificationCenter().getDefaultBuilder() != null) {
                                // When a default builder exists, it receives the tap intent,
                                // ongoing, auto-cancel and action settings below, and it is the
                                // builder that gets built and posted.
                                builder = XappAds.getInstance().getNotificationCenter().getDefaultBuilder();
                            }

                            // Tapping the notification views the label URL.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));


                            // Configure the notification intent
                            builder.setContentIntent(PendingIntent.getActivity(XappAds.getInstance().getApplicationContext(), XappAds.getInstance().getNotificationCenter().getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));

                            // Ongoing keeps the notification from being swiped away; whether a tap
                            // removes it depends on the notification center's dismiss flag.
                            builder.setOngoing(true);
                            builder.setAutoCancel(XappAds.getInstance().getNotificationCenter().isDismissNotifications());

                            // Notification.Builder.addAction exists only from API 16, hence the
                            // version check.
                            if (android.os.Build.VERSION.SDK_INT >= 16) {
                                builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "title", null);
                            }

                            //Get the notification manager
                            nmanager = XappAds.getInstance().getNotificationCenter().getNotificationManager();
                            AppLog.debug(TAG, "Sending GOTO Notification: " + builder.toString() + ". id: " + XappAds.getInstance().getNotificationCenter().getNotificationId());

                            //Build the notification and issues it with notification manager.
                            Notification notification = null;

                            // build() is available from API 16; older versions use the deprecated
                            // getNotification().
                            if (android.os.Build.VERSION.SDK_INT >= 16) {
                                notification = builder.build();
                            } else {
                                notification = builder.getNotification();
                            }

                            // Posting under the notification center's id replaces any earlier
                            // notification with that id; the same id served as the pending
                            // intent's request code above.
                            nmanager.notify(XappAds.getInstance().getNotificationCenter().getNotificationId(), notification);

                        } catch (Exception e) {
                            // Any failure while building or posting falls back to bringing the
                            // host app to the front, then viewing the action's extra URL if there
                            // is one, and then unloading.
                            AppLog.error(TAG, e.getMessage() + " something failed while trying to play success cue/post action audio on notification goto");
                            XappAds.getInstance().getLogglyService().log(TAG, "1041", Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "Ad audio resource failed on prepare to play. error something failed while trying to play success cue/post action audio on notification goto " + e.getMessage());

                            // bring back xapp.
                            Intent foxappIntent = XappAds.getInstance().getApplicationContext().getPackageManager().getLaunchIntentForPackage(XappAds.getInstance().getApplicationContext().getPackageName());
                            // getLaunchIntentForPackage returns null when the package has no
                            // launch activity, and the relaunch is then skipped; NEW_TASK is
                            // needed because startActivity is called on the application context,
                            // not on an activity.
                            if (foxappIntent != null) {
                                foxappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                XappAds.getInstance().getApplicationContext().startActivity(foxappIntent);
                            }

                            if (context.currentAction.extra != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(context.currentAction.extra));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                XappAds.getInstance().getApplicationContext().startActivity(i);
                            }
                            XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
                        }
                    } else {
                        // Notifications not configured: open the market listing directly
                        String url2 = this.context.currentAction.label;

                        try {
                            // new URL throws MalformedURLException for a label that passed
                            // isValidUrl but that java.net.URL rejects; that case is only reported
                            // through Error.handle and nothing is opened.
                            URL appUrl = new URL(url2);
                            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl.getQuery() != null ? "market://details?" + appUrl.getQuery() : url2));
                            market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            XappAds.getInstance().getApplicationContext().startActivity(market);
                        } catch (ActivityNotFoundException e) {
                            // Device doesn't have market, try to open the generic browser.
                            XappAds.getInstance().startInAppBrowser(this.context.currentAction.label);
                        } catch (MalformedURLException e) {
                            Error.handle(Error.ERROR_CODE_UNSPECIFIED, "Installation Url for ad: " + context.ad.getAdId() + " was malformed" + Log.getStackTraceString(e));
                        }
                    }
                    // Runs after both the notification branch and the market branch.
                    XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);

                } else {
                    // A missing or invalid download label cancels the ad instead of unloading it.
                    XappAds.getInstance().getAdDirector().cancelAd();
                }
            } else if (context.currentAction.isOfType(ActionType.EMAIL)) {
                // EMAIL needs no work here and unloads directly.
                XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
            } else if (context.currentAction.isOfType(ActionType.GOTO)) {
                // If the target uses the host app's own URL protocol, just unload instead of opening a browser
                if ((XappAds.getInstance().getXappStateManager().getUrlProtocol() != null) && (XappAds.getInstance().getXappStateManager().getPendingAction() != null)) {
                    try {
                        String scheme = context.currentAction.extra;
                        String urlProtocol = XappAds.getInstance().getXappStateManager().getUrlProtocol();
                        AppLog.debug(TAG, "gotocallback scheme vs url protocol: " + scheme + " vs " + urlProtocol);

                        if ((scheme != null) && (XappAds.getInstance().getXappStateManager().getUrlProtocol() != null)) {

                            if (scheme.contains(XappAds.getInstance().getXappStateManager().getUrlProtocol())) {
                                AppLog.debug(TAG, "gotocallback scheme = url protocol: " + XappAds.getInstance().getXappStateManager().getUrlProtocol());
                                XappAds.getInstance().getXappStateManager();
                                XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the comparison is logged and leads to Unloading,
                        // skipping the browser.
                        String errorMessage = "Ad audio resource failed on prepare to play.  error something failed while trying to goto url " + e.getMessage();
                        AppLog.error(TAG, errorMessage);
                        XappAds.getInstance().getLogglyService().log(TAG, "38", Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, errorMessage);
                        XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
                        return;
                    }
                }

                // Outside the protocol case, a valid extra URL opens in the in-app browser before
                // unloading; a missing or invalid extra cancels the ad.
                if (context.currentAction.extra != null && NetworkUtil.isValidUrl(context.currentAction.extra)) {
                    XappAds.getInstance().startInAppBrowser(context.currentAction.extra);
                    XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
                } else {
                    XappAds.getInstance().getAdDirector().cancelAd();
                }

            } else if (context.currentAction.isOfType(ActionType.MORE)) {
                // Flagged in the result before the next state is chosen, so it is recorded whether
                // or not tell-me-more audio exists.
                context.getResult().setMoreInfoUttered(true);
                // Without tell-me-more audio the Prompt state is entered again instead.
                if (context.ad.getTellMeMoreAudio() != null) {
                    XappAds.getInstance().getAdDirector().transitionTo(StateType.TellMeMore);
                } else {
                    AppLog.debug(TAG, "Ad does not have tell me more audio, recognized tmm/xappMe/alternate -> replaying prompt");
                    XappAds.getInstance().getAdDirector().transitionTo(StateType.Prompt);
                }
            }
        }
    }

    /**
     * Nothing is released when leaving this state; the notification, browser or market activity it
     * started stays open.
     */
    @Override
    public void stop() {

    }

    /**
     * Events forwarded by StateEventCallback are ignored while the action runs.
     */
    @Override
    public void onEvent(EventData data) {

    }

    /**
     * Reports that nothing was paused, so pauseAd returns false for this state.
     */
    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public void resume() {

    }

    /**
     * Always false, so AudioFocusListener treats this state as running and sets resumeOnFocus on
     * focus loss.
     */
    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    /**
     * Called by ActionResourceCallback after the success cue; with no action it does nothing. When
     * the action has a target, its handler audio plays first and ActionPlayCallback continues to
     * isNetworkAvailable on success; without a target the action is performed at once.
     */
    public void registerConnectivityReceiver() {
        if (!context.hasNoAction()) {
            if (context.currentAction.hasTarget()) {
                // Play the action's own handler first, then perform the action
                context.currentAction.handler.play(false, new ActionPlayCallback(this));
            } else {
                isNetworkAvailable();
            }
        }
    }


}
