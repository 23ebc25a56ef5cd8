/*
 * Counts down the splash delay and, when it finishes, asks the activity's navigator to show its
 * initial screen with no transition direction.
 */
package net.peldatix.iacque;

import android.os.CountDownTimer;

import net.peldatix.iacque.ui.NavigationDirection;

class StartupTimer extends CountDownTimer {
	final MainActivity activity;
	
	StartupTimer(MainActivity activity, long startTime, long interval) {
		super(startTime, interval);
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.navigation.showItem(null, NavigationDirection.NONE);
	}

	@Override
	public void onTick(long millisUntilFinished) {}
	
}
