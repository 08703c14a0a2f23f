/*
 * Exposes a remote Hessian service as a Spring bean: after properties are set, a Spring AOP proxy
 * for the service interface is built with this interceptor as its advice. Every call on that proxy
 * then goes through the Hessian client, and the same proxy is returned on each request.
 */
package com.taldabex.framework.common.hessian;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.caucho.HessianClientInterceptor;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.util.ClassUtils;

public class HessianProxyFactoryBean extends HessianClientInterceptor implements FactoryBean, BeanClassLoaderAware {

    private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();

    private Object serviceProxy;


    public void setBeanClassLoader(ClassLoader classLoader) {
        beanClassLoader = classLoader;
    }

    @Override
    public void afterPropertiesSet() {
        // The parent setup runs first because the AOP proxy needs the service interface it
        // prepares.
        super.afterPropertiesSet();
        serviceProxy = new ProxyFactory(getServiceInterface(), this).getProxy(beanClassLoader);
    }


    /**
     * Stays null until afterPropertiesSet has run.
     */
    public Object getObject() {
        return serviceProxy;
    }

    public Class getObjectType() {
        return getServiceInterface();
    }

    public boolean isSingleton() {
        return true;
    }

}
