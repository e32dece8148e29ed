/*
 * Stores counted usage events in a local SQLite table and uploads the unsent ones to the common
 * server, alongside thin wrappers that forward events, screen views and purchases to Google
 * Analytics. The static entry points share one lazily opened instance and a Context that init
 * stores; the event-storing ones first check that Context and do nothing without it. Inserts and
 * scheduled uploads run inside runnables handed to ExchangeCommander rather than directly in the
 * calling method. Install tracking uses the CheckInstallApp runnable, which resubmits itself until
 * the package is found or its time window ends.
 */
package com.ixmeno.lib.exchange.nezabudka;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixmeno.lib.exchange.ExchangeCommander;
import com.ixmeno.lib.exchange.ExchangeLib;
import com.ixmeno.lib.exchange.common.ConnectionUnit;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.common.PacketsCommon;
import com.ixmeno.lib.exchange.common.Passport;
import com.ixmeno.lib.exchange.common.SERVERS;
import com.ixmeno.lib.exchange.common.SettingsExchange;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Основной класс сбора и сохранения событий.
 * По инициализации отправляет координатору команду проверки на наличие пакетов для отправки на сервер.
 * Добавление события происходит при каждом его появлении: сохраняется наименованием события, активити в котором оно произошло и временем,
 * если все они совпадают для уже существующего события - количество наступления события увеличивется на единицу.
 * При сборке пакета для посылки на сервер собираются все ранее не посланные события. Если послать не удалось - они остаются
 * в базе ожидая следующей попытки.
 *
 */
public class EventCollector
{
	private static final String	DATABASE_NAME			= "ixmeno_events.db";	//!< имя базы данных
	/**
	 * Raising this makes onUpgrade drop and recreate the table, discarding every stored event.
	 */
	private static final int	DATABASE_VERSION		= 6;					//!< версия базы данных

	private static final String	DATABASE_TABLE_COMMON	= "events";
	/**
	 * Holds name, activity and timestamp joined by "_" and is the primary key, so each such triple
	 * has one row.
	 */
	public static final String	KEY_ID	= "id";
	private static final String	KEY_NAME	= "name";
	private static final String	KEY_ACTIVITY = "act";
	private static final String	KEY_TS	= "ts";
	private static final String	KEY_VAL	= "val";
	/**
	 * 0 for rows waiting to be uploaded, 1 for rows accepted by the server and about to be deleted
	 * by clearSent.
	 */
	private static final String	KEY_SENT	= "sent";

	public static final int		MAX_SIZE		= 1000;		//!< макс. число записей в статистике, хранимой в клиенте
	private static EventCollector	oSelf			= null;		//!< singleton
	/**
	 * Static and shared: the constructor reads it, so init must set it before the first
	 * getInstance opens the database.
	 */
	private static Context		oContext		= null;		//!< контекст, задается в init
	/**
	 * Created on the first GA call that finds a non-empty GA_ID; while it is null, GA events are
	 * dropped.
	 */
	private static Tracker		oGTracker;						//!< трекер google-аналитики
	private static long			nLastSession	= 0;	//!< время последней сессии

	private myDbHelper		dbHelper;
	/**
	 * Null until open; every query and write goes through it.
	 */
	private SQLiteDatabase	db;

