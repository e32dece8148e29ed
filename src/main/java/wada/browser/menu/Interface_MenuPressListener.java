/*
 * Callback through which the menu fragments report a pressed button by its numeric code.
 */
package wada.browser.menu;

public interface Interface_MenuPressListener {
	public void onMenuPressed(int position);
}
