/*
 * Field annotation kept at run time and readable by reflection; it takes no required value, only a
 * name and a message that both default to empty strings.
 */
package com.taldabex.framework.common.smart.validate.rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @Description:指定字段不能为null
 * @ClassName: NotNullValidate
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotNullValidate {
	String name() default "";

	String message() default "";
}
