/*
 * Reads a score-sheet workbook with jxl entirely inside the constructor and exposes the results
 * through getters only. Parsing runs in this order: header cells, then per-game team scores, then
 * the winner and any forfeit, then the per-match blocks of player score columns. Cell positions
 * depend on a layout number read from B1, with thresholds at 5 and 6. Any exception is printed and
 * rethrown as an IllegalArgumentException, and the workbook is closed in every case.
 */
package com.welvilia.android.badminton.modal;

import com.welvilia.android.badminton.util.Convertor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Every string field starts empty and both Integer fields start at 0, so the getters return these
 * defaults for cells the sheet leaves empty. raceType has no initializer.
 */
public class ScoreFile {
    /** 赛事编号 **/
    private String raceCode = "";
    /** 场地编号 **/
    private String groundCode = "";
    /** 开始日期 **/
    private String startDate = "";
    /** 团体1 运动员1 **/
    private String player1Name = "";
    /** 团体1 运动员2 **/
    private String player2Name = "";
    /** 团体1名 **/
    private String team1Name = "";
    /** 团体2 运动员1 **/
    private String player3Name = "";
    /** 团体2 运动员2 **/
    private String player4Name = "";
    /** 团体2名 **/
    private String team2Name = "";
    /** 裁判长 **/
    private String judger = "";
    /** 发球裁判 **/
    private String senderJudger = "";
    /** 开始时间 **/
    private String startTime = "";
    /** 结束时间 **/
    private String endTime = "";
    /** 比赛用时 **/
    private String time = "";
    /** 总裁判长 **/
    private String masterJudger = "";
    /** 比赛结果 **/
    private Integer winTeam = 0;
    /** 弃权队伍 **/
    private Integer giveupTeam = 0;
    /** 比赛分项得分 **/
    private List<TeamScore> teamScores = new ArrayList<TeamScore>();
    /** 得分 **/
    private List<RaceScore> scores = new ArrayList<RaceScore>();
    /** 比赛类型 **/
    private String raceType;

