package vallelin.sdk.callbacks;

/**
 * Base interface for client implementations to monitor event state changes.
 * 
 */
public interface EventListener {
    /**
     * OverlayEventListener compares eventType with EventType.toString() values and ignores other
     * types.
     */
    void onEvent(String eventType, Object event);
}
