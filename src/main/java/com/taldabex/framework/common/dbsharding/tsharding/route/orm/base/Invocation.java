/*
 * A captured call: the reflected method plus the arguments it was invoked with.
 */
package com.taldabex.framework.common.dbsharding.tsharding.route.orm.base;

import java.lang.reflect.Method;

public interface Invocation {

    Method getMethod();

    Object[] getArgs();

}
