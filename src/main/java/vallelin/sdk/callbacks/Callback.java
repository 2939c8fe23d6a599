package vallelin.sdk.callbacks;

import vallelin.sdk.model.Error;

/**
 * For making callback calls.
 * 
 * @param <T> the generic type
 */
public interface Callback<T> {

	/**
	 * Called when the operation fails.
	 * 
	 * @param reason the error
	 */
	public abstract void onError(Error reason);

	/**
	 * Called when the operation succeeds.
	 * 
	 * @param response the response
	 */
	public abstract void onSuccess(T response);

}
