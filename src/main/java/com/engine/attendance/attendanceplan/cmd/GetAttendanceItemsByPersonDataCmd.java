/*
 * Collects the attendance items that apply to one employee: the general items flagged tyxm=1, plus
 * the items of every attendance plan assigned to that employee. Plan assignments come from uf_syzz
 * rows for a modeId, grouped by dxlx into person, person-group, department and sub-company
 * targets. A target adds its dataid to a set when its leading dx id matches the employee, a person
 * group they belong to, their department or a parent department, or their sub-company. That set
 * then selects the plan item rows. These are returned with the general items under data, with
 * their count under total.
 */
package com.engine.attendance.attendanceplan.cmd;

import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

public class GetAttendanceItemsByPersonDataCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(GetAttendanceItemsByPersonDataCmd.class);

    public GetAttendanceItemsByPersonDataCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String resourceId = Util.null2String(this.params.get("resourceId"));
        String startDate = Util.null2String(this.params.get("startDate"));
        String endDate = Util.null2String(this.params.get("endDate"));
        String modeId = Util.null2String(this.params.get("modeId"));
        Map<String, Object> resultMap = Maps.newHashMap();


        String sql = "select dxlx,dataid,dx from uf_syzz where modeid=?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, new Object[]{modeId});

        sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
        Map<String, Object> departmentMap = DbTools.getSqlToMap(sql, new Object[]{resourceId});

        Set<String> dataIds = Sets.newHashSet();

        // Every row needs a non-null dxlx, because toString is called on it directly. dxlx values
        // 0 to 3 map to the four target kinds below, and any other value is ignored.
        Map<String, List<Map<String,Object>>> organizationListGroupBydxlx = organizationList.stream().collect(Collectors.groupingBy((e1) -> e1.get("dxlx").toString()));
        List<Map<String,Object>> personOrganizationList = organizationListGroupBydxlx.get("0");
        List<Map<String,Object>> personGroupOrganizationList = organizationListGroupBydxlx.get("1");
        List<Map<String,Object>> departmentOrganizationList = organizationListGroupBydxlx.get("2");
        List<Map<String,Object>> subCompanyOrganizationList = organizationListGroupBydxlx.get("3");


        //匹配人员ID
        if(personOrganizationList != null){
            for (Map<String, Object> personOrganization : personOrganizationList) {
                String dx = Util.null2String(personOrganization.get("dx"));
                // Only the part of dx before the first hyphen is compared. For example, dx
                // 15-Sales gives 15, and a dx without a hyphen is compared whole.
                String ids = dx.split("-")[0];
                if (ids.equals(resourceId)) {
                    dataIds.add(Util.null2String(personOrganization.get("dataid")));
                }
            }
        }

        //匹配部门ID
        try {
            if(departmentOrganizationList != null){
                String deptid = Util.null2String(departmentMap.get("departmentid"));
                String pdeptids = "";
                DepartmentComInfo departmentComInfo =  new DepartmentComInfo();
                pdeptids = departmentComInfo.getAllParentDepartId(Util.null2String(departmentMap.get("departmentid")), pdeptids);
                // The employee's own department id is placed in front of the parent ids before the
                // comma split below. This lets a plan assigned to the department or one of its
                // ancestors match.
                pdeptids = deptid + pdeptids;
                log.info("pdeptids : [{}]", pdeptids);
                for (Map<String, Object> departmentOrganization : departmentOrganizationList) {
                    String dx = Util.null2String(departmentOrganization.get("dx"));
                    String ids = dx.split("-")[0];

                    for (String pdeptid : pdeptids.split(",")) {
                        if (pdeptid.equals(ids)) {
                            dataIds.add(Util.null2String(departmentOrganization.get("dataid")));
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any failure in the department lookup is logged and skipped, so person, sub-company
            // and group matches still apply.
            log.error("catch error :{}",e);
        }

        //匹配分部
        if(subCompanyOrganizationList != null){
            // Only the employee's direct subcompanyid1 is compared, and parent sub-companies are
            // not checked.
            String subCompanyId = Util.null2String(departmentMap.get("subcompanyid1"));
            for (Map<String, Object> subCompanyOrganization : subCompanyOrganizationList) {
                String dx = Util.null2String(subCompanyOrganization.get("dx"));
                String ids = dx.split("-")[0];

                if(ids.equals(subCompanyId)){
                    dataIds.add(Util.null2String(subCompanyOrganization.get("dataid")));
                }
            }
        }

        //人员分组 logic
        if (personGroupOrganizationList != null) {
            // Group ids are deduplicated before the IN list is built with one placeholder per id.
            Set<String> personGroupIds = personGroupOrganizationList.stream().map(e -> Util.null2String(e.get("dx")).split("-")[0]).collect(Collectors.toSet());
            sql = "select mainid,empid,filters,bdate,edate from uf_ryqz_dt1  where  mainid in (" + String.join(",", Collections.nCopies(personGroupIds.size(), "?")) + ")";
            log.info("query personGroupData : {}",sql );
            List<Map<String,Object>> personGroupData = DbTools.getSqlToList(sql, personGroupIds.toArray());
            // Membership is decided from the uf_ryqz_dt1 rows, the employee id and the start and
            // end dates. A group's plan applies when its id is in the returned set.
            Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData, resourceId, startDate, endDate);
            log.info("personnelGroupIds : {}",personnelGroupIds );
            for(Map<String,Object> personGroupOrganization : personGroupOrganizationList){
                String personnelGroupId = Util.null2String(personGroupOrganization.get("dx")).split("-")[0];
                if(personnelGroupIds.contains(personnelGroupId)){
                    dataIds.add(Util.null2String(personGroupOrganization.get("dataid")));
                }
            }
        }

        //匹配通用考勤项
        sql = "select id `key`,mc kqxm from uf_jcl_kq_kqxm where tyxm=1";
        // The general items are always included, even when no plan matches. Each row exposes its
        // id as key, which UpdateAttendanceResultsCmd writes into the xm columns.
        List<Map<String,Object>> attendanceItems = DbTools.getSqlToList(sql);

        log.info("dataIds : {}",dataIds );
        // b.* adds every item column to each plan row for later filtering. The left joins keep
        // detail rows whose item or plan record is absent, filling those columns with nulls.
        sql = "select b.id `key`,b.mc kqxm,c.mc famc,b.* from uf_jcl_kq_kqfa_dt1 a " +
                "left join uf_jcl_kq_kqxm b   on a.kqxm=b.id  left join uf_jcl_kq_kqfa c on a.mainid=c.id " +
                "where mainid in (" + String.join(",", Collections.nCopies(dataIds.size(), "?")) + ")";
        // With no matched plans the placeholder list would be empty, so the query is skipped.
        if(dataIds.size() > 0){
            log.info("query attendanceItems sql : {}",sql );
            List<Map<String,Object>> attendancePlanItems = DbTools.getSqlToList(sql, dataIds.toArray());
            // Nothing removes duplicates, so an item that is both general and in a plan, or in two
            // matched plans, appears more than once.
            attendanceItems.addAll(attendancePlanItems);
        }

        resultMap.put("data",attendanceItems);
        // total counts the rows as returned, duplicates included.
        resultMap.put("total",attendanceItems.size());

        return resultMap;
    }
}
