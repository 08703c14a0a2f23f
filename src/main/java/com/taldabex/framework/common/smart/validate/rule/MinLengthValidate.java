/*
 * Field annotation kept at run time, so reflection can read it from a field; length must always be
 * given, while name and message default to empty strings.
 */
package com.taldabex.framework.common.smart.validate.rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * the validate of min string length
 * 
 * @ClassName: MinLengthValidate
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MinLengthValidate {
	int length();

	String name() default "";

	String message() default "";
}
