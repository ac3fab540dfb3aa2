/*
 * Holds the SQL that creates the orders table, one order-number string per row.
 */
package com.ixvevio.pay.db;

/**
 * 订单表：每行一个订单号
 */
public class OrderTable {
    public static String createTableSql() {
        return "CREATE TABLE orders (_id INTEGER PRIMARY KEY AUTOINCREMENT, _order TEXT NOT NULL)";
    }
}
