package vallelin.sdk.callbacks;

/**
 * Marker interface for callback classes.
 */
public interface CallbackMarker {
}
