/*
 * Shows the score files saved in a folder on external storage, newest first. onCreate binds the
 * list to a ScoreFileAdapter, shows the scanning tip and posts a delayed message. The handler then
 * calls scanFiles on the main thread. scanFiles lists matching files, wraps and sorts them, hands
 * them to the adapter, and swaps the tip for either the list or the empty view. The title shows
 * the package version name.
 */
package com.welvilia.android.badminton;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.welvilia.android.badminton.adapter.ScoreFileAdapter;
import com.welvilia.android.badminton.common.ConstKeys;
import com.welvilia.android.badminton.filter.ScoreFileFilter;
import com.welvilia.android.badminton.modal.ScoreFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RaceHistoryActivity extends Activity implements OnItemClickListener,
		OnItemLongClickListener {

	private ScoreFileAdapter adapter = null;
	private ListView lv = null;
	private View scanFileTipView = null;
	private View emptyView = null;
	private TextView appTitleView = null;

	// newest files first
	private Comparator<ScoreFileItem> comparator = new Comparator<ScoreFileItem>() {

		@Override
		public int compare(ScoreFileItem obj1, ScoreFileItem obj2) {
			// The long difference is reduced to its sign instead of cast to int, because a cast
			// could drop high bits and flip the order.
			long dif = obj2.getFile().lastModified() - obj1.getFile().lastModified();
			return (dif < 0 ? -1 : (dif > 0 ? 1 : 0));
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ConstKeys.SCAN_SCORE_FILE) {
				scanFiles();
				// Drops any other queued scan requests so one burst of messages causes a single
				// rescan.
				handler.removeMessages(msg.what);
			} else {
				super.handleMessage(msg);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_race_history);
		lv = (ListView) findViewById(R.id.list_view_score_file);
		scanFileTipView = findViewById(R.id.scan_file_tip);
		emptyView = findViewById(R.id.empty_file);
		appTitleView = (TextView) findViewById(R.id.app_title_txt);
		appTitleView.setText("比赛记录," + "系统版本：" + getVersionName());
		adapter = new ScoreFileAdapter(this);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		scanFileTipView.setVisibility(View.VISIBLE);
		// The 500 ms delay lets the screen appear with the tip visible before the scan runs.
		handler.sendEmptyMessageDelayed(ConstKeys.SCAN_SCORE_FILE, 500);
	}

	private String getVersionName() {
		// Fallback used only if the package lookup throws.
		String versionName = "1.0.1";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {

		}
		return "V" + versionName;
	}

	private void scanFiles() {
		// first Scan Files.
		File dataRootFile = Environment.getExternalStorageDirectory();
		File dataDir = new File(dataRootFile, "ymqfever");
		if (!dataDir.exists()) {
			dataDir.mkdirs();
		}

		File[] files = dataDir.listFiles(new ScoreFileFilter());

		List<ScoreFileItem> items = new ArrayList<ScoreFileItem>();

		// listFiles returns null when the folder is missing or unreadable, which leaves the list
		// empty.
		if (files != null) {
			for (File f : files) {
				items.add(new ScoreFileItem(f));
			}
		}

		// make items order.
		Collections.sort(items, comparator);
		adapter.setData(items);
		adapter.notifyDataSetChanged();
		scanFileTipView.setVisibility(View.GONE);
		if (items.size() < 1) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}
