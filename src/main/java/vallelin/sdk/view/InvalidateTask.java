/*
 * Redraws only the square around the pulse centre, padded by 1.2 times the pulse on each side. For
 * example, pulse 10 at (100,100) invalidates 88 to 112.
 */
package vallelin.sdk.view;

import vallelin.sdk.AdView;

public final class InvalidateTask implements Runnable {
	final PulseState state;
	AdView view;
	
	public InvalidateTask(PulseState state, AdView view) {
		this.state = state;
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.invalidate(	state.centerX - (int)(state.pulse * 1.2),
                            state.centerY - (int)(state.pulse * 1.2),
                            state.centerX + (int)(state.pulse * 1.2),
                            state.centerY + (int)(state.pulse * 1.2));
	}
}
