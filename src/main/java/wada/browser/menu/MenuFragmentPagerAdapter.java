/*
 * Supplies the two menu pages to a view pager: position 0 is MenuCommonFragment, position 1 is
 * MenuOtherFragment, and each page's tab title comes from CONTENT at the same index.
 */
package wada.browser.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MenuFragmentPagerAdapter extends FragmentPagerAdapter {
	
	protected static final String[] CONTENT = new String[] {
		"Công cụ", "Tiện ích",};

	final int PAGE_COUNT = 2;

	public MenuFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// getCount returns CONTENT.length, which is 2, so the pager only asks for positions 0 and
		// 1 and the default instance created here is replaced.
		Fragment fragment = new MyFragment();
		switch (position) {
		case 0:
			fragment = new MenuCommonFragment();
			break;
		case 1:
			fragment = new MenuOtherFragment();
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}
}
