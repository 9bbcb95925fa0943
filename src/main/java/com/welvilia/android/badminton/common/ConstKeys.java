/*
 * Shared constants: broadcast action names, the storage folder and member search paths, device
 * connection state codes, file and key name pairs for saved settings, Bluetooth request and
 * handler message codes, and activity result values.
 */
package com.welvilia.android.badminton.common;

import java.io.File;

public class ConstKeys {
	public static final String ACTION_MESSAGE_RECEIVE = "com.welvilia.android.badminton.RECEIVE";
	public static final String ACTION_MESSAGE_DETECTED = "com.welvilia.android.badminton.MESSAGE";
	public static final String ACTION_PROTOCOL_BAD = "co.welvilia.android.badminton.WRITE_FAILED";
	public static final String DIR_FILE_NAME = "ymqfever";
	/**
	 * A single string holding several alternatives separated by '|'.
	 */
	public static final String DEVICE_PREFIX = "BDE_WEIXIN|FEVER|FSY|发烧羽|QX";

	/**
	 * Not final, unlike most fields here, so the flag can be changed at run time.
	 */
	public static boolean ENABLE_LOG = true;
	/**
	 * Relative paths joined with the platform separator, with no leading separator. The array is
	 * not final and its elements can be replaced.
	 */
	public static String[] MEMBER_SEARCH_PATHS = new String[] {
			DIR_FILE_NAME + File.separator + "member",
			"tencent" + File.separator + "QQfile_recv",
			"tencent" + File.separator + "MicroMsg" + File.separator + "Download"
	};

    public static final String GIVEUP = "弃";

	public static final  int DURATION = 100;
	public static final int PAUSE_NOTICE_TIME = 25;
	/**
	 * Shares the value 1 with DEVICE_CONNECTING, so values should only be compared within their
	 * own group.
	 */
	public static final int COMMAND_WAITING = 1;
	/**
	 * Connection state codes run 0, 1, 2, 4, 5; no state here uses 3.
	 */
	public static final int DEVICE_CONNECTED = 0;
	public static final int DEVICE_CONNECTING = 1;
	public static final int DEVICE_DISCONNECTING = 2;
	public static final int DEVICE_DISCONNECT = 4;
	public static final int DEVICE_DISABLED = 5;

	/* race file */
	public static final String PER_RACE_SETTING_FILE = "race_setting";
	/**
	 * Each setting is stored as one file name paired with one key.
	 */
	public static final String PER_RACE_SETTING_KEY = "context";
	public static final String PER_PLAYER_SETTING_FILE = "player_setting";
	public static final String PER_PLAYER_SETTING_KEY = "content";
	public static final String PER_ADVANCE_SETTING_FILE = "advance_setting";
	public static final String PER_ADVANCE_SETTING_KEY = "content_adv";

	/* BLE connect config */
	public static final int REQUEST_ENABLE_BT = 0x0b;
	/**
	 * Request codes must differ among those used by the same activity: REQUEST_ENABLE_BT is 0x0b,
	 * this is 2 and SCAN_SCORE_FILE is 1.
	 */
	public static final int REQ_DEVICE_ITEM = 2;
	/**
	 * Message codes 0x00 to 0x03 identify the Bluetooth scan and enable steps.
	 */
	public static final int MSG_START_BLUETOOTH_SCAN = 0x01;
	public static final int MSG_STOP_BLUETOOTH_SCAN = 0x02;
	public static final int MSG_FOUND_BLUETOOTH = 0x03;
	public static final int MSG_ENABLE_BLUETOOLTH = 0x00;

	public static final String PER_DEVICE_ON_FACE = "device_on_Face";

	/* activity result ext*/
	public static final int SCAN_SCORE_FILE = 1;
	/**
	 * A key string, separate from the numeric DEVICE_ state codes.
	 */
	public static final String DEVICE_STATUS_ENABLE = "device_enable";
}
