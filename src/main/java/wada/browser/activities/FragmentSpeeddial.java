/*
 * Shows a grid of speed-dial banners read from a local database, with an add-page cell at the end
 * of the list that opens a dialog for saving a user page. onCreateView wires the grid listeners
 * and starts three tasks. getData seeds the database from the remote service when it is empty,
 * then rebuilds arrBanners and the adapter and reports impressions. getDataHotNews, in Vietnamese
 * locales, loads news that a rescheduling runnable cycles through a panel. checkVersionSpeedial
 * replaces the stored dials when the server version is newer. Taps, grid touches and news clicks
 * go to the host activity through onButtonPressed with an integer code.
 */
package wada.browser.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greendroid.QuickAction;
import org.greendroid.QuickActionGrid;
import org.greendroid.QuickActionWidget;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.wada.browser.R;

import wada.browser.adapter.MainAdapters;
import wada.browser.databases.DatabaseHandler;
import wada.browser.imageloader.ImageLoader;
import wada.browser.service.RestClient;
import wada.browser.service.Services;
import wada.browser.task.increaseImpression;
import wada.browser.task.interactWithBanner;
import wada.browser.ui.HelveticaNeueLight;
import wada.browser.ui.INextNews;
import wada.browser.ui.NextNewsRunnable;
import wada.browser.ui.TransparentPanel;
import wada.browser.utilities.FinalVariables;
import wada.browser.utilities.Utils;
import wada.browser.vo.BannerVO;
import wada.browser.vo.HotNewsVO;
import wada.browser.vo.ItemMain;
import wada.browser.vo.SpeedDialVO;

/**
 * NewApi lint is suppressed for the whole class; the user-agent code below picks its API call by
 * comparing FinalVariables.API with JELLY_BEAN_MR1.
 */
@SuppressLint("NewApi")
public class FragmentSpeeddial extends Fragment {
	
