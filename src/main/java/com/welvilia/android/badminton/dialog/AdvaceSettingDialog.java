/*
 * Edits advanced display and address settings, kept as one JSON string under content_adv in the
 * private advance_setting preferences. show() builds the dialog once, then on every call fills the
 * fields from the stored JSON and rewires both buttons. The OK handler checks the input, merges
 * the entries into the stored settings, writes them back and reports them through onFinish. A
 * listener set before show() also gets onShow with the inflated view each time.
 */
package com.welvilia.android.badminton.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.listener.OnAdvanceDialogListener;
import com.welvilia.android.badminton.modal.AdvanceSetting;
import com.welvilia.android.badminton.util.GenericValidator;
import com.welvilia.android.badminton.util.JsonHelper;

public class AdvaceSettingDialog implements DialogInterface.OnCancelListener {
	
	private Context context = null;
	private View view = null;
	private AlertDialog dialog = null;
	private OnAdvanceDialogListener listener = null;
	
	public AdvaceSettingDialog(Context context) {
		this.context = context;
	}
	
	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences("advance_setting", Context.MODE_PRIVATE);
	}
	
	private void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public void show() {
		if (dialog == null) {
			view = LayoutInflater.from(context).inflate(R.layout.advace_setting_dialog, null);
			AlertDialog.Builder bindDeviceBuilder = new AlertDialog.Builder(context);
			bindDeviceBuilder.setView(view);
			bindDeviceBuilder.setTitle("高级设置");
			bindDeviceBuilder.setPositiveButton("确定", null);
			bindDeviceBuilder.setNegativeButton("取消", null);
			bindDeviceBuilder.setCancelable(false);
			bindDeviceBuilder.setOnCancelListener(this);
			dialog = bindDeviceBuilder.create();
		} else if (dialog.isShowing()) {
			// A dialog already on screen is left alone, so its fields are not overwritten with
			// stored values.
			return;
		}
		// Shown before the buttons are looked up, because AlertDialog creates its buttons only on
		// show and getButton returns null before that.
		dialog.show();
		String value = getSharedPreferences().getString("content_adv", "");
		AdvanceSetting advanceSetting = JsonHelper.toBean(value, AdvanceSetting.class);
		// A null parse result falls back to a fresh AdvanceSetting, so the fields get its
		// defaults.
		advanceSetting = advanceSetting == null ? new AdvanceSetting() : advanceSetting;
		((EditText)view.findViewById(R.id.update_address)).setText(advanceSetting.getUpdateAddress());
		((EditText)view.findViewById(R.id.ad_address)).setText(advanceSetting.getAdAddress());
		((EditText)view.findViewById(R.id.font_name)).setText(advanceSetting.getScoreCellFontName());
		((EditText)view.findViewById(R.id.score_color)).setText(advanceSetting.getScoreCellColor());
		((EditText)view.findViewById(R.id.result_color)).setText(advanceSetting.getScoreResultCellColor());
		((EditText)view.findViewById(R.id.font_size)).setText(advanceSetting.getScoreCellFontSize());
		((EditText)view.findViewById(R.id.vendor_name)).setText(advanceSetting.getVendorName());
		((EditText)view.findViewById(R.id.device_name)).setText(advanceSetting.getDeviceName());
		
		// Replacing the button's own click listener stops AlertDialog from dismissing by itself. A
		// failed check therefore keeps the dialog open and shows a toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String updateAddress = ((EditText)view.findViewById(R.id.update_address)).getText().toString();
				String scoreCellFontName = ((EditText)view.findViewById(R.id.font_name)).getText().toString();
				String scoreCellColor = ((EditText)view.findViewById(R.id.score_color)).getText().toString();
				String scoreCellResultColor = ((EditText)view.findViewById(R.id.result_color)).getText().toString();
				String scoreCellFontSize = ((EditText)view.findViewById(R.id.font_size)).getText().toString();
				String vendorName = ((EditText)view.findViewById(R.id.vendor_name)).getText().toString();
				String deviceName = ((EditText)view.findViewById(R.id.device_name)).getText().toString();
				String adAddress = ((EditText)view.findViewById(R.id.ad_address)).getText().toString();
				
				// Storage is read again at click time, so the entries merge into whatever is saved
				// then, not the copy loaded by show().
				String value = getSharedPreferences().getString("content_adv", "");
				AdvanceSetting advanceSetting = null;
				if (value != null && value != "") {
					advanceSetting = JsonHelper.toBean(value, AdvanceSetting.class);
				}
				advanceSetting = advanceSetting == null ? new AdvanceSetting() : advanceSetting;
				
				// The update address must be non-empty after trimming; the ad address is compared
				// as typed.
				if ("".equals(updateAddress.trim())) {
					showToast("升级地址不能为空");
				} else if ("".equals(adAddress)) {
					showToast("系统推广地址为空");
				} else {
					// Optional fields overwrite the stored value only when non-blank after
					// trimming, so clearing a field keeps the old value. Device and vendor names
					// are saved trimmed; font name, colors and size are saved as typed.
					if (!GenericValidator.isBlankOrNull(scoreCellFontName.trim())) {
						advanceSetting.setScoreCellFontName(scoreCellFontName);
					}
					if (!GenericValidator.isBlankOrNull(scoreCellColor.trim())) {
						advanceSetting.setScoreCellColor(scoreCellColor);
					}
					if (!GenericValidator.isBlankOrNull(scoreCellFontSize.trim())) {
						advanceSetting.setScoreCellFontSize(scoreCellFontSize);
					}
					if (!GenericValidator.isBlankOrNull(deviceName.trim())) {
						advanceSetting.setDeviceName(deviceName.trim());
					}
					if (!GenericValidator.isBlankOrNull(vendorName.trim())) {
						advanceSetting.setVendorName(vendorName.trim());
					}
					if (!GenericValidator.isBlankOrNull(adAddress)) {
						advanceSetting.setAdAddress(adAddress);
					}
					if (!GenericValidator.isBlankOrNull(scoreCellResultColor)) {
						advanceSetting.setScoreResultCellColor(scoreCellResultColor);
					}
					advanceSetting.setUpdateAddress(updateAddress.trim());
					// commit() writes synchronously, so the stored JSON already holds these values
					// when onFinish runs.
					getSharedPreferences().edit().putString("content_adv", JsonHelper.toJson(advanceSetting)).commit();
					if (listener != null) {
						listener.onFinish(advanceSetting);
					}
					dialog.dismiss();
				}
			}
		});
		
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		if (listener != null) {
			listener.onShow(view);
		}
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The parameter shadows the field, so cancel is called on the dialog passed in.
		dialog.cancel();
	}

	public void setListener(OnAdvanceDialogListener listener) {
		this.listener = listener;
	}
	
}
