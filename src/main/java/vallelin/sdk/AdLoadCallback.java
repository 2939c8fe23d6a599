package vallelin.sdk;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.model.Error;
import vallelin.sdk.util.AppLog;

/**
 * Callback for ad loads
 */
final class AdLoadCallback implements Callback {
  final Advertisement advertisement;
  final CountDownLatch latch;
  final List errors;

  AdLoadCallback(final Advertisement advertisement, final CountDownLatch latch, final List errors) {
    this.advertisement = advertisement;
    this.latch = latch;
    this.errors = errors;
  }

  @Override public final void onSuccess(final Object result) {
    final Boolean complete = (Boolean) result;
    AppLog.debug(Advertisement.TAG, "complete: " + complete);
    // A success after doneLoading is set throws a 3009 timeout error and does not count down.
    if (advertisement.doneLoading) {
      throw Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "Loading ad resources timed out");
    }
    latch.countDown();
  }

  @Override public final void onError(final Error e) {
    // Errors also count down, so a waiter is not left blocked; the error is added to the shared
    // list first, so the waiter sees it when it wakes.
    errors.add(e);
    latch.countDown();
  }
}