    public ScoreFile(String file) {
        Workbook workbook = null;
        scores.clear();
        // Both forfeit markers stay empty unless the layout number is below 6; only then are they
        // read from G4 and AG4 further down.
        String team1Givenup = "";
        String team2Givenup = "";
        try {
            // A failure to open or read the file jumps straight to the catch block.
            workbook = Workbook.getWorkbook(new File(file));
            // Only the first sheet of the workbook is read.
            Sheet sheet = workbook.getSheet(0);
            raceCode = Convertor.null2blank(sheet.getCell("B3").getContents());
            raceType = Convertor.null2blank(sheet.getCell("B4").getContents());
            groundCode = Convertor.null2blank(sheet.getCell("B5").getContents());
            startDate = Convertor.null2blank(sheet.getCell("B6").getContents());

            player1Name = Convertor.null2blank(sheet.getCell("I4").getContents());
            player2Name = Convertor.null2blank(sheet.getCell("I5").getContents());
            team1Name = Convertor.null2blank(sheet.getCell("I6").getContents());
            // B1 is read raw, without null2blank. An empty cell leaves appVI at 0, which selects
            // the oldest layout at every branch below. A non-numeric value makes parseInt throw,
            // so the constructor fails.
            String appVersion = sheet.getCell("B1").getContents();
            Integer appVI = 0;
            if (appVersion != null && !"".equals(appVersion)) {
                appVI = Integer.parseInt(appVersion);
            }
            // From layout 5 on, the second team's names are one column further right: Y instead of
            // X.
            if (appVI >= 5) {
                player3Name = Convertor.null2blank(sheet.getCell("Y4").getContents());
                player4Name = Convertor.null2blank(sheet.getCell("Y5").getContents());
                team2Name = Convertor.null2blank(sheet.getCell("Y6").getContents());
            } else {
                player3Name = Convertor.null2blank(sheet.getCell("X4").getContents());
                player4Name = Convertor.null2blank(sheet.getCell("X5").getContents());
                team2Name = Convertor.null2blank(sheet.getCell("X6").getContents());
            }
            judger = Convertor.null2blank(sheet.getCell("AM3").getContents());
            senderJudger = Convertor.null2blank(sheet.getCell("AN4").getContents());
            startTime = Convertor.null2blank(sheet.getCell("AL5").getContents());
            endTime = Convertor.null2blank(sheet.getCell("AP5").getContents());
            time = Convertor.null2blank(sheet.getCell("AN6").getContents());

            // The master judge is read from column index 34 (AI) of the last row. Its position
            // therefore moves with the sheet's row count instead of being a fixed address.
            masterJudger = Convertor.null2blank(sheet.getCell(34, sheet.getRows() - 1).getContents());

            // Layouts before 6 mark a forfeit in a separate cell per team, at column index 6 and
            // 32 of zero-based row 3, that is G4 and AG4. Layout 6 and later use U6, which is
            // checked after the winner is computed.
            if (appVI < 6) {
                team1Givenup = Convertor.null2blank(sheet.getCell(6, 3).getContents());
                team2Givenup = Convertor.null2blank(sheet.getCell(32, 3).getContents());
            }
            int startRowIndex = 2;
            // The row count minus startRowIndex and one more row, divided by 5, gives the number
            // of five-row blocks scanned below. For example, 28 rows gives rowCount 25 and
            // raceCount 5. Rows left over beyond a multiple of five are never read.
            int rowCount = sheet.getRows() - startRowIndex - 1;
            int raceCount = rowCount / 5;

            // newRace starts true, so the first non-empty block always creates a RaceScore before
            // any score column is appended to score.
            boolean newRace = true;
            // Count the games won by each team; they decide winTeam before any forfeit check.
            int team1w = 0;
            int team2w = 0;
            // Layout 5 and later store each game as one "a:b" string, in S4, S5, S6, V4 and V5,
            // for up to five games. Empty cells are skipped, so teamScores holds only the games
            // present, in that cell order. The five blocks differ only in the cell address.
            if (appVI >= 5) {
                String gameScore = sheet.getCell("S4").getContents();
                if (gameScore != null && !"".equals(gameScore)) {
                    // Example: "21:18" gives team 1 a score of 21 and team 2 a score of 18, and
                    // adds one to team1w. A value without a colon yields a single element, so
                    // strs[1] throws and parsing moves to the catch block.
                    String[] strs = gameScore.split(":");
                    TeamScore teamScore = new TeamScore();
                    teamScore.setTeam1Score(Integer.parseInt(strs[0]));
                    teamScore.setTeam2Score(Integer.parseInt(strs[1]));
                    // Only a strictly higher team-1 score counts for team 1, so a tied game adds
                    // to team2w.
                    if (teamScore.getTeam1Score() > teamScore.getTeam2Score()) {
                        team1w++;
                    } else {
                        team2w++;
                    }
                    teamScores.add(teamScore);
                }
                gameScore = sheet.getCell("S5").getContents();
                if (gameScore != null && !"".equals(gameScore)) {
                    String[] strs = gameScore.split(":");
                    TeamScore teamScore = new TeamScore();
                    teamScore.setTeam1Score(Integer.parseInt(strs[0]));
                    teamScore.setTeam2Score(Integer.parseInt(strs[1]));
                    if (teamScore.getTeam1Score() > teamScore.getTeam2Score()) {
                        team1w++;
                    } else {
                        team2w++;
                    }
                    teamScores.add(teamScore);
                }
                gameScore = sheet.getCell("S6").getContents();
                if (gameScore != null && !"".equals(gameScore)) {
                    String[] strs = gameScore.split(":");
                    TeamScore teamScore = new TeamScore();
                    teamScore.setTeam1Score(Integer.parseInt(strs[0]));
                    teamScore.setTeam2Score(Integer.parseInt(strs[1]));
                    if (teamScore.getTeam1Score() > teamScore.getTeam2Score()) {
                        team1w++;
                    } else {
                        team2w++;
                    }
                    teamScores.add(teamScore);
                }
                gameScore = sheet.getCell("V4").getContents();
                if (gameScore != null && !"".equals(gameScore)) {
                    String[] strs = gameScore.split(":");
                    TeamScore teamScore = new TeamScore();
                    teamScore.setTeam1Score(Integer.parseInt(strs[0]));
                    teamScore.setTeam2Score(Integer.parseInt(strs[1]));
                    if (teamScore.getTeam1Score() > teamScore.getTeam2Score()) {
                        team1w++;
                    } else {
                        team2w++;
                    }
                    teamScores.add(teamScore);
                }
                gameScore = sheet.getCell("V5").getContents();
                if (gameScore != null && !"".equals(gameScore)) {
                    String[] strs = gameScore.split(":");
                    TeamScore teamScore = new TeamScore();
                    teamScore.setTeam1Score(Integer.parseInt(strs[0]));
                    teamScore.setTeam2Score(Integer.parseInt(strs[1]));
                    if (teamScore.getTeam1Score() > teamScore.getTeam2Score()) {
                        team1w++;
                    } else {
                        team2w++;
                    }
                    teamScores.add(teamScore);
                }
            } else {
                // Older layouts keep each of up to three games as two numeric cells on rows 4 to
                // 6: team 1 in column T and team 2 in column V. A game is recorded only when both
                // of its cells are non-empty.
                for (int i = 0; i < 3; i++) {
                    String gameScore1 = sheet.getCell("T" + (i + 4)).getContents();
                    String gameScore2 = sheet.getCell("V" + (i + 4)).getContents();
                    if (gameScore1 != null && (!"".equals(gameScore1)) && gameScore2 != null
                            && !"".equals(gameScore2)) {
                        TeamScore teamScore = new TeamScore();
                        teamScore.setTeam1Score(Integer.parseInt(gameScore1));
                        teamScore.setTeam2Score(Integer.parseInt(gameScore2));
                        if (teamScore.getTeam1Score() > teamScore.getTeam2Score()) {
                            team1w++;
                        } else {
                            team2w++;
                        }
                        teamScores.add(teamScore);
                    }
                }
            }
            // The team with more game wins wins the race. Equal counts, including no games at all,
            // give team 2. A forfeit found below overrides this result.
            if (team1w > team2w) {
                winTeam = 1;
            } else {
                winTeam = 2;
            }
            if (appVI < 6) {
                // A forfeit marker hands the win to the other team. Team 1's marker is checked
                // first, so if both are marked, team 1 is recorded as the forfeiting side.
                if ("弃".equalsIgnoreCase(team1Givenup)) {
                    winTeam = 2;
                    giveupTeam = 1;
                } else if ("弃".equalsIgnoreCase(team2Givenup)) {
                    winTeam = 1;
                    giveupTeam = 2;
                }
            } else {
                // Layout 6 and later use the single cell U6, where the side of the colon shows
                // which team forfeited: "弃:" means team 1 and ":弃" means team 2. Any other content
                // keeps the winner decided by game count.
                String givenup = Convertor.null2blank(sheet.getCell("U6").getContents());
                if (givenup.equalsIgnoreCase("弃:")) {
                    winTeam = 2;
                    giveupTeam = 1;
                } else if (givenup.equalsIgnoreCase(":弃")) {
                    winTeam = 1;
                    giveupTeam = 2;
                }
            }

            // startRowIndex is reused as the base row of the match blocks. Block n reads
            // zero-based rows 5+5n+2 through 5+5n+5, one row per player. For example, block 0
            // reads rows 7 to 10 and block 1 reads rows 12 to 15, so the row between two blocks is
            // never read.
            startRowIndex = 5;
            RaceScore score = null;
            // One match can span several consecutive blocks. A block extends the current RaceScore
            // until a block with an empty marker column, or a score row that runs out early, sets
            // newRace again.
            for (int n = 0; n < raceCount; n++) {
                // 定位新的一场比赛
                String player1 = Convertor.null2blank(sheet.getCell(newRace ? 1 : 2, startRowIndex + n * 5 + 2)
                        .getContents());
                String player2 = Convertor.null2blank(sheet.getCell(newRace ? 1 : 2, startRowIndex + n * 5 + 3)
                        .getContents());
                String player3 = Convertor.null2blank(sheet.getCell(newRace ? 1 : 2, startRowIndex + n * 5 + 4)
                        .getContents());
                String player4 = Convertor.null2blank(sheet.getCell(newRace ? 1 : 2, startRowIndex + n * 5 + 5)
                        .getContents());
                // Column index 1 is checked when a new match is expected, and column 2 otherwise.
                // If all four cells are empty, the block is skipped and the next non-empty block
                // starts a new match.
                if ("".equals(player1) && "".equals(player2) && "".equals(player3) && "".equals(player4)) {
                    newRace = true;
                    continue;
                }
                // When a new match starts, the four cells just read become the player markers, and
                // column 0 of the same rows gives the player names.
                if (newRace) {
                    score = new RaceScore();
                    this.scores.add(score);
                    newRace = false;

                    score.setPlayer1Masker(player1);
                    score.setPlayer2Masker(player2);
                    score.setPlayer3Masker(player3);
                    score.setPlayer4Masker(player4);
                    score.setPlayer1Name(Convertor.null2blank(sheet.getCell(0, startRowIndex + n * 5 + 2).getContents()));
                    score.setPlayer2Name(Convertor.null2blank(sheet.getCell(0, startRowIndex + n * 5 + 3).getContents()));
                    score.setPlayer3Name(Convertor.null2blank(sheet.getCell(0, startRowIndex + n * 5 + 4).getContents()));
                    score.setPlayer4Name(Convertor.null2blank(sheet.getCell(0, startRowIndex + n * 5 + 5).getContents()));
                }

                // Columns 2 through 42 are scanned, one PlayerScoreItem per column. The scan stops
                // at the first column whose four cells are all empty, which also ends the match. A
                // block filled all the way to column 42 leaves newRace false, so the next block
                // continues the same RaceScore.
                for (int m = 2; m < 43; m++) {
                    // 读取该列得分
                    String player1score = Convertor
                            .null2blank(sheet.getCell(m, startRowIndex + n * 5 + 2).getContents());
                    String player2score = Convertor
                            .null2blank(sheet.getCell(m, startRowIndex + n * 5 + 3).getContents());
                    String player3score = Convertor
                            .null2blank(sheet.getCell(m, startRowIndex + n * 5 + 4).getContents());
                    String player4score = Convertor
                            .null2blank(sheet.getCell(m, startRowIndex + n * 5 + 5).getContents());
                    // 没有成绩，本场比赛结束
                    if ("".equals(player1score) && "".equals(player2score) && "".equals(player3score)
                            && "".equals(player4score)) {
                        newRace = true;
                        break;
                    }
                    // Each item keeps the four raw cell strings unparsed and is appended to the
                    // current match in column order.
                    PlayerScoreItem item = new PlayerScoreItem();
                    item.setPlayer1(player1score);
                    item.setPlayer2(player2score);
                    item.setPlayer3(player3score);
                    item.setPlayer4(player4score);
                    score.getScores().add(item);
                }
            }

        } catch (Exception e) {
            // Any exception, including a parse failure in B1 or in a game cell, is printed and
            // rethrown, so callers never receive a partly filled object.
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        } finally {
            // The workbook is closed on both success and failure. It is null only when getWorkbook
            // itself failed.
            if (workbook != null)
                workbook.close();
        }
    }

    public String getRaceCode() {
        return raceCode;
    }

    public String getGroundCode() {
        return groundCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getPlayer1Name() {
        return player1Name;
    }

    public String getPlayer2Name() {
        return player2Name;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public String getPlayer3Name() {
        return player3Name;
    }

    public String getPlayer4Name() {
        return player4Name;
    }

    public String getTeam2Name() {
        return team2Name;
    }

    public String getJudger() {
        return judger;
    }

    public String getSenderJudger() {
        return senderJudger;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTime() {
        return time;
    }

    public String getMasterJudger() {
        return masterJudger;
    }

    /**
     * The live list is returned, not a copy, so a caller that modifies it changes this object's
     * state; the same holds for getTeamScores.
     */
    public List<RaceScore> getScores() {
        return scores;
    }

    public String getRaceType() {
        return raceType;
    }

    public Integer getWinTeam() {
        return winTeam;
    }

    public List<TeamScore> getTeamScores() {
        return teamScores;
    }

    public Integer getGiveupTeam() {
        return giveupTeam;
    }

}
