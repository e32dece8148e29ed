package org.greendroid;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Replaces GreenDroid's quick actions (no registry serves GreenDroid): one action's icon and title.
 */
public class QuickAction {
	public final Drawable mDrawable;
	public final CharSequence mTitle;

	public QuickAction(Context ctx, int drawableId, CharSequence title) {
		mDrawable = ctx.getResources().getDrawable(drawableId);
		mTitle = title;
	}
}
