/*
 * Runs the scheduling job through the host for plan 1, applied to person 10, and checks the
 * uf_pbjg rows it writes. The tests cover day, week, month and year cycles, holiday and rest-day
 * handling, flexible scheduling with a candidate team, and skipping days without calendar rows.
 * setUp fills calendar 1 with ordinary days from 400 days back to 30 days ahead. Each test builds
 * its plan with plan(), runs the job for a number of days from today and reads back one string per
 * date. The last test calls PersongroupCommonUtil.getDayByCalendarMap directly.
 */
package com.engine.attendance.component.persongroup.job;

import static com.engine.attendance.Fixture.clear;
import static com.engine.attendance.Fixture.day;
import static com.engine.attendance.Fixture.exec;
import static com.engine.attendance.Fixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.attendance.component.persongroup.job.scheduling.SchedulingJob;
import com.google.common.collect.ImmutableMap;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EcologyHost;
import weaver.conn.RecordSet;

class SchedulingJobTest {

    @BeforeEach
    void setUp() {
        clear("uf_jcl_kq_glpb", "uf_jcl_kq_glpb_dt1", "uf_syzz", "uf_jcl_kq_rlxx", "uf_pbjg", "uf_qyrl_dt1");
        // 日历 1：400 天前到 30 天后，日期类型都为 0
        List<List> calendar = new ArrayList<>();
        // Each row carries calendar 1, the date's year, the ISO date and date type 0; the year
        // column lets a test delete whole later years.
        for (int i = -400; i <= 30; i++) {
            calendar.add(Arrays.asList(1, LocalDate.now().plusDays(i).getYear(), day(i), 0));
        }
        // One batch insert of the 431 rows instead of one statement per day.
        new RecordSet().executeBatchSql("insert into uf_jcl_kq_rlxx (rlmc,nd,rq,rqlx) values (?,?,?,?)", calendar);
    }

    /**
     * 排班计划 1，适用人员 10，自 bdate 天起、30 天后止，明细为 details（列 = 值）
     */
    private static void plan(int zzqlx, int bdate, String jjrcl, String gxrcl, int pbfs, Integer gbbc, String... details) {
        // zzqlx selects the cycle kind as the tests use it: 0 is days, 1 weekdays, 2 days of the
        // month and 3 month-day ranges. The plan uses calendar 1 and ends on day(30) whatever
        // bdate is.
        exec("insert into uf_jcl_kq_glpb (id,zzqlx,qyrl,jjrcl,gxrcl,pbfs,gbbc,bdate,edate) values (1,?,1,?,?,?,?,?,?)",
                zzqlx, jjrcl, gxrcl, pbfs, gbbc, day(bdate), day(30));
        for (String detail : details) {
            // A detail such as "ksts,jsts=1,1,101" splits on "=" into a column list and values,
            // giving (mainid,hxbz,ksts,jsts,bcmc) values (1,9,1,1,101). The last value is the
            // shift, and 9 is the candidate team of every detail.
            exec("insert into uf_jcl_kq_glpb_dt1 (mainid,hxbz," + detail.split("=")[0] + ",bcmc) values (1,9," + detail.split("=")[1] + ")");
        }
        // Applies plan 1 to person 10 under modeid 204, the modeId that run() passes.
        exec("insert into uf_syzz (modeid,dataid,dxlx,dx,aqjb) values (204,1,0,'10-张三',1)");
    }

    private static void run(int day) throws Exception {
        // day is the number of days scheduled from today; formmodeid 7 is written on the rows and
        // filtered on in shifts().
        EcologyHost.main(new String[]{SchedulingJob.class.getName(), "modeId=204", "day=" + day, "formmodeid=7"});
    }

    /**
     * 每个排班日期的 "班次/是否休息"，按日期排序
     */
    private static List<String> shifts() {
        List<String> shifts = new ArrayList<>();
        for (Map<String, Object> row : rows("select bcxx,sfxx,hxbz from uf_pbjg where pbdxry=10 and pbgl=1 and formmodeid=7 order by bcrq")) {
            // A rest day with no shift gives "/1"; a non-empty candidate team adds a third part,
            // as in "/0/9".
            shifts.add(row.get("bcxx") + "/" + row.get("sfxx") + ("".equals(row.get("hxbz")) ? "" : "/" + row.get("hxbz")));
        }
        return shifts;
    }

