/*
 * Race-end dialog callbacks; both pass the view together with the isMatchFinish flag.
 */
package com.welvilia.android.badminton.listener;

import android.view.View;

public interface OnRaceEndDialogListener {
	public void onShow(View view,boolean isMatchFinish);
	public void onFinish(View view,boolean isMatchFinish);
 }
