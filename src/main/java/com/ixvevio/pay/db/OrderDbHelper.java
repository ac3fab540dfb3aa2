/*
 * Opens the app's order SQLite database and creates its one table from OrderTable's SQL when the
 * database file is first made. The one-argument constructor fixes the file name and version 1,
 * while the other lets the caller choose both.
 */
package com.ixvevio.pay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "shafa_order.db";
    private static final int DATABASE_VERSION = 1;

    public OrderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public OrderDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(OrderTable.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
