/*
 * Checks two device parts in one Robolectric run: the device store keeps one row per address and
 * finds it by address, and the message worker returns messages in the order added, then null once
 * drained.
 */
package com.welvilia.android.badminton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvilia.android.badminton.database.DeviceInfoDao;
import com.welvilia.android.badminton.device.DeviceMessageWorker;
import com.welvilia.android.badminton.modal.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device parts no job path calls yet: they still work when called. */
@RunWith(RobolectricTestRunner.class)
public class DevicePartsTest {

	@Test
	public void boundDevicesAreKeptOnceAndTheWorkerQueueIsFirstInFirstOut() {
		DeviceInfoDao dao = new DeviceInfoDao(TestPhone.app());
		DeviceInfo device = new DeviceInfo();
		device.setAddress("00:11:22:33:44:55");
		DeviceInfo saved = dao.save(device);
		assertEquals("00:11:22:33:44:55", saved.getAddress());
		// Saving the same address again returns the stored row's id rather than adding a second
		// row, which the single entry on page 0 below confirms.
		assertEquals(saved.getId(), dao.save(device).getId());
		assertEquals(saved.getId(), dao.findByAddress("00:11:22:33:44:55").getId());
		assertNull(dao.findByAddress("00:11:22:33:44:66"));
		assertEquals(1, dao.load(0).size());

		DeviceMessageWorker worker = new DeviceMessageWorker();
		worker.addMessage("Sa1");
		worker.addMessage("Sa2");
		assertEquals("Sa1", worker.poll());
		assertEquals("Sa2", worker.poll());
		assertNull(worker.poll());
	}
}
