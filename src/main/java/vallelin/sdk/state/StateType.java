package vallelin.sdk.state;

/**
 * Enumeration for the actual AdState.
 */
public enum StateType
{
    /**
     * The state is an Action Type.
     */
    Action,

    /**
     * The state is a Call Type.
     */
    Call,

    /**
     * The state is a Listener type.
     */
    Listening,

    /**
     * The state is a Pause Type.
     */
    Pause,

    /**
     * The state is a Prompt type.
     */
    Prompt,

    /**
     * The state is a Recognize type.
     */
    Recognizing,

    /**
     * The state is a Reset Type.
     */
    Reset,

    /**
     * The state is a TellMeMore type.
     */
    TellMeMore,

    /**
     * The state is a Custom Action.
     */
    CustomAction,

    /**
     * The state is an Unloading type.
     */
    Unloading
}
