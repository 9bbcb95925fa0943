/*
 * Runs a doubles-match setup dialog with four player name fields, two team name fields and one
 * serve/receive radio group per side. show() builds the AlertDialog once and reuses it, refills
 * the fields from a PlayerInfo saved as JSON in shared preferences, presets serving from an
 * optional score and can swap the two sides. Player and team fields get autocomplete suggestions
 * from the members and terms lists loaded through MemberSheetDao, matched by name, pinyin or
 * initials and narrowed by the side's team field. The confirm button checks that one side serves
 * and the other receives, encodes the choice as service codes and court positions, saves it, then
 * calls the listener.
 */
package com.welvilia.android.badminton.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.database.MemberSheetDao;
import com.welvilia.android.badminton.listener.OnPlayerDialogListener;
import com.welvilia.android.badminton.modal.PlayerInfo;
import com.welvilia.android.badminton.modal.ScoreInfo;
import com.welvilia.android.badminton.modal.SheetMember;
import com.welvilia.android.badminton.modal.TermName;
import com.welvilia.android.badminton.util.Convertor;
import com.welvilia.android.badminton.util.JsonHelper;
import com.welvilia.android.widget.TableRadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 羽毛球比赛对阵的对话框
 * 
 */
@SuppressLint("InflateParams")
public class PlayerDialog implements DialogInterface.OnCancelListener {

	/**
	 * 日志记录标记处
	 */
	private static String TAG = "PlayerDialog";

	/**
	 * 运行的上下文
	 */
	private Context context = null;

	/**
	 * 加载的对话框对应的view
	 */
	private View view = null;

	/**
	 * 实际执行的对话框
	 */
	private AlertDialog dialog = null;

	/**
	 * 对话框事件的处理接口
	 */
	private OnPlayerDialogListener onPlayerDialoglistner = null;

	/**
	 * 队伍1的发球选择
	 */
	private TableRadioGroup team1RadioGroup = null;

	/**
	 * 对阵1选手的姓名
	 */
	private AutoCompleteTextView player1Name;
	/**
	 * 对阵1选手的姓名
	 */
	private AutoCompleteTextView player2Name;
	/**
	 * 队伍2的发球选择
	 */
	private TableRadioGroup team2RadioGroup = null;

	/**
	 * 对阵2选手的姓名
	 */
	private AutoCompleteTextView player3Name;
	/**
	 * 对阵2选手的姓名
	 */
	private AutoCompleteTextView player4Name;

	/**
	 * 队伍1的名称
	 */
	private AutoCompleteTextView term1Name;
	/**
	 * Team 2 name field; its text also narrows the player suggestions for player3Name and
	 * player4Name.
	 */
	private AutoCompleteTextView term2Name;

	/**
	 * 是否由用户触发显示
	 */
	private boolean mFromUser = false;

	/**
	 * 是不是第一局比赛,默认情况下是
	 */
	private boolean firstSet = true;

	/**
	 * 是否更换了一次选手位置
	 */
	private boolean mChangedPosition = false;
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            初始化上下文
	 */
	public PlayerDialog(Context context) {
		// Only the context is kept here; the view and the dialog are built on the first call to
		// show().
		this.context = context;
	}

