/*
 * Contract for querying scheduling results as a paged data table.
 */
package com.engine.attendance.component.persongroup.service;

import java.util.Map;

/**
 * 排班结果service
 *
 */
public interface SchedulingResultsService {

    Map<String, Object> queryDataTable(Map<String, Object> params);

}
