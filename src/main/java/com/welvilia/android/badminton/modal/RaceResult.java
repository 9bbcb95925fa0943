/*
 * Mutable record of ids (id, raceId, setNo, position) plus a point pair and a score pair per team,
 * all 0 until set; ScoreInfo carries the same eight fields among more.
 */
package com.welvilia.android.badminton.modal;

public class RaceResult {
	private int id;
	private int raceId;
	private int setNo;
	private int position;
	/**
	 * Points and scores are stored separately, and nothing here keeps either pair consistent with
	 * the other.
	 */
	private int team1Point;
	private int team2Point;
	private int team1Score;
	private int team2Score;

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

	public void setTeam1Point(int team1Point) {
		this.team1Point = team1Point;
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

}
