/*
 * Serializable record of a race's settings and progress: set number, set counts per team, winner,
 * forfeiting team, point limits, deuce settings, judges, and start and end times. It has no logic.
 * Every field is written and read only through its matching setter and getter, so keeping fields
 * consistent with each other is left to callers, for example team set counts against setNo.
 */
package com.welvilia.android.badminton.modal;

import java.io.Serializable;

public class RaceInfo implements Serializable {
    /**
     * The fixed serialVersionUID lets instances serialized earlier still deserialize after
     * compatible changes to the class. Changing it makes those stored forms unreadable.
     */
    private static final long serialVersionUID = -7583581530758298774L;

    /**
     * A new instance starts with state and setNo at 1, and winTeam and giveupTeam at 0. Every
     * other numeric field starts at 0 and every string at null, by Java's defaults.
     */
    private int state = 1;
    private int setNo = 1;
    private int winTeam = 0;
    private int giveupTeam = 0;
    private String groudCode;

    /**
     * id and raceId are separate int fields with separate accessors, and nothing here links them.
     */
    private int id;

    public int getGiveupTeam() {
        return giveupTeam;
    }

    public void setGiveupTeam(int giveupTeam) {
        this.giveupTeam = giveupTeam;
    }

    public String getGroudCode() {
        return groudCode;
    }

    public void setGroudCode(String groudCode) {
        this.groudCode = groudCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * These fields are part of the serialized form as well, so renaming one or changing its type
     * affects compatibility with data written under the same serialVersionUID.
     */
    private int raceId;
    private int maxSet;
    private int raceType;
    private int maxPoint;
    private int changeOnEnd;
    private String raceCode;
    private String raceName;
    private String senderJudge;
    private String scoreJudge;
    private int team1Set;
    private int team2Set;

    private int duceOn;
    private int duceOnPoint;
    /**
     * startTime and endTime are longs with no unit fixed here. Their setters store values
     * unchecked, and endTime stays 0 until it is set.
     */
    private long startTime;
    private long endTime;
    private String masterJudger;

    /**
     * endSet, endSetPoint and endSetMaxPoint are three independent ints; nothing here derives them
     * from maxSet or maxPoint.
     */
    private int endSet;
    private int endSetPoint;
    private int endSetMaxPoint;

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public int getMaxSet() {
        return maxSet;
    }

    public void setMaxSet(int maxSet) {
        this.maxSet = maxSet;
    }

    public int getRaceType() {
        return raceType;
    }

    public void setRaceType(int raceType) {
        this.raceType = raceType;
    }

    public int getMaxPoint() {
        return maxPoint;
    }

    public void setMaxPoint(int maxPoint) {
        this.maxPoint = maxPoint;
    }

    public int getChangeOnEnd() {
        return changeOnEnd;
    }

    public void setChangeOnEnd(int changeOnEnd) {
        this.changeOnEnd = changeOnEnd;
    }

    public String getRaceCode() {
        return raceCode;
    }

    public void setRaceCode(String raceCode) {
        this.raceCode = raceCode;
    }

    public String getRaceName() {
        return raceName;
    }

    public void setRaceName(String raceName) {
        this.raceName = raceName;
    }

    public String getSenderJudge() {
        return senderJudge;
    }

    public void setSenderJudge(String senderJudge) {
        this.senderJudge = senderJudge;
    }

    public String getScoreJudge() {
        return scoreJudge;
    }

    public void setScoreJudge(String scoreJudge) {
        this.scoreJudge = scoreJudge;
    }

    public int getTeam1Set() {
        return team1Set;
    }

    public void setTeam1Set(int team1Set) {
        this.team1Set = team1Set;
    }

    public int getTeam2Set() {
        return team2Set;
    }

    public void setTeam2Set(int team2Set) {
        this.team2Set = team2Set;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSetNo() {
        return setNo;
    }

    public void setSetNo(int setNo) {
        this.setNo = setNo;
    }

    public int getDuceOn() {
        return duceOn;
    }

    public void setDuceOn(int duceOn) {
        this.duceOn = duceOn;
    }

    public int getDuceOnPoint() {
        return duceOnPoint;
    }

    public void setDuceOnPoint(int duceOnPoint) {
        this.duceOnPoint = duceOnPoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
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
        return endSetPoint;
    }

    public void setEndSetPoint(int endSetPoint) {
        this.endSetPoint = endSetPoint;
    }

    public int getEndSetMaxPoint() {
        return endSetMaxPoint;
    }

    public void setEndSetMaxPoint(int endSetMaxPoint) {
        this.endSetMaxPoint = endSetMaxPoint;
    }

    public int getWinTeam() {
        return winTeam;
    }

    /**
     * Like every setter in this class, it stores any int without a range check.
     */
    public void setWinTeam(int winTeam) {
        this.winTeam = winTeam;
    }

}
