/*
 * Receives the result of a pixel tracker fetch and only logs it under the advertisement tag: a
 * timeout, an error code with its message, or the arrival of data.
 */
package vallelin.sdk;

import vallelin.sdk.service.ResponseHandler;
import vallelin.sdk.util.AppLog;

/**
 * Pixel callback for loading event callbacks
 */
final class PixelTrackerCallback implements ResponseHandler {
  final Advertisement advertisement;

  PixelTrackerCallback(final Advertisement advertisement) {
    this.advertisement = advertisement;
  }

  @Override public final void onTimeout() {
    AppLog.debug(Advertisement.TAG, "Error pixel tracker load timed out.");
  }

  @Override public final void onError(final int code, final String error) {
    AppLog.debug(Advertisement.TAG, "Error loading pixel tracker: " + code + error);
  }

  @Override public final void onData(final byte[] data) {
    final byte[] image = data;
    // Concatenating a byte[] logs its type and identity hash, not its bytes.
    AppLog.debug(Advertisement.TAG, "Pixel tracker loaded: " + image);
  }
}
