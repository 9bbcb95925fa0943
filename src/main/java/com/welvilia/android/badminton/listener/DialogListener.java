/*
 * Dialog callback contract: adds onShow, which passes a View, to the inherited onCommand.
 */
package com.welvilia.android.badminton.listener;

import android.view.View;

/************************************************************
 * 
 * @describe:the parent of all dialogs.
 */
public interface DialogListener extends OnCommandListener{
	public void onShow(View view);
}
