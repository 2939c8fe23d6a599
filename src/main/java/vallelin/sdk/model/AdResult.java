package vallelin.sdk.model;

import vallelin.sdk.Advertisement;
import vallelin.sdk.util.AppLog;

/**
 * The AdResult class defines an object containing the result of an advertisement transaction.
 */
public class AdResult {
    /**
     * Indicates if image was touched and dismissed by the user
     */
    boolean imageDismissed;
    /**
     * Indicates if a voice action was taken
     */
    boolean voiceActionTaken;
    /**
     * The defaults describe an ad with no outcome yet: no action, not successful, not cancelled.
     */
    private AdAction action = null;
    private String actionPhrase = null;
    private String[] actionUtterances = null;
    private Advertisement advertisement = null;
    private TriggerType callType;
    private boolean background = false;
    private boolean moreInfoUttered = false;
    private boolean success = false;
    private boolean canceled = false;
    /**
     * The cancellation strings start empty rather than null.
     */
    private String cancellationMethod = "";
    private String cancellationDetails = "";
    private boolean touchClicked = false;
    /**
     * -99 lies outside the 3000–3016 codes in Error, so it marks a result whose error code was
     * never set.
     */
    private int errorCode = -99;
    private String errorMessage = null;

    private String customActionMetadata = null;
    private boolean customActionRecognized = false;
    /**
     * Stays null until setMoreInfoUtterances is called.
     */
    private String[] moreInfoUtterances;

    /**
     * Creates a new AdResult object defining the result of an advertisement.
     *
     * @param ad The advertisement of the AdResult.
     */
    public AdResult(final Advertisement ad) {

        // Only the ad is stored here; every outcome field keeps its default until set.
        advertisement = ad;

    }

    /**
     * Gets the action object associated with the call to action.
     *
     * @return The ad action associated with the call to action.
     */
    public AdAction getAction() {

        return action;

    }

    /**
     * Sets the action associated with the call to action.
     *
     * @param callToAction The action associated with the call to action.
     */
    public void setAction(final AdAction callToAction) {

        // callToAction and its type must be non-null, because the debug log reads both before the
        // assignment.
        AppLog.debug(AdResult.class.getName(), "Setting action in AdResult: " + callToAction.type.toString());
        action = callToAction;

    }

    /**
     * Gets the phrase associated with the advertisement action.
     *
     * @return The phrase associated with the action.
     */
    public String getActionPhrase() {

        return actionPhrase;

    }

    /**
     * Sets the action phrase associated with the user's voice action.
     *
     * @param callToActionPhrase The action phrase associated with the call to action.
     */
    public void setActionPhrase(final String callToActionPhrase) {

        actionPhrase = callToActionPhrase;

    }

    public String[] getActionUtterances() {
        return actionUtterances;
    }

    public void setActionUtterances(final String[] actionUtterances) {
        // The array is kept by reference, so later changes by the caller show here.
        this.actionUtterances = actionUtterances;
    }

    /**
     * Gets the Advertisement associated with this result.
     *
     * @return The Advertisement of the AdResult.
     */
    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(final Advertisement advertisement) {
        // Replaces the ad given at construction.
        this.advertisement = advertisement;
    }

    /**
     * Returns the call type associated with this ad result.
     *
     * @return The TriggerType of the AdResult.
     */
    public TriggerType getCallType() {

        return callType;

    }

    /**
     * Sets the call type of this ad result.
     *
     * @param adCallType The TriggerType for the AdResult.
     */
    public void setCallType(final TriggerType adCallType) {

        callType = adCallType;

    }

    public String getCancellationDetails() {
        return cancellationDetails;
    }

    public void setCancellationDetails(final String cancellationDetails) {
        this.cancellationDetails = cancellationDetails;
    }

    /**
     * Returns the cancellation method of the AdResult.
     *
     * @return The method of cancellation.
     */
    public String getCancellationMethod() {

        return cancellationMethod;

    }

