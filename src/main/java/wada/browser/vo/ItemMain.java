/*
 * Holds a name, link, drawable resource id and image URL for one item; only the image URL can be
 * changed after construction.
 */
package wada.browser.vo;

public class ItemMain {
	String name;
	String url;
	int drawableId;
	String imgUrl;
	public ItemMain() {

	}

	/**
	 * Arguments come in the order name, drawable id, url, image URL, which differs from the field
	 * order.
	 */
	public ItemMain(String name, int drawableId, String url,String imgurl) {
		this.name = name;
		this.url = url;
		this.drawableId = drawableId;
		this.imgUrl =imgurl;
	}

	/**
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * @param imgUrl the imgUrl to set
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getDrawableId() {
		return drawableId;
	}

}
