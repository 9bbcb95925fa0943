/*
 * Lets the user pick a nearby Bluetooth LE device and returns it to the caller. onCreate binds the
 * list and reads the connected address from the "device" extra. It then either schedules a scan or
 * asks the system to enable Bluetooth with request 11, whose OK result starts the scan. Scan
 * results arrive on the LE callback, pass through the handler, are filtered by name and
 * de-duplicated into devices, which the adapter shares by reference. Tapping one of a row's two
 * buttons finishes with RESULT_OK, the device and an ON_FACE flag; cancel finishes with
 * RESULT_CANCELED, and onDestroy drops a scan start still pending and stops the scan.
 */
package com.welvilia.android.badminton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvilia.android.badminton.common.ConstKeys;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import jxl.common.Logger;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class DeviceListActivity extends Activity{

	private Logger logger = Logger.getLogger(DeviceListActivity.class);
	private String TAG = DeviceListActivity.class.getSimpleName();
	private View deviceScanTip = null;
	private ListView deviceListView = null;
	private DeviceListAdapter adapter = null;
	// Shared by reference with the adapter through setData, so adding here and then calling
	// notifyDataSetChanged is what makes new rows appear.
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> poolDevices = new ArrayList<BluetoothDevice>();
	private BluetoothManager bluetoothManager = null;
	// Address from the launching intent's "device" extra; the row whose address equals it gets the
	// connected-style label in getView.
	private String currentBluetoothAddress = null;
	
	// Moves scan control and results onto the thread that created the activity: code 1 starts a
	// scan, 2 stops it, 3 carries a found BluetoothDevice, and 0 does nothing.
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConstKeys.MSG_START_BLUETOOTH_SCAN:
				startScan();
				break;
			case ConstKeys.MSG_STOP_BLUETOOTH_SCAN:
				stopScan();
				break;
			case ConstKeys.MSG_FOUND_BLUETOOTH:
				final BluetoothDevice bluetoolDevice = (BluetoothDevice)msg.obj;
				// checkAddressExist also answers true for devices whose name fails the filter, so
				// only matching devices that are not yet listed get past here.
				if(!checkAddressExist(bluetoolDevice)) {
					logger.debug("scan blue device"+bluetoolDevice.getName()+">"+bluetoolDevice.getAddress());
					devices.add(bluetoolDevice);
					logger.debug("found device " + devices.size());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								adapter.notifyDataSetChanged();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						};
					});
				}
			case ConstKeys.MSG_ENABLE_BLUETOOLTH:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
			
			// After handling, any still-queued messages with the same code are dropped, so for
			// example several pending start requests run only once; found devices are all kept.
			if (msg.what != ConstKeys.MSG_FOUND_BLUETOOTH)
				handler.removeMessages(msg.what);
		}
	};
	
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice bluetoolDevice, int rssi, byte[] scanRecord) {
			Message msg = new Message();
			msg.what = ConstKeys.MSG_FOUND_BLUETOOTH;
			msg.obj = bluetoolDevice;
			handler.sendMessage(msg);
		}
	};
	
	private final Comparator<BluetoothDevice> comparator = new Comparator<BluetoothDevice>(){
		@Override
		public int compare(BluetoothDevice bd1, BluetoothDevice bd2) {
			return bd1.getBondState() == BluetoothDevice.BOND_BONDED?-1:1;
		}
		
	};
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.device_scan_cancel:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.device_on_face:
			case R.id.device_on_borard:	
				// The tag is the row position set in getView, so it indexes into devices as it
				// stood when that row was last bound.
				BluetoothDevice device = devices.get((Integer)view.getTag());
				Log.d(TAG, "get device " + device.getAddress());
				Bundle b = new Bundle();
				b.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
				// ON_FACE is 0 when the face button was tapped and 1 when the board button was
				// tapped.
				b.putInt("ON_FACE", view.getId() == R.id.device_on_face?0:1);
				Intent result = new Intent();
				result.putExtras(b);
				setResult(Activity.RESULT_OK, result);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void forceEnable() {
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, ConstKeys.REQUEST_ENABLE_BT);
		}
	}
	
	private void stopScan() {
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		if(bluetoothAdapter != null) 
			bluetoothAdapter.stopLeScan(leScanCallback);
		logger.debug("停止扫描蓝牙设备");
	}
	
	// Accepts a name only if it contains one of the listed tokens anywhere, ignoring case; a null
	// name is rejected. Example: "fever-01" matches, "Phone" does not.
	private boolean checkPrefix(String name) {
		if(name == null || name == "") return false;
		Pattern pattern  = Pattern.compile("BDE_WEIXIN|FEVER|FSY|发烧羽|QX",Pattern.CASE_INSENSITIVE);
		return pattern.matcher(name).find();
	}
	
	private boolean checkAddressExist(BluetoothDevice bluetoothDevice) {
		
		// Returning true for a rejected name makes the handler treat the device as already listed
		// and skip it.
		if(!checkPrefix(bluetoothDevice.getName())) return true;
		// contains relies on BluetoothDevice equality, which compares addresses, so a device
		// reported again by the scan is not added twice.
		return devices.contains(bluetoothDevice);
	}
	
	private void startScan() {
		
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		if(bluetoothAdapter != null) {
			// Stopping first keeps the single callback from being registered twice when a scan is
			// restarted.
			bluetoothAdapter.stopLeScan(leScanCallback);
			logger.debug("启动蓝牙扫描："+bluetoothAdapter.startLeScan(leScanCallback));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_device_list);
		bluetoothManager = (BluetoothManager)this.getSystemService(Context.BLUETOOTH_SERVICE);
		// init runs before the Bluetooth checks, so the list and the cancel button exist even if
		// the activity finishes at once.
		init();
		Intent intent = getIntent();
		if(intent != null) {
			currentBluetoothAddress = intent.getStringExtra("device");
		}
		if(bluetoothManager == null) {
			showToast("该设备不支持蓝牙连接");
			logger.debug("设备不支持蓝牙，无法启动蓝牙模块功能");
			finish();
		} else {
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			// With Bluetooth already on, the scan starts 500 ms later through message 1; otherwise
			// the enable request is shown and onActivityResult starts the scan.
			if(bluetoothAdapter != null&&bluetoothAdapter.isEnabled())
				handler.sendEmptyMessageDelayed(ConstKeys.MSG_START_BLUETOOTH_SCAN, 500);
			else {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, ConstKeys.REQUEST_ENABLE_BT);
			}
		}
	}
	
	private void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private void init() {
		deviceListView = (ListView)findViewById(R.id.lv_devive);
		deviceScanTip = findViewById(R.id.device_scan_tip);
		deviceScanTip.setVisibility(View.VISIBLE);
		adapter = new DeviceListAdapter(this);
		devices.clear();
		deviceListView.setAdapter(adapter);
		adapter.setData(devices);
		
		findViewById(R.id.device_scan_cancel).setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onDestroy() {
		handler.removeMessages(ConstKeys.MSG_START_BLUETOOTH_SCAN);
		if(bluetoothManager != null)
			stopScan();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ConstKeys.REQUEST_ENABLE_BT) {
			// Only RESULT_OK starts the scan; if the user refuses, the list stays empty until the
			// screen is cancelled.
			if(resultCode == Activity.RESULT_OK)
				handler.sendEmptyMessage(ConstKeys.MSG_START_BLUETOOTH_SCAN);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	class DeviceListAdapter extends BaseAdapter{

		private LayoutInflater inflater = null;
		private List<BluetoothDevice> data = null;
		
		public DeviceListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Returns 0 until setData has supplied the list.
			return data == null?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			
			return data == null?null:data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			BluetoothDevice device = data.get(position);
			Holder holder = null;
			if(view == null) {
				// Click listeners are attached only when a row is inflated; a recycled row keeps
				// them and reuses the Holder stored in its tag.
				view = inflater.inflate(R.layout.device_element, null);
				holder = new Holder();
				holder.onFaceview = view.findViewById(R.id.device_on_face);
				holder.onBoardView =view.findViewById(R.id.device_on_borard);
				holder.devicePairedFlag = (TextView)view.findViewById(R.id.device_paired_flag);
				holder.deviceName = (TextView)view.findViewById(R.id.device_name);
				holder.deviceAddress = (TextView)view.findViewById(R.id.device_address);
				holder.onFaceview.setOnClickListener(onClickListener);
				holder.onBoardView.setOnClickListener(onClickListener);
				view.setTag(holder);
			} else {
				holder = (Holder)view.getTag();
			}
			// Position tags are refreshed on every bind because a recycled row may now show a
			// different device.
			holder.onFaceview.setTag(position);
			holder.onBoardView.setTag(position);
			String deviceName = device.getName();
			// A leading "HNQX" is hidden in the display, e.g. "HNQX1234" shows as "1234"; other
			// names are shown unchanged.
			if(deviceName .startsWith("HNQX")) {
				holder.deviceName.setText(deviceName.substring(4));
			} else {
				holder.deviceName.setText(deviceName);
			}
			holder.deviceAddress.setText(device.getAddress());
			// The flag is visible only for bonded devices; its text is one of two labels chosen by
			// whether the address matches currentBluetoothAddress.
			if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
				holder.devicePairedFlag.setVisibility(View.VISIBLE);
			} else {
				holder.devicePairedFlag.setVisibility(View.GONE);
			}
			
			if(currentBluetoothAddress != null && currentBluetoothAddress.equals(device.getAddress())) {
				holder.devicePairedFlag.setText("已连接");
			} else {
				holder.devicePairedFlag.setText("未连接");
			}
			return view;
		}

		public List<BluetoothDevice> getData() {
			return data;
		}

		public void setData(List<BluetoothDevice> data) {
			this.data = data;
		}
		
		private class Holder {
			
			private View onFaceview = null;
			private View onBoardView = null;
			private TextView devicePairedFlag = null;
			private TextView deviceName = null;
			private TextView deviceAddress = null;
		}
	}
}
