/*
 * ViewFlipper with no added behavior; its constructors pass through, and the AttributeSet one lets
 * layouts inflate it.
 */
package com.welvilia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ExtViewFlipper extends ViewFlipper {

	public ExtViewFlipper(Context context) {
		super(context);
	}

	public ExtViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
