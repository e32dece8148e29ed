/*
 * Mutable data holder for one banner; presentative_time and bnnversion have setters only, so
 * nothing reads them back through this class.
 */
package wada.browser.vo;

/**
 * Speed dial banner. isuser is 0 for a feed banner, 1 for a user banner and 3 for the "add page"
 * cell.
 */
public class BannerVO {
	/**
	 * Boxed, so an id never set reads as null, not 0.
	 */
	private Double id;
	private String title;
	private String href;
	private String img_url;
	private int presentative_time;
	private int bnnversion;
	/**
	 * Defaults to 0 until set, which the class comment counts as a feed banner.
	 */
	private int isuser;

	public Double getId() {
		return id;
	}

	public void setId(Double id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setPresentative_time(int presentative_time) {
		this.presentative_time = presentative_time;
	}

	public void setBnnversion(int bnnversion) {
		this.bnnversion = bnnversion;
	}

	public int getIsuser() {
		return isuser;
	}

	public void setIsuser(int isuser) {
		this.isuser = isuser;
	}
}
