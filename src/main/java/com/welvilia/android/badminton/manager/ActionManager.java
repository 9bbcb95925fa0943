/*
 * Registers itself as the click handler of the activity's device, history, setting and undo
 * buttons and forwards every click to one OnCommandListener. The listener receives the clicked
 * view and must tell the four buttons apart itself. Clicks that arrive before
 * setOnActionButtonListener is called are silently dropped.
 */
package com.welvilia.android.badminton.manager;

import android.app.Activity;
import android.view.View;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.listener.OnCommandListener;

public class ActionManager implements View.OnClickListener {
	private View device;
	private View history;
	private View setting;
	private View undo;
	
	private OnCommandListener onActionButtonListener = null;
	
	/**
	 * The activity's layout must already be set; if any of the four ids isn't found,
	 * setOnClickListener below throws.
	 */
	public ActionManager(final Activity activity){
		device = activity.findViewById(R.id.btn_device);
		history = activity.findViewById(R.id.btn_history);
		setting = activity.findViewById(R.id.btn_setting);
		undo = activity.findViewById(R.id.btn_undo);
		device.setOnClickListener(this);
		history.setOnClickListener(this);
		setting.setOnClickListener(this);
		undo.setOnClickListener(this);
	}
		
	@Override
	public final void onClick(View view) {
		if(onActionButtonListener!=null){
			onActionButtonListener.onCommand(view);
		}
	}
	
	public void setOnActionButtonListener(OnCommandListener listener){
		this.onActionButtonListener = listener;
	}

}