	/**
	 * 关闭当前的对话框
	 */
	public void close() {
		// The null check lets close() be called before show() has ever built the dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Shared by player1Name and player2Name; type 2 filters members by the text of term1Name.
	 */
	private SheetMemberAdapter term1PlayerAdapter = null;
	/**
	 * Shared by player3Name and player4Name; type 4 takes the default branch, which filters
	 * members by the text of term2Name.
	 */
	private SheetMemberAdapter term2PlayerAdapter = null;
	/**
	 * Type 1 lists team names from terms and is shared by both team fields.
	 */
	private SheetMemberAdapter termAdapter = null;
	/**
	 * Replaced with dao.list() on every show(), so suggestions follow the latest member sheet.
	 */
	private List<SheetMember> members = new ArrayList<SheetMember>();
	private List<TermName> terms = new ArrayList<TermName>();

	/**
	 * 显示改对话框
	 */
	public void show(ScoreInfo scoreInfo, boolean changePosition, boolean fromUser) {
		// Buttons get null listeners here. Their real handlers are set on the Button views after
		// show(), because getButton() only returns them once the dialog is shown. This replaces
		// the default dismiss-on-click, so the positive button can keep the dialog open when the
		// check fails.
		if (dialog == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.playerinfo_dialog, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			builder.setTitle("选手设置");

			builder.setPositiveButton("确定", null);
			builder.setNegativeButton("取消", null);
			builder.setNeutralButton("左右交换", null);
			builder.setCancelable(false);

			dialog = builder.create();
		} else if (dialog != null && dialog.isShowing()) {
			return;
		}
		mFromUser = fromUser;
		dialog.show();

		// Clearing these flags lets the soft keyboard open for the autocomplete fields. The
		// keyboard starts hidden, and the window resizes when it appears.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The listener receives the view before the fields are looked up. Any field text or radio
		// choice it sets is then cleared and reloaded by initViewContent below.
		if (onPlayerDialoglistner != null) {
			onPlayerDialoglistner.onShow(view);
		}

		// Fields and item-click handlers are rebound on every show. Each OnSheetItemClick keeps
		// its own target, so it knows which adapter and which team field belong to it.
		this.player1Name = (AutoCompleteTextView) view
				.findViewById(R.id.player1Name);
		this.player1Name.setOnItemClickListener(new OnSheetItemClick(this.player1Name));
		this.player2Name = (AutoCompleteTextView) view
				.findViewById(R.id.player2Name);
		this.player2Name.setOnItemClickListener(new OnSheetItemClick(this.player2Name));
		this.player3Name = (AutoCompleteTextView) view
				.findViewById(R.id.player3Name);
		this.player3Name.setOnItemClickListener(new OnSheetItemClick(this.player3Name));
		this.player4Name = (AutoCompleteTextView) view
				.findViewById(R.id.player4Name);
		this.player4Name.setOnItemClickListener(new OnSheetItemClick(this.player4Name));
		this.term1Name = (AutoCompleteTextView) view
				.findViewById(R.id.player_team1_name);
		this.term1Name.setOnItemClickListener(new OnSheetItemClick(this.term1Name));
		this.term2Name = (AutoCompleteTextView) view
				.findViewById(R.id.player_team2_name);
		this.term2Name.setOnItemClickListener(new OnSheetItemClick(this.term2Name));

		/**
		 * 选择的确定哦按钮处理；
		 */
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				onPositiveListener);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
				onNeutralListener);

		// Kept in fields because exchangeInfo and the positive-button handler read them.
		team1RadioGroup = (TableRadioGroup) view.findViewById(R.id.team1Service);
		team2RadioGroup = (TableRadioGroup) view.findViewById(R.id.team2Service);

		// Saved text is restored before the DAO lists are loaded and the adapters attached.
		initViewContent();
		MemberSheetDao dao = new MemberSheetDao(this.context);
		this.members = dao.list();
		this.terms = dao.loadTerm();
		
		// The type picks the data source: 1 means team names, 2 means members narrowed by team 1,
		// and any other value means members narrowed by team 2.
		this.termAdapter = new SheetMemberAdapter(1);
		this.term1PlayerAdapter = new SheetMemberAdapter(2);
		this.term2PlayerAdapter = new SheetMemberAdapter(4);
		
		this.player1Name.setAdapter(this.term1PlayerAdapter);
		this.player2Name.setAdapter(this.term1PlayerAdapter);
		this.player3Name.setAdapter(this.term2PlayerAdapter);
		this.player4Name.setAdapter(this.term2PlayerAdapter);
		
		this.term1Name.setAdapter(this.termAdapter);
		this.term2Name.setAdapter(this.termAdapter);

