package wada.browser.menu;

import android.support.v4.app.Fragment;

/**
 * An empty page for positions the menu pager never reaches.
 */
public class MyFragment extends Fragment {
}
