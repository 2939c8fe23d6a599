package vallelin.sdk.util;

/**
 * 
 * Type for declaring runtime exceptions in the Xapp SDK.
 * 
 * 
 */
@SuppressWarnings("serial")
public final class SdkException extends RuntimeException {

	/**
	 * Unchecked, so code that throws it needs no throws clause.
	 */
	public SdkException() {
		super();
	}
	
	public SdkException(String message) {
		super(message);
	}
}
