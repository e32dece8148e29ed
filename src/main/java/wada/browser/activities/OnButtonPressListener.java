package wada.browser.activities;

/**
 * Lets fragments hand a URL and a request type to their host activity.
 */
public interface OnButtonPressListener {
	/**
	 * 
	 * @param s URL
	 * @param styleFrag kind of request
	 */
	public void onButtonPressed(String s, int styleFrag);
}
