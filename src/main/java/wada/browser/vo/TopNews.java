/*
 * Mutable holder for one news entry; id and description are written but have no getters here,
 * while the other five fields can be read back, and any field never set stays null (id 0).
 */
package wada.browser.vo;

/**
 * Top news item. timestamp is epoch seconds kept as text.
 */
public class TopNews {
	private int id;
	private String description;
	private String image;
	/**
	 * Being text, it must be parsed to a number before any time arithmetic or comparison.
	 */
	private String timestamp;
	private String title;
	private String url;
	private String src;

	public void setId(int id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
