/*
 * Shows one saved badminton score file: a race-information panel, a rally-by-rally score sheet
 * with one row per player, and a radio group that switches between sets. onCreate binds the views
 * and reads the file name from the launching intent. init builds blank score cells, loads the
 * ScoreFile and selects the first set, which fires onCheckedChanged and so showScoreInfo. Each set
 * switch clears the sheet, refills it from that set's RaceScore and scrolls back to the start. The
 * header panel is filled only when set 1 is shown, which init always does first.
 */
package com.welvilia.android.badminton;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvilia.android.badminton.modal.PlayerScoreItem;
import com.welvilia.android.badminton.modal.RaceScore;
import com.welvilia.android.badminton.modal.ScoreFile;
import com.welvilia.android.badminton.modal.TeamScore;

import java.util.List;

/**
 * Registers itself as the set group's checked-change listener, so a button check, including the
 * one made in code by init, is what draws a set.
 */
public class ScoreFileViewActivity extends BadmintionActivity implements RadioGroup.OnCheckedChangeListener{
    // 保存数据的名称
    private String filePath = "";
    // 循环次数
    private static final int SHEET_LOOP_COUNT = 60;

    // 成绩单规格参数，以像素（pix）为单位
    private float scoreCardWidth;
    /**
     * Width and height are read from dimension resources in init and must be set before any cell
     * is built, since initScoreSheetCell casts them to whole pixels.
     */
    private float scoreCardHeight;

    private TextView groundCode;
    private TextView raceCode;
    private TextView raceType;
    private TextView startDate;
    private TextView startTime;
    private TextView endTime;
    private TextView masterJudger;
    private TextView judger;
    private TextView senderJudger;
    private TextView time;
    private TextView winnerView;
    private TextView playerView;
    private TextView resultView;
    /**
     * Shown or hidden through its parent view, so the whole forfeit line disappears when there was
     * no forfeit.
     */
    private TextView giveupView = null;

    private HorizontalScrollView scoreView = null;

    // 比分单中的数字控件
    private TextView scoreBoardPlayer1;
    private TextView scoreBoardPlayer2;
    private TextView scoreBoardPlayer3;
    private TextView scoreBoardPlayer4;
    // 被mask的数字
    private TextView scoreBoardMaskPlayer1;
    private TextView scoreBoardMaskPlayer2;
    private TextView scoreBoardMaskPlayer3;
    private TextView scoreBoardMaskPlayer4;
    /**
     * initScoreSheetCell adds one cell to each of these four rows at a time, and shrinkScoreSheet
     * and clearScoreSheet index all four with the same position.
     */
    private TableRow player1ScoreTable;
    private TableRow player2ScoreTable;
    private TableRow player3ScoreTable;
    private TableRow player4ScoreTable;
    private RadioGroup setnoRadioGroup = null;

