/*
 * ListView that sizes its own height to show every row, using the row count times the first row's
 * height.
 */
package wada.browser.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class CustomListview extends ListView {
	private int old_count=0;

    public CustomListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// Resize the list to fit all rows whenever the item count changes
    	if(getCount()!=old_count){
    		old_count = getCount();
	    	ViewGroup.LayoutParams params = getLayoutParams();
	    	// Assumes equal row heights, e.g. 5 rows of 40 px give 200; an empty list gets 0
	    	// without touching getChildAt(0).
	    	params.height = getCount() * (old_count==0?0:getChildAt(0).getHeight());
	    	setLayoutParams(params);
    	}
        super.onDraw(canvas);
    }
}
