/*
 * Drives a badminton scoring screen: it finds the activity's views, keeps a running score sheet of
 * one cell per rally in four table rows (one per player), outlines the serving player, marks the
 * serving side's score board and turns a shuttle image toward the service court. The caller sets
 * things up with initBoard and initScoreBoard, reports each rally through execute, rolls one back
 * with undo, swaps ends with exechange and resets with clearEndInfo. All of these share scoreIdx,
 * the current sheet column, which execute moves forward and undo moves back. Odd race types use
 * all four player rows; even ones hide rows 2 and 4 and use only players 1 and 3. Clicks on the
 * score boards are handed to an OnCommandListener, and scrolling after a rally is delayed through
 * a Handler.
 */
package com.welvilia.android.badminton.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.listener.OnCommandListener;
import com.welvilia.android.badminton.modal.PlayerInfo;
import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.ScoreInfo;
import com.welvilia.android.badminton.modal.SettingInfo;

/**
 * Registers itself as the click listener of both score boards and the score sheet, so every tap on
 * them goes through onClick.
 */
public class PlayerManager implements OnClickListener {
	/**
	 * Number of cells created in each score row when a row holds fewer than this; shrinkScoreSheet
	 * adds more later as the sheet fills.
	 */
	private final static int DEFAULT_SCORE_ITEM_SIZE = 50;

	private View scoreSheetBoard = null;

	private OnCommandListener onActionListener = null;

	private View shuttleView = null;
	/**
	 * End angle of the last shuttle rotation, in degrees; each new RotateAnimation starts here so
	 * the image turns on from where the previous fill-after animation left it.
	 */
	private int shuttleRotation = 0;

	private TextView teamName1 = null;
	private TextView boardPlayer1 = null;
	private TextView boardPlayer2 = null;

	private TextView teamName2 = null;
	private TextView boardPlayer3 = null;
	private TextView boardPlayer4 = null;

	private TextView scorePlayer1 = null;
	private TextView scorePlayer2 = null;
	private TextView scorePlayer3 = null;
	private TextView scorePlayer4 = null;

	private TextView maskPlayer1 = null;
	private TextView maskPlayer2 = null;
	private TextView maskPlayer3 = null;
	private TextView maskPlayer4 = null;

	private HorizontalScrollView scrollView = null;
	private TableRow player1ScoreTable = null;
	private TableRow player2ScoreTable = null;
	private TableRow player3ScoreTable = null;
	private TableRow player4ScoreTable = null;
	private TableRow player2ScoreTableHeader = null;
	private TableRow player4ScoreTableHeader = null;

	private TextView boardRaceSet = null;
	private TextView boardTeamSet = null;

	/**
	 * Current column of the four score rows: column 0 holds the opening zeros written by
	 * initScoreTable, execute increments it before writing, and undo blanks it and then decrements
	 * it.
	 */
	private int scoreIdx = 0;

	/**
	 * Card size comes from dimension resources in pixels and sets the width and height of every
	 * score cell created and the scroll step in smoothScroll.
	 */
	private float scoreCardWidth;
	private float scoreCardHeight;
	private float scoreCardTextSize;

	private Context context = null;

	/**
	 * Pulse played on whichever score board belongs to the serving side.
	 */
	private ScaleAnimation boardAnimation;
	private TextView leftBoard;
	private TextView rightBoard;

	/**
	 * Handler() with no Looper binds to the thread that builds this object, so PlayerManager must
	 * be created on a thread with a Looper, such as the UI thread, or construction throws.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Drops any other queued scroll messages, so several rallies posted within the 100
				// ms delay cause only one scroll.
				handler.removeMessages(msg.what);
				smoothScroll();
			} else {
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * Every view looked up here is dereferenced later without null checks, so the activity's
	 * layout must contain all of these ids. The lookups must finish before the final call, which
	 * writes into them.
	 */
	public PlayerManager(Activity activity) {
		this.context = activity;
		Resources res = context.getResources();
		scoreCardWidth = res.getDimension(R.dimen.score_card_width);
		scoreCardHeight = res.getDimension(R.dimen.score_card_height);
		float scaled = res.getDisplayMetrics().scaledDensity;
		// Text size is the card width divided by three plus the scaled density. For example, a 60
		// px card at scaledDensity 2 gives 60 / 5 = 12, which setTextSize(float) then reads as sp.
		scoreCardTextSize = scoreCardWidth / (3 + scaled);
		Log.i("PlayerManager", scoreCardTextSize + "=>" + scoreCardWidth
				+ " scaled>" + scaled);

		scrollView = (HorizontalScrollView) activity
				.findViewById(R.id.hscrollView);
		player1ScoreTable = (TableRow) activity
				.findViewById(R.id.player1ScoreTable);
		player2ScoreTable = (TableRow) activity
				.findViewById(R.id.player2ScoreTable);
		player3ScoreTable = (TableRow) activity
				.findViewById(R.id.player3ScoreTable);
		player4ScoreTable = (TableRow) activity
				.findViewById(R.id.player4ScoreTable);
		player2ScoreTableHeader = (TableRow) activity
				.findViewById(R.id.scoreBoardHeaderPlayer2);
		player4ScoreTableHeader = (TableRow) activity
				.findViewById(R.id.scoreBoardHeaderPlayer4);

		boardRaceSet = (TextView) activity.findViewById(R.id.board_race_set);
		boardTeamSet = (TextView) activity.findViewById(R.id.board_team_set);

		// Pivots at the fixed pixel point (30, 10). CycleInterpolator(1) runs one sine period, so
		// over 300 ms the board grows to 1.2, shrinks to 0.8 and ends back at its normal size.
		boardAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, 30, 10);
		boardAnimation.setDuration(300);
		boardAnimation.setInterpolator(new CycleInterpolator(1.0f));

