/*
 * Generic base holding the IViewMain that subclasses forward calls to.
 */
package wada.browser.ui;

public class Presenter<T extends IViewMain> {
	protected T view;

	public Presenter(T view) {
		this.view = view;
	}
}
