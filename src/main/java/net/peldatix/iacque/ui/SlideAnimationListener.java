/*
 * Swaps the splash screen for the main layout around a slide animation, through views held by the
 * host navigator.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.peldatix.iacque.R;

/**
 * Simple custom listener that is invoked before and after the left slide out animation
 */
class SlideAnimationListener implements Animation.AnimationListener
{
	final ScreenNavigator host;

	SlideAnimationListener(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
        // At the end the bars and center layout are shown and the splash hidden. The first child
        // is then removed, the same child that started sliding out in onAnimationStart.
        host.topBar.setVisibility(View.VISIBLE);
        host.centerLayout.setVisibility(View.VISIBLE);
        host.bottomBar.setVisibility(View.VISIBLE);
        host.splashLayout.setVisibility(View.GONE);
        host.centerLayout.removeViewAt(0);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
        // The center layout's first child slides out to the left as this animation starts.
        host.centerLayout.getChildAt(0).startAnimation(AnimationUtils.loadAnimation(host.activity, R.anim.slide_out_to_left));
	}
}