    private ScoreFile scoreFile;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_file_view);
        setnoRadioGroup = (RadioGroup) findViewById(R.id.setno_group);
        scoreBoardPlayer1 = (TextView) findViewById(R.id.scoreBoardPlayer1);
        scoreBoardPlayer2 = (TextView) findViewById(R.id.scoreBoardPlayer2);
        scoreBoardPlayer3 = (TextView) findViewById(R.id.scoreBoardPlayer3);
        scoreBoardPlayer4 = (TextView) findViewById(R.id.scoreBoardPlayer4);
        scoreBoardMaskPlayer1 = (TextView) findViewById(R.id.scoreBoardMaskPlayer1);
        scoreBoardMaskPlayer2 = (TextView) findViewById(R.id.scoreBoardMaskPlayer2);
        scoreBoardMaskPlayer3 = (TextView) findViewById(R.id.scoreBoardMaskPlayer3);
        scoreBoardMaskPlayer4 = (TextView) findViewById(R.id.scoreBoardMaskPlayer4);
        player1ScoreTable = (TableRow) findViewById(R.id.player1ScoreTable);
        player2ScoreTable = (TableRow) findViewById(R.id.player2ScoreTable);
        player3ScoreTable = (TableRow) findViewById(R.id.player3ScoreTable);
        player4ScoreTable = (TableRow) findViewById(R.id.player4ScoreTable);
        scoreView = (HorizontalScrollView) findViewById(R.id.hscrollView);
        groundCode = (TextView) findViewById(R.id.race_ground_code);
        raceCode = (TextView) findViewById(R.id.race_code);
        raceType = (TextView) findViewById(R.id.race_type);
        startDate = (TextView) findViewById(R.id.start_date);
        time = (TextView) findViewById(R.id.time);
        judger = (TextView)findViewById(R.id.judger);
        senderJudger = (TextView)findViewById(R.id.sender_judger);
        masterJudger = (TextView) findViewById(R.id.master_judger);
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);
        winnerView = (TextView) findViewById(R.id.race_winner);
        playerView = (TextView) findViewById(R.id.race_player);
        resultView = (TextView) findViewById(R.id.race_result);
        giveupView = (TextView)findViewById(R.id.score_file_giveupteam);
        // The listener is registered before init calls check(), otherwise the first set would not
        // be drawn on opening.
        setnoRadioGroup.setOnCheckedChangeListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            String fileName = intent.getStringExtra("dataFile");
            init(fileName);
        } else {
            showToast("参数错误，无法打开");
            finish();
        }
    }

    /**
     * Saves filePath under the same "dataFile" key that onCreate looks up in the launching intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 成绩文件名
        outState.putString("dataFile", filePath);
        // 保存状态
        super.onSaveInstanceState(outState);
    }

    private void init(String name) {
        Resources res = getResources();
        // getDimension returns pixels already scaled for the screen density; both values are read
        // before the loop because every new cell uses them.
        scoreCardWidth = res.getDimension(R.dimen.score_card_width);
        scoreCardHeight = res.getDimension(R.dimen.score_card_height);
        // Pre-builds SHEET_LOOP_COUNT blank cells in every row, so sets with few rallies fill
        // existing cells without growing the table.
        for (int i = 0; i < SHEET_LOOP_COUNT; ++i) {
            initScoreSheetCell();
        }
        try {
            scoreFile = new ScoreFile(name);
        } catch (IllegalArgumentException e) {
            showToast("参数错误，无法打开");
            finish();
            return;
        }
        // The number of set results decides how many of the five set buttons stay visible; with 3
        // sets the first three are VISIBLE and the last two GONE, so no set without data can be
        // chosen.
        int setCount = scoreFile.getTeamScores().size();
        for (int i = 0; i < 5; i++){
            if (i < setCount){
                setnoRadioGroup.getChildAt(i).setVisibility(View.VISIBLE);
            }else{
                setnoRadioGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
        // Checking the first button fires onCheckedChanged, which calls showScoreInfo(1) and fills
        // both the header and the first set's sheet.
        setnoRadioGroup.check(R.id.btn_set_1);
    }

    // 显示成绩单
    private void showScoreInfo(int setNo) {
        // 重置比分单
        clearScoreSheet();
        // 更新比分单
        shrinkScoreSheet(scoreFile.getScores().get(setNo-1));
        // Race details, players, winner and result are the same for every set, so they are written
        // only for set 1; choosing another set leaves what set 1 wrote.
        if (setNo == 1){
            // 更新比赛信息区域
            String type = scoreFile.getRaceType();
            raceCode.setText(scoreFile.getRaceCode());
            raceType.setText(type);
            startDate.setText(scoreFile.getStartDate());
            time.setText(new StringBuilder(scoreFile.getTime()+"分钟").toString());
            endTime.setText(scoreFile.getEndTime());
            startTime.setText(scoreFile.getStartTime());
            judger.setText(scoreFile.getJudger());
            senderJudger.setText(scoreFile.getSenderJudger());
            masterJudger.setText(scoreFile.getMasterJudger());
            groundCode.setText(scoreFile.getGroundCode());
            // A race type ending in 单打 is treated as singles and names only players 1 and 3; any
            // other type is doubles and joins each pair with "&".
            if (type.endsWith("单打")){
                // The winner is always written first: if team 2 won, the line reads player 3 VS
                // player 1.
                if (scoreFile.getWinTeam() == 1){
                    playerView.setText(scoreFile.getPlayer1Name() + " VS " + scoreFile.getPlayer3Name());
                }else{
                    playerView.setText(scoreFile.getPlayer3Name() + " VS " + scoreFile.getPlayer1Name());
                }
                winnerView.setText(scoreFile.getWinTeam() == 1?scoreFile.getPlayer1Name():scoreFile.getPlayer3Name());
                // After a forfeit by either team, the forfeit line names the side that did not win;
                // otherwise the line is hidden.
                if (scoreFile.getGiveupTeam() != 0){
                    ((View)giveupView.getParent()).setVisibility(View.VISIBLE);
                    giveupView.setText((scoreFile.getWinTeam()==1?scoreFile.getPlayer3Name():scoreFile.getPlayer1Name())+" 弃权");
                }else{
                    ((View)giveupView.getParent()).setVisibility(View.GONE);
                }
            }else{
                if (scoreFile.getWinTeam() == 1){
                    playerView.setText(scoreFile.getPlayer1Name() +"&" + scoreFile.getPlayer2Name()+ " VS " + scoreFile.getPlayer3Name()+"&" + scoreFile.getPlayer4Name());
                }else{
                    playerView.setText(scoreFile.getPlayer3Name() + "&" + scoreFile.getPlayer4Name()+ " VS " + scoreFile.getPlayer1Name() + "&" + scoreFile.getPlayer2Name());
                }
                winnerView.setText(scoreFile.getWinTeam() == 1?scoreFile.getPlayer1Name() + "&" + scoreFile.getPlayer2Name():scoreFile.getPlayer3Name() + "&" + scoreFile.getPlayer4Name());
                if (scoreFile.getGiveupTeam() != 0){
                    ((View)giveupView.getParent()).setVisibility(View.VISIBLE);
                    giveupView.setText((scoreFile.getWinTeam()==1?scoreFile.getPlayer3Name() + "&" + scoreFile.getPlayer4Name():scoreFile.getPlayer1Name() + "&" + scoreFile.getPlayer2Name())+" 弃权");
                }else{
                    ((View)giveupView.getParent()).setVisibility(View.GONE);
                }
            }
            // Set scores are also written winner first and separated by spaces; with team 2
            // winning and sets stored as team1:team2 of 18:21 and 15:21, the result reads "21:18
            // 21:15 ".
            StringBuffer buf = new StringBuffer();
            for(TeamScore score : scoreFile.getTeamScores()){
                buf.append(scoreFile.getWinTeam() == 1?score.getTeam1Score() + ":" + score.getTeam2Score():score.getTeam2Score() + ":" + score.getTeam1Score());
                buf.append(" ");
            }
            resultView.setText(buf.toString());
        }
        // 归位
        scoreView.smoothScrollTo(0, 0);
    }

    // 填写某一局的计分板
    private void shrinkScoreSheet(RaceScore score) {
        // Items are this set's rallies in order; item n goes into cell n of all four rows.
        List<PlayerScoreItem> items = score.getScores();
        // cntChild is the last index that can be written without growing the rows: with 63
        // children in row 1 it is 60, so items at index 0 to 60 reuse existing cells.
        int cntChild = player1ScoreTable.getChildCount() - 3;
        int index = 0;
        scoreBoardPlayer1.setText(score.getPlayer1Name());
        scoreBoardPlayer2.setText(score.getPlayer2Name());
        scoreBoardPlayer3.setText(score.getPlayer3Name());
        scoreBoardPlayer4.setText(score.getPlayer4Name());
        scoreBoardMaskPlayer1.setText(score.getPlayer1Masker());
        scoreBoardMaskPlayer2.setText(score.getPlayer2Masker());
        scoreBoardMaskPlayer3.setText(score.getPlayer3Masker());
        scoreBoardMaskPlayer4.setText(score.getPlayer4Masker());
        for (PlayerScoreItem item : items) {
            // Once index passes cntChild, one new cell is appended to every row before writing;
            // cntChild is not recomputed, so every later item appends another cell too.
            if (cntChild < index) {
                initScoreSheetCell();
            }
            ((TextView)player1ScoreTable.getChildAt(index)).setText(new StringBuilder(item.getPlayer1()+""));
            ((TextView)player2ScoreTable.getChildAt(index)).setText(new StringBuilder(item.getPlayer2()+""));
            ((TextView)player3ScoreTable.getChildAt(index)).setText(new StringBuilder(item.getPlayer3()+""));
            ((TextView)player4ScoreTable.getChildAt(index)).setText(new StringBuilder(item.getPlayer4()+""));
            index++;
        }
    }

    // 初始化成绩单的每一个Cell
    private void initScoreSheetCell() {
        // 第一个选手的成绩
        TextView cardForPlayer1 = new TextView(this);
        // Builds one empty bordered cell for each of the four rows and appends it at the end,
        // keeping the rows the same length; players 3 and 4 get the gray border, players 1 and 2
        // the plain one.
        cardForPlayer1.setText("");
        cardForPlayer1.setBackgroundResource(R.drawable.border);
        cardForPlayer1.setWidth((int) scoreCardWidth);
        cardForPlayer1.setHeight((int) scoreCardHeight);
        cardForPlayer1.setTextColor(Color.BLACK);
        cardForPlayer1.setTextSize(20);
        cardForPlayer1.setGravity(Gravity.CENTER);
        player1ScoreTable.removeView(cardForPlayer1);
        player1ScoreTable.addView(cardForPlayer1);
        // 第二个选手的成绩
        TextView cardForPlayer2 = new TextView(this);
        cardForPlayer2.setText("");
        cardForPlayer2.setBackgroundResource(R.drawable.border);
        cardForPlayer2.setWidth((int) scoreCardWidth);
        cardForPlayer2.setHeight((int) scoreCardHeight);
        cardForPlayer2.setTextColor(Color.BLACK);
        cardForPlayer2.setTextSize(20);
        cardForPlayer2.setGravity(Gravity.CENTER);
        player2ScoreTable.removeView(cardForPlayer2);
        player2ScoreTable.addView(cardForPlayer2);
        // 第三个选手的成绩
        TextView cardForPlayer3 = new TextView(this);
        cardForPlayer3.setText("");
        cardForPlayer3.setBackgroundResource(R.drawable.border_gray);
        cardForPlayer3.setWidth((int) scoreCardWidth);
        cardForPlayer3.setHeight((int) scoreCardHeight);
        cardForPlayer3.setTextColor(Color.BLACK);
        cardForPlayer3.setTextSize(20);
        cardForPlayer3.setGravity(Gravity.CENTER);
        player3ScoreTable.removeView(cardForPlayer3);
        player3ScoreTable.addView(cardForPlayer3);
        // 第四个选手的成绩
        TextView cardForPlayer4 = new TextView(this);
        cardForPlayer4.setText("");
        cardForPlayer4.setBackgroundResource(R.drawable.border_gray);
        cardForPlayer4.setWidth((int) scoreCardWidth);
        cardForPlayer4.setHeight((int) scoreCardHeight);
        cardForPlayer4.setTextColor(Color.BLACK);
        cardForPlayer4.setTextSize(20);
        cardForPlayer4.setGravity(Gravity.CENTER);
        player4ScoreTable.removeView(cardForPlayer4);
        player4ScoreTable.addView(cardForPlayer4);
    }

    // 清除计分板
    private void clearScoreSheet() {
        // The child count of player 1's row is used for all four rows, which relies on the rows
        // staying the same length; every child must be a TextView for the casts to hold.
        int size = player1ScoreTable.getChildCount();
        for (int i = 0; i < size; ++i) {
            ((TextView)player1ScoreTable.getChildAt(i)).setText("");
            ((TextView)player2ScoreTable.getChildAt(i)).setText("");
            ((TextView)player3ScoreTable.getChildAt(i)).setText("");
            ((TextView)player4ScoreTable.getChildAt(i)).setText("");
        }
    }

    /**
     * Maps the five set buttons to set numbers 1 to 5 and ignores any other id; because init hides
     * buttons past the number of sets, only recorded sets can be chosen.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(checkedId){
        case R.id.btn_set_1:
            showScoreInfo(1);
            break;
        case R.id.btn_set_2:
            showScoreInfo(2);
            break;
        case R.id.btn_set_3:
            showScoreInfo(3);
            break;
        case R.id.btn_set_4:
            showScoreInfo(4);
            break;
        case R.id.btn_set_5:
            showScoreInfo(5);
            break;
        }
    }

}
