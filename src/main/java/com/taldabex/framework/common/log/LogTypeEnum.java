/*
 * Lists the trace log types, each holding a string value equal to its constant's name.
 */
package com.taldabex.framework.common.log;

/**
 * Types of resource calls written to the trace log.
 */
public enum LogTypeEnum {
	RESOURCE_MC("RESOURCE_MC");

	private String value;

	LogTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
