/*
 * Builds week-cycle shift records for one scheduling rule and passes them, with the rule's
 * organization rows, to PersongroupCommonUtil.insertShiftSchedulingResults. compute loads the
 * detail rows (each a ksxq..jsxq weekday range), the organization rows and the named calendar. It
 * then steps forward from the current date for up to day dates, stopping at edate. getDayOfWeek
 * turns each date's weekday into a 0-6 index, and every detail row whose range holds that index
 * yields a record. The calendar date type and the pbfs, jjrcl, gxrcl and gbbc settings then fix
 * the shift or mark the date as rest.
 */
package com.engine.attendance.component.persongroup.job.scheduling.tactics;

import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 *  按周循环排班
 */
public class WeekRegularScheduling implements RegularScheduling {

    private static final Logger log = LoggerFactory.getLogger(WeekRegularScheduling.class);

    @Override
    public boolean support(int personClassify) {
        // Claims only group type 1; 0 and 2 belong to the day and month strategies.
        if (personClassify == 1) return true;
        return false;
    }

    @Override
    public void compute(Map<String, Object> data) {
        log.info("import WeekRegularScheduling :[{}]", data);

        String id = Util.null2String(data.get("id"));
        String modeId = Util.null2String(data.get("modeId"));
        String formmodeid = Util.null2String(data.get("formmodeid"));
        // Dates to generate; a value that is not an integer string makes Integer.valueOf throw
        // before any query.
        int day = Integer.valueOf(Util.null2String(data.get("day")));
        String qyrl = Util.null2String(data.get("qyrl"));
        String jjrcl = Util.null2String(data.get("jjrcl"));
        String gxrcl = Util.null2String(data.get("gxrcl"));
        String pbfs = Util.null2String(data.get("pbfs")); //排班方式
        String gbbc = Util.null2String(data.get("gbbc")); //公休排班班次
        String edate = Util.null2String(data.get("edate"));

        // Row order does not matter, because each row is tested on every date; an empty list
        // yields no records.
        String sql = "select ksxq,jsxq,hxbz,bcmc from uf_jcl_kq_glpb_dt1 where mainid=?";
        List<Map<String, Object>> detailDataList = DbTools.getSqlToList(sql,id);
        sql = "select dx,dxlx,aqjb from uf_syzz where modeid=? and dataid=?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql,modeId,id);
        sql = "select rlmc,nd,rq,rqlx from uf_jcl_kq_rlxx where rlmc=?";
        List<Map<String, Object>> calendarList = DbTools.getSqlToList(sql,qyrl);
        //key: 年份 , value :日历数据
        Map<String, List<Map<String, Object>>> detailDataGroupingByYear = calendarList.stream()
                .collect(Collectors.groupingBy(e -> e.get("nd").toString()));

        int leaveDay = 0;

        int count = 0;
        List<Map<String, Object>> insertDataList = Lists.newArrayList();
        while(count < day){
            String bcrq = DateUtil.getCurrentDatePlusDay(count);
            // Generation ends at the first date for which getBetWeenDays(bcrq, edate) is zero or
            // less, even if fewer than day dates were produced.
            if(DateUtil.getBetWeenDays(bcrq,edate) <= 0) break;
            // Weekday index of the current time plus count days. A Wednesday gives 2, so a row
            // with ksxq 0 and jsxq 4 matches it, while a row with ksxq 5 and jsxq 6 matches only
            // Saturdays and Sundays.
            leaveDay = getDayOfWeek(LocalDateTime.now().plusDays(count).getDayOfWeek());
            for (Map<String, Object> map : detailDataList) {
                int ksxq = Integer.valueOf(Util.null2String(map.get("ksxq")));
                int jsxq = Integer.valueOf(Util.null2String(map.get("jsxq")));
                Map<String, Object> dataMap = Maps.newHashMap();
                dataMap.put("pbtj","0");//默认0
                dataMap.put("pbgl",id);
                dataMap.put("bcrq",DateUtil.getCurrentDatePlusDay(count));
                // Both bounds are inclusive. Overlapping rows give several records for one date,
                // and a weekday in no range gets none.
                if(jsxq >= leaveDay && ksxq <= leaveDay){
                    String dateTime = DateUtil.getCurrentDatePlusDay(count);
                    log.info("dateTime :{},count: {},map : {}",dateTime,count,map);
                    // Looks up the calendar year by the text before the first '-' of the date. If
                    // the year or the date is missing, continue moves on to the next detail row,
                    // not the next date, so this row makes no record.
                    List<Map<String, Object>> detailList = detailDataGroupingByYear.get(dateTime.split("-")[0]);
                    if(detailList == null) continue;
                    List<Map<String, Object>> nowDateList = detailList.stream().filter(e -> dateTime.equals(Util.null2String(e.get("rq"))))
                            .collect(Collectors.toList());//当前日期数据
                    if(nowDateList.size() == 0) continue;
                    // If the calendar holds duplicate rows for the date, only the first is used.
                    Map<String, Object> nowDateMap = nowDateList.get(0);

                    String rqlx = Util.null2String(nowDateMap.get("rqlx")); // 日期类型
                    dataMap.put("rqlx",rqlx);
                    dataMap.put("sfxx","0");//默认0，1

                    //排班方式使用
                    if("0".equals(pbfs)){ //标准班次
                        // When pbfs is neither 0 nor 1, both branches are skipped, leaving sfdkpp
                        // and hxbz unset and bcxx set only by the rest or gbbc branches.
                        dataMap.put("sfdkpp","0");
                        dataMap.put("hxbz",null);
                        dataMap.put("bcxx",map.get("bcmc"));
                    }else if("1".equals(pbfs)){ //弹性班次
                        dataMap.put("sfdkpp","1");
                        dataMap.put("hxbz",map.get("hxbz"));
                        dataMap.put("bcxx",null);
                    }

                    dataMap.put("pbrq",DateUtil.getCurrentDate());
                    // Keeps only the HH:mm part after the space.
                    dataMap.put("pbsj",DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);


                    // Type 1 follows jjrcl, types 2 and 3 follow gxrcl, and types 0 and 4 keep the
                    // cycle shift. Any other type, or a setting outside 0-2, adds no record.
                    if("1".equals(rqlx)){ // 工作日
                        if("0".equals(jjrcl)) { //0 使用公休排班班次
                            if("".equals(gbbc)){ //公休班次为空 休息
                                dataMap.put("sfxx","1");
                                dataMap.put("bcxx",null);
                            }else {
                                dataMap.put("bcxx",gbbc);
                            }
                            insertDataList.add(dataMap);
                        }else if("1".equals(jjrcl)){ // 1 排班为休息
                            dataMap.put("sfxx","1");
                            dataMap.put("bcxx",null);
                            insertDataList.add(dataMap);
                        }else if("2".equals(jjrcl)){ // 2 工作日结转
                            // Setting 2 keeps the shift that pbfs already chose.
                            insertDataList.add(dataMap);
                        }
                    }
                    //法定假日
                    else if("2".equals(rqlx) || "3".equals(rqlx)){
                        if("0".equals(gxrcl)) { //0 使用公休排班班次
                            if("".equals(gbbc)){ //公休班次为空 休息
                                dataMap.put("sfxx","1");
                                dataMap.put("bcxx",null);
                            }else {
                                dataMap.put("bcxx",gbbc);
                            }
                            insertDataList.add(dataMap);
                        }else if("1".equals(gxrcl)){ // 1 排班为休息
                            dataMap.put("sfxx","1");
                            dataMap.put("bcxx",null);
                            insertDataList.add(dataMap);
                        }else if("2".equals(gxrcl)){ // 2 节假日结转
                            insertDataList.add(dataMap);
                        }
                    }
                    //日期类型 0、4 按循环班次排班
                    else if("0".equals(rqlx) || "4".equals(rqlx)){
                        insertDataList.add(dataMap);
                    }
                }
            }
            count++;
        }

        // Runs once after all dates; with no matches, the list passed is empty.
        PersongroupCommonUtil.insertShiftSchedulingResults(organizationList,insertDataList,formmodeid);
    }


    // 周一为 0，周日为 6
    public int getDayOfWeek(DayOfWeek dayOfWeek) {
        // Gives the same result as dayOfWeek.getValue() - 1. All seven constants are matched, so
        // this initial 0 is returned as a default only if no branch applies. A null argument
        // throws NullPointerException at the first equals.
        int day = 0;

        if (dayOfWeek.equals(DayOfWeek.MONDAY)) {
           day = 0;
        } else if (dayOfWeek.equals(DayOfWeek.TUESDAY)) {
            day = 1;
        } else if (dayOfWeek.equals(DayOfWeek.WEDNESDAY)) {
            day = 2;
        } else if (dayOfWeek.equals(DayOfWeek.THURSDAY)) {
            day = 3;
        } else if (dayOfWeek.equals(DayOfWeek.FRIDAY)) {
            day = 4;
        } else if (dayOfWeek.equals(DayOfWeek.SATURDAY)) {
            day = 5;
        } else if (dayOfWeek.equals(DayOfWeek.SUNDAY)) {
            day = 6;
        }
        return day;
    }




}
