package com.engine.common.entity;

/**
 * e-cology 平台业务日志上下文的替身（stand-in）：本项目的命令都返回 null。
 */
public class BizLogContext {
}
