/*
 * Reads one match score sheet from an Excel file through jxl in the constructor, filling names,
 * codes, per-game scores, the winner and any forfeiting team; afterwards the object only answers
 * getters. The number in cell B1 picks the layout: from 5 on, team 2 is in column Y and each game
 * is one "a:b" cell, while below 5 team 2 is in column X and each game spans two cells. Any read
 * or parse failure is printed and swallowed.
 */
package com.welvilia.android.badminton.modal;

import com.welvilia.android.badminton.util.Convertor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

public class ScoreFileItem implements Serializable {

	private static final long serialVersionUID = 2326893504140261517L;
	private String raceCode;//比赛名称	
	private String raceType;//种类
	private String groundCode;// 场地代码
	private String startDate;//开始时间
	private String player1Name;//1号运动员名称
	private String player2Name;//2号运动员名称
	private String team1Name;//1队名称
	private String player3Name;//3号运动员名称
	private String player4Name;//4号运动员名称
	private String team2Name;//2队名称
	/**
	 * Set before the workbook is opened, so a file that cannot be read still keeps its path here.
	 */
	private File file = null;// 文件
	/**
	 * Not read from the sheet; stays null until setDate is called.
	 */
	private Date date;// 比赛时间
	/**
	 * Becomes 1 or 2 once the games are counted; stays 0 only if reading fails before that point.
	 */
	private Integer winTeam=0;
	/**
	 * 0 when no forfeit mark is found, otherwise the team that gave up.
	 */
	private Integer giveupTeam=0;
	/**
	 * One entry per game found, in sheet order; the getter hands out this same list.
	 */
	private List<TeamScore> teamScores = new ArrayList<TeamScore>();

