/*
 * Presenter that relays web view and tab events to the IViewMain it wraps, passing every argument
 * unchanged. Each method is a one-line delegation, except goBack and goForward, which navigate the
 * given CustomWebView directly instead of asking the view. It reads the view's application context
 * once at construction.
 */
package wada.browser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import wada.browser.customwebview.CustomWebView;

public class IPresener extends Presenter<IViewMain> {

	Context ct;

	/**
	 * The view must be non-null and able to return its context while this constructor runs.
	 */
	public IPresener(IViewMain view) {
		super(view);
		ct = view.getAppContext();
	}

	public void UpdateTab(int id) {
		view.requestupdate(id);
	}

	public void showTab(int id, int i) {
		view.showtab(id, i);

	}

	public boolean onLongClick() {
		return view.onLongClick();
	}

	public void onCreateWindow(Message mes) {
		view.onCreateWindow(mes);

	}

	public void onHideCustomView(FrameLayout fullScreenContainer,
			WebChromeClient.CustomViewCallback mCustomViewCallback, int mCurrentOrientation) {
		view.onHideCustomView(fullScreenContainer, mCustomViewCallback,
				mCurrentOrientation);
	}

	/**
	 * The WebView parameter hides the inherited field, so this.view is needed to reach the
	 * IViewMain.
	 */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.view.onPageStarted(view, url, favicon);
	}

	public void onProgressChanged(int id, int progress) {
		view.onProgressChanged(id, progress);
	}

	
	public void goBack(CustomWebView v) {
		v.goBack();
	}

	public void goForward(CustomWebView v) {
		v.goForward();
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		view.openFileChooser(uploadMsg);
	}

	public void onReceivedTitle(int pos, String title) {
		view.onReceivedTitle(pos, title);
	}

	public void onPageFinished(WebView webview, String url) {
		view.onPageFinished(webview, url);
	}

	public void onShowCustomView() {
		view.onShowCustomView();
	}
	


}
