/*
 * Caches one ServiceLoader per interface, so repeated lookups reuse the same loader and the
 * providers it has already instantiated.
 */
package com.taldabex.framework.common.dbsharding.tsharding.util;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public class ClassLoaderUtils {

    static private Map<Class,ServiceLoader> serviceMap = new HashMap<Class, ServiceLoader>();

    static public  <T> ServiceLoader<T> getServiceByInterface(Class<T> interaface){
        if (serviceMap.get(interaface)!=null){
            return serviceMap.get(interaface);
        }
        // ServiceLoader.load resolves providers through the current thread's context class loader.
        ServiceLoader<T> services = ServiceLoader.load(interaface);
        serviceMap.put(interaface,services);
        return services;
    }

}
