/*
 * Returns one page of rows from a caller-named table. Rows are limited to pbtj=0, optionally to a
 * bcrq date range, and optionally to one target chosen by pblx and pbdx. A subquery finds the id
 * at the page's start offset, and the outer query, joined to hrmresource for lastname, reads
 * pageSize rows from that id onward with the same filters. The page is stored under the data key.
 */
package com.engine.attendance.component.persongroup.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class GetDatatableCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetDatatableCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public GetDatatableCmd(Map<String, Object> params) {
        this.params = params;
    }
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String tableName = Util.null2String(this.params.get("tableName"));
        String startDate = Util.null2String(this.params.get("startDate"));
        String endDate = Util.null2String(this.params.get("endDate"));
        String pblx = Util.null2String(this.params.get("pblx"));
        String pbdx = Util.null2String(this.params.get("pbdx"));
        // Both paging inputs are required: a missing or non-numeric value makes Integer.valueOf
        // throw NumberFormatException before any query runs.
        int current = Integer.valueOf(Util.null2String(this.params.get("current")));
        int pageSize = Integer.valueOf(Util.null2String(this.params.get("pageSize")));

        RecordSet rs = new RecordSet();
        Map<String, Object> resultMap = Maps.newHashMap();
        // the table name is concatenated into the SQL, so only plain identifiers are accepted
        if(!tableName.matches("\\w+")){
            return resultMap;
        }
        String sql = "select id from "+tableName + " where pbtj=0 ";
        List<Object> param = Lists.newArrayList();
        String conditions = "";
        if(!"".equals(startDate) && !"".equals(endDate)){
            conditions += " and bcrq >= ? and bcrq<= ?";
            param.add(startDate);
            param.add(endDate);
        }
        // The target filter is built only when pbdx is given. pblx becomes the dxlx value and also
        // picks the column pbdx is compared with, so parameters follow placeholder order: dates,
        // then pblx, then pbdx.
        if(!"".equals(pbdx)){
            conditions += " and dxlx = ?";
            param.add(pblx);
            if("0".equals(pblx)){
                //人员
                conditions += " and pbdxry = ?";
            }else if("1".equals(pblx)){
                //人员分组
                conditions += " and pbdxryfz = ?";
            }else if("2".equals(pblx)){
                //部门
                conditions += " and pbdxbm = ?";
            }else if("3".equals(pblx)){
                //分部
                conditions += " and pbdxfb = ?";
            }
            param.add(pbdx);
        }
        // This is the zero-based offset of the page's first row. For current=3 and pageSize=10 it
        // is 20, so the subquery's limit 20,1 yields the id of the 21st matching row.
        int startindex = (current-1)*pageSize;
        String dbType = rs.getDBType();
        // On oracle no data key is added and an empty map is returned. The limit offset,count form
        // and the backtick-quoted key alias are MySQL syntax.
        if(!"oracle".equals(dbType)){
            sql += conditions;
            sql += " order by id limit "+startindex+",1";
            // The outer query keeps rows whose id is at least the start id, reapplies the filters,
            // and stops after pageSize rows ordered by id. If the offset is past the last row, the
            // subquery returns nothing, the comparison is never true, and the page is empty.
            String queryDatatablesql = "select a.id as `key`,b.lastname,a.* from "+tableName+" a left join hrmresource b on a.pbdxry=b.id where a.id>=("+sql+") and a.pbtj=0 "+conditions+"" +" order by a.id limit "+pageSize;
            log.info("queryDatatablesql : {}", queryDatatablesql);
            // the conditions appear twice (sub query and outer query), so the parameters are doubled
            param.addAll(param);
            log.info("param : {}", param);
            List<Map<String, Object>> dataTable = DbTools.getSqlToList(queryDatatablesql, param.toArray());
            resultMap.put("data",dataTable);
        }

        return resultMap;
    }
}
