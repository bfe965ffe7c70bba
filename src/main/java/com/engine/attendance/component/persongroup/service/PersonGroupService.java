package com.engine.attendance.component.persongroup.service;

import java.util.Map;

import weaver.hrm.User;

/**
 * 人员分组service
 *
 */
public interface PersonGroupService {

    /**
     * 按字段类型获取人力资源字段条件
     */
    Map<String, Object> getHrmCondition(Map<String, Object> params, User user);

    /**
     * 保存适用组织
     */
    Map<String, Object> saveApplicableOrganization(Map<String, Object> params);
}
