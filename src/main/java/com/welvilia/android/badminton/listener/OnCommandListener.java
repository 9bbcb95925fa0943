/*
 * Root callback that hands the triggering View to the implementer, so it can tell which control
 * fired.
 */
package com.welvilia.android.badminton.listener;

import android.view.View;

/************************************************************
 * 
 * @describe:the parent listener of all.
 */
public interface OnCommandListener{
	public void onCommand(View view);
}
