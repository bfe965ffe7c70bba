/*
 * Generates daily shift records for one scheduling entry, from today forward, for the year-based
 * scheduling type. It walks up to `day` days and stops early at `edate`. For each day it tests
 * every date range of the entry's detail rows, and for each range that contains the day it looks
 * the day up in the `qyrl` calendar. The day type found there, together with `jjrcl`, `gxrcl`,
 * `pbfs` and `gbbc`, decides the shift, the rest flag, or whether any record is made. All records
 * go to `PersongroupCommonUtil.insertShiftSchedulingResults` in one call at the end, together with
 * the entry's organization rows.
 */
package com.engine.attendance.component.persongroup.job.scheduling.tactics;

import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 按年度日期区间生成排班
 */
public class YearRegularScheduling implements RegularScheduling {
    private static final Logger log = LoggerFactory.getLogger(YearRegularScheduling.class);

    public YearRegularScheduling() {
    }

    @Override
    public boolean support(int personClassify) {
        // Only `personClassify` 3 is routed to this tactic; every other value returns false.
        if (personClassify == 3) {
            return true;
        }
        return false;
    }


    @Override
    public void compute(Map<String, Object> data) {
        log.info("import YearRegularScheduling :[{}]", data);
        String id = Util.null2String(data.get("id"));
        String modeId = Util.null2String(data.get("modeId"));
        String formmodeid = Util.null2String(data.get("formmodeid"));
        // `Integer.valueOf` throws `NumberFormatException` when `day` is missing or blank, because
        // `null2String` turns it into an empty string.
        int day = Integer.valueOf(Util.null2String(data.get("day")));
        String qyrl = Util.null2String(data.get("qyrl"));
        String jjrcl = Util.null2String(data.get("jjrcl"));
        String gxrcl = Util.null2String(data.get("gxrcl"));
        String pbfs = Util.null2String(data.get("pbfs"));
        String gbbc = Util.null2String(data.get("gbbc"));


        String edate = Util.null2String(data.get("edate"));
        String sql = "select ksrq,jsrq,hxbz,bcmc from uf_jcl_kq_glpb_dt1 where mainid=?";
        List<Map<String, Object>> detailDataList = DbTools.getSqlToList(sql, id);

        sql = "select dx,dxlx,aqjb from uf_syzz where modeid=? and dataid=?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, modeId, id);

        sql = "select rlmc,nd,rq,rqlx from uf_jcl_kq_rlxx where rlmc=?";
        // Each calendar row carries a year (`nd`), a date (`rq`) and a day type (`rqlx`). Rows are
        // grouped by `nd` so that each day only searches its own year.
        List<Map<String, Object>> calendarList = DbTools.getSqlToList(sql, qyrl);
        //以年来分组
        Map<String, List<Map<String, Object>>> detailDataGroupingByYear = calendarList
                .stream()
                .collect(Collectors.groupingBy(e -> e.get("nd").toString()));

        LocalDateTime leaveDay = null;

        int count = 0;
        List<Map<String, Object>> insertDataList = Lists.newArrayList();
        while (count < day) {
            String bcrq = DateUtil.getCurrentDatePlusDay(count);
            // This exits the whole walk, not just the current day, once `getBetWeenDays(bcrq,
            // edate)` is zero or below, so later days are never reached.
            if (DateUtil.getBetWeenDays(bcrq, edate) <= 0) {
                break;
            }
            // `leaveDay` is the day being scheduled. Each detail row's `ksrq`/`jsrq` is a
            // month-day that gets combined with this day's year.
            leaveDay = DateUtil.getTime(DateUtil.getCurrentDatePlusDay(count));
            for (Map<String, Object> map : detailDataList) {
                String ksrq = Util.null2String(map.get("ksrq"));
                String jsrq = Util.null2String(map.get("jsrq"));
                //4/23-5/3 | 3/12-5/23
                Map<String, Object> dataMap = Maps.newHashMap();
                // A new map is built for every pair of day and detail row. A day covered by two
                // overlapping ranges can therefore yield two records.
                dataMap.put("pbtj", "0");
                dataMap.put("pbgl", id);
                dataMap.put("bcrq", DateUtil.getCurrentDatePlusDay(count));
                LocalDateTime beginDate = DateUtil.getTime(leaveDay.getYear() + "-" + ksrq);
                LocalDateTime endDate = DateUtil.getTime(leaveDay.getYear() + "-" + jsrq);
                // A negative difference from `ksrq` to `jsrq` is treated as a range that wraps
                // past year end. Take range 12-20 to 01-10: for day 2024-12-25 it becomes
                // 2024-12-20..2025-01-10. For day 2024-01-05, 2024-01-10 is not before the day, so
                // it becomes 2023-12-20..2024-01-10.
                if (DateUtil.getBetWeenDays((leaveDay.getYear() + "-" + ksrq), (leaveDay.getYear() + "-" + jsrq)) < 0) {
                    beginDate = DateUtil.getTime(leaveDay.getYear() + "-" + ksrq);
                    endDate = DateUtil.getTime(leaveDay.getYear() + 1 + "-" + jsrq);
                    //日期在跨年区间的年初部分：区间从上一年开始
                    if (DateUtil.getTime(leaveDay.getYear() + "-" + jsrq).compareTo(leaveDay) >= 0) {
                        beginDate = DateUtil.getTime(leaveDay.getYear() - 1 + "-" + ksrq);
                        endDate = DateUtil.getTime(leaveDay.getYear() + "-" + jsrq);
                    }
                }
                // Both bounds are inclusive. The range is skipped only when it ends before the day
                // or starts after it.
                if (endDate.compareTo(leaveDay) < 0) {
                    continue;
                }

                if (beginDate.compareTo(leaveDay) > 0) {
                    continue;
                }
                String dateTime = DateUtil.getCurrentDatePlusDay(count);
                log.info("dateTime :{},count: {},map : {}", dateTime, count, map);

                // The key is the four-digit year prefix of the date, so `nd` must hold that exact
                // string. A year or date missing from the calendar produces no record for that
                // day.
                List<Map<String, Object>> detailList = detailDataGroupingByYear.get(dateTime.split("-")[0]);
                if (detailList == null) {
                    continue;
                }
                List<Map<String, Object>> nowDateList = detailList.stream()
                        .filter(e -> dateTime.equals(Util.null2String(e.get("rq"))))
                        .collect(Collectors.toList());
                if (nowDateList.size() == 0) {
                    continue;
                }
                Map<String, Object> nowDateMap = nowDateList.get(0);
                String rqlx = Util.null2String(nowDateMap.get("rqlx"));

                dataMap.put("rqlx", rqlx);
                dataMap.put("sfxx", "0");
                // A `pbfs` value other than 0 or 1 leaves `sfdkpp`, `hxbz` and `bcxx` unset in the
                // record.
                if ("0".equals(pbfs)) {
                    dataMap.put("sfdkpp", "0");
                    dataMap.put("hxbz", null);
                    dataMap.put("bcxx", map.get("bcmc"));
                } else if ("1".equals(pbfs)) {
                    dataMap.put("sfdkpp", "1");
                    dataMap.put("hxbz", map.get("hxbz"));
                    dataMap.put("bcxx", null);
                }
                // `pbrq` and `pbsj` record when the job ran (today's date and HH:mm), not the
                // scheduled day.
                dataMap.put("pbrq", DateUtil.getCurrentDate());
                dataMap.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);
                // `rqlx` 1 consults `jjrcl`, 2 and 3 consult `gxrcl`, and 0 and 4 are added
                // unchanged. Any other `rqlx`, or a `jjrcl`/`gxrcl` outside 0–2, adds nothing for
                // that day.
                if ("1".equals(rqlx)) {
                    //节假日处理
                    if ("0".equals(jjrcl)) {
                        // 不要排班
                        if ("".equals(gbbc)) {
                            // An empty `gbbc` makes the day a rest day with no shift. Otherwise
                            // `gbbc` replaces the shift and `sfxx` stays 0. Under `pbfs` 1, `hxbz`
                            // is also kept.
                            dataMap.put("sfxx", "1");
                            dataMap.put("bcxx", null);
                        } else {
                            dataMap.put("bcxx", gbbc);
                        }
                        insertDataList.add(dataMap);
                    } else if ("1".equals(jjrcl)) {
                        //按休息处理
                        dataMap.put("sfxx", "1");
                        dataMap.put("bcxx", null);
                        insertDataList.add(dataMap);
                    } else if ("2".equals(jjrcl)) {
                        //按正常上班处理
                        insertDataList.add(dataMap);
                    }
                } else if ("2".equals(rqlx) || "3".equals(rqlx)) {
                    // 周末处理
                    if ("0".equals(gxrcl)) {
                        // 不要排班
                        if ("".equals(gbbc)) {
                            // Same rule as the `jjrcl` 0 case: an empty `gbbc` means rest,
                            // otherwise `gbbc` becomes the shift.
                            dataMap.put("sfxx", "1");
                            dataMap.put("bcxx", null);
                        } else {
                            dataMap.put("bcxx", gbbc);
                        }
                        insertDataList.add(dataMap);
                    } else if ("1".equals(gxrcl)) {
                        //按休息处理
                        dataMap.put("sfxx", "1");
                        dataMap.put("bcxx", null);
                        insertDataList.add(dataMap);
                    } else if ("2".equals(gxrcl)) {
                        //按正常上班处理
                        insertDataList.add(dataMap);
                    }
                } else if ("0".equals(rqlx) || "4".equals(rqlx)) {
                    insertDataList.add(dataMap);
                }
            }
            count++;
        }
        // The insert runs once, after the walk finishes, even when `insertDataList` is empty.
        PersongroupCommonUtil.insertShiftSchedulingResults(organizationList, insertDataList, formmodeid);
    }


}
