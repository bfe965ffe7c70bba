/*
 * Filters a caller-supplied list of attendance items down to the absenteeism items for a given
 * work period and duration, and returns them under attendanceItems. It reads workfor, time and
 * attendanceItems from the params set by the constructor. An item is kept only when its xmlx
 * equals the absenteeism enum key, its zysd equals workfor, and time lies in the half-open range
 * (zxhsl, zdhsl].
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class AbsenteeismCmd  extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(AbsenteeismCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }
    public  AbsenteeismCmd(Map<String, Object> params) {
        this.params = params;
    }
    /**
     * 根据 workfor 和 time 筛选旷职考勤项目
     */
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String workfor = Util.null2String(params.get("workfor"));
        // A missing or empty time counts as 0. Because of the strict lower bound below, 0 then
        // matches no item whose zxhsl is 0 or more.
        int time = Util.null2String(params.get("time")).equals("") ? 0 : Util.getIntValue(Util.null2String(params.get("time")));
        Map<String,Object> resultMap = new HashMap<>();
        // attendanceItems must be present, since a null list fails at the stream call.
        List<Map<String, Object>> attendanceItems =  (List<Map<String, Object>>)params.get("attendanceItems");

        attendanceItems =  attendanceItems.stream().filter((e)->{
            String xmlx = Util.null2String(e.get("xmlx"));
            String zysd = Util.null2String(e.get("zysd"));
            int zxhsl = Util.null2String(e.get("zxhsl")).equals("") ? 0 : Util.getIntValue(Util.null2String(e.get("zxhsl")));
            int zdhsl = Util.null2String(e.get("zdhsl")).equals("") ? 0 : Util.getIntValue(Util.null2String(e.get("zdhsl")));
            // Example: zxhsl 0 and zdhsl 60 admit time 1 through 60, while time 0 or 61 is
            // dropped. Empty bounds become 0, so an item with no zdhsl matches no positive time.
            if(AttendanceItemTypeEnum.ABSENTEESIM.getKey().equals(xmlx) && workfor.equals(zysd) && time > zxhsl && time <= zdhsl){
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        log.info("absenteeismCmd attendanceItems : [{}]",attendanceItems);
        resultMap.put("attendanceItems",attendanceItems);
        return resultMap;
    }
}
