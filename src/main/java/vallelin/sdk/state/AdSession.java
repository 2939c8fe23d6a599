package vallelin.sdk.state;

import com.wordnik.client.model.Diagnostics;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.XappAds;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.util.AppLog;

public class AdSession {

    private String tag = AdSession.class.getName();


    public Advertisement ad = null;

    AdView adView;



    /**
     * The action currently associated with the ad.
     */
    AdAction currentAction;


    protected boolean initialized = false;

    private AdResult result;

    private AdResult previousResult;

    /* Diagnostics */
    private Diagnostics diagnostics = null;

    public Diagnostics getDiagnostics() {
        if (ad == null) {
            return null;
        } else {
            return ad.getDiagnostics();
        }
    }

    private boolean voiceInitialized = false;

    /**
     * ad must not be null, since it is dereferenced in the first log line. Clears the action and
     * creates a fresh result. Voice recognition is initialized only on the first call for this
     * session.
     */
    public void initialize(Advertisement ad, AdView adViewOverride) {


        AppLog.debug(tag, "Initialize ad: " + ad.getAdName() + ". adView: " + adViewOverride);

        // Any actions currently associated with the ad session are cleared out
        currentAction = null;
        this.ad = ad;
        this.ad.setAdView(adViewOverride);
        adView = adViewOverride;

        initialized = false;
        XappAds.getInstance().getDeviceInformation().update(XappAds.getInstance().getApplicationContext());


        if (!voiceInitialized) {
            XappAds.getInstance().getVoiceRecognitionManager().initialize();
            voiceInitialized = true;
        }


        diagnostics = getDiagnostics();

        if (this.ad != null) {
            this.result = new AdResult(this.ad);
        } else if (ad != null) {
            this.ad = ad;
            this.result = new AdResult(ad);
        }

    }

    /**
     * currentAction is set before anything that can fail, so it stays set even when the exception
     * below is logged. A null action is logged, not thrown. Without an ad the diagnostics lookup
     * yields null, so the result does not record the action.
     */
    public void setAction(AdAction action) {
        //Sets the current ad action

        try {
            this.currentAction = action;

            // Only non-fail actions count as an accepted utterance.
            if (!action.isOfType(ActionType.FAIL)) {
                XappAds.getInstance().getAdDirector().session.getDiagnostics().setActionUtteranceAccepted(Boolean.TRUE);
            }

            // Store the action in results
            this.result.setAction(action);

        } catch (Exception e) {
            XappAds.getInstance().getLogglyService().log(tag, "69", vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED, "Ad type is not defined. current action: " + action);
        }
    }

    /**
     * Without a stored result a new, unstored AdResult is returned, so writes to it are lost.
     */
    public AdResult getResult() {
        return result == null ? new AdResult(ad) : result;
    }


    /**
     * Keeps ad and the voice initialization; the old result is saved as previousResult.
     */
    public void reset() {
        previousResult = result;
        currentAction = null;
        adView = null;
        result = null;
        initialized = false;
        diagnostics = null;
    }


    /**
     * Checks to see if there's no action defined for the current session.
     *
     * @return Returns a value indicating true if there's no currentAction set for the session.
     */
    public boolean hasNoAction() {
        return currentAction == null;
    }


    /**
     * Gets the current audio duration. The intended use is for current user packet audio.
     *
     * @return Returns the prompt or tell-me-more audio duration, {@link Integer#MAX_VALUE} in other states, or zero if there is no ad.
     */
    public int getAudioDuration() {

        // The state is read from the director, not from this session. Prompt and tell-me-more
        // audio must be present in those states.
        int duration = 0;
        if (ad != null) {

            if (XappAds.getInstance().getAdDirector().getCurrentState() == StateType.Prompt) {
                duration = ad.getPromptAudio().getDuration();

            } else if (XappAds.getInstance().getAdDirector().getCurrentState() == StateType.TellMeMore) {
                duration = ad.getTellMeMoreAudio().getDuration();

            } else {
                duration = Integer.MAX_VALUE;
            }

        }
        return duration;
    }
}
