/*
 * Imports member sheets through the import screen opened from the main screen, and checks the
 * toasts, the files offered and the rows stored in MemberSheetDao. Setup launches the app as a
 * user would and waits for the splash's background copy, so the sample sheet is in the member
 * folder. Sheets are written with jxl into that folder before the import screen lists it. A later
 * part checks that the players dialog suggests stored members by pinyin and initials, filtered by
 * the chosen team.
 */
package com.welvilia.android.badminton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvilia.android.badminton.database.MemberSheetDao;
import com.welvilia.android.badminton.modal.SheetMember;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MemberImportTest {

	/**
	 * The folder on external storage that the import screen lists and the sample is copied into.
	 */
	private final File memberDir = new File(Environment.getExternalStorageDirectory(), "ymqfever/member");

	private MainActivity main;

	@Before
	public void phone() throws Exception {
		TestPhone.bluetoothLeOn();
		TestPhone.noNetwork();
		// the app starts as a user starts it: the splash copies the sample list, then the main screen
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash must start its next screen within the given wait.
		assertNotNull(TestPhone.nextStarted(splash, 10000));
		// Joins every thread whose class name starts with SplashActivity's name, so its copy of
		// the sample list has finished before any sheet is read.
		for (Thread copy : Thread.getAllStackTraces().keySet())
			if (copy.getClass().getName().startsWith(SplashActivity.class.getName()))
				copy.join();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void sheet(String name, String[]... rows) throws Exception {
		// Writes an .xls with jxl: one sheet named 名单, one label per cell; with no rows the sheet
		// is empty.
		WritableWorkbook book = Workbook.createWorkbook(new File(memberDir, name));
		WritableSheet sheet = book.createSheet("名单", 0);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				sheet.addCell(new Label(c, r, rows[r][c]));
		// write() then close() puts the workbook on disk.
		book.write();
		book.close();
	}

	/** Long press on the score sheet opens the import screen. */
	private SheetMemberActivity importScreen() {
		// performLongClick returns true only when the long press was handled.
		assertTrue(main.findViewById(R.id.playerScoreBoard).performLongClick());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SheetMemberActivity.class.getName(), next.getComponent().getClassName());
		// The import screen is built from the very intent the main screen started.
		return Robolectric.buildActivity(SheetMemberActivity.class, next).setup().get();
	}

	private static List<String> listed(SheetMemberActivity screen) {
		RadioGroup group = (RadioGroup) screen.findViewById(R.id.filelist);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
			names.add(((RadioButton) group.getChildAt(i)).getText().toString());
		return names;
	}

	/** Chooses the file (none for null), taps the button and gives the toast shown. */
	private static String tap(SheetMemberActivity screen, String file, int button) {
		RadioGroup group = (RadioGroup) screen.findViewById(R.id.filelist);
		if (file != null)
			group.getChildAt(listed(screen).indexOf(file)).performClick();
		screen.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private List<String> stored() {
		List<String> names = new ArrayList<String>();
		// Each member is flattened as team, name, sex, pinyin and initials, as in 绿队刘洋男liuyangly.
		for (SheetMember m : new MemberSheetDao(main).list())
			names.add(m.getTerm() + m.getName() + m.getSex() + m.getPinyin() + m.getInitial());
		return names;
	}

	@Test
	public void newAppendAndClearImportTheChosenSheet() throws Exception {
		sheet("选手名单-春季.xls", new String[] { "队伍", "姓名", "性别" }, new String[] { "绿队", "刘洋", "男" },
				new String[] { "绿队", "", "女" }, new String[] { "绿队", "孙丽", "女" });
		sheet("others.xls", new String[] { "队伍", "姓名", "性别" }, new String[] { "绿队", "刘洋", "男" });
		new File(memberDir, "选手名单-新.xlsx").createNewFile();

		SheetMemberActivity screen = importScreen();
		List<String> files = listed(screen);
		// The sample copied at startup is offered next to the written sheets.
		assertTrue(files.toString(), files.contains("HNQX[选手名单].xls"));
		assertTrue(files.contains("选手名单-春季.xls"));
		// Of the written files, others.xls and the .xlsx are not offered while both 选手名单 .xls
		// files are.
		assertFalse(files.contains("others.xls"));
		assertFalse(files.contains("选手名单-新.xlsx"));

		// The sample holds six members; a new list replaces what is stored and closes the screen.
		assertEquals("本次共导入6个选手信息", tap(screen, "HNQX[选手名单].xls", R.id.btn_new));
		assertTrue(screen.isFinishing());
		// The row with an empty name is skipped, so two of three rows are imported.
		assertEquals("本次共导入2个选手信息", tap(importScreen(), "选手名单-春季.xls", R.id.btn_new));
		assertEquals("[绿队刘洋男liuyangly, 绿队孙丽女sunlisl]", stored().toString());

		// Append adds the sample's six to the two stored, giving eight.
		assertEquals("本次共导入6个选手信息", tap(importScreen(), "HNQX[选手名单].xls", R.id.btn_append));
		assertEquals(8, stored().size());
		assertTrue(stored().contains("红队张三男zhangsanzs"));

		screen = importScreen();
		// Clearing needs no chosen file.
		assertEquals("清除名单成功", tap(screen, null, R.id.btn_clear));
		assertTrue(screen.isFinishing());
		assertEquals(0, stored().size());
	}

	@Test
	public void badChoicesAndSheetsGiveTheirToast() throws Exception {
		// A header of two columns does not match the three-column template.
		sheet("选手名单-短.xls", new String[] { "队伍", "姓名" }, new String[] { "绿队", "刘洋", "男" });
		sheet("选手名单-空.xls");
		sheet("选手名单-旧.xls", new String[] { "队伍", "姓名", "性别" });
		// Plain CSV text under an .xls name, which jxl cannot read as a workbook.
		try (FileWriter out = new FileWriter(new File(memberDir, "选手名单-文本.xls"))) {
			out.write("队伍,姓名,性别\n红队,张三,男\n");
		}
		SheetMemberActivity screen = importScreen();
		// Deleted after the screen listed it, so choosing it finds no file.
		new File(memberDir, "选手名单-旧.xls").delete();

		assertEquals("请选择你要导入的选手信息文件", tap(screen, null, R.id.btn_append));
		assertEquals("该导入文件已经不存在", tap(screen, "选手名单-旧.xls", R.id.btn_append));
		assertEquals("请根据标准的选手文件模板进行选手排版", tap(screen, "选手名单-短.xls", R.id.btn_append));
		assertEquals("选手文件第一行必须有数据", tap(screen, "选手名单-空.xls", R.id.btn_append));
		assertEquals("请选择正确的选手信息文件", tap(screen, "选手名单-文本.xls", R.id.btn_append));
		// A failed import keeps the screen open and stores nothing.
		assertFalse(screen.isFinishing());
		assertEquals(0, stored().size());

		// a new list from a file that is no member sheet keeps the list stored before
		tap(importScreen(), "HNQX[选手名单].xls", R.id.btn_new);
		// The earlier screen, still open, is reused for this import.
		assertEquals("请选择正确的选手信息文件", tap(screen, "选手名单-文本.xls", R.id.btn_new));
		assertEquals(6, stored().size());
	}

	/** Types into a field of the players dialog and gives what its dropdown would list. */
	private static List<String> suggest(Dialog dialog, int field, String text) throws Exception {
		AutoCompleteTextView view = (AutoCompleteTextView) dialog.findViewById(field);
		view.setText(text);
		// TestPhone.run(500) gives filtering and publishing time to finish.
		TestPhone.run(500);
		ListAdapter adapter = view.getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(((TextView) adapter.getView(i, null, null)).getText().toString());
		return items;
	}

	@Test
	public void playersDialogSuggestsMembersOfTheTeamByPinyinAndInitials() throws Exception {
		tap(importScreen(), "HNQX[选手名单].xls", R.id.btn_new);
		main.findViewById(R.id.playerScoreBoard).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Initials ld match 蓝队 in the team field.
		assertEquals("[蓝队]", suggest(dialog, R.id.player_team2_name, "ld").toString());
		// Pinyin zhang matches members of both teams until a team is entered.
		assertEquals("[张三/男/红队, 张丽/女/蓝队]", suggest(dialog, R.id.player1Name, "zhang").toString());
		((AutoCompleteTextView) dialog.findViewById(R.id.player_team1_name)).setText("红队");
		// With team 1 set to 红队, only its member is suggested.
		assertEquals("[张三/男/红队]", suggest(dialog, R.id.player1Name, "zhang").toString());
		((AutoCompleteTextView) dialog.findViewById(R.id.player_team2_name)).setText("蓝队");
		// Initials zs find 周帅 among blue's members.
		assertEquals("[周帅/男/蓝队]", suggest(dialog, R.id.player3Name, "zs").toString());

		// Android filters on a worker thread (Robolectric's filter runs at once): the rows shown stay
		// until the result is published on the UI thread
		AutoCompleteTextView player1 = (AutoCompleteTextView) dialog.findViewById(R.id.player1Name);
		Filter filter = ((Filterable) player1.getAdapter()).getFilter();
		// performFiltering is called directly on another thread, so no result reaches the adapter.
		Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
				ClassParameter.from(CharSequence.class, "zzz")));
		worker.start();
		worker.join();
		// The adapter still shows the single row from the last zhang search.
		assertEquals(1, player1.getAdapter().getCount());
		// Once the filter publishes on the UI thread, nothing matches zzz.
		assertEquals("[]", suggest(dialog, R.id.player1Name, "zzz").toString());
	}
}