    /**
     * Sets the cancellation method of this ad result.
     *
     * @param cancellationStatus A cancel status describing how the ad was cancelled.
     */
    public void setCancellationMethod(final String cancellationStatus) {

        cancellationMethod = cancellationStatus;

    }

    public String getCustomActionMetadata() {
        return customActionMetadata;
    }

    public void setCustomActionMetadata(final String metadata) {
        // The metadata and the recognized flag are set separately; neither setter changes the
        // other.
        customActionMetadata = metadata;

    }

    /**
     * Gets the error code of the transaction.
     *
     * @return The error code as defined by the Error class.
     */
    public int getErrorCode() {

        return errorCode;

    }

    /**
     * Sets the error code representing an error in the constructing the
     * ad result.
     *
     * @param adErrorCode The error code constructing the ad result.
     */
    public void setErrorCode(final int adErrorCode) {

        errorCode = adErrorCode;

    }

    /**
     * Gets the error message that describes the error.
     *
     * @return The descriptive error message.
     */
    public String getErrorMessage() {

        return errorMessage;

    }

    /**
     * Sets the error message that describes the error.
     *
     * @param message The error message associated with the error.
     */
    public void setErrorMessage(final String message) {

        errorMessage = message;

    }

    public String[] getMoreInfoUtterances() {
        return moreInfoUtterances;
    }

    public void setMoreInfoUtterances(final String[] utterances) {
        moreInfoUtterances = utterances;

    }

    /**
     * Returns true if the ad was cancelled.
     *
     * @return True if cancelled, false otherwise.
     */
    public boolean isCanceled() {

        return canceled;

    }

    /**
     * Sets the cancelled field on the AdResult.
     *
     * @param isCanceled The flag indicating whether the ad was cancelled.
     */
    public void setCanceled(final boolean isCanceled) {

        canceled = isCanceled;

    }

    /**
     * Returns true if the ad is recognized a custom action from a custom grammar.
     *
     * @return True or false, depending on whether the custom action is recognized.
     *
     * @see #getCustomActionMetadata()
     */
    public boolean isCustomActionRecognized() {

        return customActionRecognized;

    }

    public void setCustomActionRecognized(final boolean customActionRecognized) {
        this.customActionRecognized = customActionRecognized;
    }

    public boolean isImageDismissed() {
        // The field is package-private, so classes in this package can also set it directly.
        return imageDismissed;
    }

    public void setImageDismissed(final boolean imageDismissed) {
        this.imageDismissed = imageDismissed;
    }

    /**
     * Gets a flag indicating if more info was uttered.
     *
     * @return True if more info was uttered, false otherwise.
     */
    public boolean isMoreInfoUttered() {

        return moreInfoUttered;

    }

    /**
     * Sets the flag indicating whether more info was uttered.
     *
     * @param moreInfo The flag indicating whether more info was uttered.
     */
    public void setMoreInfoUttered(final boolean moreInfo) {

        moreInfoUttered = moreInfo;

    }

    /**
     * Returns whether the AdResult is a success or not.
     *
     * @return True if a success, false otherwise.
     */
    public boolean isSuccess() {

        return success;

    }

    /**
     * Sets whether this ad result is a success or not.
     *
     * @param value The success flag of the AdResult.
     */
    public void setSuccess(final boolean value) {

        success = value;

    }

    /**
     * Gets whether this ad result is considered a touch click
     *
     * @return True if a touch click, false otherwise.
     */
    public boolean isTouchClicked() {
        return touchClicked;
    }

    /**
     * Sets whether the screen was clicked to perform the action.
     *
     * @param value The value to set the flag to.
     */
    public void setTouchClicked(final boolean value) {

        touchClicked = value;

    }

    public boolean isVoiceActionTaken() {
        // True when more info was uttered, even if the voice flag was never set. Only
        // setIsVoiceActionTaken clears voiceActionTaken once it is set.
        return (moreInfoUttered || voiceActionTaken);
    }

    public void setIsVoiceActionTaken(final boolean isVoiceActionTaken) {
        // The flag takes the given value
        voiceActionTaken = isVoiceActionTaken;
    }
}
