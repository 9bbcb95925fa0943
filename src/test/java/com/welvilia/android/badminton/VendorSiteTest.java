/*
 * Runs the splash and main screens against an HttpServer on a loopback port that is chosen per
 * test, so update checks, APK downloads and ad lists come from local files. The server serves
 * files under stubs/vendor-site, or bodies set in replies. addresses stores the update and ad URLs
 * in the advance_setting preferences before an activity is built. serve rewrites the stub host in
 * each JSON body to the real port, so links inside the stubs point back at this server. The server
 * answers on its own thread, so results are waited for with await and TestPhone helpers that turn
 * the main looper between checks.
 */
package com.welvilia.android.badminton;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvilia.android.badminton.modal.AdItem;
import com.welvilia.android.badminton.modal.AdvanceSetting;
import com.welvilia.android.badminton.util.JsonHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Update check and ads against stubs/vendor-site, served on loopback by the test; the network is on. */
@RunWith(RobolectricTestRunner.class)
public class VendorSiteTest {

	/**
	 * Resolved against the working directory, so file lookups only succeed when the tests run from
	 * the project root.
	 */
	private static final String SITE = "stubs/vendor-site";

	private HttpServer server;
	/**
	 * Base URL with the port the system picked, set in phone before any activity is built.
	 */
	private String site;
	/** Bodies that replace a file of the site, by path. */
	private final Map<String, String> replies = new HashMap<String, String>();
	/** The main screen adPager opened last. */
	private ActivityController<MainActivity> screen;

	@Before
	public void phone() throws IOException {
		TestPhone.bluetoothLeOn();
		TestPhone.app().getSharedPreferences("config", 0).edit().putBoolean("isFirst", false).commit();
		// Port 0 lets the system choose a free port; the server starts before any activity, so the
		// first request finds it.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
		// Built from the bound port, so addresses and the JSON rewrite in serve both point at this
		// run's server.
		site = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * A body set in replies wins over the file, and a missing file gives 404 with no body (length
	 * -1). Any JSON body has the stub host and port replaced by site, so a stub link ending
	 * /app/badminton.apk becomes site plus that path.
	 */
	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(SITE + path);
		byte[] body = replies.containsKey(path) ? replies.get(path).getBytes(UTF_8)
				: file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		// Only .json bodies are rewritten; binary files such as the APK go out byte for byte.
		if (body != null && path.endsWith(".json"))
			body = new String(body, UTF_8).replace("http://127.0.0.1:8000", site).getBytes(UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Stores an AdvanceSetting with both URLs as JSON under content_adv; it must run before the
	 * splash or main screen is built for the app to use these paths.
	 */
	private void addresses(String update, String ad) {
		AdvanceSetting setting = new AdvanceSetting();
		setting.setUpdateAddress(site + update);
		setting.setAdAddress(site + ad);
		TestPhone.app().getSharedPreferences("advance_setting", 0).edit()
				.putString("content_adv", JsonHelper.toJson(setting)).commit();
	}

	/**
	 * Calls what up to 40 times with 250 ms of looper time in between, about 10 seconds, and
	 * returns the first non-null value, or null on timeout, which callers assert against.
	 */
	private static <T> T await(Callable<T> what) throws Exception {
		for (int i = 0; i < 40; i++) {
			T value = what.call();
			if (value != null)
				return value;
			TestPhone.run(250);
		}
		return null;
	}

	private static SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	private static String nextScreen(SplashActivity splash) throws Exception {
		// Allows up to 10 seconds of looper turns for the splash to start another screen; a null
		// means it never did.
		Intent next = TestPhone.nextStarted(splash, 10000);
		assertNotNull("the splash goes on", next);
		return next.getComponent().getClassName();
	}

	/**
	 * Where the update download is expected to land: badminton.apk in the public Downloads folder.
	 */
	private static File downloadedApk() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "badminton.apk");
	}

