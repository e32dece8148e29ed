/*
 * Background task that records a user action through Services.St_trackBehavior, printing rather
 * than propagating any exception that call throws.
 */
package wada.browser.task;

import android.content.Context;
import android.os.AsyncTask;

import wada.browser.service.Services;

public class trackBehavior extends AsyncTask<String, String, String> {

	Services service = new Services();

	public trackBehavior(Context context) {
	}

	@Override
	protected String doInBackground(String... params) {
		// Device id comes last, at index 4, after action, target, status and extra info.
		String device_id = params[4];
		String action = params[0];
		String target = params[1];
		String status = params[2];
		String other_info = params[3];
		try {
			service.St_trackBehavior("", device_id, action, target, status,other_info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