		scoreSheetBoard = activity.findViewById(R.id.playerScoreBoard);
		leftBoard = (TextView) activity.findViewById(R.id.leftScoreBoard);
		rightBoard = (TextView) activity.findViewById(R.id.rightScoreBoard);

		leftBoard.setOnClickListener(this);
		rightBoard.setOnClickListener(this);
		scoreSheetBoard.setOnClickListener(this);

		shuttleView = activity.findViewById(R.id.shuttleImage);

		teamName1 = (TextView) activity.findViewById(R.id.txt_team1);
		teamName2 = (TextView) activity.findViewById(R.id.txt_team2);

		boardPlayer1 = (TextView) activity.findViewById(R.id.boardPlayer1);
		boardPlayer2 = (TextView) activity.findViewById(R.id.boardPlayer2);
		boardPlayer3 = (TextView) activity.findViewById(R.id.boardPlayer3);
		boardPlayer4 = (TextView) activity.findViewById(R.id.boardPlayer4);

		scorePlayer1 = (TextView) activity.findViewById(R.id.scoreBoardPlayer1);
		scorePlayer2 = (TextView) activity.findViewById(R.id.scoreBoardPlayer2);
		scorePlayer3 = (TextView) activity.findViewById(R.id.scoreBoardPlayer3);
		scorePlayer4 = (TextView) activity.findViewById(R.id.scoreBoardPlayer4);

		maskPlayer1 = (TextView) activity
				.findViewById(R.id.scoreBoardMaskPlayer1);
		maskPlayer2 = (TextView) activity
				.findViewById(R.id.scoreBoardMaskPlayer2);
		maskPlayer3 = (TextView) activity
				.findViewById(R.id.scoreBoardMaskPlayer3);
		maskPlayer4 = (TextView) activity
				.findViewById(R.id.scoreBoardMaskPlayer4);

