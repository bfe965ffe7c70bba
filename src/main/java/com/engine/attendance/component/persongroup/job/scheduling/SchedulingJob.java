/*
 * Scheduled job that, on each run, loads the uf_jcl_kq_glpb rows whose bdate is on or before today
 * and whose edate is after today, then copies the configured modeId, day and formmodeid into each
 * row. Each row goes to every RegularScheduling implementation whose support accepts its zzqlx as
 * an integer. A failure on one row is logged, and the loop goes on to the next row.
 */
package com.engine.attendance.component.persongroup.job.scheduling;

import com.engine.attendance.component.persongroup.job.scheduling.tactics.RegularScheduling;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.common.DateUtil;
import weaver.general.Util;
import weaver.interfaces.schedule.BaseCronJob;

/**
 * @description : 自动排班
 */
public class SchedulingJob extends BaseCronJob {
    private static final Logger log = LoggerFactory.getLogger(SchedulingJob.class);
    /**
     * 自动排班的建模id
     */
    private String modeId;

    /**
     * 自动排班的天数
     */
    private String day;

    /**
     * 排班计划结果建模id
     */
    private String formmodeid;

    /**
     * 自动排班的规则对象
     */
    private List<RegularScheduling> rulers = new Utils<RegularScheduling>().getAllClassByInterface(RegularScheduling.class);

    @Override
    public void execute() {

        //获取当前日期
        String currentDate = DateUtil.getCurrentDate();
        String sql = "select * from uf_jcl_kq_glpb where edate > ? and bdate<=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql,currentDate,currentDate);
        log.info("dataList : [{}]",dataList);
        //循环数据 根据自动排班类型，执行对应自动排班规则
        dataList.forEach(e -> {
            try {
                // The setter values reach the rules only inside each row map, and they are null if
                // the setters were never called.
                e.put("modeId",modeId);
                e.put("day",day);
                e.put("formmodeid",formmodeid);
                String zzqlx = Util.null2String(e.get("zzqlx"));
                for(RegularScheduling ruler : rulers ){
                    // Integer.valueOf throws on an empty or non-numeric zzqlx, which the catch
                    // logs as a skipped row; several rules can each compute the same row.
                    if(ruler.support(Integer.valueOf(zzqlx))){
                        ruler.compute(e);
                    }
                }
            }catch (Exception e1){
                log.error("catch error: [{}]",e1);
            }
        });

    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setFormmodeid(String formmodeid) {
        this.formmodeid = formmodeid;
    }
}
