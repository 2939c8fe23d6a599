/*
 * Runnable that calls cancelAd on the given controller when run, for thread re-dispatch.
 */
package vallelin.sdk.util;

final class CancelAdTask implements Runnable {
	final PlaybackControllerImpl controller;
	
	CancelAdTask(PlaybackControllerImpl controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.cancelAd();
	}
}