    /**
     * 今天起 days 天各自应排的班
     */
    private static List<String> expected(int days, Function<LocalDate, String> shift) {
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            // Dates start at today, the first day the job writes.
            expected.add(shift.apply(LocalDate.now().plusDays(i)));
        }
        return expected;
    }

    @Test
    void dayRuleContinuesTheCycleFromBdate() throws Exception {
        // 3 天一循环，10 天前开始：今天是第 2 天
        plan(0, -10, "2", "2", 0, null, "ksts,jsts=1,1,101", "ksts,jsts=2,3,102");

        run(4);

        // Offset 11 is day 3 of the cycle and gives 102. Offset 12 wraps to day 1 and gives 101,
        // and offset 13 gives 102 again.
        assertEquals(Arrays.asList("102/0", "102/0", "101/0", "102/0"), shifts());
    }

    @Test
    void weekRuleFollowsTheWeekday() throws Exception {
        plan(1, -1, "2", "2", 0, null, "ksxq,jsxq=0,4,201", "ksxq,jsxq=5,6,202");

        run(7);

        // Rule weekdays 0 to 4 line up with getValue 1 to 5, so Monday counts as weekday 0 and
        // Saturday and Sunday as 5 and 6.
        assertEquals(expected(7, date -> date.getDayOfWeek().getValue() <= 5 ? "201/0" : "202/0"), shifts());
    }

    @Test
    void monthRuleFollowsTheDayOfMonth() throws Exception {
        // Days 1 to 15 of the month get 301, and days 16 to 31 get 302.
        plan(2, -1, "2", "2", 0, null, "ksr,jsr=1,15,301", "ksr,jsr=16,31,302");

        // 明天没有日历数据：3 天只排今天和后天
        exec("delete from uf_jcl_kq_rlxx where rq=?", day(1));

        run(3);

        List<String> expected = expected(3, date -> date.getDayOfMonth() <= 15 ? "301/0" : "302/0");
        // remove(1) uses the index overload and drops tomorrow from the expectation.
        expected.remove(1);
        assertEquals(expected, shifts());
    }

    /**
     * 年规则明细的日期 'M-d'
     */
    private static String monthDay(LocalDate date) {
        // Month and day without zero padding, quoted for direct use in the detail SQL, for example
        // '3-7'.
        return "'" + date.getMonthValue() + "-" + date.getDayOfMonth() + "'";
    }

    @Test
    void yearRuleFollowsMonthDayRanges() throws Exception {
        String todayRange = monthDay(LocalDate.now());
        String tomorrowRange = monthDay(LocalDate.now().plusDays(1));
        String thirdRange = monthDay(LocalDate.now().plusDays(2));
        // 排 2 天：第三天的区间不排
        plan(3, -1, "2", "2", 0, null, "ksrq,jsrq=" + todayRange + "," + todayRange + ",401",
                "ksrq,jsrq=" + tomorrowRange + "," + tomorrowRange + ",402", "ksrq,jsrq=" + thirdRange + "," + thirdRange + ",405");

        run(2);

        // The third range falls outside the two scheduled days.
        assertEquals(Arrays.asList("401/0", "402/0"), shifts());
    }

    @Test
    void yearRuleRangeAcrossNewYearAndAYearWithoutCalendar() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate newYear = LocalDate.of(today.getYear() + 1, 1, 1);
        // 12-31 至今天：今天在跨年区间的年初部分；明年没有日历数据
        exec("delete from uf_jcl_kq_rlxx where nd > ?", today.getYear());
        plan(3, -1, "2", "2", 0, null, "ksrq,jsrq='12-31'," + monthDay(today) + ",403");
        // edate moves to January 2 of next year, so the plan runs past the new year.
        exec("update uf_jcl_kq_glpb set edate=?", newYear.plusDays(1).toString());

        // Covers today through January 1 inclusive; on December 20 that is 12 + 1 = 13 days.
        run((int) ChronoUnit.DAYS.between(today, newYear) + 1);

        // The earliest 403 row is today's.
        assertEquals(day(0), rows("select bcrq from uf_pbjg where bcxx=403 order by bcrq").get(0).get("bcrq"));
    }

    @Test
    void holidayAndRestDayChoices() throws Exception {
        // Today becomes date type 1 and tomorrow type 2; day(2) stays 0.
        exec("update uf_jcl_kq_rlxx set rqlx=1 where rq=?", day(0));
        exec("update uf_jcl_kq_rlxx set rqlx=2 where rq=?", day(1));
        String[] details = {"ksr,jsr=1,31,501"};

        // jjrcl 0：公休班次；gxrcl 1：休息
        plan(2, -1, "0", "1", 0, 77, details);
        run(3);
        // The holiday takes rest shift 77, tomorrow is a rest day, and day(2) follows the month
        // rule.
        assertEquals(Arrays.asList("77/0", "/1", "501/0"), shifts());

        // jjrcl 2：循环班次；gxrcl 0 且没有公休班次：休息
        clear("uf_jcl_kq_glpb", "uf_jcl_kq_glpb_dt1", "uf_syzz", "uf_pbjg");
        // The clear removes the plan, its applicability and its results, but calendar updates
        // persist. Tomorrow therefore stays type 3 for the third case as well, and under gxrcl 0
        // without a rest shift it comes out as rest.
        exec("update uf_jcl_kq_rlxx set rqlx=3 where rq=?", day(1));
        plan(2, -1, "2", "0", 0, null, details);
        run(3);
        // Today's holiday takes the cycle shift 501 under jjrcl 2.
        assertEquals(Arrays.asList("501/0", "/1", "501/0"), shifts());

        // jjrcl 1：休息；gxrcl 2：循环班次
        clear("uf_jcl_kq_glpb", "uf_jcl_kq_glpb_dt1", "uf_syzz", "uf_pbjg");
        plan(2, -1, "1", "2", 0, null, details);
        run(3);
        // Today's holiday becomes rest, and tomorrow, still type 3, takes 501 under gxrcl 2.
        assertEquals(Arrays.asList("/1", "501/0", "501/0"), shifts());
    }

    @Test
    void flexibleSchedulingPutsTheCandidateTeam() throws Exception {
        // pbfs 1 switches the plan to flexible scheduling.
        plan(2, -1, "2", "2", 1, null, "ksr,jsr=1,31,501");

        run(2);

        // No shift is set; each day carries candidate team 9 from the detail.
        assertEquals(Arrays.asList("/0/9", "/0/9"), shifts());
        // The rows are marked sfdkpp 1.
        assertEquals("1", rows("select sfdkpp from uf_pbjg limit 1").get(0).get("sfdkpp"));
    }

    @Test
    void dayCycleSkipsHolidaysAcrossYearEnds() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate bdate = today.minusDays(400);
        // A set, so that a coincidence, such as last December 31 being yesterday, counts only
        // once.
        Set<LocalDate> holidays = new HashSet<>(Arrays.asList(bdate.plusDays(1), LocalDate.of(today.getYear() - 1, 12, 31), today.minusDays(1)));
        for (LocalDate holiday : holidays) {
            exec("update uf_jcl_kq_rlxx set rqlx=1 where rq=?", holiday.toString());
        }
        // jjrcl 1：节假日不计入循环
        plan(0, -400, "1", "2", 0, null, "ksts,jsts=1,1,601", "ksts,jsts=2,2,602", "ksts,jsts=3,3,603",
                "ksts,jsts=4,4,604", "ksts,jsts=5,5,605", "ksts,jsts=6,6,606", "ksts,jsts=7,7,607");

        run(1);

        // The 400 days from bdate to yesterday, less the holidays that do not count, modulo the
        // 7-day cycle give today's position. With three holidays, 397 % 7 = 5, which gives 606.
        assertEquals((601 + (400 - holidays.size()) % 7) + "/0", shifts().get(0));
    }

    @Test
    void getDayByCalendarMapGroupsDetailsByCalendar() {
        // Calendar 1 gets today, a holiday named 元旦, and tomorrow; calendar 2 gets today.
        exec("insert into uf_qyrl_dt1 (mainid,rq,mc,rqlx,xq,sc) values (1,?,'元旦',1,4,0),(1,?,'',0,5,8),(2,?,'',0,4,8)",
                day(0), day(1), day(0));

        // The map runs from display name to calendar id, and the result is keyed by the same
        // names.
        Map<String, List<Map<String, Object>>> calendars = PersongroupCommonUtil.getDayByCalendarMap(ImmutableMap.of("总部日历", "1", "分部日历", "2"));

        assertEquals(2, calendars.get("总部日历").size());
        // Today's row comes first in calendar 1's list.
        assertEquals("元旦", calendars.get("总部日历").get(0).get("mc"));
        assertEquals(day(0), calendars.get("分部日历").get(0).get("rq"));
    }
}
