package vallelin.sdk.util;

/**
 * 
 * A listener interface for asynchronous downloads.
 * 
 *
 */
public interface DownloadListener {
	/**
	 * When DownloadTask drives them, both run on the pool thread that did the download.
	 */
	public void onFailure(String reason);	
	public void onSuccess(byte[] data);	
}
