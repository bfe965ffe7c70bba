package com.engine.common.biz;

import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;

import java.util.Map;

import weaver.hrm.User;

/**
 * e-cology 平台命令基类的替身（stand-in）。
 */
public abstract class AbstractCommonCommand<T> {
    protected Map<String, Object> params;

    protected User user;

    public abstract BizLogContext getLogContext();

    public abstract T execute(CommandContext commandContext);
}
