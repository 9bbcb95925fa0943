/*
 * Holds display and connection settings, each with a default written in the code, and read or
 * replaced through plain getters and setters. Only the result-cell color getter repairs its value:
 * when the field is blank it stores white back, so later reads also see the default. Every other
 * getter returns exactly what was last set, including null.
 */
package com.welvilia.android.badminton.modal;

import com.welvilia.android.badminton.util.GenericValidator;

/**
 * The font size is kept as a string ("8") rather than a number, so callers must parse it.
 * deviceBoard is an int that starts at 0.
 */
public class AdvanceSetting {
    /** 升级地址 **/
    private String updateAddress = "http://www.vendor.example/app/update.json";
    /** 广告地址 **/
    private String adAddress = "http://www.vendor.example/app/ad.json";
    /** 记分单元格字体大小 **/
    private String scoreCellFontSize = "8";
    /** 记分单元格字体样式 **/
    private String scoreCellFontName = "宋体";
    /** 记分单元格文字颜色 **/
    private String scoreCellColor = "#1F4E79";
    /** 厂商名称 **/
    private String vendorName = "示例厂商";
    /** 设备名称 **/
    private String deviceName = "发烧羽";
    /** 记分结果单元格颜色 **/
    private String scoreResultCellColor = "#FFFFFF";

    /** 记分牌类型 **/
    private int deviceBoard = 0;

    public String getScoreResultCellColor() {
        // The fallback is written into the field, not just returned, so a blank or null passed to
        // the setter is replaced on the next read. The setter itself accepts any value.
        if (GenericValidator.isBlankOrNull(scoreResultCellColor)) {
            scoreResultCellColor = "#FFFFFF";
        }
        return scoreResultCellColor;
    }

    public void setScoreResultCellColor(String scoreResultCellColor) {
        this.scoreResultCellColor = scoreResultCellColor;
    }

    public String getUpdateAddress() {
        return updateAddress;
    }

    public void setUpdateAddress(String updateAddress) {
        this.updateAddress = updateAddress;
    }

    public String getScoreCellFontName() {
        return scoreCellFontName;
    }

    public void setScoreCellFontName(String scoreCellFontName) {
        this.scoreCellFontName = scoreCellFontName;
    }

    public String getScoreCellColor() {
        return scoreCellColor;
    }

    public void setScoreCellColor(String scoreCellColor) {
        this.scoreCellColor = scoreCellColor;
    }

    public String getScoreCellFontSize() {
        return scoreCellFontSize;
    }

    public void setScoreCellFontSize(String scoreCellFontSize) {
        this.scoreCellFontSize = scoreCellFontSize;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceBoard() {
        return deviceBoard;
    }

    public void setDeviceBoard(int deviceBoard) {
        this.deviceBoard = deviceBoard;
    }

    public String getAdAddress() {
        return adAddress;
    }

    public void setAdAddress(String adAddress) {
        this.adAddress = adAddress;
    }

}
