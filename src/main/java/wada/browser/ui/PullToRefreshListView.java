package wada.browser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import vn.wada.browser.R;

/**
 * A ListView whose first row is a header that cannot be tapped. Pulling down from the top past the
 * header and releasing calls onRefresh; the header says it is loading until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {
	/** Pull distance used while the header has no height yet. */
	private static final int MIN_PULL = 60;
	private final TextView tvHeader;
	private OnRefreshListener oListener;
	private float fDownY = -1;
	private boolean bRefreshing = false;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tvHeader = new TextView(context);
		tvHeader.setGravity(Gravity.CENTER);
		tvHeader.setPadding(0, 20, 0, 20);
		tvHeader.setText(R.string.pull_to_refresh);
		addHeaderView(tvHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		oListener = listener;
	}

	public void onRefreshComplete() {
		bRefreshing = false;
		tvHeader.setText(R.string.pull_to_refresh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a pull that starts with the header in view counts.
			fDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			int nNeeded = tvHeader.getHeight() > 0 ? tvHeader.getHeight() : MIN_PULL;
			if (fDownY >= 0 && ev.getY() - fDownY > nNeeded && !bRefreshing
					&& oListener != null) {
				bRefreshing = true;
				tvHeader.setText(R.string.refreshing);
				oListener.onRefresh();
			}
			fDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
