/*
 * Holds a preference key name, request or result codes 10 and 1000 to 1004, and three string keys;
 * all fields but the first are mutable statics.
 */
package wada.browser.utilities;

public class Constants {
	public static final String PREFERENCE_BOOKMARKS_SORT_MODE = "PREFERENCE_BOOKMARKS_SORT_MODE";
	public static int UPDATE_SPEEDDIAL = 10;
	public static int RESULT_ABOUT=1000;
	public static int RESULT_HISTORY=1001;
	public static int RESULT_GOOGLE_VOICE_SEARCH=1002;
	public static int RESULT_SETTING=1003;
	public static int RESULT_QRCODE =1004;
	public static String REPEAT_EXIT_APP="exitapp";
	public static String NEVER_UPDATE = "neverupdate";
	public static String VERSION_NOT_UPDATE= "versionnotupdate";
}
