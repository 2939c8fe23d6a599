package vallelin.sdk;

/**
 * Volume level listener which will invalidate the ad view when the volume levels change.
 */
public final class VolumeLevelListener implements VolumeLevelCallback {
  final AdView adView;

  public VolumeLevelListener(final AdView adView) {
    this.adView = adView;
  }

  @Override public final void end() {
    adView.invalidate();
  }

  @Override public final void onRmsChanged(final float linearizedLevel, final float adjVol) {
    // adjVol is truncated toward zero before the redraw, e.g. 3.7 becomes 3.
    adView.adjVol = (int) adjVol;
    adView.invalidate();
  }

  @Override public final void start() {
    adView.invalidate();
  }
}
