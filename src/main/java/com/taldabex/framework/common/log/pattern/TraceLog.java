/*
 * A trace record that extends Log with a trace id, step, user, request path and IP, and input and
 * output data. toString renders it as one line of label:value fields separated by the control
 * character (char)1. Input is taken from inputParamMap when that map is non-empty, and otherwise
 * from the arguments array. Output JSON is capped at 500 characters. The second constructor builds
 * a record from known values and parses the begin time from text.
 */
package com.taldabex.framework.common.log.pattern;

import com.alibaba.fastjson.JSON;
import com.taldabex.framework.common.util.DateUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TraceLog extends Log{
	
	/**
	 * These string fields start empty so toString prints "traceId:" rather than "traceId:null".
	 * flow and stepType have no default, so they print "null" until set.
	 */
	private String traceId = "";
	private String flow;
	private String stepType; 
	private String userName = "";
	private String requestPath = "";
	private String requestIp = "";
	/**
	 * The collections default to empty so toString's size checks find nothing to print instead of
	 * a null.
	 */
	private Map<?,?> inputParamMap = new HashMap<Object, Object>();
	private Object[] arguments = new Object[0];
	private Map<String,Object> outputParamMap = new HashMap<String,Object>();
	
	public TraceLog() {
	}
	
	/**
	 * The request and response maps are stored as given and may be null; toString checks both for
	 * null. execTime must follow the "yyyy-MM-dd HH:mm:ss" layout for DateUtil.parseDate.
	 */
	public TraceLog(String type, String path, String method, Boolean succ, String execTime,Map<?,?> reqMap, Map<String,Object> respMap) {
		this.stepType = type;
		this.requestPath = path;
		this.setMethodName(method);
		this.setSuccess(succ);
		this.setLogDate(DateUtil.parseDate(execTime, "yyyy-MM-dd HH:mm:ss"));
		this.inputParamMap = reqMap;
		this.outputParamMap = respMap;
	}
	
	@Override
	public String toString() {
		// Any exception while building the line is caught, and the method then returns this empty
		// string.
		String log = "";
		try{
			String request_param = "";
			String response = "";
			// The input map takes precedence over the arguments. With a one-entry map and three
			// arguments, only the map's JSON is printed.
			if(inputParamMap!=null && inputParamMap.size()>0){
				request_param = JSON.toJSONString(inputParamMap);
			}else if(arguments!=null && arguments.length>0){
				request_param = JSON.toJSONString(Arrays.asList(arguments));
			}
			if(outputParamMap!=null && outputParamMap.size()>0){
				response = JSON.toJSONString(outputParamMap);
				// The JSON is cut to its first 500 characters, so the response field may stop
				// mid-token and no longer be valid JSON.
				if(response.length()>500){
					response = response.substring(0, 500);
				}
			}
			// Each field after the first is preceded by (char)1, the SOH control character, which
			// does not occur in ordinary text, so a reader can split the line on it. The order of
			// labels is fixed here.
			log = "traceId:" + traceId + (char)1 + "step:" + flow + (char)1 + "type:" + stepType
				+ (char)1 + "user:" + userName
				+ (char)1 + "url:" + requestPath
				+ (char)1 + "method:" + this.getMethodName()
				+ (char)1 + "succ:" + this.isSuccess()
				+ (char)1 + "begin_time:" + DateUtil.formatDate(this.getLogDate(), "yyyy-MM-dd HH:mm:ss")
				+ (char)1 + "exe_time:" + this.getElapsedTime() + "ms"
				+ (char)1 + "local_ip:" + this.getIp()
				+ (char)1 + "request_ip:" + this.requestIp
				+ (char)1 + "jvm:" + this.getJvmName()
				+ (char)1 + "thread:" + this.getThreadId()
				+ (char)1 + "request_param:" + request_param
				+ (char)1 + "response:" + response
				+ (char)1 + "message:" + this.getMessage()
				+ (char)1 + "stacktrace:" + this.getStackTrace();
		} catch (Exception e) {
		}
		return log;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getStepType() {
		return stepType;
	}

	public void setStepType(String stepType) {
		this.stepType = stepType;
	}
	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRequestPath() {
		return requestPath;
	}

	public void setRequestPath(String requestPath) {
		this.requestPath = requestPath;
	}

	public String getRequestIp() {
		return requestIp;
	}

	public void setRequestIp(String requestIp) {
		this.requestIp = requestIp;
	}

	public Map<?, ?> getInputParamMap() {
		return inputParamMap;
	}

	public void setInputParamMap(Map<?, ?> inputParamMap) {
		this.inputParamMap = inputParamMap;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	public Map<String, Object> getOutputParamMap() {
		return outputParamMap;
	}

	public void setOutputParamMap(Map<String, Object> outputParamMap) {
		this.outputParamMap = outputParamMap;
	}

}
