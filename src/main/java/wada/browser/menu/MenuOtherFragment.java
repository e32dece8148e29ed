/*
 * Shows the second menu page, six buttons that report codes 7 to 12 to the host activity through
 * the Interface_MenuPressListener captured in onAttach. It mirrors MenuCommonFragment with a
 * different layout and code range.
 */
package wada.browser.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.wada.browser.R;

public class MenuOtherFragment extends Fragment {

	menuClick menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu_other, container,
				false);
		
		v.findViewById(R.id.menu_other_1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Codes continue from MenuCommonFragment's 1 to 6, so menu_other_1 to
						// menu_other_6 map to 7 to 12 in order.
						buttonListener.onMenuPressed(7);
					}
				});
		v.findViewById(R.id.menu_other_2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonListener.onMenuPressed(8);
					}
				});
		v.findViewById(R.id.menu_other_3).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				buttonListener.onMenuPressed(9);
				
			}});
		
		v.findViewById(R.id.menu_other_4).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				buttonListener.onMenuPressed(10);
				
			}});
		
		v.findViewById(R.id.menu_other_5).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				buttonListener.onMenuPressed(11);
				
			}});
		
		v.findViewById(R.id.menu_other_6).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				buttonListener.onMenuPressed(12);
				
			}});
		
		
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
			// A host that does not implement the interface leaves buttonListener null, since the
			// ClassCastException is swallowed, and any button click then fails with
			// NullPointerException.
			buttonListener = (Interface_MenuPressListener) getActivity();
		} catch (ClassCastException e) {
		}
	}
}