	/**
	 * конструктор. создает экземпляр хелпера SQLiteHelper.
	 */
	public EventCollector()
	{
		dbHelper = new myDbHelper(oContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Инициализация класса перед первым использованием
	 * @param oLocContext
	 */
	static public void init(Context oLocContext)
	{
		// A null argument keeps the Context stored earlier, so init(null) only repeats the send
		// check.
		if (oLocContext != null)
			oContext = oLocContext;

		// Runs before the Context check; if opening throws, getInstance catches it and leaves
		// oSelf null so a later call retries.
		getInstance();
		if (checkInstanceOk())
			getInstance().checkToSend();
	}

	/**
	 * Создание события в Google Analytics.
	 * @param sEventCategory Категория события.
	 * @param sEventAction Действие, совершённое с объектом.
	 * @param sEventLabel Информация, дополняющая событие.
	 * @param nVal Значение, связанное с событием (целое число).
	 */
	static public void createGAEvent(String sEventCategory, String sEventAction, String sEventLabel, Long nVal)
	{
		if (checkInstanceOk())
		{
			// Repeated in each tracker-based GA method; with an empty GA_ID no tracker is made and
			// the event is not sent.
			if (oGTracker == null && !TextUtils.isEmpty(SettingsExchange.GA_ID))
				oGTracker = GoogleAnalytics.getInstance(oContext).getTracker(SettingsExchange.GA_ID);

			if (oGTracker != null)
			{
				Log.i("GA event: " + String.format("%s - %s - %s - %d", sEventCategory, sEventAction, sEventLabel, nVal));
				oGTracker.send(MapBuilder.createEvent(sEventCategory, sEventAction, sEventLabel, nVal).build());
			}
		}
	}

	/**
	 * Создание события посещения экрана в GA.
	 * @param oAct Контекст приложения.
	 * @param activityId
	 * @param fragmentId
	 */
	static public void createGAEvent(Activity oAct, String activityId, String fragmentId)
	{
		// Not guarded by the Context check; it sets the screen name as "/activityId/fragmentId",
		// e.g. "/main/list", before sending the app view.
		EasyTracker.getInstance(oAct).set("&cd", "/" + activityId + "/" + fragmentId);
		EasyTracker.getInstance(oAct).send(MapBuilder.createAppView().build());
	}

	/**
	 * Отсылает данные о покупке в Google Analytics Ecommerce.
	 *
	 * @param oAct Контекст приложения.
	 * @param paramsTransaction
	 * @param paramsItem
	 */
	static public void createGAEventSendPurchase(Activity oAct, Map<String, String> paramsTransaction,
			Map<String, String> paramsItem)
	{
		// Transaction first, then item, each as a separate hit.
		EasyTracker.getInstance(oAct).send(paramsTransaction);
		EasyTracker.getInstance(oAct).send(paramsItem);
	}

	/**
	 * Создание события запуска Activity в GA.
	 * @param oAct Контекст приложения.
	 */
	static public void createGAEventActivityStart(Activity oAct)
	{
		if (checkInstanceOk())
		{
			if (oGTracker == null && !TextUtils.isEmpty(SettingsExchange.GA_ID))
				oGTracker = GoogleAnalytics.getInstance(oContext).getTracker(SettingsExchange.GA_ID);

			if (oGTracker != null)
			{
				Log.i("GA activity start: " + oAct.getLocalClassName() );
				// Forwarded only when a tracker could be created, that is, when GA_ID is set.
				EasyTracker.getInstance(oAct).activityStart(oAct);
			}
		}
	}

	/**
	 * Создание события остановки Activity в GA.
	 * @param oAct Контекст приложения.
	 */
	static public void createGAEventActivityStop(Activity oAct)
	{
		if (checkInstanceOk())
		{
			if (oGTracker == null && !TextUtils.isEmpty(SettingsExchange.GA_ID))
				oGTracker = GoogleAnalytics.getInstance(oContext).getTracker(SettingsExchange.GA_ID);

			if (oGTracker != null)
			{
				Log.i("GA activity stop: " + oAct.getLocalClassName());
				EasyTracker.getInstance(oAct).activityStop(oAct);
			}
		}
	}

	/**
	 * Создание события открытия определенного activity
	 * @param eActivity activity
	 */
	public static void createEventActivityOpen(ACTIVITIES eActivity)
	{
		// getInstance returns null when the database could not be opened, so this second check
		// keeps the calls below from failing.
		if (checkInstanceOk() && getInstance() != null)
		{
			getInstance().insert("act.open", eActivity.get(), Dates.getTimeNow());
			getInstance().checkToSend();
		}
	}

	/**
	 * Создание события с указанием времени.
	 * Если такое событие уже существует - увеличиться соответствующий счетчик
	 * @param sEventName - имя события
	 * @param sEventActivity - activity события
	 * @param nTs - время события
	 */
	public static void createEvent(String sEventName, String sEventActivity, long nTs)
	{
		if (checkInstanceOk() && getInstance() != null)
		{
			getInstance().insert(sEventName, sEventActivity, nTs);
			getInstance().checkToSend();
		}
	}

	public static void createEventInstallApp(String sPackageName)
	{
		if (checkInstanceOk() && getInstance() != null)
		{
			// The timestamp taken now becomes the event time and the start of CheckInstallApp's
			// retry window; 60000L is passed to ExchangeCommander along with the task.
			ExchangeCommander.execute(new CheckInstallApp(sPackageName, Dates.getTimeNow()), 60000L);
		}
	}

	/**
	 * Проверка инициализации контекста
	 * @return true если ок
	 */
	private static boolean checkInstanceOk()
	{
		// Checks only the Context, not the database, which is why callers also test getInstance.
		boolean bOk = true;
		if (oContext == null)
		{
			bOk = false;
			Log.d("Cannot create and save event: Context is empty. Call setContext() at first.");
		}
		return bOk;
	}

	private static EventCollector getInstance()
	{
		// A failed open leaves oSelf null, so each later call tries again.
		if (oSelf == null)
		{
			try {
				oSelf = (new EventCollector()).open();
			} catch (Exception e) {
				oSelf = null;
				e.printStackTrace();
			}
		}
		return oSelf;
	}

	/**
	 * Обработка необходимых действий при уничтожении приложения
	 */
	public static void destroy()
	{
		if (oSelf != null)
		{
			// Calls send directly, so the upload runs on the caller's thread before the database
			// is closed.
			tryToSend();
			oSelf.close();
			oSelf = null;
		}
	}

	/**
	 * Попытка отправить накопившиеся данные
	 */
	public static void tryToSend()
	{
		// Sends once any occurrence is stored, unlike checkToSend, which waits for more than one.
		if (oSelf != null && oSelf.getEventsCountToSend() > 0)
			oSelf.send();
	}

	/**
	 * Открытие связи с базой данных
	 * @return этот экземпляр
	 * @throws SQLiteException
	 */
	public EventCollector open() throws SQLiteException
	{
		// The helper's readable database is normally the same writable one, which the execSQL
		// writes below rely on.
		db = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Закрытие связи с базой данных
	 */
	public void close()
	{
		db.close();
	}

	/**
	 * Получить сколько событий произошло
	 * @param sEventName - имя события
	 * @param sEventActivity - activity события
	 * @param nTs - время события
	 * @return счетчик неотправленного события
	 */
	public int getEventsCount(String sEventName, String sEventActivity, long nTs)
	{
		// Built exactly as insert builds it: name "click", activity "main" and time 12345 give
		// "click_main_12345".
		String sId = sEventName + "_" + sEventActivity + "_" + nTs;
		// Only unsent rows count, so after an upload has marked a row, the next occurrence starts
		// again at 1.
		String sWhere = KEY_ID +" =? AND "+KEY_SENT+"=" + 0;
		int nRes = 0;
		Cursor oCursor = db.query(	DATABASE_TABLE_COMMON,
									new String[]{KEY_VAL},
									sWhere,
									new String[]{sId},
									null,
									null,
									null);
		if (oCursor.moveToFirst())
		{
			do {
				// The primary key allows at most one match, so the loop ends with that row's count
				// or leaves 0.
				nRes = oCursor.getInt(0);
			} while(oCursor.moveToNext());
		}
		oCursor.close();
		return nRes;
	}

	/**
	 * Получить сколько событий можно отправить
	 * @return
	 */
	private int getEventsCountToSend()
	{
		int nRes = 0;
		Cursor oCursor = db.query(	DATABASE_TABLE_COMMON,
				new String[]{KEY_VAL},
				KEY_SENT+"=" + 0,
				null,
				null,
				null,
				null);
		if (oCursor.moveToFirst())
		{
			do {
				// Sums counts, not rows: two unsent rows with counts 3 and 1 give 4.
				nRes += oCursor.getInt(0);
			} while(oCursor.moveToNext());
		}
		oCursor.close();
		return nRes;
	}

	/**
	 * Получение всех "неотосланых" событий
	 * @return список событий, требующих отсылки
	 */
	private synchronized ArrayList<Event> getEvents()
	{
		// A null column list returns every column, which the Event constructor reads by name.
		Cursor oCursor = db.query(	DATABASE_TABLE_COMMON,
									null,
									KEY_SENT + " = " + 0,
									null,
									null,
									null,
									null);
		ArrayList<Event> oRes = new ArrayList<Event>(oCursor.getCount());

		if (oCursor.moveToFirst())
		{
			do{
				oRes.add(new Event(oCursor));
			}while (oCursor.moveToNext());
		}
		oCursor.close();
		return oRes;
	}

	/**
	 * Запуск отправки, если накоплено больше одного неотправленного события.
	 */
	private void checkToSend()
	{
		// Needs a total above one: one stored occurrence gives 1 and waits, and a second one makes
		// 2 and schedules an upload.
		if (getEventsCountToSend() > 1)
			ExchangeCommander.execute(new Runnable() {
				public void run() {
					send();
				}
			}, 0L);
	}

	/**
	 * Отсылка данных на сервер.
	 */
	private void send()
	{
		// One upload at a time, on a lock of its own so inserts do not wait for the network; an
		// upload queued meanwhile finds the rows already cleared.
		synchronized (EventCollector.class) {
		// Works on a snapshot; occurrences written after this query stay unsent: a row that grew
		// meanwhile keeps what the packet did not carry, and clearSent below leaves it.
		ArrayList<Event> oList = getEvents();
		if (oList != null && oList.size() > 0)
		{
			String sAnswer = ConnectionUnit.sendPacket(SERVERS.SRV_COMMON, preparePostEventsPacket(oList));
			// Any non-null answer counts as delivered; on null every row is left unsent for the
			// next attempt.
			if (sAnswer != null)
			{
				synchronized (this) {
				for (Event event : oList)
					if (getEventsCount(event.name, event.activity, event.ts) == event.value)
						markSent(event);
					else
						db.execSQL("update " + DATABASE_TABLE_COMMON + " set " + KEY_VAL + "=" + KEY_VAL + "-? where "
								+ KEY_ID + "=?", new Object[] { event.value, event.id });
				clearSent();
				}
				nLastSession = Dates.getTimeNow();
			}
		}
		}
	}

	/**
	 * Формирует JSON пакет для отправки
	 *@param  oList массив событий для отправки
	 * @return JSON пакет
	 */
	private JSONObject preparePostEventsPacket(ArrayList<Event> oList)
	{
		JSONObject oRes = null;
		try{
			JSONObject oMess = new JSONObject();
			// One message tagged "nezabudka" carries the events array and is wrapped in a
			// one-element array of messages.
			oMess.put("a", "nezabudka");
			JSONArray oArr = new JSONArray();
			for (Event event : oList)
				oArr.put(event.getJson());
			oMess.put("events", oArr);

			JSONArray oMessages = new JSONArray();
			oMessages.put(oMess);

			// Makes sure the shared ExchangeLib.oPassport exists before
			// PacketsCommon.preparePacket builds the outer packet.
			if (ExchangeLib.oPassport == null)
				ExchangeLib.oPassport = new Passport().init(oContext);
			oRes = PacketsCommon.preparePacket(oMessages);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("TO SEND: " + oRes);
		return oRes;
	}

	/**
	 * Ищет событие, если нашла - увеличивает количество счетчика на единицу, если нет - добавляет и ставит туда 1.
	 * @param sEventName
	 * @param sEventActivity
	 * @param nTs
	 */
	private synchronized void insert(final String sEventName, final String sEventActivity, final long nTs)
	{
		// The runnable takes the same lock, so two queued inserts of one triple cannot both read the
		// old count.
		ExchangeCommander.execute(new Runnable() {
			public void run() {
				synchronized (EventCollector.this) {
				// A new triple reads 0 and stores 1; a third occurrence of the same triple reads 2
				// and stores 3.
				int nVal = getEventsCount(sEventName, sEventActivity, nTs) + 1;
				String sId = sEventName + "_" + sEventActivity + "_" + nTs;
				Log.v("insert event: " + sEventName+ ". today count = " + nVal );
				// Replacing by primary key overwrites the old row with the new count and resets
				// sent to 0.
				db.execSQL("insert or replace into "
						+ DATABASE_TABLE_COMMON +  " (" + KEY_ID + ", "
													+ KEY_NAME + ", "
													+ KEY_ACTIVITY + ", "
													+ KEY_TS + ", "
													+ KEY_VAL + ", "
													+ KEY_SENT + ") values (?, ?, ?, ?, ?, 0 )",
						new Object[] { sId, sEventName, sEventActivity, nTs, nVal } );
				}
				// Checked after the write, so the occurrence that makes the total 2 schedules the upload.
				checkToSend();
			}
		}, 0L);
	}

	/**
	 * Пометить событие "отосланным"
	 * @param event событие, которое помечаем как "отосланное"
	 */
	public synchronized void markSent(Event event)
	{
		Log.v("mark sent: " + event);
		db.execSQL("update "+DATABASE_TABLE_COMMON+ " set "+KEY_SENT+"=1 where "+KEY_ID+"=?", new Object[] { event.id });
	}

	/**
	 * Удаление всех событий, чей флаг "отосланности" поставлен в 1
	 */
	public synchronized void clearSent()
	{
		// Removes every row marked 1 by markSent, whichever upload marked it.
		db.execSQL("DELETE FROM "+DATABASE_TABLE_COMMON+" WHERE "+KEY_SENT+"=1");
	}

	/**
	 * Удаление всех данных из базы
	 */
	public synchronized void clearData()
	{
		db.execSQL("DELETE FROM "+DATABASE_TABLE_COMMON);
	}

	/**
	 * Класс для создания необходимых таблиц, при создании или обновлении базы.
	 */
	private static class myDbHelper extends SQLiteOpenHelper
	{
		/**
		 * The text primary key on id is what makes insert's "insert or replace" update a row
		 * instead of duplicating it.
		 */
		private static final String CREATE_TABLE_COMMON = "CREATE TABLE " + DATABASE_TABLE_COMMON + " (" +
		KEY_ID  	+ " text PRIMARY KEY, "+
		KEY_NAME    + "  text, "			+
		KEY_ACTIVITY+ "   text, "			+
		KEY_TS      + "    int8, " 			+
		KEY_VAL     + "   int , " 			+
		KEY_SENT    + "  byte);";

		public myDbHelper(	Context context,
					String name,
					SQLiteDatabase.CursorFactory factory,
					int version)
		{
			super(context, name, factory, version);

		}

		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			_db.execSQL(CREATE_TABLE_COMMON);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion)
		{
			// No migration: any version change drops the table and its stored events.
			recreate(_db);
		}

		public void recreate(SQLiteDatabase _db)
		{
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_COMMON);
			onCreate(_db);
		}
	}

	/**
	 * Проверка установки пакета. Если пакет ещё не установлен, проверка
	 * повторяется раз в минуту в течение 10 минут от начального времени.
	 */
	private static class CheckInstallApp implements Runnable
	{
		private String sPackageName;
		private long nTs;

		public CheckInstallApp(String sPackageName, long nTs)
		{
			this.sPackageName = sPackageName;
			this.nTs = nTs;
		}

		@Override
		public void run() {
			// A package already recorded today is not reported again.
			if (!isPackageAlreadyInstalled())
			{
				if (isPackageInstalled())
				{
					setPackageAlreadyInstalled();
					// The package name goes in the activity column, and the original request time,
					// not the detection time, is the timestamp.
					getInstance().insert("app.package.install", sPackageName, nTs );
					getInstance().checkToSend();
				} else if (Dates.getTimeNow() < nTs + 600000L)
					{
						ExchangeCommander.execute(this, 60000L);
					}
			}
		}

		/**
		 * Проверяет, посылали ли сегодня данный пакет.
		 * @return Посылали ранее или нет
		 */
		private boolean isPackageAlreadyInstalled()
		{
			Map<String, ?> aMap = oContext.getSharedPreferences("app", Context.MODE_PRIVATE).getAll();
			// The stored value is read back through toString, so the long written by
			// setPackageAlreadyInstalled parses; it counts as today if it is later than
			// Dates.dayStart of now.
			return (aMap.containsKey(sPackageName) && (Long.parseLong(aMap.get(sPackageName).toString()) > Dates.dayStart(Dates.getTimeNow())));
		}

		/**
		 * Запоминаем, что пакет уже посылали.
		 */
		private void setPackageAlreadyInstalled()
		{
			// commit writes synchronously, so the flag is stored before run inserts the event.
			oContext.getSharedPreferences("app", Context.MODE_PRIVATE)
					.edit().putLong(sPackageName, Dates.getTimeNow()).commit();
		}

		/**
		 * Проверяет, установлено ли уже такое приложение
		 * @return установлено ли
		 */
		private boolean isPackageInstalled()
		{
			boolean bInstalled = false;
			PackageManager oPm = oContext.getPackageManager();
			try {
				// NameNotFoundException from this lookup is the only signal used to decide that
				// the package is not installed.
				oPm.getPackageInfo(sPackageName, 0);
				Log.i("package INSTALLED: \"" + sPackageName + "\"");
				bInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				Log.i("package not installed: \"" + sPackageName + "\"");
			}
			return bInstalled;
		}
	}

	/**
	 * Holds one table row as read by getEvents; getJson gives its upload form, and toString reuses
	 * that for logging.
	 */
	private class Event
	{
		public String	id;
		public String	name;
		public String	activity;
		public long		ts;
		public int		value;

		public Event(Cursor oCursor)
		{
			// getColumnIndex needs every column in the cursor, which getEvents ensures by
			// selecting all of them.
			id = oCursor.getString(oCursor.getColumnIndex(KEY_ID));
			name = oCursor.getString(oCursor.getColumnIndex(KEY_NAME));
			activity = oCursor.getString(oCursor.getColumnIndex(KEY_ACTIVITY));
			ts = oCursor.getLong(oCursor.getColumnIndex(KEY_TS));
			value = oCursor.getInt(oCursor.getColumnIndex(KEY_VAL));
		}

		public JSONObject getJson()
		{
			JSONObject oObj = new JSONObject();
			try {
				// Keys "a", "ts", "count" and "act" are the per-event fields of the upload packet.
				oObj.put("a", name);
				oObj.put("ts", ts);
				oObj.put("count", value);
				oObj.put("act", activity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return oObj;
		}

		public String toString()
		{
			return getJson().toString();
		}
	}
}
