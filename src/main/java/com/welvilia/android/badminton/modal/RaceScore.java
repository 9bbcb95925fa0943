/*
 * Combines four player names, a masker text per player and a list of PlayerScoreItem rows into one
 * object. Name and masker fields are plain texts that stay null until set.
 */
package com.welvilia.android.badminton.modal;

import java.util.ArrayList;
import java.util.List;

public class RaceScore {
	private String player1Name;
	private String player2Name;
	private String player3Name;
	private String player4Name;
	/**
	 * Each masker field sits beside the name of the same player number; the two are not linked, so
	 * setting one leaves the other unchanged.
	 */
	private String player1Masker;
	private String player2Masker;
	private String player3Masker;
	private String player4Masker;
	/**
	 * Starts as an empty list and has no setter, so it is never null; getScores hands back this
	 * same list rather than a copy, so rows are added and removed through it and every holder of
	 * the reference sees the change.
	 */
	private List<PlayerScoreItem> scores = new ArrayList<PlayerScoreItem>();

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

	public String getPlayer1Masker() {
		return player1Masker;
	}

	public void setPlayer1Masker(String player1Masker) {
		this.player1Masker = player1Masker;
	}

	public String getPlayer2Masker() {
		return player2Masker;
	}

	public void setPlayer2Masker(String player2Masker) {
		this.player2Masker = player2Masker;
	}

	public String getPlayer3Masker() {
		return player3Masker;
	}

	public void setPlayer3Masker(String player3Masker) {
		this.player3Masker = player3Masker;
	}

	public String getPlayer4Masker() {
		return player4Masker;
	}

	public void setPlayer4Masker(String player4Masker) {
		this.player4Masker = player4Masker;
	}

	public List<PlayerScoreItem> getScores() {
		return scores;
	}

}
