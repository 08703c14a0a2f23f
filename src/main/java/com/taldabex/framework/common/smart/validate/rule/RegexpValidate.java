/*
 * Field annotation kept at run time so a validator can read it by reflection. pattern must always
 * be given, while name and message default to empty strings.
 */
package com.taldabex.framework.common.smart.validate.rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @Description:正则验证注解：整个值须匹配正则
 * @ClassName: RegexpValidate
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RegexpValidate {
	String pattern();
	String name() default "";
	String message() default "";
}
