/*
 * Shows saved browser history as an expandable list grouped by age, and hands a picked URL back to
 * the caller. onCreate wires the views and listeners and builds the quick-action grid. It then
 * starts getDataHistory, which calls getData off the UI thread to read the database, sort items
 * into buckets and fill ExpListItems; onPostExecute then wraps that list in ExpandListAdapter. A
 * child tap returns its URL and finishes. A child long press records the row in _groupPosition and
 * _childPosition so the grid's delete action can remove it. The clear button asks for confirmation
 * and then runs deleteHistory.
 */
package wada.browser.history;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.DateSorter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greendroid.QuickAction;
import org.greendroid.QuickActionGrid;
import org.greendroid.QuickActionWidget;

import vn.wada.browser.R;

import wada.browser.activities.BrowserActivity;
import wada.browser.databases.DatabaseHandler;
import wada.browser.databases.HistoryItem;
import wada.browser.utilities.Constants;
import wada.browser.utilities.FinalVariables;

public class HistoryActivity extends FragmentActivity {
	private ExpandableListView ExpandList;
	private ArrayList<ExpandListGroup> ExpListItems;
	private ExpandListAdapter ExpAdapter;
	private DateSorter mDateSorter;
	DatabaseHandler db;
	ProgressDialog dialog;

	ArrayList<HistoryItem> arr1;
	ArrayList<HistoryItem> arr2;
	ArrayList<HistoryItem> arr3;
	ArrayList<HistoryItem> arr4;
	ExpandListGroup gru1;
	ExpandListGroup gru2;
	ExpandListGroup gru3;
	ExpandListGroup gru4;
	ExpandListGroup gru5;
	/**
	 * Static field, reassigned in each onCreate; getDataHistory shows it while history loads and
	 * hides it once the load ends.
	 */
	public static ProgressBar progressBar;

	private QuickActionGrid mToolsActionGrid;
	/**
	 * Group and child index of the last long-pressed child row; the quick-action delete reads
	 * both, so they must be set before the grid is shown.
	 */
	private int _childPosition = 0, _groupPosition = 0;