		/* 如果传入一个比分,则隐藏取消按钮,并根据比分预设发球方 */
		if (scoreInfo != null) {
			// With a score the dialog is opened mid-match, so Cancel is hidden and the user must
			// confirm.
			dialog.setCancelable(false);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(
					View.GONE);

			// A score overrides the restored serving choice. If team 1 leads, player 1 serves and
			// player 3 receives. Otherwise, including a tie such as 0:0, player 1 receives and
			// player 3 serves.
			if (scoreInfo.getTeam1Score() > scoreInfo.getTeam2Score()) {
				view.findViewById(R.id.player1receive).setEnabled(true);
				view.findViewById(R.id.player2receive).setEnabled(true);
				view.findViewById(R.id.player1sender).setEnabled(true);
				view.findViewById(R.id.player2sender).setEnabled(true);

				view.findViewById(R.id.player3receive).setEnabled(true);
				view.findViewById(R.id.player4receive).setEnabled(true);
				view.findViewById(R.id.player3sender).setEnabled(true);
				view.findViewById(R.id.player4sender).setEnabled(true);

				((TableRadioGroup) view.findViewById(R.id.team1Service)).check(R.id.player1sender);
				((TableRadioGroup) view.findViewById(R.id.team2Service)).check(R.id.player3receive);
			} else {
				view.findViewById(R.id.player1receive).setEnabled(true);
				view.findViewById(R.id.player2receive).setEnabled(true);
				view.findViewById(R.id.player1sender).setEnabled(true);
				view.findViewById(R.id.player2sender).setEnabled(true);

				view.findViewById(R.id.player3receive).setEnabled(true);
				view.findViewById(R.id.player4receive).setEnabled(true);
				view.findViewById(R.id.player3sender).setEnabled(true);
				view.findViewById(R.id.player4sender).setEnabled(true);

				((TableRadioGroup) view.findViewById(R.id.team1Service)).check(R.id.player1receive);
				((TableRadioGroup) view.findViewById(R.id.team2Service)).check(R.id.player3sender);
			}
		} else {
			// The dialog is reused, so Cancel must be shown again when no score is given.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(
					View.VISIBLE);
		}

		//读取保存数据
		String savePlayerInfoData = getSharedPreferences().getString(
				"content", "");
		
		// Parsed again here only to read the swap flag saved by the last confirm.
		PlayerInfo playerInfo = null;
		if(savePlayerInfoData != null && savePlayerInfoData != ""){
			playerInfo = JsonHelper.toBean(savePlayerInfoData, PlayerInfo.class);
		}

		// The first set means no score, or set 1 at 0:0. For example, set 2 at 0:0 is not a first
		// set.
		firstSet = (scoreInfo == null || (scoreInfo != null
				&& scoreInfo.getSetNo() == 1 && scoreInfo.getTeam1Score() == 0 && scoreInfo
				.getTeam2Score() == 0));
		mChangedPosition = changePosition;
		// If the user opens the dialog mid-match without asking for a swap, the saved swap state
		// is used. For example, with a score of 5:3 in set 1 and saved changed=true, the sides are
		// swapped again below.
		if (firstSet == false && mFromUser == true && playerInfo != null && mChangedPosition == false) {
			mChangedPosition = playerInfo.isChanged();
		}
		
		Log.i(TAG, "is first set " + firstSet);

		// Swaps the restored fields and serve choices whenever this is not the first set and a
		// swap is in effect.
		if (firstSet == false && mChangedPosition == true) {
			exchangeInfo();
		}

	}

	/**
	 * 清空对阵中的文本控件内容,并恢复保存的选手信息
	 */
	private void initViewContent() {
		//读取保存数据
		String savePlayerInfoData = getSharedPreferences().getString(
				"content", "");
		
		//首先清除选手姓名等
		this.player1Name.setText("");
		// All fields are blanked first, so missing or unparsable saved data leaves an empty form.
		this.player2Name.setText("");
		this.player3Name.setText("");
		this.player4Name.setText("");

		this.term1Name.setText("");
		this.term2Name.setText("");

		//清除单选按钮
		((TableRadioGroup) view.findViewById(R.id.team1Service)).clearCheck();
		((TableRadioGroup) view.findViewById(R.id.team2Service)).clearCheck();
		
		// Saved names restore the text fields; null names become blank through
		// Convertor.null2blank.
		if (savePlayerInfoData != null && savePlayerInfoData != "") {
			PlayerInfo playerInfo = JsonHelper.toBean(savePlayerInfoData, PlayerInfo.class);
			if (playerInfo != null) {
				this.player1Name.setText(Convertor.null2blank(playerInfo
						.getPlayer1Name()));
				this.player2Name.setText(Convertor.null2blank(playerInfo
						.getPlayer2Name()));
				this.player3Name.setText(Convertor.null2blank(playerInfo
						.getPlayer3Name()));
				this.player4Name.setText(Convertor.null2blank(playerInfo
						.getPlayer4Name()));

				this.term1Name.setText(Convertor.null2blank(playerInfo
						.getTeam1Name()));
				this.term2Name.setText(Convertor.null2blank(playerInfo
						.getTeam2Name()));

				// Code 1 means player 1 serves, 2 means player 1 receives, 3 means player 2 serves
				// and 4 means player 2 receives. Any other value leaves the group cleared. Team 2
				// below uses the same scheme with players 3 and 4.
				switch (playerInfo.getTeam1Service()) {
				case 1:
					((TableRadioGroup) view.findViewById(R.id.team1Service)).check(R.id.player1sender);
					break;
				case 2:
					((TableRadioGroup) view.findViewById(R.id.team1Service)).check(R.id.player1receive);
					break;
				case 3:
					((TableRadioGroup) view.findViewById(R.id.team1Service)).check(R.id.player2sender);
					break;
				case 4:
					((TableRadioGroup) view.findViewById(R.id.team1Service)).check(R.id.player2receive);
					break;

				default:
					break;
				}

				switch (playerInfo.getTeam2Service()) {
				case 1:
					((TableRadioGroup) view.findViewById(R.id.team2Service)).check(R.id.player3sender);
					break;
				case 2:
					((TableRadioGroup) view.findViewById(R.id.team2Service)).check(R.id.player3receive);
					break;
				case 3:
					((TableRadioGroup) view.findViewById(R.id.team2Service)).check(R.id.player4sender);
					break;
				case 4:
					((TableRadioGroup) view.findViewById(R.id.team2Service)).check(R.id.player4receive);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * 交换所有的参数信息
	 */
	private void exchangeInfo() {
		// All six texts are copied before any are written, because each setText overwrites a value
		// still needed. Players 1 and 2 trade with players 3 and 4, and the team names trade too.
		String[] info = { this.player1Name.getText().toString(),
				this.player2Name.getText().toString(),
				this.player3Name.getText().toString(),
				this.player4Name.getText().toString(),
				this.term1Name.getText().toString(),
				this.term2Name.getText().toString() };
		// Both checked ids are read before any check() call changes them. Each side's choice moves
		// across by position, so player1sender becomes player3sender. An id that matches no case
		// leaves the opposite group's selection unchanged.
		int team1Service = team1RadioGroup.getCheckedRadioButtonId();
		int team2Service = team2RadioGroup.getCheckedRadioButtonId();

		this.player1Name.setText(info[2]);
		this.player2Name.setText(info[3]);
		this.player3Name.setText(info[0]);
		this.player4Name.setText(info[1]);
		this.term1Name.setText(info[5]);
		this.term2Name.setText(info[4]);

		switch (team1Service) {
		case R.id.player1sender:
			team2RadioGroup.check(R.id.player3sender);
			break;
		case R.id.player1receive:
			team2RadioGroup.check(R.id.player3receive);
			break;
		case R.id.player2sender:
			team2RadioGroup.check(R.id.player4sender);
			break;
		case R.id.player2receive:
			team2RadioGroup.check(R.id.player4receive);
			break;
		}

		switch (team2Service) {
		case R.id.player3sender:
			team1RadioGroup.check(R.id.player1sender);
			break;
		case R.id.player3receive:
			team1RadioGroup.check(R.id.player1receive);
			break;
		case R.id.player4sender:
			team1RadioGroup.check(R.id.player2sender);
			break;
		case R.id.player4receive:
			team1RadioGroup.check(R.id.player2receive);
			break;
		}
	}

	/**
	 * 左右交换的处理
	 */
	private View.OnClickListener onNeutralListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// During the first set the swap flag is always reset to false, so a first-set setup
			// never saves a swap. Later, each press toggles it, so pressing twice restores both
			// the layout and the flag.
			exchangeInfo();

			if (firstSet == false) {
				mChangedPosition = !mChangedPosition;
			} else {
				mChangedPosition = false;
			}
		}
	};

	/**
	 * 确定按钮事件处理
	 */
	private View.OnClickListener onPositiveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids of the chosen radio buttons, which the checks and codes below depend on.
			int team1Service = team1RadioGroup.getCheckedRadioButtonId();
			int team2Service = team2RadioGroup.getCheckedRadioButtonId();

			boolean canDismiss = true;

			/* 检查双方的发球与接发球设置 */
			if (canDismiss
					&& (team1Service != R.id.player1sender
							&& team1Service != R.id.player2sender || team2Service != R.id.player3receive
							&& team2Service != R.id.player4receive)
					&& (team1Service != R.id.player1receive
							&& team1Service != R.id.player2receive || team2Service != R.id.player3sender
							&& team2Service != R.id.player4sender)) {
				showToast("请设置发球队员和接发球队员");
				canDismiss = false;
			}

			if (canDismiss == true) {
				// The view still holds the typed text after dismiss, so it is read below.
				dialog.dismiss();
				PlayerInfo playerInfo = new PlayerInfo();
				playerInfo.setPlayer1Name(((AutoCompleteTextView) view
						.findViewById(R.id.player1Name)).getText().toString());
				playerInfo.setPlayer2Name(((AutoCompleteTextView) view
						.findViewById(R.id.player2Name)).getText().toString());
				playerInfo.setPlayer3Name(((AutoCompleteTextView) view
						.findViewById(R.id.player3Name)).getText().toString());
				playerInfo.setPlayer4Name(((AutoCompleteTextView) view
						.findViewById(R.id.player4Name)).getText().toString());

				playerInfo.setTeam1Name(((AutoCompleteTextView) view
						.findViewById(R.id.player_team1_name)).getText()
						.toString());
				playerInfo.setTeam2Name(((AutoCompleteTextView) view
						.findViewById(R.id.player_team2_name)).getText()
						.toString());

				// These are the same service codes that initViewContent reads back. On team 1 the
				// chosen player gets position 2 and the partner position 1. On team 2 below, the
				// chosen player gets position 3 and the partner position 4.
				switch (team1Service) {
				case R.id.player1sender:
					playerInfo.setTeam1Service(1);
					playerInfo.setPlayer1Pos(2);
					playerInfo.setPlayer2Pos(1);
					break;
				case R.id.player1receive:
					playerInfo
							.setTeam1Service(2);
					playerInfo.setPlayer1Pos(2);
					playerInfo.setPlayer2Pos(1);
					break;
				case R.id.player2sender:
					playerInfo.setTeam1Service(3);
					playerInfo.setPlayer1Pos(1);
					playerInfo.setPlayer2Pos(2);
					break;
				case R.id.player2receive:
					playerInfo
							.setTeam1Service(4);
					playerInfo.setPlayer1Pos(1);
					playerInfo.setPlayer2Pos(2);
					break;
				}

				switch (team2Service) {
				case R.id.player3sender:
					playerInfo.setTeam2Service(1);
					playerInfo.setPlayer3Pos(3);
					playerInfo.setPlayer4Pos(4);
					break;
				case R.id.player3receive:
					playerInfo
							.setTeam2Service(2);
					playerInfo.setPlayer3Pos(3);
					playerInfo.setPlayer4Pos(4);
					break;
				case R.id.player4sender:
					playerInfo.setTeam2Service(3);
					playerInfo.setPlayer3Pos(4);
					playerInfo.setPlayer4Pos(3);
					break;
				case R.id.player4receive:
					playerInfo
							.setTeam2Service(4);
					playerInfo.setPlayer3Pos(4);
					playerInfo.setPlayer4Pos(3);
					break;
				}

				// Codes 1 and 3 mean a team 1 player serves, so team 1 gets the serve flag. The
				// check above ensures team 2 is then receiving.
				if (playerInfo.getTeam1Service() == 1
						|| playerInfo.getTeam1Service() == 3) {
					playerInfo.setTeam1Flag(1);
					playerInfo.setTeam2Flag(0);
				} else {
					playerInfo.setTeam1Flag(0);
					playerInfo.setTeam2Flag(1);
				}

				// Saving the swap flag is what lets a later mid-match show() restore the swapped
				// layout.
				playerInfo.setChanged(mChangedPosition);
				Log.i(TAG, "changed position " + mChangedPosition);
				// commit() writes synchronously, so the saved JSON is in place before the listener
				// runs.
				getSharedPreferences().edit()
						.putString("content", JsonHelper.toJson(playerInfo))
						.commit();

				// onClose receives the built PlayerInfo first, then onCommand receives the dialog
				// view.
				if (onPlayerDialoglistner != null) {
					onPlayerDialoglistner.onClose(playerInfo);
					onPlayerDialoglistner.onCommand(view);
				}
			}
		}
	};

	/**
	 * 获取存放选手信息的共享存储空间
	 * 
	 * @return 选手信息文件存储
	 */
	private SharedPreferences getSharedPreferences() {
		// A private preferences file whose single key "content" holds the PlayerInfo JSON.
		return context.getSharedPreferences("player_setting",
				Context.MODE_PRIVATE);
	}

	/**
	 * 清空用户保存的选手信息数据;
	 */
	public void clear() {
		// After this, show() leaves the fields blank and finds no saved swap flag.
		getSharedPreferences().edit().remove("content").commit();
	}

	/**
	 * 显示消息
	 * 
	 * @param message
	 *            消息的内容
	 */
	private void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 设置对阵对话框的处理接口
	 * 
	 * @param onPlayerDialoglistner
	 *            对阵对话框接口
	 */
	public void setOnPlayerDialoglistner(OnPlayerDialogListener onPlayerDialoglistner) {
		// Only one listener is held; a later call replaces it, and null stops all callbacks.
		this.onPlayerDialoglistner = onPlayerDialoglistner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	/**
	 * Supplies autocomplete suggestions. filterItems is rebuilt by each filter pass and read by
	 * getCount, getItem and getView. type chooses team names or members and which team field
	 * narrows the members.
	 */
	class SheetMemberAdapter extends BaseAdapter implements Filterable {
		private List<Object> filterItems = null;

		private ArrayFilter mFilter;
		private Integer type;

		SheetMemberAdapter(Integer type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			// The adapter is empty until the first filter pass runs.
			return filterItems == null ? 0 : filterItems.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position returns null, and getView and the click handler receive
			// that null.
			return (filterItems != null && filterItems.size() > position) ? filterItems
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through the ViewHolder tag, so each row looks up its TextView only
			// once.
			if (convertView == null) {
				convertView = View.inflate(PlayerDialog.this.context,
						R.layout.type_member_item, null);
				holder = new ViewHolder();
				holder.sheet_member_info = (TextView) convertView
						.findViewById(R.id.sheet_member_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Team rows show only the name; member rows show name/sex/team, for example
			// "Li/M/Blue".
			switch (this.type) {
			case 1:
				TermName term = (TermName) this.getItem(position);
				if (term != null) {
					holder.sheet_member_info.setText(term.getName());
				}
				break;

			default:
				SheetMember sm = (SheetMember) this.getItem(position);
				if (sm != null) {
					holder.sheet_member_info.setText(new StringBuilder()
							.append(sm.getName())
							.append("/")
							.append(sm.getSex())
							.append("/")
							.append(sm.getTerm())
							.toString());
				}
				break;
			}

			return convertView;
		}

		@Override
		public Filter getFilter() {
			// One filter is created lazily and reused for the adapter's lifetime.
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}

		private class ArrayFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// Filtering runs on a worker thread, so each pass fills a list of its own;
				// publishResults hands it to the adapter on the UI thread.
				List<Object> filterItems = new ArrayList<Object>();

				String filterString = "";
				Editable edit;
				// A typed prefix is matched as a case-insensitive substring of the name, then the
				// pinyin, then the initials. The else-if chain adds each item at most once. The
				// loop stops once more than 8 items are collected, so at most 9 suggestions
				// appear.
				if (prefix != null && prefix.length() != 0) {
					filterString = prefix.toString();

					switch (type) {
					case 1:
						for (TermName term : terms) {
							if (term != null) {
								if (contain(term.getName(), filterString)) {
									filterItems.add(term);
								} else if (contain(term.getPinyin(),
										filterString)) {
									filterItems.add(term);
								} else if (contain(term.getInitial(),
										filterString)) {
									filterItems.add(term);
								}

								if (filterItems.size() > 8) {
									break;
								}
							}
						}
						break;
					case 2:
						// A non-empty team 1 name keeps only members whose team contains it; an
						// empty name keeps everyone.
						String team1Text = "";
						edit = term1Name.getText();
						if (edit.length() > 0) {
							team1Text = edit.toString();
						}

						for (SheetMember member : members) {
							if (member != null) {
								boolean inSearchCon = false;
								if (team1Text == null || team1Text.equals("")) {
									inSearchCon = true;
								} else {
									if (contain(member.getTerm(), team1Text)) {
										inSearchCon = true;
									}
								}

								if (inSearchCon) {
									if (contain(member.getName(), filterString)) {
										filterItems.add(member);
									} else if (contain(member.getPinyin(),
											filterString)) {
										filterItems.add(member);
									} else if (contain(member.getInitial(),
											filterString)) {
										filterItems.add(member);
									}
	
									if (filterItems.size() > 8) {
										break;
									}
								}
							}
						}

						break;

					default:
						String team2Text = "";
						edit = term2Name.getText();
						if (edit.length() > 0) {
							team2Text = edit.toString();
						}

						for (SheetMember member : members) {
							if (member != null) {
								boolean inSearchCon = false;
								if (team2Text == null || team2Text.equals("")) {
									inSearchCon = true;
								} else {
									if (contain(member.getTerm(), team2Text)) {
										inSearchCon = true;
									}
								}

								if (inSearchCon) {
									if (contain(member.getName(), filterString)) {
										filterItems.add(member);
									} else if (contain(member.getPinyin(),
											filterString)) {
										filterItems.add(member);
									} else if (contain(member.getInitial(),
											filterString)) {
										filterItems.add(member);
									}

									if (filterItems.size() > 8) {
										break;
									}
								}
							}
						}
						break;
					}

					results.values = filterItems;
					results.count = filterItems.size();
				} else {
					// With nothing typed, the first entries are listed, up to 9. If the side's
					// team field has text, only members whose team equals it, ignoring case, are
					// listed; here a substring is not enough.
					String mt = null;
					switch (type) {
					case 1:
						for (TermName term : terms) {
							filterItems.add(term);

							if (filterItems.size() > 8) {
								break;
							}
						}
						break;
					case 2:
						
						edit = term1Name.getText();
						if (edit.length() > 0) {
							mt = edit.toString();
						}

						if (mt == null || mt.equals("")) {
							for (SheetMember member : members) {
								filterItems.add(member);

								if (filterItems.size() > 8) {
									break;
								}
							}
						} else {
							for (SheetMember member : members) {
								if (member.getTerm().equalsIgnoreCase(mt)) {
									filterItems.add(member);
									if (filterItems.size() > 8) {
										break;
									}
								}
							}
						}
						break;

					default:

						edit = term2Name.getText();
						if (edit.length() > 0) {
							mt = edit.toString();
						}

						if (mt == null || mt.equals("")) {
							for (SheetMember member : members) {
								filterItems.add(member);

								if (filterItems.size() > 8) {
									break;
								}
							}
						} else {
							for (SheetMember member : members) {
								if (member.getTerm().equalsIgnoreCase(mt)) {
									filterItems.add(member);
									if (filterItems.size() > 8) {
										break;
									}
								}
							}
						}
						break;
					}

					results.values = filterItems;
					results.count = filterItems.size();

					Log.i(TAG, "没有进行数据筛选时的处理");
				}

				return results;
			}

			/**
			 * Returns false when check is null or empty, or when source is null. Both sides are
			 * lowercased with Locale.CHINA, so "ZS" matches "zsan".
			 */
			private boolean contain(String source, String check) {
				if (check != null && !check.equals("")
						&& source != null && source != ""
						&& source.toLowerCase(Locale.CHINA).contains(check.toLowerCase(Locale.CHINA))) {
					return true;
				}

				return false;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults filterResult) {
				try {
					filterItems = (List<Object>) filterResult.values;
					// A non-empty result refreshes the dropdown, and an empty one marks the data
					// invalidated.
					if (filterResult.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Changes the data source used by the next filter pass.
		 */
		public void setType(Integer type) {
			this.type = type;
		}
	}

	/**
	 * Caches the row's TextView on the recycled view.
	 */
	static class ViewHolder {
		public TextView sheet_member_info;
	}

	/**
	 * Fills the target field from the item clicked in the dropdown, reading it from the adapter
	 * that belongs to the target's side.
	 */
	private class OnSheetItemClick implements AdapterView.OnItemClickListener {
		private AutoCompleteTextView target = null;
		
		OnSheetItemClick(AutoCompleteTextView target) {
			this.target = target;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (this.target != null) {
				if (this.target == player1Name) {
					// Picking a player fills team 1's name from the member's team only when that
					// field is empty, so a team already typed is never overwritten.
					SheetMember md = (SheetMember) term1PlayerAdapter.getItem(position);
					target.setText(md.getName());
					if (term1Name.getText().length() == 0) {
						term1Name.setText(md.getTerm());
					}
				} else if (this.target == player2Name) {
					SheetMember md = (SheetMember) term1PlayerAdapter.getItem(position);
					target.setText(md.getName());
					if (term1Name.getText().length() == 0) {
						term1Name.setText(md.getTerm());
					}
				} else if (this.target == player3Name) {
					SheetMember md = (SheetMember) term2PlayerAdapter.getItem(position);
					target.setText(md.getName());
					if (term2Name.getText().length() == 0) {
						term2Name.setText(md.getTerm());
					}
				} else if (this.target == player4Name) {
					SheetMember md = (SheetMember) term2PlayerAdapter.getItem(position);
					target.setText(md.getName());
					if (term2Name.getText().length() == 0) {
						term2Name.setText(md.getTerm());
					}
				} else if (this.target == term1Name) {
					// Team fields take only the team name of the clicked entry.
					TermName tn = (TermName) termAdapter.getItem(position);
					target.setText(tn.getName());
				} else if (this.target == term2Name) {
					TermName tn = (TermName) termAdapter.getItem(position);
					target.setText(tn.getName());
				}
			}
		}
	}
}
