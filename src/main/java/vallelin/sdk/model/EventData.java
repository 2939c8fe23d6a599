package vallelin.sdk.model;

/**
 * Data to attach to a given event type.
 *
 */
public class EventData {
	public EventType type;
	/**
	 * Untyped, so readers must know which payload class goes with each EventType.
	 */
	public Object payload;

	public EventData(EventType type, Object payload) {
		this.type = type;
		this.payload = payload;
	}
}
