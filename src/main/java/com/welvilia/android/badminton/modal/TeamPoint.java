/*
 * Holds one pair of points, for team 1 and team 2, as strings; both are null until set.
 */
package com.welvilia.android.badminton.modal;

public class TeamPoint{
	private String team1Point;
	private String team2Point;
	public String getTeam1Point() {
		return team1Point;
	}
	public void setTeam1Point(String team1Point) {
		this.team1Point = team1Point;
	}
	public String getTeam2Point() {
		return team2Point;
	}
	public void setTeam2Point(String team2Point) {
		this.team2Point = team2Point;
	}
}
