/*
 * Sets up process-wide services when the app starts. It initializes the shared image loader with
 * memory and disk caching, and creates a log directory on external storage, exposing its path
 * through the LOGPATH system property before the logging library and its crash handler are
 * attached. It also starts a background StatisticService with an intent kept in a field, so
 * onTerminate can stop that same service.
 */
package com.welvilia.android.badminton;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.welvilia.android.badminton.service.StatisticService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import darks.log.Logger;

import java.io.File;

public class BadmintonApplication extends Application{

	private Intent service = null ;
	@Override
	public void onCreate() {
		super.onCreate();
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(this)
		.diskCacheFileCount(10).tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(options).build(); 
		// The loader singleton must be initialized before any screen calls displayImage, which is
		// why this runs in the application's onCreate.
		ImageLoader.getInstance().init(loaderConfiguration);
		
		File datRootFile = Environment.getExternalStorageDirectory();
		File file = new File(datRootFile,"ymqfever");
		if(!file.exists())
			file.mkdirs();
		System.setProperty("LOGPATH",file.getAbsolutePath());
		Logger.Android.setApplication(this);
		Logger.Android.registerCrashHandler();
		
		this.service = new Intent(this,StatisticService.class);
		startService(service);
	}
	
	@Override
	public void onTerminate() {
		stopService(this.service);
		super.onTerminate();
	}
	
}
