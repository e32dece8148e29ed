/*
 * Holds one news item as plain mutable strings with no validation. Each of the nine fields has a
 * getter and setter that store and return the given reference as is, so null or empty values pass
 * through unchanged.
 */
package wada.browser.vo;

/**
 * Hot News item
 *
 */

public class HotNewsVO {

	/**
	 * Nothing here checks that this identifier is unique or non-null, so equal ids can coexist.
	 */
	private String hnid;

	private String hntitle;
	private String hndescription;
	private String hnurl;
	private String hnpicture;
	private String hnsource;
	private String hnlang;
	private String hnauthor;
	/**
	 * Kept as a string, so no date format or time zone is enforced here; producers and readers
	 * must agree on one.
	 */
	private String hntime;

	public String getHnid() {
		return hnid;
	}

	public void setHnid(String hnid) {
		this.hnid = hnid;
	}

	public String getHntitle() {
		return hntitle;
	}

	public void setHntitle(String hntitle) {
		this.hntitle = hntitle;
	}

	public String getHndescription() {
		return hndescription;
	}

	public void setHndescription(String hndescription) {
		this.hndescription = hndescription;
	}

	public String getHnurl() {
		return hnurl;
	}

	public void setHnurl(String hnurl) {
		this.hnurl = hnurl;
	}

	public String getHnpicture() {
		return hnpicture;
	}

	public void setHnpicture(String hnpicture) {
		this.hnpicture = hnpicture;
	}

	public String getHnsource() {
		return hnsource;
	}

	public void setHnsource(String hnsource) {
		this.hnsource = hnsource;
	}

	public String getHnlang() {
		return hnlang;
	}

	public void setHnlang(String hnlang) {
		this.hnlang = hnlang;
	}

	public String getHnauthor() {
		return hnauthor;
	}

	public void setHnauthor(String hnauthor) {
		this.hnauthor = hnauthor;
	}

	public String getHntime() {
		return hntime;
	}

	public void setHntime(String hntime) {
		this.hntime = hntime;
	}

}
