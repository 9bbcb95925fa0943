/*
 * Abstract dialog callbacks for showing, closing, and an onBreakRace choice given as an int.
 */
package com.welvilia.android.badminton.listener;

import android.view.View;

public abstract class OnBreakDialogListener{
	public abstract void onBreakRace(int which);
	public abstract void onShow(View view);
	public abstract void onClose();
}
