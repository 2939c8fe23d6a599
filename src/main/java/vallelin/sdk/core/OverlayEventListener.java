package vallelin.sdk.core;

import vallelin.sdk.callbacks.EventListener;
import vallelin.sdk.model.EventType;

/**
 * Tracks whether the close overlay is showing: set when the close button is
 * drawn, cleared when the ad ends.
 */
final class OverlayEventListener implements EventListener {

	final XappViewManager viewManager;
	
	OverlayEventListener(XappViewManager viewManager) {
		this.viewManager = viewManager;
	}
	
	@Override
	public final void onEvent(final String type, final Object event) {
		
		// type must be non-null. It is matched against EventType string forms, and unmatched types
		// leave overlayShowing unchanged.
		if(type.equals(EventType.AD_ENDED.toString()))
		{
			viewManager.overlayShowing  = false;
		}
		else if (type.equals(EventType.DrawClose.toString()))
		{
			viewManager.overlayShowing = true;
		}

	}
}