	/**
	 * Current wall-clock time in milliseconds since the epoch, read through Calendar.
	 */
	public static long getCurrentDate() {
		Date alsonow = Calendar.getInstance().getTime();
		return alsonow.getTime();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.history);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Picks the spinner animation by platform level: Honeycomb (API 11) or newer gets
		// ics_animation, older releases get ginger_animation.
		if (FinalVariables.API >= Build.VERSION_CODES.HONEYCOMB)
			progressBar.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.ics_animation));
		else
			progressBar.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.ginger_animation));

		ImageView ivClearAllHistory = (ImageView) findViewById(R.id.ivClearAllHistory);
		db = new DatabaseHandler(this);

		ExpandList = (ExpandableListView) findViewById(R.id.ExpList);
		mDateSorter = new DateSorter(this);
		ExpandList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						
						// Returns the tapped row's URL under the key MESSAGE with result code
						// Constants.RESULT_HISTORY, so the activity that started this one receives
						// it as the result after finish.
						Intent intentMessage = new Intent(HistoryActivity.this,
								 BrowserActivity.class);
						intentMessage.putExtra("MESSAGE", ExpListItems
								.get(groupPosition).getItems()
								.get(childPosition).getUrl());
						setResult(Constants.RESULT_HISTORY, intentMessage);
						finish();
						return false;
					}
				});

		ExpandList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean retValue = false;
				// The id is decoded as a packed position; only child rows open the grid and
				// consume the press, while group rows return false and keep the default handling.
				final int itemType = ExpandableListView
						.getPackedPositionType(id);
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					_groupPosition = ExpandableListView
							.getPackedPositionGroup(id);
					_childPosition = ExpandableListView
							.getPackedPositionChild(id);

					mToolsActionGrid.show(view);
					retValue = true;
				}
				return retValue;
			}
		});

		findViewById(R.id.ivBackHistoryLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						finish();
					}
				});

		ivClearAllHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing needs confirmation: OK starts deleteHistory, and the negative button
				// only closes the dialog.
				new AlertDialog.Builder(HistoryActivity.this)
						.setTitle("")
						.setMessage(
								getString(R.string.remove_history_msg))
						.setPositiveButton(getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new deleteHistory()
												.execute(0);
									}
								})
						.setNegativeButton(getString(android.R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

		ivClearAllHistory.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(HistoryActivity.this,
						getString(R.string.remove_history),
						Toast.LENGTH_LONG).show();
				// Returning false leaves the long press unconsumed; the toast only explains what
				// the button does.
				return false;
			}
		});

		// The grid must exist before any long press, since the long-click listener calls
		// mToolsActionGrid.show directly; loading starts last, once every listener is in place.
		buildComponents();
		new getDataHistory().execute(0);

	}

	/**
	 * Loads history on a worker thread: doInBackground fills the shared fields through getData,
	 * and onPostExecute, back on the UI thread, builds the adapter from ExpListItems.
	 */
	class getDataHistory extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			getData();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressBar.isShown())
				progressBar.setVisibility(View.GONE);
			// Exceptions while binding are swallowed; group 0 is expanded so the Today section
			// starts open.
			try {
				ExpAdapter = new ExpandListAdapter(HistoryActivity.this,
						ExpListItems);
				ExpandList.setAdapter(ExpAdapter);
				ExpandList.expandGroup(0);
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Wraps the four bucket lists in named groups in the fixed order Today, Yesterday, week ago,
	 * Older; group positions from clicks and long presses index into this list.
	 */
	public ArrayList<ExpandListGroup> SetStandardGroups() {
		gru1 = new ExpandListGroup();
		gru2 = new ExpandListGroup();
		gru3 = new ExpandListGroup();
		gru4 = new ExpandListGroup();
		
		ArrayList<ExpandListGroup> ExpListItem1 = new ArrayList<ExpandListGroup>();
		ExpandListGroup gru = new ExpandListGroup();
		gru.setName(getString(R.string.today));
		gru.setItems(arr1);
		ExpListItem1.add(gru);

		gru2.setName(getString(R.string.yesterday));
		gru2.setItems(arr2);
		ExpListItem1.add(gru2);

		gru3.setName(getString(R.string.week_ago));
		gru3.setItems(arr3);
		ExpListItem1.add(gru3);

		gru4.setName(getString(R.string.older));
		gru4.setItems(arr4);
		ExpListItem1.add(gru4);

		return (ExpListItem1);
	}

	/**
	 * Sorts history items into buckets by DateSorter index. Index 0 is today, 1 is yesterday, 2 is
	 * the week-ago group, and 3 and 4 both go to older. Items keep the database order within each
	 * bucket. If anything throws, the groups are built from what was sorted so far.
	 */
	public void getData() {
		try {
			arr1 = new ArrayList<HistoryItem>();
			arr3 = new ArrayList<HistoryItem>();
			arr4 = new ArrayList<HistoryItem>();
			arr2 = new ArrayList<HistoryItem>();
			ArrayList<HistoryItem> arr = new ArrayList<HistoryItem>();

			// Items are read once per load; an item whose DateSorter index falls outside 0 to 4
			// would land in no bucket.
			arr.addAll(db.getAllHistoryItems());
			int index;
			for (int i = 0; i < arr.size(); i++) {
				HistoryItem vo = arr.get(i);
				long date = vo.getDate();
				index = mDateSorter.getIndex(date);
				if (index == 0)
					arr1.add(vo);
				if (index == 1)
					arr2.add(vo);
				if (index == 2)
					arr3.add(vo);
				if (index == 3 || index == 4)
					arr4.add(vo);

			}

			ExpListItems = SetStandardGroups();
		} catch (Exception e) {
			e.printStackTrace();
			ExpListItems = SetStandardGroups();
		}
	}

	/**
	 * Returns 0 if curent is earlier than time, 1 if it is later, and 2 if they are equal.
	 * For example, comparedate(1000, 2000) returns 0.
	 */
	public int comparedate(long curent, long time) {
		// Compares full millisecond values, not calendar days: comparedate(5000, 5000) returns 2,
		// but comparedate(5001, 5000) returns 1 even within the same second.
		int value = 0;
		@SuppressWarnings("unused")
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date(time);
		Date curentdate = new Date(curent);
		if (curentdate.before(date))
			value = 0;
		else if (curentdate.after(date))
			value = 1;
		else if (curentdate.equals(date))
			value = 2;
		return value;
	}

	private void buildComponents() {
		// Builds the long-press menu with a single action at position 0, whose handler deletes the
		// row recorded in _groupPosition and _childPosition.
		mToolsActionGrid = new QuickActionGrid(this);
		mToolsActionGrid
				.addQuickAction(new QuickAction(this, R.drawable.stop, "Xóa"));
		mToolsActionGrid
				.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {
					public void onQuickActionClicked(QuickActionWidget widget,
							int position) {
						switch (position) {
						case 0:
							if (db == null) {
								db = new DatabaseHandler(HistoryActivity.this);
							}
							// The database row is deleted by the item's ID, read before the
							// in-memory removal; removing first would shift the next item into
							// _childPosition and delete the wrong row.
							db.deleteHistoryItem(String.valueOf(ExpListItems
									.get(_groupPosition).getItems()
									.get(_childPosition).getID()), 0);

							ExpListItems.get(_groupPosition).getItems()
									.remove(_childPosition);
							// Refreshes the list so the removed row disappears without reloading
							// from the database.
							ExpAdapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					}

				});
		mToolsActionGrid.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {

			}
		});
	}

	/**
	 * Clears all history on a worker thread behind a modal progress dialog; doInBackground returns
	 * 0 on success and 1 when deleteAllHistory throws.
	 */
	class deleteHistory extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(HistoryActivity.this, "",
					"Loading. Please wait...", true);
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {

				// On a failure onPostExecute leaves the groups and shows no success toast.
				db.deleteAllHistory(0);
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer result)
				throws IllegalStateException {
			// The dialog is dismissed before the result is checked, so it closes on success and
			// failure alike.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != 0)
				return;
			try {
				Toast.makeText(HistoryActivity.this,
						getString(R.string.remove_coockies_success),
						Toast.LENGTH_LONG).show();
				// all history was deleted, so every group is emptied
				for (ExpandListGroup group : ExpListItems) {
					group.getItems().clear();
				}
				ExpAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}

		}
	}
}
