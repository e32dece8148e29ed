/*
 * Single-method interface for something that can hide its toolbars.
 */
package wada.browser.ui;

public interface IToolbarsContainer {
	public void hideToolbars() ;

}
