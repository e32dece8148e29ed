/*
 * Shows the stored bookmarks in four date groups and lets the user open, delete, edit or clear
 * them. onCreate creates the database handler and DateSorter, then getData sorts every bookmark
 * into today, yesterday, past-week and older lists, which SetStandardGroups wraps into the groups
 * the adapter shows. Tapping a child returns its URL to the calling activity and finishes.
 * Long-pressing a child records its group and child position and opens a quick-action grid whose
 * handlers read those positions to delete or edit that item. Each change goes to the database
 * first, then to the in-memory group lists, then the adapter is told to redraw.
 */
package wada.browser.bookmark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.DateSorter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import wada.browser.history.ExpandListAdapter;
import wada.browser.history.ExpandListGroup;
import wada.browser.utilities.Constants;

/**
 * Shows the saved bookmarks grouped by date in an ExpandableListView.
 */
public class BookmarkActivity extends FragmentActivity {
    // --------------------------------------------------------------------------------------

    private ArrayList<HistoryItem> arr1;
    /**
     * Together with arr1 above, these hold the bookmarks of the today, yesterday, past-week and
     * older bins; getData replaces all four with new lists on each call.
     */
    private ArrayList<HistoryItem> arr2;
    private ArrayList<HistoryItem> arr3;
    private ArrayList<HistoryItem> arr4;

    /**
     * Recreated by each SetStandardGroups call; gru2 to gru4 become the yesterday, week and older
     * groups in the list.
     */
    private ExpandListGroup gru1;
    private ExpandListGroup gru2;
    private ExpandListGroup gru3;
    private ExpandListGroup gru4;

    ExpandListGroup gru5;
    /**
     * The four groups in display order, indexed by the group position that the click and
     * long-click callbacks report.
     */
    private ArrayList<ExpandListGroup> ExpListItems;

    private int mNumberOfBins;
    private int[] mItemMap;
    int intindex = 0;
    /**
     * With _groupPosition below, identifies the bookmark last tapped or long-pressed; the
     * quick-action handlers read both later, so they must be set before the grid is shown.
     */
    private int _childPosition = 0;

    // --------------------------------------------------------------------------------------
    private int _groupPosition = 0;
    /**
     * Created in onCreate before getData reads bookmarks from it; the quick-action handlers
     * recreate it if it is null.
     */
    private DatabaseHandler db;
    private ExpandListAdapter ExpAdapter;
    /**
     * Built by buildComponents at the end of onCreate and shown by the long-click listener, so it
     * exists before any long press can reach it.
     */
    private QuickActionGrid mToolsActionGrid;
    private int mIdIndex;
    private int mDateIndex;
    /**
     * Must exist before getData runs, because getData bins each bookmark date with it.
     */
    private DateSorter mDateSorter;

    // --------------------------------------------------------------------------------------

    /**
     * Current date
     * @return current time in milliseconds
     */
    public static long getCurrentDate() {
        // Epoch milliseconds for now; the edit handler stamps an updated bookmark with this value.
        Date alsoNow = Calendar.getInstance().getTime();
        return alsoNow.getTime();
    }

    // --------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark);

        ImageView ivClearAllBookmark = (ImageView) findViewById(R.id.ivClearAllBookmark);

        // Created before getData, which reads every bookmark through it.
        db = new DatabaseHandler(BookmarkActivity.this);

        ExpandableListView expandList = (ExpandableListView) findViewById(R.id.ExpList);

