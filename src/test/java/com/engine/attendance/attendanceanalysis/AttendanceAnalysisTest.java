/*
 * Tests which attendance items reach a person through plans applied to the person, a person group,
 * a department or parent department, or a subcompany. They also test which items the full-day
 * absenteeism filter keeps, and what the analysis job writes to uf_jcl_kq_cqjg for days with and
 * without sign records. setUp rebuilds the organization, groups, items, plans and applicability
 * rows before each test, so every test starts from the same data.
 */
package com.engine.attendance.attendanceanalysis;

import static com.engine.attendance.Fixture.clear;
import static com.engine.attendance.Fixture.day;
import static com.engine.attendance.Fixture.exec;
import static com.engine.attendance.Fixture.organization;
import static com.engine.attendance.Fixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.attendance.attendanceanalysis.job.AttendanceAnalysisJob;
import com.engine.attendance.attendanceanalysis.service.BeLateService;
import com.engine.attendance.attendanceanalysis.service.impl.BeLateServiceImpl;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EcologyHost;

class AttendanceAnalysisTest {

    @BeforeEach
    void setUp() {
        organization();
        // Clearing every table the tests read keeps rows from earlier tests out of the counts.
        clear("uf_ryqz_dt1", "uf_syzz", "uf_jcl_kq_kqxm", "uf_jcl_kq_kqfa", "uf_jcl_kq_kqfa_dt1", "hrmschedulesign", "uf_jcl_kq_cqjg");
        // 人员分组 2 以人员、3 以条件含人员 10；分组 4 已失效
        exec("insert into uf_ryqz_dt1 (mainid,empid,filters,bdate,edate) values (2,10,'','2020-01-01',''),"
                + "(3,null,'departmentid=5','2020-01-01',''),(4,10,'','2020-01-01','2020-12-31')");
        // 考勤项目 id, mc, tyxm, xmlx, zysd, zxhsl, zdhsl：1 通用；2、4 为工作时段全天旷工
        exec("insert into uf_jcl_kq_kqxm values (1,'通用',1,'3','1',0,8),(2,'旷工',0,'3','1',0,8),"
                + "(3,'旷工半天',0,'3','1',1,8),(4,'旷工一小时',0,'3','1',0,1),(5,'迟到',0,'1','1',0,8),"
                + "(6,'加班旷工',0,'3','2',0,8),(7,'李四旷工',0,'3','1',0,8),(8,'其他',0,'3','1',0,8)");
        // 考勤方案 1-7 各含项目 2-8，适用：人员 10、分组 2、分组 3、上级部门 3、分部 1、人员 11、失效分组 4
        for (int i = 1; i <= 7; i++) {
            // Plan i holds item i+1, so each plan that applies shows up as exactly one key: plan 1
            // gives item 2, and plan 7 gives item 8.
            exec("insert into uf_jcl_kq_kqfa values (?,?)", i, "方案" + i);
            exec("insert into uf_jcl_kq_kqfa_dt1 (mainid,kqxm) values (?,?)", i, i + 1);
        }
        // modeid 204 ties a row to the plans, dataid is the plan id, dxlx is 0 for a person, 1 for
        // a group, 2 for a department and 3 for a subcompany, and dx holds "id-name". The last row
        // points plan 7 at person 10 under modeid 5. Item 8's absence from person 10's keys shows
        // that only modeid 204 rows count.
        exec("insert into uf_syzz (modeid,dataid,dxlx,dx,aqjb) values (204,1,0,'10-张三',1),(204,2,1,'2-组',1),(204,3,1,'3-组',1),"
                + "(204,4,2,'3-研发部',1),(204,5,3,'1-总部',1),(204,6,0,'11-李四',1),(204,7,1,'4-组',1),(5,7,0,'10-张三',1)");
    }

    private static List<Map<String, Object>> itemsOf(String resourceId) {
        AttendancePlanService service = ServiceUtil.getService(AttendancePlanServiceImpl.class);
        // The dates are empty. The HashMap copy gives the service a mutable map, since a Guava
        // ImmutableMap throws on put.
        Map<String, Object> params = Maps.newHashMap(ImmutableMap.of("resourceId", resourceId, "modeId", "204", "startDate", "", "endDate", ""));
        // An unchecked cast: data is expected to be a list of item maps.
        return (List<Map<String, Object>>) service.getAttendanceItemsByPerson(params).get("data");
    }

    private static String keys(List<Map<String, Object>> items) {
        // A TreeSet sorts the keys as strings and drops repeats, so comparisons ignore order; "10"
        // would sort before "2".
        TreeSet<String> keys = new TreeSet<>();
        items.forEach(item -> keys.add(item.get("key").toString()));
        return keys.toString();
    }

    @Test
    void attendanceItemsOfAPersonComeFromEveryKindOfOrganization() {
        List<Map<String, Object>> items = itemsOf("10");

        // 通用项目 1；人员、分组（人员与条件）、上级部门、分部的方案 1-5；不含人员 11、失效分组与其它建模的方案
        assertEquals("[1, 2, 3, 4, 5, 6]", keys(items));
        // Item 2 comes only from plan 1, so its famc must be 方案1; get() throws if item 2 is
        // missing.
        Map<String, Object> planItem = items.stream().filter(item -> "2".equals(item.get("key"))).findFirst().get();
        assertEquals("方案1", planItem.get("famc"));
        assertEquals("3", planItem.get("xmlx"));
        // Person 11 (department 7, subcompany 2) matches only plan 6, by person, so it gets the
        // general item 1 plus item 7.
        assertEquals("[1, 7]", keys(itemsOf("11")));
    }

