/*
 * Mutable holder grouping ids (id, raceId, setNo, position), four player names each with an int
 * position, per-team service, flag and name fields, and a changed flag. Setters store what they
 * are given with no range or null check.
 */
package com.welvilia.android.badminton.modal;

public class PlayerInfo {
	/**
	 * All ints default to 0 and all names to null until their setter runs, so an id of 0 cannot be
	 * told apart from one never set.
	 */
	private int id;
	private int raceId;
	private int setNo;
	private int position;
	private String player1Name;
	private String player2Name;
	private String player3Name;
	private String player4Name;
	/**
	 * Each player slot pairs a name field above with one of these ints; nothing here keeps the
	 * four positions distinct or within a range.
	 */
	private int player1Pos;
	private int player2Pos;
	private int player3Pos;
	private int player4Pos;
	/**
	 * The same team1/team2 service and flag ints also appear in ScoreInfo.
	 */
	private int team1Service;
	private int team2Service;
	private int team1Flag;
	private int team2Flag;
	private String team1Name;
	private String team2Name;
	/**
	 * Starts false on a new instance and changes only through setChanged, as no other method here
	 * touches it.
	 */
	private boolean changed;

	public void setId(int id) {
		this.id = id;
	}

	public void setRaceId(int raceId) {
		this.raceId = raceId;
	}

	public void setSetNo(int setNo) {
		this.setNo = setNo;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getPlayer1Name() {
		return player1Name;
	}

	public void setPlayer1Name(String player1Name) {
		this.player1Name = player1Name;
	}

	public String getPlayer2Name() {
		return player2Name;
	}

	public void setPlayer2Name(String player2Name) {
		this.player2Name = player2Name;
	}

	public String getPlayer3Name() {
		return player3Name;
	}

	public void setPlayer3Name(String player3Name) {
		this.player3Name = player3Name;
	}

	public String getPlayer4Name() {
		return player4Name;
	}

	public void setPlayer4Name(String player4Name) {
		this.player4Name = player4Name;
	}

	public int getPlayer1Pos() {
		return player1Pos;
	}

	public void setPlayer1Pos(int player1Pos) {
		this.player1Pos = player1Pos;
	}

	public int getPlayer2Pos() {
		return player2Pos;
	}

	public void setPlayer2Pos(int player2Pos) {
		this.player2Pos = player2Pos;
	}

	public int getPlayer3Pos() {
		return player3Pos;
	}

	public void setPlayer3Pos(int player3Pos) {
		this.player3Pos = player3Pos;
	}

	public int getPlayer4Pos() {
		return player4Pos;
	}

	public void setPlayer4Pos(int player4Pos) {
		this.player4Pos = player4Pos;
	}

	public int getTeam1Service() {
		return team1Service;
	}

	public void setTeam1Service(int team1Service) {
		this.team1Service = team1Service;
	}

	public int getTeam2Service() {
		return team2Service;
	}

	public void setTeam2Service(int team2Service) {
		this.team2Service = team2Service;
	}

	public int getTeam1Flag() {
		return team1Flag;
	}

	public void setTeam1Flag(int team1Flag) {
		this.team1Flag = team1Flag;
	}

	public int getTeam2Flag() {
		return team2Flag;
	}

	public void setTeam2Flag(int team2Flag) {
		this.team2Flag = team2Flag;
	}

	public String getTeam1Name() {
		return team1Name;
	}

	public void setTeam1Name(String team1Name) {
		this.team1Name = team1Name;
	}

	public String getTeam2Name() {
		return team2Name;
	}

	public void setTeam2Name(String team2Name) {
		this.team2Name = team2Name;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

}
