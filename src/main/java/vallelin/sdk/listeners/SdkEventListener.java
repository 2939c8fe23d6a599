package vallelin.sdk.listeners;

/**
 * Marker interface without members.
 */
public interface SdkEventListener {
}
