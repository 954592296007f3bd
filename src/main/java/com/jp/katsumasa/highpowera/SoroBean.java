/*
 * A plain pair of strings, the recorded time and its date, which are copied from a database row
 * with no parsing.
 */
package com.jp.katsumasa.highpowera;

/**
 * One row of SORO_RESULT or HIGH_RESULT, as DbOpenHelper.getSoroRank reads it.
 */
public class SoroBean {

    /**
     * The format depends on the table, as in "00:250" for HIGH_RESULT or "01分30秒000" for
     * SORO_RESULT.
     */
    private String time;
    private String date;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
