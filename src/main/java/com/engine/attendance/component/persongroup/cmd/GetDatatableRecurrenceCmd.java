/*
 * Finds pbtj=0 rows of a caller-named table for one target, optionally within a bcrq range, and
 * falls back to broader organisational levels when the target has no rows of its own. For pblx 0
 * the lookup tries the person, then their person groups, then their department and its parents,
 * then their subcompany. For pblx 2 a department falls back to its subcompany, while pblx 1 and 3
 * match directly. Each fallback runs only when the previous query returned no rows.
 */
package com.engine.attendance.component.persongroup.cmd;

import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

public class GetDatatableRecurrenceCmd  extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetDatatableRecurrenceCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public GetDatatableRecurrenceCmd(Map<String, Object> params) {
        this.params = params;
    }
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String tableName = Util.null2String(this.params.get("tableName"));
        String startDate = Util.null2String(this.params.get("startDate"));
        String endDate = Util.null2String(this.params.get("endDate"));
        String pblx = Util.null2String(this.params.get("pblx"));
        String pbdx = Util.null2String(this.params.get("pbdx"));
        String sql = "select a.id as `key`,b.lastname,a.* from "+tableName+" a left join hrmresource b on a.pbdxry=b.id where pbtj=0 ";
        String conditions = "";
        // Date parameters are kept apart so each query in the fallback chain can start a fresh
        // parameter list from them; the date placeholders in conditions always come before the
        // target placeholders.
        List<Object> Dateparam = Lists.newArrayList();
        if(!"".equals(startDate) && !"".equals(endDate)){
            conditions += " and bcrq >= ? and bcrq<= ?";
            Dateparam.add(startDate);
            Dateparam.add(endDate);
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        List<Map<String, Object>> dataTableList = Lists.newArrayList();
        // Any exception is logged and swallowed, so the map still carries dataTableList, holding
        // whatever had been assigned before the failure. A blank pbdx, a rejected table name, or a
        // pblx outside 0 to 3 leaves the list empty.
        try {
            // the table name is concatenated into the SQL, so only plain identifiers are queried
            if(!"".equals(pbdx) && tableName.matches("\\w+")){
                if("0".equals(pblx)){
                    //递归查询人员-人员节点
                    String querySqlbyPbdx = sql + conditions +" and pbdxry = ?";
                    List<Object> param = Lists.newArrayList();
                    param.addAll(Dateparam);
                    param.add(pbdx);
                    log.info("递归查询人员-人员节点，sql:{},param:{}", querySqlbyPbdx,param);
                    List<Map<String, Object>> dataList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                    //递归查询人员-人员-人员分组节点
                    if (dataList.size() == 0){
                        String currentTime = DateUtil.getCurrentDate();
                        // Reads uf_ryqz_dt1 rows whose mainid is used as a dxlx=1 target in
                        // uf_pbjg and whose bdate is not after today. getPersonnelGroupingByPerson
                        // then reduces these rows to the set of group ids it returns for pbdx,
                        // with its last two arguments null.
                        String queryryfz = "select a.mainid,a.empid,a.filters,a.bdate,a.edate from uf_ryqz_dt1 a,(select pbdxryfz from uf_pbjg where dxlx=1 group by pbdxryfz) b where a.mainid =b.pbdxryfz and a.bdate <= '"+currentTime+"'";
                        List<Map<String, Object>> personGroupData = DbTools.getSqlToList(queryryfz);
                        Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData,pbdx,null,null);
                        querySqlbyPbdx = sql + conditions +" and pbdxryfz in (";
                        log.info("递归查询人员-人员分组节点，sql:{},personnelGroupIds:{}", querySqlbyPbdx,personnelGroupIds);
                        // With an empty set no query runs, and dataList stays the empty result of
                        // the direct lookup, so control falls through to the department stage.
                        // Otherwise the ids are written into the in list and only the date
                        // parameters are bound.
                        if (personnelGroupIds.size()>0){
                            param.clear();
                            param.addAll(Dateparam);
                            querySqlbyPbdx += String.join(",",personnelGroupIds)+")";
                            log.info("递归查询人员-人员分组节点，sql:{}", querySqlbyPbdx);
                            dataList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                        }
                        if (dataList.size()==0){
                            //递归查询人员-人员-部门-分部节点
                            String queryDepartmentidAndSubcompanyid = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
                            // Fetches the person's departmentid and subcompanyid1 from
                            // hrmresource; the department feeds the next stage and the subcompany
                            // the last one.
                            Map<String, Object> dataMap = DbTools.getSqlToMap(queryDepartmentidAndSubcompanyid, pbdx);
                            String pdeptids = "";
                            DepartmentComInfo dc = new DepartmentComInfo();
                            // getAllParentDepartId is given the department id and an empty
                            // accumulator. The department itself is then put in front of the
                            // returned parents so that it is matched too.
                            pdeptids = dc.getAllParentDepartId(Util.null2String(dataMap.get("departmentid")),pdeptids);
                            pdeptids = Util.null2String(dataMap.get("departmentid"))+pdeptids;
                            log.info("pdeptids : [{}]",pdeptids);
                            // One placeholder is generated per comma-separated piece, so a
                            // combined string such as 12,5,1 yields in (?,?,?) and three id
                            // parameters bound after the dates.
                            querySqlbyPbdx = sql + conditions +" and pbdxbm in (" + String.join(",", Collections.nCopies(pdeptids.split(",").length, "?")) + ")";
                            log.info("递归查询人员-部门节点，sql:{},pdeptids:{}", querySqlbyPbdx,pdeptids);
                            param.clear();
                            param.addAll(Dateparam);
                            param.addAll(Arrays.asList(pdeptids.split(",")));
                            dataList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                            if (dataList.size()==0){
                                // This is the last resort for a person: rows targeting the
                                // subcompany found in the earlier hrmresource lookup.
                                querySqlbyPbdx = sql + conditions +" and pbdxfb = ?";
                                log.info("递归查询人员-分部节点，sql:{},pdeptids:{}", querySqlbyPbdx,dataMap.get("subcompanyid1"));
                                param.clear();
                                param.addAll(Dateparam);
                                param.add(dataMap.get("subcompanyid1"));
                                dataList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                            }
                        }

                    }
                    // Whichever stage first returned rows, or else the last empty result, becomes
                    // the answer.
                    dataTableList = dataList;
                }else if("1".equals(pblx)){
                    //人员分组
                    List<Object> param = Lists.newArrayList();
                    param.addAll(Dateparam);
                    // For pblx 1 and 3 the base sql and conditions are extended in place; only one
                    // branch runs, so nothing later reads the changed strings.
                    conditions += " and pbdxryfz = ?";
                    sql +=conditions;
                    param.add(pbdx);
                    dataTableList = DbTools.getSqlToList(sql, param.toArray());
                }else if("2".equals(pblx)){
                    List<Object> param = Lists.newArrayList();
                    param.addAll(Dateparam);
                    //部门
                    String querySqlbyPbdx = sql + conditions +" and pbdxbm = ?";
                    param.add(pbdx);
                    dataTableList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                    // A department with no rows of its own falls back to the subcompany recorded
                    // for it in hrmdepartment.
                    if (dataTableList.size()==0){
                        String querySubCompanySql = "select subcompanyid1 from hrmdepartment where id=?";
                        Map<String, Object> departmentMap = DbTools.getSqlToMap(querySubCompanySql,pbdx);
                        //递归查询部门-分部节点
                        querySqlbyPbdx = sql + conditions +" and pbdxfb = ?";
                        log.info("递归查询部门-分部节点，sql:{},pdeptids:{}", querySqlbyPbdx,departmentMap.get("subcompanyid1"));
                        param.clear();
                        param.addAll(Dateparam);
                        param.add(departmentMap.get("subcompanyid1"));
                        dataTableList = DbTools.getSqlToList(querySqlbyPbdx, param.toArray());
                    }

                }else if("3".equals(pblx)){
                    List<Object> param = Lists.newArrayList();
                    param.addAll(Dateparam);
                    //分部
                    conditions += " and pbdxfb = ?";
                    sql +=conditions;
                    param.add(pbdx);
                    dataTableList = DbTools.getSqlToList(sql, param.toArray());
                }
            }
        }catch (Exception e){
            log.error("catch error : {}",e);
        }

        resultMap.put("dataTableList",dataTableList);
        log.info("dataTableList total size : {}",dataTableList.size());

        return resultMap;
    }
}
