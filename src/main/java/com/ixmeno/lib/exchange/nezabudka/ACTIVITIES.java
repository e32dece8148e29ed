package com.ixmeno.lib.exchange.nezabudka;

/**
 * Экраны приложения для событий открытия activity
 */
public enum ACTIVITIES
{
	BROWSER("browser"),
	HISTORY("history"),
	BOOKMARKS("bookmarks"),
	ABOUT("about");

	private final String sName;

	private ACTIVITIES(String sName)
	{
		this.sName = sName;
	}

	/**
	 * @return имя экрана для события
	 */
	public String get()
	{
		return sName;
	}
}
