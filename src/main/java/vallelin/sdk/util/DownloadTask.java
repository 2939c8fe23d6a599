package vallelin.sdk.util;

/**
 * 
 * A runnable download task created for downloads that follow the {@link DownloadListener} listener interface contract.  
 * Threading may be handled by the client.
 * 
 *
 */
final class DownloadTask implements Runnable {
	final String url;
	final DownloadListener listener;
	
	DownloadTask(String url, DownloadListener listener) {
	    this.url = url;
	    this.listener = listener;
	}

	@Override
	public final void run() {
	    // Any exception, including one thrown from listener.onSuccess, becomes one onFailure call.
	    // Errors such as OutOfMemoryError are not caught.
	    try {					
	        byte[] data = NetworkUtil.fetchBytes(url);
	        listener.onSuccess(data);
	    } 
	    catch (Exception e) {	
	        String reason = "Advertisement did not load properly. " + e.toString();
	        listener.onFailure(reason);
	    }
	}
}
