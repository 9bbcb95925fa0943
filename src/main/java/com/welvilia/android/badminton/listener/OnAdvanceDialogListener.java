/*
 * Callbacks for an advance-setting dialog: onShow passes a View, and onFinish delivers an
 * AdvanceSetting.
 */
package com.welvilia.android.badminton.listener;

import android.view.View;

import com.welvilia.android.badminton.modal.AdvanceSetting;

public interface OnAdvanceDialogListener {
	public void onShow(View view);
	
	public void onFinish(AdvanceSetting setting);
}
