/*
 * Picks a data source name from a method call and lists all names.
 */
package com.taldabex.framework.common.dbsharding.db;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * 
 * 路由接口
 *
 */
public interface DataSourceRoutingHandler {

    String dynamicRoute(Method method, Object[] args);

    Collection<String> values();
}
