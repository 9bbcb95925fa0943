/*
 * Drives a Bluetooth LE scoreboard. Callers queue protocol strings built by RaceProtocol, and a
 * scheduled worker sends one queued message per run by writing it to the data characteristic of
 * the board's GATT service. It then reads that characteristic back for the device's response. A
 * second scheduled task sends a keep-alive carrying the current race state, but only when no
 * command went out since the previous beat. connect posts a delayed handler message that opens the
 * GATT connection, and gattCallback keeps the connected flag in step with it and forwards state
 * changes to DeviceBoardCallback. Device data and read responses go out as broadcasts, and the
 * last score is kept in shared preferences so sendLastScore can queue it again.
 */
package com.welvilia.android.badminton.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.modal.LastScoreInfo;
import com.welvilia.android.badminton.modal.PlayerInfo;
import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.ScoreInfo;
import com.welvilia.android.badminton.modal.SettingInfo;
import com.welvilia.android.badminton.util.JsonHelper;

import darks.log.Logger;

import java.util.Date;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceBoard {
	
	private static String TAG = DeviceBoard.class.getSimpleName();

	/**
	 * Handler message code that makes handleMessage open the GATT connection for bluetoothAddress.
	 */
	private static final int CONNECT_BLUTOOTHDEVICE = 8193;
	
	private Logger logger = Logger.getLogger(DeviceBoard.class);
	
	private Context context = null;

	private String bluetoothAddress = null;
	
	/**
	 * 0 selects the on-face score message in postScore; any other value selects the on-board one.
	 * It is set by connect.
	 */
	private int deviceOnFace = 0;
	
	private DeviceBoardCallback callback = null;

	private boolean connected = false;

	/**
	 * Used as a synchronized monitor to guard connected and bluetoothGatt use across the GATT
	 * callback, both scheduled tasks and disconnect.
	 */
	private Lock lock = new ReentrantLock(true);

	/**
	 * Set in the constructor when BLE is not supported, no manager or adapter is available, or
	 * Bluetooth is off. connect then refuses to connect, and disconnect skips the GATT teardown.
	 */
	private boolean deviceDisabled = false;

	private AlertDialog connectingDialog = null;
	
	/**
	 * Outgoing messages in FIFO order, bounded at 1000. add in postMessageToDevice throws once the
	 * queue is full, and the worker removes one entry per run.
	 */
	private Queue<String> messagePool = new ArrayBlockingQueue<String>(1000);

	private final UUID CMD_LINE_UUID = UUID.fromString("0000FFB1-0000-1000-8000-00805f9b34fb") ; //命令传输通道
	
	private final UUID DATA_LINE_UUID = UUID.fromString("0000FFB2-0000-1000-8000-00805f9b34fb") ; //数据传输通道
	
	/**
	 * Service that holds the command and data characteristics; writePort looks up the data
	 * characteristic under it.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("0000FFB0-0000-1000-8000-00805f9b34fb");
	
	public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	private ScheduledExecutorService scheduleExecutor = null;

	/**
	 * Built with the default constructor, so it runs on the Looper of the thread that created this
	 * object. Both the GATT connect and the delayed post-write read therefore run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CONNECT_BLUTOOTHDEVICE:{
					BluetoothDevice bluetoothDevice = null;
					try {
						bluetoothDevice = bluetoothAdapter
								.getRemoteDevice(bluetoothAddress);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Opens the connection with autoConnect false and replaces bluetoothGatt; all
					// events for it arrive at gattCallback.
					bluetoothGatt = bluetoothDevice.connectGatt(context, false,
							gattCallback);
					break;
				}
				default:
					super.handleMessage(msg);
			}
		}
	};

	private int messageId = 0;

	private boolean isTerminated = false;
	
	/**
	 * Builds the non-cancelable connecting dialog, checks BLE support, and starts both scheduled
	 * tasks at once, so the worker already polls the queue before any connect.
	 */
	public DeviceBoard(Context context, DeviceBoardCallback callback) {
		this.context = context;
		this.callback = callback;
		// 链接中提示框
		connectingDialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = LayoutInflater.from(context);
		connectingDialog.setView(inflater.inflate(
				R.layout.device_conntext_dialog, null));
		connectingDialog.setTitle("连接中");
		connectingDialog.setCancelable(false);
		// 初期化蓝牙相关信息
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			deviceDisabled = true;
		} else {
			bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				deviceDisabled = true;
			} else {
				if (bluetoothManager != null) {
					bluetoothAdapter = bluetoothManager.getAdapter();
				}
				if (bluetoothAdapter == null
						|| !bluetoothAdapter.isEnabled()) {
					deviceDisabled = true;
				}
			}
		}
		Log.i(TAG, "初始化通信模块");
		scheduleExecutor = Executors.newScheduledThreadPool(2); //两个写线程，一个发保活线程，一个在有命令的时候发送命令
		// First heartbeat after 30 s, then every 50 s. The worker starts after 10 ms and runs
		// every 150 ms, so at most about 1000 / 150 ≈ 6.7 messages go out per second.
		scheduleExecutor.scheduleAtFixedRate(this.beatHartTask, 30, 50, TimeUnit.SECONDS);
		scheduleExecutor.scheduleAtFixedRate(this.workerThread, 10, 150, TimeUnit.MILLISECONDS);
	}

	
	/**
	 * Passed to formatNoopMessage by the heartbeat. postStartRace, postEndSet and postEndRace
	 * change it after queueing; postStartSet leaves it unchanged.
	 */
	private int raceState = 1;//初始为1，开始比赛后为2，一局结束后为3，比赛结束后为5
	
	/**
	 * Broadcasts unsolicited device data under the RECEIVE action with the extra "response", as
	 * read responses are.
	 */
	private void sendBroadcast(String msg) {
		Intent intent = new Intent("com.welvilia.android.badminton.RECEIVE");
		intent.putExtra("response", msg);
		context.sendBroadcast(intent);
	}
	
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
		

	/**
	 * Sends msg as default-charset bytes on the data characteristic and returns the
	 * writeCharacteristic result. When not connected or without a GATT, it returns true without
	 * sending. When the characteristic is missing, it returns false. After a successful write it
	 * posts a read of the same characteristic 10 ms later through handler, so the reply reaches
	 * onCharacteristicRead. A failed write triggers a write-failed broadcast.
	 */
	private boolean writePort(String msg) {
		boolean success = false;
		synchronized (lock) {
			if (connected && this.bluetoothGatt != null) {
				byte[] localData = msg.getBytes();
				logger.debug("向蓝牙设备发送数据:" + msg);
				BluetoothGattService service = this.bluetoothGatt.getService(SERVICE_UUID);
				final BluetoothGattCharacteristic characteristic = service.getCharacteristic(DATA_LINE_UUID);
				logger.debug("数据通道标示: " + (characteristic == null));
				if(characteristic!=null){
					characteristic.setValue(localData);
					success = this.bluetoothGatt.writeCharacteristic(characteristic);
					logger.debug("写数据状态:"+success);
					if(success){
						//写入成功读取写入的命令的响应
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								logger.info("post read response from device command");
								if(characteristic!=null){
									bluetoothGatt.readCharacteristic(characteristic);
								}
							}
						}, 10);
					}else{
						Intent intent = new Intent("co.welvilia.android.badminton.WRITE_FAILED");
						context.sendBroadcast(intent);
						logger.debug("想设备写数据失败"+ this.bluetoothGatt.getDevice().getAddress());
					}
				}
			} else {
				success = true;
			}
			return success;
		}
	}
	/**
	 * Set by the worker whenever it takes a message and cleared by each heartbeat. The keep-alive
	 * is sent only if the flag was still false, meaning nothing was sent during the whole
	 * interval.
	 */
	private AtomicBoolean hasMsg = new AtomicBoolean(false);


	/**
	 * Takes at most one message per run and skips empty strings. Every Throwable is caught because
	 * an exception escaping a scheduleAtFixedRate task would cancel all its later runs.
	 */
	private Runnable workerThread = new Runnable() {
		
		@Override
		public void run() {
			try{
				String msg = messagePool.poll();
				if(msg!=null&&!msg.equals("")){
					hasMsg.set(true);
					writePort(msg);
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	};
	
	/**
	 * Holds the same monitor as writePort; synchronized is reentrant, so the nested writePort call
	 * does not block. It catches Throwable for the same reason as the worker.
	 */
	private Runnable beatHartTask = new Runnable() {
		
		@Override
		public void run() {
			synchronized (lock) {	
				try{
					if(connected){
						// 上次心跳以来没有发送过命令时才发送保活消息
						if(!hasMsg.getAndSet(false)){
							writePort(RaceProtocol.formatNoopMessage(raceState));
						}
					}
				}catch(Throwable t){
					t.printStackTrace();
				}
			}
		}
	};
	
	
	public void postStartRace(RaceInfo race, ScoreInfo first,Date now){
		postMessageToDevice(RaceProtocol.formatStartRaceMessage(race, first,now));
		raceState = 2;
	}
	
	public void postEndRace(ScoreInfo info) {
		postMessageToDevice(RaceProtocol.formatEndRace(info));//加入队列
		raceState = 5;
	}
	
	public void postStartSet(ScoreInfo info, PlayerInfo playerInfo) {
		postMessageToDevice(RaceProtocol.formatStartNewSetMessage(info, playerInfo));//加入队列
	}

	public void postEndSet(ScoreInfo info) {
		postMessageToDevice(RaceProtocol.formatEndCurrentSetMessage(info));//加入队列
		raceState = 3;
	}

	public void postChangeBoard(Date now) {
		String msg = RaceProtocol.formatChangeBoard(now);
		postMessageToDevice(msg);
	}
	
	/**
	 * Every post method funnels here. The message is only queued, so callers return before the
	 * device receives anything.
	 */
	private void postMessageToDevice(String msg){
		logger.debug("post message "+msg);
		messagePool.add(msg);
	}
	
	
	/**
	 * formatScoreMessage builds both the on-face and on-board variants. Both are persisted before
	 * the variant matching deviceOnFace is queued.
	 */
	public void postScore(ScoreInfo info,PlayerInfo playerInfo,RaceInfo raceInfo,boolean changeTeamBoard,boolean isSetEnd,boolean isRaceEnd){
		LastScoreInfo scoreInfo=RaceProtocol.formatScoreMessage(info, playerInfo, raceInfo, changeTeamBoard, isSetEnd, isRaceEnd,deviceOnFace==0);
		this.setLastScore(scoreInfo);
		if(deviceOnFace==0){//设备在面
			postMessageToDevice(scoreInfo.getOnfaceMessage());
		}else{
			postMessageToDevice(scoreInfo.getOnBoardMessage());
		}
	}
	
	/**
	 * A null argument clears the stored record; otherwise the record is stored as JSON under
	 * "data". commit writes synchronously.
	 */
	private void setLastScore(LastScoreInfo info){
		if(info==null){
			context.getSharedPreferences("device_last_score", Context.MODE_PRIVATE)
			.edit().clear().commit();
		}else{
			context.getSharedPreferences("device_last_score", Context.MODE_PRIVATE)
			.edit().putString("data",JsonHelper.toJson(info)).commit();
		}
	}
	
	/**
	 * Reads the stored JSON back and queues the variant for the current side, as postScore does:
	 * the on-face message when deviceOnFace is 0, otherwise the on-board one.
	 */
	public void sendLastScore(){
		String lastScoreSting=context.getSharedPreferences("device_last_score", Context.MODE_PRIVATE).getString("data", "");
		logger.debug("即将同步最近的分数信息到设备"+lastScoreSting);
		if(lastScoreSting!=null&&lastScoreSting!=""){
			LastScoreInfo lastScoreInfo=JsonHelper.toBean(lastScoreSting,LastScoreInfo.class);
			if(lastScoreInfo!=null){
				boolean isFaceOnBoard=deviceOnFace==0;
				if(isFaceOnBoard){//设备在面
					postMessageToDevice(lastScoreInfo.getOnfaceMessage());
				}else{
					postMessageToDevice(lastScoreInfo.getOnBoardMessage());
				}
			}
		}
	}

	public boolean isDeviceDisabled() {
		return this.deviceDisabled;
	}

	/**
	 * Ignores events from any device other than bluetoothAddress. A non-success status on a state
	 * change is only logged, unless the link has dropped.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() { //实现接口中的库函数，然后在接口函数中回调

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) { //连接状态改变
			super.onConnectionStateChange(gatt, status, newState);
			if (gatt.getDevice().getAddress().equals(bluetoothAddress)) {
				if (status == BluetoothGatt.GATT_SUCCESS || newState == BluetoothGatt.STATE_DISCONNECTED) {
					logger.debug("蓝牙连接状态切换成功");
					switch (newState) { //判断连接状态
						case BluetoothGatt.STATE_CONNECTING:{ //连接中
							if (callback != null) {
								callback.onConnnecting(gatt.getDevice());
							}
							break;
						}
						// Starts discovery; onServicesDiscovered notifies the callback and sets
						// connected once the data service can be written.
						case BluetoothGatt.STATE_CONNECTED:{ //已连接
							logger.debug("发现服务" + gatt.getDevice().getAddress());
							synchronized (lock) {
								gatt.discoverServices();
							}
							logger.debug("蓝牙已连接");
							break;
						}
						case BluetoothGatt.STATE_DISCONNECTING:{ //断开中
							if (callback != null) {
								callback.onDisconnecting(gatt.getDevice());
							}
							break;
						}
						// Clears connected under the monitor before closing the gatt, so writePort
						// stops sending. The callback is notified afterwards, outside the monitor.
						case BluetoothGatt.STATE_DISCONNECTED:{ //断开了
							synchronized (lock) {
								connected = false;
								gatt.disconnect();
								gatt.close();//关闭gatt会回收资源
							}
							if (callback != null) {
								callback.onDisconnected(gatt.getDevice());
							}
							logger.debug("蓝牙已断开");
							break;
						}
					}
				} else {
					logger.debug("蓝牙连接状态切换失败");
				}
			}

		}

		// Device-initiated notifications are decoded as text and broadcast with the "response"
		// extra.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] localData = characteristic.getValue();
			if (localData != null && localData.length > 0) {
				String response = new String(localData);
				sendBroadcast(response);
				logger.debug("接收到数据:" + response);
			}
		}

		// Responses from the read that writePort posts are broadcast with the "response" extra.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			byte[] localData = characteristic.getValue();
			if(localData != null && localData.length > 0){
				String response = new String(localData);
				logger.debug("接收到数据:" + response);
				Intent intent = new Intent("com.welvilia.android.badminton.RECEIVE");
				intent.putExtra("response", response);
				context.sendBroadcast(intent);
			}
			super.onCharacteristicRead(gatt, characteristic, status);
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if(status == BluetoothGatt.GATT_SUCCESS){
				byte[] localData = characteristic.getValue();
				logger.debug("设备写入数据完成:" + new String(localData) + " lock state" );
				Log.i(TAG, new String(localData));
			}
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) { //连接上之后调用
			if (status != BluetoothGatt.GATT_SUCCESS) {
				super.onServicesDiscovered(gatt, status);
			} else {
				synchronized (lock) {
					if (callback != null) {
						callback.onConnnected(gatt.getDevice());
					}
					connected = true;
				}
			}
		}
	};

	private void setNotification(UUID charaUUID, boolean enable){
	}


    /**
     * Disconnects the GATT only when the manager reports the GATT profile as connected, and closes
     * it in every case; connected is cleared in every case.
     */
    public void disconnect(){
    	synchronized (lock) {
			if (!deviceDisabled && bluetoothAdapter != null
					&& bluetoothGatt != null) {
				int conState = bluetoothManager.getConnectionState(
						bluetoothGatt.getDevice(), BluetoothGatt.GATT);

				if (conState == BluetoothProfile.STATE_CONNECTED) {
					bluetoothGatt.disconnect();
				}
				bluetoothGatt.close();// 关闭gatt会回收资源
			}
			Log.i(TAG, "正在停止服务");
			connected=false;
		}
    }
    
    public void sendMessage(String message){
    	postMessageToDevice(message);
    }
    
	/**
	 * Queues two messages: the device name with index 0, then the vendor name with index 1.
	 */
	public void postVendorInfo(String deviceName,String venderName){
		postMessageToDevice(RaceProtocol.formatVenderInfo(deviceName,0));
		postMessageToDevice(RaceProtocol.formatVenderInfo(venderName,1));
	}

	/**
	 * Queues each string from formatSetting in the order it is returned.
	 */
	public void postSettingInfo(SettingInfo setting,PlayerInfo player){
		for(String msg : RaceProtocol.formatSetting(setting, player)){
			postMessageToDevice(msg);
		}
	}
	
	/**
	 * Stops both scheduled tasks first, interrupting a running one, and then disconnects. Messages
	 * still queued are never sent.
	 */
	public void shutdown(){
		if(scheduleExecutor!=null){
			scheduleExecutor.shutdownNow();
		}
		disconnect();
		Log.i(TAG, "disconnected");
	}

	/**
	 * Returns true once the connect is scheduled, which does not mean it is connected. It checks
	 * the address format, closes any previous GATT, and has the handler connect 500 ms later.
	 * deviceOnFace is updated even when the address is invalid.
	 */
	public boolean connect(String bluetoothAddress, int deviceOnFace) {
		this.deviceOnFace=deviceOnFace;
		boolean result = false;
		if (BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
			if (!deviceDisabled) {
				logger.debug("连接蓝牙设备" + bluetoothAddress);
				if (bluetoothGatt != null) {
					logger.debug("尝试断开之前的设备连接"
							+ bluetoothGatt.getDevice().getAddress());
					bluetoothGatt.disconnect();
						bluetoothGatt.close();// 关闭gatt会回收资源
						Log.i(TAG, "before reconnect ");
					}
				handler.sendEmptyMessageDelayed(DeviceBoard.CONNECT_BLUTOOTHDEVICE, 500);
				// Assigned after scheduling; this works because the handler reads it only after
				// the 500 ms delay.
				this.bluetoothAddress = bluetoothAddress;
				result = true;
				} else {
					logger.debug("系统蓝牙模块被禁用");
				}
			} else {
				logger.debug("无效蓝牙地址" + bluetoothAddress);
			}
		return result;
	}

}
