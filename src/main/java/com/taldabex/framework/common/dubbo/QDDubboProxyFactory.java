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
     * One ReferenceConfig is reused, so each call overwrites the interface set before; a blank
     * version keeps the previous version.
     */
    public Object create(Class clazz, String version){

        this.reference.setInterface(clazz);
        if(StringUtils.isNotBlank(version)){
            this.reference.setVersion(version);
        }
        // timeout is set after construction, so apply it here
        if(timeout!=null){
            this.reference.setTimeout(timeout);
        }

        return this.reference.get();
    }

    public Integer getTimeout() {
        return timeout;
    }

    /**
     * Takes effect only on the next create call, not on proxies already created.
     */
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

}
