/*
 * Background task that passes a banner interaction to Services.St_interactWithBanner off the UI
 * thread and returns null.
 */
package wada.browser.task;

import android.content.Context;
import android.os.AsyncTask;

import wada.browser.service.Services;

public class interactWithBanner  extends AsyncTask<String,Object,Object>{
	Services service = new Services();

	public interactWithBanner(Context context) {
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		// Argument order is banner id, device id, action code, position; fewer than four arguments
		// throws.
		String bnid = params[0];
		String device_id = params[1];
		String action_code = params[2];
		String position = params[3];
		service.St_interactWithBanner("", bnid,device_id,action_code,position);
		return null;
	}
}
