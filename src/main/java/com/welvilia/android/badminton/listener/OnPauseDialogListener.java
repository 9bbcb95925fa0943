/*
 * Pause dialog callbacks; show, tick and close each carry the current remain count.
 */
package com.welvilia.android.badminton.listener;

import android.view.View;

public interface OnPauseDialogListener {
	public void onShow(View view,int remain);
	public void onClose(int remain);
	public void onTick(int remain);
}
