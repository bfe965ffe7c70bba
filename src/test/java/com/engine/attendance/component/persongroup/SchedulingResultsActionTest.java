/*
 * Calls queryDataTable over HTTP against uf_pbjg rows built with result(). The tests cover paging
 * and totals, date and object filters, and the recurrence mode. Recurrence answers an object's own
 * results or, when it has none, those of its person group, parent departments or subcompany.
 * Objects, shifts and candidate teams come back as "id-name". A table name that is not a bare
 * identifier gives an error or an empty answer and leaves the rows untouched.
 */
package com.engine.attendance.component.persongroup;

import static com.engine.attendance.Fixture.call;
import static com.engine.attendance.Fixture.clear;
import static com.engine.attendance.Fixture.column;
import static com.engine.attendance.Fixture.day;
import static com.engine.attendance.Fixture.exec;
import static com.engine.attendance.Fixture.organization;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.engine.attendance.Fixture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SchedulingResultsActionTest {

    @BeforeEach
    void setUp() {
        organization();
        clear("uf_pbjg", "uf_ryqz", "uf_ryqz_dt1", "uf_jcl_kq_bcxx", "uf_jcl_kq_hxbz");
        // Group 1 holds person 12 from 2020 with no end date.
        exec("insert into uf_ryqz values (1,'夜班组')");
        exec("insert into uf_ryqz_dt1 (mainid,empid,filters,bdate,edate) values (1,12,'','2020-01-01','')");
        exec("insert into uf_jcl_kq_bcxx values (1,'早班')");
        exec("insert into uf_jcl_kq_hxbz values (1,'A组')");
    }

    /**
     * 排班结果：dxlx 对应的对象列为 column
     */
    private static void result(int pbtj, int dxlx, String column, int objectId, String bcrq) {
        // The object column name is concatenated into the SQL. pbtj, dxlx, the object id and the
        // date are bound, and shift 1 and candidate team 1 are fixed for every row.
        exec("insert into uf_pbjg (pbtj,dxlx," + column + ",bcrq,bcxx,hxbz) values (?,?,?,?,1,1)", pbtj, dxlx, objectId, bcrq);
    }

    private static JSONObject query(String query) throws Exception {
        // Asks for the first page of ten on uf_pbjg; extra parameters are appended as given.
        return call("/attendance/schedulingresults/queryDataTable?tableName=uf_pbjg&current=1&pageSize=10&" + query, null);
    }

    @Test
    void queryDataTablePagesThroughAnObjectsResults() throws Exception {
        // Person 10 gets one row per day for five days plus a pbtj 1 row on day(2); person 11 gets
        // one row today.
        for (int i = 0; i < 5; i++) {
            result(0, 0, "pbdxry", 10, day(i));
            if (i == 2) {
                result(1, 0, "pbdxry", 10, day(i));
            }
        }
        result(0, 0, "pbdxry", 11, day(0));

        // Page 2 with page size 2 covers person 10's third and fourth results by date.
        JSONObject answer = call("/attendance/schedulingresults/queryDataTable?tableName=uf_pbjg&current=2&pageSize=2&pblx=0&pbdx=10", null);

        // The total is five, not seven: person 11's row and one of the two day(2) rows are not
        // counted.
        assertEquals(5, answer.getIntValue("total"));
        // Dates run ascending: page 1 holds day(0) and day(1), and page 2 holds day(2) and day(3).
        assertEquals(day(2) + " " + day(3), column(answer, "bcrq"));
        JSONObject row = answer.getJSONArray("data").getJSONObject(0);
        assertEquals("10-张三", row.getString("pbdxry"));
        // bcxx and hxbz show as "id-name" from uf_jcl_kq_bcxx and uf_jcl_kq_hxbz.
        assertEquals("1-早班", row.getString("bcxx"));
        assertEquals("1-A组", row.getString("hxbz"));
    }

    @Test
    void queryDataTableFiltersOnDatesAndObject() throws Exception {
        // Department 3 gets rows from today through day(3); subcompany 1 gets one on day(1).
        for (int i = 0; i < 4; i++) {
            result(0, 2, "pbdxbm", 3, day(i));
        }
        result(0, 3, "pbdxfb", 1, day(1));

        JSONObject dates = query("startDate=" + day(1) + "&endDate=" + day(2));
        // Both ends are inclusive: department rows on day(1) and day(2), plus the subcompany row
        // on day(1).
        assertEquals(3, dates.getIntValue("total"));
        JSONObject department = query("startDate=" + day(1) + "&endDate=" + day(2) + "&pblx=2&pbdx=3");
        // pblx 2 with pbdx 3 keeps department 3's two rows in the window.
        assertEquals(2, department.getIntValue("total"));
        assertEquals("3-研发部 3-研发部", column(department, "pbdxbm"));
        // Without dates, pblx 3 with pbdx 1 gives the single subcompany row.
        assertEquals("1-总部", column(query("pblx=3&pbdx=1"), "pbdxfb"));
    }

    @Test
    void recurrenceAnswersTheObjectsOwnResults() throws Exception {
        result(0, 0, "pbdxry", 10, day(0));
        result(0, 0, "pbdxry", 10, day(1));
        // Department 5 is person 10's own department.
        result(0, 2, "pbdxbm", 5, day(0));

        JSONObject answer = query("recurrence=1&pblx=0&pbdx=10");

        // Only person 10's two rows come back; department 5's row is left out while the person has
        // rows.
        assertEquals(2, answer.getIntValue("total"));
        assertEquals("10-张三 10-张三", column(answer, "pbdxry"));
        JSONObject beyond = call("/attendance/schedulingresults/queryDataTable?tableName=uf_pbjg&current=2&pageSize=10&recurrence=1&pblx=0&pbdx=10", null);
        // Page 2 keeps the total but answers an empty data array.
        assertEquals(2, beyond.getIntValue("total"));
        assertEquals(0, beyond.getJSONArray("data").size());
    }

    @Test
    void recurrenceFallsBackToGroupParentDepartmentAndSubcompany() throws Exception {
        // One result per level, all today: group 1, department 3 and subcompany 2.
        result(0, 1, "pbdxryfz", 1, day(0));
        // Person 12 also belongs to department 3, yet the first assertion below expects the
        // group's row.
        result(0, 2, "pbdxbm", 3, day(0));
        result(0, 3, "pbdxfb", 2, day(0));

        // 人员 12 属于人员分组 1
        assertEquals("1-夜班组", column(query("recurrence=1&pblx=0&pbdx=12"), "pbdxryfz"));
        // 人员 10 在部门 5，其上级部门 3 有排班
        assertEquals("3-研发部", column(query("recurrence=1&pblx=0&pbdx=10"), "pbdxbm"));
        // 人员 11 的部门 7 没有排班，取分部 2
        assertEquals("2-华南分部", column(query("recurrence=1&pblx=0&pbdx=11"), "pbdxfb"));
        // 部门 7 没有排班，取分部 2
        assertEquals("2-华南分部", column(query("recurrence=1&pblx=2&pbdx=7"), "pbdxfb"));
    }

    @Test
    void aTableNameThatIsNoIdentifierIsNotQueried() throws Exception {
        result(0, 0, "pbdxry", 10, day(0));
        // The %20 escapes decode to spaces, so the service receives a table name followed by a
        // where clause.
        String table = "uf_pbjg%20where%201=1%20or%20id";

        JSONObject plain = call("/attendance/schedulingresults/queryDataTable?current=1&pageSize=10&tableName=" + table, null);
        // api_status false is what ApiResponse answers when the call throws.
        assertEquals(Boolean.FALSE, plain.getBoolean("api_status"));
        JSONObject recurrence = call("/attendance/schedulingresults/queryDataTable?current=1&pageSize=10&recurrence=1&pblx=0&pbdx=10&tableName=" + table, null);
        // With recurrence, the same name yields total 0 instead of an error.
        assertEquals(0, recurrence.getIntValue("total"));
        // The one row stays in the table.
        assertEquals(1, Fixture.rows("select id from uf_pbjg").size());
    }
}
