/*
 * Type-level annotation, kept at runtime, that names a data source either by a fixed value or
 * through a handler class. By default the value is empty and the handler is the throwing
 * placeholder.
 */
package com.taldabex.framework.common.dbsharding.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据源分配
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface DataSourceRouting {

    String value() default "";

    Class<? extends DataSourceRoutingHandler> handler() default EmptyDataSourceRoutingHandler.class;
}
