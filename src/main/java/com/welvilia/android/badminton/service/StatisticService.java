/*
 * Started-only service: onBind returns null, so bind requests get no interface.
 */
package com.welvilia.android.badminton.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StatisticService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
