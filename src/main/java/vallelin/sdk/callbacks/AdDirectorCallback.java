package vallelin.sdk.callbacks;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.Error;

/**
 * Base {@link vallelin.sdk.callbacks.Callback} whose error path is handled
 * by the {@link vallelin.sdk.XappAds#getAdDirector() AdDirector}.
 */
public abstract class AdDirectorCallback implements Callback<Void> {
	
	/** Records the error on the current ad result and ends the ad. */
	@Override
	public void onError(final Error error) {
		// session must be non-null. Its result gets the error message and code before the move to
		// Unloading, so the unloaded ad carries them.
		XappAds.getInstance().getAdDirector().session.getResult().setErrorMessage(error.getMessage());
		XappAds.getInstance().getAdDirector().session.getResult().setErrorCode(error.getCode());
	
		XappAds.getInstance().getAdDirector().transitionTo(vallelin.sdk.state.StateType.Unloading);
	}
}
