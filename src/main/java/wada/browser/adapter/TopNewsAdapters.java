/*
 * Lists TopNews entries, inflating a new row for each position. Each row shows the entry's image,
 * its title and source decoded from HTML, and its time as HH:mm at a fixed GMT+7 offset.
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

public class TopNewsAdapters extends BaseAdapter {
	List<TopNews> arrTopNews;
	private Activity at;
	public ImageLoader imageLoader;

	public TopNewsAdapters(Activity context, List<TopNews> item, int type) {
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
		// All items share id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		LayoutInflater mInflater = (LayoutInflater) at
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows are never recycled; every call inflates a new row.
		View v = mInflater.inflate(R.layout.row_top_news, viewgroup, false);
		TopNews vo = arrTopNews.get(i);

		ImageView picture = (ImageView) v.findViewById(R.id.ivTopNews);
		TextView time = (TextView) v.findViewById(R.id.tvTopNewsDate);
		TextView title = (TextView) v.findViewById(R.id.tvTopNewsTitle);
		TextView src = (TextView) v.findViewById(R.id.tvTopNewsSource);
		imageLoader.DisplayImage(vo.getImage(), picture);
		title.setText(Html.fromHtml(vo.getTitle()));

		// The timestamp is whole epoch seconds as text, trimmed and multiplied by 1000. For
		// example, "7200" is 7,200,000 ms, shown as 09:00. Text that is not a number makes getView
		// throw NumberFormatException.
		Date time1 = new Date(Long.valueOf(vo.getTimestamp().trim()) * 1000);
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("HH:mm");
		// The shown time uses a fixed GMT+7 offset, not the device's zone.
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT+7"));
		String date = dateFormatGmt.format(time1);
		time.setText(date);
		src.setText(Html.fromHtml(vo.getSrc()));
		return v;

	}

}
