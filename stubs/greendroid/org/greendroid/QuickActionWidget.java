/*
 * Builds the items anew on each show: one TextView per action, icon above title, in the subclass's
 * container, shown as a drop-down under the anchor; a tap reports the action's index and always
 * dismisses.
 */
package org.greendroid;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Replaces GreenDroid's quick actions (no registry serves GreenDroid): a popup at the anchor with
 * each action's icon and title; a tap calls the listener with the action's position and dismisses.
 */
public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final Context mContext;
	private final ArrayList<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mOnQuickActionClickListener;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	/** The container the action items are laid out in. */
	protected abstract LinearLayout createContainer(Context context);

	public void addQuickAction(QuickAction action) {
		mQuickActions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mOnQuickActionClickListener = listener;
	}

	public void show(View anchor) {
		LinearLayout container = createContainer(mContext);
		for (int i = 0; i < mQuickActions.size(); i++) {
			final int position = i;
			TextView item = new TextView(mContext);
			item.setText(mQuickActions.get(i).mTitle);
			item.setTextColor(0xFF212121);
			item.setGravity(Gravity.CENTER);
			item.setPadding(20, 10, 20, 10);
			item.setCompoundDrawablesWithIntrinsicBounds(null, mQuickActions.get(i).mDrawable, null, null);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnQuickActionClickListener != null)
						mOnQuickActionClickListener.onQuickActionClicked(QuickActionWidget.this, position);
					dismiss();
				}
			});
			container.addView(item);
		}
		setContentView(container);
		showAsDropDown(anchor);
	}
}
