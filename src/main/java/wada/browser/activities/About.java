/*
 * Runs the About screen and its version check. On create it shows the app version and wires
 * buttons. Back closes the screen. The two social buttons hand a page URL to the starting activity
 * as a result and close. Mail opens an email chooser. Check update starts getCheckUpdate, which
 * calls the server on a worker thread and then, on the UI thread, parses the JSON reply and picks
 * a toast or a dialog. Those dialogs read and write two update preferences through the shared
 * settings and edit fields.
 */
package wada.browser.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import vn.wada.browser.R;

import wada.browser.service.Services;
import wada.browser.utilities.Constants;
import wada.browser.utilities.UtilsNew;

public class About extends Activity{
	/**
	 * Holds this activity so the inner task can build dialogs, toasts and intents from it.
	 */
	private Activity ACTIVITY;
	private Services service;
	/**
	 * Static, and reassigned on every onCreate; getCheckUpdate reads the update preferences
	 * through it.
	 */
	private static SharedPreferences settings;
	/**
	 * Used only from the update dialogs' cancel buttons, which record that the user declined a
	 * version.
	 */
	private SharedPreferences.Editor edit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ACTIVITY = this;
		service = new Services();
		settings = getSharedPreferences("settings",     
				Context.MODE_PRIVATE);
		edit = settings.edit();

		TextView tv = (TextView) findViewById(R.id.textView5);
		// The same version string is what getCheckUpdate sends to the server.
		tv.setText(UtilsNew.getVersion(this));

