/*
 * Builds, on first show, a cancelable dialog over the file_list layout with one positive button
 * that has no listener, so pressing it simply dismisses the dialog as AlertDialog does by default.
 * Later calls reuse the same dialog without checking whether it is already showing.
 */
package com.welvilia.android.badminton.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welvilia.android.badminton.R;

public class OpenSheetDialog {

    private Context context = null;
    private AlertDialog dialog = null;
    private View view = null;

    public OpenSheetDialog(Context context) {
        this.context = context;
    }

    public void show() {
        if (dialog == null) {
            view = LayoutInflater.from(context).inflate(R.layout.file_list, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setTitle("间歇还剩");
            builder.setPositiveButton("立即比赛", null);
            builder.setCancelable(true);
            dialog = builder.create();
        }
        dialog.show();
    }

}
