/*
 * Plays whole matches on MainActivity under Robolectric so that the app writes a signed .xls score
 * file to the ymqfever folder of external storage. Each file is then read back with ScoreFileItem,
 * ScoreFile and jxl, and opened through RaceHistoryActivity and ScoreFileViewActivity. Each test
 * first saves a SettingInfo and builds the main screen, then enters players through the
 * score-sheet dialog and taps the left and right boards. Every dialog is confirmed with ok, which
 * drains the main looper so the next dialog or screen exists before it is read. scoreFile must
 * return before anything reads the file, because it waits for the file's length to settle.
 */
package com.welvilia.android.badminton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvilia.android.badminton.database.file.ScoreFileCreator;
import com.welvilia.android.badminton.filter.ScoreFileFilter;
import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.RaceScore;
import com.welvilia.android.badminton.modal.ScoreFile;
import com.welvilia.android.badminton.modal.ScoreFileItem;
import com.welvilia.android.badminton.modal.SettingInfo;
import com.welvilia.android.badminton.modal.TeamScore;
import com.welvilia.android.badminton.security.Md5;
import com.welvilia.android.badminton.util.JsonHelper;
import com.welvilia.android.widget.TableRadioGroup;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jxl.Image;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** A match played on the main screen writes a score file; History lists it, shows it, shares and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ScoreFileTest {

	/**
	 * Set by mainScreen, and players, rallies and the last test's buildFile call all act on it, so
	 * mainScreen must run first in every test.
	 */
	private MainActivity main;

	/**
	 * Runs before each test, so every screen below starts on a phone with Bluetooth LE on and no
	 * active network.
	 */
	@Before
	public void phone() {
		TestPhone.bluetoothLeOn();
		TestPhone.noNetwork();
	}

	/** Opens the main screen with saved settings: best of three sets to 21, deuce up to 30, no mid-set pause. */
	private void mainScreen(int raceType) {
		// The settings are stored as JSON under the key context of the race_setting preferences
		// before the activity is built, so MainActivity finds them when it starts; only the race
		// type differs between callers.
		SettingInfo setting = new SettingInfo();
		setting.setRaceType(raceType);
		setting.setSet(3);
		setting.setPoint(21);
		setting.setDuce(true);
		setting.setDuceMaxPoint(30);
		setting.setChangeBoard(true);
		setting.setCode("R7");
		setting.setGroundCode("3号");
		setting.setJudger("周记");
		setting.setSenderJudger("吴发");
		setting.setMasterJudger("郑长");
		setting.setEnableSetPauseTime(1);
		TestPhone.app().getSharedPreferences("race_setting", 0).edit().putString("context", JsonHelper.toJson(setting)).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * ShadowAlertDialog keeps just the most recent dialog, so this returns whichever opened last;
	 * callers drain the looper after a click before asking for the next one.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks the positive button of the latest dialog, then idles the main looper so any dialog or
	 * screen that the click posts is in place for the next step.
	 */
	private static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the score sheet and fills the players dialog: player 1 serves, player 3 receives. */
	private void players(String p1, String p2, String p3, String p4) {
		main.findViewById(R.id.playerScoreBoard).performClick();
		AlertDialog d = dialog();
		// Names and view ids are paired by index, so the two arrays must stay in the same order;
		// the last two entries fill the team-name fields.
		String[] names = { p1, p2, p3, p4, "甲队", "乙队" };
		int[] ids = { R.id.player1Name, R.id.player2Name, R.id.player3Name, R.id.player4Name, R.id.player_team1_name, R.id.player_team2_name };
		for (int i = 0; i < ids.length; i++)
			((TextView) d.findViewById(ids[i])).setText(names[i]);
		((TableRadioGroup) d.findViewById(R.id.team1Service)).check(R.id.player1sender);
		((TableRadioGroup) d.findViewById(R.id.team2Service)).check(R.id.player3receive);
		ok();
	}

	/** L or R: a tap on the left or right board. */
	private void rallies(String taps) {
		// The looper is idled after every tap so that the score update, and any end-of-set dialog
		// it posts, lands before the next tap; repeat("LR", 29) + "L" gives 59 taps.
		for (char c : taps.toCharArray()) {
			main.findViewById(c == 'L' ? R.id.leftScoreBoard : R.id.rightScoreBoard).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Confirms the end of a set, then the result, the break and the next set's players as offered. */
	private void nextSet() {
		ok();
		ok();
		ok();
		ok();
	}

	/**
	 * Builds n NUL characters and replaces each with s, so repeat("LR", 3) gives LRLRLR and an n
	 * of 0 gives an empty string.
	 */
	private static String repeat(String s, int n) {
		return new String(new char[n]).replace("\0", s);
	}

	/** Waits until the file's writer has done (jxl may loop for ever on a half-written file), then checks its signature. */
	private static File scoreFile() throws InterruptedException {
		File dir = new File(Environment.getExternalStorageDirectory(), "ymqfever");
		// Polls up to 200 times with a 250 ms pause, about 50 seconds in all, and accepts the file
		// only when exactly one .xls exists and its length is non-zero and unchanged across the
		// pause.
		for (int i = 0; i < 200; i++) {
			File[] files = dir.listFiles((folder, name) -> name.endsWith(".xls"));
			long length = files != null && files.length == 1 ? files[0].length() : 0;
			Thread.sleep(250);
			if (length > 0 && files[0].length() == length) {
				// Every caller thereby also proves that the freshly written file passes
				// ScoreFileFilter for its folder and name.
				assertTrue(new ScoreFileFilter().accept(dir, files[0].getName()));
				return files[0];
			}
		}
		// Reached only if no single, stable file appears in time; the message names the folder.
		throw new AssertionError("no score file in " + dir);
	}

	/**
	 * Flattens a result to winner, forfeiting team and each set as team1:team2, each followed by a
	 * space, so a two-set win by team 1 with no forfeit reads "1 0 30:29 21:3 ", and both readers
	 * can be checked against one string.
	 */
	private static String result(int winTeam, int giveupTeam, List<TeamScore> sets) {
		String result = winTeam + " " + giveupTeam + " ";
		for (TeamScore set : sets)
			result += set.getTeam1Score() + ":" + set.getTeam2Score() + " ";
		return result;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the child at the given index of a TableRow, which is how the viewer's per-rally score
	 * cells are reached.
	 */
	private static String cell(View view, int row, int index) {
		return ((TextView) ((TableRow) view.findViewById(row)).getChildAt(index)).getText().toString();
	}

	@Test
	public void singlesMatchIsListedViewedSharedAndDeleted() throws Exception {
		mainScreen(0);
		players("张三", "", "李四", "");
		// set 1 goes to deuce and 30:29, 59 rallies, so its rallies wrap to a second block
		rallies(repeat("LR", 29) + "L");
		nextSet();
		// set 2: ends changed, 张三 now on the right wins 21:3
		rallies("LLL" + repeat("R", 21));
		ok();
		// The file is awaited between the two confirmations, so the second ok only runs once the
		// writer has finished.
		File file = scoreFile();
		ok();

		ScoreFileItem item = new ScoreFileItem(file);
		// ScoreFileItem and ScoreFile parse the same file and must agree on the winner, on 0 for
		// no forfeit and on the set scores.
		assertEquals("1 0 30:29 21:3 ", result(item.getWinTeam(), item.getGiveupTeam(), item.getTeamScores()));
		ScoreFile sheet = new ScoreFile(file.getPath());
		assertEquals("1 0 30:29 21:3 ", result(sheet.getWinTeam(), sheet.getGiveupTeam(), sheet.getTeamScores()));
		assertEquals("周记", sheet.getJudger());
		assertEquals("郑长", sheet.getMasterJudger());
		assertEquals(2, sheet.getScores().size());
		RaceScore set1 = sheet.getScores().get(0);
		assertEquals("S", set1.getPlayer1Masker());
		// Entry i holds the score after tap i: player 3 reaches 29 on tap 58, an R, and player 1
		// reaches 30 on tap 59, the final L, which gives 60 entries.
		assertEquals(60, set1.getScores().size());
		assertEquals("30", set1.getScores().get(59).getPlayer1());
		assertEquals("29", set1.getScores().get(58).getPlayer3());
		assertEquals("张三", sheet.getScores().get(1).getPlayer1Name());
		// In set 2 the three L taps come first, so player 1's 21st point lands on tap 24.
		assertEquals("21", sheet.getScores().get(1).getScores().get(24).getPlayer1());
		// 张三 won with his team on the right: the result mark stands on team 1's header, I4
		Workbook book = Workbook.getWorkbook(file);
		Image mark = book.getSheet(0).getDrawing(0);
		// jxl gives column and row as doubles counted from zero, so 8 and 3 is column I, row 4.
		assertEquals("8 3", (int) mark.getColumn() + " " + (int) mark.getRow());
		book.close();

		RaceHistoryActivity history = Robolectric.buildActivity(RaceHistoryActivity.class).setup().get();
		// Gives the history screen seven 100 ms looper turns, with short sleeps, to fill its list
		// before the list is read.
		TestPhone.run(700);
		ListView list = (ListView) history.findViewById(R.id.list_view_score_file);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("张三 VS 李四", text(row, R.id.score_file_player));
		assertEquals("张三", text(row, R.id.score_file_winer));
		assertEquals("30:29 21:3 ", text(row, R.id.score_file_teamScore));
		// The forfeit text sits inside a parent view, and it is that parent that is hidden when no
		// team forfeited.
		assertEquals(View.GONE, ((View) row.findViewById(R.id.score_file_giveup).getParent()).getVisibility());

		// Sharing starts a chooser whose wrapped intent carries the file's Uri in EXTRA_STREAM;
		// only the Uri's last path segment is compared with the file name.
		row.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(file.getName(), ((android.net.Uri) ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT))
				.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

		row.findViewById(R.id.race_file_list).performClick();
		Intent open = shadowOf(history).getNextStartedActivity();
		// The intent that the history row started is handed to ScoreFileViewActivity as if Android
		// had launched it, and the test reads the viewer's decor view.
		View view = Robolectric.buildActivity(ScoreFileViewActivity.class, open).setup().get().getWindow().getDecorView();
		assertEquals("张三", text(view, R.id.race_winner));
		assertEquals("30:29 21:3 ", text(view, R.id.race_result));
		assertEquals("R7", text(view, R.id.race_code));
		assertEquals("S", text(view, R.id.scoreBoardMaskPlayer1));
		assertEquals("30", cell(view, R.id.player1ScoreTable, 59));
		// With two sets played the set 3 button is hidden; pressing the set 2 button switches the
		// names and score tables to set 2, where player 3's third cell holds the 3 from the three
		// L taps.
		assertEquals(View.GONE, view.findViewById(R.id.btn_set_3).getVisibility());
		view.findViewById(R.id.btn_set_2).performClick();
		assertEquals("张三", text(view, R.id.scoreBoardPlayer1));
		assertEquals("21", cell(view, R.id.player1ScoreTable, 24));
		assertEquals("3", cell(view, R.id.player3ScoreTable, 3));

		// Deleting asks for confirmation; once it is accepted the file is gone and the same list's
		// adapter is empty.
		row.findViewById(R.id.btn_del).performClick();
		ok();
		assertFalse(file.exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void forfeitedDoublesIsReadBackAndShownAndARenamedFileIsRejected() throws Exception {
		mainScreen(1);
		players("赵一", "钱二", "孙三", "李四");
		// Twenty-one taps on the right board with no reply end set 1 at 0:21.
		rallies(repeat("R", 21));
		nextSet();
		// set 2: 孙三&李四 now on the left, and their team forfeits after two rallies
		rallies("LR");
		// The forfeit is given from the settings dialog: team1_forgive is clicked, the looper
		// drained so the confirmation opens, and ok accepts it, which ends the match.
		main.findViewById(R.id.btn_setting).performClick();
		dialog().findViewById(R.id.team1_forgive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ok();
		File file = scoreFile();

		// 孙三&李四 won set 1 21:0, then forfeited: team 1 wins, team 2 forfeits, in both readers
		ScoreFileItem item = new ScoreFileItem(file);
		ScoreFile sheet = new ScoreFile(file.getPath());
		// Only the finished set 1 appears among the set scores, while sheet.getScores still holds
		// a second entry carrying set 2's players.
		assertEquals("1 2 0:21 ", result(item.getWinTeam(), item.getGiveupTeam(), item.getTeamScores()));
		assertEquals("1 2 0:21 ", result(sheet.getWinTeam(), sheet.getGiveupTeam(), sheet.getTeamScores()));
		assertEquals("孙三", item.getPlayer3Name());
		RaceScore set1 = sheet.getScores().get(0);
		assertEquals("S", set1.getPlayer1Masker());
		// The marks follow the players dialog, where player 1 was chosen to serve and player 3 to
		// receive.
		assertEquals("R", set1.getPlayer3Masker());
		assertEquals("赵一", sheet.getScores().get(1).getPlayer1Name());

		RaceHistoryActivity history = Robolectric.buildActivity(RaceHistoryActivity.class).setup().get();
		TestPhone.run(700);
		ListView list = (ListView) history.findViewById(R.id.list_view_score_file);
		View row = list.getChildAt(0);
		assertEquals("赵一&钱二", text(row, R.id.score_file_winer));
		assertEquals("孙三&李四 弃权", text(row, R.id.score_file_giveup));
		row.findViewById(R.id.race_file_list).performClick();
		View view = Robolectric.buildActivity(ScoreFileViewActivity.class, shadowOf(history).getNextStartedActivity()).setup().get()
				.getWindow().getDecorView();
		assertEquals(View.VISIBLE, ((View) view.findViewById(R.id.score_file_giveupteam).getParent()).getVisibility());
		assertEquals("孙三&李四 弃权", text(view, R.id.score_file_giveupteam));

		// The contents stay the same and only the name changes, yet the filter refuses the file,
		// so the check depends on the name; the next test signs a file with Md5 of its name in A1.
		File renamed = new File(file.getParentFile(), "renamed.xls");
		assertTrue(file.renameTo(renamed));
		assertFalse(new ScoreFileFilter().accept(renamed.getParentFile(), renamed.getName()));
	}

	@Test
	public void aSignedFileItCannotReadIsRefusedAndAFolderThatTakesNoFileGetsNone() throws Exception {
		mainScreen(0);
		File dir = new File(Environment.getExternalStorageDirectory(), "ymqfever");
		// The sheet holds only the name's Md5 in A1, an x in B1 and an empty label at column 40,
		// row 40, so it is signed but holds nothing that reads as a score.
		File broken = new File(dir, "broken.xls");
		WritableWorkbook book = Workbook.createWorkbook(broken);
		WritableSheet sheet = book.createSheet("score", 0);
		sheet.addCell(new Label(0, 0, Md5.get(broken.getName())));
		sheet.addCell(new Label(1, 0, "x"));
		sheet.addCell(new Label(40, 40, ""));
		book.write();
		book.close();
		// The viewer takes the path from the dataFile extra; for this file it finishes at once and
		// shows an error toast instead of a board.
		ScoreFileViewActivity view = Robolectric.buildActivity(ScoreFileViewActivity.class,
				new Intent().putExtra("dataFile", broken.getPath())).setup().get();
		assertTrue(view.isFinishing());
		assertEquals("参数错误，无法打开", ShadowToast.getTextOfLatestToast());

		// A match is set up so that raceInfo has an id. The folder is then replaced by a plain
		// file of the same name, and buildFile must return without throwing and without turning
		// that path back into a folder.
		players("张三", "", "李四", "");
		for (File inside : dir.listFiles())
			inside.delete();
		assertTrue(dir.delete() && dir.createNewFile());
		// raceInfo is read by reflection from MainActivity.
		new ScoreFileCreator(main).buildFile(((RaceInfo) ReflectionHelpers.getField(main, "raceInfo")).getId());
		assertTrue(dir.isFile());
	}
}
