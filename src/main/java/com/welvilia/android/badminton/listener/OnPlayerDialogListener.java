/*
 * Player dialog listener: it inherits onShow and onCommand, and onClose hands back a PlayerInfo
 * when the dialog closes.
 */
package com.welvilia.android.badminton.listener;

import com.welvilia.android.badminton.modal.PlayerInfo;

/************************************************************
 * 
 * @describe:when user close player detail dialog,then call this interface.
 */
public interface OnPlayerDialogListener extends DialogListener {
	public void onClose(PlayerInfo playerInfo);
}
