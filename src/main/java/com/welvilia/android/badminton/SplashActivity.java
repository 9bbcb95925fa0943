/*
 * Startup screen. It shows the version name, loads the stored advanced settings, prepares a data
 * folder on external storage with a sample member spreadsheet copied from assets, checks Bluetooth
 * LE, and then asks the update server whether a newer build exists. Work flows through one
 * Handler: onCreate, the dialogs and the worker threads post message codes, and handleMessage runs
 * the next step on the main thread. The usual order is Bluetooth check, then CHECK_UPDATE, then
 * MSG_SHOW_UPDATE, then either a download prompt or OPEN_MAIN_ACTIVITY. The update request uses
 * the address held in advanceSetting, and the newer-build test compares against currentVer, so
 * onCreate must set both before CHECK_UPDATE is handled.
 */
package com.welvilia.android.badminton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.welvilia.android.badminton.common.ConstKeys;
import com.welvilia.android.badminton.modal.AdvanceSetting;
import com.welvilia.android.badminton.util.JsonHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @Description: 启动页面
 *
 */
public class SplashActivity extends Activity{

	/**
	 * Codes posted by DownloadAppThread. They share the Handler's switch with the private codes
	 * below and ConstKeys.DEVICE_DISABLED, so every code must stay distinct.
	 */
	private static final int MSG_DOWNLOAD_FAIL = 500;
	private static final int MSG_DOWNLOAD_SUCCESS = 300;
	private static final int MSG_DOWNLOAD_FILE_NOT_EXISTS = 400;

	private final String TAG = "SplashActivity";
	private final int MSG_SHOW_UPDATE = 0;
	private final int CHECK_UPDATE = 1;
	private final int OPEN_MAIN_ACTIVITY = 2;

	/**
	 * Gates startActivity. Nothing in this class sets it to true, so the gate always passes.
	 */
	private boolean canUpdate = false;
	/**
	 * 程序当前的版本号
	 */
	private int currentVer = 90;
	/**
	 * Loaded in onCreate from the "content_adv" preference. A fresh AdvanceSetting replaces it
	 * when parsing yields null, so checkUpdate can call getUpdateAddress without a null check.
	 */
	private AdvanceSetting advanceSetting = null;

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Each launch compares the stored "clear_file_version" with this value. Raising it wipes the
	 * data folder once on every device.
	 */
	private static final int CLEAR_FILE_VERSION = 32;

	private TextView versionView = null;

