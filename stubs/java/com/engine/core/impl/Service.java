package com.engine.core.impl;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.core.interceptor.CommandContext;

import weaver.hrm.User;

/**
 * e-cology 平台 Service 基类的替身（stand-in）：commandExecutor 直接执行命令并返回结果。
 */
public class Service {
    protected User user;

    protected CommandExecutor commandExecutor = new CommandExecutor();

    public void setUser(User user) {
        this.user = user;
    }

    public static class CommandExecutor {
        public <T> T execute(AbstractCommonCommand<T> command) {
            return command.execute(new CommandContext());
        }
    }
}
