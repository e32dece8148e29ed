/*
 * Shows a fixed mobile page in a web view, with a tap-to-reload label in the same layout, and
 * keeps exactly one of the two visible. The page loads at creation when the network is up;
 * otherwise the label shows. Links are not followed in place: the web view client passes every
 * requested URL to the host activity through OnButtonPressListener with type 0. A load error swaps
 * the view for the label. Page requests for location get a confirm dialog. The web view is made in
 * onCreateView and destroyed in onDestroyView.
 */
package wada.browser.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import vn.wada.browser.R;

import wada.browser.customwebview.CustomWebView;
import wada.browser.utilities.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class Fragment4 extends Fragment {
	/**
	 * Recreated on every onCreateView and destroyed in onDestroyView.
	 */
	CustomWebView wb;
	TextView tvReload;

	onSomeEventListener someEventListener;
	/**
	 * Set to the host activity in onAttach, which runs before onCreateView, so the web view client
	 * can use it.
	 */
	OnButtonPressListener buttonListener;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_4, container, false);

		wb = new CustomWebView(getActivity(),null);
		// Built in code rather than from the layout, and hidden until the page is offline or
		// fails.
		tvReload = new TextView(getActivity());
		tvReload.setText(getString(R.string.click_to_reload));
		tvReload.setTextColor(getActivity().getResources().getColor(R.color.Gray));
		tvReload.setTypeface(null, Typeface.BOLD);
		// setBackground exists only from API 16; older devices use the older setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			tvReload.setBackground(getActivity().getResources().getDrawable(R.drawable.orangerback));
		else 
			tvReload.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.orangerback));
		tvReload.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_reload1), null, null, null);
		tvReload.setOnClickListener(new OnClickListener()
		{
			

			public void onClick(View v) {
				// Checks the network again on each tap; when offline the label stays and a toast
				// explains why.
				if(Utils.isNetworkOnline(getActivity())){
					wb.setVisibility(View.VISIBLE);
					tvReload.setVisibility(View.GONE);
					wb.loadUrl("http://m.browser.example/b/");
				}
				else{
					Toast.makeText(getActivity(), getString(R.string.pls_check_internet),Toast.LENGTH_LONG).show();
				}         
			}
		});
		wb.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Both views go into the same LinearLayout, and their visibility decides which one shows.
		LinearLayout lllocation = (LinearLayout)v.findViewById(R.id.llMainLocation);
		lllocation.addView(wb);
		tvReload.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		lllocation.addView(tvReload);
		tvReload.setVisibility(View.GONE);
		WebViewClient mWebClient = new WebViewClient(){
			
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the web view from loading the URL, so the host decides how
				// to open it.
				buttonListener.onButtonPressed(url,0);
				return true;
			}
			@Override
			public void onReceivedError(WebView webView, int errorCode,String description, String failingUrl){ 
				try{
				webView.stopLoading();
				}
				catch(Exception e){}
				try{
				webView.clearView();
				}
				catch(Exception e){}
				if(webView.canGoBack())
				{
				}
				wb.setVisibility(View.GONE);
				tvReload.setVisibility(View.VISIBLE);
				super.onReceivedError(webView, errorCode, description, failingUrl);  
			} 	
		};
		wb.setWebChromeClient(new WebChromeClient(){
			// asks the user before a page may read the location
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback){
				Activity activity = getActivity();
				// With no attached activity there is nothing to host a dialog, so the request is
				// denied at once.
				if (activity == null) {
					callback.invoke(origin, false, false);
					return;
				}
				new AlertDialog.Builder(activity)
						.setMessage("Allow " + origin + " to access your location?")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The last argument false means the choice is not remembered, so
								// the page is asked again next time.
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								callback.invoke(origin, false, false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
			};
		});
		wb.setWebViewClient(mWebClient);
		// The starting view is chosen once here; after that only the reload label or a load error
		// changes it.
		if(Utils.isNetworkOnline(getActivity())){
			wb.setVisibility(View.VISIBLE);
			tvReload.setVisibility(View.GONE);
			wb.loadUrl("http://m.browser.example/b/");
		}
		else{
			wb.setVisibility(View.GONE);
			tvReload.setVisibility(View.VISIBLE);
		}         

		return v;
	}

	@Override
	public void onDestroyView() {
		// the web view goes with its page; onCreateView makes a new one
		((ViewGroup) wb.getParent()).removeView(wb);
		// Removed from its parent first, then destroyed.
		wb.destroy();
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Throws ClassCastException when the host does not implement OnButtonPressListener.
			buttonListener = (OnButtonPressListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFileSelectedListener");
		}
	}

	public interface onSomeEventListener {
		public void someEvent(String s);
	}
}
