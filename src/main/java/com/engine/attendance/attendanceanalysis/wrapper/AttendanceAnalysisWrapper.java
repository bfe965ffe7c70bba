/*
 * Analyses one user's punches over the three days ending yesterday. For each of those days without
 * any punch, it records a full-day absenteeism result. It first groups the punches by signdate and
 * fetches the user's attendance items from AttendancePlanService. For each day without punches, it
 * asks BeLateService for the matching absenteeism items. It then passes those items, with the user
 * and date, to UpdateAttendanceResultsCmd. Days that do have punches get no result written by this
 * method.
 */
package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.cmd.UpdateAttendanceResultsCmd;
import com.engine.attendance.attendanceanalysis.service.BeLateService;
import com.engine.attendance.attendanceanalysis.service.impl.BeLateServiceImpl;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

public class AttendanceAnalysisWrapper extends Service {
    private AttendancePlanService attendancePlanService = ServiceUtil.getService(AttendancePlanServiceImpl.class);

    private BeLateService beLateService = ServiceUtil.getService(BeLateServiceImpl.class);


    public void attendanceAnalysis(String userId, List<Map<String, Object>> dataList) {

        //获取三天前的时间
        String beforeThreeDayDate = DateUtil.getCurrentDateMinusDay(3);

        //获取两天前的时间
        String beforeTwoDayDate = DateUtil.getCurrentDateMinusDay(2);

        //获取前一天时间
        String beforeOneDayDate = DateUtil.getCurrentDateMinusDay(1);

        //按打卡日期分组
        Map<String,List<Map<String,Object>>> collect = dataList.stream().collect(Collectors.groupingBy((e)->Util.null2String(e.get("signdate"))));

        Map<String,Object> paramMap = Maps.newHashMap();
        paramMap.put("startDate","");
        paramMap.put("endDate","");
        paramMap.put("resourceId",userId);
        // resourceId, startDate, endDate and modeId are the keys GetAttendanceItemsByPersonDataCmd
        // reads. The empty dates and modeId 204 are passed through as they are.
        paramMap.put("modeId","204");
        //根据人员查询考勤项目
        Map<String, Object> dataMap = this.attendancePlanService.getAttendanceItemsByPerson(paramMap);
        // The item list is taken from data and passed unchanged into the absenteeism filter, which
        // needs it to be non-null.
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>)dataMap.get("data");

        Map<String, Object> beLateParam = Maps.newHashMap();
        beLateParam.put("userId",userId);
        beLateParam.put("attendanceItems",attendanceItems);
        if(collect.size() == 0){
            //无打卡数据
            beLateParam.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
            beLateParam.put("time",WorkForTimeEnum.WORK_TIME.getKey());

        }else if(collect.size() == 1){
            if(collect.get(beforeOneDayDate) != null){

            }
        }else if(collect.size() == 2){
            if(collect.get(beforeOneDayDate) != null){

            }
            if(collect.get(beforeTwoDayDate) != null && collect.get(beforeOneDayDate) != null ){

            }
        }else if(collect.size() == 3){

        }
        //无打卡数据的日期按全天旷工记录考勤结果
        beLateParam.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
        // workfor and time both take the WORK_TIME key. AbsenteeismCmd compares that key with zysd
        // and also reads it as an integer for the duration range.
        beLateParam.put("time", WorkForTimeEnum.WORK_TIME.getKey());
        // Each of the three dates is checked on its own. A date counts as missing when no punch
        // has exactly that signdate string, so DateUtil's format must match the stored signdate
        // values.
        for (String date : Lists.newArrayList(beforeThreeDayDate, beforeTwoDayDate, beforeOneDayDate)) {
            if (collect.get(date) == null) {
                // The same beLateParam is reused for every missing day, so each day gets the same
                // filtered item list. The returned map is then extended with userId and
                // analysisDate to form the update command's parameters.
                Map<String, Object> resultParam = beLateService.fullDayAbsenteeism(beLateParam);
                resultParam.put("userId", userId);
                resultParam.put("analysisDate", date);
                commandExecutor.execute(new UpdateAttendanceResultsCmd(resultParam));
            }
        }


    }
}
