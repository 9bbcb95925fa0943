/*
 * Shows a non-cancelable result dialog whose view is built once and reused. Each show records
 * racingEnd and hands the view and that flag to the listener's onShow. Pressing the only button
 * dismisses the dialog and calls onFinish with the same pair.
 */
package com.welvilia.android.badminton.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.listener.OnRaceEndDialogListener;

@SuppressLint("InflateParams")
public class RaceEndDialog implements DialogInterface.OnClickListener {

	private View view;

	private AlertDialog dialog;

	private OnRaceEndDialogListener onRaceEndDialogListener;

	private boolean racingEnd;

	private Context context;

	public RaceEndDialog(Context context) {

		this.view = null;
		this.dialog = null;
		this.racingEnd = false;
		this.onRaceEndDialogListener = null;

		this.context = context;

	}

	public void setOnRaceEndDialogListener(
			OnRaceEndDialogListener onRaceEndDialogListener) {
		this.onRaceEndDialogListener = onRaceEndDialogListener;

	}

	public void show(boolean racingEnd) {

		// Stored so that onClick reports the flag passed to the latest show.
		this.racingEnd = racingEnd;

		if (dialog == null) {

			view = LayoutInflater.from(context).inflate(R.layout.race_end_view,
					null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			builder.setTitle("比赛结果");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", this);

			dialog = builder.create();

		}

		dialog.show();

		if (onRaceEndDialogListener != null) {
			onRaceEndDialogListener.onShow(view, racingEnd);

		}

	}

	/**
	 * Dismisses without calling the listener, unlike the button path.
	 */
	public void close() {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// dialog here is the parameter, which is the AlertDialog whose button was pressed.
		dialog.dismiss();

		if (onRaceEndDialogListener != null) {
			onRaceEndDialogListener.onFinish(view, racingEnd);
		}

	}

}
