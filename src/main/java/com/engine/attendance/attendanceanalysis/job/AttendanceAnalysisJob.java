/*
 * Scheduled job that analyses attendance for the three days ending yesterday. It loads punch
 * records with isincom=1 from hrmschedulesign in that window and groups them by user. It then adds
 * an empty group for each hrmresource id that has no punches. Each user's records are handed to
 * AttendanceAnalysisWrapper.attendanceAnalysis. The window moves with the day the job runs.
 */
package com.engine.attendance.attendanceanalysis.job;

import com.engine.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.schedule.BaseCronJob;

public class  AttendanceAnalysisJob extends BaseCronJob {
    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisJob.class);

    private AttendanceAnalysisWrapper attendanceAnalysisService = ServiceUtil.getService(AttendanceAnalysisWrapper.class);

    @Override
    public void execute() {
        log.info("********AttendanceAnalysisJob  start********");

        //获取三天前的时间
        String beforeThreeDayDate = DateUtil.getCurrentDateMinusDay(3);

        //获取前一天时间
        String beforeOneDayDate = DateUtil.getCurrentDateMinusDay(1);

        //查询三天前到昨天的打卡数据
        String sql = "select userid,signdate,signtime from hrmschedulesign where isincom=1 and signdate >= ? and signdate <= ?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, beforeThreeDayDate, beforeOneDayDate);

        // Keys are user ids as strings so they line up with the hrmresource ids added next.
        // putIfAbsent leaves existing punch groups untouched.
        Map<String,List<Map<String,Object>>> collect = dataList.stream().collect(Collectors.groupingBy((e)-> Util.null2String(e.get("userid"))));
        //没有打卡数据的人员也要分析
        DbTools.getSqlToList("select id from hrmresource").forEach((e)-> collect.putIfAbsent(Util.null2String(e.get("id")), Lists.newArrayList()));
        // Users are processed one at a time in map order, and each call recomputes its own three
        // dates.
        collect.entrySet().forEach((e)->{
            attendanceAnalysisService.attendanceAnalysis(e.getKey(), e.getValue());
        });

        log.info("********AttendanceAnalysisJob  end********");
    }
}
