package com.ixvevio.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单存储
 */
public class OrderStore {
    private static volatile OrderStore sOrderStore;
    private Context context;
    private OrderDbHelper orderDbHelper;

    /**
     * 获取数据存储实例
     *
     * @param context 上下文
     */
    public static OrderStore getInstance(Context context) {
        if (sOrderStore == null) {
            synchronized (OrderStore.class) {
                if (sOrderStore == null) {
                    sOrderStore = new OrderStore(context);
                }
            }
        }

        return sOrderStore;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private OrderStore(Context context) {
        this.context = context;
        orderDbHelper = new OrderDbHelper(this.context);
    }

    /**
     * 插入订单
     *
     * @param order 订单
     */
    public boolean insertOrder(String order) {
        boolean result = false;
        try {
            // Gets the data repository in write mode
            SQLiteDatabase db = orderDbHelper.getWritableDatabase();
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("_order", order);
            // Insert the new row, returning the primary key value of the new row
            long newRowId = db.insert("orders", "", values);
            result = newRowId != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加载所有订单信息
     *
     * @return 订单列表，无订单或出错时为 null
     */
    public List loadOrders() {
        Cursor cur = null;
        try {
            SQLiteDatabase database = orderDbHelper.getReadableDatabase();
            String[] projection = new String[]{
                    "_order"
            };
            cur = database.query("orders", projection, null, null, null, null, null);
            if (null != cur && cur.getCount() > 0) {
                List<String> list = new ArrayList<>();
                while (cur.moveToNext()) {
                    String order = cur.getString(0);
                    list.add(order);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }
}
