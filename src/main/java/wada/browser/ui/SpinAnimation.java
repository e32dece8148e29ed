package wada.browser.ui;

import android.view.animation.RotateAnimation;

public class SpinAnimation extends RotateAnimation {
	public SpinAnimation(int nDegOffset, int nDuration) {
		// Spins one full turn, from nDegOffset to nDegOffset + 360 degrees.
		super(nDegOffset, nDegOffset + 360, RotateAnimation.RELATIVE_TO_SELF,
				50.0f, RotateAnimation.RELATIVE_TO_SELF, 50.0f);
		this.setDuration(nDuration);
	}

}
