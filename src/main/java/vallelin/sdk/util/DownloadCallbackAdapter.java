package vallelin.sdk.util;

import java.io.File;

import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.model.Error;

/**
 * 
 * Converts the download callback listener to an Xapp SDK callback listener and provides additional error handling.
 * 
 *
 */
final class DownloadCallbackAdapter implements DownloadListener {
	final Callback callback;
	final String url;
	
	DownloadCallbackAdapter(Callback callback,String url) {
		this.callback = callback;
		this.url = url;
	}
	
	@Override
	public final void onFailure(String reason) {
		// Every failure from the task is reported as error 3009 through callback.onError.
		Error error = Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, reason);
		callback.onError(error);
	}
	
	@Override
	public final void onSuccess(byte[] data) {
		// Runs on the download thread. If saving or the callback throws, DownloadTask.run catches
		// it and calls onFailure.
		File tempAudioFile =  NetworkUtil.saveToTempFile(data);
		callback.onSuccess(tempAudioFile);
	}
}
