/*
 * Holds the stored string code of an active period; getKey returns it, not the ordinal.
 */
package com.engine.attendance.enums;

/**
 * 作用时段（uf_jcl_kq_kqxm.zysd 的代码）
 */
public enum WorkForTimeEnum {
    WORK_TIME("1"); // 工作时段

    private final String key;

    WorkForTimeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
