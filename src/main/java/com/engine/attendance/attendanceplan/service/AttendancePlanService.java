package com.engine.attendance.attendanceplan.service;

import java.util.Map;

/**
 * 考勤方案service
 */
public interface AttendancePlanService {

    /**
     * 根据人员查询考勤项目
     */
    Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> params);
}
