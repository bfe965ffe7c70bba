package com.engine.attendance.component.persongroup.job.scheduling.tactics;

import java.util.Map;

/**
 * 定时循环排班
 * 循环班策略
 */
public interface RegularScheduling {

    /**
     * 人员班组类型支持
     * 日班 0  周班 1  月班 2
     */
    public boolean support(int personClassify);


    /**
     * Builds shift records for the group described by data and writes them.
     */
    public void compute(Map<String, Object> data);




}
