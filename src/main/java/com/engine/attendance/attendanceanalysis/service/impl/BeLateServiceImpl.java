/*
 * Implements BeLateService by running AbsenteeismCmd through the inherited commandExecutor.
 * fullDayAbsenteeism therefore returns that command's map holding the filtered attendanceItems
 * list.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.AbsenteeismCmd;
import com.engine.attendance.attendanceanalysis.service.BeLateService;
import com.engine.core.impl.Service;

import java.util.Map;

public class BeLateServiceImpl extends Service implements BeLateService {
    @Override
    public Map<String, Object> fullDayAbsenteeism(Map<String, Object> params) {
        return commandExecutor.execute(new AbsenteeismCmd(params));
    }


}
