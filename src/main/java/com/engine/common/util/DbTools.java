/*
 * Thin wrappers over RecordSet. One reads every row of a parameterized query into maps and one
 * keeps only the first row. One builds a map from the first column to the second, and one runs an
 * update on a RecordSet the caller supplies.
 */
package com.engine.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;

/**
 * 数据库工具：查询结果每行一个 Map，键为小写列名，值为字符串（NULL 为 ""）
 */
public class DbTools {

    /**
     * The params bind to the query's placeholders; a query with no rows gives an empty list.
     */
    public static List<Map<String, Object>> getSqlToList(String sql, Object... params) {
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, params);
        List<Map<String, Object>> dataList = new ArrayList<>();
        while (rs.next()) {
            Map<String, Object> row = new HashMap<>();
            // Column indexes start at 1. Lowercasing makes the keys match whatever case the
            // database reports; two columns with the same lowercased name leave only the later
            // value.
            for (int i = 1; i <= rs.getColCounts(); i++) {
                row.put(rs.getColumnName(i).toLowerCase(), rs.getString(i));
            }
            dataList.add(row);
        }
        return dataList;
    }

    /**
     * 第一行，没有数据时为空 Map
     */
    public static Map<String, Object> getSqlToMap(String sql, Object... params) {
        List<Map<String, Object>> dataList = getSqlToList(sql, params);
        // The whole result is read before the first row is taken.
        return dataList.isEmpty() ? new HashMap<>() : dataList.get(0);
    }

    /**
     * 第一列 -> 第二列（如 id -> name）
     */
    public static Map<String, Object> getSqlToMapList(String sql) {
        // Takes no bind parameters, so any values must already be part of the SQL.
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql);
        Map<String, Object> dataMap = new HashMap<>();
        while (rs.next()) {
            // A repeated first-column value keeps the second column of the last such row.
            dataMap.put(rs.getString(1), rs.getString(2));
        }
        return dataMap;
    }

    /**
     * Returns what executeUpdate reports; the RecordSet belongs to the caller.
     */
    public static boolean update(RecordSet rs, String sql, Object... params) {
        return rs.executeUpdate(sql, params);
    }
}