	/**
	 * Static, so it is shared by every instance of the fragment; startNextNewsRunnable and
	 * onDestroyView call setDisabled on whatever runnable it holds.
	 */
	private static NextNewsRunnable nextNewsRunnable;
	MainAdapters adapter;
	public String value ="";
	private Resources resources;
	private WebView wb;
	/**
	 * Index of the last long-pressed cell, read later by the delete quick action through
	 * updateBanner.
	 */
	int intindex = 0;
	private DatabaseHandler db;
	private Services service;
	/**
	 * Grid model, static and replaced wholesale by getData and checkVersionSpeedial. After either
	 * finishes, its last element is the add-page placeholder, and the click handlers find that
	 * placeholder by comparing the index with size() - 1.
	 */
	private static ArrayList<BannerVO> arrBanners ;
	/**
	 * Appended to by getDataSpeedDial and flattened into arrBanners there.
	 */
	private static List<SpeedDialVO> arrSpeedDial;
	private GridView gridView;
	OnButtonPressListener buttonListener;
	private QuickActionGrid mToolsActionGrid;
	private ImageView ivMain;
	private TextView tvTitle, tvMainSrc;
	public static SharedPreferences settings;
	public static SharedPreferences.Editor edit;
	private TransparentPanel transrenPanel;
	private ImageLoader imageloader ;
	/**
	 * Reset to 0 on each tap and passed to every MainAdapters built here.
	 */
	private static int type = 0;
	private String device_id = "";
	/**
	 * Hot news items, replaced by getDataHotNews and read by the rotation callback.
	 */
	private List<HotNewsVO> arr;
	/**
	 * Cursor into arr for the news rotation; it wraps to 0 once it reaches arr.size().
	 */
	private int intNext = 0;
	private List<ItemMain> items;
	onSomeEventListener someEventListener;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_1, container, false);
		imageloader =  new ImageLoader(getActivity());
		resources = getResources();
		// Settings are opened before anything reads device_id, which also feeds the banner and
		// impression requests.
		settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		device_id = settings.getString("device_id", "");
		
		arrSpeedDial =  new ArrayList<SpeedDialVO>();
		arrBanners = new ArrayList<BannerVO>();
		transrenPanel = (TransparentPanel)v.findViewById(R.id.transparentPanel1);
		gridView = (GridView)v.findViewById(R.id.gridView1);
		ivMain = (ImageView)v.findViewById(R.id.ivMain);
		tvTitle = (TextView)v.findViewById(R.id.tvMainTitle);
		tvMainSrc =(HelveticaNeueLight)v.findViewById(R.id.tvMainSrc);
	

		service = new Services();
		db = new DatabaseHandler(getActivity());
		// Must run before the long-press listener can fire, because that listener shows
		// mToolsActionGrid.
		buildComponents();
		
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int index, long id) {
				try{
					type = 0;

					// Index of the placeholder cell. For example, five banners plus the
					// placeholder give size 6, so only a tap on index 5 opens the dialog.
					int value = arrBanners.size() - 1;

					// The last cell is the "add page" item
					if(value == index){
						final Dialog dialog = new Dialog(getActivity());
						dialog.setContentView(R.layout.dialog_add_url);
						dialog.setTitle(getActivity().getString(R.string.add_page));
						final EditText eturl = (EditText)dialog.findViewById(R.id.etUrl);
						final EditText etName = (EditText)dialog.findViewById(R.id.etName);
						Button declineButton = (Button) dialog.findViewById(R.id.button2);
						declineButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						Button addbookmarks = (Button) dialog.findViewById(R.id.button1);
						addbookmarks.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The name is checked before the URL. Either one empty shows a
								// toast and leaves the dialog open.
								if(etName.getText().toString().trim().equals("")){
									Toast.makeText(getActivity(), getActivity().getString(R.string.pls_enter_website), Toast.LENGTH_LONG).show();
								}else if(eturl.getText().toString().trim().equals("")){ 
									Toast.makeText(getActivity(), getActivity().getString(R.string.pls_enter_url), Toast.LENGTH_LONG).show();
								}else{

									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(eturl.getWindowToken(), 0);
								 	// Current time in milliseconds as a decimal string. It serves
								 	// as the new banner's id (parsed with Double.valueOf) and as
								 	// the key stored in the database.
								 	String bannerid =getTimecurrent();
									String s1 = bannerid+".PNG";
									final String title = etName.getText().toString();
									final String url = eturl.getText().toString();
									BannerVO bn = new BannerVO();
									bn.setId(Double.valueOf(bannerid));
									bn.setTitle(title);
									bn.setHref(url);
									final String filename1= "http://g.etfv.co/http://"+url;
									bn.setImg_url(filename1);
									// thêm vào db 
									try{
										db.addBannerUser(bannerid, title, filename1, url);
										analyticsAdd(url);

										// Overwrite the trailing placeholder with the new banner,
										// then append a fresh placeholder so the add cell stays
										// last. For example, size 6 becomes 7, with the new banner
										// at index 5.
										arrBanners.set(arrBanners.size()-1, bn);
										arrBanners.add(createBannerAdd());

										adapter.notifyDataSetChanged();
									}catch (Exception e) {
										// the dialog stays open: the page was not saved
										e.printStackTrace();
										return;
									}
									dialog.dismiss();
									// Reloads from the database, which now holds the added row,
									// and replaces arrBanners and the adapter.
									new getData().execute(0);
								}
							}
						});

						dialog.show();
					}else{
						String position = "0";
						try{
							// Positions sent to the server are 1-based, so cell index 0 is
							// reported as "1".
							position = String.valueOf(index+1);
						}catch (Exception e) {
						}
						String[] s ={String.valueOf(arrBanners.get(index).getId()),device_id,"1001", position};
						new interactWithBanner(getActivity()).execute(s);
						String msg = arrBanners.get(index).getHref();
						analyticsClick(msg);
						// Code 0 asks the host to open the banner's href.
						buttonListener.onButtonPressed(msg,0);
						
					}
				}catch (Exception e) {
				}
			}

		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int index,
					long arg3) {
				try{
					
					int value = arrBanners.size() - 1;
					intindex = index;
					// Only non-placeholder cells whose isuser is 1 get the delete grid.
					// Placeholders carry isuser 3, and other values show nothing.
					if(value != index){
						if(arrBanners.get(index).getIsuser() == 1)
							mToolsActionGrid.show(arg1);
					}
				}catch (Exception e) {
				}
				return false;
			}
		});
		
		// arrBanners was just replaced by an empty list, so this starts getData. Until its
		// onPostExecute installs a new MainAdapters, the grid gets whatever the adapter field
		// already holds.
		if (arrBanners.size() <= 0){
			new getData().execute(0);
		}else{
			adapter = new MainAdapters(getActivity(), arrBanners, type );
		}
		
		gridView.setAdapter(adapter);
		// Every touch event on the grid sends code 1 with an empty URL. Returning false leaves
		// scrolling and item clicks to the grid.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

					buttonListener.onButtonPressed("",1);

				return false;
			}
		});
	
		if(Utils.isVietnamese(getActivity())){
		new getDataHotNews().execute(0);
		}

		// Runs on every view creation. Its onPostExecute always sends code 11 to the host, whether
		// or not the dials changed.
		new checkVersionSpeedial().execute(0);
		return v;

	}
	
	private void analyticsClick(String url) {
	}
	
	private void analyticsAdd(String url) {
	}
	
	@Override
	public void onDestroyView() {
		// hot news stops turning with its page; onCreateView starts it again
		if (nextNewsRunnable != null)
			nextNewsRunnable.setDisabled();
		super.onDestroyView();
	}

	public void getAllSpeedDial(){

		// Any JSON or other exception is caught here, so callers never see a failure from this
		// method.
		try {
			String strResult = service.getAllSpeechDial();
			JSONArray arr = new JSONArray(strResult);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.getMessage();
		}
		
	}
	
	public interface onSomeEventListener {
		public void someEvent(String s);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnButtonPressListener; otherwise attaching rethrows
			// a ClassCastException naming the activity.
			buttonListener = (OnButtonPressListener)getActivity();
			
		} catch (ClassCastException e) {
			   throw new ClassCastException(activity.toString()
		                + " must implement OnFileSelectedListener");

		}
	}
	
	/**
	 * Expects an object whose "getAllSpeedDials" string holds an array of dials (spid, priority,
	 * version, banners), each banner having bnid, title, href, img_url and presentative_time.
	 * Numbers arrive as strings and go through Integer.valueOf or Double.valueOf. A
	 * NumberFormatException is not caught by the JSONException handler. A JSONException stops
	 * parsing but keeps the dials read so far.
	 */
	public void getDataSpeedDial(String data){
		try {
			JSONObject ob = new JSONObject(data);
			String strob1 = ob.getString("getAllSpeedDials");
			JSONArray arr = new JSONArray(strob1);
			
			for (int i = 0; i < arr.length(); i++) {
				ArrayList<BannerVO> arrBanner = new ArrayList<BannerVO>();
				SpeedDialVO vo = new SpeedDialVO();
				JSONObject  obj = arr.getJSONObject(i);
				String id = obj.getString("spid");
				vo.setId(Integer.valueOf(id.trim()));
				String priority = obj.getString("priority");
				vo.setPriority(Integer.valueOf(priority));
				String version = obj.getString("version");
				vo.setVersion(Integer.valueOf(version));
				String banners = obj.getString("banners");
				JSONArray arr1 = new JSONArray(banners);
				for (int j = 0; j < arr1.length(); j++) {
					BannerVO vo1 = new BannerVO();
					JSONObject obj1 = arr1.getJSONObject(j);
					String bnid = obj1.getString("bnid");
					vo1.setId(Double.valueOf(bnid));
					String title = obj1.getString("title");
					vo1.setTitle(title);
					String href = obj1.getString("href");
					vo1.setHref(href);
					String img_url = obj1.getString("img_url");
					vo1.setImg_url(img_url);
					String presentative_time = obj1.getString("presentative_time");
					vo1.setPresentative_time(Integer.valueOf(presentative_time.trim()));
					arrBanner.add(vo1);
				}
				vo.setBanners(arrBanner);
				arrSpeedDial.add(vo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// arrSpeedDial is appended to and never cleared, so this flattening covers every dial
		// parsed by earlier calls as well, in their order.
		arrBanners.clear();
		for (int i = 0; i < arrSpeedDial.size(); i++) {
			
			arrBanners.addAll(arrSpeedDial.get(i).getBanners());
		}
		
	}
	
	/**
	 * The placeholder cell: empty image URL and isuser 3, which the long-press handler never
	 * treats as a user banner.
	 */
	public BannerVO createBannerAdd(){
		BannerVO vo = new BannerVO();
		vo.setImg_url("");
		vo.setIsuser(3);
		return vo;
	}
	
	/**
	 * Loads url in an offscreen WebView and, when the page finishes, saves a PNG snapshot under a
	 * name taken from filename.hashCode(), then reloads the grid through getData. Below
	 * JELLY_BEAN_MR1 the user agent comes from a throwaway WebView; otherwise it comes from
	 * WebSettings.getDefaultUserAgent.
	 */
	public void CreateIMG(String url, final String title, final String filename){
		wb = new WebView(getActivity());
		String user ="";
		if(FinalVariables.API < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{ user = new android.webkit.WebView(getActivity()).getSettings().getUserAgentString();}
		else{
		 user = android.webkit.WebSettings.getDefaultUserAgent(getActivity());}
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setUserAgentString(user);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				android.graphics.Picture picture = view.capturePicture();
				if (picture != null) {
				// The captured page is drawn onto a 150x100 canvas at its own scale, so only that
				// top-left region of the page is kept, compressed at quality 50.
				android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(150, 100,
				android.graphics.Bitmap.Config.ARGB_8888);
				android.graphics.Canvas c = new android.graphics.Canvas(b);
				picture.draw(c);


				try {
					FileOutputStream fos = new FileOutputStream( "mnt/sdcard/WadaBrowser/" + filename.hashCode());

					if (fos != null) {
						b.compress(android.graphics.Bitmap.CompressFormat.PNG, 50, fos);
						fos.close();
					}
					new getData().execute(0);
				}catch (Exception e) {
				  
				}
				
			}

			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
			}
			});
		searchTheWeb(url, getActivity());

	}

	  public void searchTheWeb(String query, final Context context)
	    {

	        query = query.trim();
	        wb.stopLoading();
	        wb.clearFormData();
	        wb.clearHistory();
	        if (query.startsWith("www."))
	        {
	            query = "http://" + query;
	        }
	        else if (query.startsWith("ftp."))
	        {
	            query = "ftp://" + query;
	        }
	        boolean containsPeriod = query.contains(".");
	        boolean isIPAddress = TextUtils.isDigitsOnly(query.replace(".", "")) && query.replace(".", "").length() >= 4;
	        boolean aboutScheme = query.contains("about:");
	        boolean validURL = query.startsWith("ftp://") || query.startsWith("http://") || query.startsWith("file://") || query.startsWith("https://") || isIPAddress;

	        boolean isSearch = ((query.contains(" ") || !containsPeriod) && !aboutScheme);

	        if (validURL)
	        {
	            wb.loadUrl(query);
	        }
	        else
	        {
	                wb.loadUrl("http://" + query);
	        }
	    }

	  public boolean detectURL(String query, final Context context)
	    {

	        if (query.startsWith("www."))
	        {
	            query = "http://" + query;
	        }
	        else if (query.startsWith("ftp."))
	        {
	            query = "ftp://" + query;
	        }
	        boolean containsPeriod = query.contains(".");
	        boolean isIPAddress = TextUtils.isDigitsOnly(query.replace(".", "")) && query.replace(".", "").length() >= 4;
	        boolean aboutScheme = query.contains("about:");
	        boolean validURL = query.startsWith("ftp://") || query.startsWith("http://") || query.startsWith("file://") || query.startsWith("https://") || isIPAddress;

	        boolean isSearch = ((query.contains(" ") || !containsPeriod) && !aboutScheme);
	        if (validURL)
	        {
	        	return true;	
	        }
	        else
	        {
	            	return false;
	        }
	    }
	  
	  /**
	   * Milliseconds since the epoch as a decimal string, so ids made this way increase over time.
	   */
	  public String getTimecurrent(){
		  Date myDate = new Date();
		  return String.valueOf(myDate.getTime());
	  }
	  
	  
	    @Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// Two fixed entries whose selection is only logged in onContextItemSelected.
			menu.add(0, R.id.a_item, 0, "Menu A");
		    menu.add(0, R.id.b_item, 0, "Menu B");
		}
		  @Override
		  public boolean onContextItemSelected(MenuItem item) {
			    switch (item.getItemId()) {
			    case R.id.a_item:
			      Log.i("ContextMenu", "Item 1a was chosen");
			      break;
			    case R.id.b_item:
			      Log.i("ContextMenu", "Item 1b was chosen");
			      break;
			    default:
			      return super.onContextItemSelected(item);
			    }
			    return true;
		  }
		  
		  /**
		   * One action at position 0, which deletes the banner at intindex; the dismiss listener
		   * does nothing.
		   */
		  private void buildComponents() {
		        
		        mToolsActionGrid = new QuickActionGrid( getActivity());
		        mToolsActionGrid.addQuickAction(new QuickAction(getActivity(), R.drawable.stop, getString(R.string.gestures_delete)));
		        mToolsActionGrid.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {
					
					@Override
					public void onQuickActionClicked(QuickActionWidget widget, int position) {
						 switch (position) {
	                    case 0:
	                        updateBanner(intindex);
	                        break;
					}
					}
				});


		        mToolsActionGrid.setOnDismissListener( new PopupWindow.OnDismissListener() {
		            
		            @Override
		            public void onDismiss() {
		            	
		            }
		        });
		    }


		  /**
		   * Deletes by the banner's id, then getData rebuilds the grid. If the delete leaves the
		   * stored count at zero or below, getData fetches the remote list again.
		   */
		  public void updateBanner(int index){
			 
			  db.deleteBanner(arrBanners.get(index).getId());
			  new getData().execute(0);
		  }
	  
	  
	  /**
	     * Start a runnable that will switch news at a given interval
	     */
	    private void startNextNewsRunnable() {
	        // The previous runnable is disabled first, so at most one rotation started through
	        // this method stays enabled.
	        if (nextNewsRunnable != null) {
	            nextNewsRunnable.setDisabled();
	        }
	        // Each news item stays on screen for 5000 ms.
	        int delay = 5000;
	        if (delay <= 0) delay = 5000;
				// Each call shows arr[intNext], advances the cursor and calls
				// startNextNewsRunnable again. That call disables this runnable and starts a fresh
				// one, which keeps the rotation going. With three items intNext runs 0, 1, 2, and
				// at 3 it resets to 0.
				nextNewsRunnable = new NextNewsRunnable(new INextNews() {
					@Override
					public void next() {
						
						if(arr.size() >0){
							transrenPanel.setVisibility(View.VISIBLE);
						}
						
						try {
							
							if(intNext >= arr.size()){
								intNext = 0;
							}
							imageloader.DisplayImage(arr.get(intNext).getHnpicture(), ivMain);
							tvTitle.setText(arr.get(intNext).getHntitle());
							tvMainSrc.setText(arr.get(intNext).getHnsource());
							final String url  = arr.get(intNext).getHnurl();
							intNext++;
							// The listener captures the URL of the item just shown and sends it
							// with code 6.
							transrenPanel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									buttonListener.onButtonPressed(url,6);
								}
							});
							startNextNewsRunnable();
						}catch (Exception e) {
						}

					}
	            } , delay);
	        new Thread(nextNewsRunnable).start();
	    }
		  
		  
		/**
		 * Runnable that writes its two strings into the title and source views; any Throwable is
		 * caught and printed.
		 */
		class PhotosLoader implements Runnable {
			String s = "";
			String title  ="";
			;
			PhotosLoader( String src, String title){
			
				this.s= src;
				this.title = title;
			}
			@Override
			public void run() {
				try{
					
					tvTitle.setText(title);
					tvMainSrc.setText(s);
				}
				catch(Throwable th){
					th.printStackTrace();
				}
			}
		}
		  
	public void setText(String text){
		 // Uses getView(), so this works only while the fragment's view exists, that is, between
		 // onCreateView and onDestroyView.
		 TextView textView = (TextView) getView().findViewById(R.id.tvMainSrc);
		 textView.setText(text);
	}
	
	public void setTextTitle(String text){
		 TextView textView = (TextView) getView().findViewById(R.id.tvMainTitle);
		 textView.setText(text);
	}
	
	/**
	 * With loadFromRawFolder the file is looked up by name in the package's raw resources, and a
	 * name that is not found gets id 0, which openRawResource rejects. Otherwise the file is
	 * opened from assets. It reads as many bytes as available() reports in one read and decodes
	 * them with the platform's default charset.
	 */
	public String LoadFile(String fileName, boolean loadFromRawFolder) throws IOException{
	    InputStream     iS;
	    if(loadFromRawFolder){
	        int rID = resources.getIdentifier("vn.wada.browser:raw/"+fileName, null, null);
	        iS = resources.openRawResource(rID);
	    }else
	        iS = resources.getAssets().open(fileName);
	     
	    byte[]          buffer  = new byte[iS.available()];
	    iS.read(buffer);
	    ByteArrayOutputStream oS  = new ByteArrayOutputStream();
	    oS.write(buffer);
	    oS.close();
	    iS.close();
	     
	    return oS.toString();
	}
	
	/**
	 * doInBackground fills arrBanners from the database, seeding it first from a POST with
	 * func=getAllSpeedDials when the stored count is zero or below. A failed request returns 1
	 * before arrBanners is touched.
	 */
	class getData extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			int valuec = db.getCountBN();
		

			 if(valuec <= 0){
				 RestClient client = new RestClient("http://api.example/browser/browser.php");
					client.AddParam("func", "getAllSpeedDials");
					try {
						client.Execute(RestClient.RequestMethod.POST);
					} catch (Exception e) {
						// nothing is stored; onPostExecute tells the user
						e.printStackTrace();
						return 1;
					}
					String response  = client.getResponse();


					try{
						db.addSpeeddial(response);
					}catch (Exception e) {
						e.printStackTrace();
					}

				// Both branches end by reading every stored banner, so a seeded database and an
				// existing one are loaded the same way.
				arrBanners = db.getAllBanner();

			 }else{
        		arrBanners = db.getAllBanner();
			 }
			return 0;
		}
		
		protected void onPostExecute(Integer result){
			if(result == 1)
				Toast.makeText(getActivity(), getString(R.string.pls_check_internet), Toast.LENGTH_LONG).show();
			// The placeholder is appended here and not in doInBackground, so it never reaches the
			// database.
			arrBanners.add(createBannerAdd());
			adapter = new MainAdapters(getActivity(), arrBanners, type);
			gridView.setAdapter(adapter);

			// Builds comma-separated banner ids and matching 1-based positions for every cell, the
			// placeholder included. For example, three cells give positions "1,2,3".
			StringBuilder strListBanner = new StringBuilder(); 
			StringBuilder strListPostion = new StringBuilder();
			try{
				// device_id is read again in case it was empty when the view was created.
				if(device_id == null || device_id.equals("")){
					 device_id = settings.getString("device_id", "");
				}
				for (int i = 0; i < arrBanners.size(); i++) {
					if(arrBanners.size() == i+1){

						strListBanner.append(arrBanners.get(i).getId());
						strListPostion.append(i+1);
					}else{
						strListBanner.append(arrBanners.get(i).getId());
						strListBanner.append(",");
						strListPostion.append(i+1);
						strListPostion.append(",");
					}
				}

				String[] params =  {device_id,strListBanner.toString(), strListPostion.toString()};
				new increaseImpression(getActivity()).execute(params);
			}catch (Exception e) {
			}
			
		}
	
	}
	
	/**
	 * params[0] is the page to load and params[2] names the output file through its hashCode. Once
	 * the page finishes and a favicon exists, it is saved as a PNG at quality 100, and getData
	 * then reloads the grid. doInBackground returns 0 as soon as the work is posted, before the
	 * page loads.
	 */
	class CreateImage extends AsyncTask<String, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(final String... params) {
			// a web view is made and driven on the main thread only
			getActivity().runOnUiThread(new Runnable() { public void run() {
			wb = new WebView(getActivity());
			String user ="";
			if(FinalVariables.API < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				user = wb.getSettings().getUserAgentString();}
			else{
				user = android.webkit.WebSettings.getDefaultUserAgent(getActivity());}
			wb.getSettings().setJavaScriptEnabled(true);
			wb.getSettings().setUserAgentString(user);
			wb.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					android.graphics.Bitmap fav = view.getFavicon();
					
					if(fav !=null){

						try {
							FileOutputStream fos = new FileOutputStream( "mnt/sdcard/WadaBrowser/" + params[2].hashCode());

							if (fos != null) {
								fav.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos);
								fos.close();
							}
							new getData().execute(0);
						}catch (Exception e) {

						}
					}

				
					
					}
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
	                super.onReceivedError(view, errorCode, description, failingUrl);
				}
				});
			
			searchTheWeb(params[0], getActivity());
			}});
			return 0;
		}
		
		protected void onPostExecute(Integer result){
			
			
		}
	
	}
	
	class getDataHotNews extends AsyncTask<Integer, Integer, Integer>{
		
		
		protected void onPreExecute(){
			
			super.onPreExecute();
			// A new empty list is installed on the main thread before every fetch, so the size
			// check in doInBackground lets the fetch proceed.
			arr = new ArrayList<HotNewsVO>();
		}
		
		@Override
		protected Integer doInBackground(Integer... arg0) {
			
			if(arr.size() >0) return 0;
			
			// Expects an object whose "hotnews" string holds an array of items with hntitle,
			// hnpicture, hnsource and hnurl.
			String value = service.getAllHotNews();
			try {
			    JSONObject jso = new JSONObject(value);
			    String strjs1  = jso.getString("hotnews");
                JSONArray obj2 = new JSONArray(strjs1);
                for (int i = 0; i < obj2.length(); i++) {
					JSONObject ob3 = (JSONObject) obj2.get(i);
					HotNewsVO vo = new HotNewsVO();
					vo.setHntitle(ob3.getString("hntitle"));
					vo.setHnpicture(ob3.getString("hnpicture"));
					vo.setHnsource(ob3.getString("hnsource"));
					vo.setHnurl(ob3.getString("hnurl"));
					arr.add(vo);
				}
			
			} catch (JSONException ex) {
			    ex.printStackTrace();
			    // Any failure discards items parsed so far, which leaves arr empty so
			    // onPostExecute starts no rotation.
			    arr = new ArrayList<HotNewsVO>();
			} catch (Exception e) {
			
			    arr = new ArrayList<HotNewsVO>();
			}
			
			return 0;
		}
		
		
		public void onPostExecute(Integer result){
			
			if(arr.size() >0){
				startNextNewsRunnable();
			}
		}
	}

	class checkVersionSpeedial extends AsyncTask<Integer, Integer, Boolean>{
		
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean b = false;
			// Only a server version strictly greater than the stored one triggers a download; an
			// equal or lower version keeps the current dials.
			int currentversion = db.getVersionBN();
			int newversion = service.ST_getVersionSpeedDial();
			
			if(newversion > currentversion){
				String response = service.getAllSpeedDial();

				try{
					// The stored speed dials give way only to a list that reads
					JSONObject ob = new JSONObject(response);
					// "revision" must parse as an integer and "getAllSpeedDials" as a JSON array
					// before anything stored is removed; otherwise the exception skips the removal
					// and b stays false.
					Integer.valueOf(ob.getString("revision"));
					new JSONArray(ob.getString("getAllSpeedDials"));
					db.removeAllSpeedDial();
					b = true;
					db.addSpeeddial(response);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return b;
		}
		
	
		public void onPostExecute(Boolean result){
			

		
				// On true the grid is rebuilt from the database plus a fresh placeholder, and any
				// exception in that rebuild is dropped.
				if(result){
					try{
						arrBanners = db.getAllBanner();
						arrBanners.add(createBannerAdd());
						adapter = new MainAdapters(getActivity(), arrBanners, type);
						gridView.setAdapter(adapter);
					}catch (Exception e) {
					}


				}
			
			buttonListener.onButtonPressed("",11);
		}
	}

}
