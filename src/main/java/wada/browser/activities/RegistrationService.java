/*
 * Starts a background registration of this device with the remote service when no device id is
 * saved and the network is online, and on every start downloads the speed-dial data into the local
 * database. The two tasks share the static settings and editor, which each start replaces. The
 * service stops itself only after the speed-dial download finishes, whether or not it succeeded.
 */
package wada.browser.activities;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import wada.browser.databases.DatabaseHandler;
import wada.browser.service.Services;
import wada.browser.utilities.Utils;

public class RegistrationService extends Service {
	private DatabaseHandler db;
	private Services service;
	/**
	 * Static and reassigned on every start, so both tasks write through the editor of the most
	 * recent start.
	 */
	static SharedPreferences settings;
	static SharedPreferences.Editor edit;
	static final String preferences = "settings"; // ten file cau hinh ung dung

	public RegistrationService() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		db = new DatabaseHandler(this);
		service = new Services();
		settings = getSharedPreferences(preferences, MODE_PRIVATE);
		edit = settings.edit();
		String getdeviceid = settings.getString("device_id", "");
		// An empty or whitespace-only saved id counts as not registered, so registration is tried
		// again on each online start until it succeeds.
		if (getdeviceid.trim().equals("")) {
			if (Utils.isNetworkOnline(this)) {
				(new registerUser()).execute(0);
			}
		}
		(new GetData()).execute(0);
		// Both tasks run asynchronously, so this returns before either has finished.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the device model, or an empty string if reading it throws.
	 */
	public String getDeviceName() {
		String phoneName = "";
		try {
			phoneName = Build.MODEL;
		} catch (Exception ex) {

		}
		return phoneName;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	class registerUser extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {

			try {
				String appversion = Utils.getVersionApp(RegistrationService.this);
				String deveice = Utils.getAndroiID(RegistrationService.this);
				
				// params[0] is sent as text; onStartCommand passes 0, so this sends "0".
				service.St_registerClient("", deveice, appversion, getDeviceName(), "android", "", String.valueOf(params[0]));
			} catch (Exception e) {
				// Any failure records register as false and yields 0, which onPostExecute treats
				// as failure.
				edit.putBoolean("register", false);
				edit.commit();
				return 0;
			}
			return 1;

		}

		protected void onPostExecute(Integer result) {
			// On success the Android id is saved as device_id, which makes later starts skip
			// registration; on failure device_id is cleared so the next online start retries.
			if (result == 1) {
				edit.putBoolean("register", true);
				edit.commit();
				String id = Utils.getAndroiID(RegistrationService.this);
				edit.putString("device_id", id);
				edit.commit();
			} else {
				edit.putString("device_id", "");
				edit.putBoolean("register", false);
				edit.commit();

			}

		}

	}

	class GetData extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				String response = service.getAllSpeedDial();
				db.addSpeeddial(response);
			} catch (Exception e) {

			}
			// Download or save errors are swallowed, so onPostExecute still runs and stopSelf is
			// reached either way.
			return 0;
		}

		protected void onPostExecute(Integer result) {
			stopSelf();
		}

	}
}
