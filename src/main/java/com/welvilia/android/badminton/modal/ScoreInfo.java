/*
 * Mutable record combining every field of RaceResult (ids, points and scores per team) with the
 * service, flag and player position ints of PlayerInfo, plus team and index ints. Every field has
 * a getter and a setter, and all start at 0.
 */
package com.welvilia.android.badminton.modal;

public class ScoreInfo {
	private int id;
	private int raceId;
	private int setNo;
	private int position;
	/**
	 * Points and scores are kept as separate pairs; setting one never updates the other.
	 */
	private int team1Point;
	private int team2Point;
	private int team1Score;
	private int team2Score;
	/**
	 * Service and flag come as one int per team, so both teams can hold the same value at once;
	 * nothing here keeps them exclusive.
	 */
	private int team1Service;
	private int team2Service;
	private int team1Flag;
	private int team2Flag;
	/**
	 * Four player positions stored as ints with no range check; any value, duplicates included, is
	 * accepted.
	 */
	private int player1Pos;
	private int player2Pos;
	private int player3Pos;
	private int player4Pos;
	/**
	 * team and index are single ints, not tied to either team pair above and not bounded here.
	 */
	private int team;
	private int index;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRaceId() {
		return raceId;
	}

	public void setRaceId(int raceId) {
		this.raceId = raceId;
	}

	public int getSetNo() {
		return setNo;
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

	public int getTeam1Point() {
		return team1Point;
	}

	public void setTeam1Point(int team1Point) {
		this.team1Point = team1Point;
	}

	public int getTeam2Point() {
		return team2Point;
	}

	public void setTeam2Point(int team2Point) {
		this.team2Point = team2Point;
	}

	public int getTeam1Score() {
		return team1Score;
	}

	public void setTeam1Score(int team1Score) {
		this.team1Score = team1Score;
	}

	public int getTeam2Score() {
		return team2Score;
	}

	public void setTeam2Score(int team2Score) {
		this.team2Score = team2Score;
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

	public int getTeam() {
		return team;
	}

	public void setTeam(int team) {
		this.team = team;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
