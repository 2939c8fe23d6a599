/*
 * Turns media-button broadcasts into playback calls on the application's NewsPlayManager. A press
 * is acted on only when no network dialog is showing, a manager exists and it has a current news
 * item; otherwise it is dropped without logging. Play, pause, next, previous, stop and play/pause
 * map to manager calls, while other keys are ignored.
 */
package com.ixrovex.tdv.rockoftalk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

public class MusicIntentReceiver extends BroadcastReceiver {

    private final static String TAG = "MusicIntentReceiver";
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		if (NewsPlayNetworkManager.networkDialog == null || !NewsPlayNetworkManager.networkDialog.isShowing())
		{
			NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().
					getNewsPlayManager(); 
			if (newsPlayManager != null)
			{
				News news = newsPlayManager.getCurrentNews();
				if (news != null)
				{
					// Other actions are ignored; the key event is read from the intent extras.
					if (intent.getAction().equals(android.content.Intent.ACTION_MEDIA_BUTTON))
					{
						KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
						// Only key-down events are handled, so a press and its release do not
						// trigger the action twice.
						if (event.getAction() == KeyEvent.ACTION_DOWN) 
						{

							switch (event.getKeyCode())
							{
							case KeyEvent.KEYCODE_MEDIA_PLAY:
								Log.d(TAG, "KEYCODE_MEDIA_PLAY");
								newsPlayManager.playNews();
								break;
							case KeyEvent.KEYCODE_MEDIA_PAUSE:
								Log.d(TAG, "KEYCODE_MEDIA_PAUSE");
								newsPlayManager.pauseNews();
								break;
							case KeyEvent.KEYCODE_MEDIA_NEXT:
								Log.d(TAG, "KEYCODE_MEDIA_NEXT");
								newsPlayManager.playNextNews(true);
								break;
							case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
								Log.d(TAG, "KEYCODE_MEDIA_PREVIOUS");
								newsPlayManager.playLastNews(true);
								break;
							// Stop maps to pause, and the headset hook key below is only logged.
							case KeyEvent.KEYCODE_MEDIA_STOP:
								Log.d(TAG, "KEYCODE_MEDIA_STOP");
								newsPlayManager.pauseNews();
								break;
							case KeyEvent.KEYCODE_HEADSETHOOK:
								Log.d(TAG, "KEYCODE_HEADSETHOOK");
								break;
							case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
								Log.d(TAG, "KEYCODE_MEDIA_PLAY_PAUSE");
								// Toggles based on isPlaying at the moment of the press.
								if (newsPlayManager.isPlaying())
									newsPlayManager.pauseNews();
								else
									newsPlayManager.playNews();
								break;
							}

						}
					}
				}
			}
		}
	}

}
