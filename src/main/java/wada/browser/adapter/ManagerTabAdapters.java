/*
 * Lists TopNews entries. Each row shows an image, an HTML-decoded title and source, and the item's
 * time as HH:mm at a fixed GMT+7 offset. A fresh row is inflated for every position.
 */
package wada.browser.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import vn.wada.browser.R;

import wada.browser.imageloader.ImageLoader;
import wada.browser.vo.TopNews;

public class ManagerTabAdapters extends BaseAdapter {
	List<TopNews> arrTopNews;
	private Activity at;
	public ImageLoader imageLoader;

	public ManagerTabAdapters(Activity context, List<TopNews> item, int type) {
		at = context;
		arrTopNews = item;
		imageLoader = new ImageLoader(at.getApplicationContext());
	}

	@Override
	public int getCount() {
		return arrTopNews.size();
	}

	@Override
	public Object getItem(int i) {
		return arrTopNews.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		LayoutInflater mInflater = (LayoutInflater) at
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new row on each call, so no row state carries over between positions.
		View v = mInflater.inflate(R.layout.row_top_news, viewgroup, false);
		TopNews vo = arrTopNews.get(i);

		ImageView picture = (ImageView) v.findViewById(R.id.ivTopNews);
		TextView time = (TextView) v.findViewById(R.id.tvTopNewsDate);
		TextView title = (TextView) v.findViewById(R.id.tvTopNewsTitle);
		TextView src = (TextView) v.findViewById(R.id.tvTopNewsSource);
		imageLoader.DisplayImage(vo.getImage(), picture);
		title.setText(Html.fromHtml(vo.getTitle()));

		// The timestamp is whole epoch seconds held as text, trimmed and scaled to milliseconds.
		// For example, "3600" is 3,600,000 ms, which shows as 08:00. Non-numeric text throws
		// NumberFormatException out of getView.
		Date time1 = new Date(Long.valueOf(vo.getTimestamp().trim()) * 1000);
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("HH:mm");
		// The offset is fixed at GMT+7 whatever the device's time zone is.
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT+7"));
		String date = dateFormatGmt.format(time1);
		time.setText(date);
		src.setText(Html.fromHtml(vo.getSrc()));
		return v;

	}

}