		// Builds the starting cells in each score row and resets the set label and point tally.
		this.clearViewAndInitScoreTable(true);
	}

	/**
	 * Forwards the clicked view unchanged, so the listener tells the left board, right board and
	 * score sheet apart by the view it receives. Clicks that arrive before setOnActionListener are
	 * ignored.
	 */
	@Override
	public void onClick(View view) {
		if (onActionListener != null) {
			onActionListener.onCommand(view);
		}
	}

	/**
	 * Outlines the serving side's score board, pulses it, clears the other board, and turns the
	 * shuttle. When changTeamPos is false team 1 is on the left board; when it is true team 1 is
	 * on the right.
	 */
	private void updateShuttleDirection(ScoreInfo score, RaceInfo raceInfo,
			boolean changTeamPos) {
		int endRotation = 0;
		if (changTeamPos) {
			// In doubles the angle follows the server's score parity. For example, with ends
			// swapped and team 1 serving at 3, the right board lights and the shuttle turns to 90;
			// at 4 it turns to 0.
			if (raceInfo.getRaceType() % 2 == 1) {
				if (score.getTeam() == 1) {
					this.rightBoard.startAnimation(boardAnimation);
					this.rightBoard
							.setBackgroundResource(R.drawable.board_score_border);
					this.leftBoard.setBackgroundResource(0);

					int nTeam1 = score.getTeam1Score();
					endRotation = ((nTeam1 % 2 == 0) ? 0 : 90);
				} else {
					this.leftBoard.startAnimation(boardAnimation);
					this.leftBoard
							.setBackgroundResource(R.drawable.board_score_border);
					this.rightBoard.setBackgroundResource(0);

					int nTeam2 = score.getTeam2Score();
					endRotation = ((nTeam2 % 2 == 0) ? 180 : 270);
				}

			} else {
				// In singles the angle depends only on which side serves: 45 for the right board
				// and 225 for the left.
				if (score.getTeam() == 1) {
					this.rightBoard.startAnimation(boardAnimation);
					this.rightBoard
							.setBackgroundResource(R.drawable.board_score_border);
					this.leftBoard.setBackgroundResource(0);
					endRotation = 45;
				} else {
					this.leftBoard.startAnimation(boardAnimation);
					this.leftBoard
							.setBackgroundResource(R.drawable.board_score_border);
					this.rightBoard.setBackgroundResource(0);
					endRotation = 225;
				}
			}
		} else {
			// Ends not swapped: team 1 serving lights the left board and points to 180 or 270,
			// while team 2 lights the right board and points to 0 or 90, for even or odd scores.
			if (raceInfo.getRaceType() % 2 == 1) {
				if (score.getTeam() == 1) {
					this.leftBoard.startAnimation(boardAnimation);
					this.leftBoard
							.setBackgroundResource(R.drawable.board_score_border);
					this.rightBoard.setBackgroundResource(0);

					int nTeam1 = score.getTeam1Score();
					endRotation = ((nTeam1 % 2 == 0) ? 180 : 270);
				} else {
					this.rightBoard.startAnimation(boardAnimation);
					this.rightBoard
							.setBackgroundResource(R.drawable.board_score_border);
					this.leftBoard.setBackgroundResource(0);

					int nTeam2 = score.getTeam2Score();
					endRotation = ((nTeam2 % 2 == 0) ? 0 : 90);
				}
			} else {
				if (score.getTeam() == 1) {
					this.leftBoard.startAnimation(boardAnimation);
					this.leftBoard
							.setBackgroundResource(R.drawable.board_score_border);
					this.rightBoard.setBackgroundResource(0);
					endRotation = 225;
				} else {
					this.rightBoard.startAnimation(boardAnimation);
					this.rightBoard
							.setBackgroundResource(R.drawable.board_score_border);
					this.leftBoard.setBackgroundResource(0);
					endRotation = 45;
				}
			}
		}
		// The turn is a plain linear move between the two numbers, so going from 270 to 0 spins
		// back 270 degrees instead of forward 90. Fill-after holds the final angle, and the field
		// update below makes the next turn start from it.
		RotateAnimation ratateAnimation = new RotateAnimation(shuttleRotation,
				endRotation, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ratateAnimation.setDuration(300);
		ratateAnimation.setInterpolator(new LinearInterpolator());
		ratateAnimation.setFillEnabled(true);
		ratateAnimation.setFillAfter(true);
		shuttleView.startAnimation(ratateAnimation);
		shuttleRotation = endRotation;
	}

	/**
	 * Puts the four names into the score-sheet labels and writes S or R into each team's mask
	 * labels from its service code. In doubles, code 1 is S on the team's first player, 2 is R on
	 * the first, 3 is S on the second and 4 is R on the second; any other code leaves that team's
	 * masks unchanged.
	 */
	private void initPlayer(PlayerInfo playerInfo, RaceInfo raceInfo) {
		scorePlayer1.setText(playerInfo.getPlayer1Name());
		scorePlayer2.setText(playerInfo.getPlayer2Name());
		scorePlayer3.setText(playerInfo.getPlayer3Name());
		scorePlayer4.setText(playerInfo.getPlayer4Name());

		int team1Service = playerInfo.getTeam1Service();
		int team2Service = playerInfo.getTeam2Service();

		if (raceInfo.getRaceType() % 2 == 1) {
			switch (team1Service) {
			case 1:
				maskPlayer1.setText("S");
				maskPlayer2.setText("");
				break;
			case 2:
				maskPlayer1.setText("R");
				maskPlayer2.setText("");
				break;
			case 3:
				maskPlayer1.setText("");
				maskPlayer2.setText("S");
				break;
			case 4:
				maskPlayer1.setText("");
				maskPlayer2.setText("R");
				break;
			}
			switch (team2Service) {
			case 1:
				maskPlayer3.setText("S");
				maskPlayer4.setText("");
				break;
			case 2:
				maskPlayer3.setText("R");
				maskPlayer4.setText("");
				break;
			case 3:
				maskPlayer3.setText("");
				maskPlayer4.setText("S");
				break;
			case 4:
				maskPlayer3.setText("");
				maskPlayer4.setText("R");
				break;
			}
		} else {
			// Singles uses only masks 1 and 3: a team 1 code of 1 puts S on player 1, and any
			// other value puts it on player 3.
			if (team1Service == 1) {
				maskPlayer1.setText("S");
				maskPlayer3.setText("");
			} else {
				maskPlayer1.setText("");
				maskPlayer3.setText("S");
			}
		}

		// Always vibrates, whereas execute can suppress its own vibration with silent.
		doVibrator(100);
	}

	/**
	 * Gives the server's score label the server_border and resets the others to border for team 1
	 * or border_gray for team 2. It then fills the court name board and team names, mirrored when
	 * changTeamPos is true.
	 */
	private void updateBoardStatus(ScoreInfo score, PlayerInfo playerInfo,
			RaceInfo raceInfo, boolean changTeamPos) {
		if (raceInfo.getRaceType() % 2 == 1) {
			if (score.getTeam() == 1) {
				// Team 1 even score: player 1 serves only when standing at position 2; odd score:
				// only at position 1. Otherwise player 2 serves. For example, score 4 with
				// player1Pos 2 outlines player 1.
				if (score.getTeam1Score() % 2 == 0) {
					if (playerInfo.getPlayer1Pos() == 2) {
						scorePlayer1
								.setBackgroundResource(R.drawable.server_border);
						scorePlayer2.setBackgroundResource(R.drawable.border);
						scorePlayer3
								.setBackgroundResource(R.drawable.border_gray);
						scorePlayer4
								.setBackgroundResource(R.drawable.border_gray);
					} else {
						scorePlayer1.setBackgroundResource(R.drawable.border);
						scorePlayer2
								.setBackgroundResource(R.drawable.server_border);
						scorePlayer3
								.setBackgroundResource(R.drawable.border_gray);
						scorePlayer4
								.setBackgroundResource(R.drawable.border_gray);
					}
				} else {
					if (playerInfo.getPlayer1Pos() == 1) {
						scorePlayer1
								.setBackgroundResource(R.drawable.server_border);
						scorePlayer2.setBackgroundResource(R.drawable.border);
						scorePlayer3
								.setBackgroundResource(R.drawable.border_gray);
						scorePlayer4
								.setBackgroundResource(R.drawable.border_gray);
					} else {
						scorePlayer1.setBackgroundResource(R.drawable.border);
						scorePlayer2
								.setBackgroundResource(R.drawable.server_border);
						scorePlayer3
								.setBackgroundResource(R.drawable.border_gray);
						scorePlayer4
								.setBackgroundResource(R.drawable.border_gray);
					}
				}
			} else {
				// Team 2 uses positions 3 and 4 the same way: at an even score player 3 serves
				// from 3, at an odd score from 4; otherwise player 4 serves.
				if (score.getTeam2Score() % 2 == 0) {
					if (playerInfo.getPlayer3Pos() == 3) {
						scorePlayer1.setBackgroundResource(R.drawable.border);
						scorePlayer2.setBackgroundResource(R.drawable.border);
						scorePlayer3
								.setBackgroundResource(R.drawable.server_border);
						scorePlayer4
								.setBackgroundResource(R.drawable.border_gray);
					} else {
						scorePlayer1.setBackgroundResource(R.drawable.border);
						scorePlayer2.setBackgroundResource(R.drawable.border);
						scorePlayer3
								.setBackgroundResource(R.drawable.border_gray);
						scorePlayer4
								.setBackgroundResource(R.drawable.server_border);
					}
				} else {
					if (playerInfo.getPlayer3Pos() == 4) {
						scorePlayer1.setBackgroundResource(R.drawable.border);
						scorePlayer2.setBackgroundResource(R.drawable.border);
						scorePlayer3
								.setBackgroundResource(R.drawable.server_border);
						scorePlayer4
								.setBackgroundResource(R.drawable.border_gray);
					} else {
						scorePlayer1.setBackgroundResource(R.drawable.border);
						scorePlayer2.setBackgroundResource(R.drawable.border);
						scorePlayer3
								.setBackgroundResource(R.drawable.border_gray);
						scorePlayer4
								.setBackgroundResource(R.drawable.server_border);
					}
				}
			}

			// player board
			this.boardPlayer1.setText(findByPos(playerInfo,
					changTeamPos ? 4 : 1));
			// With ends swapped each label shows the player at the mirrored position (1 and 4
			// trade places, 2 and 3 trade places), so the board reads from the other side; a
			// position nobody holds shows empty.
			this.boardPlayer2.setText(findByPos(playerInfo,
					changTeamPos ? 3 : 2));

			this.boardPlayer3.setText(findByPos(playerInfo,
					changTeamPos ? 2 : 3));
			this.boardPlayer4.setText(findByPos(playerInfo,
					changTeamPos ? 1 : 4));

			this.teamName1.setText(changTeamPos ? playerInfo.getTeam2Name()
					: playerInfo.getTeam1Name());
			this.teamName2.setText(changTeamPos ? playerInfo.getTeam1Name()
					: playerInfo.getTeam2Name());
		} else {
			// Singles only touches labels 1 and 3; labels 2 and 4 keep whatever background they
			// last had.
			if (score.getTeam() == 1) {
				scorePlayer1.setBackgroundResource(R.drawable.server_border);
				scorePlayer3.setBackgroundResource(R.drawable.border_gray);
			} else {
				scorePlayer1.setBackgroundResource(R.drawable.border);
				scorePlayer3.setBackgroundResource(R.drawable.server_border);
			}

			this.boardPlayer1.setText(changTeamPos ? playerInfo
					.getPlayer3Name() : playerInfo.getPlayer1Name());
			this.boardPlayer3.setText(changTeamPos ? playerInfo
					.getPlayer1Name() : playerInfo.getPlayer3Name());

			this.teamName1.setText(changTeamPos ? playerInfo.getTeam2Name()
					: playerInfo.getTeam1Name());
			this.teamName2.setText(changTeamPos ? playerInfo.getTeam1Name()
					: playerInfo.getTeam2Name());
		}
	}

	/**
	 * Checks players 1 to 4 in order and returns the first name whose position matches, so if two
	 * players share a position the lower-numbered one wins. Returns an empty string when no player
	 * holds it.
	 */
	private String findByPos(PlayerInfo playerInfo, int pos) {
		String result = "";
		if (playerInfo.getPlayer1Pos() == pos) {
			result = playerInfo.getPlayer1Name();
		} else if (playerInfo.getPlayer2Pos() == pos) {
			result = playerInfo.getPlayer2Name();
		} else if (playerInfo.getPlayer3Pos() == pos) {
			result = playerInfo.getPlayer3Name();
		} else if (playerInfo.getPlayer4Pos() == pos) {
			result = playerInfo.getPlayer4Name();
		}
		return result;
	}

	/**
	 * Resets scoreIdx, labels, boards, masks and the tracked shuttle angle. The set label and
	 * point tally are kept unless clearPoint is true, so scores can be cleared between sets
	 * without losing the set tally.
	 */
	private void clearViewAndInitScoreTable(boolean clearPoint) {
		// Only row 1 is counted. Every cell is added through initScoreSheetCell, which appends one
		// to each row, so all four rows keep the same length and the loop below can index them
		// alike.
		int nChildCount = player1ScoreTable.getChildCount();
		scoreIdx = 0;

		boardPlayer1.setText("");
		boardPlayer2.setText("");
		boardPlayer3.setText("");
		boardPlayer4.setText("");

		scorePlayer1.setBackgroundResource(R.drawable.border);
		scorePlayer2.setBackgroundResource(R.drawable.border);

		scorePlayer3.setBackgroundResource(R.drawable.border_gray);
		scorePlayer4.setBackgroundResource(R.drawable.border_gray);

		scorePlayer1.setText("");
		scorePlayer2.setText("");
		scorePlayer3.setText("");
		scorePlayer4.setText("");

		teamName1.setText("");
		teamName2.setText("");

		leftBoard.setText("0");
		rightBoard.setText("0");

		maskPlayer1.setText("");
		maskPlayer2.setText("");
		maskPlayer3.setText("");
		maskPlayer4.setText("");

		// Writes set 0 in the same label pattern that updateTeamBoard builds from getSetNo, with a
		// 0:0 point tally.
		if (clearPoint) {
			boardRaceSet.setText("第0局");
			boardTeamSet.setText("0:0");
		}

		// Resets only the tracked angle, with no animation, so the next rotation starts from 0
		// whatever angle the image shows.
		shuttleRotation = 0;

		// A short row gets fifty new cells appended to every row; a row that is already long
		// enough is reused by blanking its cells, so repeated resets do not keep growing the
		// sheet.
		if (nChildCount < DEFAULT_SCORE_ITEM_SIZE) {
			for (int i = 0; i < DEFAULT_SCORE_ITEM_SIZE; i++) {
				initScoreSheetCell();
			}
		} else {
			for (int i = 0; i < nChildCount; i++) {
				((TextView) player1ScoreTable.getChildAt(i)).setText("");
				((TextView) player2ScoreTable.getChildAt(i)).setText("");

				((TextView) player3ScoreTable.getChildAt(i)).setText("");
				((TextView) player4ScoreTable.getChildAt(i)).setText("");
			}
		}
	}

	/**
	 * Appends one blank column: a new cell at the end of each of the four rows, bordered for team
	 * 1 rows and gray-bordered for team 2 rows, sized from the card dimensions.
	 */
	private void initScoreSheetCell() {
		TextView tvPlayerScoreCard = new TextView(context);
		tvPlayerScoreCard.setText("");
		tvPlayerScoreCard.setBackgroundResource(R.drawable.border);
		tvPlayerScoreCard.setWidth((int) scoreCardWidth);
		tvPlayerScoreCard.setHeight((int) scoreCardHeight);
		tvPlayerScoreCard.setTextColor(Color.BLACK);
		tvPlayerScoreCard.setTextSize(scoreCardTextSize);
		tvPlayerScoreCard.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.CENTER_HORIZONTAL);
		this.player1ScoreTable.removeView(tvPlayerScoreCard);
		this.player1ScoreTable.addView(tvPlayerScoreCard);

		tvPlayerScoreCard = new TextView(context);
		tvPlayerScoreCard.setText("");
		tvPlayerScoreCard.setBackgroundResource(R.drawable.border);
		tvPlayerScoreCard.setWidth((int) scoreCardWidth);
		tvPlayerScoreCard.setHeight((int) scoreCardHeight);
		tvPlayerScoreCard.setTextColor(Color.BLACK);
		tvPlayerScoreCard.setTextSize(scoreCardTextSize);
		tvPlayerScoreCard.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.CENTER_HORIZONTAL);
		this.player2ScoreTable.removeView(tvPlayerScoreCard);
		this.player2ScoreTable.addView(tvPlayerScoreCard);

		tvPlayerScoreCard = new TextView(context);
		tvPlayerScoreCard.setText("");
		tvPlayerScoreCard.setBackgroundResource(R.drawable.border_gray);
		tvPlayerScoreCard.setWidth((int) scoreCardWidth);
		tvPlayerScoreCard.setHeight((int) scoreCardHeight);
		tvPlayerScoreCard.setTextColor(Color.BLACK);
		tvPlayerScoreCard.setTextSize(scoreCardTextSize);
		tvPlayerScoreCard.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.CENTER_HORIZONTAL);
		this.player3ScoreTable.removeView(tvPlayerScoreCard);
		this.player3ScoreTable.addView(tvPlayerScoreCard);

		tvPlayerScoreCard = new TextView(context);
		tvPlayerScoreCard.setText("");
		tvPlayerScoreCard.setBackgroundResource(R.drawable.border_gray);
		tvPlayerScoreCard.setWidth((int) scoreCardWidth);
		tvPlayerScoreCard.setHeight((int) scoreCardHeight);
		tvPlayerScoreCard.setTextColor(Color.BLACK);
		tvPlayerScoreCard.setTextSize(scoreCardTextSize);
		tvPlayerScoreCard.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.CENTER_HORIZONTAL);
		this.player4ScoreTable.removeView(tvPlayerScoreCard);
		this.player4ScoreTable.addView(tvPlayerScoreCard);
	}

	/**
	 * Replaces any earlier listener; passing null stops click forwarding.
	 */
	public void setOnActionListener(OnCommandListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	/**
	 * Fetches the system Vibrator each time and vibrates for the given milliseconds.
	 */
	private void doVibrator(int time) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}

	/**
	 * Must follow the race type: even types hide the names, score rows and headers of players 2
	 * and 4; odd types show them again, so switching type between matches restores them.
	 */
	public void initBoard(SettingInfo settingInfo) {
		if (settingInfo.getRaceType() % 2 == 0) {
			this.boardPlayer2.setVisibility(View.GONE);
			this.boardPlayer4.setVisibility(View.GONE);

			this.player2ScoreTable.setVisibility(View.GONE);
			this.player4ScoreTable.setVisibility(View.GONE);

			this.player2ScoreTableHeader.setVisibility(View.GONE);
			this.player4ScoreTableHeader.setVisibility(View.GONE);
		} else {
			this.boardPlayer2.setVisibility(View.VISIBLE);
			this.boardPlayer4.setVisibility(View.VISIBLE);

			this.player2ScoreTable.setVisibility(View.VISIBLE);
			this.player4ScoreTable.setVisibility(View.VISIBLE);

			this.player2ScoreTableHeader.setVisibility(View.VISIBLE);
			this.player4ScoreTableHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts a set at the current column: writes the opening zeros and board scores, names and
	 * service marks, then the server outline and shuttle, always with ends unswapped.
	 */
	public void initScoreBoard(ScoreInfo scoreInfo, PlayerInfo playerInfo,
			RaceInfo raceInfo) {
		this.initScoreTable(scoreInfo, raceInfo);

		this.initPlayer(playerInfo, raceInfo);

		updateBoardStatus(scoreInfo, playerInfo, raceInfo, false);

		updateShuttleDirection(scoreInfo, raceInfo, false);

		// Scrolls at once instead of through postScrollMessage.
		smoothScroll();
	}

	/**
	 * Resets the views, then always turns the shuttle from 0, just set by the reset, to 90 and
	 * scrolls the sheet back to its start.
	 */
	public void clearEndInfo(boolean clearPoint) {
		this.clearViewAndInitScoreTable(clearPoint);

		int endRotation = 90;
		RotateAnimation ratateAnimation = new RotateAnimation(shuttleRotation,
				endRotation, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ratateAnimation.setDuration(300);
		ratateAnimation.setInterpolator(new LinearInterpolator());
		ratateAnimation.setFillEnabled(true);
		ratateAnimation.setFillAfter(true);
		shuttleView.startAnimation(ratateAnimation);
		shuttleRotation = endRotation;

		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Writes the opening "0" at column scoreIdx. In doubles each team's 0 goes into the row of the
	 * player its service code names (1 or 2 for the first player, 3 or 4 for the second) and the
	 * partner's cell is blanked; singles fills rows 1 and 3. The column must already exist.
	 */
	private void initScoreTable(ScoreInfo scoreInfo, RaceInfo raceInfo) {
		if (raceInfo.getRaceType() % 2 == 1) {
			switch (scoreInfo.getTeam1Service()) {
			case 1:
			case 2:
				((TextView) this.player1ScoreTable.getChildAt(scoreIdx))
						.setText("0");
				((TextView) this.player2ScoreTable.getChildAt(scoreIdx))
						.setText("");
				break;
			case 3:
			case 4:
				((TextView) this.player1ScoreTable.getChildAt(scoreIdx))
						.setText("");
				((TextView) this.player2ScoreTable.getChildAt(scoreIdx))
						.setText("0");
				break;
			}
			switch (scoreInfo.getTeam2Service()) {
			case 1:
			case 2:
				((TextView) this.player3ScoreTable.getChildAt(scoreIdx))
						.setText("0");
				((TextView) this.player4ScoreTable.getChildAt(scoreIdx))
						.setText("");
				break;
			case 3:
			case 4:
				((TextView) this.player3ScoreTable.getChildAt(scoreIdx))
						.setText("");
				((TextView) this.player4ScoreTable.getChildAt(scoreIdx))
						.setText("0");
				break;
			}
		} else {
			((TextView) this.player1ScoreTable.getChildAt(scoreIdx))
					.setText("0");
			((TextView) this.player3ScoreTable.getChildAt(scoreIdx))
					.setText("0");
		}
		// Board scores and set label are refreshed with ends unswapped.
		updateTeamBoard(scoreInfo, false);
	}

	/**
	 * Shows the set number and both scores, and the point tally in the same left-to-right order.
	 * For example, team 1 at 5 and team 2 at 8 with ends swapped shows 8 on the left, 5 on the
	 * right and the tally as team 2 points then team 1 points.
	 */
	private void updateTeamBoard(ScoreInfo scoreInfo, boolean changeTeamBoard) {
		boardRaceSet.setText("第" + scoreInfo.getSetNo() + "局");

		if (changeTeamBoard) {
			this.leftBoard
					.setText("" + scoreInfo.getTeam2Score());
			this.rightBoard
					.setText("" + scoreInfo.getTeam1Score());
			this.boardTeamSet.setText("" + scoreInfo.getTeam2Point() + ":"
					+ scoreInfo.getTeam1Point());
		} else {
			this.leftBoard
					.setText("" + scoreInfo.getTeam1Score());
			this.rightBoard
					.setText("" + scoreInfo.getTeam2Score());
			this.boardTeamSet.setText("" + scoreInfo.getTeam1Point() + ":"
					+ scoreInfo.getTeam2Point());
		}
	}

	/**
	 * Moves to the next sheet column first, so each rally lands one cell to the right of the last.
	 */
	public void execute(PlayerInfo playerInfo, ScoreInfo scoreInfo,
			RaceInfo raceInfo, boolean changeTeamBoard, boolean silent) {
		scoreIdx++;

		showExecuteInfo(playerInfo, scoreInfo, raceInfo, changeTeamBoard,
				silent);
	}

	/**
	 * Records the rally for the team in getTeam(): writes that team's score into the row of the
	 * player whose turn it is and stores that row number (1 to 4) with setIndex. It may swap
	 * partners' positions and sets the other team's service code, then redraws and schedules a
	 * scroll.
	 */
	private void showExecuteInfo(PlayerInfo playerInfo, ScoreInfo scoreInfo,
			RaceInfo raceInfo, boolean changeTeamBoard, boolean silent) {
		if (scoreInfo.getTeam() == 1) {
			if (raceInfo.getRaceType() % 2 == 1) {
				// Parity counts one extra point when team 1 also served last time (flag 1). For
				// example, flag 1, score 3, player1Pos 1 gives 4, which is even, so the score goes
				// into player 2's row with index 2.
				int nTeam1Score = scoreInfo.getTeam1Score()
						+ ((playerInfo.getTeam1Flag() == 1) ? 1 : 0);

				if (nTeam1Score % 2 == 0) {
					switch (playerInfo.getPlayer1Pos()) {
					case 1:
					case 4:
						shrinkScoreSheet(player2ScoreTable,
								scoreInfo.getTeam1Score());
						scoreInfo.setIndex(2);
						break;
					case 2:
					case 3:
						shrinkScoreSheet(player1ScoreTable,
								scoreInfo.getTeam1Score());
						scoreInfo.setIndex(1);
						break;
					}
				} else {
					switch (playerInfo.getPlayer1Pos()) {
					case 1:
					case 4:
						shrinkScoreSheet(player1ScoreTable,
								scoreInfo.getTeam1Score());
						scoreInfo.setIndex(1);
						break;
					case 2:
					case 3:
						shrinkScoreSheet(player2ScoreTable,
								scoreInfo.getTeam1Score());
						scoreInfo.setIndex(2);
						break;
					}
				}

				// Only when team 1 keeps the serve do players 1 and 2 swap positions; a team that
				// has just won the serve back stays where it was.
				if (playerInfo.getTeam1Flag() == 1) {
					int oPos = playerInfo.getPlayer2Pos();
					playerInfo.setPlayer2Pos(playerInfo.getPlayer1Pos());
					playerInfo.setPlayer1Pos(oPos);
				}
				// Team 2's next service code follows its own score: even gives 4 and odd gives 3,
				// which initPlayer shows as R on player 4 or player 3.
				if (scoreInfo.getTeam2Score() % 2 == 0) {
					scoreInfo.setTeam2Service(4);
				} else {
					scoreInfo.setTeam2Service(3);
				}
			} else {
				// Singles always writes into player 1's row and sets team 2's code to 3 without
				// any parity check.
				shrinkScoreSheet(player1ScoreTable, scoreInfo.getTeam1Score());
				scoreInfo.setIndex(1);
				scoreInfo.setTeam2Service(3);
			}

			// These flags record which team served last and feed the parity bonus of the next
			// call.
			playerInfo.setTeam1Flag(1);
			playerInfo.setTeam2Flag(0);
		} else {
			if (raceInfo.getRaceType() % 2 == 1) {
				// Mirror of the team 1 branch using player 3's position, rows 3 and 4 and the team
				// 2 flag. Team 1's next code becomes 2 for an even team 1 score and 1 for an odd
				// one.
				int nTeam2Score = scoreInfo.getTeam2Score()
						+ ((playerInfo.getTeam2Flag() == 1) ? 1 : 0);

				if (nTeam2Score % 2 == 0) {
					switch (playerInfo.getPlayer3Pos()) {
					case 1:
					case 4:
						shrinkScoreSheet(player4ScoreTable,
								scoreInfo.getTeam2Score());
						scoreInfo.setIndex(4);
						break;
					case 2:
					case 3:
						shrinkScoreSheet(player3ScoreTable,
								scoreInfo.getTeam2Score());
						scoreInfo.setIndex(3);
						break;
					}
				} else {
					switch (playerInfo.getPlayer3Pos()) {
					case 1:
					case 4:
						shrinkScoreSheet(player3ScoreTable,
								scoreInfo.getTeam2Score());
						scoreInfo.setIndex(3);
						break;
					case 2:
					case 3:
						shrinkScoreSheet(player4ScoreTable,
								scoreInfo.getTeam2Score());
						scoreInfo.setIndex(4);
						break;
					}
				}

				if (playerInfo.getTeam2Flag() == 1) {
					int oPos = playerInfo.getPlayer4Pos();
					playerInfo.setPlayer4Pos(playerInfo.getPlayer3Pos());
					playerInfo.setPlayer3Pos(oPos);
				}
				if (scoreInfo.getTeam1Score() % 2 == 0) {
					scoreInfo.setTeam1Service(2);
				} else {
					scoreInfo.setTeam1Service(1);
				}
			} else {
				// Singles writes into player 3's row and sets team 1's code to 1, which initPlayer
				// would read as S on player 1.
				shrinkScoreSheet(player3ScoreTable, scoreInfo.getTeam2Score());
				scoreInfo.setIndex(3);
				scoreInfo.setTeam1Service(1);
			}

			playerInfo.setTeam1Flag(0);
			playerInfo.setTeam2Flag(1);
		}

		// The server outline must run after the position swap above, because updateBoardStatus
		// reads the positions this call has just changed.
		updateShuttleDirection(scoreInfo, raceInfo, changeTeamBoard);

		updateBoardStatus(scoreInfo, playerInfo, raceInfo, changeTeamBoard);

		updateTeamBoard(scoreInfo, changeTeamBoard);

		// The scroll is delayed by 100 ms through the handler, while the vibration below happens
		// at once unless silent is set.
		postScrollMessage();

		if (!silent) {
			doVibrator(100);
		}
	}

	/**
	 * Writes the score as text into column scoreIdx of the given row. When the row has two or
	 * fewer columns left at or after scoreIdx, it first appends a column to all four rows. For
	 * example, with 50 cells index 47 adds nothing and index 48 grows the rows to 51.
	 */
	private void shrinkScoreSheet(TableRow tableRow, int score) {
		int nChildCount = tableRow.getChildCount();
		if (nChildCount - 3 < scoreIdx) {
			initScoreSheetCell();
		}
		((TextView) tableRow.getChildAt(scoreIdx)).setText(""
				+ score);
	}

	/**
	 * Puts the current column about three cards from the left edge. For example, scoreIdx 10 with
	 * a 60 px card scrolls to 420; for scoreIdx below 3 the target is negative.
	 */
	private void smoothScroll() {
		scrollView.smoothScrollTo((scoreIdx - 3) * (int) scoreCardWidth, 0);
	}

	/**
	 * Blanks the current column in all four rows, steps back one column and redraws boards,
	 * outline and shuttle. It changes neither scoreInfo nor playerInfo, so the display shows
	 * whatever state the caller passes in.
	 */
	public void undo(ScoreInfo scoreInfo, PlayerInfo playerInfo,
			RaceInfo raceInfo, SettingInfo settingInfo) {
		((TextView) this.player1ScoreTable.getChildAt(scoreIdx)).setText("");
		((TextView) this.player2ScoreTable.getChildAt(scoreIdx)).setText("");
		((TextView) this.player3ScoreTable.getChildAt(scoreIdx)).setText("");
		((TextView) this.player4ScoreTable.getChildAt(scoreIdx)).setText("");

		// Below zero at column 0 would make the next getChildAt return null, so undo needs a
		// column recorded by execute.
		scoreIdx--;

		int endSetPoint = settingInfo.getEndSetPoint() / 2;
		if (settingInfo.getEndSet() == 0) {
			endSetPoint = settingInfo.getEndSetPoint() / 2;
		}
		// Ends count as swapped only in the last set, when the change-board setting is on and
		// either score is above half the end-set point. For example, 21 / 2 = 10 by integer
		// division, so a score of 11 swaps ends.
		boolean changeTeamBoard = ((raceInfo.getSetNo() == raceInfo.getMaxSet()) && settingInfo
				.isChangeBoard())
				&& ((scoreInfo.getTeam1Score() > endSetPoint) || (scoreInfo
						.getTeam2Score() > endSetPoint));

		// Redraws in the same order as showExecuteInfo, with the recomputed end swap.
		updateShuttleDirection(scoreInfo, raceInfo, changeTeamBoard);

		updateBoardStatus(scoreInfo, playerInfo, raceInfo, changeTeamBoard);

		updateTeamBoard(scoreInfo, changeTeamBoard);

		postScrollMessage();

		doVibrator(100);
	}

	/**
	 * Redraws the shuttle, server outline, names and boards with ends swapped. It leaves the score
	 * sheet, scoreIdx and scroll position untouched and does not vibrate.
	 */
	public void exechange(PlayerInfo playerInfo, RaceInfo raceInfo,
			ScoreInfo scoreInfo) {
		updateShuttleDirection(scoreInfo, raceInfo, true);

		updateBoardStatus(scoreInfo, playerInfo, raceInfo, true);

		updateTeamBoard(scoreInfo, true);
	}

	/**
	 * Only message 0 is handled; the handler drops extra copies when it fires, so calls in quick
	 * succession scroll once.
	 */
	private void postScrollMessage() {
		handler.sendEmptyMessageDelayed(0, 100);
	}
}
