/*
 * Saves each child's visibility into the caller's array, then sets every child except the one at
 * exceptIndex to GONE.
 */
package vallelin.sdk.core;

import android.view.View;
import android.view.ViewGroup;

final class ChildVisibilityTask implements Runnable {
	final XappViewManager viewManager;
	final int childCount;
	final int[] visibilities;
	final ViewGroup parent;
	final int exceptIndex;
	
	ChildVisibilityTask( XappViewManager viewManager, int childCount, int[] visibilities, ViewGroup parent, int exceptIndex ) {
		this.viewManager = viewManager;
		this.childCount = childCount; 
		this.visibilities = visibilities;
		this.parent = parent;
		this.exceptIndex = exceptIndex;
	}
	
	public final void run() {
		
		for( int i = 0; i < childCount; i++ )
		{
			// Read before hiding, so the array keeps the earlier state; it is filled only once
			// this task runs on its thread.
			visibilities[ i ] = parent.getChildAt( i ).getVisibility();
			if( i != exceptIndex )
				parent.getChildAt( i ).setVisibility( View.GONE );
		}
		
	}
}
