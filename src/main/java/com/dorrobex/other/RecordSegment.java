/*
 * Holds the start and end times of one recording, which TimeBarView parses to draw the bar.
 */
package com.dorrobex.other;

/**
 * 一段录像: 起止时间, 形如 2018-09-19T15:20:00.000+08:00
 */
public class RecordSegment {
    /**
     * The text is kept as given. TimeBarView drops the colon in the offset before parsing it.
     */
    private String beginTime;
    private String endTime;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
