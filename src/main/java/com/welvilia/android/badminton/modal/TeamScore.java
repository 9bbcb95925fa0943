/*
 * Serializable pair of team scores, both 0 until set.
 */
package com.welvilia.android.badminton.modal;

import java.io.Serializable;

public class TeamScore implements Serializable {

	/**
	 * A fixed serial version keeps older serialized copies loadable as long as fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 757841185595642844L;

	private int team1Score;
	private int team2Score;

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
