/*
 * HttpFetchTask calls exactly one of these per fetch, from the thread running the task.
 */
package vallelin.sdk.service;

public interface ResponseHandler {
	void onData(byte[] data);

	void onError(int code, String body);

	void onTimeout();

}
