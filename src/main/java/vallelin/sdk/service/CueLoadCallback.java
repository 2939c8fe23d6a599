/*
 * Shared by all of AdCueLoader's asset loads: each success or error counts the latch down once,
 * and each error is first added to the list the loader reads after its await returns.
 */
package vallelin.sdk.service;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import vallelin.sdk.callbacks.Callback;

final class CueLoadCallback implements Callback {

	final AdCueLoader loader;
	final CountDownLatch latch;
	final List errors;

	CueLoadCallback(AdCueLoader loader, CountDownLatch latch, List errors) {
		this.loader = loader;
		this.latch = latch;
		this.errors = errors;
	}

	@Override
	public final void onSuccess(Object result) {
		this.latch.countDown();
	}

	@Override
	public final void onError(vallelin.sdk.model.Error error) {
		this.errors.add(error);
		this.latch.countDown();
	}
}
