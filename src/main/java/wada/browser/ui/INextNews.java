/*
 * Callback interface with one method, next(), taking no arguments and returning nothing.
 */
package wada.browser.ui;

public interface INextNews {
	public void next();
}
