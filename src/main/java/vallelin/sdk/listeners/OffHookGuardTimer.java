/*
 * Two-second countdown whose ticks are ignored. When it ends, it clears the off-hook guard so the
 * next OFFHOOK state is handled again.
 */
package vallelin.sdk.listeners;

import android.os.CountDownTimer;

final class OffHookGuardTimer extends CountDownTimer {

    OffHookGuardTimer() {
        super(2000, 500);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // intentionally left blank
    }

    @Override
    public final void onFinish() {
        PhoneCallStateListener.offHookGuard = false;
    }
}
