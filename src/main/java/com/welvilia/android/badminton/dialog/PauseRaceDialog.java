/*
 * Runs a non-cancelable countdown dialog for a break and reports show, each tick and close to an
 * OnPauseDialogListener. show builds the dialog once, resets restTime and starts a Timer. The
 * Timer's background task only decrements restTime and posts messages, and handler does all view
 * work. The count ends when restTime reaches zero or when the positive button is pressed. Both
 * paths go through closeDialog, which passes the stored type to onClose.
 */
package com.welvilia.android.badminton.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.common.ConstKeys;
import com.welvilia.android.badminton.listener.OnPauseDialogListener;

import java.util.Timer;
import java.util.TimerTask;

public class PauseRaceDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	private static String TAG = "PauseRaceDialog";

	private static final int MSG_UPDATE_TEXT = 1;
	private static final int MSG_STOP = 2;

	private AlertDialog dialog = null;

	private Context context = null;

	private View view = null;

	private OnPauseDialogListener onPauseDialogListenre = null;

	private Timer timer = null;

	private Integer restTime = 60;

	private TextView textView = null;

	private TimerTask timerTask = null;
	
	private int type;

	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs this object,
	 * which must have a Looper; the Timer thread reaches the views only through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_UPDATE_TEXT:

				// blink the countdown during the last seconds
				if (restTime.intValue() < ConstKeys.PAUSE_NOTICE_TIME) {
					// Even seconds paint red and odd ones clear, so 24 shows red, 23 transparent
					// and 22 red, giving a blink once per second.
					textView.setBackgroundColor((restTime % 2) == 0 ? Color.RED
							: Color.TRANSPARENT);

				}
				textView.setText(String.valueOf(restTime) + "秒");
				if (onPauseDialogListenre != null) {
					onPauseDialogListenre.onTick(restTime);

				}
				break;
			case MSG_STOP:

				// The button may have closed the dialog while this message waited.
				if (timer == null)
					break;
				timer.cancel();

				if (dialog != null) {
					dialog.dismiss();
				}

				closeDialog();

				break;
			}

		}

	};

	public PauseRaceDialog(Context context) {

		this.context = context;

	}

	public void close() {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	public void show(int pauseTime,int type) {

		if (dialog == null) {

			view = LayoutInflater.from(context).inflate(
					R.layout.pause_dialog_view, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			builder.setTitle("间歇还剩");
			builder.setPositiveButton("立即比赛", this);
			builder.setCancelable(false);

			builder.setOnDismissListener(this);

			dialog = builder.create();

			textView = (TextView) view.findViewById(R.id.txt_timer_tip);

		} else {
			if (dialog.isShowing()) {
				return;
			}
		}
         
		dialog.show();
		
         // Fires before the label is reset for this count, so the listener sees the view as the
         // previous count left it.
         if(onPauseDialogListenre != null)
        	 onPauseDialogListenre.onShow(view,type);

		restTime = pauseTime;

		textView.setText(restTime + "秒");
		
		this.type = type;

		// Cancelling the old Timer keeps two tasks from decrementing the shared restTime together.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();

		timerTask = new TimerTask() {

			@Override
			public void run() {

				// This runs on the Timer thread. With pauseTime 60, the first run comes one second
				// after show, leaves 59 and posts MSG_UPDATE_TEXT; the sixtieth run leaves 0 and
				// posts MSG_STOP.
				restTime = restTime - 1;

				if (restTime == 0) {

					handler.sendEmptyMessage(MSG_STOP);

				} else {

					handler.sendEmptyMessage(MSG_UPDATE_TEXT);

				}

			}
		};

		timer.scheduleAtFixedRate(timerTask, 1000, 1000);

	}

	public void setOnPauseDialogListenre(
			OnPauseDialogListener onPauseDialogListenre) {
		this.onPauseDialogListenre = onPauseDialogListenre;
	}

	private void closeDialog() {

		Log.i(TAG, "on close ticker dialog");

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (onPauseDialogListenre != null) {
			onPauseDialogListenre.onClose(type);

		}

	}

	@Override
	public void onClick(DialogInterface dialog, int viewId) {

		closeDialog();

	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// The field is left set, so closeDialog or the next show cancels the same Timer again.
		if (timer != null) {
			timer.cancel();
		}

	}

}
