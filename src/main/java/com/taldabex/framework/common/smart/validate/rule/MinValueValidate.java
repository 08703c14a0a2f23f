/*
 * Field annotation kept at run time and readable by reflection; its required bound is a String
 * rather than a number, and name and message default to empty strings.
 */
package com.taldabex.framework.common.smart.validate.rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * support the validate of int,long,double,float
 * 
 * @ClassName: MinValueValidate
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MinValueValidate {
	String value();

	String name() default "";

	String message() default "";
}
