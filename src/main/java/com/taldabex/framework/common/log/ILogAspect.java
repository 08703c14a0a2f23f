package com.taldabex.framework.common.log;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 切面日志
 * 
 */
public interface ILogAspect {
	/**
	 * 环绕所有业务方法，切面
	 * 
	 * @param pjp
	 * @return
	 * @throws Throwable
	 */
	public Object doAround(ProceedingJoinPoint pjp) throws Throwable;
}
