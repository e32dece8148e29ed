/*
 * Mutable holder for one speed-dial group; only the banner list has a getter, and it hands back
 * the very list object setBanners stored, so changes through either reference show in both.
 */
package wada.browser.vo;

import java.util.ArrayList;

/**
 * Speed dial group of the feed with its banners.
 */
public class SpeedDialVO {
	private int id;
	private int priority;
	private int version;
	private ArrayList<BannerVO> banners;

	public void setId(int id) {
		this.id = id;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public ArrayList<BannerVO> getBanners() {
		return banners;
	}

	public void setBanners(ArrayList<BannerVO> banners) {
		this.banners = banners;
	}
}