        // Created before getData, which calls getIndex on it for each bookmark.
        mDateSorter = new DateSorter(BookmarkActivity.this);
        getData();
        // ExpListItems is always set here, since getData assigns it on both its normal and
        // exception paths.
        ExpAdapter = new ExpandListAdapter(BookmarkActivity.this, ExpListItems);
        expandList.setAdapter(ExpAdapter);
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {

                _childPosition = childPosition;
                _groupPosition = groupPosition;

                Intent intentMessage = new Intent(BookmarkActivity.this,
                        BrowserActivity.class);
                // The tapped bookmark's URL is passed under the key MESSAGE with the
                // RESULT_HISTORY result code for the calling activity to read.
                intentMessage.putExtra("MESSAGE", ExpListItems.get(
                        groupPosition).getItems().get(childPosition).getUrl());
                setResult(Constants.RESULT_HISTORY, intentMessage);
                finish();

                return false;
            }


        });

        expandList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {

                // arg3 is a packed position; only child rows open the grid, and a long press on a
                // group header returns false so it is not consumed here.
                if (ExpandableListView.getPackedPositionType(arg3) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                    // Decodes the packed value into group and child indices, e.g. the second
                    // bookmark under Yesterday gives group 1 and child 1.
                    _groupPosition = ExpandableListView
                            .getPackedPositionGroup(arg3);
                    _childPosition = ExpandableListView
                            .getPackedPositionChild(arg3);
                    // The grid is anchored to the long-pressed row's view.
                    mToolsActionGrid.show(arg1);
                    return true; // the long click on a child was consumed
                } else {
                    return false;
                }

            }
        });

        findViewById(R.id.ivBackBookmarkLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ivClearAllBookmark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for confirmation before anything is deleted.
                clearHistory();

            }
        });

        ivClearAllBookmark.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(BookmarkActivity.this,
                        getString(R.string.remove_favorite_sites),
                        Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed, so releasing it can still
                // trigger the click listener and its confirmation dialog after the hint.
                return false;
            }
        });

        // Opens the Today group; group 0 always exists because SetStandardGroups returns four
        // groups even when every list is empty.
        expandList.expandGroup(0);
        // Runs last; the grid it builds is needed only once the user long-presses a row.
        buildComponents();

    }

    /**
     * Create list for bookmark list
     * @return group list bookmarks to showing on bookmark dialog
     */
    ArrayList<ExpandListGroup> SetStandardGroups() {

        gru1 = new ExpandListGroup();
        gru2 = new ExpandListGroup();
        gru3 = new ExpandListGroup();
        gru4 = new ExpandListGroup();

        // The order of the adds fixes the group positions used by the listeners: 0 today, 1
        // yesterday, 2 week ago, 3 older.
        ArrayList<ExpandListGroup> list = new ArrayList<ExpandListGroup>();
        ExpandListGroup gru = new ExpandListGroup();
        gru.setName(getString(R.string.today));
        gru.setItems(arr1);
        list.add(gru);

        gru2.setName(getString(R.string.yesterday));
        gru2.setItems(arr2);
        list.add(gru2);

        gru3.setName(getString(R.string.week_ago));
        gru3.setItems(arr3);
        list.add(gru3);

        gru4.setName(getString(R.string.older));
        gru4.setItems(arr4);
        list.add(gru4);

        return list;
    }

    /**
     * Get bookmark from database to showing in bookmark dialog
     * After than, sort bookmark based on date
     */
    void getData() {
        // Fresh lists on each call keep a repeated call from duplicating bookmarks.
        try {
            {
                // get data from db
                arr1 = new ArrayList<HistoryItem>();
                arr3 = new ArrayList<HistoryItem>();
                arr4 = new ArrayList<HistoryItem>();
                arr2 = new ArrayList<HistoryItem>();
                ArrayList<HistoryItem> arrcopy = new ArrayList<HistoryItem>();

                // The database result is copied into a local list before binning, and the loop
                // reads only that copy.
                arrcopy.addAll(db.getAllBookmarkItems());
                for (int i = 0; i < arrcopy.size(); i++) {
                    HistoryItem vo = arrcopy.get(i);
                    long date = vo.getDate();

                    // DateSorter bins: 0 today, 1 yesterday, 2 past week, 3 and 4 older
                    int index = mDateSorter.getIndex(date);

                    // A bookmark dated yesterday gets index 1 and lands in arr2; an index outside
                    // 0 to 4 adds the bookmark to no list, so it is not shown.
                    if (index == 0) {
                        arr1.add(vo);

                    }
                    if (index == 1) {
                        arr2.add(vo);
                    }
                    if (index == 2) {
                        arr3.add(vo);
                    }
                    if (index == 3
                            || index == 4) {
                        arr4.add(vo);
                    }
                }

                // Groups are built only after every bookmark has been binned.
                ExpListItems = SetStandardGroups();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // the screen shows the groups sorted so far, not a missing list
            ExpListItems = SetStandardGroups();
        }
    }

    /**
     * Compare two input date
     * @param curent Date 1
     * @param date Date 2
     * @return result of comparing.
     */
    public int comparedate(long curent, long date) {
        // Starts at 0, which is also the result when the first date is earlier.
        int gop = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date datet = new Date(date);
        Date curent1 = new Date(curent);
        // Compares full millisecond timestamps, so comparedate(2000, 1000) returns 1 and equal
        // values return 2; the formatter above is not applied to either date.
        if (curent1.before(datet)) {
            // result stays 0 when curent is earlier
        } else if (curent1.after(datet)) {
            gop = 1;
        } else if (curent1.equals(datet)) {
            gop = 2;
        }
        return gop;
    }

    /**
     * Quick action building to show on bookmark item
     */
    private void buildComponents() {
        // The order of the adds sets the click positions: the first action added is position 0 and
        // deletes, the second is position 1 and edits.
        mToolsActionGrid = new QuickActionGrid(BookmarkActivity.this);
        mToolsActionGrid
                .addQuickAction(new QuickAction(BookmarkActivity.this,
                        R.drawable.stop, "Xóa"));
        mToolsActionGrid.addQuickAction(new QuickAction(
                BookmarkActivity.this, R.drawable.ic_edit, "Sửa"));
        mToolsActionGrid
                .setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {

                    @SuppressWarnings("deprecation")
                    public void onQuickActionClicked(QuickActionWidget widget,
                            int position) {
                        switch (position) {
                        case 0:
                            if (db == null) {
                                db = new DatabaseHandler(BookmarkActivity.this);
                            }
                            // The ID is read from the item before it is removed from the list, and
                            // the database row is deleted before the in-memory list changes, so
                            // both stay aligned.
                            db.deleteHistoryItem(
                                    String.valueOf(ExpListItems
                                            .get(_groupPosition).getItems()
                                            .get(_childPosition).getID()), 1);
                            ExpListItems.get(_groupPosition).getItems()
                                    .remove(_childPosition);
                            // Redraws the list without the removed row.
                            ExpAdapter.notifyDataSetChanged();

                            break;
                        case 1:
                            // The dialog is prefilled with the selected bookmark's current title
                            // and URL.
                            final Dialog dialog = new Dialog(BookmarkActivity.this);
                            dialog.setContentView(R.layout.dialog_bookmarks);
                            String title = ExpListItems.get(_groupPosition)
                                    .getItems().get(_childPosition).getTitle();

                            String url = ExpListItems.get(_groupPosition)
                                    .getItems().get(_childPosition).getUrl();

                            final EditText etTitle = (EditText) dialog
                                    .findViewById(R.id.tvName);
                            etTitle.setText(title);

                            final EditText etUrl = (EditText) dialog
                                    .findViewById(R.id.tvAddress);
                            etUrl.setText(url);
                            dialog.setTitle("Cập nhật trang yêu thích");
                            Button declineButton = (Button) dialog
                                    .findViewById(R.id.btn_cancel);
                            declineButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                            Button addbookmarks = (Button) dialog
                                    .findViewById(R.id.btn_add_bookmarks);
                            addbookmarks
                                    .setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View v) {
                                            if (db == null) {
                                                db = new DatabaseHandler(
                                                        BookmarkActivity.this);

                                            }
                                            // Builds a replacement that keeps the original ID, so
                                            // updateBookmarkItem targets the same row, with
                                            // trimmed fields and a date of now.
                                            HistoryItem vo = new HistoryItem();
                                            vo.setTitle(etTitle.getText()
                                                    .toString().trim());
                                            vo.setUrl(etUrl.getText()
                                                    .toString().trim());
                                            vo.setID(ExpListItems
                                                    .get(_groupPosition)
                                                    .getItems()
                                                    .get(_childPosition)
                                                    .getID());
                                            vo.setDate(BookmarkActivity
                                                    .getCurrentDate());

                                            db.updateBookmarkItem(vo);
                                            // The replacement goes back to the same position, so
                                            // it stays in its current date group until getData
                                            // runs again.
                                            ExpListItems.get(_groupPosition)
                                                    .getItems()
                                                    .set(_childPosition, vo);
                                            ExpAdapter
                                                    .notifyDataSetChanged();
                                            dialog.dismiss();

                                        }
                                    });

                            // Shown last, after both buttons have their listeners.
                            dialog.show();

                            break;

                        }
                    }
                });
        // Dismissing the grid takes no action; the stored positions stay set until the next tap or
        // long press.
        mToolsActionGrid.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
            }

        });
    }

    /**
     * Confirm dialog to remove all bookmark
     */
    private void clearHistory()
    {
        String title = "";
        String msg = getString(R.string.u_want_remove_favorite_sites);


        new AlertDialog.Builder(BookmarkActivity.this).setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The database is cleared before the in-memory groups are emptied and the
                        // list redrawn.
                        db.deleteAllHistory(1);

                        // every bookmark is deleted, so every group is emptied
                        for (ExpandListGroup group : ExpListItems) {
                            group.getItems().clear();
                        }
                        ExpAdapter.notifyDataSetChanged();
                    }
                })

                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    // Cancelling changes nothing; the dialog only closes.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
