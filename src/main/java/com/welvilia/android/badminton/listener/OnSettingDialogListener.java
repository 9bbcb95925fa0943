/*
 * Setting dialog listener that receives a SettingInfo in onClose, besides onShow and onCommand.
 */
package com.welvilia.android.badminton.listener;

import com.welvilia.android.badminton.modal.SettingInfo;

public interface OnSettingDialogListener extends DialogListener{
	
	public void onClose(SettingInfo settingInfo);
	
}
