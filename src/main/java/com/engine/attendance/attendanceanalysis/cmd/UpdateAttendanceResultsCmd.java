/*
 * Writes up to eight attendance item keys for one employee and date into the uf_jcl_kq_cqjg result
 * row. It inserts or updates depending on whether that row already exists. It reads userId,
 * analysisDate and attendanceItems from params. The initial select serves only as the existence
 * check, and the same ten-value parameter list feeds either statement.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class UpdateAttendanceResultsCmd extends AbstractCommonCommand<Map<String, Object>> {
    @Override
    public BizLogContext getLogContext() {
        return null;
    }
    public  UpdateAttendanceResultsCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {

        String ygid = Util.null2String(params.get("userId"));
        String rq = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        String sql = "select ygid,rq,bc,xm1,xm2,xm3,xm4,xm5,xm6,xm7,xm8,j1,c1,j2,c2,j3,c3,j4," +
                "c4,j5,c5,j6,c6,j7,c7,j8,c8 from uf_jcl_kq_cqjg where ygid=? and rq=?";
        Map<String, Object> resultData = DbTools.getSqlToMap(sql, ygid, rq);

        //考勤项目依次记入 xm1 ~ xm8，已有结果则更新，否则新增
        List<Object> param = Lists.newArrayList();
        for (int i = 0; i < 8; i++) {
            // Slots past the end of the list get null, so an update also clears xm columns left
            // from an earlier run. For example, three items fill xm1 to xm3 and set xm4 to xm8 to
            // null. Any item beyond the eighth is dropped.
            param.add(i < attendanceItems.size() ? attendanceItems.get(i).get("key") : null);
        }
        // ygid and rq go last because both SQL forms place them after the eight xm values.
        param.add(ygid);
        param.add(rq);
        if (resultData.isEmpty()) {
            sql = "insert into uf_jcl_kq_cqjg (xm1,xm2,xm3,xm4,xm5,xm6,xm7,xm8,ygid,rq) values (?,?,?,?,?,?,?,?,?,?)";
        } else {
            sql = "update uf_jcl_kq_cqjg set xm1=?,xm2=?,xm3=?,xm4=?,xm5=?,xm6=?,xm7=?,xm8=? where ygid=? and rq=?";
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        // The map carries whatever DbTools.update returns, under the key result.
        resultMap.put("result", DbTools.update(new RecordSet(), sql, param.toArray()));
        return resultMap;
    }
}
