/*
 * Lets the user choose which team is penalized, or close, through a non-cancelable dialog, and
 * reports the choice to an OnBreakDialogListener. show() builds the dialog once, rewires the three
 * buttons on each call and hands the view to onShow before the dialog appears.
 */
package com.welvilia.android.badminton.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.listener.OnBreakDialogListener;

/**
 * 犯规罚分对话
 */
public class BreakDialog implements View.OnClickListener {

    private Context context = null;
    private View view = null;
    private AlertDialog dialog = null;
    private OnBreakDialogListener onBreakDialogListener = null;

    public BreakDialog(Context context) {
        this.context = context;
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog == null) {
            view = LayoutInflater.from(context).inflate(R.layout.break_dialog, null);
            AlertDialog.Builder bindDeviceBuilder = new AlertDialog.Builder(context)
                    .setCancelable(false);
            bindDeviceBuilder.setView(view);
            dialog = bindDeviceBuilder.create();
        } else if (dialog.isShowing()) {
            return;
        }
        // 对画面上的按钮定义动作
        view.findViewById(R.id.team1_forgive).setOnClickListener(this);
        view.findViewById(R.id.team2_forgive).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        // onShow runs before dialog.show(), so the listener can adjust the view before it is
        // visible.
        if (onBreakDialogListener != null) {
            onBreakDialogListener.onShow(view);
        }
        dialog.show();
    }

    public void setOnBreakDialogListener(OnBreakDialogListener onBreakDialogListener) {
        this.onBreakDialogListener = onBreakDialogListener;
    }

    /**
     * 按钮处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // team1_forgive reports 0 and team2_forgive reports 1 to onBreakRace; cancel reports
        // onClose. Every click dismisses the dialog, even when no listener is set.
        switch (v.getId()) {
            case R.id.team1_forgive:
                if (onBreakDialogListener != null) {
                    onBreakDialogListener.onBreakRace(0);
                }
                break;
            case R.id.team2_forgive:
                if (onBreakDialogListener != null) {
                    onBreakDialogListener.onBreakRace(1);
                }
                break;
            case R.id.btn_cancel:
                if (onBreakDialogListener != null) {
                    onBreakDialogListener.onClose();
                }
                break;
        }
        dialog.dismiss();
    }

}
