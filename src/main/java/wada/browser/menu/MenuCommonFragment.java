/*
 * Shows the first menu page, six buttons that each report a fixed code from 1 to 6 to the host
 * activity. onAttach stores the activity as an Interface_MenuPressListener, and each click handler
 * set up in onCreateView calls onMenuPressed on it with that button's code.
 */
package wada.browser.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.wada.browser.R;

public class MenuCommonFragment extends Fragment {

	menuClick menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu_common, container,
				false);

		v.findViewById(R.id.menu_common_1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Codes 1 to 6 belong to this page, and MenuOtherFragment uses 7 to 12, so
						// a single activity callback can tell all twelve buttons apart.
						buttonListener.onMenuPressed(1);
					}
				});
		v.findViewById(R.id.menu_common_2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonListener.onMenuPressed(2);
					}
				});
		v.findViewById(R.id.menu_common_3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonListener.onMenuPressed(3);

					}
				});
		v.findViewById(R.id.menu_common_4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonListener.onMenuPressed(4);

					}
				});
		v.findViewById(R.id.menu_common_5).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonListener.onMenuPressed(5);

					}
				});
		v.findViewById(R.id.menu_common_6).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonListener.onMenuPressed(6);
					}
				});
		return v;
	}

	public interface menuClick {
		void someEvent(int msg);
	}

	Interface_MenuPressListener buttonListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host must implement Interface_MenuPressListener; a failed cast is ignored and
			// leaves buttonListener null, so the next button click throws NullPointerException.
			buttonListener = (Interface_MenuPressListener) getActivity();
		} catch (ClassCastException e) {
		}
	}
}
