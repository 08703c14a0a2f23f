/*
 * Placeholder handler used as the default in DataSourceRouting. Both methods throw InternalError,
 * an Error rather than an Exception, so a catch of Exception will not stop it.
 */
package com.taldabex.framework.common.dbsharding.db;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * 
 * 路由空实现，调用即抛出 InternalError
 * 
 */
public class EmptyDataSourceRoutingHandler implements DataSourceRoutingHandler {

    @Override
    public String dynamicRoute(Method method, Object[] args) {
        throw new InternalError();
    }

    @Override
    public Collection<String> values() {
        throw new InternalError();
    }
}
