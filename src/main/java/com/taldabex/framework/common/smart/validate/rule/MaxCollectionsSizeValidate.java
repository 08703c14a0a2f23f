/*
 * Annotation placed on fields and kept at run time, so a validator can read it by reflection. size
 * must always be given, while name and message default to empty strings.
 */
package com.taldabex.framework.common.smart.validate.rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @Description:集合大小验证注解：至多多少个元素
 * @ClassName: MaxCollectionsSizeValidate
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MaxCollectionsSizeValidate {
	int size();
	String name() default "";
	String message() default "";
}
