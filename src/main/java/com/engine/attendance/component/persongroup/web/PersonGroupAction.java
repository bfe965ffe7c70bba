/*
 * JAX-RS endpoints for HR field conditions and for saving applicable organizations. Each method
 * hands ApiResponse.answer a lambda that obtains a PersonGroupServiceImpl for the resolved user
 * and calls one service method. User lookup, parameter mapping, JSON output and error handling
 * therefore sit in one place for both endpoints.
 */
package com.engine.attendance.component.persongroup.web;

import com.engine.attendance.component.persongroup.service.PersonGroupService;
import com.engine.attendance.component.persongroup.service.impl.PersonGroupServiceImpl;
import com.engine.common.util.ServiceUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import weaver.hrm.User;

/**
 * 人员分组action
 *
 */
public class PersonGroupAction {

    /**
     * A service is looked up on every call, bound to the user that ApiResponse resolved from the
     * request.
     */
    private PersonGroupService getService(User user) {
        return ServiceUtil.getService(PersonGroupServiceImpl.class, user);
    }

    /**
     * 获取人力资源字段条件
     */
    @GET
    @Path("/getHrmCondition")
    @Produces(MediaType.TEXT_PLAIN)
    public String getHrmCondition(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // The condition query also receives the user, next to the parameter map.
        return ApiResponse.answer("getHrmCondition", request, response,
                (user, params) -> getService(user).getHrmCondition(params, user));
    }

    /**
     * 保存适用组织
     */
    @POST
    @Path("/saveApplicableOrganization")
    @Produces(MediaType.TEXT_PLAIN)
    public String saveApplicableOrganization(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // Here the user serves only to obtain the service; saveApplicableOrganization sees just
        // the parameters.
        return ApiResponse.answer("saveApplicableOrganization", request, response,
                (user, params) -> getService(user).saveApplicableOrganization(params));
    }
}
