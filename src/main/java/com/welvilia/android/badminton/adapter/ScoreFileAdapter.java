/*
 * Binds a list of saved score records to list rows built from score_file_item. Each row gets three
 * actions: tapping it opens ScoreFileViewActivity on the record's file, the share button passes
 * the file to a system chooser, and the delete button asks for confirmation before removing both
 * the file and the list entry. setData, clear, getView and the delete handler all read or change
 * the same data list. Rows always show the winning side first, in the names, the winner field and
 * every set score.
 */
package com.welvilia.android.badminton.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.ScoreFileViewActivity;
import com.welvilia.android.badminton.modal.ScoreFileItem;
import com.welvilia.android.badminton.modal.TeamScore;

import java.util.ArrayList;
import java.util.List;

public class ScoreFileAdapter extends BaseAdapter{

	/**
	 * Starts empty rather than null. setData stores the caller's list reference, so later
	 * deletions and clear() also change that caller's list.
	 */
	private List<ScoreFileItem> data = new ArrayList<ScoreFileItem>();
	private LayoutInflater inflater = null;
	private Context context = null;

	public ScoreFileAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Kept null-tolerant even though nothing in this class sets data to null.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions past the end. getView dereferences the result without a
		// check, so it must only be asked for positions below getCount().
		return (data != null && data.size() > position) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Holder pattern: findViewById runs only when a row is first inflated. Recycled rows take
		// their cached views back from the tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.score_file_item, null);
			holder = new ViewHolder();
			holder.view = (LinearLayout) convertView.findViewById(R.id.race_file_list);
			holder.createDate = (TextView) convertView.findViewById(R.id.score_file_date);
			holder.raceType = (TextView) convertView.findViewById(R.id.score_file_race_type);
			holder.playerView = (TextView) convertView.findViewById(R.id.score_file_player);
			holder.scoreView = (TextView)convertView.findViewById(R.id.score_file_teamScore);
			holder.winerView = (TextView)convertView.findViewById(R.id.score_file_winer);
			holder.groundCodeView = (TextView)convertView.findViewById(R.id.score_file_ground_code);
			holder.giveUpView = (TextView)convertView.findViewById(R.id.score_file_giveup);
			holder.btnShare = (Button)convertView.findViewById(R.id.btn_share);
			holder.btnDel = (Button)convertView.findViewById(R.id.btn_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every listener below is set again on each bind. A recycled row would otherwise keep
		// handlers that point at the record it showed before.
		final ScoreFileItem item = (ScoreFileItem) getItem(position);

		holder.createDate.setText(item.getStartDate());
		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScoreFileViewActivity.class);
				// The receiving activity gets the record's file path under the extra key
				// "dataFile".
				intent.putExtra("dataFile", item.getFile().getAbsolutePath());
				context.startActivity(intent);
			}
		});

		holder.btnShare.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				// The file is shared as a file URI with the wildcard type, so the chooser offers
				// any app that accepts a stream.
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(item.getFile()));
				share.setType("*/*");
				context.startActivity(Intent.createChooser(share, "Share"));
			}
		});

		// The position is captured when the row is bound, and the delete handler removes that
		// index from the list.
		final int pos = position;
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示信息");
				builder.setMessage("确定要删除该成绩文件");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                	// The file is deleted first and the list entry removed afterwards. The
	                	// boolean returned by delete() is not checked.
	                	item.getFile().delete();
	                	data.remove(pos);
	                	// When the last entry is gone the adapter reports its data invalid;
	                	// otherwise it reports a normal change so the list redraws without the
	                	// removed row.
	                	if(getCount() == 0){
	                		notifyDataSetInvalidated();
	                	} else {
	                		notifyDataSetChanged();
	                	}
	                }
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		String raceType = item.getRaceType();
		holder.raceType.setText(raceType);
		holder.groundCodeView.setText(item.getGroundCode());

		// A race type ending in "单打" (singles) uses one name per side: player1 for team 1 and
		// player3 for team 2.
		if(raceType.endsWith("单打")){
			// The winner's name comes first. With winTeam 2, player1 "A" and player3 "B", this
			// shows "B VS A" and the winner "B".
			holder.playerView.setText(item.getWinTeam() == 1 ? item.getPlayer1Name() + " VS " + item.getPlayer3Name() :
				item.getPlayer3Name() + " VS " + item.getPlayer1Name());
			holder.winerView.setText(item.getWinTeam() == 1 ? item.getPlayer1Name() : item.getPlayer3Name());
			// Only team values 1 and 2 show the forfeit row; any other value hides it. The parent
			// view's visibility must be set on both branches because the row may be recycled.
			switch(item.getGiveupTeam()){
			case 1:
			case 2:
				((View)holder.giveUpView.getParent()).setVisibility(View.VISIBLE);
				// The forfeit label always names the non-winning side. getGiveupTeam only decides
				// whether the row is visible.
				holder.giveUpView.setText((item.getWinTeam() == 1 ? item.getPlayer3Name() : item.getPlayer1Name()) +" 弃权");
				break;
			default:
				((View)holder.giveUpView.getParent()).setVisibility(View.GONE);
				break;
			}
		} else {
			// Doubles pair player1 with player2 as team 1 and player3 with player4 as team 2, each
			// joined by "&", and the winning pair is listed first.
			if(item.getWinTeam() == 1){
				holder.playerView.setText(item.getPlayer1Name() + "&" + item.getPlayer2Name() + " VS " +
						item.getPlayer3Name() + "&" + item.getPlayer4Name());
			} else {
				holder.playerView.setText(item.getPlayer3Name() + "&" + item.getPlayer4Name()  + " VS " +
						item.getPlayer1Name() + "&" + item.getPlayer2Name());
			}

			holder.winerView.setText(item.getWinTeam() == 1 ? (item.getPlayer1Name() + "&" + item.getPlayer2Name()) : (item.getPlayer3Name() + "&" + item.getPlayer4Name()));
			switch(item.getGiveupTeam()){
			case 1:
			case 2:
				((View)holder.giveUpView.getParent()).setVisibility(View.VISIBLE);
				holder.giveUpView.setText((item.getWinTeam() == 1 ? item.getPlayer3Name() + "&" + item.getPlayer4Name()  : item.getPlayer1Name() + "&" + item.getPlayer2Name() ) + " 弃权");
				break;
			default:
				((View)holder.giveUpView.getParent()).setVisibility(View.GONE);
				break;
			}
		}

		StringBuffer buffer = new StringBuffer();
		// Builds one "x:y " entry per set with a trailing space, in the order returned by
		// getTeamScores.
		for(TeamScore teamScore : item.getTeamScores()){
			// The winner's score comes first. With winTeam 2 and sets of team1/team2 15/21 and
			// 19/21, the text is "21:15 21:19 ".
			buffer.append(item.getWinTeam() == 1 ? (teamScore.getTeam1Score() + ":" + teamScore.getTeam2Score()) : (teamScore.getTeam2Score() + ":" + teamScore.getTeam1Score()));
			buffer.append(" ");
		}
		holder.scoreView.setText(buffer.toString());
		return convertView;
	}

	/**
	 * Does not notify the list view itself, so the rows update only after a separate notify or
	 * relayout.
	 */
	public void setData(List<ScoreFileItem> data){
		if(data != null){
			this.data = data;
		} else {
			// A null argument empties the list already held instead of storing null, which keeps
			// getView's list access valid.
			clear();
		}
	}

	public void clear(){
		// Empties the held list in place, which may be the list a caller passed to setData.
		if(this.data != null){
			this.data.clear();
		}
	}

	/**
	 * Holds the child views looked up once per inflated row. It is stored as the row's tag and
	 * read back when the row is recycled.
	 */
	public final class ViewHolder {
		public LinearLayout view = null;
		public TextView raceNameView;
		public TextView createDate;
		public TextView raceType;
		public TextView playerView;
		public TextView winerView;
		public TextView groundCodeView;
		public TextView scoreView;
		public TextView giveUpView;
		public Button btnShare;
		public Button btnDel;
	}

}
