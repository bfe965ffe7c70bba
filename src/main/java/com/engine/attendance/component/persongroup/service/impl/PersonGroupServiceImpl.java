/*
 * Serves two person-group tasks. The first lists HR form fields filtered by field kind and
 * enriches each one with its display label, browser link and select options. The second replaces
 * the applicable-organization rows for one record: it deletes the record's existing rows in the
 * named table, then inserts the rows parsed from the request. Nothing is shared between the two
 * methods.
 */
package com.engine.attendance.component.persongroup.service.impl;

import com.engine.attendance.component.persongroup.service.PersonGroupService;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.systeminfo.SystemEnv;

/**
 * 人员分组serviceImpl
 *
 */
public class PersonGroupServiceImpl extends Service implements PersonGroupService {

    private static final Logger log = LoggerFactory.getLogger(PersonGroupServiceImpl.class);

    @Override
    public Map<String, Object> getHrmCondition(Map<String, Object> params, User user) {
        // `fieldType` 0 keeps `fieldhtmltype` 3 with type 2, 1 keeps `fieldhtmltype` 5, and 2
        // keeps everything else. Any other value adds no filter, so every field in the allowed
        // groups is returned.
        String type = Util.null2String(params.get("fieldType"));
        String condition = "";
        if ("0".equals(type)) {
            condition = " and  fieldhtmltype='3' and type=2 ";
        } else if ("1".equals(type)) {
            condition = " and fieldhtmltype = '5' ";
        } else if ("2".equals(type)) {
            condition = " and fieldhtmltype <> '3' and fieldhtmltype <> '5' ";
        }

        Map<String, Object> data = Maps.newHashMap();

        // Custom fields with scope ids 1, -1 or 3 are combined with the standard fields. The union
        // is then limited to field groups whose `grouptype` is 1, -1 or 3.
        String sql = "select * from (" +
                "select t1.fieldid,t2.fieldname,t1.fieldlable,t1.ismand,t2.fielddbtype,t2.fieldhtmltype,t2.type, t1.dmlurl, t1.fieldorder, t1.isuse, t1.isModify,'1' as allowModify, t1.groupid, 1 as allowhide from cus_formfield t1, cus_formdict t2 where t1.fieldid=t2.id and t1.scope='HrmCustomFieldByInfoType' and (t1.scopeid='1' or t1.scopeid='-1' or t1.scopeid='3' )  UNION all   select fieldid, fieldname, fieldlabel ,ismand ,fielddbtype ,fieldhtmltype ,type , dmlurl,fieldorder ,isuse ,isModify ,allowModify, groupid, allowhide from hrm_formfield) " +
                " hrmallfield  where groupid in (select id from hrm_fieldgroup where (grouptype = '1' or grouptype = '-1' or grouptype = '3')) ";

        sql = sql + condition + " order by hrmallfield.groupid, hrmallfield.fieldorder ";
        log.info("sql :[{}]", sql);
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);

        sql = "select fieldid,selectvalue,selectname from hrm_selectitem";
        List<Map<String, Object>> selectItemLists = DbTools.getSqlToList(sql);
        // Options are grouped by field id so that each field can pick up its own list in one
        // lookup.
        Map<String, List<Map<String, Object>>> selectItemMap = selectItemLists.stream().collect(Collectors.groupingBy(e -> e.get("fieldid").toString()));
        log.info("selectItemMap : [{}]", selectItemMap);

        sql = "select type,max(linkurl) linkurl from wf_browser_config group by type";
        List<Map<String, Object>> browserTypeLists = DbTools.getSqlToList(sql);
        // The query groups by `type` and takes `max(linkurl)`, so each key is unique and `toMap`
        // meets no duplicate keys.
        Map<String, String> browserTypeMaps = browserTypeLists.stream()
                .collect(Collectors.toMap(e -> e.get("type").toString(), e -> e.get("linkurl").toString()));

        log.info("browserTypeMaps : [{}]", browserTypeMaps);

        for (Map<String, Object> map : dataList) {
            // The label id becomes display text in the user's language. `linkurl` and
            // `selectItems` are left null when a field's type or id has no matching entry.
            Integer fieldlable = Integer.valueOf(map.get("fieldlable").toString());
            String showName = SystemEnv.getHtmlLabelName(fieldlable, user.getLanguage());
            map.put("showName", showName);
            map.put("linkurl", browserTypeMaps.get(map.get("type").toString()));
            map.put("selectItems", selectItemMap.get(map.get("fieldid").toString()));
        }

        data.put("data", dataList);

        return data;
    }

    @Override
    public Map<String, Object> saveApplicableOrganization(Map<String, Object> params) {
        String billId = Util.null2String(params.get("billid"));
        String tableName = Util.null2String(params.get("tableName"));
        String modeId = Util.null2String(params.get("modeId"));
        String data = Util.null2String(params.get("data"));
        Map<String, Object> resultMap = Maps.newHashMap();
        // 表名直接拼入SQL，只允许合法标识符
        if (!tableName.matches("\\w+")) {
            log.info("invalid tableName : [{}]", tableName);
            resultMap.put("result", false);
            return resultMap;
        }
        // `data` is parsed into a list of rows. Each row supplies `dxlx`, `dx` and `aqjb`, while
        // `modeid` and `dataid` come from the request.
        List<Map<String, String>> dataList = Utils.resolveList_Map(data);
        String sql = "delete from " + tableName + " where modeid=? and dataid =?";
        RecordSet rs = new RecordSet();
        // Existing rows for this `modeId` and `billId` are removed first, so the save replaces the
        // set rather than appending to it.
        boolean updateResult = DbTools.update(rs, sql, modeId, billId);
        List<List> addLists = new ArrayList<>();
        log.info("updateResult : {}", updateResult);
        String insertSql = "insert into " + tableName + " (dxlx,dx,aqjb,modeid,dataid) values (?,?,?,?,?)";

        // Insert rows are built only when the delete reports success. Otherwise the batch runs
        // with no rows, and its return value becomes `result`.
        if (updateResult) {
            dataList.forEach(e -> {
                List list1 = new ArrayList();
                list1.add(e.get("dxlx"));
                list1.add(e.get("dx"));
                list1.add(e.get("aqjb"));
                list1.add(modeId);
                list1.add(billId);
                addLists.add(list1);
            });
        }
        log.info("insert data : [{}]", addLists);
        resultMap.put("result", rs.executeBatchSql(insertSql, addLists));
        return resultMap;
    }


}
