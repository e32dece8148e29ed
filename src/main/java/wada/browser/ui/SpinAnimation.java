package wada.browser.ui;

import android.view.animation.RotateAnimation;

public class SpinAnimation extends RotateAnimation {
	public SpinAnimation(int nDegOffset, int nDuration) {
		// Spins one full turn around its own centre, from nDegOffset to nDegOffset + 360 degrees.
		super(nDegOffset, nDegOffset + 360, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		this.setDuration(nDuration);
	}

}
