/*
 * Keeps local results in a SQLite database with two tables of the same shape, SORO_RESULT and
 * HIGH_RESULT, each row holding a time string and the date it was stored. Callers pass an open
 * database and a table name to insert a time stamped with today's date, to clear a table, or to
 * read a table as a list of maps sorted by time.
 */
package com.jp.katsumasa.highpowera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context) {
        // Database version 1; raising it makes onUpgrade drop and recreate both tables, which
        // discards every stored result.
        super(context, "sqlite_soro_result.db", null, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //SORO_RESULT テーブル
        db.execSQL("CREATE TABLE SORO_RESULT (time text not null, date text not null)");

        //HIGH_RESULT テーブル
        db.execSQL("CREATE TABLE HIGH_RESULT (time text not null, date text not null)");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //TODO バージョンアップ時の処理
        //いったんとりあえずテーブル削除
        db.execSQL("DROP TABLE SORO_RESULT");
        db.execSQL("DROP TABLE HIGH_RESULT");
        //SORO_RESULT テーブル
        db.execSQL("CREATE TABLE SORO_RESULT (time text not null, date text not null)");
        //HIGH_RESULT テーブル
        db.execSQL("CREATE TABLE HIGH_RESULT (time text not null, date text not null)");
    }

    //削除メソッド
    public void onDelete(SQLiteDatabase db, String tableName){
        db.delete(tableName, null, null);
    }

    //インサートメソッド
    public void onInsert(SQLiteDatabase db, String tableName, String time){
        // The date is stored as yyyy/MM/dd text, using the device clock and default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("date", sdf.format(date));
        db.insert(tableName, null, values);
    }

    //ランキング取得
    public List<Map<String, String>> getSoroRank(SQLiteDatabase db, String tableName){
        Cursor c;
        List<SoroBean> list = new ArrayList<>();
        SoroBean browser;
        // Sorts on the time column as text; the loop reads column 0 as the time and column 1 as
        // the date, so Constant.CLUMNS must list them in that order.
        c = db.query(tableName, Constant.CLUMNS, null, null, null, null, "time");
        while (c.moveToNext()) {
            browser = new SoroBean();
            browser.setTime(c.getString(0));
            browser.setDate(c.getString(1));
            list.add(browser);
        }
        c.close();

        List<Map<String, String>> rankingList = new ArrayList<>();
        Map<String, String> item;
        // Each map holds "main" for the time and "sub" for the date, in sorted order; an empty
        // table gives an empty list.
        for (int i = 0; i < list.size(); i++){
            item = new HashMap<>();
            item.put("main", list.get(i).getTime());
            item.put("sub", list.get(i).getDate());

            rankingList.add(item);
        }
        return rankingList;
    }
}