    private static String absenteeism(Object... items) {
        BeLateService service = ServiceUtil.getService(BeLateServiceImpl.class);
        Map<String, Object> params = Maps.newHashMap();
        // workfor and time travel with the items; the expected outcomes below depend on both being
        // 1.
        params.put("workfor", "1");
        params.put("time", "1");
        params.put("attendanceItems", Lists.newArrayList(items));
        return keys((List<Map<String, Object>>) service.fullDayAbsenteeism(params).get("attendanceItems"));
    }

    private static Map<String, Object> item(String key, String xmlx, String zysd, String zxhsl, String zdhsl) {
        // String values, as DbTools gives them for query rows.
        return Maps.newHashMap(ImmutableMap.of("key", key, "xmlx", xmlx, "zysd", zysd, "zxhsl", zxhsl, "zdhsl", zdhsl));
    }

    @Test
    void fullDayAbsenteeismKeepsAbsenteeismItemsOfTheWorkTime() {
        // Item 2 is type 3 (absenteeism), works in period 1 (work time) with bounds 0 to 8, and is
        // kept.
        assertEquals("[2]", absenteeism(item("2", "3", "1", "0", "8")));
    }

    @Test
    void fullDayAbsenteeismRangeTypeAndWorkfor() {
        // Item 5 drops out by type 1 and item 6 by period 2. With time 1, item 3 (minimum 1) is
        // dropped and item 4 (maximum 1) is kept. A minimum equal to time therefore excludes an
        // item, while a maximum equal to time does not.
        assertEquals("[4]", absenteeism(item("3", "3", "1", "1", "8"), item("4", "3", "1", "0", "1"),
                item("5", "1", "1", "0", "8"), item("6", "3", "2", "0", "8")));
    }

    private static String results() {
        // Reads every employee's results in a fixed order so that two runs can be compared as
        // strings.
        return rows("select rq,xm1,xm2,xm3 from uf_jcl_kq_cqjg order by ygid,rq").toString();
    }

    @Test
    void analysisJobRecordsAbsenteeismOnDaysWithoutSignRecords() throws Exception {
        // Person 10 signs in yesterday with isincom 1; person 11's only record yesterday has
        // isincom 0.
        exec("insert into hrmschedulesign (userid,signdate,signtime,isincom) values (10,?,'08:55:00',1),(11,?,'09:00:00',0)", day(-1), day(-1));

        // Runs the job through the host's main, with the job class name as the only argument.
        EcologyHost.main(new String[]{AttendanceAnalysisJob.class.getName()});

        List<Map<String, Object>> results = rows("select ygid,rq,xm1,xm2,xm3 from uf_jcl_kq_cqjg where ygid=10 order by rq");
        // Person 10 gets rows for day(-3) and day(-2); yesterday, which has a sign, gets none.
        assertEquals(2, results.size());
        for (int i = 0; i < 2; i++) {
            Map<String, Object> result = results.get(i);
            assertEquals("10", result.get("ygid"));
            assertEquals(day(i - 3), result.get("rq"));
            // xm1 and xm2 hold items 2 and 4 in either order, hence the set. The empty xm3 reads
            // as "" through DbTools.
            assertEquals("[2, 4]", new TreeSet<>(Lists.newArrayList(result.get("xm1"), result.get("xm2"))).toString());
            assertEquals("", result.get("xm3"));
        }
        // 人员 11 三天都没有打卡数据：三天都记全天旷工
        assertEquals(3, rows("select id from uf_jcl_kq_cqjg where ygid=11 and xm1=7").size());
    }

    @Test
    void analysisJobUpdatesAnExistingResultAndInsertsTheOthers() throws Exception {
        // Person 10 signs in two days ago, and an old result with item 7 in all three slots sits
        // on yesterday.
        exec("insert into hrmschedulesign (userid,signdate,signtime,isincom) values (10,?,'08:55:00',1)", day(-2));
        exec("insert into uf_jcl_kq_cqjg (ygid,rq,xm1,xm2,xm3) values (10,?,7,7,7)", day(-1));

        EcologyHost.main(new String[]{AttendanceAnalysisJob.class.getName()});
        // The first run's rows are compared after a second run, to show that rerunning changes
        // nothing.
        String once = results();
        EcologyHost.main(new String[]{AttendanceAnalysisJob.class.getName()});

        assertEquals(once, results());
        // Two rows remain: day(-3) is added and yesterday's row is rewritten in place. The second
        // run adds no duplicate, and the signed day gets no row.
        assertEquals(2, rows("select id from uf_jcl_kq_cqjg where ygid=10").size());
        // The rewrite replaces item 7 in xm1 and clears xm3 to NULL instead of leaving the old
        // value.
        assertEquals(0, rows("select id from uf_jcl_kq_cqjg where ygid=10 and (xm1=7 or xm3 is not null)").size());
    }
}
