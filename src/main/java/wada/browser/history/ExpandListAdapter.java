/*
 * Adapts a list of ExpandListGroup to an expandable list: groups are the outer rows and each
 * group's HistoryItem entries are its children. Group rows show the name, child rows the title and
 * URL. Rows are inflated only when the list passes no view to reuse. The adapter keeps the
 * caller's list itself, not a copy, so later changes to it change what the adapter reports.
 */
package wada.browser.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.wada.browser.R;

import wada.browser.databases.HistoryItem;

/**
 * Group rows show the group's name, child rows the entry's title and URL.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Every group's item list must be non-null, since child counts and lookups call it directly.
	 */
	private ArrayList<ExpandListGroup> groups;

	public ExpandListAdapter(Context context, ArrayList<ExpandListGroup> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so they change when items move, which is why hasStableIds
		// returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View view, ViewGroup parent) {
		// A recycled row is reused as is; only a missing row is inflated.
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.expandlist_child_item, parent, false);
		// Children are HistoryItem objects, so the cast holds as long as groups hold only those.
		HistoryItem item = (HistoryItem) getChild(groupPosition, childPosition);
		((TextView) view.findViewById(R.id.tvChildTitle)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.tvChildUrl)).setText(item.getUrl());
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.expandlist_group_item, parent, false);
		((TextView) view.findViewById(R.id.tvGroup)).setText(groups.get(groupPosition).getName());
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
