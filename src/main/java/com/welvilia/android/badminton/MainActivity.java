/*
 * Runs a badminton scoreboard screen. It loads saved race settings, can resume an unfinished race
 * from the database, and turns taps on the left and right score boards into score rows that are
 * saved through the DAO classes and sent to a Bluetooth scoring device through DeviceBoard. A
 * chain of dialogs moves the race along: settings fill settingInfo, the player dialog starts a
 * set, a scoring tap may end a set or the race after a confirmation, the race-end dialog follows,
 * and a pause dialog leads back to the player dialog for the next set. The shared fields
 * playerState, popDlgType and canAction decide which taps are accepted. Device status and ad items
 * reach the views through a main-thread Handler, and the open dialog is saved and reopened when
 * the activity is recreated.
 */
package com.welvilia.android.badminton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvilia.android.badminton.animation.Rotate3dAnimation;
import com.welvilia.android.badminton.common.ConstKeys;
import com.welvilia.android.badminton.database.PlayerInfoDao;
import com.welvilia.android.badminton.database.RaceInfoDao;
import com.welvilia.android.badminton.database.RaceResultDao;
import com.welvilia.android.badminton.database.ScoreInfoDao;
import com.welvilia.android.badminton.database.file.ScoreFileCreator;
import com.welvilia.android.badminton.device.DeviceBoard;
import com.welvilia.android.badminton.device.DeviceBoardCallback;
import com.welvilia.android.badminton.dialog.AdvaceSettingDialog;
import com.welvilia.android.badminton.dialog.AdvanceProtocolDialog;
import com.welvilia.android.badminton.dialog.BreakDialog;
import com.welvilia.android.badminton.dialog.PauseRaceDialog;
import com.welvilia.android.badminton.dialog.PlayerDialog;
import com.welvilia.android.badminton.dialog.RaceEndDialog;
import com.welvilia.android.badminton.dialog.SettingDialog;
import com.welvilia.android.badminton.listener.OnAdvanceDialogListener;
import com.welvilia.android.badminton.listener.OnBreakDialogListener;
import com.welvilia.android.badminton.listener.OnCommandListener;
import com.welvilia.android.badminton.listener.OnPauseDialogListener;
import com.welvilia.android.badminton.listener.OnPlayerDialogListener;
import com.welvilia.android.badminton.listener.OnRaceEndDialogListener;
import com.welvilia.android.badminton.listener.OnSettingDialogListener;
import com.welvilia.android.badminton.manager.ActionManager;
import com.welvilia.android.badminton.manager.AdSliderManager;
import com.welvilia.android.badminton.manager.PlayerManager;
import com.welvilia.android.badminton.manager.SettingManager;
import com.welvilia.android.badminton.modal.AdItem;
import com.welvilia.android.badminton.modal.AdvanceSetting;
import com.welvilia.android.badminton.modal.PlayerInfo;
import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.RaceResult;
import com.welvilia.android.badminton.modal.ScoreInfo;
import com.welvilia.android.badminton.modal.SettingInfo;
import com.welvilia.android.badminton.util.JsonHelper;
import com.welvilia.android.widget.TableRadioGroup;
import com.google.gson.Gson;

import darks.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppressions cover the anonymous Handler subclass held in a field, among other
 * warnings.
 */
