/*
 * Checks the one-line text form of trace and API log records. Fields are separated by the
 * character with code 1, and each field is "key:value"; the fields helper splits a line back into
 * a map. The tests cover success and failure records, an input map that replaces the arguments,
 * the cut of long responses, a record built from explicit values, and the API log.
 */
package com.taldabex.framework.common.log.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldabex.framework.common.util.IPAddrUtil;
import com.taldabex.framework.common.util.JVMUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

public class LogBuilderTest {

	/** The line's fields by key. */
	public static Map<String, String> fields(String line) {
		// Splits on char 1 and then only at the first colon, so a value may hold colons itself, as
		// begin_time's clock part does. A field without a colon maps its whole text to "", and a
		// repeated key keeps its last value.
		Map<String, String> map = new HashMap<String, String>();
		for (String field : line.split(String.valueOf((char) 1))) {
			map.put(StringUtils.substringBefore(field, ":"), StringUtils.substringAfter(field, ":"));
		}
		return map;
	}

	@Test
	public void successRecordIsOneLineWithTheCallersPlaceAndTheArguments() {
		TraceLog log = LogBuilder.buildSuccessTraceLog("Svc.call", 12, new Object[] { "a", 1 }, "ok");
		Map<String, String> f = fields(log.toString());
		// A success record must have exactly 17 fields.
		assertEquals(17, log.toString().split(String.valueOf((char) 1)).length);
		assertEquals("Svc.call", f.get("method"));
		assertEquals("true", f.get("succ"));
		assertEquals("12ms", f.get("exe_time"));
		assertEquals(IPAddrUtil.localAddress(), f.get("local_ip"));
		assertEquals(JVMUtil.getJVMName(), f.get("jvm"));
		assertEquals(String.valueOf(Thread.currentThread().getId()), f.get("thread"));
		// Arguments are written as a JSON array, and the return value is wrapped under "result" in
		// a JSON object.
		assertEquals("[\"a\",1]", f.get("request_param"));
		assertEquals("{\"result\":\"ok\"}", f.get("response"));
		// begin_time has second precision, in year-month-day hour:minute:second form.
		assertTrue(f.get("begin_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void inputMapComesBeforeArgumentsAndLongResponsesAreCut() {
		TraceLog log = LogBuilder.buildTraceLog("m", new Object[] { "arg" });
		// An input map set on the record takes precedence over the arguments given when it was
		// built, so request_param shows {"k":"v"} rather than ["arg"].
		log.setInputParamMap(Collections.singletonMap("k", "v"));
		LogBuilder.buildSuccessTraceLog(log, 1, StringUtils.repeat('x', 600));
		Map<String, String> f = fields(log.toString());
		assertEquals("{\"k\":\"v\"}", f.get("request_param"));
		// A 600-character response comes out 500 characters long, so the response field is cut at
		// 500.
		assertEquals(500, f.get("response").length());
	}

	@Test
	public void failureRecordCarriesMessageAndStackTrace() {
		TraceLog log = LogBuilder.buildExceptionTraceLog("m", 3, new Object[0], "boom", new IllegalStateException("cause"));
		Map<String, String> f = fields(log.toString());
		assertEquals("false", f.get("succ"));
		assertEquals("boom", f.get("message"));
		assertTrue(f.get("stacktrace").startsWith("java.lang.IllegalStateException: cause"));
		// Even a failed call's output map holds a "result" entry.
		assertTrue(log.getOutputParamMap().containsKey("result"));
	}

	@Test
	public void constructorParsesExecTime() {
		Map<String, Object> resp = new HashMap<String, Object>();
		// The begin-time text passed to the constructor must appear unchanged in the line, beside
		// the url and type given.
		TraceLog log = new TraceLog("HTTP_LOG", "/path", "get", true, "2026-01-02 03:04:05", new HashMap<String, String>(), resp);
		Map<String, String> f = fields(log.toString());
		assertEquals("2026-01-02 03:04:05", f.get("begin_time"));
		assertEquals("/path", f.get("url"));
		assertEquals("HTTP_LOG", f.get("type"));
	}

	@Test
	public void apiLogIsReadableAsOneLine() {
		ApiLog log = LogBuilder.buildApiLog("http://api/x", "POST", 5, false, "refused");
		Map<String, String> f = fields(log.toString());
		assertEquals("http://api/x", f.get("url"));
		assertEquals("POST", f.get("method"));
		assertEquals("false", f.get("succ"));
		assertEquals("refused", f.get("response"));
		assertNotNull(f.get("jvm"));
		// The API log must stay on one line so that the same field split can read it.
		assertFalse(log.toString().contains("\n"));
	}
}
