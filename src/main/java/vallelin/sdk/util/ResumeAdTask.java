/*
 * Runnable that calls resumeAd on the given controller when run, for thread re-dispatch.
 */
package vallelin.sdk.util;

final class ResumeAdTask implements Runnable {
	final PlaybackControllerImpl controller;
	
	ResumeAdTask(PlaybackControllerImpl controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.resumeAd();
	}
}
