/*
 * Collects match settings from a form dialog, checks them and hands a filled SettingInfo to an
 * OnSettingDialogListener. show inflates and wires the form once, then installs this class as the
 * positive button handler on every show. The check-change callbacks turn input fields on or off to
 * match the selected options. onClick validates in two passes: first that required text is
 * present, then, after parsing into SettingInfo, that values are in range. Any failure shows a
 * toast and keeps the dialog open; only full success calls onClose and dismisses.
 */
package com.welvilia.android.badminton.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.listener.OnSettingDialogListener;
import com.welvilia.android.badminton.modal.SettingInfo;
import com.welvilia.android.widget.TableRadioGroup;

@SuppressLint("InflateParams")
public class SettingDialog implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View view = null;

	private AlertDialog dialog = null;

	private Context context = null;

	private RadioGroup setPointGroup = null;
	private RadioGroup duceGroup = null;

	private OnSettingDialogListener onSettingDialoglistner;

	private CheckBox endSetChkBox = null;
	private CheckBox pauseTimeChkBox = null;
	private CheckBox setPauseTimeChkBox = null;

	private EditText endSetPoint;
	private EditText endSetMaxPoint;
	private EditText pauseTimeEdit = null;
	private EditText setPauseTimeEdit = null;

	public SettingDialog(Context context) {
		this.context = context;
	}

	public void close() {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	public void show() {

		if (dialog == null) {

			view = LayoutInflater.from(context).inflate(R.layout.race_setting,
					null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("比赛设置");
			builder.setView(view);
			// The null listener is replaced after show, because getButton returns the button only
			// once the dialog has been shown.
			builder.setPositiveButton("确定", null);
			// Cancel keeps the default AlertDialog behaviour: it dismisses without calling the
			// listener.
			builder.setNegativeButton("取消", null);

			setPointGroup = (RadioGroup) view
					.findViewById(R.id.set_point_radiogroup);
			endSetChkBox = (CheckBox) view.findViewById(R.id.end_set_chk);
			endSetPoint = (EditText) view.findViewById(R.id.end_set_point);
			endSetMaxPoint = (EditText) view
					.findViewById(R.id.end_set_max_point);

			pauseTimeEdit = (EditText) view.findViewById(R.id.pause_time_txt);
			setPauseTimeEdit = (EditText) view.findViewById(R.id.set_pause_time);
			pauseTimeChkBox = (CheckBox) view.findViewById(R.id.pause_time_chk);
			setPauseTimeChkBox = (CheckBox) view
					.findViewById(R.id.set_pause_time_chk);

			// Listeners are attached only once, since every later show reuses these views.
			setPauseTimeChkBox.setOnCheckedChangeListener(this);
			pauseTimeChkBox.setOnCheckedChangeListener(this);
			endSetChkBox.setOnCheckedChangeListener(this);

			setPointGroup.setOnCheckedChangeListener(this);

			duceGroup = (RadioGroup) view.findViewById(R.id.duce_radiogroup);

			duceGroup.setOnCheckedChangeListener(this);

			dialog = builder.create();

		} else {
			if (dialog.isShowing()) {
				return;
			}
		}

		dialog.show();

		// The custom point field starts disabled on every show; only checking point0 enables it.
		view.findViewById(R.id.point_edit).setEnabled(false);

		// replace the default handler so the dialog stays open on invalid input
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);

		// Called on every show so the caller can fill the reused form.
		if (onSettingDialoglistner != null) {
			onSettingDialoglistner.onShow(view);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.set_point_radiogroup:

			// point15, point21 and point31 are presets, so no typed value is needed; point0 takes
			// the value typed into point_edit.
			switch (checkedId) {
			case R.id.point15:
			case R.id.point21:
			case R.id.point31:

				view.findViewById(R.id.point_edit).setEnabled(false);

				break;

			case R.id.point0:

				view.findViewById(R.id.point_edit).setEnabled(true);

				break;
			}

			break;

		case R.id.duce_radiogroup:

			switch (checkedId) {
			// duce_max_point is checked against the point only when duce is on.
			case R.id.duce_on:

				view.findViewById(R.id.duce_max_point).setEnabled(true);

				break;
			case R.id.duce_off:
				view.findViewById(R.id.duce_max_point).setEnabled(false);

				break;
			}

			break;
		}

	}

	private void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	private boolean isBlankOrNull(String value) {
		return value == null || value == "" || value.length() == 0;
	}

	@Override
	public void onClick(View button) {

		// Everything is read up front; the first branch that finds required text empty shows its
		// toast and leaves the dialog as it is.
		int duceId = duceGroup.getCheckedRadioButtonId();
		int pointId = setPointGroup.getCheckedRadioButtonId();

		SettingInfo settingInfo = new SettingInfo();

		String pointStr = ((EditText) view.findViewById(R.id.point_edit))
				.getText().toString();
		String ducePontStr = ((EditText) view.findViewById(R.id.duce_max_point))
				.getText().toString();
		String endSetPointStr = endSetPoint.getText().toString();
		String endSetMaxPointStr = endSetMaxPoint.getText().toString();
		String pauseTimeStr = pauseTimeEdit.getText().toString();
		String setPauseTimeStr = setPauseTimeEdit.getText().toString();

		if (pointId == R.id.point0 && isBlankOrNull(pointStr)) {
			showToast("请输入每局分数");
		} else if (duceId == R.id.duce_on && isBlankOrNull(ducePontStr)) {
			showToast("请输入局份上限");
		} else if (endSetChkBox.isChecked() && isBlankOrNull(endSetPointStr)) {
			showToast("请输入决胜局局分");
		} else if (endSetChkBox.isChecked() && isBlankOrNull(endSetMaxPointStr)) {
			showToast("请输入决胜局局分上限");
		} else if (isBlankOrNull(pauseTimeStr)) {
			showToast("暂停时间不能为空");
		} else {

			// report details
			String name = ((EditText) view.findViewById(R.id.name)).getText()
					.toString();
			String groundCode = ((EditText) view
					.findViewById(R.id.ground_code)).getText().toString();

			// A checked box maps to 0 and an unchecked one to 1. The later range checks for
			// pauseTime and setPauseTime run only when their flag is 0, that is, when the box is
			// checked.
			settingInfo.setEnablePauseTime(pauseTimeChkBox.isChecked() ? 0 : 1);
			settingInfo.setEnableSetPauseTime(setPauseTimeChkBox.isChecked() ? 0
					: 1);
			// A field left empty keeps its default. The checks above refuse an empty field that
			// the chosen options need, except the set pause time, which then stays at 60.
			if (!isBlankOrNull(setPauseTimeStr))
				settingInfo.setSetPauseTime(Integer.parseInt(setPauseTimeStr));

			settingInfo.setSenderJudger(((EditText) view
					.findViewById(R.id.sender_judger)).getText().toString());
			settingInfo.setJudger(((EditText) view.findViewById(R.id.judger))
					.getText().toString());
			settingInfo.setName(name);
			settingInfo.setCode(((EditText) view.findViewById(R.id.code))
					.getText().toString());
			settingInfo.setMasterJudger(((EditText) view
					.findViewById(R.id.master_judger)).getText().toString());

			// The typed point is parsed first and overwritten below when a preset is selected, so
			// a custom value survives only with point0.
			if (!isBlankOrNull(pointStr))
				settingInfo.setPoint(Integer.parseInt(pointStr));
			if (!isBlankOrNull(ducePontStr))
				settingInfo.setDuceMaxPoint(Integer.parseInt(ducePontStr));
			if (!isBlankOrNull(endSetPointStr))
				settingInfo.setEndSetPoint(Integer.parseInt(endSetPointStr));
			if (!isBlankOrNull(endSetMaxPointStr))
				settingInfo.setEndSetMaxPoint(Integer.parseInt(endSetMaxPointStr));
			settingInfo.setPauseTime(Integer.parseInt(pauseTimeStr));
			settingInfo.setGroundCode(groundCode);

			// race type
			int checkedId = ((TableRadioGroup) view
					.findViewById(R.id.race_type_radiogroup))
					.getCheckedRadioButtonId();
			// Race type buttons map to codes out of order: type_race_0 gives 1, type_race_1 gives
			// 3, type_race_2 gives 5, type_race_3 gives 0 and type_race_4 gives 2. With no match,
			// setRaceType is not called.
			switch (checkedId) {
			case R.id.type_race_0:
				settingInfo.setRaceType(1);
				break;
			case R.id.type_race_1:
				settingInfo.setRaceType(3);
				break;
			case R.id.type_race_2:
				settingInfo.setRaceType(5);
				break;
			case R.id.type_race_3:
				settingInfo.setRaceType(0);
				break;
			case R.id.type_race_4:
				settingInfo.setRaceType(2);
				break;
			}

			// set num
			int setId = ((RadioGroup) view.findViewById(R.id.set_num_radiogroup))
					.getCheckedRadioButtonId();
			// set1, set3 and set5 give a set count of 1, 3 and 5.
			switch (setId) {
			case R.id.set1:
				settingInfo.setSet(1);
				break;
			case R.id.set3:
				settingInfo.setSet(3);

				break;
			case R.id.set5:
				settingInfo.setSet(5);

				break;
			}

			// set point
			checkedId = setPointGroup.getCheckedRadioButtonId();

			switch (checkedId) {
			case R.id.point15:
				settingInfo.setPoint(15);
				break;
			case R.id.point21:
				settingInfo.setPoint(21);

				break;
			case R.id.point31:
				settingInfo.setPoint(31);

				break;
			}

			// duce
			checkedId = duceGroup.getCheckedRadioButtonId();

			switch (checkedId) {
			case R.id.duce_on:
				settingInfo.setDuce(true);

				break;
			case R.id.duce_off:
				settingInfo.setDuce(false);

				break;
			}

			// set change boards
			checkedId = ((RadioGroup) view
					.findViewById(R.id.change_ends_radiogroup))
					.getCheckedRadioButtonId();
			switch (checkedId) {
			case R.id.change_ends_on:
				settingInfo.setChangeBoard(true);
				break;
			case R.id.change_ends_off:
				settingInfo.setChangeBoard(false);
				break;
			}

			// endSet is 1 when the deciding-game box is checked and 0 otherwise; the deciding-game
			// checks below run only when it is 1.
			if (endSetChkBox.isChecked()) {
				settingInfo.setEndSet(1);
			} else {
				settingInfo.setEndSet(0);
			}

			// Range checks run in order and stop at the first failure. For example, point 21 with
			// duce on and a cap of 30 passes, but a cap of 20 fails because 21 is greater than 20.
			if (settingInfo.getPoint() > 999 || settingInfo.getPoint() < 1) {
				showToast("每局局分必须为1到999分之间");
			} else if (settingInfo.getDuceMaxPoint() > 999) {
				showToast("最大每局局分上限不能大于999分");
			} else if (settingInfo.isDuce()
					&& settingInfo.getPoint() > settingInfo.getDuceMaxPoint()) {
				showToast("每局局分上限必须大于每局局分");
			} else if (settingInfo.getEndSet() == 1
					&& ((settingInfo.getEndSetPoint() > 999) || (settingInfo
							.getEndSetPoint() < 1))) {
				showToast("决胜局局分必须为1到999分之间");
			} else if (settingInfo.getEndSet() == 1
					&& settingInfo.getEndSetMaxPoint() > 999) {
				showToast("决胜局局分上限不能大于999分");
			} else if (settingInfo.getEndSet() == 1
					&& settingInfo.getEndSetPoint() > settingInfo
							.getEndSetMaxPoint()) {
				showToast("决胜局局分上限必须大于决胜局局分");
			} else if (settingInfo.getEnablePauseTime() == 0
					&& ((settingInfo.getPauseTime() < 120) || (settingInfo
							.getPauseTime() > 900))) {
				// The break between games must be 120 to 900 seconds inclusive, so 120 and 900
				// pass and 119 fails.
				showToast("局间休息时间必须大于或等于120秒且必须小于或等于900秒");
			} else if (settingInfo.getEnableSetPauseTime() == 0
					&& ((settingInfo.getSetPauseTime() < 60) || (settingInfo
							.getSetPauseTime() > 360))) {
				showToast("局中暂停时间必须大于或等于60秒且必须小于或等于360秒");
			} else {

				// The listener gets settingInfo before dismiss, so it runs while the dialog is
				// still showing.
				if (onSettingDialoglistner != null) {
					onSettingDialoglistner.onClose(settingInfo);
				}

				dialog.dismiss();

			}
		}

	}

	public void setOnSettingDialoglistner(
			OnSettingDialogListener onSettingDialoglistner) {
		this.onSettingDialoglistner = onSettingDialoglistner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each field's enabled state mirrors its checkbox: the deciding-game pair, the break time
		// and the set pause time.
		switch (buttonView.getId()) {

		case R.id.end_set_chk:
			endSetPoint.setEnabled(isChecked);
			endSetMaxPoint.setEnabled(isChecked);

			break;
		case R.id.pause_time_chk:
			pauseTimeEdit.setEnabled(isChecked);

			break;
		case R.id.set_pause_time_chk:

			setPauseTimeEdit.setEnabled(isChecked);

			break;
		}

	}

}
