/*
 * Holds the stored string code of an item type; getKey returns that code, not the ordinal.
 */
package com.engine.attendance.enums;

/**
 * 考勤项目类型（uf_jcl_kq_kqxm.xmlx 的代码）
 */
public enum AttendanceItemTypeEnum {
    ABSENTEESIM("3"); // 旷工

    private final String key;

    AttendanceItemTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
