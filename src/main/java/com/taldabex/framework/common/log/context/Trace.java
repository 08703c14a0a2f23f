/*
 * Carries one request's trace: its id, the user, the parent flow received from the caller, and the
 * current step, which starts as a new Step. getTraceFlow joins the parent flow and the step's
 * sequence into the dotted flow string.
 */
package com.taldabex.framework.common.log.context;

import org.apache.commons.lang3.StringUtils;

/**
 * One trace: its id, the user, the flow of the caller it continues, and the current step.
 */
public class Trace {
	private String traceId;
	private String userId;
	private String parentFlow;
	private Step step = new Step();

	/**
	 * The parent flow and the step's sequence joined by a dot: parent "1" and sequence 2 give
	 * "1.2"; without a parent, "2".
	 */
	public String getTraceFlow() {
		// A null parent flow and an empty one both count as having no parent.
		return StringUtils.isEmpty(parentFlow) ? String.valueOf(step.getSequence()) : parentFlow + "." + step.getSequence();
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getParentFlow() {
		return parentFlow;
	}

	public void setParentFlow(String parentFlow) {
		this.parentFlow = parentFlow;
	}

	public Step getStep() {
		return step;
	}

	public void setStep(Step step) {
		this.step = step;
	}
}