@SuppressLint({ "HandlerLeak", "CutPasteId", "InflateParams", "ClickableViewAccessibility" }) public class MainActivity
		extends Activity {
	// The message code that parseAdInfo uses to hand the parsed ad list to the handler, which
	// passes it to the slider on the main thread.
	private static final int AD_ITEMS_LOADED = 0x2000;
	// A request code that onActivityResult compares against, apart from the device-list request.
	private static final int SELECT_MEMBER_SHEET = 0x3000;
	private static final String TAG = "MainActivity";
	// Indexed by set number to build the end-of-set title, so only set numbers 0 to 7 can be
	// shown; for example set 2 gives "二".
	private static final String[] CN_SET = { "零", "一", "二", "三", "四", "五", "六", "七" };
	private Logger logger = Logger.getLogger(MainActivity.class);

	// Address of the selected device. The device callbacks compare event addresses against it to
	// ignore other devices, and it is saved in instance state so init can reconnect.
	private String currentBluetoothAddress;
	private String currentBluetoothName;

	private SettingDialog settindDlg = null;
	private PlayerDialog playerDialog = null;

	private AdSliderManager adSliderMgr = null;
	private BreakDialog breakDlg = null;

	// manager
	private SettingManager settingMgr = null;
	private PlayerManager playerManager = null;
	private AdvanceSetting advanceSetting = null;

	private RaceEndDialog raceEndDialog = null;
	private AdvaceSettingDialog advanceDialog = null;
	private AdvanceProtocolDialog advanceProtocolDialog = null;
	private PauseRaceDialog pauseRaceDlg = null;
	private TextView statusView = null;
	// Gate for score taps and undo. commandListner clears it with getAndSet(false) so a tap is
	// handled once, and it stays false while a confirmation or pause dialog is open, until the
	// handling path sets it back to true.
	private AtomicBoolean canAction = new AtomicBoolean(false);
	private DeviceBoard deviceBoard = null;
	// Passed to DeviceBoard.connect and persisted under "device_on_Face", so a recreated activity
	// reconnects the same way.
	private int deviceOnFace = 0;
	// Set counts worked out in boardClickManager. They are fields rather than locals because the
	// confirmation dialog's button handlers read them after boardClickManager has returned.
	int team1Point = 0;
	int team2Point = 0;

	// Side that won the set just finished, 1 or 2 after the position mapping in boardClickManager;
	// it is copied into raceInfo only when a dialog button is pressed.
	int winTeam = 0;

	int lastRaceId = 0;

	// 0 means no race is set up, 1 means players have been entered and no point has been scored
	// yet, 2 means scoring is under way; restartFromRace sets it straight to 2.
	private int playerState = 0;
	// Remaining pause time last reported by the pause dialog. It is saved in instance state so a
	// recreated activity can reopen the countdown where it stopped.
	private int pauseTickTime = 0;

	// Starts true, meaning no race is in progress. The player dialog clears it, the race-end
	// dialog sets it from its argument, and restartFromRace derives it from the stored set counts.
	private boolean isRacingEnd = true;

	// 0 is the pause between sets, which leads to the next set's player dialog. 1 is the mid-set
	// interval, which only re-enables scoring when it closes.
	private int pauseType = 0;

	// Reused by each parseAdInfo call: it is cleared and refilled, then the same list object is
	// sent to the slider.
	private List<AdItem> adviseItemList = new ArrayList<AdItem>();

	// Created on the main thread, so messages sent from device callbacks and the ad-loading thread
	// update the views there.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Button txtStatus = (Button) findViewById(R.id.btn_device);
			switch (msg.what) {
			case ConstKeys.DEVICE_CONNECTED:
				txtStatus.setText("已经连接");
				txtStatus.setTextColor(Color.BLUE);
				statusView.setText("联机设备:" + currentBluetoothAddress + " " + currentBluetoothName);
				statusView.setVisibility(View.VISIBLE);
				break;
			case ConstKeys.DEVICE_CONNECTING:
				txtStatus.setText("正在连接");
				txtStatus.setTextColor(Color.GREEN);
				break;
			case ConstKeys.DEVICE_DISCONNECTING:
				txtStatus.setText("正在断开");
				txtStatus.setTextColor(Color.GREEN);
				break;
			case ConstKeys.DEVICE_DISCONNECT:
				txtStatus.setText("连接设备");
				txtStatus.setTextColor(Color.BLACK);
				statusView.setText("脱机设备:" + currentBluetoothAddress + " " + currentBluetoothName);
				break;
			// msg.obj is the list that parseAdInfo placed in the message.
			case AD_ITEMS_LOADED:
				adSliderMgr.setItems((List<AdItem>) msg.obj);
				break;
			// Codes not matched above, including any code not listed here, put the device button
			// back to its idle label and colour.
			default:
				txtStatus.setText("连接设备");
				txtStatus.setTextColor(Color.BLACK);
			}

			Log.i(TAG, "handler Device message " + msg.what);
		}
	};
	// Receives the advanced settings when that dialog finishes and sends the device and vendor
	// names to the board.
	private OnAdvanceDialogListener onAdvanceDialogListener = new OnAdvanceDialogListener() {

		@Override
		public void onShow(View popView) {
		}

		@Override
		public void onFinish(AdvanceSetting advance) {
			advanceSetting = advance;
			String deviceName = advanceSetting.getDeviceName();
			// Makes sure the fixed prefix appears only once: a name "X1" is sent as "HNQX" + "X1",
			// while a name that already starts with the prefix is sent unchanged.
			if (!deviceName.startsWith("HNQX"))
				deviceName = "HNQX" + deviceName;
			deviceBoard.postVendorInfo(deviceName, advanceSetting.getVendorName());
		}
	};

	// Translates DeviceBoard connection events into handler messages. Events for any address other
	// than currentBluetoothAddress are dropped, so a stale or foreign device cannot change the
	// status text.
	private DeviceBoardCallback deviceBoardCallback = new DeviceBoardCallback() {

		@Override
		public void onPostPort(int port) {
		}

		@Override
		public void onConnnected(BluetoothDevice btDevice) {
			if (btDevice.getAddress().equals(currentBluetoothAddress)) {
				handler.sendEmptyMessage(ConstKeys.DEVICE_CONNECTED);
				// On a reconnect in the middle of a race, the last score and the settings are
				// re-sent after 500 ms so the device shows the live state again.
				if (!isRacingEnd && playerInfo != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							deviceBoard.sendLastScore();
							deviceBoard.postSettingInfo(settingInfo, playerInfo);
						}
					}, 500);
				}
			}
		}

		@Override
		public void onDisconnected(BluetoothDevice btDevice) {
			if (btDevice.getAddress().equals(currentBluetoothAddress))
				handler.sendEmptyMessage(ConstKeys.DEVICE_DISCONNECT);
		}

		@Override
		public void onConnnecting(BluetoothDevice btDevice) {
			if (btDevice.getAddress().equals(currentBluetoothAddress))
				handler.sendEmptyMessage(ConstKeys.DEVICE_CONNECTING);
		}

		@Override
		public void onDisconnecting(BluetoothDevice btDevice) {
			if (btDevice.getAddress().equals(currentBluetoothAddress))
				handler.sendEmptyMessage(ConstKeys.DEVICE_DISCONNECTING);
		}

	};

	// Relays the "message" extra of the broadcast straight to the device. It is registered in
	// onResume and removed in onPause, so it only works while the activity is in the foreground.
	private BroadcastReceiver advanceProtocolReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (deviceBoard != null)
				deviceBoard.sendMessage(intent.getStringExtra("message"));
		}
	};

	// Shows a toast saying that writing to the device failed whenever that broadcast arrives.
	private BroadcastReceiver deviceRequestReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			showToast("向设备发送数据失败.请检查与设备连接是否正常");
		}
	};
	// Triple-tap detector for the advanced settings dialog. The first tap schedules a reset after
	// 500 ms on the Timer thread. The third tap inside that window pushes the count to 3, which is
	// more than 2, and opens the dialog; further taps in the same window open it again. When the
	// reset runs, started and the count go back to false and 0.
	private View.OnClickListener onAdvanceClickListener = new View.OnClickListener() {
		private int advanceClickCnt = 0;
		private Timer timer = new Timer();
		private boolean started = false;

		@Override
		public void onClick(View v) {
			advanceClickCnt++;
			if (advanceClickCnt > 2)
				advanceDialog.show();
			// Only the first tap of a window schedules a reset, so taps that follow do not push
			// the deadline back.
			if (!started) {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						started = false;
						advanceClickCnt = 0;
					}
				}, 500);

			}
			started = true;
		}

	};

	// The same 500 ms triple-tap detection as above, here opening the protocol dialog from the
	// shuttle image.
	private View.OnClickListener onAdvanceProtocolClickListener = new View.OnClickListener() {
		private int advanceClickCnt = 0;
		private Timer timer = new Timer();
		private boolean started = false;

		@Override
		public void onClick(View v) {
			advanceClickCnt++;
			if (advanceClickCnt > 2)
				advanceProtocolDialog.show();
			if (!started) {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						started = false;
						advanceClickCnt = 0;
					}
				}, 500);

			}
			started = true;
		}

	};

	// Current settings, read by nearly every scoring step; it is loaded in init and replaced
	// whenever the setting dialog closes.
	private SettingInfo settingInfo = null;
	// The most recent score row of the current set. Each tap mutates it and replaces it with the
	// saved copy that scoreInfoDao.save returns.
	private ScoreInfo scoreInfo = null;
	// Lineup of the current set. Its position value (0 or 1) decides which stored team is shown as
	// the left side, in the winner mapping and in the score text.
	private PlayerInfo playerInfo = null;

	private RaceInfo raceInfo = null;
	private PlayerInfoDao playerInfoDao = null;

	private RaceInfoDao raceInfoDao = null;

	private ScoreInfoDao scoreInfoDao = null;
	private RaceResultDao raceResultDao = null;

	private ScoreFileCreator scoreFileCreator = null;

	// True only when the activity is rebuilt from its own saved state. It then reconnects the
	// device, skips the "continue race" prompt and reopens the saved dialog.
	private boolean restoreFromApp = false;

	// open dialog: 0 setting, 1 player, 2 race end, 3 pause, -1 none
	private int popDlgType = -1;

	// Score rows of the current set, in order. Index 0 is the 0-0 starting row, so undo needs at
	// least two entries and never removes the starting row.
	private List<ScoreInfo> scores = null;

	private boolean onclicking = false;

	// type 0 is the pause between sets and type 1 is the mid-set interval. Closing a type 0 pause
	// advances the set number and opens the player dialog for the next set; closing a type 1 pause
	// just re-enables scoring.
	private OnPauseDialogListener onPauseDialogListener = new OnPauseDialogListener() {

		@Override
		public void onShow(View popView, int type) {
			if (type == 0) {
				if (raceInfo != null)
					Log.i(TAG, "on close timer for set NO.:" + raceInfo.getSetNo());
				// Clears the set-end display before the countdown between sets.
				playerManager.clearEndInfo(false);
			}
			popDlgType = 3;
			pauseType = type;

		}

		@Override
		public void onClose(int type) {
			popDlgType = -1;
			if (type == 0) {
				if (raceInfo != null) {
					// Increments the set number in memory only. The player dialog's onClose then
					// either updates this race or starts a new one when the number exceeds maxSet.
					raceInfo.setSetNo(raceInfo.getSetNo() + 1);
					Log.i(TAG, "current setNo:" + raceInfo.getSetNo());
				}
				Log.i(TAG, "show player dialog by pause dialog close");
				playerDialog.show(scoreInfo, settingInfo.isChangeBoard(), false);
			} else
				canAction.set(true);

		}

		@Override
		public void onTick(int tickTime) {
			pauseTickTime = tickTime;

		}

	};

	// Forfeit dialog, opened from the setting button during a race. It fills in the team and
	// player names, and records the forfeit when a team is chosen.
	private OnBreakDialogListener onBreakDialogListener = new OnBreakDialogListener() {

		@Override
		public void onShow(View popView) {
			// Odd race type codes are treated as doubles here and in the other dialogs, so types 1
			// and 3 show both player names of each pair joined by "&".
			boolean doublesFlag = raceInfo.getRaceType() % 2 == 1;
			((Button) popView.findViewById(R.id.team1_forgive)).setText("");
			String term1Player = playerInfo.getPlayer1Name();
			String term2Player = playerInfo.getPlayer3Name();
			if (doublesFlag) {
				term1Player = term1Player + " & " + playerInfo.getPlayer2Name();
				term2Player = term2Player + " & " + playerInfo.getPlayer4Name();
			}

			((TextView) popView.findViewById(R.id.team1_player_name)).setText(term1Player);
			((TextView) popView.findViewById(R.id.team2_player_name)).setText(term2Player);
			((Button) popView.findViewById(R.id.team1_forgive)).setText(playerInfo.getTeam1Name() + " 弃权");
			((Button) popView.findViewById(R.id.team2_forgive)).setText(playerInfo.getTeam2Name() + " 弃权");
		}

		@Override
		public void onClose() {
			// Closing without choosing a team clears any forfeit flag and lets scoring resume.
			raceInfo.setGiveupTeam(0);
			canAction.set(true);
		}

		@Override
		public void onBreakRace(int forgiveTeam) {

			// Stored as a non-zero flag, not a team number. The race-end dialog only tests whether
			// it is non-zero.
			raceInfo.setGiveupTeam(1);

			// The forfeiting team index is mapped through the lineup position. With position 0 a
			// forfeit by team 0 makes side 2 the winner; with position 1 the same forfeit makes
			// side 1 the winner.
			if (playerInfo.getPosition() == 0)
				raceInfo.setWinTeam(forgiveTeam == 0 ? 2 : 1);
			else
				raceInfo.setWinTeam(forgiveTeam == 0 ? 1 : 2);
			// End time is stored in whole seconds since the epoch.
			raceInfo.setEndTime(System.currentTimeMillis()/1000);
			raceInfoDao.update(raceInfo);
			deviceBoard.postEndRace(scoreInfo);
			// The score file is written on a background thread, and the race-end dialog is shown
			// with true so the race is treated as over.
			buildScoreFile(raceInfo.getId());
			raceEndDialog.show(true);
		}

	};
	// Builds the end-of-set or end-of-race summary and then decides what follows. After a race end
	// the dialog clears the race state; after a set end it shows the between-set pause or goes
	// straight to the next set.
	private OnRaceEndDialogListener onRaceEndDialogListener = new OnRaceEndDialogListener() {

		@Override
		public void onShow(View popView, boolean raceEnd) {
			popDlgType = 2;
			isRacingEnd = raceEnd;
			boolean winLeft = false;
			StringBuffer winterPlayerSb = new StringBuffer();
			StringBuffer scoreSb = new StringBuffer();
			String title = "比赛结束";
			if (!isRacingEnd) {
				// Set titles use scoreInfo's set number, so it must be 0 to 7 to index CN_SET.
				title = "第" + CN_SET[scoreInfo.getSetNo()] + "局比赛结束";
			}
			String giveUpTeam = "";
			((TextView) popView.findViewById(R.id.txt_race_state_tip)).setText(title);
			String winTeamName;
			if (isRacingEnd) {
				// For a race end the full list of stored set results is loaded. The lineup is
				// reloaded as well, because onFinish will set playerInfo to null.
				List<RaceResult> raceResults = raceResultDao.list(scoreInfo.getRaceId());
				playerInfo = playerInfoDao.load(raceInfo.getRaceId(), raceInfo.getSetNo());

				// winTeam 1 or 2 decides the winner directly, as set by a forfeit or a confirmed
				// final point. Any other value falls back to comparing set counts from the side
				// that the lineup position places on the left.
				switch (raceInfo.getWinTeam()) {
				case 1:
					winLeft = true;
					break;
				case 2:
					winLeft = false;
					break;
				default:
					// Example: position 0 with set counts 2 and 1 gives winLeft true; position 1
					// with the same counts compares team2 first and gives false.
					if (playerInfo.getPosition() == 0) {
						if (scoreInfo.getTeam1Point() > scoreInfo.getTeam2Point())
							winLeft = true;
						else
							winLeft = false;
					} else {
						if (scoreInfo.getTeam2Point() > scoreInfo.getTeam1Point())
							winLeft = true;
						else
							winLeft = false;
					}
				}

				// Only a race-level forfeit fills giveUpTeam, naming the losing pair or player.
				// The winner text always names the other side and is chosen through the same
				// position test.
				if (winLeft) {
					if (raceInfo.getRaceType() % 2 == 1) {
						if (playerInfo.getPosition() == 0) {
							if (raceInfo.getGiveupTeam() != 0)
								giveUpTeam = playerInfo.getPlayer3Name() + "&" + playerInfo.getPlayer4Name() + " 弃权";
							winterPlayerSb.append(playerInfo.getPlayer1Name() + "&" + playerInfo.getPlayer2Name()
									+ " 胜");
						} else {
							if (raceInfo.getGiveupTeam() != 0)
								giveUpTeam = playerInfo.getPlayer1Name() + "&" + playerInfo.getPlayer2Name() + " 弃权";
							winterPlayerSb.append(playerInfo.getPlayer3Name() + "&" + playerInfo.getPlayer4Name()
									+ " 胜");
						}
					} else {
						if (playerInfo.getPosition() == 0) {
							if (raceInfo.getGiveupTeam() != 0)
								giveUpTeam = playerInfo.getPlayer3Name() + " 弃权";
							winterPlayerSb.append(playerInfo.getPlayer1Name() + " 胜");
						} else {
							if (raceInfo.getGiveupTeam() != 0)
								giveUpTeam = playerInfo.getPlayer1Name() + " 弃权";
							winterPlayerSb.append(playerInfo.getPlayer3Name() + " 胜");
						}
					}

					// Each stored set result adds an "a比b " pair. The pair is swapped for results
					// whose own position is 1, so each set is read from the same side even after
					// ends change.
					for (RaceResult result : raceResults) {

						if (result.getPosition() == 0)
							scoreSb.append(result.getTeam1Score() + "比" + result.getTeam2Score() + " ");
						else
							scoreSb.append(result.getTeam2Score() + "比" + result.getTeam1Score() + " ");
					}

					if (playerInfo.getPosition() == 0)
						winTeamName = playerInfo.getTeam1Name();
					else
						winTeamName = playerInfo.getTeam2Name();

				} else {
					if (raceInfo.getRaceType() % 2 == 1) {
						if (playerInfo.getPosition() == 0) {
							if (raceInfo.getGiveupTeam() != 0)
								giveUpTeam = playerInfo.getPlayer1Name() + "&" + playerInfo.getPlayer2Name() + " 弃权";
							winterPlayerSb.append(playerInfo.getPlayer3Name() + "&" + playerInfo.getPlayer4Name()
									+ " 胜");
						} else {
							if (raceInfo.getGiveupTeam() != 0)
								giveUpTeam = playerInfo.getPlayer3Name() + "&" + playerInfo.getPlayer4Name() + " 弃权";
							winterPlayerSb.append(playerInfo.getPlayer1Name() + "&" + playerInfo.getPlayer2Name()
									+ " 胜");
						}
					} else {
						if (playerInfo.getPosition() == 0) {
							if (raceInfo.getGiveupTeam() != 0)
								giveUpTeam = playerInfo.getPlayer1Name() + " 弃权";
							winterPlayerSb.append(playerInfo.getPlayer3Name() + " 胜");
						} else {
							if (raceInfo.getGiveupTeam() != 0)
								giveUpTeam = playerInfo.getPlayer3Name() + " 弃权";
							winterPlayerSb.append(playerInfo.getPlayer1Name() + " 胜");
						}
					}

					if (playerInfo.getPosition() == 0)
						winTeamName = playerInfo.getTeam2Name();
					else
						winTeamName = playerInfo.getTeam1Name();

					// The loser branch uses the opposite order to the winner branch above, so here
					// the pair is swapped when a result's position is 0.
					for (RaceResult result : raceResults) {

						if (result.getPosition() == 0)
							scoreSb.append(result.getTeam2Score() + "比" + result.getTeam1Score() + " ");
						else
							scoreSb.append(result.getTeam1Score() + "比" + result.getTeam2Score() + " ");
					}

				}
			} else {
				// After a single set the winner comes only from winTeam: 2 means the right side,
				// and any other value counts as the left.
				winLeft = true;

				if (raceInfo.getWinTeam() == 2)
					winLeft = false;
				Log.i(TAG, "win team " + winLeft);
				if (winLeft) {
					if (raceInfo.getRaceType() % 2 == 1) {
						if (playerInfo.getPosition() == 0)
							winterPlayerSb.append(playerInfo.getPlayer1Name() + "&" + playerInfo.getPlayer2Name()
									+ " 胜");
						else
							winterPlayerSb.append(playerInfo.getPlayer3Name() + "&" + playerInfo.getPlayer4Name()
									+ " 胜");
					} else {
						if (playerInfo.getPosition() == 0)
							winterPlayerSb.append(playerInfo.getPlayer1Name() + " 胜");
						else
							winterPlayerSb.append(playerInfo.getPlayer3Name() + " 胜");
					}

					// In set 1 only the rally score is shown. Later sets add the set counts; for
					// example set 2 at position 0 with scores 21 and 18 and counts 1 and 1 gives
					// "21比18 局数 1比1".
					if (raceInfo.getSetNo() == 1) {
						if (playerInfo.getPosition() == 0)
							scoreSb.append(scoreInfo.getTeam1Score() + "比" + scoreInfo.getTeam2Score());
						else
							scoreSb.append(scoreInfo.getTeam2Score() + "比" + scoreInfo.getTeam1Score());
					} else {
						if (playerInfo.getPosition() == 0)
							scoreSb.append(scoreInfo.getTeam1Score() + "比" + scoreInfo.getTeam2Score() + " 局数 "
									+ scoreInfo.getTeam1Point() + "比" + scoreInfo.getTeam2Point());
						else
							scoreSb.append(scoreInfo.getTeam2Score() + "比" + scoreInfo.getTeam1Score() + " 局数 "
									+ scoreInfo.getTeam2Point() + "比" + scoreInfo.getTeam1Point());
					}

					if (playerInfo.getPosition() == 0)
						winTeamName = playerInfo.getTeam1Name();
					else
						winTeamName = playerInfo.getTeam2Name();

				} else {

					if (raceInfo.getRaceType() % 2 == 1) {
						if (playerInfo.getPosition() == 0)
							winterPlayerSb.append(playerInfo.getPlayer3Name() + "&" + playerInfo.getPlayer4Name()
									+ " 胜");
						else
							winterPlayerSb.append(playerInfo.getPlayer1Name() + "&" + playerInfo.getPlayer2Name()
									+ " 胜");
					} else {
						if (playerInfo.getPosition() == 0)
							winterPlayerSb.append(playerInfo.getPlayer3Name() + " 胜");
						else
							winterPlayerSb.append(playerInfo.getPlayer1Name() + " 胜");
					}
					if (raceInfo.getSetNo() == 1) {
						if (playerInfo.getPosition() == 0)
							scoreSb.append(scoreInfo.getTeam2Score() + "比" + scoreInfo.getTeam1Score());
						else
							scoreSb.append(scoreInfo.getTeam1Score() + "比" + scoreInfo.getTeam2Score());
					} else {
						if (playerInfo.getPosition() == 0)
							scoreSb.append(scoreInfo.getTeam2Score() + "比" + scoreInfo.getTeam1Score() + " 局数  "
									+ scoreInfo.getTeam2Point() + "比" + scoreInfo.getTeam1Point());
						else
							scoreSb.append(scoreInfo.getTeam1Score() + "比" + scoreInfo.getTeam2Score() + " 局数  "
									+ scoreInfo.getTeam1Point() + "比" + scoreInfo.getTeam2Point());
					}

					if (playerInfo.getPosition() == 0)
						winTeamName = playerInfo.getTeam2Name();
					else
						winTeamName = playerInfo.getTeam1Name();

				}
			}

			((TextView) popView.findViewById(R.id.txt_winner_term)).setText(winTeamName);
			((TextView) popView.findViewById(R.id.txt_race_score)).setText(scoreSb.toString());
			((TextView) popView.findViewById(R.id.txt_winner_player)).setText(winterPlayerSb.toString());
			((TextView) popView.findViewById(R.id.txt_giveup_term)).setText(giveUpTeam);
			// The forfeit row is only visible when giveUpTeam was filled, which can only happen in
			// the race-end branch with a forfeit recorded.
			popView.findViewById(R.id.layout_giveup_term).setVisibility(giveUpTeam.length() > 0 ? View.VISIBLE
					: View.GONE);

		}

		// Order matters here: the race row is saved before the in-memory objects are cleared, and
		// the set numbering done by the pause path depends on raceInfo still being set when the
		// race continues.
		@Override
		public void onFinish(View popView, boolean raceEnd) {
			popDlgType = -1;
			changeButtonAction(!raceEnd);
			// State 0 is written to the race row only when the whole race is over.
			if (raceEnd)
				raceInfo.setState(0);
			raceInfoDao.update(raceInfo);

			playerManager.clearEndInfo(raceEnd);
			// After a race end the race, lineup and score objects are dropped, so the next player
			// dialog creates a new race row.
			if (isRacingEnd) {
				playerState = 0;
				raceInfo = null;
				playerInfo = null;
				scoreInfo = null;
				playerState = 0;
			} else
				Log.i(TAG, "current setNo:" + raceInfo.getSetNo());

			scores.clear();
			if (raceEnd) {
				canAction.set(true);
			} else if (settingInfo.getEnablePauseTime() == 0) {

				int tickTime = settingInfo.getPauseTime();
				pauseRaceDlg.show(tickTime, 0);
			} else
				onPauseDialogListener.onClose(0);

		}

	};
	// Copies settingInfo into the setting dialog's controls and, when the dialog closes, stores
	// and applies the new settings.
	private OnSettingDialogListener onSettingDialogLister = new OnSettingDialogListener() {
		@Override
		public void onShow(View popView) {
			popDlgType = 0;
			TableRadioGroup raceTypeGroup = (TableRadioGroup) popView.findViewById(R.id.race_type_radiogroup);
			// Race type codes map to radio buttons without a numeric match: 0→type_race_3,
			// 1→type_race_0, 2→type_race_4, 3→type_race_1, 5→type_race_2. Any other code leaves
			// the group unchecked.
			switch (settingInfo.getRaceType()) {
			case 0:
				raceTypeGroup.check(R.id.type_race_3);
				break;
			case 1:
				raceTypeGroup.check(R.id.type_race_0);
				break;
			case 2:
				raceTypeGroup.check(R.id.type_race_4);
				break;
			case 3:
				raceTypeGroup.check(R.id.type_race_1);
				break;
			case 5:
				raceTypeGroup.check(R.id.type_race_2);
				break;
			default:
				break;
			}

			RadioGroup radioGroup = (RadioGroup) popView.findViewById(R.id.set_num_radiogroup);
			switch (settingInfo.getSet()) {
			case 1:
				radioGroup.check(R.id.set1);
				break;
			case 3:
				radioGroup.check(R.id.set3);
				break;
			case 5:
				radioGroup.check(R.id.set5);
				break;
			default:
				break;
			}

			radioGroup = (RadioGroup) popView.findViewById(R.id.set_point_radiogroup);
			// Points of 15, 21 or 31 select a fixed button. Any other value selects the custom
			// option and enables the text field with that number in it.
			switch (settingInfo.getPoint()) {
			case 15:
				radioGroup.check(R.id.point15);
				break;
			case 21:
				radioGroup.check(R.id.point21);
				break;
			case 31:
				radioGroup.check(R.id.point31);
				break;
			default:
				radioGroup.check(R.id.point0);
				EditText editor = (EditText) popView.findViewById(R.id.point_edit);
				editor.setEnabled(true);
				editor.setText(String.valueOf(settingInfo.getPoint()));
				break;
			}

			// The deuce cap field is editable only when deuce is on and the point setting is not
			// 31. The change-ends branch below disables it again for 31.
			radioGroup = (RadioGroup) popView.findViewById(R.id.duce_radiogroup);
			EditText editText = (EditText) popView.findViewById(R.id.duce_max_point);
			editText.setEnabled(false);
			if (settingInfo.isDuce()) {
				radioGroup.check(R.id.duce_on);
				if (settingInfo.getPoint() != 31)
					editText.setEnabled(true);
			} else
				radioGroup.check(R.id.duce_off);

			editText.setText(String.valueOf(settingInfo.getDuceMaxPoint()));

			radioGroup = (RadioGroup) popView.findViewById(R.id.change_ends_radiogroup);
			if (settingInfo.isChangeBoard()) {
				radioGroup.check(R.id.change_ends_on);

				if (settingInfo.getPoint() == 31)
					editText.setEnabled(false);
			} else
				radioGroup.check(R.id.change_ends_off);

			((EditText) popView.findViewById(R.id.judger)).setText(String.valueOf(settingInfo.getJudger()));

			((EditText) popView.findViewById(R.id.sender_judger)).setText(String.valueOf(settingInfo.getSenderJudger()));

			((EditText) popView.findViewById(R.id.name)).setText(String.valueOf(settingInfo.getName()));

			((EditText) popView.findViewById(R.id.code)).setText(String.valueOf(settingInfo.getCode()));

			((EditText) popView.findViewById(R.id.master_judger)).setText(String.valueOf(settingInfo.getMasterJudger()));
			((CheckBox) popView.findViewById(R.id.end_set_chk)).setChecked(settingInfo.getEndSet() == 1);

			((EditText) popView.findViewById(R.id.ground_code)).setText(String.valueOf(settingInfo.getGroundCode()));

			((EditText) popView.findViewById(R.id.end_set_point)).setText(String.valueOf(settingInfo.getEndSetPoint()));

			((EditText) popView.findViewById(R.id.end_set_max_point)).setText(String.valueOf(settingInfo.getEndSetMaxPoint()));

			((EditText) popView.findViewById(R.id.pause_time_txt)).setText(String.valueOf(settingInfo.getPauseTime()));

			((EditText) popView.findViewById(R.id.set_pause_time)).setText(String.valueOf(settingInfo.getSetPauseTime()));

			((CheckBox) popView.findViewById(R.id.pause_time_chk)).setChecked(settingInfo.getEnablePauseTime() == 0);

			((CheckBox) popView.findViewById(R.id.set_pause_time_chk)).setChecked(settingInfo.getEnableSetPauseTime() == 0);
		}

		// The settings are persisted as JSON under "context", which init reads back on the next
		// start, before the board is re-initialised with them.
		@Override
		public void onClose(SettingInfo setting) {
			popDlgType = -1;

			settingMgr.updateInfo(setting);
			getSharedPreferences().edit().putString("context", JsonHelper.toJson(setting)).commit();

			settingInfo = setting;
			playerManager.initBoard(setting);

		}

		@Override
		public void onCommand(View action) {
		}
	};

	// Starts each set. onShow shows or hides the second player of each pair, and onClose creates
	// or continues the race, saves the lineup and the 0-0 row, and tells the device that play has
	// begun.
	private OnPlayerDialogListener onPlayerDialogListener = new OnPlayerDialogListener() {
		@Override
		public void onShow(View popView) {
			popDlgType = 1;
			if (settingInfo.getRaceType() % 2 == 1) {
				popView.findViewById(R.id.player2Name).setVisibility(View.VISIBLE);
				popView.findViewById(R.id.player4Name).setVisibility(View.VISIBLE);
				popView.findViewById(R.id.player2Service).setVisibility(View.VISIBLE);
				popView.findViewById(R.id.player4Service).setVisibility(View.VISIBLE);
			} else {
				popView.findViewById(R.id.player2Name).setVisibility(View.GONE);
				popView.findViewById(R.id.player4Name).setVisibility(View.GONE);
				popView.findViewById(R.id.player2Service).setVisibility(View.GONE);
				popView.findViewById(R.id.player4Service).setVisibility(View.GONE);
			}
		}

		@Override
		public void onClose(PlayerInfo player) {
			// From here a race counts as in progress and the buttons switch to race mode.
			isRacingEnd = false;
			changeButtonAction(true);
			popDlgType = -1;

			scores.clear();
			boolean createScore = false;

			// A missing score, or a first set still at 0-0, means the players are being re-entered
			// before play starts. That set's score and lineup rows are deleted and the race is
			// recreated below.
			if (scoreInfo == null || scoreInfo != null && scoreInfo.getSetNo() == 1 && scoreInfo.getTeam1Score() == 0
					&& scoreInfo.getTeam2Score() == 0) {
				createScore = true;
			}

			if (createScore) {
				if (raceInfo != null) {
					scoreInfoDao.delete(raceInfo, raceInfo.getSetNo());
					playerInfoDao.delete(raceInfo, raceInfo.getSetNo());
					raceInfo = null;
				}
			}

			// A new race row is saved from the current settings when there is no race, or when the
			// set number has passed maxSet; getLast then reads back the saved row with its id.
			if (raceInfo == null || raceInfo.getSetNo() > raceInfo.getMaxSet()) {
				player.setChanged(false);
				raceInfoDao.save(settingInfo);
				raceInfo = raceInfoDao.getLast();
			} else {
				// A continuing race keeps its row: the forfeit flag is cleared and the device is
				// told that ends change.
				raceInfo.setGiveupTeam(0);
				raceInfoDao.update(raceInfo);
				deviceBoard.postChangeBoard(new Date());
			}

			// For sets after the first, the previous set's lineup supplies the position. If the
			// players changed ends it is flipped; for example a previous position of 1 becomes 0.
			if (raceInfo != null && raceInfo.getSetNo() != 1)
				playerInfo = playerInfoDao.load(raceInfo.getId(), raceInfo.getSetNo() - 1);

			if (playerInfo != null) {
				player.setPosition(playerInfo.getPosition());
				if (player.isChanged()) {
					player.setPosition(playerInfo.getPosition() == 1 ? 0 : 1);
				}

			}

			playerInfo = playerInfoDao.save(raceInfo, player);
			// These locals, separate from the fields of the same names, carry the set counts from
			// the previous set's last score. They are swapped when ends change, so counts of 1 and
			// 0 become 0 and 1.
			int team1Point = 0;
			int team2Point = 0;
			if (raceInfo != null && raceInfo.getSetNo() != 1) {
				RaceInfo param = new RaceInfo();
				param.setRaceId(raceInfo.getRaceId());
				param.setSetNo(raceInfo.getSetNo() - 1);
				scoreInfo = scoreInfoDao.last(param);
			}
			if (scoreInfo != null) {
				if (player.isChanged()) {
					team1Point = scoreInfo.getTeam2Point();
					team2Point = scoreInfo.getTeam1Point();
				} else {
					team1Point = scoreInfo.getTeam1Point();
					team2Point = scoreInfo.getTeam2Point();
				}
			}
			scoreInfo = new ScoreInfo();

			// An odd team1Service value puts service with team 1; an even one gives it to team 2.
			if (playerInfo.getTeam1Service() % 2 == 1) {
				scoreInfo.setTeam(1);
			} else {
				scoreInfo.setTeam(2);
			}

			scoreInfo.setRaceId(raceInfo.getRaceId());
			scoreInfo.setSetNo(raceInfo.getSetNo());
			scoreInfo.setTeam1Point(team1Point);
			scoreInfo.setTeam2Point(team2Point);
			scoreInfo.setTeam1Score(0);
			scoreInfo.setTeam2Score(0);
			// The new row records 0 when ends were changed and 1 otherwise.
			scoreInfo.setPosition(player.isChanged() ? 0 : 1);
			scoreInfo = scoreInfoDao.save(scoreInfo, playerInfo, raceInfo);
			scores.add(scoreInfo);

			playerManager.initScoreBoard(scoreInfo, playerInfo, raceInfo);
			deviceBoard.postSettingInfo(settingInfo, playerInfo);
			// Set 1 is announced to the device as the start of a race, and later sets as the start
			// of a set.
			if (raceInfo.getSetNo() == 1)
				deviceBoard.postStartRace(raceInfo, scoreInfo, new Date());
			else
				deviceBoard.postStartSet(scoreInfo, playerInfo);
			// Midpoint of the set: 21 points give 11 and 15 give 8, or the end-set point in a
			// final set with end-set on. With both scores at 0 the change-ends flag below is false
			// for any non-negative point setting.
			int point = settingInfo.getPoint() / 2 + 1;
			if (raceInfo.getSetNo() == raceInfo.getMaxSet() && settingInfo.getEndSet() == 1)
				point = settingInfo.getEndSetPoint() / 2 + 1;
			boolean changeBoard = raceInfo.getSetNo() == raceInfo.getMaxSet() && player.isChanged()
					&& (scoreInfo.getTeam1Score() >= point || scoreInfo.getTeam2Score() >= point);
			deviceBoard.postScore(scoreInfo, playerInfo, raceInfo, changeBoard, false, false);
			// Scoring only moves to state 2 on the first board tap, so the player dialog can still
			// be reopened until then.
			playerState = 1;

			canAction.set(true);

		}

		@Override
		public void onCommand(View popView) {

		}

	};
	private View container = null;

	// Routes button and board clicks. Board taps and undo are accepted only if they can clear
	// canAction; the setting, history and player actions are chosen by playerState.
	private OnCommandListener commandListner = new OnCommandListener() {

		@Override
		public void onCommand(View view) {
			switch (view.getId()) {
			case R.id.leftScoreBoard:
				if (canAction.getAndSet(false))
					boardClickManager(true);
				break;
			case R.id.rightScoreBoard:
				if (canAction.getAndSet(false))
					boardClickManager(false);
				break;
			case R.id.btn_setting:
				// With no race set up the button opens the settings; during a race it opens the
				// forfeit dialog.
				if (playerState == 0)
					settindDlg.show();
				else
					breakDlg.show();
				break;
			case R.id.btn_device:
				handler.sendEmptyMessage(4097);
				openDeviceList();
				break;
			case R.id.btn_undo:
				if (canAction.getAndSet(false))
					undoScore();
				break;
			case R.id.btn_history:
				if (playerState == 0)
					openRaceHistory();
				break;
			case R.id.playerScoreBoard:
				// The player dialog stays available unless scoring is under way and the current
				// set already has a point beyond its starting row.
				if (!(scores != null && scores.size() >= 2 && playerState == 2)) {
					scores.clear();
					if (playerState == 0)
						playerDialog.clear();
					playerDialog.show(scoreInfo, false, true);
				}

				break;
			default:
				break;
			}
		}

	};
	// The long press opens the member import screen only when no race is set up, and always
	// consumes the event.
	private View.OnLongClickListener onImportMemberClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (playerState == 0) {
				Intent intent = new Intent(MainActivity.this, SheetMemberActivity.class);
				startActivity(intent);
			}
			return true;
		}
	};

	// Removes the last scored rally. The latest row is deleted from the database and from scores,
	// the previous row is reloaded, and its player positions and team flags are copied into the
	// lineup so serve positions roll back before the board and the device are refreshed. canAction
	// is set back to true on every path.
	private void undoScore() {

		if (playerState != 2) {
			showToast("比赛中可用");
			canAction.set(true);
			return;
		}

		int len = this.scores.size();

		if (len > 1) {
			scoreInfoDao.delete(scoreInfo.getId());
			this.scores.remove(len - 1);
			scoreInfo = scoreInfoDao.last(raceInfo);
			playerInfo.setPlayer1Pos(scoreInfo.getPlayer1Pos());
			playerInfo.setPlayer2Pos(scoreInfo.getPlayer2Pos());
			playerInfo.setPlayer3Pos(scoreInfo.getPlayer3Pos());
			playerInfo.setPlayer4Pos(scoreInfo.getPlayer4Pos());

			playerInfo.setTeam1Flag(scoreInfo.getTeam1Flag());
			playerInfo.setTeam2Flag(scoreInfo.getTeam2Flag());
			playerManager.undo(scoreInfo, playerInfo, raceInfo, settingInfo);

			int point = settingInfo.getPoint() / 2 + 1;
			if (raceInfo.getSetNo() == raceInfo.getMaxSet() && settingInfo.getEndSet() == 1)
				point = settingInfo.getEndSetPoint() / 2 + 1;
			// The change-ends test repeats the one in boardClickManager, so the device mirrors the
			// board the same way after an undo.
			boolean changeBoardNow = raceInfo.getSetNo() == raceInfo.getMaxSet() && settingInfo.isChangeBoard()
					&& (scoreInfo.getTeam1Score() >= point || scoreInfo.getTeam2Score() >= point);
			deviceBoard.postScore(scoreInfo, playerInfo, raceInfo, changeBoardNow, false, false);

		}
		canAction.set(true);

	}

	private void openRaceHistory() {
		Intent intent = new Intent(MainActivity.this, RaceHistoryActivity.class);
		startActivity(intent);
	}

	// The current device is disconnected before the list opens, and the list receives the current
	// address. The chosen device comes back in onActivityResult.
	private void openDeviceList() {
		Intent serverIntent = new Intent(this, DeviceListActivity.class);
		deviceBoard.disconnect();
		if (currentBluetoothAddress != null)
			serverIntent.putExtra("device", currentBluetoothAddress);
		startActivityForResult(serverIntent, ConstKeys.REQ_DEVICE_ITEM);
	}

	// Scores one rally for the tapped side. It credits the point, updates the board, checks
	// whether the set is won, and either asks for confirmation to end the set or race, or saves
	// the row and handles the interval and end change. The caller has already cleared canAction,
	// and every path that finishes sets it again or leaves that to a dialog.
	private void boardClickManager(boolean isLeftTeam) {

		if (playerState == 1)
			playerState = 2;
		boolean needRaceEnd = false;
		if (playerState == 2) {
			int point = settingInfo.getPoint() / 2 + 1;
			if (raceInfo.getSetNo() == raceInfo.getMaxSet() && settingInfo.getEndSet() == 1)
				point = settingInfo.getEndSetPoint() / 2 + 1;
			// The flag is tested before the point is added. In the final set with change-ends on,
			// once either score has reached the midpoint the sides on screen are swapped, so a
			// left tap credits team 2.
			boolean changBoardNow = raceInfo.getSetNo() == raceInfo.getMaxSet() && settingInfo.isChangeBoard()
					&& (scoreInfo.getTeam1Score() >= point || scoreInfo.getTeam2Score() >= point);
			if (changBoardNow) {
				if (isLeftTeam) {
					scoreInfo.setTeam2Score(scoreInfo.getTeam2Score() + 1);
					scoreInfo.setTeam(2);
				} else {
					scoreInfo.setTeam1Score(scoreInfo.getTeam1Score() + 1);
					scoreInfo.setTeam(1);
				}
			} else {
				if (isLeftTeam) {
					scoreInfo.setTeam1Score(scoreInfo.getTeam1Score() + 1);
					scoreInfo.setTeam(1);
				} else {
					scoreInfo.setTeam2Score(scoreInfo.getTeam2Score() + 1);
					scoreInfo.setTeam(2);
				}

			}

			playerManager.execute(playerInfo, scoreInfo, raceInfo, changBoardNow, false);
			int team1Score = scoreInfo.getTeam1Score();
			int team2Score = scoreInfo.getTeam2Score();
			int maxPoint = raceInfo.getMaxPoint();
			int maxDuctPoint = raceInfo.getDuceOnPoint();
			// A final set with end-set on uses its own target and cap instead of the race's.
			if (raceInfo.getEndSet() == 1 && raceInfo.getSetNo() == raceInfo.getMaxSet()) {
				maxPoint = raceInfo.getEndSetPoint();
				maxDuctPoint = raceInfo.getEndSetMaxPoint();
			}
			team1Point = scoreInfo.getTeam1Point();
			team2Point = scoreInfo.getTeam2Point();
			// When deuce is on (getDuceOn()==0) a set needs a two-point lead or a side reaching
			// the cap. With a target of 21 and a cap of 30, 21-19 ends it, 21-20 does not, and
			// 30-29 does. When deuce is off, the first side to reach the target wins.
			if (team1Score >= maxPoint || team2Score >= maxPoint) {
				if (raceInfo.getDuceOn() == 0) {
					if (Math.abs(team1Score - team2Score) >= 2 || (team1Score >= maxDuctPoint)
							|| (team2Score >= maxDuctPoint)) {
						if (team1Score > team2Score) {
							team1Point++;
							// The winner is mapped through the lineup position: team 1 ahead at
							// position 0 gives side 1, and at position 1 gives side 2.
							winTeam = playerInfo.getPosition() == 0 ? 1 : 2;
						} else {
							team2Point++;
							winTeam = playerInfo.getPosition() == 0 ? 2 : 1;
						}
						needRaceEnd = true;
					}
				} else {
					if (team1Score > team2Score) {
						team1Point++;
						winTeam = playerInfo.getPosition() == 0 ? 1 : 2;
					} else {
						team2Point++;
						winTeam = playerInfo.getPosition() == 0 ? 2 : 1;
					}
					needRaceEnd = true;
				}

			}

			if (needRaceEnd) {
				// Integer half of the maximum sets. In best of 3 this is 1, so a side with 2 sets
				// ends the race; reaching the last set number also ends it.
				int maxSet = raceInfo.getMaxSet() / 2;
				boolean endRace = team1Point > maxSet || team2Point > maxSet || raceInfo.getSetNo() >= raceInfo.getMaxSet();
				final boolean raceEnd = endRace;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("比赛提醒");
				if (endRace)
					builder.setMessage("是否确定结束本场比赛");
				else
					builder.setMessage("是否确定结束本局比赛");
				final boolean bChanged = changBoardNow;
				// Confirming saves the winning row with the new set counts and tells the device.
				// It then either closes the race (end time, result, score file) or records the set
				// result, and shows the race-end dialog.
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						scoreInfo.setTeam1Point(team1Point);
						scoreInfo.setTeam2Point(team2Point);
						raceInfo.setWinTeam(winTeam);
						scoreInfo = scoreInfoDao.save(scoreInfo, playerInfo, raceInfo);
						scores.add(scoreInfo);
						deviceBoard.postScore(scoreInfo, playerInfo, raceInfo, bChanged, true, raceEnd);

						if (raceEnd) {
							deviceBoard.postEndRace(scoreInfo);
							raceInfo.setEndTime(System.currentTimeMillis()/1000);
							raceInfoDao.update(raceInfo);
							raceResultDao.save(scoreInfo);
							buildScoreFile(raceInfo.getId());

						} else {
							deviceBoard.postEndSet(scoreInfo);
							raceResultDao.save(scoreInfo);
							raceInfoDao.update(raceInfo);
						}

						raceEndDialog.show(raceEnd);
					}
				});
				// Declining still saves the winning row, and undoScore then deletes it and
				// restores the previous row. This works because playerState is 2 here and scores
				// holds at least two rows.
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						scoreInfo.setTeam1Point(team1Point);
						scoreInfo.setTeam2Point(team2Point);
						raceInfo.setWinTeam(winTeam);
						scoreInfo = scoreInfoDao.save(scoreInfo, playerInfo, raceInfo);
						scores.add(scoreInfo);
						undoScore();
						canAction.set(true);

					}
				});

				// The dialog cannot be dismissed without a choice, so canAction cannot stay false
				// without one of the two paths running.
				builder.setCancelable(false);
				builder.create().show();
			} else {
				scoreInfo.setTeam1Point(team1Point);
				scoreInfo.setTeam2Point(team2Point);
				scoreInfo = scoreInfoDao.save(scoreInfo, playerInfo, raceInfo);
				scores.add(scoreInfo);
				deviceBoard.postScore(scoreInfo, playerInfo, raceInfo, changBoardNow, false, false);

				// The interval applies when the tapped side reaches the midpoint exactly while the
				// other side is still below it; for 21 points that is the first side to reach 11.
				// It is skipped once the sides have already been swapped.
				boolean needSetPauseTime = false;
				if (!changBoardNow) {

					if (isLeftTeam) {
						if (point == team1Score && team2Score < point)
							needSetPauseTime = true;

					} else {
						if (point == team2Score && team1Score < point)
							needSetPauseTime = true;

					}
				}
				// With the interval pause enabled, the device is told about the end change first,
				// the type 1 countdown is shown, and then the board sides swap. Scoring stays
				// blocked until the pause closes.
				if (needSetPauseTime && settingInfo.getEnableSetPauseTime() == 0) {
					boolean changBoardFlg = raceInfo.getSetNo() == raceInfo.getMaxSet() && settingInfo.isChangeBoard()
							&& (scoreInfo.getTeam1Score() >= point || scoreInfo.getTeam2Score() >= point);

					if (changBoardFlg)
						deviceBoard.postChangeBoard(new Date());
					pauseRaceDlg.show(settingInfo.getSetPauseTime(), 1);

					if (changBoardFlg) {
						playerManager.exechange(playerInfo, raceInfo, scoreInfo);
					}
				} else {
					// Without a pause, the end change in the final set still happens at the
					// midpoint, and scoring is re-enabled at once.
					if (needSetPauseTime && raceInfo.getSetNo() == raceInfo.getMaxSet() && settingInfo.isChangeBoard()) {
						playerManager.exechange(playerInfo, raceInfo, scoreInfo);
						deviceBoard.postChangeBoard(new Date());
					}
					canAction.set(true);
				}
			}
		} else
			showToast("请先设置选手信息");
	}

	// Writes the score file on a new thread so the UI thread is not blocked; raceId is final so
	// the thread can use it.
	private void buildScoreFile(final int raceId) {
		new Thread() {
			@Override
			public void run() {
				scoreFileCreator.buildFile(raceId);
			}

		}.start();
	}

	private void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// Two-stage 3D flip of the container: a first rotation from start to end around its centre at
	// depth 310, then on completion a second rotation from 270 to 360, with a SwapViews runnable
	// posted to the container's queue.
	private void applyRotation(int position, float start, float end) {

		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;
		final float depthZ = 310.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, depthZ, true);
		rotation.setDuration(ConstKeys.DURATION);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, container.getWidth() / 2.0f,
						container.getHeight() / 2.0f, depthZ, false);
				rotation.setDuration(ConstKeys.DURATION);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new AccelerateInterpolator());

				container.startAnimation(rotation);

				container.post(new SwapViews(MainActivity.this, position));

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});

		container.startAnimation(rotation);
	}

	// The runnable posted by applyRotation after the second half-turn begins; it stores only the
	// position it is given.
	public class SwapViews implements Runnable {
		private int position;

		public SwapViews(Context context, int position) {
			this.position = position;
		}

		public void run() {
		}
	}

	// The race flags and the device are saved before the dialogs are closed, so the value saved
	// for popDlgType is the dialog that was open at that moment and init can reopen it. The keys
	// must match the ones init reads.
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("restore_from_app", true);
		outState.putString("bluetoolthAddress", currentBluetoothAddress);
		outState.putString("bluetoolthName", currentBluetoothName);
		outState.putInt("pop_dlg_type", popDlgType);
		outState.putBoolean("is_racing_end", isRacingEnd);
		outState.putInt("pause_type", pauseType);
		outState.putInt("pause_tick_time", pauseTickTime);
		Log.i(TAG, "onSaveInstanceState");
		if (playerDialog != null) {
			playerDialog.close();
		}

		if (raceEndDialog != null) {
			raceEndDialog.close();
		}

		if (settindDlg != null) {
			settindDlg.close();
		}

		if (pauseRaceDlg != null) {
			pauseRaceDlg.close();
		}

		super.onSaveInstanceState(outState);

	}

	// Keeps the screen on for the whole match, builds the UI through init, and logs the app
	// version name.
	protected void onCreate(android.os.Bundle save) {
		super.onCreate(save);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);

		this.init(save);

		try {
			logger.info("系统启动成功"
					+ (getPackageManager().getPackageInfo(getPackageName(), 0).versionName));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Disconnects only when an address has been recorded, then shuts the board down and
		// removes the protocol dialog's receiver.
		if (currentBluetoothAddress != null && currentBluetoothAddress != "")
			deviceBoard.disconnect();
		deviceBoard.shutdown();
		advanceProtocolDialog.unregisterReceiver();
		super.onDestroy();
	}

	// Restores the saved flags, builds the DAOs, device board, dialogs and managers, loads
	// settings, then checks for a race to resume. advanceSetting must be loaded before
	// loadAdviseConfig because the ad thread reads its address, and settingInfo must exist before
	// the board is initialised.
	private void init(Bundle save) {

		if (save != null) {
			restoreFromApp = save.getBoolean("restore_from_app", false);
			popDlgType = save.getInt("pop_dlg_type", -1);
			isRacingEnd = save.getBoolean("is_racing_end", false);
			pauseType = save.getInt("pause_type", 0);
			pauseTickTime = save.getInt("pause_tick_time", 0);
			// Missing keys give an empty address, which the reconnect test below treats as no
			// device.
			currentBluetoothAddress = save.getString("bluetoolthAddress", "");
			currentBluetoothName = save.getString("bluetoolthName", "");
		}
		statusView = (TextView) findViewById(R.id.txt_status);

		Log.i(TAG, "preview bluetooth address " + currentBluetoothAddress);

		scores = new ArrayList<ScoreInfo>();
		playerInfoDao = new PlayerInfoDao(MainActivity.this);
		raceInfoDao = new RaceInfoDao(MainActivity.this);
		scoreInfoDao = new ScoreInfoDao(MainActivity.this);
		raceResultDao = new RaceResultDao(this);
		// Makes sure the app's data folder exists on external storage.
		File exRoot = Environment.getExternalStorageDirectory();
		File dataDir = new File(exRoot, "ymqfever");
		if (!dataDir.exists())
			dataDir.mkdirs();
		deviceBoard = new DeviceBoard(this, deviceBoardCallback);

		// Only a rebuilt activity with a recorded address reconnects, using the orientation value
		// saved in preferences.
		if (restoreFromApp && currentBluetoothAddress != null && currentBluetoothAddress != "") {
			deviceOnFace = getSharedPreferences().getInt("device_on_Face", 0);
			deviceBoard.connect(currentBluetoothAddress, deviceOnFace);
		}

		// When the board reports the device as disabled, the device button and status line are
		// hidden.
		if (deviceBoard.isDeviceDisabled()) {
			findViewById(R.id.btn_device).setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_device).setVisibility(View.VISIBLE);
			statusView.setText("请选择连接设备");
			statusView.setVisibility(View.VISIBLE);
		}
		advanceProtocolDialog = new AdvanceProtocolDialog(MainActivity.this);

		findViewById(R.id.advance_setting_action).setOnClickListener(onAdvanceClickListener);
		findViewById(R.id.shuttleImage).setOnClickListener(onAdvanceProtocolClickListener);
		findViewById(R.id.playerScoreBoard).setOnLongClickListener(onImportMemberClickListener);
		settindDlg = new SettingDialog(this);
		settindDlg.setOnSettingDialoglistner(onSettingDialogLister);

		playerDialog = new PlayerDialog(this);
		playerDialog.setOnPlayerDialoglistner(onPlayerDialogListener);

		raceEndDialog = new RaceEndDialog(this);
		raceEndDialog.setOnRaceEndDialogListener(onRaceEndDialogListener);

		pauseRaceDlg = new PauseRaceDialog(this);
		pauseRaceDlg.setOnPauseDialogListenre(onPauseDialogListener);

		breakDlg = new BreakDialog(this);
		breakDlg.setOnBreakDialogListener(onBreakDialogListener);

		// load saved settings or fall back to defaults
		SharedPreferences shared = this.getSharedPreferences();
		deviceOnFace = shared.getInt("device_on_Face", 0);
		String json = shared.getString("context", "");
		if (json != null && json != "")
			settingInfo = JsonHelper.toBean(json, SettingInfo.class);
		// Without stored settings the defaults are 15 points, 3 sets, deuce on with cap 20, change
		// ends on, end-set off with 15 and 21, and race type 1, which the dialogs treat as
		// doubles.
		if (settingInfo == null) {
			settingInfo = new SettingInfo();
			settingInfo.setChangeBoard(true);
			settingInfo.setCode("");
			settingInfo.setDuce(true);
			settingInfo.setDuceMaxPoint(20);
			settingInfo.setPoint(15);
			settingInfo.setJudger("");
			settingInfo.setName("");
			settingInfo.setRaceType(1);
			settingInfo.setSenderJudger("");
			settingInfo.setSet(3);
			settingInfo.setEndSet(0);
			settingInfo.setEndSetPoint(15);
			settingInfo.setEndSetMaxPoint(21);
			settingInfo.setGroundCode("");
		}

		// Advanced settings live in a separate preferences file; an empty value gives a new
		// AdvanceSetting.
		json = this.getSharedPreferences("advance_setting", Context.MODE_PRIVATE).getString("content_adv", "");
		if (json != null && json != "")
			advanceSetting = JsonHelper.toBean(json, AdvanceSetting.class);
		else
			advanceSetting = new AdvanceSetting();

		adSliderMgr = new AdSliderManager(this);

		loadAdviseConfig(adSliderMgr);

		ActionManager actionMgr = new ActionManager(this);
		actionMgr.setOnActionButtonListener(commandListner);

		playerManager = new PlayerManager(this);
		playerManager.initBoard(settingInfo);
		playerManager.setOnActionListener(commandListner);

		settingMgr = new SettingManager(this);
		scoreFileCreator = new ScoreFileCreator(this);
		advanceDialog = new AdvaceSettingDialog(this);
		advanceDialog.setListener(onAdvanceDialogListener);
		settingMgr.updateInfo(settingInfo);
		playerManager.initBoard(settingInfo);
		// The race check runs after the board is ready, because restartFromRace replays scores
		// onto it.
		checklastRaceAndRestore();
		// After 500 ms, a rebuilt activity reopens the dialog recorded in popDlgType, passing it
		// the score, the pause time and type, or the race-end flag.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (restoreFromApp) {
					switch (popDlgType) {
					case 1:
						Log.i(TAG, "show player dialog by restore from app");
						playerDialog.show(scoreInfo, settingInfo.isChangeBoard(), false);
						break;
					case 3:
						pauseRaceDlg.show(pauseTickTime, pauseType);
						break;
					case 0:
						settindDlg.show();
						break;
					case 2:
						raceEndDialog.show(isRacingEnd);
						break;
					default:
						break;
					}
				}
			}

		}, 500);
	}

	// The back key asks before leaving. Confirming finishes the activity and ends the process;
	// returning true consumes the key, so the default back action does not run.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					finish();
					System.exit(0);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {

					dialog.dismiss();
				}
			});

			builder.create().show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// Loads the last race row. On a fresh start the user chooses between continuing and a new
	// race; a rebuilt activity continues without asking. With no race the buttons are put in setup
	// mode.
	private void checklastRaceAndRestore() {
		raceInfo = raceInfoDao.getLast();

		if (raceInfo != null) {

			if (!restoreFromApp) {
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle("提示信息");
				build.setMessage("发现上次未结束的比赛，是否继续比赛");
				build.setCancelable(false);
				build.setPositiveButton("继续比赛", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						restartFromRace();
						changeButtonAction(true);
					}
				});
				build.setNegativeButton("新比赛", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Choosing a new race marks the old row with state 2 and saves it, but
						// leaves raceInfo set. The player dialog's onClose then sees no score and
						// deletes that row's current set data before creating a new race.
						raceInfo.setState(2);
						raceInfoDao.update(raceInfo);
						changeButtonAction(false);
					}
				});
				build.show();
			} else {
				restartFromRace();
				changeButtonAction(true);
			}
		} else
			changeButtonAction(false);
	}

	// Rebuilds the board from stored rows. The lineup and all score rows are loaded, row 0 sets up
	// the board, and every later row is replayed through execute with the replay flag true, so
	// positions and display match the last rally.
	private void restartFromRace() {
		if (raceInfo != null) {
			playerState = 2;
			playerInfo = playerInfoDao.load(raceInfo);
			scores = scoreInfoDao.load(raceInfo);
			Gson gson = new Gson();
			Log.d(TAG, gson.toJson(scores));
			if (scores.size() > 0)
				scoreInfo = scores.get(0);
			else
				scoreInfo = new ScoreInfo();
			playerManager.initScoreBoard(scoreInfo, playerInfo, raceInfo);

			int len = scores.size();
			// The midpoint here is point/2 with a strict greater-than, which gives the same
			// threshold as point/2+1 with greater-or-equal: for 21 points, above 10 is 11 or more.
			int point = settingInfo.getPoint() / 2;
			if (settingInfo.getEndSet() == 1)
				point = settingInfo.getEndSetPoint() / 2;
			for (int i = 1; i < len; i++) {
				scoreInfo = scores.get(i);
				boolean changeBoard = raceInfo.getSetNo() == raceInfo.getMaxSet() && settingInfo.isChangeBoard()
						&& (scoreInfo.getTeam1Score() > point || scoreInfo.getTeam2Score() > point);
				playerManager.execute(playerInfo, scoreInfo, raceInfo, changeBoard, true);
			}
			canAction.set(true);

			// The race counts as running only when there is no forfeit and neither set count on
			// the last row is above half the maximum sets; in best of 3, a count of 2 marks it
			// ended.
			int maxSet = raceInfo.getMaxSet() / 2;
			if (raceInfo.getGiveupTeam() == 0 && scoreInfo.getTeam1Point() <= maxSet
					&& scoreInfo.getTeam2Point() <= maxSet) {
				isRacingEnd = false;
				return;
			}

			isRacingEnd = true;
		}
	}

	// The private "race_setting" file holds the settings JSON, the device orientation value and
	// the cached ad config.
	private SharedPreferences getSharedPreferences() {
		return this.getSharedPreferences("race_setting", Context.MODE_PRIVATE);
	}

	// Both receivers are registered here and removed in onPause, so broadcasts only reach the
	// activity while it is in the foreground.
	protected void onResume() {
		registerReceiver(advanceProtocolReceiver, new IntentFilter(
				"com.welvilia.android.badminton.MESSAGE"));
		registerReceiver(deviceRequestReceiver, new IntentFilter("co.welvilia.android.badminton.WRITE_FAILED"));
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
		unregisterReceiver(advanceProtocolReceiver);
		unregisterReceiver(deviceRequestReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ConstKeys.REQ_DEVICE_ITEM) {

			if (resultCode == Activity.RESULT_OK) {
				// A chosen device's orientation value is saved at once. The connection starts
				// after 1 s on the handler, and the address and name are set just before connect.
				final BluetoothDevice device = data.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
				deviceOnFace = data.getExtras().getInt("ON_FACE", 0);
				getSharedPreferences().edit().putInt("device_on_Face", deviceOnFace).commit();
				if (device != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							currentBluetoothAddress = device.getAddress();
							currentBluetoothName = device.getName();
							logger.debug("准备连接计分设备：" + currentBluetoothAddress + " deviceOnFace " + deviceOnFace);
							deviceBoard.connect(currentBluetoothAddress, deviceOnFace);
						}
					}, 1000);

				}

			} else {
				// A cancelled list clears the device, so the connection callbacks ignore further
				// events.
				currentBluetoothAddress = "";
				currentBluetoothName = "";
			}
		} else {
			if (requestCode == SELECT_MEMBER_SHEET) {
				data.getData();

			} else
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// In race mode the setting button is relabelled for event records (it opens the forfeit dialog
	// then), history is hidden and undo is shown; setup mode reverses this.
	private void changeButtonAction(boolean isRacing) {
		Button history = (Button) findViewById(R.id.btn_history);
		Button setBtn = (Button) findViewById(R.id.btn_setting);
		Button undoBtn = (Button) findViewById(R.id.btn_undo);
		if (isRacing) {
			setBtn.setText("事件记录");
			history.setVisibility(View.GONE);
			undoBtn.setVisibility(View.VISIBLE);
		} else {
			setBtn.setText("比赛设置");
			history.setVisibility(View.VISIBLE);
			undoBtn.setVisibility(View.GONE);
		}
	}

	// Turns the ad config JSON into AdItems for the slider. A null input means the fetch failed or
	// there was no network; it falls back to the cached config and then to a built-in one-item
	// config.
	private void parseAdInfo(String info) {
		if (info == null) {
			info = getSharedPreferences().getString("ad_config_result", "");
			if (info == "")
				info = "{\"config\":[{\"icon\":\"assets://ad/default.png\",\"url\":\"http://www.vendor.example/app/download.php\"}]}";
		}

		try {

			// Whatever text is parsed is cached first, so the next failed fetch reuses it.
			getSharedPreferences().edit().putString("ad_config_result", info).commit();
			JSONObject result = new JSONObject(info);
			JSONArray configs = result.getJSONArray("config");
			if (configs.length() > 0) {
				adviseItemList.clear();
				// Entries are added in reverse order; with 3 entries the indices 2, 1 and 0 are
				// added in that order.
				for (int i = configs.length(); i > 0; i--) {
					JSONObject obj = configs.getJSONObject(i - 1);
					AdItem item = new AdItem(obj.getString("icon"), "", obj.getString("url"));
					adviseItemList.add(item);
				}
				// This can run on the network thread, so the list goes to the slider through the
				// handler instead of being set directly.
				Message msg = new Message();
				msg.what = AD_ITEMS_LOADED;
				msg.obj = adviseItemList;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Fetches the ad config from the address in advanced settings on a background thread, only
	// when a network is connected or connecting, with 5 s connect and read timeouts. A 200
	// response with a body is parsed; any other status or an exception falls back to the cached
	// config. With no network the fallback runs at once on the calling thread.
	private void loadAdviseConfig(final AdSliderManager manager) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			new Thread() {
				public void run() {
					try {
						HttpGet httpRequest = new HttpGet(advanceSetting.getAdAddress());
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000); // 请求超时

						// 发出http request并等待http response
						HttpResponse response = httpClient.execute(httpRequest);
						// 如果状态码为200,就是正常返回

						if (response.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils.toString(response.getEntity(), "utf-8");
							if (result != null && result != "")
								parseAdInfo(result);
						} else
							parseAdInfo(null);
					} catch (Exception e) {
						e.printStackTrace();
						parseAdInfo(null);
					}
				}
			}.start();
		} else
			parseAdInfo(null);

	}
}
