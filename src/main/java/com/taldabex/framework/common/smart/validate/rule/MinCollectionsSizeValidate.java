/*
 * Field annotation kept at run time, so reflection can read it from a field; size must always be
 * given, while name and message default to empty strings.
 */
package com.taldabex.framework.common.smart.validate.rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @Description:集合大小验证注解：至少多少个元素
 * @ClassName: MinCollectionsSizeValidate
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MinCollectionsSizeValidate {
	int size();

	String name() default "";

	String message() default "";
}
