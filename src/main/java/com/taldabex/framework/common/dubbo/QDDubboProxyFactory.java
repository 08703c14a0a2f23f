/*
 * Builds Dubbo client proxies for service interfaces from a shared ApplicationConfig and
 * RegistryConfig. create makes a fresh ReferenceConfig for each call. It applies the version when
 * it is not blank, and the timeout when one is set, then returns the proxy from get(). The timeout
 * has to be set with setTimeout before create for it to apply.
 */
package com.taldabex.framework.common.dubbo;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * dubbo服务代理工厂
 */
public class QDDubboProxyFactory {

    ApplicationConfig application;
    RegistryConfig registry;
    ReferenceConfig reference;
    private Integer timeout;

    public QDDubboProxyFactory(ApplicationConfig application, RegistryConfig registry){
        this.application = application;
        this.registry = registry;

        this.reference = new ReferenceConfig();
        this.reference.setApplication(application);
        this.reference.setRegistry(registry);

        if(timeout!=null){
            this.reference.setTimeout(timeout);
        }
    }

    /**
     * Each call gets its own ReferenceConfig, since one keeps the first proxy it made; a blank
     * version sets none.
     */
    public Object create(Class clazz, String version){

        ReferenceConfig reference = new ReferenceConfig();
        reference.setApplication(application);
        reference.setRegistry(registry);
        reference.setInterface(clazz);
        if(StringUtils.isNotBlank(version)){
            reference.setVersion(version);
        }
        // timeout is set after construction, so apply it here
        if(timeout!=null){
            reference.setTimeout(timeout);
        }

        // get() builds the remote proxy from this configuration.
        return reference.get();
    }

    public Integer getTimeout() {
        return timeout;
    }

    /**
     * Affects only proxies created after this call; proxies already returned keep the timeout they
     * were built with.
     */
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

}
