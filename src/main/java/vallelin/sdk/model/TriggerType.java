package vallelin.sdk.model;

/**
 * The source that initiated the ad request.
 */
public enum TriggerType {
    /** Used to indicate that the user has initiated the ad request via an application user interface event. */
    USER_INITIATED,

    /** Used to indicate that the server has initiated the ad request. */
    SERVER_INITIATED
}
