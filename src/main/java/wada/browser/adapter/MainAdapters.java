/*
 * Fills a grid with BannerVO items, each cell showing an image, a title and an optional arrow
 * icon. Cells are recycled, with their child views cached as tags under their own ids. The final
 * item always shows the add icon instead of its image URL. The arrow appears only for app-store
 * links whose package has no launch intent on the device.
 */
package wada.browser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.wada.browser.R;

import wada.browser.imageloader.ImageLoader;
import wada.browser.vo.BannerVO;

public class MainAdapters extends BaseAdapter {
	private LayoutInflater inflater;
	List<BannerVO> arrBanners;
	private Activity at;
	public ImageLoader imageLoader;
	/**
	 * A value of 1 hides the final add cell; any other value shows it.
	 */
	int type=0;

	public MainAdapters(Activity context, List<BannerVO> item, int type) {
		inflater = LayoutInflater.from(context);
		at = context;
		arrBanners = item;
		imageLoader = new ImageLoader(at.getApplicationContext());
		this.type=type;
	}

	@Override
	public int getCount() {
		return arrBanners.size();
	}

	@Override
	public Object getItem(int i) {
		return arrBanners.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View vi = view;
		// Child views are looked up once, when the cell is inflated, and reused from the tags when
		// a cell is recycled.
		if (vi == null) {
			vi = inflater.inflate(R.layout.row_gridview_main, viewgroup, false);
			vi.setTag(R.id.picture, vi.findViewById(R.id.picture));
			vi.setTag(R.id.text, vi.findViewById(R.id.text));
			vi.setTag(R.id.iv_arrow, vi.findViewById(R.id.iv_arrow));
		}

		ImageView picture = (ImageView) vi.getTag(R.id.picture);
		TextView name = ((TextView) vi.getTag(R.id.text));
		
		ImageView arrow=(ImageView) vi.getTag(R.id.iv_arrow);
		
		BannerVO item = (BannerVO) getItem(i);
		
		// User items (isuser 1) fill the cell with no padding; all others get 15 pixels of padding
		// on every side.
		if(item.getIsuser()==1){
			picture.setPadding(0, 0, 0, 0);
		}else{
			picture.setPadding(15, 15, 15, 15);
		}
        
		// The last position shows the add icon instead of loading its image URL. With type 1 that
		// row is hidden; a recycled view shows again for any other position.
		vi.setVisibility(View.VISIBLE);
		if (i == arrBanners.size() - 1) {
			picture.setImageResource(R.drawable.ic_add_speeddial);
			if(type==1){
				vi.setVisibility(View.GONE);
			}
		} else {
			try {
				// Load errors are ignored and leave the image view as it was, which may be a
				// recycled cell's earlier image.
				imageLoader.DisplayImage(item.getImg_url(), picture);
			} catch (Exception ex) {

			}
		}
		String link = item.getHref();
		if (link != null
				&& (link.startsWith("market://")
						|| link.startsWith("https://play.google.com/store/apps/details?id") || link
							.startsWith("https://play.google.com/store/apps/details?id"))) {
			String packagename = "";
			PackageManager manager = at.getPackageManager();
			packagename = link.substring(link.indexOf("=") + 1);
			// the package name ends at the next query parameter, if any
			int ampIndex = packagename.indexOf("&");
			if (ampIndex >= 0) {
				packagename = packagename.substring(0, ampIndex);
			}
			Intent oIntent = manager.getLaunchIntentForPackage(packagename);
			// A launch intent means the package is installed, so the arrow is hidden; without one,
			// the arrow is shown.
			if (oIntent != null) {
				arrow.setVisibility(View.GONE);
			}else{
				arrow.setVisibility(View.VISIBLE);
			}
		}else{
			// Null and non-store links never show the arrow.
			arrow.setVisibility(View.GONE);
		}

		name.setText(item.getTitle());

		return vi;
	}

}
