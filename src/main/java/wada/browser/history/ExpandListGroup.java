/*
 * Holds one group's name and its list of HistoryItem entries. Both start null, and the list is
 * kept by reference, so setItems must run before an adapter reads it.
 */
package wada.browser.history;

import java.util.ArrayList;

import wada.browser.databases.HistoryItem;

/**
 * One date group of the History and Bookmarks lists.
 */
public class ExpandListGroup {
	private String sName;
	private ArrayList<HistoryItem> arrItems;

	public String getName() {
		return sName;
	}

	public void setName(String sName) {
		this.sName = sName;
	}

	public ArrayList<HistoryItem> getItems() {
		return arrItems;
	}

	public void setItems(ArrayList<HistoryItem> arrItems) {
		this.arrItems = arrItems;
	}
}
