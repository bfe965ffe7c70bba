/*
 * Drives the person-group endpoints over HTTP through Fixture.call. getHrmCondition must pick
 * standard and custom HR fields by fieldType and attach the label text, browser link and select
 * options. saveApplicableOrganization must replace one record's applicability rows with posted
 * JSON and refuse a table name that is not a bare identifier. Each test starts from the same
 * field, label and browser rows.
 */
package com.engine.attendance.component.persongroup;

import static com.engine.attendance.Fixture.call;
import static com.engine.attendance.Fixture.clear;
import static com.engine.attendance.Fixture.column;
import static com.engine.attendance.Fixture.exec;
import static com.engine.attendance.Fixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PersonGroupActionTest {

    @BeforeEach
    void setUp() {
        clear("cus_formfield", "cus_formdict", "hrm_formfield", "hrm_fieldgroup", "hrm_selectitem",
                "wf_browser_config", "htmllabelinfo", "uf_syzz");
        // The fields below sit in group 1, except password in group 9, which the later comment
        // puts outside the queried groups. sex is a select (html type 5), birthday is a browser of
        // type 2, managerid is a browser of type 1, and lastname is text.
        exec("insert into hrm_fieldgroup values (1,'1'),(2,'3'),(9,'2')");
        // fieldid, fieldname, fieldlabel, ismand, fielddbtype, fieldhtmltype, type, dmlurl, fieldorder, isuse, ismodify, allowmodify, groupid, allowhide
        exec("insert into hrm_formfield values (1,'lastname',100,1,'varchar(60)','1',1,'',1,1,1,1,1,1),"
                + "(2,'sex',101,0,'char(1)','5',1,'',2,1,1,1,1,1),"
                + "(3,'birthday',102,0,'char(10)','3',2,'',3,1,1,1,1,1),"
                + "(4,'managerid',103,0,'int','3',1,'',4,1,1,1,1,1),"
                + "(5,'password',104,0,'varchar(60)','1',1,'',1,1,1,1,9,1)");
        // Custom field 10 has label 110; its name field10 and its types come from cus_formdict.
        exec("insert into cus_formfield values (10,110,0,'',1,1,1,2,'HrmCustomFieldByInfoType','1')");
        exec("insert into cus_formdict values (10,'field10','varchar(100)','1',1)");
        // The options of field 2 (sex), with values 0 and 1.
        exec("insert into hrm_selectitem values (2,0,'男'),(2,1,'女')");
        // Browser configs keyed by field type: 1 is the hrm browser and 2 the date browser.
        exec("insert into wf_browser_config values (1,'/browser/hrm'),(2,'/browser/date')");
        // Label texts by language 7 and 8. Label 100 has both; labels 103 and 104 have none.
        exec("insert into htmllabelinfo values (100,'姓名',7),(100,'Name',8),(101,'性别',7),(102,'出生日期',7),(110,'工号',7)");
    }

    @Test
    void getHrmConditionAnswersSelectFieldsWithLabelLinkAndItems() throws Exception {
        // 按标准 SQL 的 group by 规则（ONLY_FULL_GROUP_BY）执行
        String url = System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/ecology");
        // The mode is appended as a session variable on the JDBC URL. Restoring the property in
        // finally returns later tests to the plain URL even when the call throws.
        System.setProperty("db.url", url + "?sessionVariables=sql_mode=ONLY_FULL_GROUP_BY");
        JSONObject answer;
        try {
            answer = call("/attendance/persongroup/getHrmCondition?fieldType=1", null);
        } finally {
            System.setProperty("db.url", url);
        }

        // fieldType 1 yields only sex, the select field.
        assertEquals("sex", column(answer, "fieldname"));
        JSONObject sex = answer.getJSONArray("data").getJSONObject(0);
        // showName is the language-7 text of label 101; linkurl comes from browser 1 because sex
        // has type 1.
        assertEquals("性别", sex.getString("showName"));
        assertEquals("/browser/hrm", sex.getString("linkurl"));
        JSONArray items = sex.getJSONArray("selectItems");
        assertEquals(2, items.size());
        assertEquals("女", items.getJSONObject(1).getString("selectname"));
    }

    @Test
    void fieldTypeChoosesBrowserDateFieldsOrAllOthers() throws Exception {
        JSONObject dates = call("/attendance/persongroup/getHrmCondition?fieldType=0", null);
        // fieldType 0 yields the date browser birthday. managerid, a browser of type 1, appears in
        // none of the three answers.
        assertEquals("birthday", column(dates, "fieldname"));
        assertEquals("/browser/date", dates.getJSONArray("data").getJSONObject(0).getString("linkurl"));

        // 其它字段：自定义字段也在内，分组 9 不在所查分组中
        JSONObject others = call("/attendance/persongroup/getHrmCondition?fieldType=2", null);
        // Standard lastname comes before custom field10; password stays out through group 9.
        assertEquals("lastname field10", column(others, "fieldname"));
        assertEquals("工号", others.getJSONArray("data").getJSONObject(1).getString("showName"));
    }

    @Test
    void saveApplicableOrganizationReplacesTheRecordsRows() throws Exception {
        // Two rows under modeid 5: dataid 1 is to be replaced, and dataid 2 shows that other
        // records are left alone.
        exec("insert into uf_syzz (modeid,dataid,dxlx,dx,aqjb) values (5,1,0,'10-张三',1),(5,2,2,'3-研发部',1)");
        String data = "[{\"dxlx\":\"1\",\"dx\":\"2-夜班组\",\"aqjb\":\"2\"},{\"dxlx\":\"3\",\"dx\":\"1-总部\",\"aqjb\":\"1\"}]";

        // billid picks the record, while modeId and tableName pick the rows. The JSON is
        // URL-encoded for the form body.
        JSONObject answer = call("/attendance/persongroup/saveApplicableOrganization",
                "billid=1&tableName=uf_syzz&modeId=5&data=" + URLEncoder.encode(data, "UTF-8"));

        assertEquals(Boolean.TRUE, answer.getBoolean("result"));
        // The old person row is gone, and the two posted rows follow in posting order, read by
        // ascending id.
        assertEquals("[{v=1 2-夜班组 2}, {v=3 1-总部 1}]",
                rows("select concat_ws(' ',dxlx,dx,aqjb) v from uf_syzz where modeid=5 and dataid=1 order by id").toString());
        // The row of dataid 2 survives the save.
        assertEquals(1, rows("select id from uf_syzz where modeid=5 and dataid=2").size());
    }

    @Test
    void saveApplicableOrganizationRefusesATableNameThatIsNoIdentifier() throws Exception {
        exec("insert into uf_syzz (modeid,dataid,dxlx,dx,aqjb) values (5,1,0,'10-张三',1)");

        // The table name holds spaces and a where clause, so it is not a bare identifier; data is
        // an empty array.
        JSONObject answer = call("/attendance/persongroup/saveApplicableOrganization",
                "billid=1&modeId=5&data=[]&tableName=" + URLEncoder.encode("uf_syzz where 1=1 or modeid", "UTF-8"));

        // The refusal comes back as result false, not api_status, and the one existing row
        // remains.
        assertEquals(Boolean.FALSE, answer.getBoolean("result"));
        assertEquals(1, rows("select id from uf_syzz").size());
    }
}
