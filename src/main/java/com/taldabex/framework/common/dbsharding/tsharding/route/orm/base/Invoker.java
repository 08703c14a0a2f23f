/*
 * Runs an Invocation and returns its result, letting any Throwable propagate.
 */
package com.taldabex.framework.common.dbsharding.tsharding.route.orm.base;

public interface Invoker {

    Object invoke(Invocation invocation) throws Throwable;

}
