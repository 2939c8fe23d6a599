/*
 * Passes SDK events to app listeners on the main thread. Each event method posts a runnable
 * through the thread manager's main handler for the single listener set by setListener, and one
 * more for each listener added through addListener. getInstance returns a static instance that it
 * creates on first use. onError also terminates XappAds, between posting to the single listener
 * and posting to the list.
 */
package vallelin.sdk;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vallelin.sdk.managers.AdEventHandler;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Error;

public final class ListenerManagerImpl implements AdEventHandler {

  /**
   * Created on the first getInstance call and then reused.
   */
  private static AdEventHandler instance;
  /**
   * Filled by addListener. Duplicates are kept, so a listener added twice gets each event twice.
   */
  private List<XappAdsListener> listeners = Collections.synchronizedList(new ArrayList<XappAdsListener>());
  /**
   * The single listener, which each setListener call replaces. A null value skips the
   * single-listener post in every event method except onAdResult.
   */
  XappAdsListener listener;

  public static AdEventHandler getInstance() {
    if (instance == null) {
      instance = new ListenerManagerImpl();
    }
    return instance;
  }

  @Override
  public void onAdResult(AdResult result) {
    XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdCompletedRunnable(this, result));
    // Each runnable captures its listener when posted, so a listener added afterwards misses
    // events that were already posted.
    for (XappAdsListener listener : listeners) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdCompletedListenerRunnable(this, listener, result));
    }
  }

  @Override public void onAdLoaded(Advertisement advertisement) {
    if (listener != null) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdRequestCompletedRunnable(this, advertisement));
    }
    for (XappAdsListener listener : listeners) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdRequestCompletedListenerRunnable(this, listener, advertisement));
    }
  }

  @Override
  public void setListener(XappAdsListener listener) {
    // Setting null stops posts to the single listener but leaves the list untouched.
    this.listener = listener;
  }

  @Override
  public void onRequestFailed(AdRequest adRequest, Error error) {
    if (listener != null) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdRequestFailedRunnable(this, adRequest, error));
    }
    for (XappAdsListener listener : listeners) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdRequestFailedListenerRunnable(this, listener, adRequest, error));
    }
  }

  @Override
  public void onStarted() {
    if (listener != null) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new XappAdsStartedRunnable(this));
    }
    for (XappAdsListener listener : listeners) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new XappAdsStartedListenerRunnable(this, listener));
    }
  }

  @Override
  public void onAdStarted(Advertisement advertisement) {
    if (listener != null) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdStartedRunnable(this, advertisement));
    }
    for (XappAdsListener listener : listeners) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdStartedListenerRunnable(this, listener, advertisement));
    }
  }

  @Override
  public void addListener(XappAdsListener listener) {
    // No method here removes a listener once it has been added.
    listeners.add(listener);
  }

  @Override
  public void onAdFailed(Error error) {
    if (listener != null) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdFailedRunnable(this, error));
    }
    for (XappAdsListener listener : listeners) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new AdFailedListenerRunnable(this, listener, error));
    }
  }

  @Override
  public void onTerminated() {
    if (listener != null) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new XappAdsTerminatedRunnable(this));
    }
    for (XappAdsListener listener : listeners) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new XappAdsTerminatedListenerRunnable(this, listener));
    }
  }

  @Override
  public void onError(Error error) {
    if (listener != null) {
      XappAds.getInstance().getXappThreadManager().getMainHandler().post(new XappAdsFailedRunnable(this, error));
    }
    // The handler is fetched before terminate() runs, and the posts to the list listeners reuse it
    // afterwards.
    Handler mainHandler = XappAds.getInstance().getXappThreadManager().getMainHandler();
    XappAds.getInstance().terminate();
    for (XappAdsListener listener : listeners) {
      mainHandler.post(new XappAdsFailedListenerRunnable(this, listener, error));
    }
  }

  @Override
  public XappAdsListener getListener() {
    // Returns only the single listener, not the ones in the list.
    return listener;
  }

}
