/*
 * Every person-group and scheduling action calls answer with its endpoint name and a lambda.
 * answer resolves the user from the request, turns the request parameters into a map and passes
 * both to the lambda, then writes the returned map as a JSON string.
 */
package com.engine.attendance.component.persongroup.web;

import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.ParamUtil;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.function.BiFunction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * action 公共处理：取当前用户和请求参数调用 service，结果转为 JSON；异常记日志并作为错误返回
 */
final class ApiResponse {
    private static final Logger log = LoggerFactory.getLogger(ApiResponse.class);

    static String answer(String name, HttpServletRequest request, HttpServletResponse response,
                         BiFunction<User, Map<String, Object>, Map<String, Object>> serviceCall) {
        // If getUser or the service call throws, apidatas is still this empty map, because the
        // assignment below never ran. The error answer then holds only api_status and
        // api_errormsg.
        Map<String, Object> apidatas = Maps.newHashMap();
        try {
            User user = HrmUserVarify.getUser(request, response);
            apidatas = serviceCall.apply(user, ParamUtil.request2Map(request));
        } catch (Exception e) {
            // name serves only to label the log line; the exception itself goes to the log as the
            // last argument.
            log.error("{} error", name, e);
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", e.getMessage());
        }
        return JSONObject.toJSONString(apidatas);
    }
}
