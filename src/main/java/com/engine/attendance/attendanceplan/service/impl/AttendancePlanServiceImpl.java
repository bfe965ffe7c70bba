/*
 * Answers a person's attendance items by wrapping the request parameters in a
 * GetAttendanceItemsByPersonDataCmd and running it through the commandExecutor inherited from
 * Service; the command's map is returned as the answer.
 */
package com.engine.attendance.attendanceplan.service.impl;

import com.engine.attendance.attendanceplan.cmd.GetAttendanceItemsByPersonDataCmd;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.core.impl.Service;

import java.util.Map;

/**
 * 考勤方案serviceImpl
 */
public class AttendancePlanServiceImpl extends Service implements AttendancePlanService {

    @Override
    public Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> params) {
        return commandExecutor.execute(new GetAttendanceItemsByPersonDataCmd(params));
    }
}
