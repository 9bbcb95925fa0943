/*
 * Base activity giving subclasses showToast, which shows a message as a short toast.
 */
package com.welvilia.android.badminton;

import android.app.Activity;
import android.widget.Toast;

public class BadmintionActivity extends Activity {

	protected void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
