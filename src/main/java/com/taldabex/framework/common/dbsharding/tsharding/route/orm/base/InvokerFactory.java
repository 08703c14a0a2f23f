/*
 * Creates an Invoker that wraps a given target object of type T.
 */
package com.taldabex.framework.common.dbsharding.tsharding.route.orm.base;

public interface InvokerFactory<T> {

    Invoker newInvoker(T invokee);

}
