/*
 * Contract the main screen implements so its presenter can pass on tab updates, page start,
 * progress, title and finish, new windows, full-screen video, file uploads and back or forward
 * navigation.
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

public interface IViewMain {
	public void showtab(int id, int i);

	public void requestupdate(int id);

	public boolean onLongClick();

	public void onCreateWindow(Message mes);

	public void onHideCustomView(FrameLayout fullScreenContainer,
			WebChromeClient.CustomViewCallback mCustomViewCallback, int mCurrentOrientation);

	public void onPageStarted(WebView view, String url, Bitmap favicon);

	public void onProgressChanged(int id, int progress);

	/**
	 * IPresener calls this once, in its constructor, and keeps the returned Context.
	 */
	public Context getAppContext();

	public void goBack(CustomWebView webview);

	public void goForward(CustomWebView webview);

	public void openFileChooser(ValueCallback<Uri> uploadMsg);

	public void onReceivedTitle(int pos, String title);

	public void onPageFinished(WebView view, String url);


	public void onShowCustomView();


	
}
