package com.engine.common.util;

import com.engine.core.impl.Service;

import weaver.hrm.User;

/**
 * e-cology 平台 ServiceUtil 的替身（stand-in）：创建 Service 并交给它当前用户。
 */
public class ServiceUtil {

    public static <T extends Service> T getService(Class<T> serviceClass) {
        return getService(serviceClass, null);
    }

    public static <T extends Service> T getService(Class<T> serviceClass, User user) {
        try {
            T service = serviceClass.getDeclaredConstructor().newInstance();
            service.setUser(user);
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + serviceClass.getName(), e);
        }
    }
}
