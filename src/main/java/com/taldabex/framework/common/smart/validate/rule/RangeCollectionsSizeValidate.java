/*
 * Field annotation kept at run time and readable by reflection; both max and min must be given,
 * while name and message default to empty strings.
 */
package com.taldabex.framework.common.smart.validate.rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @ClassName: RangeCollectionsSizeValidate
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RangeCollectionsSizeValidate {
	int max();

	int min();

	String name() default "";

	String message() default "";
}
