/*
 * Declares the service contract for selecting full-day absenteeism attendance items from supplied
 * parameters.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

public interface BeLateService {
    /**
     * 全天旷职
     *
     * @param params
     * @return
     */
    Map<String,Object> fullDayAbsenteeism(Map<String, Object> params);
}
