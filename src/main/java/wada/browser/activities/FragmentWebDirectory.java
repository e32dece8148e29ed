/*
 * Shows a fixed directory page in a web view, with a tap-to-reload label in the same layout, and
 * keeps one of them visible. The page loads at creation when online; otherwise the label shows
 * until a tap finds the network up. The web view client sends every requested URL to the host
 * activity through OnButtonPressListener with type 0. The chrome client does the same for links
 * that ask for a new window. Load errors swap the page for the label, and onDestroyView removes
 * and destroys the web view.
 */
package wada.browser.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import vn.wada.browser.R;

import wada.browser.customwebview.CustomWebView;
import wada.browser.utilities.Utils;

public class FragmentWebDirectory extends Fragment {
	/**
	 * Typed as WebView but holds a CustomWebView, made fresh in each onCreateView.
	 */
	WebView wb;
	TextView tvReload;

	onSomeEventListener someEventListener;
	/**
	 * Assigned in onAttach; both web clients hand URLs to the host through it.
	 */
	OnButtonPressListener buttonListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_2, container, false);
		LinearLayout llDirectory = (LinearLayout)v.findViewById(R.id.llDirectoryWeb);
		wb = new CustomWebView(getActivity(),null);
		tvReload = new TextView(getActivity());
		tvReload.setText(getString(R.string.click_to_reload));
		// setBackground exists only from API 16; older devices use the older setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			tvReload.setBackground(getActivity().getResources().getDrawable(R.drawable.orangerback));
		else 
			tvReload.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.orangerback));
		tvReload.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_reload1), null, null, null);
		tvReload.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Rechecks the network on each tap; when offline a toast shows and the label
				// stays.
				if(Utils.isNetworkOnline(getActivity())){
					wb.setVisibility(View.VISIBLE);
					tvReload.setVisibility(View.GONE);
					wb.loadUrl("http://m.browser.example/d/");
				}
				else{
					Toast.makeText(getActivity(), getString(R.string.pls_check_internet),Toast.LENGTH_LONG).show();
				}         
			}
		});
		wb.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		llDirectory.addView(wb);
		tvReload.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		llDirectory.addView(tvReload);
		// Hidden until the network is found down or a load fails.
		tvReload.setVisibility(View.GONE);
		WebViewClient mWebClient = new WebViewClient(){
			
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the web view from navigating, so links open only where the
				// host sends them.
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

		WebChromeClient wc = new WebChromeClient() {

			
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean userGesture, Message resultMsg) {
				// hands the link that asked for a new window to the host instead
				WebView.HitTestResult result = view.getHitTestResult();
				// the extra is the link under the last touch and may be null
				String data = result.getExtra();
				// The host may receive null here when no link was under the touch.
				buttonListener.onButtonPressed(data,0);
				// resultMsg is never sent, so no new window is created and only the host handles
				// the link.
				return true;
			}
		};
		wb.setWebViewClient(mWebClient);
		wb.setWebChromeClient(wc);
		// The initial view is chosen once at creation.
		if(Utils.isNetworkOnline(getActivity())){
			wb.setVisibility(View.VISIBLE);
			tvReload.setVisibility(View.GONE);
			wb.loadUrl("http://m.browser.example/d/");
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
		// Removed from the layout first, then destroyed.
		wb.destroy();
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Throws ClassCastException when the host activity does not implement
			// OnButtonPressListener.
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
