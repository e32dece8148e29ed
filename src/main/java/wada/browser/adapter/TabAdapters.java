/*
 * Lists open browser tabs. The constructor pairs each tab's TextView with the CustomWebView at the
 * same index. Each row is built fresh from three parts: a favicon, a title of up to two lines, and
 * a close icon. Taps are passed to the presenter, which identifies the tab by the id copied from
 * the source TextView.
 */
package wada.browser.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.wada.browser.R;

import wada.browser.customwebview.CustomWebView;
import wada.browser.imageloader.ImageLoader;
import wada.browser.ui.IPresener;

public class TabAdapters extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TextView> arr;
	private List<CustomWebView> listWB;
	private Activity at;
	public ImageLoader imageLoader;
	private IPresener presenter;

	@SuppressWarnings("static-access")
	public TabAdapters(Activity context, TextView[] item, int type,
			IPresener _presenter, CustomWebView _url[]) {
		inflater = LayoutInflater.from(context);
		presenter = _presenter;
		at = context;
		arr = new ArrayList<TextView>();
		listWB = new ArrayList<CustomWebView>();
		for (int i = 0; i < item.length; i++) {
			try {
				TextView tv = item[i];
				// Calling getId on a null entry throws, and the catch then leaves that slot out of
				// both lists.
				tv.getId();
				arr.add(item[i]);
				listWB.add(_url[i]);
			} catch (Exception ex) {

			}
		}
		imageLoader = new ImageLoader(at.getApplicationContext());
	}

	@Override
	public int getCount() {
		// Counts only the entries the constructor kept, which can be fewer than the array passed
		// in.
		return arr.size();
	}

	@Override
	public Object getItem(int i) {
		return arr.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View row = inflater.inflate(R.layout.row_tab, viewgroup, false);
		LinearLayout layout = (LinearLayout) row.findViewById(R.id.llTabItem);
		// These sizes are raw pixels, used for the favicon's layout size.
		int width = 40;
		int height = 40;
		// --favicon--//
		ImageView ivFavicon = new ImageView(at);
		ivFavicon.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		ivFavicon.setPadding(5, 5, 5, 5);
		// This placeholder stays if reading the favicon throws; a null favicon switches to the
		// default favicon icon instead.
		ivFavicon.setImageResource(R.drawable.webpage);
		try {
			Bitmap favicon = listWB.get(i).getFavicon();
			Drawable icon = favicon == null ? null : new BitmapDrawable(null, favicon);
			if (icon != null) {
				ivFavicon.setImageDrawable(icon);
			} else {
				ivFavicon.setImageResource(R.drawable.fav_icn_default);
			}
		} catch (Exception ex) {

		}

		final ImageView ivClose = new ImageView(at);
		final TextView tv = new TextView(at);
		// The row's TextView takes the source TextView's id, which both click handlers send to the
		// presenter to name the tab.
		tv.setId(arr.get(i).getId());
		tv.setText(arr.get(i).getText());
		tv.setTextColor(at.getResources().getColor(R.color.Gray));
		tv.setTextSize(15);
		// Zero width with weight 1 lets the title take whatever space the favicon and close icon
		// leave.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		params.weight = 1;
		tv.setPadding(10, 10, 3, 10);
		tv.setLayoutParams(params);
		tv.setMaxLines(2);
		tv.setEllipsize(TextUtils.TruncateAt.END);

		LinearLayout.LayoutParams aParamsCLose = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		aParamsCLose.setMargins(0, 0, 10, 0);
		ivClose.setImageResource(R.drawable.stop);
		ivClose.setLayoutParams(aParamsCLose);
		ivClose.setPadding(20, 20, 20, 20);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With more than one tab, closing calls UpdateTab; with only one tab left, it
				// calls showTab with 1 instead.
				if (arr.size() > 1) {
					presenter.UpdateTab(tv.getId());
				} else {
					presenter.showTab(tv.getId(), 1);
				}
			}
		});

		layout.addView(ivFavicon);
		layout.addView(tv);
		layout.addView(ivClose);

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {
				// vi is the title view itself, so this is the same copied tab id, sent with 0.
				presenter.showTab(vi.getId(), 0);
			}
		});

		return row;
	}
}
