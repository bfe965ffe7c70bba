/*
 * Counts the rows of a caller-named table that match the same filters the paged listing in
 * GetDatatableCmd builds: pbtj=0, an optional bcrq range, and an optional dxlx plus target-column
 * match chosen by pblx. Because the filters are identical, the total agrees with the rows those
 * pages can reach. DbTools.getSqlToMap returns the single result row as a map.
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

import weaver.general.Util;

public class GetDatatableCountCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetDatatableCountCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public GetDatatableCountCmd(Map<String, Object> params) {
        this.params = params;
    }
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String tableName = Util.null2String(this.params.get("tableName"));
        String startDate = Util.null2String(this.params.get("startDate"));
        String endDate = Util.null2String(this.params.get("endDate"));
        String pblx = Util.null2String(this.params.get("pblx"));
        String pbdx = Util.null2String(this.params.get("pbdx"));

        // the table name is concatenated into the SQL, so only plain identifiers are accepted
        if(!tableName.matches("\\w+")){
            // An invalid table name yields an empty map with no total entry, rather than an error.
            return Maps.newHashMap();
        }
        // count(0) counts every row, like count(*). The total alias becomes the key of the count
        // in the returned map.
        String sql = "select count(0) total from "+tableName + " where pbtj=0 ";
        // This local list shadows the inherited params field, which still holds the request inputs
        // read above.
        List<Object> params = Lists.newArrayList();
        String conditions = "";
        if(!"".equals(startDate) && !"".equals(endDate)){
            conditions += " and bcrq >= ? and bcrq<= ?";
            params.add(startDate);
            params.add(endDate);
        }
        // Parameters are appended in the order their placeholders appear: startDate and endDate,
        // then pblx for dxlx, then pbdx for the column that pblx selects.
        if(!"".equals(pbdx)){
            conditions += " and dxlx = ?";
            params.add(pblx);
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
            params.add(pbdx);
        }
        sql+=conditions;
        log.info("GetDatatableCountCmd sql :{}",sql);
        log.info("params : [{}]",params);
        Map<String, Object> dataMap = DbTools.getSqlToMap(sql, params.toArray());

        return dataMap;
    }
}
