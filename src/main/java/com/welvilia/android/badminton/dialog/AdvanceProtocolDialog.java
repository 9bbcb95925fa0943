/*
 * Sends typed text as a broadcast and shows the replies. The constructor registers a receiver for
 * the RECEIVE action, which stays registered until unregisterReceiver() is called. Send broadcasts
 * the input under the MESSAGE action with a message extra.
 */
package com.welvilia.android.badminton.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welvilia.android.badminton.R;

public class AdvanceProtocolDialog {

	private Context context = null;
	private AlertDialog dialog = null;
	private View view = null;

	private EditText protocolIptView = null;
	private EditText deviceResponseTextView = null;

	public AdvanceProtocolDialog(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter(
				"com.welvilia.android.badminton.RECEIVE");
		context.registerReceiver(protocolReceiver, filter);
	}

	public void unregisterReceiver() {
		context.unregisterReceiver(protocolReceiver);
	}

	public void show() {
		if (dialog == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.advance_protocol_dialog, null);
			AlertDialog.Builder bindDeviceBuilder = new AlertDialog.Builder(
					context);
			bindDeviceBuilder.setView(view);
			bindDeviceBuilder.setTitle("自定义消息");
			bindDeviceBuilder.setPositiveButton("发送", null);
			bindDeviceBuilder.setNegativeButton("退出", null);
			bindDeviceBuilder.setCancelable(false);
			dialog = bindDeviceBuilder.create();

			protocolIptView = (EditText) view
					.findViewById(R.id.protocol_ipt_text);
			deviceResponseTextView = (EditText) view
					.findViewById(R.id.device_response_text);
		} else if (dialog.isShowing()) {
			return;
		}
		// Listeners are attached after show because the buttons exist only then. They replace the
		// default auto-dismiss, so Send keeps the dialog open for further messages.
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				onPostClickListener);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				onExitClickListener);
	}

	private BroadcastReceiver protocolReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String text = intent.getStringExtra("response");
			// Each reply is appended on a new line after the existing text. Because the dialog and
			// its views are reused, the box keeps the whole history across shows.
			if (text != null && text != "" && deviceResponseTextView != null) {
				deviceResponseTextView
						.setText(new StringBuilder(deviceResponseTextView
								.getText().toString()).append("\n").append(text).toString());
			}
		}
	};

	private View.OnClickListener onPostClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String text = protocolIptView.getText().toString();
			// Empty input sends nothing; after a send the input is cleared.
			if (!"".equals(text)) {
				Intent intentBroadcast = new Intent("com.welvilia.android.badminton.MESSAGE");
				intentBroadcast.putExtra("message", text);
				context.sendBroadcast(intentBroadcast);
				protocolIptView.setText("");
			}
		}

	};
	private View.OnClickListener onExitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

}
