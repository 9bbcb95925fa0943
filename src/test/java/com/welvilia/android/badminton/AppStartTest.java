/*
 * Starts the app from its launcher intent under Robolectric and checks where the splash screen
 * leads: to the guide when nothing is stored, and to the main screen once the isFirst preference
 * is false. Each test begins from the phone state set in phone().
 */
package com.welvilia.android.badminton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void phone() {
		TestPhone.bluetoothLeOn();
		TestPhone.noNetwork();
	}

	private Intent startSplash() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Returns the intent the splash started; the assertion below fails the test if none was
		// started.
		Intent next = TestPhone.nextStarted(splash, 10000);
		assertNotNull("the splash opens the next screen", next);
		// The splash finishes itself after handing over.
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void firstStartOpensTheGuide() throws Exception {
		assertEquals(GuidActivity.class.getName(), startSplash().getComponent().getClassName());
	}

	@Test
	public void laterStartOpensTheMainScreen() throws Exception {
		// commit writes synchronously, so the value is stored before the splash is built and reads
		// it.
		TestPhone.app().getSharedPreferences("config", 0).edit().putBoolean("isFirst", false).commit();
		Intent next = startSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// Builds the main screen from the very intent the splash produced.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.leftScoreBoard).isShown());
		assertTrue(main.findViewById(R.id.rightScoreBoard).isShown());
		assertEquals("比赛设置", ((Button) main.findViewById(R.id.btn_setting)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_history).getVisibility());
		// At start, undo is hidden while history and device are shown.
		assertEquals(View.GONE, main.findViewById(R.id.btn_undo).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_device).getVisibility());
		assertTrue(main.findViewById(R.id.playerScoreBoard).isShown());
		assertTrue(((TableRow) main.findViewById(R.id.player1ScoreTable)).getChildCount() > 0);
	}
}
