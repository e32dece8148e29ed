/*
 * Shows a pull-to-refresh list of top news and passes a tapped item's URL, or a fixed news page
 * URL for "more", to the host activity with type 5. getData fetches JSON on a worker thread and
 * fills the shared arr list with TopNews items. Its onPostExecute then binds a new adapter over
 * arr, ends the refresh animation and shows a toast on failure. A refresh replaces arr with an
 * empty list first, which is what makes getData fetch again.
 */
package wada.browser.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.wada.browser.R;

import wada.browser.adapter.TopNewsAdapters;
import wada.browser.service.Services;
import wada.browser.ui.PullToRefreshListView;
import wada.browser.vo.TopNews;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentTopNews extends Fragment {
	TopNewsAdapters adapter;
	Services service;
	PullToRefreshListView gvTopNews;
	/**
	 * Replaced by the refresh listener on the UI thread, and filled or replaced by getData on a
	 * worker thread.
	 */
	List<TopNews> arr;

	onSomeEventListener someEventListener;
	OnButtonPressListener buttonListener;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_3, container, false);
		service = new Services();
		gvTopNews = (PullToRefreshListView)v.findViewById(R.id.lvTopNews);
		TextView tvMore = (TextView)v.findViewById(R.id.tvMore); 
		arr = new ArrayList<TopNews>();
		// Not bound to the list yet; onPostExecute binds its own adapter, and item taps read from
		// whichever adapter was assigned last.
		adapter= new TopNewsAdapters(getActivity(), arr,0);

		gvTopNews.setOnItemClickListener((new AdapterView.OnItemClickListener() {
			

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// the list's first row is the pull-to-refresh header
				int index = position - 1;
				// Example: tapping the third visible row gives position 3, index 2, which is the
				// third news item.
				String url=((TopNews) adapter.getItem(index)).getUrl();
				buttonListener.onButtonPressed(url,5);
			}
		}));
		gvTopNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// getData fetches only when the list is empty, so a new empty list makes a refresh
				// reload; the shown adapter keeps the old rows until then.
				arr = new ArrayList<TopNews>();
				new getData().execute(0);
			}
		});
		tvMore.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				buttonListener.onButtonPressed("http://m.browser.example/n/",5);
			}

		});
		// First load at creation; it fetches because arr was just created empty.
		new getData().execute(0);
		return v;
	} 

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			buttonListener = (OnButtonPressListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFileSelectedListener");
		}
	}

	public interface onSomeEventListener {
		public void someEvent(String s);
	}
	/**
	 * Returns 0 on success and 1 on any failure; the Integer argument is not read.
	 */
	class getData extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			String value = null;
			try{
				// When items are already present the fetch is skipped, and onPostExecute just
				// binds them again.
				if(arr.size()>0){

				}
				else{
					// The reply's "result" member is read as text and parsed again, and so is its
					// "news" array.
					value = service.getTopNews("10", "json");
					JSONObject jsObj = new JSONObject(value); 
					String strjs1 = jsObj.getString("result");
					JSONObject jsObj1 = new JSONObject(strjs1);
					String strjs2 = jsObj1.getString("news");
					JSONArray arrjs = new JSONArray(strjs2);
					for (int i = 0; i < arrjs.length(); i++) {
						JSONObject ob3 = (JSONObject) arrjs.get(i);
						TopNews vo = new TopNews();
						vo.setId(ob3.getInt("id"));
						vo.setDescription(ob3.getString("description"));
						vo.setImage(ob3.getString("image"));
						vo.setTimestamp(ob3.getString("timestamp"));
						vo.setTitle(ob3.getString("title"));
						vo.setImage(ob3.getString("image"));
						// Builds the item link from a fixed prefix and the id, so id 42 gives a
						// URL ending in "/n/e42".
						vo.setUrl("http://m.browser.example/n/e"+ob3.getInt("id"));
						vo.setSrc(ob3.getJSONObject("source").getString("name"));
						arr.add(vo);
					}
				}
			} catch (JSONException e) {
				// Any failure swaps in a new empty list, dropping items added before it, and
				// onPostExecute asks the user to check the connection.
				arr = new ArrayList<TopNews>();
				return 1;
			}catch(Exception e){
				arr = new ArrayList<TopNews>();
				return 1;
			}
			return 0;
		}
		protected void onPostExecute(Integer result) throws IllegalStateException{ 
			try{
				// A new adapter over the current arr, which is empty after a failure, so a failed
				// load clears the list.
				adapter= new TopNewsAdapters(getActivity(), arr,0);
				gvTopNews.setAdapter(adapter);
				// Ends the pull-to-refresh animation on both success and failure.
				gvTopNews.onRefreshComplete();
				if(result == 1)
					Toast.makeText(getActivity(), getString(R.string.pls_check_internet),Toast.LENGTH_LONG).show();
			}
			catch(Exception e){

			}
		}
	}
}
