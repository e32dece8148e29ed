/*
 * Background task forwarding an impression for one banner to Services.St_increaseImpression off
 * the UI thread.
 */
package wada.browser.task;

import android.content.Context;
import android.os.AsyncTask;

import wada.browser.service.Services;

public class increaseImpression  extends AsyncTask<String,Object,Object>{
	Services service = new Services();

	public increaseImpression(Context context) {
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		// Expects at least three arguments in the order device id, banner id, position.
		String list_bnid = params[1];
		String device_id = params[0];
		String list_pos = params[2];
		service.St_increaseImpression(device_id, list_bnid, list_pos);
		return null;
	}
}