	public ScoreFileItem(File file) {
		this.file = file;
		Workbook book = null;
		try {
			book = Workbook.getWorkbook(file);
			Sheet sheet = book.getSheet(0);
			raceCode = sheet.getCell("B3").getContents();
			raceType = sheet.getCell("B4").getContents();
			groundCode = sheet.getCell("B5").getContents();
			startDate = sheet.getCell("B6").getContents();
			player1Name= sheet.getCell("I4").getContents();
			player2Name= sheet.getCell("I5").getContents();
			team1Name= sheet.getCell("I6").getContents();
			// An empty B1 keeps version 0, the oldest layout, while non-numeric text throws and
			// ends the read.
			String versionStr = sheet.getCell("B1").getContents();
			int version =0;
			if(versionStr!=null&&versionStr!="") version =Integer.parseInt(versionStr);
			if(version >=5){
				player3Name= sheet.getCell("Y4").getContents();
				player4Name= sheet.getCell("Y5").getContents();
				team2Name= sheet.getCell("Y6").getContents();
			}else{
				player3Name= sheet.getCell("X4").getContents();
				player4Name= sheet.getCell("X5").getContents();
				team2Name= sheet.getCell("X6").getContents();
			}
			// t1 and t2 count games won by each side; a game with equal scores is counted for team
			// 2.
			String score = "";
			TeamScore teamScore = null;
			int t1=0,t2=0;
			if(version >=5){
				// Up to five games, in S4, S5, S6, V4 and V5, each read only if its cell is
				// non-empty. Example: "21:15" splits into 21 and 15, so t1 goes up by one.
				score = sheet.getCell("S4").getContents();
				if(score!=null&&score!=""){
					String[] sArr = score.split(":");
					teamScore = new TeamScore();
					teamScore.setTeam1Score(Integer.parseInt(sArr[0]));
					teamScore.setTeam2Score(Integer.parseInt(sArr[1]));
					if(teamScore.getTeam1Score()>teamScore.getTeam2Score()){
						t1++;
					}else{
						t2++;
					}
					teamScores.add(teamScore);
				}
				score = sheet.getCell("S5").getContents();
				if(score!=null&&score!=""){
					String[] sArr = score.split(":");
					teamScore = new TeamScore();
					teamScore.setTeam1Score(Integer.parseInt(sArr[0]));
					teamScore.setTeam2Score(Integer.parseInt(sArr[1]));
					if(teamScore.getTeam1Score()>teamScore.getTeam2Score()){
						t1++;
					}else{
						t2++;
					}
					teamScores.add(teamScore);
				}
				score = sheet.getCell("S6").getContents();
				if(score!=null&&score!=""){
					String[] sArr = score.split(":");
					teamScore = new TeamScore();
					teamScore.setTeam1Score(Integer.parseInt(sArr[0]));
					teamScore.setTeam2Score(Integer.parseInt(sArr[1]));
					if(teamScore.getTeam1Score()>teamScore.getTeam2Score()){
						t1++;
					}else{
						t2++;
					}
					teamScores.add(teamScore);
				}
				score = sheet.getCell("V4").getContents();
				if(score!=null&&score!=""){
					String[] sArr = score.split(":");
					teamScore = new TeamScore();
					teamScore.setTeam1Score(Integer.parseInt(sArr[0]));
					teamScore.setTeam2Score(Integer.parseInt(sArr[1]));
					if(teamScore.getTeam1Score()>teamScore.getTeam2Score()){
						t1++;
					}else{
						t2++;
					}
					teamScores.add(teamScore);
				}
				score = sheet.getCell("V5").getContents();
				if(score!=null&&score!=""){
					String[] sArr = score.split(":");
					teamScore = new TeamScore();
					teamScore.setTeam1Score(Integer.parseInt(sArr[0]));
					teamScore.setTeam2Score(Integer.parseInt(sArr[1]));
					if(teamScore.getTeam1Score()>teamScore.getTeam2Score()){
						t1++;
					}else{
						t2++;
					}
					teamScores.add(teamScore);
				}
			}else{
				// Older layout: up to three games on rows 4 to 6, with the team 1 score in column
				// T and the team 2 score in column V; a row is skipped unless both cells hold
				// text.
				String team1Column = "T";
				for(int i=0;i<3;i++){
					String team1Score = sheet.getCell(team1Column+(i+4)).getContents();
					String team2Score = sheet.getCell("V"+(i+4)).getContents();
					if(team1Score!=null&&!"".equals(team1Score)&&team2Score!=null&&!"".equals(team2Score)){
						teamScore = new TeamScore();
						teamScore.setTeam1Score(Integer.parseInt(team1Score));
						teamScore.setTeam2Score(Integer.parseInt(team2Score));
						if(teamScore.getTeam1Score()>teamScore.getTeam2Score()){
							t1++;
						}else{
							t2++;
						}
						teamScores.add(teamScore);
					}
				}
			}
			// More games won gives team 1; equal counts, including no games at all, give team 2.
			// Example: games 21:15, 18:21, 21:19 give t1 2 and t2 1, so winTeam is 1.
			if(t1>t2){
				winTeam=1;
			}else{
				winTeam=2;
			}
			// A forfeit mark overrides the winner from the games; before layout 6 each team has
			// its own mark cell, G4 and AG4, and team 1's cell is checked first.
			if(version<6){
				String team1Giveup = Convertor.null2blank(sheet.getCell("G4").getContents());
				String team2Giveup = Convertor.null2blank(sheet.getCell("AG4").getContents());
				if("弃".equalsIgnoreCase(team1Giveup)){
					winTeam=2;
					giveupTeam=1;
				}else if("弃".equalsIgnoreCase(team2Giveup)){
					winTeam=1;
					giveupTeam=2;
				}
			}else{
				// From layout 6 a single cell holds the mark, with 弃 on the side of the team that
				// gave up; any other text keeps the winner from the games.
				String giveUp = Convertor.null2blank(sheet.getCell("U6").getContents());
				if(giveUp!=null&&giveUp!=""){
					if(giveUp.equalsIgnoreCase("弃:")){
						winTeam=2;
						giveupTeam=1;
					}else if(giveUp.equalsIgnoreCase(":弃")){
						winTeam=1;
						giveupTeam=2;
					}
				}
			}
		} catch (Exception e) {
			// Fields read before the failure keep their values; later ones stay null or at their
			// initial values.
			e.printStackTrace();
		} finally {
			// Runs on both the normal and the failing path, so the workbook is released either
			// way.
			if (book != null)
				book.close();
		}
	}

	public String getTeam1Name() {
		return team1Name;
	}
	public String getTeam2Name() {
		return team2Name;
	}

	public String getGroundCode() {
		return groundCode;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getRaceCode() {
		return raceCode;
	}

	public void setRaceCode(String raceCode) {
		this.raceCode = raceCode;
	}

	public File getFile() {
		return file;
	}

	public String getRaceType() {
		return raceType;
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

	public String getPlayer3Name() {
		return player3Name;
	}

	public String getPlayer4Name() {
		return player4Name;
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
