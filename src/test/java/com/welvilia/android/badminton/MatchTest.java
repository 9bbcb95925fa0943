/*
 * Drives MainActivity through Robolectric as a user would and asserts on its views, dialogs,
 * toasts and stored results. The driver helpers share the controller and activity fields; start()
 * replaces both, so helpers reading main run after it. Each action idles the main looper so posted
 * UI work has finished before anything is asserted. Dialog helpers act on the latest dialog shown,
 * so the order of clicks decides which dialog a press reaches. Tests come as one per screen job,
 * then one per scoring rule.
 */
package com.welvilia.android.badminton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvilia.android.badminton.database.RaceInfoDao;
import com.welvilia.android.badminton.database.RaceResultDao;
import com.welvilia.android.badminton.modal.RaceResult;
import com.welvilia.android.badminton.modal.SettingInfo;
import com.welvilia.android.badminton.util.JsonHelper;
import com.welvilia.android.widget.TableRadioGroup;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the match screen as a user taps it: settings, players, rallies, undo, forfeit, resume. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	private static final int OK = DialogInterface.BUTTON_POSITIVE;
	private static final int NO = DialogInterface.BUTTON_NEGATIVE;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void phone() {
		TestPhone.bluetoothLeOn();
		TestPhone.noNetwork();
	}

	// ---- driver ----

	private static void idle() {
		// Runs every task queued on the main looper, so dialogs and score updates posted by a
		// click exist before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity start() {
		// Tears the previous activity down first, so a second start() acts like relaunching the
		// app; tests use this to reach saved settings and the unfinished-match prompt.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main = controller.get();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private static AlertDialog dialog() {
		// Only the most recently shown dialog is reachable, so a helper called after a new dialog
		// opens acts on that new one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	private static <T extends View> T field(int id) {
		return dialog().findViewById(id);
	}

	private static String shown(int id) {
		return ((TextView) field(id)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String boards() {
		return text(R.id.leftScoreBoard) + ":" + text(R.id.rightScoreBoard);
	}

	private String cell(int row, int col) {
		return ((TextView) ((TableRow) main.findViewById(row)).getChildAt(col)).getText().toString();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Taps the view's centre with real touch events through the window. */
	private void tap(View target) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		// Centre of the view in window coordinates: a view at (100, 40) sized 200x60 gives (200,
		// 70).
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = main.getWindow().getDecorView();
		// Sending the down/up pair through the decor view lets the window's normal touch dispatch
		// pick the receiver instead of calling the view's click directly.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Opens the settings ("比赛设置") and sets race type, sets, points, deuce cap and the mid-set interval. */
	private void settings(int type, int sets, int point, boolean deuce, String cap, boolean interval) {
		click(R.id.btn_setting);
		((TableRadioGroup) field(R.id.race_type_radiogroup)).check(type);
		((RadioGroup) field(R.id.set_num_radiogroup)).check(sets);
		((RadioGroup) field(R.id.set_point_radiogroup)).check(point);
		((RadioGroup) field(R.id.duce_radiogroup)).check(deuce ? R.id.duce_on : R.id.duce_off);
		((EditText) field(R.id.duce_max_point)).setText(cap);
		((CheckBox) field(R.id.set_pause_time_chk)).setChecked(interval);
		press(OK);
	}

	/** Taps the score sheet and starts a match: 红队 张三(&李四) serving against 蓝队 王五(&赵六). */
	private void players() {
		// Tapping the score sheet opens the players dialog whose fields are filled below.
		click(R.id.playerScoreBoard);
		((EditText) field(R.id.player_team1_name)).setText("红队");
		((EditText) field(R.id.player1Name)).setText("张三");
		((EditText) field(R.id.player2Name)).setText("李四");
		((EditText) field(R.id.player_team2_name)).setText("蓝队");
		((EditText) field(R.id.player3Name)).setText("王五");
		((EditText) field(R.id.player4Name)).setText("赵六");
		((TableRadioGroup) field(R.id.team1Service)).check(R.id.player1sender);
		((TableRadioGroup) field(R.id.team2Service)).check(R.id.player3receive);
		// Both service groups must be set before OK is accepted; playersStartTheMatch shows the
		// toast when they are not.
		press(OK);
	}

	/** One tap a letter: L on the left board, R on the right. */
	private void rally(String taps) {
		// Each tap idles through click, so the score and any dialog it triggers are settled before
		// the next tap.
		for (char c : taps.toCharArray())
			click(c == 'L' ? R.id.leftScoreBoard : R.id.rightScoreBoard);
	}

	private static String times(String s, int n) {
		// times("LR", 2) gives "LRLR".
		return s.repeat(n);
	}

	/** Answers "是" on the set-end question, checks the result dialog's title and confirms it. */
	private void endSet(String question, String title) {
		assertEquals(question, message());
		press(OK);
		// The title is read from the result dialog that replaces the question once OK is pressed.
		assertEquals(title, shown(R.id.txt_race_state_tip));
	}

	/** After a set: the break countdown, then the next set's players dialog, confirmed as preset. */
	private void breakThenNextSet() {
		// The first OK closes the set result and opens the break countdown.
		press(OK);
		assertEquals("间歇还剩", shadowOf(dialog()).getTitle().toString());
		assertEquals("120秒", shown(R.id.txt_timer_tip));
		press(OK);
		assertEquals("选手设置", shadowOf(dialog()).getTitle().toString());
		// The next set's players dialog has no visible cancel button, so it can only be confirmed.
		assertEquals(View.GONE, dialog().getButton(NO).getVisibility());
		press(OK);
	}

	private void back(android.app.Activity activity) {
		// The back key goes straight to onKeyDown; both activities answer it with the quit
		// question.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("确认退出吗？", message());
		// Answering no must close the question and leave the activity running.
		press(NO);
		assertFalse(dialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	// ---- one test a job ----

	@Test
	public void emptyBreakTimeShowsItsToastAndFieldsNotInUseMayBeEmpty() {
		start();
		click(R.id.btn_setting);
		((EditText) field(R.id.pause_time_txt)).setText("");
		press(OK);
		// An empty break time is refused with a toast and the settings dialog stays open for
		// correction.
		assertEquals("暂停时间不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());

		((EditText) field(R.id.pause_time_txt)).setText("120");
		((RadioGroup) field(R.id.set_point_radiogroup)).check(R.id.point15);
		((RadioGroup) field(R.id.duce_radiogroup)).check(R.id.duce_off);
		((CheckBox) field(R.id.end_set_chk)).setChecked(false);
		((CheckBox) field(R.id.set_pause_time_chk)).setChecked(false);
		// With 15 points, deuce off and both boxes unchecked, the fields for those options may be
		// empty and saving still succeeds.
		for (int id : new int[] { R.id.point_edit, R.id.duce_max_point, R.id.end_set_point, R.id.end_set_max_point, R.id.set_pause_time })
			((EditText) field(id)).setText("");
		press(OK);
		assertFalse(dialog().isShowing());
		// Settings are kept as JSON under the "context" key of the "race_setting" preferences; the
		// 15-point choice is read back from there.
		String saved = TestPhone.app().getSharedPreferences("race_setting", 0).getString("context", "");
		assertEquals(15, JsonHelper.toBean(saved, SettingInfo.class).getPoint());
	}

	@Test
	public void guidePagesToTheEnterButton() {
		GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.guid_viewpager);
		LinearLayout dots = guide.findViewById(R.id.guid_position_layout);
		View enter = guide.findViewById(R.id.entry_system_action);
		// One dot per guide page.
		assertEquals(4, dots.getChildCount());
		pager.setCurrentItem(1);
		idle();
		// getCreatedFromResId tells which drawable a background came from: the current page's dot
		// is the on circle, the others the normal one.
		assertEquals(R.drawable.circle_on, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.circle_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, enter.getVisibility());
		// The last of the four pages shows the enter button and hides the dots.
		pager.setCurrentItem(3);
		idle();
		assertEquals(View.VISIBLE, enter.getVisibility());
		assertEquals(View.GONE, dots.getVisibility());
		enter.performClick();
		// Entering stores isFirst as false in the config preferences, then starts MainActivity and
		// finishes the guide.
		assertFalse(TestPhone.app().getSharedPreferences("config", 0).getBoolean("isFirst", true));
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void settingsAreCheckedSavedAndRestored() {
		start();
		// A deuce cap of 20 is not above the 21-point target, so the settings are refused and stay
		// open.
		settings(R.id.type_race_3, R.id.set5, R.id.point21, true, "20", true);
		assertEquals("每局局分上限必须大于每局局分", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());
		((EditText) field(R.id.duce_max_point)).setText("25");
		press(OK);
		assertFalse(dialog().isShowing());
		// The summary is checked twice, the second time after start() relaunched the activity, so
		// the values must come from storage.
		for (int i = 0; i < 2; i++) {
			assertEquals("5局", text(R.id.setting_set));
			assertEquals("21分制", text(R.id.setting_point));
			assertEquals("2分胜出 25分封顶", text(R.id.setting_duce));
			start();
		}
		click(R.id.btn_setting);
		assertEquals(R.id.point21, ((RadioGroup) field(R.id.set_point_radiogroup)).getCheckedRadioButtonId());
	}

	@Test
	public void playersStartTheMatch() {
		start();
		// A real touch on the scroll area opens the players dialog.
		tap(main.findViewById(R.id.hscrollView));
		assertEquals("选手设置", shadowOf(dialog()).getTitle().toString());
		press(OK);
		// OK without a server and a receiver is refused with a toast.
		assertEquals("请设置发球队员和接发球队员", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());
		players();
		assertFalse(dialog().isShowing());
		assertEquals("红队", text(R.id.txt_team1));
		assertEquals("蓝队", text(R.id.txt_team2));
		// The board shows 李四 before 张三 while the other team keeps its entry order.
		assertEquals("李四 张三 王五 赵六", text(R.id.boardPlayer1) + " " + text(R.id.boardPlayer2) + " "
				+ text(R.id.boardPlayer3) + " " + text(R.id.boardPlayer4));
		// Only the first mask of each team is marked: S on the red side, R on the blue side.
		assertEquals("S  R ", text(R.id.scoreBoardMaskPlayer1) + " " + text(R.id.scoreBoardMaskPlayer2) + " "
				+ text(R.id.scoreBoardMaskPlayer3) + " " + text(R.id.scoreBoardMaskPlayer4));
		// Column 0 holds one 0 per team with the partner's cell empty, so each pair joins to "0".
		assertEquals("0 0", cell(R.id.player1ScoreTable, 0) + cell(R.id.player2ScoreTable, 0) + " "
				+ cell(R.id.player3ScoreTable, 0) + cell(R.id.player4ScoreTable, 0));
		assertEquals("0:0", boards());
		// While a match runs, the settings button turns into the event log button.
		assertEquals("事件记录", text(R.id.btn_setting));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_undo).getVisibility());
	}

	@Test
	public void singlesBestOfThreeWonTwoNil() throws Exception {
		start();
		settings(R.id.type_race_3, R.id.set3, R.id.point15, true, "20", false);
		players();
		// With type_race_3 the second player's slot is hidden, so the set is one against one.
		assertEquals(View.GONE, main.findViewById(R.id.boardPlayer2).getVisibility());
		// Fourteen left points and one right point give 14:1; the next left point reaches 15 with
		// a deuce cap of 20 and raises the set-end question.
		rally(times("L", 14) + "R");
		assertEquals("14:1", boards());
		rally("L");
		endSet("是否确定结束本局比赛", "第一局比赛结束");
		assertEquals("红队", shown(R.id.txt_winner_term));
		assertEquals("张三 胜", shown(R.id.txt_winner_player));
		assertEquals("15比1", shown(R.id.txt_race_score));
		// The finished set is stored at once: list(1) holds one result with red's 15.
		List<RaceResult> results = new RaceResultDao(main).list(1);
		assertEquals(1, results.size());
		assertEquals(15, results.get(0).getTeam1Score());
		press(OK);
		assertEquals("120秒", shown(R.id.txt_timer_tip));
		// The countdown runs on real time, so this waits up to 50 x 100 ms, five seconds, for it
		// to leave 120.
		for (int i = 0; i < 50 && shown(R.id.txt_timer_tip).equals("120秒"); i++) {
			Thread.sleep(100);
			idle();
		}
		// Any of 110 to 119 is accepted so a slow run still passes.
		assertTrue(shown(R.id.txt_timer_tip).matches("11[0-9]秒"));
		press(OK);
		// The first OK closes the countdown, the second confirms the next set's players.
		press(OK);
		// the winner serves the next set from the other end
		assertEquals("蓝队", text(R.id.txt_team1));
		assertEquals("王五", text(R.id.boardPlayer1));
		assertEquals("0:0", boards());
		// Red, now on the right, takes the second set 15:0.
		rally(times("R", 15));
		endSet("是否确定结束本场比赛", "比赛结束");
		assertEquals("红队", shown(R.id.txt_winner_term));
		assertEquals("张三 胜", shown(R.id.txt_winner_player));
		// Each set score is followed by a space.
		assertEquals("15比1 15比0 ", shown(R.id.txt_race_score));
		press(OK);
		assertEquals("比赛设置", text(R.id.btn_setting));
		// No unfinished race is left once the match ends, so a relaunch would not offer to resume.
		assertNull(new RaceInfoDao(main).getLast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void undoTakesBackTheLastRally() throws Exception {
		start();
		players();
		// Undo before any rally only shows a toast.
		click(R.id.btn_undo);
		assertEquals("比赛中可用", ShadowToast.getTextOfLatestToast());
		rally("LLRLR");
		assertEquals("3:2", boards());
		// Column n of the score tables records rally n: the fifth rally, won on the right, put
		// blue's 2 there.
		assertEquals("2", cell(R.id.player3ScoreTable, 5) + cell(R.id.player4ScoreTable, 5));
		// The class runs in native graphics mode so the window renders for TestPhone.screenshot.
		TestPhone.screenshot(main.getWindow().getDecorView(), "match");
		click(R.id.btn_undo);
		assertEquals("3:1", boards());
		// Undo clears the recorded cell as well as the score.
		assertEquals("", cell(R.id.player3ScoreTable, 5) + cell(R.id.player4ScoreTable, 5));
		// After the undo the left board's background is the plain border drawable.
		assertEquals(R.drawable.board_score_border,
				shadowOf(main.findViewById(R.id.leftScoreBoard).getBackground()).getCreatedFromResId());
		rally("R");
		assertEquals("3:2", boards());
	}

	@Test
	public void forfeitEndsTheRaceForTheOtherTeam() {
		start();
		players();
		rally("LR");
		// During a match the settings button opens the event dialog, whose forfeit buttons carry
		// the team name.
		click(R.id.btn_setting);
		assertEquals("红队 弃权", shown(R.id.team1_forgive));
		// Cancelling leaves the match as it was; the next rally still counts.
		field(R.id.btn_cancel).performClick();
		idle();
		rally("L");
		assertEquals("2:1", boards());
		click(R.id.btn_setting);
		// Blue forfeits, so red wins, and the forfeit line names blue's players joined by &.
		field(R.id.team2_forgive).performClick();
		idle();
		assertEquals("比赛结束", shown(R.id.txt_race_state_tip));
		assertEquals("红队", shown(R.id.txt_winner_term));
		assertEquals("王五&赵六 弃权", shown(R.id.txt_giveup_term));
		press(OK);
		// After the result is confirmed a new match starts, in which red forfeits and blue wins.
		players();
		click(R.id.btn_setting);
		field(R.id.team1_forgive).performClick();
		idle();
		assertEquals("蓝队", shown(R.id.txt_winner_term));
		assertEquals("张三&李四 弃权", shown(R.id.txt_giveup_term));
	}

	@Test
	public void unfinishedMatchIsOfferedAndDialogsSurviveRotation() {
		start();
		players();
		rally("LLRLR");
		// Relaunching mid-match offers to continue the stored race.
		start();
		assertEquals("发现上次未结束的比赛，是否继续比赛", message());
		press(OK);
		assertEquals("3:2", boards());
		assertEquals("事件记录", text(R.id.btn_setting));
		// The resumed match keeps its rally history: column 4, the fourth rally, shows red's 3.
		assertEquals("3", cell(R.id.player1ScoreTable, 4) + cell(R.id.player2ScoreTable, 4));
		rally("L");
		assertEquals("4:2", boards());
		// The score survives the activity being recreated.
		rotate();
		assertEquals("4:2", boards());
		rally("R");
		assertEquals("4:3", boards());
		start();
		// Declining discards the unfinished race and resets the board.
		press(NO);
		assertEquals("0:0", boards());
		assertEquals("比赛设置", text(R.id.btn_setting));
		assertNull(new RaceInfoDao(main).getLast());
		click(R.id.btn_setting);
		AlertDialog open = dialog();
		rotate();
		// After recreation a different dialog object is showing, rebuilt with the same title.
		assertTrue(dialog() != open && dialog().isShowing());
		assertEquals("比赛设置", shadowOf(dialog()).getTitle().toString());
	}

	private void rotate() {
		controller.recreate();
		main = controller.get();
		// Advances the main looper clock by 600 ms so delayed posts run before anything is
		// asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	// ---- the rules ----

	@Test
	public void doublesBestOfThreeWonTwoOne() {
		start();
		players();
		// With default settings the first team to 8 gets the 60-second mid-set interval.
		rally(times("L", 8));
		assertEquals("间歇还剩", shadowOf(dialog()).getTitle().toString());
		assertEquals("60秒", shown(R.id.txt_timer_tip));
		press(OK);
		rally(times("R", 8) + times("LR", 6) + "L");
		// 8:0, then 8:8, then six LR pairs to 14:14, then one L for 15:14.
		assertEquals("15:14", boards());
		// At 15:14 deuce needs a two-point lead, so no set-end question yet; 16:14 ends the set.
		assertFalse(dialog().isShowing());
		rally("L");
		endSet("是否确定结束本局比赛", "第一局比赛结束");
		assertEquals("红队", shown(R.id.txt_winner_term));
		breakThenNextSet();
		assertEquals("蓝队", text(R.id.txt_team1));
		rally(times("L", 8));
		press(OK);
		rally(times("R", 8) + times("LR", 11));
		// With the default cap of 20, the point at 19:19 wins the set outright, recorded as 19比20
		// for blue.
		assertEquals("19:19", boards());
		rally("L");
		endSet("是否确定结束本局比赛", "第二局比赛结束");
		assertEquals("蓝队", shown(R.id.txt_winner_term));
		assertEquals("王五&赵六 胜", shown(R.id.txt_winner_player));
		breakThenNextSet();
		assertEquals("红队", text(R.id.txt_team1));
		rally("LLL" + times("R", 8));
		// deciding set: ends change at the interval
		assertEquals("间歇还剩", shadowOf(dialog()).getTitle().toString());
		// Three left points then eight right points reach 8 for blue; ends change at this
		// interval, so the boards read 8:3 and blue moves to the left.
		assertEquals("8:3", boards());
		assertEquals("蓝队", text(R.id.txt_team1));
		press(OK);
		// After the change the right board scores for red: 8:4, then eleven more make 15:8.
		rally("R");
		assertEquals("8:4", boards());
		rally(times("R", 11));
		endSet("是否确定结束本场比赛", "比赛结束");
		assertEquals("红队", shown(R.id.txt_winner_term));
		assertEquals("张三&李四 胜", shown(R.id.txt_winner_player));
		assertEquals("16比14 19比20 15比8 ", shown(R.id.txt_race_score));
		assertEquals(3, new RaceResultDao(main).list(1).size());
	}

	@Test
	public void deuceOffEndsAtTheTargetAndNoTakesTheRallyBackAndNoBreakGoesStraightOn() {
		start();
		click(R.id.btn_setting);
		((CheckBox) field(R.id.pause_time_chk)).setChecked(false);
		press(OK);
		settings(R.id.type_race_0, R.id.set3, R.id.point15, false, "20", false);
		players();
		// Fourteen LR pairs give 14:14 and one more L reaches 15:14, which ends the set with deuce
		// off.
		rally(times("LR", 14) + "L");
		assertEquals("是否确定结束本局比赛", message());
		// No takes back the winning rally: the score returns to 14:14 and rally 29's cell is empty
		// again.
		press(NO);
		assertEquals("14:14", boards());
		assertEquals("", cell(R.id.player1ScoreTable, 29) + cell(R.id.player2ScoreTable, 29));
		rally("R");
		endSet("是否确定结束本局比赛", "第一局比赛结束");
		assertEquals("蓝队", shown(R.id.txt_winner_term));
		assertEquals("15比14", shown(R.id.txt_race_score));
		press(OK);
		// With the break off, the next set's players dialog follows the result directly.
		assertEquals("选手设置", shadowOf(dialog()).getTitle().toString());
		press(OK);
		assertEquals("0:0", boards());
		assertEquals(2, new RaceInfoDao(main).getLast().getSetNo());
	}

	@Test
	public void endsChangeWithoutIntervalAndUndoGoesBackOverIt() {
		start();
		// 21 points, interval off, cap 30.
		settings(R.id.type_race_3, R.id.set1, R.id.point21, true, "30", false);
		players();
		// The eleventh point changes ends without an interval dialog, so red's 11 now shows on the
		// right and blue sits on the left.
		rally(times("L", 11));
		assertEquals("0:11", boards());
		assertEquals("蓝队", text(R.id.txt_team1));
		// Undoing the eleventh point goes back over the change: 10:0 with red's score on the left.
		click(R.id.btn_undo);
		assertEquals("10:0", boards());
		click(R.id.btn_undo);
		assertEquals("9:0", boards());
		assertEquals("红队", text(R.id.txt_team1));
		// Left taps give 10:0, then 11:0, which changes ends to 0:11, and the third scores for
		// blue on the left: 1:11.
		rally("LLL");
		assertEquals("1:11", boards());
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Both the main screen and the guide ask before leaving.
		back(start());
		back(Robolectric.buildActivity(GuidActivity.class).setup().get());
	}
}
