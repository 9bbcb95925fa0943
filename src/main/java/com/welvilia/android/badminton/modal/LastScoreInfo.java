/*
 * Holds four values and has no logic: two booleans that default to false and two message strings
 * that default to null. They are read and written only through getters and setters.
 */
package com.welvilia.android.badminton.modal;

public class LastScoreInfo {
    /** 是否交换队伍记分牌 **/
    private boolean changeTeamBoard;
    /**
     * The two message strings are independent of each other, and nothing here ties either of them
     * to the faceOnBoard flag.
     */
    private String onfaceMessage;
    private String onBoardMessage;
    private boolean faceOnBoard;

    public boolean isChangeTeamBoard() {
        return changeTeamBoard;
    }

    public void setChangeTeamBoard(boolean changeTeamBoard) {
        this.changeTeamBoard = changeTeamBoard;
    }

    public String getOnfaceMessage() {
        return onfaceMessage;
    }

    public void setOnfaceMessage(String onfaceMessage) {
        this.onfaceMessage = onfaceMessage;
    }

    public String getOnBoardMessage() {
        return onBoardMessage;
    }

    public void setOnBoardMessage(String onBoardMessage) {
        this.onBoardMessage = onBoardMessage;
    }

    public boolean isFaceOnBoard() {
        return faceOnBoard;
    }

    public void setFaceOnBoard(boolean faceOnBoard) {
        this.faceOnBoard = faceOnBoard;
    }

}
