package com.welvilia.android.badminton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as Android starts it, run by the README's start command (not by the test suite):
 * BadmintonApplication, then SplashActivity from the launcher intent on a phone with Bluetooth LE on
 * and no network; it follows each screen it opens and saves a PNG of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class StartApp {

	private static void show(Activity activity, String name) throws Exception {
		TestPhone.run(1000);
		View screen = activity.getWindow().getDecorView();
		System.out.println("screen " + activity.getClass().getSimpleName() + ": " + TestPhone.screenshot(screen, name));
	}

	@Test
	public void start() throws Exception {
		TestPhone.bluetoothLeOn();
		TestPhone.noNetwork();
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		show(splash, "1-splash");

		Intent next = TestPhone.nextStarted(splash, 10000);
		assertEquals(GuidActivity.class.getName(), next.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuidActivity.class, next).setup().get();
		show(guide, "2-guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guid_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		show(guide, "3-guide-last");

		guide.findViewById(R.id.entry_system_action).performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		show(main, "4-main");
	}
}