	/** Starts the main screen and waits until its ad pager holds the given number of items. */
	private ViewPager adPager(int items) throws Exception {
		// Builds a fresh MainActivity on each call and keeps its controller in screen so a test
		// can later pause and destroy it. It waits until both the adapter count and the number of
		// child pages equal items.
		screen = Robolectric.buildActivity(MainActivity.class, new Intent(TestPhone.app(), MainActivity.class)).setup();
		MainActivity main = screen.get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.ad_viewpager);
		assertNotNull("ads shown", await(() -> pager.getAdapter().getCount() == items && pager.getChildCount() == items ? pager : null));
		return pager;
	}

	/**
	 * Collected into a set, so page order does not affect comparisons between two loads.
	 */
	private static Set<String> adLinks(ViewPager pager) {
		Set<String> links = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++)
			links.add(((AdItem) pager.getChildAt(i).getTag()).getUrl());
		return links;
	}

	@Test
	public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
		addresses("/app/update.json", "/app/ad.json");
		SplashActivity splash = splash();
		// await polls until any dialog exists, so the update dialog may open after the splash is
		// set up.
		AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("更新说明：\n本地站点的测试版本", shadowOf(dialog).getMessage().toString());
		Button download = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("立即下载", download.getText().toString());
		download.performClick();

		// the main screen and the installer open, in the order the download allows
		Intent first = TestPhone.nextStarted(splash, 10000), second = TestPhone.nextStarted(splash, 10000);
		assertNotNull("the installer opens", second);
		Intent install = first.getComponent() == null ? first : second;
		assertEquals(MainActivity.class.getName(), (install == first ? second : first).getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(downloadedApk()), install.getData());
		// The saved APK must match the stub file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(SITE, "app/badminton.apk").toPath()),
				Files.readAllBytes(downloadedApk().toPath()));
	}

	@Test
	public void laterOrNoNewerVersionGoesStraightOn() throws Exception {
		addresses("/app/update.json", "/app/ad.json");
		SplashActivity splash = splash();
		AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
		Button later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("下次更新", later.getText().toString());
		later.performClick();
		assertEquals(MainActivity.class.getName(), nextScreen(splash));
		// A further second of looper time must start nothing more, and no APK is saved after the
		// later button.
		TestPhone.run(1000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(downloadedApk().exists());

		// the installed version (90) is not above itself
		replies.put("/app/update.json", "{\"version\":90,\"url\":\"http://127.0.0.1:8000/app/badminton.apk\",\"info\":\"同版本\"}");
		// A second splash with the same-version reply goes straight on, and because no new dialog
		// opens, the latest dialog is still the first run's.
		assertEquals(MainActivity.class.getName(), nextScreen(splash()));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void adsFromTheSiteTurnAndOpenTheirLinks() throws Exception {
		addresses("/app/update.json", "/app/ad.json");
		// Two ads come from ad.json. Each page's icon is awaited, then a click must open a VIEW
		// intent on that page's AdItem link, and after the host rewrite the links are site plus
		// /?ad=1 and /?ad=2.
		ViewPager pager = adPager(2);
		Set<String> links = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			assertNotNull("icon loaded from the site", await(page::getDrawable));
			page.performClick();
			Intent open = shadowOf(TestPhone.app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(((AdItem) page.getTag()).getUrl(), open.getDataString());
			links.add(open.getDataString());
		}
		assertEquals(new HashSet<String>(Arrays.asList(site + "/?ad=1", site + "/?ad=2")), links);

		// After the first turn, 4.5 s of looper time leaves the page alone and one more second
		// brings back the first page. The slide period therefore falls after 4.5 s and by 5.5 s,
		// and with two pages a second turn returns to where it started.
		int shown = pager.getCurrentItem();
		assertNotNull("the pager turns", await(() -> pager.getCurrentItem() != shown ? pager : null));
		int turned = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(turned, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(shown, pager.getCurrentItem());

		// The slider's Handler is read by reflection before teardown; after destroy and 5.5 s of
		// looper time it must hold no message with what 1.
		Handler slider = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "adSliderMgr"), "handler");
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		assertFalse("the banner stops with its screen", slider.hasMessages(1));
	}

	@Test
	public void adAddressNotAnsweringShowsTheLastConfigOrTheDefault() throws Exception {
		// The missing path gets a 404; with no ads loaded before, a single item with the default
		// asset icon is shown.
		addresses("/app/update.json", "/app/missing.json");
		assertEquals("assets://ad/default.png", ((AdItem) adPager(1).getChildAt(0).getTag()).getIcon());

		addresses("/app/update.json", "/app/ad.json");
		Set<String> fromSite = adLinks(adPager(2));
		// After a good load, a 404 on the next start still shows the same two links, so the last
		// list that loaded is kept.
		addresses("/app/update.json", "/app/missing.json");
		assertEquals(fromSite, adLinks(adPager(2)));
	}

	@Test
	public void adAddressUnreachableShowsTheDefault() throws Exception {
		addresses("/app/update.json", "/app/ad.json");
		// Stopping the server before the main screen starts makes the ad address refuse
		// connections, and the default item is shown.
		server.stop(0);
		assertEquals("assets://ad/default.png", ((AdItem) adPager(1).getChildAt(0).getTag()).getIcon());
	}

	@Test
	public void finishedDownloadOpensTheInstaller() throws Exception {
		// Two downloads are queued in the shadow DownloadManager, one marked successful and one
		// failed; the id stored under dowloadId decides which completion the app acts on.
		DownloadManager manager = (DownloadManager) TestPhone.app().getSystemService(Context.DOWNLOAD_SERVICE);
		long id = manager.enqueue(new DownloadManager.Request(Uri.parse(site + "/app/badminton.apk")));
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		long failed = manager.enqueue(new DownloadManager.Request(Uri.parse(site + "/app/badminton.apk")));
		shadowOf(shadowOf(manager).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
		TestPhone.app().getSharedPreferences("updater", 0).edit().putLong("dowloadId", failed).commit();
		// The stored id belongs to the failed download, so its completion must start nothing.
		TestPhone.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
		TestPhone.run(200);
		assertNull("a failed download opens nothing", shadowOf(TestPhone.app()).getNextStartedActivity());

		TestPhone.app().getSharedPreferences("updater", 0).edit().putLong("dowloadId", id).commit();

		// The stored id now belongs to the successful download, and a broadcast carrying a
		// different id must be ignored.
		TestPhone.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		TestPhone.run(200);
		assertNull("another download opens nothing", shadowOf(TestPhone.app()).getNextStartedActivity());

		TestPhone.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		TestPhone.run(200);
		Intent install = shadowOf(TestPhone.app()).getNextStartedActivity();
		assertNotNull("the installer opens", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNotNull(install.getData());
		// The installer's data must be the Uri that the manager reports for the finished download.
		assertEquals(manager.getUriForDownloadedFile(id), install.getData());
	}
}