	/**
	 * Created during field initialisation on the main thread, so worker threads can post to it and
	 * the UI work runs on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_UPDATE:
				showVersion(msg.obj.toString());
				break;
			case CHECK_UPDATE:
				checkUpdate();
				break;
			case OPEN_MAIN_ACTIVITY:
				startActivity();
				break;
			case ConstKeys.DEVICE_DISABLED:
				showAppNotice();
				break;
			case MSG_DOWNLOAD_SUCCESS:
				intallApk();
				break;
			case MSG_DOWNLOAD_FILE_NOT_EXISTS:
				showToast("下载 目录不存在，无法下载");
				break;
			case MSG_DOWNLOAD_FAIL:
				showToast("下载更新文件失败");
				break;
			default:
				super.handleMessage(msg);
				break;

			}

		}
	};
	
	/**
	 * Non-cancelable, so the user must pick one button. "Continue" carries on to the update check,
	 * and "Exit" closes the splash.
	 */
	private void showAppNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
		builder.setTitle("系统提示");
		builder.setCancelable(false);
		builder.setMessage("设备不支持蓝牙功能，部分功能将不能使用，是否继续使用该系统");
		builder.setPositiveButton("继续运行", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(CHECK_UPDATE);
			}
		});
		builder.setNegativeButton("退出系统", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Reads the file that DownloadAppThread wrote to the public Downloads folder. An empty or
	 * missing file gets a toast instead of the installer.
	 */
	private void intallApk() {

		File downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File appFile = new File(downloadFile, "badminton.apk");
		if (appFile.exists() && appFile.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			showToast("更新文件不存在。请重新打开软件");
		}

	}

	/**
	 * Downloads the APK off the main thread. It deletes any old copy first, so a partial earlier
	 * file is never installed. It reports success only after both streams are closed, and any
	 * exception posts MSG_DOWNLOAD_FAIL.
	 */
	protected class DownloadAppThread implements Runnable {
		private String downloadUrl = "";
		private Context context = null;

		public DownloadAppThread(Context context, String downloadUrl) {
			this.downloadUrl = downloadUrl;
			this.context = context;
		}

		@Override
		public void run() {
			try {

				InputStream inputStream = new URL(downloadUrl).openStream();

				File downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				if (downloadFile != null) {
					File appFile = new File(downloadFile, "badminton.apk");
					if (appFile.exists()) {
						appFile.delete();
					}

					OutputStream outputStream = new FileOutputStream(appFile);

					byte[] buffer = new byte[4096];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}

					outputStream.close();
					inputStream.close();
					// 安装
					handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_DOWNLOAD_FILE_NOT_EXISTS);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
			}

		}

	}

	/**
	 * 
	 * 解析更新信息，有新版本时提示下载
	 * 
	 * @param resultInfo
	 *            服务器返回的版本信息
	 */

	protected void showVersion(String resultInfo) {
		// Expects JSON with "version", "url" and "info", plus an optional "force" that defaults to
		// false. A parse error or a missing field ends in the catch, which opens the main screen
		// after 1 s. For example, server version 95 against currentVer 90 shows the dialog, while
		// 90 or lower skips it.
		try {

			JSONObject json = new JSONObject(resultInfo);
			int version = json.getInt("version");

			final String url = json.getString("url");

			final boolean forceUpdate;

			if (json.has("force")) {
				forceUpdate = json.getBoolean("force");
			} else {
				forceUpdate = false;
			}

			if (version > currentVer) {

				AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
				builder.setCancelable(false);
				builder.setTitle("发现新版本");
				builder.setMessage("更新说明：\n" + json.getString("info"));
				builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new DownloadAppThread(SplashActivity.this, url)).start();
						// With a forced update the splash stays open and waits for the download,
						// and the installer follows through MSG_DOWNLOAD_SUCCESS.
						if (!forceUpdate) {
							handler.sendEmptyMessage(OPEN_MAIN_ACTIVITY);
						} else {
							showToast("下载完成后将自动的更新,请等待");
						}
					}
				});

				// Only optional updates can be postponed. A forced update has no negative button,
				// so the dialog can't be skipped.
				if (!forceUpdate) {
					builder.setNegativeButton("下次更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.sendEmptyMessage(OPEN_MAIN_ACTIVITY);
						}
					});
				}

				builder.show();

			} else {
				handler.sendEmptyMessageDelayed(OPEN_MAIN_ACTIVITY, 1000);
			}

		} catch (Exception e) {
			handler.sendEmptyMessageDelayed(OPEN_MAIN_ACTIVITY, 1000);
		}

	}

	/**
	 * 
	 * 获取版本号
	 * 
	 * 
	 * 
	 * @return
	 */

	private int getAppVersionCode() {

		// 获取packagemanager的实例

		int versionCode = 0;

		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名

		PackageInfo packInfo;
		// If the package lookup fails, the code stays 0, so any server version above 0 counts as
		// newer.
		try {

			packInfo = packageManager.getPackageInfo(getPackageName(), 0);

			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}

	/**
	 * 
	 * 检查更新
	 * 
	 */

	protected void checkUpdate() {

		/**
		 * 启动一个线程去检查自己的新版本
		 */

		new Thread(new Runnable() {

			// Every path ends by posting either MSG_SHOW_UPDATE or OPEN_MAIN_ACTIVITY, so the
			// splash always moves on. The delays are 3 s for a non-200 reply, 2 s when offline,
			// and none after an exception.
			@Override
			public void run() {
				if (isNetworkConnected()) {
					try {
						HttpGet request = new HttpGet(advanceSetting.getUpdateAddress());

						HttpClient client = new DefaultHttpClient();

						// Connect and read each time out after 5000 ms, which caps how long a slow
						// server can hold the splash.
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);

						client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

						HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() == 200) {
							Message message = new Message();
							message.what = MSG_SHOW_UPDATE;
							// Only the body text is handed over. Parsing happens in showVersion on
							// the main thread.
							message.obj = EntityUtils.toString(response.getEntity(), "utf-8");
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessageDelayed(OPEN_MAIN_ACTIVITY, 3000);
						}

					} catch (Exception e) {
						handler.sendEmptyMessage(OPEN_MAIN_ACTIVITY);
					}
				} else {
					handler.sendEmptyMessageDelayed(OPEN_MAIN_ACTIVITY, 2000);
				}
			}
		}).start();

	}

	private SharedPreferences getSharedPreferences() {
		return getSharedPreferences("advance_setting", MODE_PRIVATE);
	}

	private String getVersionName() {
		// Fallback used when the package lookup fails. The result always has a "V" prefix, for
		// example "V1.0.1".
		String result = "1.0.1";
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();// getPackageName()是当前应用的包名

		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			result = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "V" + result;
	}

	/**
	 * Byte copy with a 1 KB buffer. Failures are only printed, so the sample file may simply be
	 * missing.
	 */
	private void copyAssets(String assetsPath, File outFile) {
		try {
			InputStream is = getAssets().open(assetsPath);

			FileOutputStream fos = new FileOutputStream(outFile);

			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();
			is.close();
			fos.close();
			Log.i(TAG, "拷贝资源文件成功");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on every launch. Later branches set it to true only when the Bluetooth adapter is
		// present and enabled.
		getSharedPreferences().edit().putBoolean("device_enable", false).commit();

		setContentView(R.layout.activity_splash);
		versionView = (TextView) findViewById(R.id.version_text);
		versionView.setText(getVersionName());
		advanceSetting = JsonHelper.toBean(getSharedPreferences().getString("content_adv", ""), AdvanceSetting.class);
		if (advanceSetting == null) {
			advanceSetting = new AdvanceSetting();
		}
		currentVer = getAppVersionCode();

		File datRootFile = Environment.getExternalStorageDirectory();

		File dataBase = new File(datRootFile, "ymqfever");

		// A fresh install reads the default 0, which is below 32, so the folder is deleted and 32
		// is stored. Later launches read 32 and skip the wipe.
		if (getSharedPreferences().getInt("clear_file_version", 0) < CLEAR_FILE_VERSION) {
			RecursionDeleteFile(dataBase);
			getSharedPreferences().edit().putInt("clear_file_version", CLEAR_FILE_VERSION).commit();
		}

		// Recreated after a possible wipe so the member folder and sample copy below have a
		// parent.
		if (!dataBase.exists())
			dataBase.mkdirs();

		File memberBase = new File(dataBase, "member");

		if (!memberBase.exists())
			memberBase.mkdirs();
		final File sampleFile = new File(memberBase, "HNQX[选手名单].xls");

		// The copy runs on a worker thread and only when the sample is absent, so user edits to it
		// survive restarts.
		if (!sampleFile.exists()) {
			new Thread() {
				@Override
				public void run() {
					copyAssets("member.xls", sampleFile);
				}
			}.start();
		}

		// Exactly one path continues the flow: the no-LE notice, a direct CHECK_UPDATE, or
		// forceEnable, whose result arrives in onActivityResult.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			handler.sendEmptyMessage(ConstKeys.DEVICE_DISABLED);
		} else {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				handler.sendEmptyMessage(ConstKeys.DEVICE_DISABLED);
				getSharedPreferences().edit().putBoolean("device_enable", false).commit();
			} else {
				bluetoothAdapter = bluetoothManager.getAdapter();
				if (bluetoothAdapter != null) {
					if (bluetoothAdapter.isEnabled()) {
						getSharedPreferences().edit().putBoolean("device_enable", true).commit();
						handler.sendEmptyMessage(CHECK_UPDATE);
					} else {
						forceEnable();
					}
				} else {
					getSharedPreferences().edit().putBoolean("device_enable", false).commit();
					handler.sendEmptyMessage(CHECK_UPDATE);
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The update check proceeds whether or not the user turned Bluetooth on. Only the flag
		// depends on RESULT_OK.
		if (requestCode == ConstKeys.REQUEST_ENABLE_BT) {
			handler.sendEmptyMessage(CHECK_UPDATE);
			if (resultCode == Activity.RESULT_OK) {
				getSharedPreferences().edit().putBoolean("device_enable", true).commit();
			} else {
				showToast("该应用需要蓝牙支持，由于未开启蓝牙模块，系统将停止连接蓝牙设备功能");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void forceEnable() {
		// Guarded so the system enable prompt appears only for a present but disabled adapter.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, ConstKeys.REQUEST_ENABLE_BT);
		}
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Depth-first: children are removed before their directory, because a directory is deleted
	 * only once empty. A null listing is treated as empty. A path that does not exist is neither
	 * file nor directory and is left alone.
	 */
	private static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			file.delete();
		}
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network still connecting counts as connected, so the HTTP timeouts handle a slow link.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 
	 * 进入程序的主界面
	 */

	private void startActivity() {
		if (!canUpdate) {
			if (externalMemoryAvailable()) {
				// 获得sp 判断是否是第一次进入该应用
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				// The "isFirst" flag defaults to true, so a first launch opens GuidActivity. This
				// class never writes the flag.
				boolean isFrist = sp.getBoolean("isFirst", true);
				Intent intent = null;
				if (isFrist) {
					// 第一次进入(进入引导界面)
					intent = new Intent(this, GuidActivity.class);
				} else {
					// 不是第一次(进入应用主页)
					intent = new Intent(SplashActivity.this, MainActivity.class);
				}
				startActivity(intent);
				// Finishing removes the splash so Back does not return to it.
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("未检查到SD存储卡,请先插入SD存储卡再启动应用");
				builder.setTitle("提示");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
						System.exit(0);
					}
				});
				builder.create().show();
			}
		}
	}

	/**
	 * Always returns true, so startActivity always takes the launch path.
	 */
	private boolean externalMemoryAvailable() {
		return true;
	}

}
