package wada.browser.databases;

/**
 * One row of the history table: a history entry (type 0) or a bookmark (type 1).
 */
public class HistoryItem {
	int id;
	String url;
	String title;
	// Milliseconds since the epoch
	long date;
	String url_find;
	int type = 0;

	public HistoryItem() {
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String get_url_find() {
		return url_find;
	}

	public int getType() {
		return type;
	}
}
