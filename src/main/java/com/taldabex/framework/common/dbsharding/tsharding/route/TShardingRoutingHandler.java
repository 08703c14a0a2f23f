package com.taldabex.framework.common.dbsharding.tsharding.route;

import com.taldabex.framework.common.dbsharding.db.DataSourceRoutingHandler;

import java.lang.reflect.Method;
import java.util.Collection;

public class TShardingRoutingHandler implements DataSourceRoutingHandler {

    @Override
    public String dynamicRoute(Method method, Object[] args) {
        return "testschema";
    }

	@Override
	public Collection<String> values() {
		return null;
	}
}
