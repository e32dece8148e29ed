/*
 * run() blocks for nDelay milliseconds, so it belongs on a worker thread, and only the post
 * through a main-looper Handler lets next() touch views.
 */
package wada.browser.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Waits the delay, then, unless disabled meanwhile, runs next() on the main thread.
 */
public class NextNewsRunnable implements Runnable {
	private final INextNews oNext;
	private final int nDelay;
	/**
	 * Volatile so that setDisabled() called on another thread is seen by the sleeping thread's
	 * check.
	 */
	private volatile boolean bDisabled = false;

	public NextNewsRunnable(INextNews oNext, int nDelay) {
		this.oNext = oNext;
		this.nDelay = nDelay;
	}

	public void setDisabled() {
		bDisabled = true;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(nDelay);
		} catch (InterruptedException e) {
			return;
		}
		if (bDisabled)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				oNext.next();
			}
		});
	}
}
