/*
 * Holds match settings as a serializable bean: names and codes, scoring rules (games, target
 * points, deuce cap), court-change flags, officials and pause lengths. Only the two end-set
 * getters compute anything; every other accessor reads or writes its field directly.
 */
package com.welvilia.android.badminton.modal;

import java.io.Serializable;

public class SettingInfo implements Serializable{

	private static final long serialVersionUID = -1635249141677941637L;

	/**
	 * name, code, masterJudger and groundCode start as empty strings, while judger and
	 * senderJudger start as null.
	 */
	private String name="";
	private String code="";
	private int raceType;
	private int set;//局
	private int point;//分
	private boolean duce;
	private int duceMaxPoint;
	private boolean changeBoard;
	private boolean changedBoard;
	private String judger;
	private String senderJudger;
	private String masterJudger="";
	/**
	 * Only the value 1 switches the end-set getters to their own target and cap; any other value
	 * makes them fall back to point and duceMaxPoint.
	 */
	private int endSet=0;
	/**
	 * These defaults, 15 and 21, are returned only while endSet is 1.
	 */
	private int endSetPoint=15;
	private int endSetMaxPoint=21;
	/**
	 * pauseTime starts at 120 and setPauseTime at 60; the enable fields beside them are plain ints
	 * starting at 0.
	 */
	private int pauseTime=120;
	private int setPauseTime=60;
	private int enablePauseTime = 0;
	private int enableSetPauseTime = 0;
	private String groundCode="";
	
	public String getGroundCode() {
		return groundCode;
	}

	public void setGroundCode(String groundCode) {
		this.groundCode = groundCode;
	}

	public int getEnablePauseTime() {
		return enablePauseTime;
	}

	public void setEnablePauseTime(int enablePauseTime) {
		this.enablePauseTime = enablePauseTime;
	}

	public int getEnableSetPauseTime() {
		return enableSetPauseTime;
	}

	public void setEnableSetPauseTime(int enableSetPauseTime) {
		this.enableSetPauseTime = enableSetPauseTime;
	}

	public int getSetPauseTime() {
		return setPauseTime;
	}

	public void setSetPauseTime(int setPauseTime) {
		this.setPauseTime = setPauseTime;
	}

	public int getRaceType() {
		return raceType;
	}

	public void setRaceType(int raceType) {
		this.raceType = raceType;
	}

	public int getSet() {
		return set;
	}

	public void setSet(int set) {
		this.set = set;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public boolean isDuce() {
		return duce;
	}

	public void setDuce(boolean duce) {
		this.duce = duce;
	}

	public int getDuceMaxPoint() {
		return duceMaxPoint;
	}

	public void setDuceMaxPoint(int duceMaxPoint) {
		this.duceMaxPoint = duceMaxPoint;
	}

	public boolean isChangeBoard() {
		return changeBoard;
	}

	public void setChangeBoard(boolean changeBoard) {
		this.changeBoard = changeBoard;
	}

	public String getJudger() {
		return judger;
	}

	public void setJudger(String judger) {
		this.judger = judger;
	}

	public String getSenderJudger() {
		return senderJudger;
	}

	public void setSenderJudger(String senderJudger) {
		this.senderJudger = senderJudger;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMasterJudger() {
		return masterJudger;
	}

	public void setMasterJudger(String masterJudger) {
		this.masterJudger = masterJudger;
	}

	public int getEndSet() {
		return endSet;
	}

	public void setEndSet(int endSet) {
		this.endSet = endSet;
	}

	public int getEndSetPoint() {
		// Example: with endSet 0 and point 21 this returns 21; with endSet 1 it returns
		// endSetPoint, which is 15 unless set.
		return 1==endSet?endSetPoint:point;
	}

	public void setEndSetPoint(int endSetPoint) {
		this.endSetPoint = endSetPoint;
	}

	public int getEndSetMaxPoint() {
		// Uses the same switch as getEndSetPoint: endSet 1 gives endSetMaxPoint and any other
		// value gives duceMaxPoint, so setEndSetMaxPoint has no visible effect until endSet is 1.
		return 1==endSet?endSetMaxPoint:duceMaxPoint;
	}

	public void setEndSetMaxPoint(int endSetMaxPoint) {
		this.endSetMaxPoint = endSetMaxPoint;
	}

	public int getPauseTime() {
		return pauseTime;
	}

	public void setPauseTime(int pauseTime) {
		this.pauseTime = pauseTime;
	}

	public boolean isChangedBoard() {
		return changedBoard;
	}

	public void setChangedBoard(boolean changedBoard) {
		this.changedBoard = changedBoard;
	}
}
