/*
 * Keeps a process-wide list of order numbers in the orders table. getInstance lazily builds one
 * OrderStore around an OrderDbHelper, insertOrder appends a row, and loadOrders reads every row
 * back. Both calls catch exceptions and report failure only through their return value.
 */
package com.ixvevio.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OrderStore {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance;
     * the Context from the first call is the one kept.
     */
    private static volatile OrderStore instance;
    private OrderDbHelper dbHelper;
    private Context context;

    public static OrderStore getInstance(Context context) {
        if (null == instance) {
            synchronized (OrderStore.class) {
                if (null == instance) {
                    instance = new OrderStore(context);
                }
            }
        }
        return instance;
    }

    private OrderStore(Context context) {
        this.context = context;
        dbHelper = new OrderDbHelper(this.context);
    }

    /**
     * insert a row order
     * @param order 订单号
     */
    public boolean insertOrder(String order) {
        boolean success = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_order", order);
            long row = db.insert("orders", "", values);
            // SQLiteDatabase.insert returns -1 on failure, so any other row id counts as success;
            // a thrown exception also leaves false.
            success = row != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 读取表中所有order行
     * @return 订单号列表，无数据或出错时为 null
     */
    public List loadOrders() {
        List list = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "orders",
                    new String[]{"_order"},
                    null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList();
                // Index 0 is _order, the only column requested; no ORDER BY is given, so the list
                // follows whatever order SQLite returns.
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            // The cursor is closed on every path, but the database itself stays open for later
            // calls.
            if (null != cursor) {
                cursor.close();
            }
        }

        return list;
    }
}
