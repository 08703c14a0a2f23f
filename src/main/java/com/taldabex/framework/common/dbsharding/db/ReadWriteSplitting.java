/*
 * Method-level annotation, kept at runtime, that selects a master or slave data source. When it is
 * used without a value, it selects master.
 */
package com.taldabex.framework.common.dbsharding.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据源读写分配注解，默认 DataSourceType.master
 * 
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ReadWriteSplitting {

    DataSourceType value() default DataSourceType.master;

}
