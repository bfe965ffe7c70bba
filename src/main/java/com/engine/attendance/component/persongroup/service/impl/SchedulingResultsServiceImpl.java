/*
 * Returns one page of scheduling results and rewrites id fields into "id-name" text for display.
 * When `recurrence` is 1, one command returns the full list, which is sliced here by `current` and
 * `pageSize`. Otherwise a count command supplies the total and a separate command supplies the
 * rows. Lookup maps for person groups, departments, subcompanies, shift information and candidate
 * teams are loaded once when the instance is created, and `setBrowserName` reads them for every
 * row.
 */
package com.engine.attendance.component.persongroup.service.impl;

import com.engine.attendance.component.persongroup.cmd.GetDatatableCmd;
import com.engine.attendance.component.persongroup.cmd.GetDatatableCountCmd;
import com.engine.attendance.component.persongroup.cmd.GetDatatableRecurrenceCmd;
import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 排班结果serviceImpl
 *
 */
public class SchedulingResultsServiceImpl extends Service implements SchedulingResultsService {
    private static final Logger log = LoggerFactory.getLogger(SchedulingResultsServiceImpl.class);

    /**
     * These maps are filled at construction and never reloaded. Names added later will not appear
     * for as long as this instance lives.
     */
    private Map<String, Object> personGroupMap = PersongroupCommonUtil.getPersonGroup();
    private Map<String, Object> departmentMap = PersongroupCommonUtil.getDepartment();
    private Map<String, Object> subCompanyMap = PersongroupCommonUtil.getSubCompany();
    private Map<String, Object> classesInformationMap = PersongroupCommonUtil.getClassesInformation();
    private Map<String, Object> candidateTeamMap = PersongroupCommonUtil.getCandidateTeam();

    @Override
    public Map<String, Object> queryDataTable(Map<String, Object> params) {
        String recurrence = Util.null2String(params.get("recurrence"));
        Map<String, Object> resultMap = Maps.newHashMap();
        int current = Integer.valueOf(Util.null2String(params.get("current")));
        int pageSize = Integer.valueOf(Util.null2String(params.get("pageSize")));
        // `current` is 1-based: `current` 2 with `pageSize` 10 gives the slice 10..20.
        int startindex = (current - 1) * pageSize;
        int endindex = current * pageSize;
        if ("1".equals(recurrence)) {
            //循环重复
            Map<String, Object> result = commandExecutor.execute(new GetDatatableRecurrenceCmd(params));
            List<Map<String, Object>> dataTableList = (List<Map<String, Object>>) result.get("dataTableList");
            int total = dataTableList.size();
            resultMap.put("total", total);
            // With 15 rows, page 2 becomes 10..15. Page 3 gives start 20 and end 15, and the `min`
            // turns that into the empty slice 15..15 instead of an exception.
            if (endindex > total) {
                endindex = total;
            }
            dataTableList = dataTableList.subList(Math.min(startindex, endindex), endindex);
            for (Map<String, Object> map : dataTableList) {
                setBrowserName(map);
            }
            log.info("dataTableList : {}", dataTableList);
            resultMap.put("data", dataTableList);
        } else {
            //不循环重复
            Map<String, Object> result = commandExecutor.execute(new GetDatatableCountCmd(params));
            int total = Integer.valueOf(result.get("total").toString());
            // `resultMap` is replaced by this command's result. The count from the earlier command
            // then overwrites any `total` it holds.
            resultMap = commandExecutor.execute(new GetDatatableCmd(params));
            List<Map<String, Object>> dataTable = (List<Map<String, Object>>) resultMap.get("data");
            for (Map<String, Object> map : dataTable) {
                setBrowserName(map);
            }
            resultMap.put("total", total);
        }
        return resultMap;
    }


    /**
     * Edits the row in place and appends a name to the id, so calling it twice on one row appends
     * twice. A key missing from its map yields "id-null" through string concatenation.
     */
    public void setBrowserName(Map<String, Object> map) {
        // Only the maps' hash codes are logged, not their contents.
        log.info("personGroupMap :{},departmentMap:{},subCompanyMap:{},classesInformationMap:{},candidateTeamMap:{}",
                personGroupMap.hashCode(), departmentMap.hashCode(), subCompanyMap.hashCode(),
                classesInformationMap.hashCode(), candidateTeamMap.hashCode());
        String dxlx = Util.null2String(map.get("dxlx"));
        // `dxlx` picks one target field. 0 uses the row's own `lastname`, while 1, 2 and 3 look up
        // `pbdxryfz`, `pbdxbm` and `pbdxfb` in the matching map. Other values change no target
        // field.
        if (dxlx.equals("0")) {
            String lastname = Util.null2String(map.get("lastname"));
            String pbdxry = Util.null2String(map.get("pbdxry"));
            pbdxry = pbdxry + "-" + lastname;
            map.put("pbdxry", pbdxry);
        } else if (dxlx.equals("1")) {
            String pbdxryfz = Util.null2String(map.get("pbdxryfz"));
            pbdxryfz = pbdxryfz + "-" + personGroupMap.get(pbdxryfz);
            map.put("pbdxryfz", pbdxryfz);
        } else if (dxlx.equals("2")) {
            String pbdxbm = Util.null2String(map.get("pbdxbm"));
            pbdxbm = pbdxbm + "-" + departmentMap.get(pbdxbm);
            map.put("pbdxbm", pbdxbm);
        } else if (dxlx.equals("3")) {
            String pbdxfb = Util.null2String(map.get("pbdxfb"));
            pbdxfb = pbdxfb + "-" + subCompanyMap.get(pbdxfb);
            map.put("pbdxfb", pbdxfb);
        }
        String bcxx = Util.null2String(map.get("bcxx"));
        String hxbz = Util.null2String(map.get("hxbz"));
        // An empty `bcxx` or `hxbz` is left as is and gets no "-name" suffix.
        if (!"".equals(bcxx)) {
            bcxx = bcxx + "-" + classesInformationMap.get(bcxx);
            map.put("bcxx", bcxx);
        }
        if (!"".equals(hxbz)) {
            hxbz = hxbz + "-" + candidateTeamMap.get(hxbz);
            map.put("hxbz", hxbz);
        }
    }
}
