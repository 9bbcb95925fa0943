/*
 * Plays a scoreboard device against the app under Robolectric: fake BLE devices come from the
 * adapter's shadow, the main screen is built in phone(), and every value the app puts on the data
 * characteristic lands in written, which the tests check by index. Helpers chain into one path:
 * openList taps the device button and builds the list, the scan callback reports a device, a row
 * button picks a side, back hands the list's result to main, and offer makes the last GATT opened
 * expose the service and report a connection. Activities post delayed work, so each step advances
 * the looper through TestPhone.run.
 */
package com.welvilia.android.badminton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The scoreboard device, played by Robolectric's Bluetooth shadows, driven from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBoardTest {

	/**
	 * Both UUIDs use the standard Bluetooth base form, so only the 16-bit part (FFB0, FFB2)
	 * differs.
	 */
	private static final UUID SERVICE = UUID.fromString("0000FFB0-0000-1000-8000-00805f9b34fb");
	private static final UUID DATA = UUID.fromString("0000FFB2-0000-1000-8000-00805f9b34fb");

	/** Every value the app puts on the data characteristic before writing it, in order. */
	private final List<String> written = new CopyOnWriteArrayList<String>();
	/**
	 * Rebuilt in phone() for each test; a test may replace it before connecting, because service()
	 * reads this field.
	 */
	private BluetoothGattCharacteristic data;
	private BluetoothAdapter adapter;
	/**
	 * Owns the main screen's lifecycle; recreate swaps the activity, so main must be read again
	 * afterwards.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Kept so back() can deliver the list's result against the request that opened the list.
	 */
	private Intent listRequest;
	private ActivityController<DeviceListActivity> list;

	@Before
	public void phone() {
		TestPhone.bluetoothLeOn();
		TestPhone.noNetwork();
		// The adapter and the main screen are both made after the TestPhone helpers have run.
		adapter = ((BluetoothManager) TestPhone.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		data = dataLine(BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** The board's data characteristic; it records each value the app puts on it. */
	private BluetoothGattCharacteristic dataLine(int properties) {
		return new BluetoothGattCharacteristic(DATA, properties, BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				// Recorded before delegating, so a value counts as written even when the GATT
				// write later fails, as the last step of the custom-message test expects.
				written.add(new String(value));
				// Calling super keeps the value on the characteristic, so the app writes what was
				// recorded.
				return super.setValue(value);
			}
		};
	}

	@After
	public void close() {
		// Pause, stop and destroy in lifecycle order release the main screen; activities built
		// inside a test are closed there.
		controller.pause().stop().destroy();
	}

	private BluetoothDevice device(String address, String name, int bond) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// The list shows name and bond state per device, so both are set on the device's shadow.
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bond);
		return device;
	}

	/** Taps the device button and opens the list it asks for; the list scans after its delay. */
	private DeviceListActivity openList() throws Exception {
		main.findViewById(R.id.btn_device).performClick();
		// Takes the intent main passed to startActivityForResult; back() needs it later.
		listRequest = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), listRequest.getComponent().getClassName());
		list = Robolectric.buildActivity(DeviceListActivity.class, listRequest).setup();
		TestPhone.run(600);
		return list.get();
	}

	private View row(DeviceListActivity list, int position) {
		return ((ListView) list.findViewById(R.id.lv_devive)).getChildAt(position);
	}

	/** Closes the finished list, hands its result back to the main screen and waits past the connect delays. */
	private void back(DeviceListActivity finished) throws Exception {
		assertTrue(finished.isFinishing());
		// The list is torn down before main gets its result code and intent, matched to
		// listRequest.
		list.pause().stop().destroy();
		shadowOf(main).receiveResult(listRequest, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		TestPhone.run(1600);
	}

	private String deviceButton() {
		return ((Button) main.findViewById(R.id.btn_device)).getText().toString();
	}

	private String status() {
		return ((TextView) main.findViewById(R.id.txt_status)).getText().toString();
	}

	/** Connects the scanned board on the given side; the GATT offers the service with the data characteristic. */
	private BluetoothGatt connect(BluetoothDevice board, int side) throws Exception {
		pick(board, side);
		return offer(board);
	}

	/** Picks the scanned board on the given side; the app opens a GATT to it. */
	private BluetoothGatt pick(BluetoothDevice board, int side) throws Exception {
		DeviceListActivity list = openList();
		// Reports the board once, at RSSI -50 with an empty scan record; run(300) lets the list
		// show it.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(board, -50, new byte[0]);
		TestPhone.run(300);
		// side names the row button to click, device_on_borard or device_on_face; the two lead to
		// different score frames later.
		row(list, 0).findViewById(side).performClick();
		back(list);
		List<BluetoothGatt> gatts = shadowOf(board).getBluetoothGatts();
		// The last GATT is the one just opened; earlier ones stay in the shadow's list when the
		// same board is picked again.
		return gatts.get(gatts.size() - 1);
	}

	private BluetoothGattService service() {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(data);
		return service;
	}

	/** The GATT the app opened last offers the service with the data characteristic and connects. */
	private BluetoothGatt offer(BluetoothDevice board) throws Exception {
		List<BluetoothGatt> gatts = shadowOf(board).getBluetoothGatts();
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		// Added before the connected report; the service-discovery test shows that a connected
		// board gets nothing while no service can be found.
		shadowOf(gatt).addDiscoverableService(service());
		link(gatt, BluetoothProfile.STATE_CONNECTED);
		assertEquals("已经连接", deviceButton());
		return gatt;
	}

	/** The link state the GATT reports to the app's callback. */
	private void link(BluetoothGatt gatt, int state) throws Exception {
		// Calls the app's callback directly with GATT_SUCCESS, then gives the looper 100 ms to
		// update the views.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, state);
		TestPhone.run(100);
	}

	/** Runs the main looper until the app has written the given number of values. */
	private List<String> awaitWritten(int count) throws Exception {
		// At most 3000 rounds of 100 ms; the loop stops as soon as count values are in, for
		// example 17 after an 8-point rally.
		for (int i = 0; i < 3000 && written.size() < count; i++)
			TestPhone.run(100);
		// The extra 300 ms lets stray writes arrive so index checks see them; the copy stays fixed
		// while later writes come in.
		TestPhone.run(300);
		return new ArrayList<String>(written);
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(int button) throws Exception {
		dialog().getButton(button).performClick();
		TestPhone.run(100);
	}

	/** Saves the settings with the given number of sets and the break boxes as given. */
	private void settings(int sets, boolean breaks) throws Exception {
		main.findViewById(R.id.btn_setting).performClick();
		// sets is the id of the set-count choice in the dialog, such as R.id.set1 or R.id.set3.
		dialog().findViewById(sets).performClick();
		((CheckBox) dialog().findViewById(R.id.set_pause_time_chk)).setChecked(breaks);
		((CheckBox) dialog().findViewById(R.id.pause_time_chk)).setChecked(breaks);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps the score sheet and confirms the players: 张三 & 李四 serve to 王五 & 赵六. */
	private void players() throws Exception {
		main.findViewById(R.id.playerScoreBoard).performClick();
		AlertDialog players = dialog();
		((TextView) players.findViewById(R.id.player1Name)).setText("张三");
		((TextView) players.findViewById(R.id.player2Name)).setText("李四");
		((TextView) players.findViewById(R.id.player3Name)).setText("王五");
		((TextView) players.findViewById(R.id.player4Name)).setText("赵六");
		// Marks player 1 as server and player 3 as receiver before confirming.
		players.findViewById(R.id.player1sender).performClick();
		players.findViewById(R.id.player3receive).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private void rally(int board, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			// Each click adds one point to that side, as the last test reads 1 on the left board
			// after one click.
			main.findViewById(board).performClick();
			TestPhone.run(100);
		}
	}

	@Test
	public void pickConnectAndLoseTheBoard() throws Exception {
		// A bonded HNQX board, an unbonded FEVER-named device and a plain phone: the list keeps
		// the first two and leaves out the phone.
		BluetoothDevice board = device("00:11:22:33:44:55", "HNQX0001", BluetoothDevice.BOND_BONDED);
		BluetoothDevice fever = device("00:11:22:33:44:66", "FEVER-2", BluetoothDevice.BOND_NONE);
		BluetoothDevice phone = device("00:11:22:33:44:77", "Phone", BluetoothDevice.BOND_NONE);

		DeviceListActivity list = openList();
		// Cancelling the scan opens no GATT and leaves the button on its initial text.
		list.findViewById(R.id.device_scan_cancel).performClick();
		back(list);
		assertTrue(shadowOf(board).getBluetoothGatts().isEmpty());
		assertEquals("连接设备", deviceButton());

		list = openList();
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// The board is reported twice, yet the list still shows it once.
		for (BluetoothDevice found : new BluetoothDevice[] { board, phone, fever, board })
			scan.onLeScan(found, -50, new byte[0]);
		TestPhone.run(300);
		assertEquals(2, ((ListView) list.findViewById(R.id.lv_devive)).getAdapter().getCount());
		// The HNQX board is shown without its HNQX prefix and with the paired mark; FEVER-2 keeps
		// its full name and has no mark.
		assertEquals("0001", ((TextView) row(list, 0).findViewById(R.id.device_name)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.device_paired_flag).getVisibility());
		assertEquals("FEVER-2", ((TextView) row(list, 1).findViewById(R.id.device_name)).getText().toString());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.device_paired_flag).getVisibility());
		row(list, 0).findViewById(R.id.device_on_face).performClick();
		back(list);

		// get(0) works because the cancelled list opened no GATT.
		BluetoothGatt gatt = shadowOf(board).getBluetoothGatts().get(0);
		// Each link state moves the device button through its connecting, connected, disconnecting
		// and disconnected texts.
		link(gatt, BluetoothProfile.STATE_CONNECTING);
		assertEquals("正在连接", deviceButton());
		offer(board);
		assertEquals("联机设备:00:11:22:33:44:55 HNQX0001", status());
		link(gatt, BluetoothProfile.STATE_DISCONNECTING);
		assertEquals("正在断开", deviceButton());
		link(gatt, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals("连接设备", deviceButton());
		assertEquals("脱机设备:00:11:22:33:44:55 HNQX0001", status());

		// With the LE feature off, a fresh main screen hides the device button; that screen is
		// closed here because @After only closes controller.
		shadowOf(TestPhone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		ActivityController<MainActivity> noBle = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(View.GONE, noBle.get().findViewById(R.id.btn_device).getVisibility());
		noBle.pause().stop().destroy();
	}

	@Test
	public void matchAndCustomMessagesReachTheBoard() throws Exception {
		BluetoothDevice board = device("00:11:22:33:44:55", "HNQX0001", BluetoothDevice.BOND_NONE);
		BluetoothGatt gatt = connect(board, R.id.device_on_borard);

		settings(R.id.set1, true);
		players();
		rally(R.id.leftScoreBoard, 8);
		// 17 values: six SK settings frames at 0 to 5, one Sb at 6, score frames 7 to 15 (one
		// before any point, then one per point) and one Sh at 16.
		List<String> sent = awaitWritten(17);
		for (int i = 0; i < 6; i++)
			assertTrue(sent.get(i).startsWith("SK6" + i));
		// Names go out in pairs: players 1 and 2 in SK64, players 3 and 4 in SK65.
		assertEquals("SK64张三00李四00", sent.get(4));
		assertEquals("SK65王五00赵六00", sent.get(5));
		assertTrue(sent.get(6).matches("Sb\\d{12}181200"));
		assertEquals("Sa060000000000320000", sent.get(7));
		assertEquals("Sa060000010000410000", sent.get(8));
		assertEquals("Sa060000080000320000", sent.get(15));
		assertTrue(sent.get(16).matches("Sh\\d{14}000000"));

		// Robolectric does not drive the beat's clock: run the scheduled keep-alive twice.
		Runnable beat = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "deviceBoard"), "beatHartTask");
		// After the first run there are still 17 values; the second run adds the keep-alive frame
		// at 17.
		beat.run();
		assertEquals(17, written.size());
		beat.run();
		assertEquals("S1020000000000000000", written.get(17));

		// A reconnect during the match sends the last score again, then the settings.
		link(gatt, BluetoothProfile.STATE_DISCONNECTED);
		link(gatt, BluetoothProfile.STATE_CONNECTED);
		// Index 18 repeats frame 15, and 19 to 24 repeat the six settings at 0 to 5.
		sent = awaitWritten(25);
		assertEquals("Sa060000080000320000", sent.get(18));
		assertEquals(sent.subList(0, 6), sent.subList(19, 25));

		// A turned screen connects again to the board, on the side picked before.
		controller.recreate();
		main = controller.get();
		// The new main screen reconnects on its own, and offer serves the GATT it opened.
		TestPhone.run(600);
		gatt = offer(board);
		sent = awaitWritten(32);
		assertEquals("Sa060000080000320000", sent.get(25));
		assertEquals(sent.subList(0, 6), sent.subList(26, 32));
		// Picked again on the face, it gets the face's view of the same score.
		gatt = connect(board, R.id.device_on_face);
		// Indexes 32 to 38 are the face frame plus the six settings; the face frame differs from
		// the board frame for the same score.
		assertEquals("Sa050080000000230000", awaitWritten(39).get(32));

		// Three taps open the advanced dialog; device and vendor names then go out as SD30 and
		// SD31 frames padded with zeros.
		for (int i = 0; i < 3; i++)
			main.findViewById(R.id.advance_setting_action).performClick();
		((TextView) dialog().findViewById(R.id.device_name)).setText("球场1");
		((TextView) dialog().findViewById(R.id.vendor_name)).setText("某厂");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		sent = awaitWritten(41);
		assertEquals("SD30HNQX球场100000", sent.get(39));
		assertEquals("SD31某厂0000000000", sent.get(40));

		for (int i = 0; i < 3; i++)
			main.findViewById(R.id.shuttleImage).performClick();
		AlertDialog custom = dialog();
		((TextView) custom.findViewById(R.id.protocol_ipt_text)).setText("SX1234");
		custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("SX1234", awaitWritten(42).get(41));
		BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		reply.setValue("OK1234");
		// Simulates the board's notification; the dialog then shows the reply text.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reply, reply.getValue());
		TestPhone.run(100);
		assertTrue(((TextView) custom.findViewById(R.id.device_response_text)).getText().toString().contains("OK1234"));

		// A failing write still records its value through setValue, so 43 values arrive, and the
		// app shows the send-failed toast.
		shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
		((TextView) custom.findViewById(R.id.protocol_ipt_text)).setText("SX5678");
		custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitWritten(43);
		assertEquals("向设备发送数据失败.请检查与设备连接是否正常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void raceAndSetStepsReachTheBoard() throws Exception {
		connect(device("00:11:22:33:44:55", "HNQX0001", BluetoothDevice.BOND_NONE), R.id.device_on_borard);
		settings(R.id.set3, false);
		players();
		rally(R.id.leftScoreBoard, 15);
		// Two positive presses answer the dialogs that follow the 15th point; then the players are
		// confirmed again.
		press(AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		players();
		rally(R.id.rightScoreBoard, 15);
		press(AlertDialog.BUTTON_POSITIVE);
		// 49 values: score frame 22 is followed by Sc at 23, there is Sg at 31, and the last score
		// frame 47 is followed by Si at 48.
		List<String> sent = awaitWritten(49);
		assertTrue(sent.get(6).startsWith("Sb"));
		assertEquals("Sa060000150001410000", sent.get(22));
		assertEquals("Sc0150000100120000", sent.get(23));
		assertEquals("Sg0000000001120000", sent.get(31));
		assertEquals("Sa050150000200230000", sent.get(47));
		assertEquals("Si0000150002120000", sent.get(48));
		Runnable beat = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "deviceBoard"), "beatHartTask");
		beat.run();
		beat.run();
		// Index 49 is a keep-alive frame that differs from the one written in the one-set match.
		assertEquals("S1050000000000000000", written.get(49));
	}

	@Test
	public void theBoardGetsTheScoreOnceItsServiceIsFoundAndADroppedLinkIsClosed() throws Exception {
		BluetoothGatt gatt = pick(device("00:11:22:33:44:55", "HNQX0001", BluetoothDevice.BOND_NONE), R.id.device_on_borard);
		players();
		rally(R.id.leftScoreBoard, 1);
		// The worker takes a message each 150 ms: let it pass over those queued before the link.
		Thread.sleep(1500);
		link(gatt, BluetoothProfile.STATE_CONNECTED);
		TestPhone.run(1000);
		Thread.sleep(1500);
		// Connected but without the service, the app writes nothing, even after both real time and
		// looper time pass.
		assertTrue(written.isEmpty());
		// The service is found a second after the link: the score and the settings follow.
		shadowOf(gatt).addDiscoverableService(service());
		// The test itself asks the GATT to discover services once one has been added.
		gatt.discoverServices();
		List<String> sent = awaitWritten(7);
		// The score comes first, and index 6 is the last settings frame, SK65.
		assertEquals("Sa060000010000410000", sent.get(0));
		assertTrue(sent.get(6).startsWith("SK65"));

		// A disconnect with a status other than GATT_SUCCESS resets the button and the app closes
		// the GATT.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
		TestPhone.run(100);
		assertEquals("连接设备", deviceButton());
		assertTrue(shadowOf(gatt).isClosed());
	}

	@Test
	public void aPhoneWithoutBluetoothClosesTheList() throws Exception {
		((ShadowContextImpl) Shadow.extract(TestPhone.app().getBaseContext())).removeSystemService(Context.BLUETOOTH_SERVICE);
		// With the Bluetooth system service removed from the base context, the list finishes
		// during setup.
		ActivityController<DeviceListActivity> noBluetooth = Robolectric.buildActivity(DeviceListActivity.class).setup();
		assertTrue(noBluetooth.get().isFinishing());
		noBluetooth.pause().stop().destroy();
	}

	@Test
	public void repliesBeforeTheCustomMessageDialogLeaveTheMatchRunning() throws Exception {
		// Rebuilt with READ added before connecting, so service() offers this version.
		data = dataLine(BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		connect(device("00:11:22:33:44:55", "HNQX0001", BluetoothDevice.BOND_NONE), R.id.device_on_borard);
		players();
		rally(R.id.leftScoreBoard, 1);
		// Index 8 is the first-point frame (0 to 5 settings, 6 Sb, 7 opening score), and the left
		// board shows 1.
		assertEquals("Sa060000010000410000", awaitWritten(9).get(8));
		assertEquals("1", ((TextView) main.findViewById(R.id.leftScoreBoard)).getText().toString());
	}
}
