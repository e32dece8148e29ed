/*
 * Stores a browser's history, bookmarks, speed-dial entries and banners in one SQLite database
 * managed through SQLiteOpenHelper. History and bookmarks share the history table and differ only
 * by the type column, 0 for history and 1 for bookmarks, so most history queries and deletes
 * filter on it. Speed-dial data arrives as JSON: addSpeeddial writes the revision to version_bn
 * and each entry plus its nested banners to the speeddial and banner tables. getVersionBN reads
 * that revision back, and removeAllSpeedDial clears the feed data but keeps banners added by the
 * user. Each method fetches the connection from getWritableDatabase or getReadableDatabase per
 * call, and some close it when done.
 */
package wada.browser.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wada.browser.vo.BannerVO;
import wada.browser.vo.SpeedDialVO;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops the
	 * history, speeddial and banner tables, losing all stored history and bookmarks.
	 */
	private static final int DATABASE_VERSION = 10;

	// Database Name
	private static final String DATABASE_NAME = "historyManager";

	// History table name
	private static final String TABLE_HISTORY = "history";
	
	private static final String TABLE_BOOKMARK = "bookmark";
	private static final String TABLE_SPEED_DIAL = "speeddial";
	private static final String TABLE_BANNER = "banner";

	// Table column names
	private static final String KEY_ID = "_id";
	private static final String KEY_URL = "url";
	private static final String KEY_TITLE = "title";
	private static final String KEY_DATE = "date";
	private static final String KEY_URL_FIND = "url_find";
	/**
	 * Separates rows of the shared history table: 0, the column default, is a history entry and 1
	 * is a bookmark.
	 */
	private static final String KEY_TYPE = "type";
	/**
	 * Also used as the banner table's link to the speed-dial entry a feed banner was nested in.
	 */
	private static final String KEY_SPEED_DIAL_ID = "spid";
	private static final String KEY_SPEED_DIAL_PRIORITY = "priority";
	private static final String KEY_SPEED_DIAL_VERSION = "version";


	private static final String KEY_BANNER_ID = "bnid";
	private static final String KEY_BANNER_TITLE = "title";
	private static final String KEY_BANNER_HREF = "href";
	private static final String KEY_BANNER_IMG_URL = "img_url";
	private static final String KEY_BANNER_PRESENTATIVE_TIME = "presentative_time";
	private static final String KEY_BANNER_VERSION = "bnnversion";
	/**
	 * Set to 1 by addBannerUser; feed banners keep the default 0, which is what lets
	 * removeAllSpeedDial spare user banners.
	 */
	private static final String KEY_BANNER_ISUSER = "isuser";
	

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {

		String CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY
				+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_URL + " TEXT,"
				+ KEY_TITLE + " TEXT," + KEY_DATE +	" DOUBLE,"
				+ KEY_URL_FIND +" TEXT," + KEY_TYPE +" INTEGER DEFAULT 0" +")";
		
		// ON CONFLICT REPLACE on spid makes a second insert with the same spid delete the old row
		// and add a new one with a fresh _id, so reloading the feed does not duplicate entries.
		String CREATE_SPEED_DIAL_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SPEED_DIAL
				+ "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_SPEED_DIAL_ID + " INTEGER UNIQUE ON CONFLICT REPLACE,"+ KEY_SPEED_DIAL_PRIORITY
				+ " INTEGER,"+ KEY_SPEED_DIAL_VERSION + " INTEGER" + ")";
		
		// bnid is a DOUBLE, so a feed id such as "7" is stored and read back as 7.0; it also
		// replaces the old row on conflict.
		String CREATE_BANNER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BANNER
				+ "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_BANNER_ID + " DOUBLE UNIQUE ON CONFLICT REPLACE," + KEY_BANNER_TITLE
				+ " TEXT," + KEY_BANNER_HREF + " TEXT,"+ KEY_BANNER_IMG_URL
				+ " TEXT," + KEY_BANNER_PRESENTATIVE_TIME + " INTEGER,"+ KEY_BANNER_VERSION
				+ " INTEGER,"+ KEY_SPEED_DIAL_ID + " INTEGER ,"+ KEY_BANNER_ISUSER + " INTEGER DEFAULT 0" + ")";
		
		// id has no declared type and replaces on conflict, so inserting the same revision twice
		// leaves one row.
		String CREATE_TABLE_VERSION_BANNER = "create table if not exists version_bn"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id UNIQUE ON CONFLICT REPLACE,version INTEGER)";

		try{
			db.execSQL(CREATE_HISTORY_TABLE);
			db.execSQL(CREATE_SPEED_DIAL_TABLE);
			db.execSQL(CREATE_BANNER_TABLE);
			db.execSQL(CREATE_TABLE_VERSION_BANNER);
		}catch (Exception e) {
			e.getMessage();
		}

	
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPEED_DIAL);
		// version_bn is not dropped and survives the upgrade; onCreate recreates the others, and
		// its IF NOT EXISTS leaves version_bn as it was.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANNER);


		// Create tables again
		onCreate(db);
	}
	
	/**
	 * Removes only the first row of that type whose URL matches exactly.
	 */
	public void delete(String url, int type) {
		 
		// getHistoryItem returns "" when no row matches; the delete then compares _id with an
		// empty string, which matches no row, so nothing is removed.
		String  n=  this.getHistoryItem(url, type);
                this.deleteHistoryItem(n,type);
 
	}

	// Adding new history item
	public void addHistoryItem(HistoryItem item) {
		SQLiteDatabase db = this.getWritableDatabase();

		// type is not set, so the column default 0 makes this a history row.
		ContentValues values = new ContentValues();
		values.put(KEY_URL, item.getUrl());
	
		values.put(KEY_TITLE, item.getTitle());
		values.put(KEY_DATE, item.getDate()); // History date

		values.put(KEY_URL_FIND, item.get_url_find());

		// Inserting Row
		db.insert(TABLE_HISTORY, null, values);
		db.close(); // Closing database connection
	}
	
	// bookmark
	public void addBookmarkItem(HistoryItem item) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_URL, item.getUrl());
	
		values.put(KEY_TITLE, item.getTitle());
		values.put(KEY_DATE, item.getDate()); 
		// Type 1 marks the row as a bookmark; url_find is not set and stays NULL.
		values.put(KEY_TYPE, 1); 

		db.insert(TABLE_HISTORY, null, values);
		db.close(); // Closing database connection
	}

	public void deleteBookamrkItem(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The type filter keeps this from removing a history row that has the given _id.
		db.delete(TABLE_HISTORY, KEY_ID + " = ? AND " + KEY_TYPE + "=1",
				new String[] { String.valueOf(id) });
		db.close();
	}

	public void deleteAllBookmark() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_HISTORY + " WHERE " + KEY_TYPE + "=1");
		db.close();
	}
	
	public void deleteAllHistory(int type) {
		SQLiteDatabase db = this.getWritableDatabase();
		// type is concatenated into the SQL as an int, so 0 clears all history and 1 clears all
		// bookmarks, like deleteAllBookmark.
		db.execSQL("delete from " + TABLE_HISTORY+" WHERE "+KEY_TYPE+"="+type);
		db.close();
	}

	/**
	 * Updating a bookmark item
	 */
	public int updateBookmarkItem(HistoryItem item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_URL, item.getUrl());
		values.put(KEY_TITLE, item.getTitle());
		values.put(KEY_DATE, item.getDate());

		// Matches on _id only, with no type filter, and unlike updateHistoryItem also rewrites the
		// date; returns the number of rows changed, 0 when the id is absent.
		return db.update(TABLE_HISTORY, values, KEY_ID + " = ?",
				new String[] { String.valueOf(item.getID()) });
	}

	public List<HistoryItem> getAllBookmarkItems() {
		ArrayList<HistoryItem> itemList = new ArrayList<HistoryItem>();

		String selectQuery = "SELECT  * FROM " + TABLE_HISTORY+" WHERE "+KEY_TYPE +" =1"+ " ORDER BY "+KEY_ID +" DESC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HistoryItem item = new HistoryItem();
				// Indices 0 to 3 rely on SELECT * returning _id, url, title, date in the order
				// onCreate declares them; the date is stored as DOUBLE and read with getLong, so
				// any fraction is dropped.
				item.setID(Integer.parseInt(cursor.getString(0)));
				item.setUrl(cursor.getString(1));
				item.setTitle(cursor.getString(2));
				item.setDate(cursor.getLong(3));

				itemList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return itemList;
	}

	/**
	 * Get stored banner version, 0 if none
	 */
	public int getVersionBN() {
		// version_bn can hold several rows with different revisions; with no ORDER BY, the first
		// row SQLite returns is used.
		String selectQuery = "SELECT  * FROM version_bn";
		SQLiteDatabase db = this.getWritableDatabase();
		int value=0;
		try{
			Cursor cursor = db.rawQuery(selectQuery, null);

			// Column 1 is id, which addSpeeddial sets equal to revision. An empty table keeps 0.
			if (cursor.moveToFirst())
				value= cursor.getInt(1);
			cursor.close();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Get count of banners
	 */
	public int getCountBN() {
		String countQuery = "SELECT  * FROM banner";
		SQLiteDatabase db = this.getReadableDatabase();
		int value=0;
		try{
			Cursor cursor = db.rawQuery(countQuery, null);
			// getCount counts every banner row, feed and user banners alike.
			value=  cursor.getCount();
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Get All Banner
	 */
	public ArrayList<BannerVO> getAllBanner() {
		ArrayList<BannerVO> itemList = new ArrayList<BannerVO>();
		// Ascending isuser lists feed banners (0) before user banners (1).
		String selectQuery = "SELECT  * FROM " + TABLE_BANNER+ " ORDER BY "+KEY_BANNER_ISUSER ;
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				BannerVO item = new BannerVO();
				// Columns are looked up by name, so this read does not depend on the column order
				// in onCreate.
				item.setId(cursor.getDouble(cursor.getColumnIndex(KEY_BANNER_ID)));
				item.setBnnversion(cursor.getInt(cursor.getColumnIndex(KEY_BANNER_VERSION)));
				item.setHref(cursor.getString(cursor.getColumnIndex(KEY_BANNER_HREF)));
				item.setImg_url(cursor.getString(cursor.getColumnIndex(KEY_BANNER_IMG_URL)));
				item.setPresentative_time(cursor.getInt(cursor.getColumnIndex(KEY_BANNER_PRESENTATIVE_TIME)));
				item.setTitle(cursor.getString(cursor.getColumnIndex(KEY_BANNER_TITLE)));
				item.setIsuser(cursor.getInt(cursor.getColumnIndex(KEY_BANNER_ISUSER)));
				itemList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return Banner item
		return itemList;
	}

	public void addSpeeddial(String strobj) {

		SQLiteDatabase db = this.getWritableDatabase();

		JSONObject ob;
		try {

			// Rows are inserted one at a time with no transaction, so a JSONException part way
			// through leaves the revision row and every row inserted before it.
			ob = new JSONObject(strobj);
			
			// Inserting Row
			int revision=Integer.valueOf(ob.getString("revision"));
			// A revision of "12" is stored as both id and version 12. A non-numeric revision
			// throws NumberFormatException, which the JSONException handler does not catch.
			ContentValues values2 = new ContentValues();
			values2.put("id", revision);
			values2.put("version", revision);
			db.insert("version_bn", null, values2);
			

			// Insert to Speeddial table
			String strob1 = ob.getString("getAllSpeedDials");
			// getString coerces a nested array to its JSON text, which is reparsed here, so the
			// field can be an array or a string holding one.
			JSONArray arr = new JSONArray(strob1);

			for (int i = 0; i < arr.length(); i++) {
				ContentValues values = new ContentValues();

				JSONObject obj = arr.getJSONObject(i);
				
				String id = obj.getString("spid");
				String priority = obj.getString("priority");
				String version =obj.getString("version");

				values.put("spid", id);
				values.put("priority", priority);
				values.put("version", version);

				// A repeated spid replaces the earlier row through the table's conflict clause.
				db.insert(TABLE_SPEED_DIAL, null, values);

				// BANNER

				String banners = obj.getString("banners");

				JSONArray arr1 = new JSONArray(banners);
				 
				 
				for (int j = 0; j < arr1.length(); j++) {
					ContentValues values1 = new ContentValues();
					JSONObject obj1 = arr1.getJSONObject(j);

					String bnid = obj1.getString("bnid");
					String title1 = obj1.getString("title");
					String href = obj1.getString("href");
					String img_url = obj1.getString("img_url");
					String presentative_time = obj1
							.getString("presentative_time");
					String bnnversion = obj1.getString("bnnversion");

					values1.put("bnid", bnid);
					values1.put("href", href);
					values1.put("title", title1);
					values1.put("img_url", img_url);
					values1.put("presentative_time", presentative_time);
					values1.put("bnnversion", bnnversion);
					// Each banner records the spid of the entry it came with; isuser is left at
					// its default 0.
					values1.put("spid", id);

					db.insert(TABLE_BANNER, null, values1);

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails; a bnid equal to an existing one replaces
	 * that banner, whether it came from the feed or the user.
	 */
	public long addBannerUser(String bnid, String title, String img_url,
			String href){
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values1 = new ContentValues();
		values1.put("bnid", bnid);
		values1.put("href", href);
		values1.put("title", title);
		values1.put("img_url", img_url);
		values1.put("isuser", 1);
		return db.insert(TABLE_BANNER, null, values1);
	}

	/**
	 * Delete speeddial
	 */
	public void removeAllSpeedDial() {

		SQLiteDatabase db = this.getWritableDatabase();
		// Only feed banners (isuser 0) are removed; emptying version_bn makes getVersionBN return
		// 0 afterwards.
		db.execSQL("delete from " + TABLE_BANNER+" WHERE "+KEY_BANNER_ISUSER+"=0");
		db.execSQL("delete from " + TABLE_SPEED_DIAL);
		db.execSQL("delete from " + "version_bn");
		db.close();
	}

	/**
	 * Reset stored speeddial version
	 */
	public void updateVersionSpeedDial() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Emptying version_bn is the whole reset: getVersionBN then reports 0 while the speed-dial
		// and banner rows stay.
		db.execSQL("delete from " + "version_bn");
		db.close();


	}

	/**
	 * Parse Speeddial data
	 */
	public void getDataSpeedDial(String data) {

		JSONObject ob;
		try {

			ob = new JSONObject(data);

			// A non-numeric revision throws NumberFormatException here, which the JSONException
			// handler does not catch.
			Integer.valueOf(ob.getString("revision"));
			

			String strob1 = ob.getString("getAllSpeedDials");
			JSONArray arr = new JSONArray(strob1);

			for (int i = 0; i < arr.length(); i++) {

				// Each speed-dial entry gets its own SpeedDialVO holding the BannerVO list built
				// from its banners array.
				ArrayList<BannerVO> arrBanner=new ArrayList<BannerVO>();
				SpeedDialVO vo=new SpeedDialVO();

				JSONObject obj = arr.getJSONObject(i);

				String id = obj.getString("spid");
				// spid and presentative_time are trimmed before parsing, so " 5" gives 5; priority
				// and version are parsed untrimmed, and surrounding spaces make them throw
				// NumberFormatException.
				vo.setId(Integer.valueOf(id.trim()));


				String priority = obj.getString("priority");
				vo.setPriority(Integer.valueOf(priority));

				String version =obj.getString("version");
				vo.setVersion(Integer.valueOf(version));

				String banners = obj.getString("banners");
				
				JSONArray arr1 = new JSONArray(banners);

				for (int j = 0; j < arr1.length(); j++) {
					
					BannerVO vo1=new BannerVO();
					JSONObject obj1 = arr1.getJSONObject(j);

					String bnid = obj1.getString("bnid");
					vo1.setId(Double.valueOf(bnid));

					String title1 = obj1.getString("title");
					vo1.setTitle(title1);

					String href = obj1.getString("href");
					vo1.setHref(href);

					String img_url = obj1.getString("img_url");
					vo1.setImg_url(img_url);

					String presentative_time = obj1.getString("presentative_time");
					vo1.setPresentative_time(Integer.valueOf(presentative_time.trim()));
					arrBanner.add(vo1);

				}
				vo.setBanners(arrBanner);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Returns the _id as text for the first row whose url and type match exactly, or "" when none
	 * does; with no ORDER BY, which duplicate counts as first is left to SQLite.
	 */
	String getHistoryItem(String url, int type){
		 
		 
		String m = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_HISTORY, new String[] {KEY_ID, 
				KEY_URL,KEY_TITLE,KEY_DATE }, KEY_URL + "=? AND " + KEY_TYPE + "=?",
				new String[] { url, String.valueOf(type) }, null, null, null, null);
		
		
		if (cursor != null && cursor.moveToFirst())
		{
			m =  cursor.getString(0) ;      
		}
        cursor.close();
        
        return m; 
		
		
	}

	// Getting All history items
	public List<HistoryItem> getAllHistoryItems() {
		List<HistoryItem> itemList = new ArrayList<HistoryItem>();
		// History rows only (type 0); bookmarks share the table
		String selectQuery = "SELECT  * FROM " + TABLE_HISTORY+ " WHERE "+KEY_TYPE +"=0 ORDER BY "+KEY_ID +" DESC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				HistoryItem item = new HistoryItem();
				item.setID(Integer.parseInt(cursor.getString(0)));
				item.setUrl(cursor.getString(1));
				item.setTitle(cursor.getString(2));
				item.setDate(cursor.getLong(3)); // History Date

				// Adding history item to list
				itemList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// now return the history list
		return itemList;
	}

	/**
	 * Updating a history item
	 */
	public int updateHistoryItem(HistoryItem item) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Unlike updateBookmarkItem, this requires the type to match as well and leaves the date
		// untouched; it returns the number of rows changed.
		ContentValues values = new ContentValues();
		values.put(KEY_URL, item.getUrl());
		values.put(KEY_TITLE, item.getTitle());

		// updating row
		return db.update(TABLE_HISTORY, values, KEY_ID + " = ? AND "+KEY_TYPE +"=?",
				new String[] { String.valueOf(item.getID()),String.valueOf(item.getType()) });
	}
	
	public void deleteHistoryItem(String id, int type) {
		SQLiteDatabase db = this.getWritableDatabase();
		// id is the _id as text, in the form getHistoryItem returns it.
		db.delete(TABLE_HISTORY, KEY_ID + " = ? AND " + KEY_TYPE + "=?",
				new String[] { id, String.valueOf(type) });
		db.close();
	}

	// Getting history Count
	public int getHistoryItemsCount() {
		// Counts all rows, bookmarks included, since no type filter is applied.
		String countQuery = "SELECT  * FROM " + TABLE_HISTORY;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int nVal=  cursor.getCount();
		cursor.close();
		return nVal;
	}
	
	/**
	 * Delete a banner
	 */
	
	public void deleteBanner(Double id){
		SQLiteDatabase db = this.getWritableDatabase();
		// The Double is concatenated through its string form, so 7 becomes bnid=7.0 and compares
		// numerically with the REAL column; a null id gives bnid=null, which matches no row.
		db.delete(TABLE_BANNER, KEY_BANNER_ID + "=" +id , null);
		db.close();
	}

}
