/*
 * Relays the result of the HTTP fetch started by MediaAsset.load to the caller's callback. On
 * success it stores the bytes in the asset, which makes loaded() true. Timeout and error report a
 * resource-load error and leave the data unset.
 */
package vallelin.sdk.model;

import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.service.ResponseHandler;
import vallelin.sdk.util.AppLog;

final class AssetLoadCallback implements ResponseHandler {

  final MediaAsset asset;
  final Callback callback;
  final long startTime;

  AssetLoadCallback(MediaAsset asset, Callback callback, long startTime) {
    this.asset = asset;
    this.callback = callback;
    this.startTime = startTime;
  }

  @Override
  public final void onTimeout() {
    Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "TIMED_OUT").call(callback);
  }

  @Override
  public final void onError(int statusCode, String message) {
    Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "ERROR loading adImage: " + statusCode + "  " + message).call(callback);
  }

  @Override
  public final void onData(byte[] data) {
    this.asset.data = data;
    callback.onSuccess(true);

    // This is taken after callback.onSuccess returns, so the figure includes the time the callback
    // itself spent.
    this.asset.loadTime = System.currentTimeMillis() - startTime;

    AppLog.info(MediaAsset.TAG, "Done loading Ad Image: " + asset.loadTime);
  }
}
