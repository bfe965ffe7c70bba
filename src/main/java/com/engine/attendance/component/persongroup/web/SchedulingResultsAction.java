/*
 * A single JAX-RS endpoint answers a page of scheduling results. ApiResponse resolves the user and
 * the request parameters. The lambda gets a SchedulingResultsServiceImpl for that user and passes
 * the parameters to queryDataTable. The returned map becomes the plain-text JSON answer.
 */
package com.engine.attendance.component.persongroup.web;

import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.engine.common.util.ServiceUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import weaver.hrm.User;

/**
 * 排班结果action
 *
 */
public class SchedulingResultsAction {

    private SchedulingResultsService getService(User user) {
        return ServiceUtil.getService(SchedulingResultsServiceImpl.class, user);
    }

    /**
     * 查询排班结果（分页）
     */
    @GET
    @Path("/queryDataTable")
    @Produces(MediaType.TEXT_PLAIN)
    public String queryDataTable(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // The user serves only to obtain the service; paging and filters all come from the
        // parameter map.
        return ApiResponse.answer("queryDataTable", request, response,
                (user, params) -> getService(user).queryDataTable(params));
    }
}