		findViewById(R.id.llBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.ivAboutFacebook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setResult delivers the URL under "MESSAGE" with RESULT_ABOUT only to an activity
				// that started this one for a result.
				Intent intentMessage = new Intent(About.this, BrowserActivity.class);
				intentMessage.putExtra("MESSAGE", "https://www.facebook.com/examplebrowser");
				setResult(Constants.RESULT_ABOUT, intentMessage);
				finish();
			}
		});

		findViewById(R.id.ivAboutTwitter).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setResult only needs the extra and the result code, so a plain Intent is enough
				// here.
				Intent intentMessage = new Intent();
				intentMessage.putExtra("MESSAGE", "https://twitter.com/examplebrowser");
				setResult(Constants.RESULT_ABOUT, intentMessage);
				finish();
			}
		});
		findViewById(R.id.ivAboutMail).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the chooser to email apps.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "feedback@browser.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_email));
				startActivity(Intent.createChooser(emailIntent, getString(R.string.email)));
			}
		});
		findViewById(R.id.btn_check_update).setOnClickListener(new OnClickListener()
		
		{
			public void onClick(View v) {
				new getCheckUpdate().execute("");
			}
		});
	}
	
	/**
	 * Inner task, so it uses the activity's ACTIVITY, settings and edit fields. onPreExecute and
	 * onPostExecute run on the UI thread and doInBackground runs on a worker.
	 */
	class getCheckUpdate extends AsyncTask<String, Integer, String>{
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Shown before the network call; onPostExecute dismisses it before anything else.
			dialog= new ProgressDialog(ACTIVITY);
			dialog.setMessage(getString(R.string.checking_version));
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the call throws; parsing "" then fails in onPostExecute, which
			// closes the progress dialog and asks the user to check the connection.
			String s="";
			try{
				service = new Services();
				// Sends the local version string; the reply is expected to be JSON text.
				s = service.checkUpdate(UtilsNew.getVersion(ACTIVITY));
			}catch(Exception e){
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try{
				// Reads allowClientVersion, newestVersion and clientVersion; any missing key or a
				// blank reply throws JSONException.
				JSONObject obj = new JSONObject(result.trim());
				boolean allowClientVersion = obj.getBoolean("allowClientVersion");
				// A version the server no longer allows gets a dialog that cannot be dismissed;
				// its only button opens the store page and then ends the app.
				if(allowClientVersion==false){
					AlertDialog.Builder builder1 = new AlertDialog.Builder(ACTIVITY);
					builder1.setTitle(getString(R.string.attenstion));
					builder1.setMessage(getString(R.string.pls_update_new_version_counter));
					builder1.setNeutralButton(getString(R.string.update),
							new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=vn.wada.browser"));
							ACTIVITY.startActivity(urlIntent);
							dialog.cancel();
							try{
								ACTIVITY.finish();
								// Ends the process right after starting the store activity, so the
								// user lands on the store page.
								System.exit(0);
							}catch(Exception e){
							}
						}
					});

					builder1.setCancelable(false);
					builder1.show();
				}
				else{
					// Compares the server's echoed clientVersion as an exact string after
					// trimming, so "1.2" and "1.2.0" count as different and lead to an update
					// prompt.
					String newestVersion = obj.getString("newestVersion").trim();
					String clientVersion = obj.getString("clientVersion").trim();
					if(clientVersion.equals(newestVersion)) {
						Toast.makeText(ACTIVITY, getString(R.string.you_use_last_version),Toast.LENGTH_LONG).show();
					} else {
						// NEVER_UPDATE becomes true once the user taps cancel, and
						// VERSION_NOT_UPDATE then holds the declined version.
						boolean isneverupdate = settings.getBoolean(Constants.NEVER_UPDATE, false);
						if(isneverupdate==true){
							// If the version key is absent it defaults to clientVersion, which is
							// known here to differ from newestVersion, so the prompt still shows.
							String versionnotupdate = settings.getString(Constants.VERSION_NOT_UPDATE, clientVersion);
							// Example: the user declined "2.0"; a reply with newest "2.1" prompts
							// again, while newest "2.0" ends here with no message at all.
							if(!versionnotupdate.equals(newestVersion)){
								AlertDialog.Builder builder = new AlertDialog.Builder(ACTIVITY);
								builder.setTitle(getString(R.string.attenstion));
								builder.setIcon(R.drawable.ic_launcher);
								builder.setMessage(getString(R.string.update_to_new_version));
								// The positive slot carries the cancel label; tapping it saves the
								// declined version so that later checks stay silent for it.
								builder.setPositiveButton(getString(R.string.cancel),
										new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int id) {
										edit.putBoolean(Constants.NEVER_UPDATE, true);
										edit.putString(Constants.VERSION_NOT_UPDATE, newestVersion);
										edit.commit();
										dialog.cancel();
									}
								});

								// The listener is empty, so this button only dismisses the dialog.
								builder.setNeutralButton(getString(R.string.backup),
										new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int id) {
									}
								});
								builder.setNegativeButton(getString(R.string.update),
										new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int id) {
										Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=vn.wada.browser"));
										ACTIVITY.startActivity(urlIntent);
										dialog.cancel();
									}
								});

								// A repeat prompt can be dismissed with back; the first prompt at
								// 233 cannot, so the user must pick a button.
								builder.setCancelable(true);
								builder.show();
							}
						}
						else{
							AlertDialog.Builder builder = new AlertDialog.Builder(ACTIVITY);
							builder.setTitle(getString(R.string.attenstion));
							builder.setIcon(R.drawable.ic_launcher);
							builder.setMessage(getString(R.string.update_to_new_version));
							builder.setPositiveButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									edit.putBoolean(Constants.NEVER_UPDATE, true);
									edit.putString(Constants.VERSION_NOT_UPDATE, newestVersion);
									edit.commit();
									dialog.cancel();
								}
							});

							builder.setNeutralButton(getString(R.string.backup),
									new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
								}
							});
							builder.setNegativeButton(getString(R.string.update),
									new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=vn.wada.browser"));
									ACTIVITY.startActivity(urlIntent);
									dialog.cancel();
								}
							});

							builder.setCancelable(false);
							builder.show();
						}
					}
				}
			} catch (JSONException e) {				
				e.printStackTrace();
				Toast.makeText(ACTIVITY, getString(R.string.pls_check_internet),Toast.LENGTH_LONG).show();
			}catch(Exception e){
			}
		}
	}

}
