/*
 * Lets code outside Spring look up beans by name: Spring calls setApplicationContext on this
 * component, which stores the context statically.
 */
package com.taldabex.framework.common.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component(value = "springContext")
public class SpringContextUtils implements ApplicationContextAware {

	private static ApplicationContext context = null;

	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		SpringContextUtils.context = context;
	}

	/**
	 * Until Spring injects the context it is null, and this call throws NullPointerException.
	 */
	public static Object getBean(String name){
		return context.getBean(name);
	}

}
