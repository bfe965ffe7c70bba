/*
 * Static helpers for attendance scheduling: they read calendar detail rows, count calendar days to
 * skip between a start date and today, match a user against person-group rows by id or by an HR
 * filter, batch-insert scheduling result rows, and load id/name lookups. getBetweenDays calls
 * getNeedSkipDay once for each calendar year the range touches and subtracts the summed count from
 * the raw day gap. No state is shared apart from the logger, and every method queries the database
 * through DbTools or RecordSet on each call.
 */
package com.engine.attendance.component.persongroup.commonutil;

import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class PersongroupCommonUtil {
    private static final Logger log = LoggerFactory.getLogger(PersongroupCommonUtil.class);
    /**
     * 按日历获取对应的日历明细
     * @param calendarMap value:日历明细表的mainid
     */
    public static Map<String , List<Map<String,Object>>> getDayByCalendarMap(Map<String,String> calendarMap){
        Map<String , List<Map<String,Object>>> dataList = Maps.newHashMap();
        String sql = "select mainid,rq,mc,rqlx,xq,sc from uf_qyrl_dt1 where mainid in ";
        String mainids = "";
        // Each calendarMap value goes into the IN list verbatim, joined by commas, so values must
        // already be valid SQL literals.
        for(Map.Entry<String,String> entry : calendarMap.entrySet()){
            mainids+=entry.getValue()+",";
        }
        // Drops the trailing comma; calendarMap must hold at least one entry, since an empty map
        // leaves an empty string and substring(0,-1) throws.
        mainids =mainids.substring(0,mainids.length()-1);
        sql+=" (" + mainids + ") ";
        log.info("sql : {}",sql);
        List<Map<String , Object>> list = DbTools.getSqlToList(sql);
        // Groups detail rows by the text of mainid; for example, rows with mainid 5, 5 and 7 give
        // a two-row list under "5" and a one-row list under "7".
        Map < String , List < Map<String,Object> > > collect = list.stream()
            .collect(Collectors.groupingBy(e -> e.get("mainid").toString()));
        // Re-keys each group by the calendarMap key; a key whose mainid has no detail rows maps to
        // null, not to an empty list.
        calendarMap.entrySet().forEach( e -> {dataList.put(e.getKey(),collect.get(e.getValue()));});
        return dataList;
    }

    /**
     * @description : 获取两个日期之间的天数
     * @return : int
     * @params [data]
     */
    public static int getBetweenDays(Map<String,Object> data){
        // qyrl, jjrcl and gxrcl are only passed on to getNeedSkipDay; bdate's year is read from
        // the text before its first '-', so it must start with a four-digit year.
        String qyrl = Util.null2String(data.get("qyrl"));
        String jjrcl = Util.null2String(data.get("jjrcl"));
        String gxrcl = Util.null2String(data.get("gxrcl"));
        String bdate = Util.null2String(data.get("bdate"));
        String nowDate = DateUtil.getCurrentDate();
        //先根据开始日期算出间隔几天
        //算出开始日期到当前日期间隔几年
        int betweenYears = DateUtil.getBetWeenYears(bdate, nowDate);
        int betweenDays = DateUtil.getBetWeenDays(bdate, nowDate);
        //在同一年
        if(betweenYears == 0){
            // Within one year, the count covers bdate inclusive up to today exclusive.
            String dateCondition = "rq >='"+bdate+"' and rq <'"+nowDate+"'";
            int needSkipDay = getNeedSkipDay(jjrcl, gxrcl, qyrl, dateCondition);
            log.info("needSkipDay : [{}]",needSkipDay);
            betweenDays -= needSkipDay;
        }else if(betweenYears > 0){//跨年了
            int needSkipDay = 0;
            int bgYear = Integer.valueOf(bdate.split("-")[0]);
            // Visits betweenYears+1 years: with start year Y and betweenYears 2, it counts Y from
            // bdate to Y-12-31, then Y+1 in full, then Y+2 from Jan 1 up to today exclusive.
            for(int i=0;i<=betweenYears;i++){
                int currentYear = bgYear + i;
                String endTime = currentYear + "-12-31";
                if(i == 0){//取开始日期 到年末
                    String dateCondition = "rq >='"+bdate+"' and rq <='"+endTime+"'";
                    needSkipDay += getNeedSkipDay(jjrcl, gxrcl, qyrl, dateCondition);
                }else if(i == betweenYears){//当前年份 取当前年份初 到当前时间
                    String beginTime = currentYear + "-01-01";
                    String dateCondition = "rq >='"+beginTime+"' and rq <'"+nowDate+"'";
                    needSkipDay += getNeedSkipDay(jjrcl, gxrcl, qyrl, dateCondition);
                }else{
                    String beginTime = currentYear + "-01-01";
                    String dateCondition = "rq >='"+beginTime+"' and rq <='"+endTime+"'";
                    needSkipDay += getNeedSkipDay(jjrcl, gxrcl, qyrl, dateCondition);
                }
            }
            log.info("needSkipDay : [{}]",needSkipDay);
            betweenDays -=needSkipDay;
        }
        // The result is the raw gap minus all skip days counted over the same span.
        return betweenDays;
    }

    /**
     * 获取需要跳过的天数
     */
    public static int getNeedSkipDay(String jjrcl,String gxrcl , String rlmc , String dateCondition ){
        // dateCondition is concatenated as raw SQL while rlmc is bound as a parameter;
        // getBetweenDays passes qyrl as rlmc.
        String sql = "select count(0) num from uf_jcl_kq_rlxx where rlmc=? and "+dateCondition;
        String conditionSql = "";
        int needSkipDay = 0;
        // With jjrcl "1" only rqlx 1 counts; adding gxrcl "1" gives "rqlx=1 or rqlx=2 or rqlx=3",
        // and gxrcl alone gives rqlx 2 or 3.
        if("1".equals(jjrcl)){
            conditionSql +=" rqlx=1";
        }

        //日期类型 2、3 也需跳过
        if("1".equals(gxrcl)){
            if("".equals(conditionSql)){
                conditionSql += " rqlx=2 or rqlx=3";
            }else{
                conditionSql += " or rqlx=2 or rqlx=3";
            }
        }
        // Parentheses keep the OR chain bound under the rlmc and date filters; with neither flag
        // "1" no query runs and 0 is returned.
        if(!"".equals(conditionSql)){
            sql+=" and ( "+conditionSql+")";
        }else{
            return needSkipDay;
        }
        log.info("getNeedSkipDay sql : {},rlmc : {}",sql,rlmc);
        Map<String, Object> objectMap = DbTools.getSqlToMap(sql, rlmc);
        // The single count row's num column is parsed through its text form.
        needSkipDay = Integer.valueOf(objectMap.get("num").toString());
        return needSkipDay;
    }
    /**
     * insert 排班计划结果
     * @param organizationList 排班对象（组织形式）
     */
    public static boolean insertShiftSchedulingResults(List<Map<String,Object>> organizationList , List<Map<String,Object>> insertDataList,String formmodeid) {
        RecordSet rs = new RecordSet();
        // Builds a cross product, one row per organization per insert item; 2 organizations and 3
        // items give 6 rows.
        List<List> addlist = Lists.newArrayList();
        for(Map<String,Object> organization : organizationList){
            for(Map<String,Object> insertData : insertDataList){
                ArrayList<Object> list = new ArrayList<>();
                list.add(insertData.get("pbtj"));
                list.add(insertData.get("pbgl"));
                list.add(organization.get("dxlx"));
                // For dxlx "0" to "3", the part of dx before its first '-' goes into exactly one
                // of pbdxry, pbdxryfz, pbdxbm or pbdxfb, and the other three stay null; any other
                // dxlx adds none of these four slots.
                if("0".equals(organization.get("dxlx"))){
                    list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                    list.add(null);
                    list.add(null);
                    list.add(null);
                }else if("1".equals(organization.get("dxlx"))){
                    list.add(null);
                    list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                    list.add(null);
                    list.add(null);
                }else if("2".equals(organization.get("dxlx"))){
                    list.add(null);
                    list.add(null);
                    list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                    list.add(null);
                }else if("3".equals(organization.get("dxlx"))){
                    list.add(null);
                    list.add(null);
                    list.add(null);
                    list.add(Util.null2String(organization.get("dx")).split("-")[0]);
                }
                list.add(insertData.get("bcrq"));
                list.add(insertData.get("rqlx"));
                list.add(insertData.get("sfxx"));
                list.add(insertData.get("sfdkpp"));
                list.add(insertData.get("bcxx"));
                list.add(insertData.get("hxbz"));
                list.add(insertData.get("pbrq"));
                list.add(insertData.get("pbsj"));
                // The trailing values fill formmodeid, modedatacreater 1, modedatacreatertype 0,
                // today's date, the text after the first space of the current time, and a new UUID
                // for each row; the list order must match the column order in insertSql.
                list.add(formmodeid);
                list.add(1);
                list.add(0);
                list.add(DateUtil.getCurrentDate());
                list.add(DateUtil.getCurrentTime().split(" ")[1]);
                list.add(UUID.randomUUID().toString());
                addlist.add(list);
            }
        }
        boolean result = false;
        // With no rows nothing is executed and false is returned, the same value a failed batch
        // gives.
        if(addlist.size()>0){
            log.info("addlist :[{}]",addlist);
            String insertSql = "insert into uf_pbjg (pbtj,pbgl,dxlx,pbdxry,pbdxryfz,pbdxbm,pbdxfb,bcrq,rqlx,sfxx,sfdkpp,bcxx,hxbz,pbrq,pbsj,formmodeid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,MODEUUID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            result = rs.executeBatchSql(insertSql,addlist);
            log.info("result :[{}]",result);
        }
        return result;
    }

    /**
     * 获取当前排班跟人有没有关系
     */
    public static Set<String> getPersonnelGroupingByPerson(List<Map<String,Object>> personnelGrouping ,String userId,String startDate,String endDate ){
        // Rows are grouped by mainid; a group's id joins the result when any of its rows matches
        // the user.
        Map<String, List<Map<String, Object>>> collect = personnelGrouping.stream().collect(Collectors.groupingBy(e1 -> Util.null2String(e1.get("mainid"))));
        Set<String> personnelGroupIds = Sets.newHashSet();
        log.info("getPersonnelGroupingByPerson collect : {}",collect);
        // A null or empty userId yields an empty set without checking any row.
        if(userId!=null && !"".equals(userId)){
            for(Map.Entry<String, List<Map<String, Object>>> e : collect.entrySet()){
                List<Map<String, Object>> value = e.getValue();
                for(Map<String,Object> data : value){
                    // A row is skipped when startDate is non-empty and either edate is set with
                    // getBetWeenDays(edate, startDate) positive or getBetWeenDays(bdate, endDate)
                    // is negative, and also, whatever the window, when edate is set and
                    // getBetWeenDays(edate) is positive, since && binds tighter than ||.
                    String edate = Util.null2String(data.get("edate"));
                    String bdate = Util.null2String(data.get("bdate"));
                    //不在查询区间内或已失效的跳过
                    if(!"".equals(startDate) && startDate!=null && (!"".equals(edate) && DateUtil.getBetWeenDays(edate, startDate)>0 || DateUtil.getBetWeenDays(bdate,endDate) <0)
                            || !"".equals(edate) && DateUtil.getBetWeenDays(edate) >0 ){
                        continue;
                    }
                    String empid = Util.null2String(data.get("empid"));
                    String filters = Util.null2String(data.get("filters"));
                    log.info(" empid : {},userId : {}",empid,userId);
                    // A direct empid match adds the group and skips the filter query for that row.
                    if(empid.equals(userId)){
                        personnelGroupIds.add(e.getKey());
                        continue;
                    }
                    if(!"".equals(filters)){
                        // Full-width "and"/"or" in the stored filter become ASCII before the text
                        // is appended as raw SQL to the hrmresource query.
                        filters = filters.replace("ａｎｄ","and");
                        filters = filters.replace("ｏｒ","or");
                        String sql = "select id from hrmresource where 1=1 and "+filters;
                        log.info("getPersonnelGroupingByPerson filter sql : {}",sql);
                        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);
                        // Each returned id is compared with userId; repeated matches collapse in
                        // the set.
                        for(Map<String,Object> dataMap : dataList){
                            String hrmId = Util.null2String(dataMap.get("id"));
                            if(hrmId.equals(userId)){
                                personnelGroupIds.add(e.getKey());
                            }
                        }
                    }
                }

            }
        }
        return personnelGroupIds;
    }

    /**
     * 获取人员组别
     */
    public static Map<String,Object> getPersonGroup(){
        String sql = "select id,name from uf_ryqz";
        return  DbTools.getSqlToMapList(sql);
    }

    /**
     * 获取部门
     */
    public static Map<String,Object> getDepartment(){
        // Aliasing departmentname to name gives the same id/name column pair as the other lookups.
        String sql = "select id,departmentname name from hrmdepartment";
        return  DbTools.getSqlToMapList(sql);
    }

    /**
     *获取分部
     */
    public static Map<String,Object> getSubCompany(){
        String sql = "select id,subcompanyname name from hrmsubcompany";
        return  DbTools.getSqlToMapList(sql);
    }

    /**
     * 获取班次信息
     */
    public static Map<String,Object> getClassesInformation(){
        String sql = "select id,mc name from uf_jcl_kq_bcxx";
        return DbTools.getSqlToMapList(sql);
    }

    /**
     *获取候选班组
     */
    public static Map<String,Object> getCandidateTeam(){
        String sql = "select id,mc name from uf_jcl_kq_hxbz";
        return DbTools.getSqlToMapList(sql);
    }
}
