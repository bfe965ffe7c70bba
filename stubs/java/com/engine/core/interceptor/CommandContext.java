package com.engine.core.interceptor;

/**
 * e-cology 平台命令上下文的替身（stand-in）：本项目不读取其内容。
 */
public class CommandContext {
}
