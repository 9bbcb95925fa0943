/*
 * Holds four player texts, read and written one field at a time; each is null until set, and no
 * field depends on another. RaceScore keeps a list of these items.
 */
package com.welvilia.android.badminton.modal;

public class PlayerScoreItem {
	private String player1;
	private String player2;
	private String player3;
	private String player4;

	public String getPlayer1() {
		return player1;
	}

	public void setPlayer1(String player1) {
		this.player1 = player1;
	}

	public String getPlayer2() {
		return player2;
	}

	public void setPlayer2(String player2) {
		this.player2 = player2;
	}

	public String getPlayer3() {
		return player3;
	}

	public void setPlayer3(String player3) {
		this.player3 = player3;
	}

	public String getPlayer4() {
		return player4;
	}

	public void setPlayer4(String player4) {
		this.player4 = player4;
	}

}
