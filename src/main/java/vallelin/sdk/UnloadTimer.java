package vallelin.sdk;

import android.os.CountDownTimer;

import vallelin.sdk.state.StateType;

/**
 * Timer used to unload the XappAds library
 */
final class UnloadTimer extends CountDownTimer {
  final XappAdsEventHandler dispatcher;

  UnloadTimer(final XappAdsEventHandler handler) {
    // One 500 ms interval: onFinish fires once, 500 ms after start(), moving the director to
    // Unloading.
    super(500L, 500L);
    dispatcher = handler;
  }

  @Override
  public final void onFinish() {
    XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
  }

  @Override
  // no per-tick work is needed
  public final void onTick(long millisUntilFinished) {
  }
}
