/*
 * Runs the match validators directly with the rule annotations read off the Form fields, as a
 * caller would. Valid values must return true, and invalid ones must throw ServiceException with
 * code 400 and the expected message. Check and of wrap a call that throws checked exceptions into
 * a Runnable, passing runtime exceptions through so refused can catch the ServiceException.
 */
package com.taldabex.framework.common.smart.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldabex.framework.common.exception.ServiceException;
import com.taldabex.framework.common.smart.validate.match.AbstractMatchValidate;
import com.taldabex.framework.common.smart.validate.match.MatchMaxCollectionsSizeValidate;
import com.taldabex.framework.common.smart.validate.match.MatchNotNullValidate;
import com.taldabex.framework.common.smart.validate.match.MatchRegexpValidate;
import com.taldabex.framework.common.smart.validate.rule.MaxCollectionsSizeValidate;
import com.taldabex.framework.common.smart.validate.rule.NotNullValidate;
import com.taldabex.framework.common.smart.validate.rule.RegexpValidate;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ValidatorsTest {

	@Validate
	static class Form {
		@NotNullValidate(name = "姓名")
		String name;
		@RegexpValidate(pattern = "1\\d{10}", message = "bad mobile")
		String mobile;
		@MaxCollectionsSizeValidate(size = 2)
		Object tags;
	}

	/** Runs the validator with the annotation on the field, as a caller reads it. */
	static <T extends Annotation> boolean check(AbstractMatchValidate<T> validate, Class<T> rule, String field, Object value) throws Exception {
		// The field's name is passed as the name the validator puts in messages, as in
		// "tags的大小不能大于2".
		Field f = Form.class.getDeclaredField(field);
		return validate.validate(f.getAnnotation(rule), f.getName(), value);
	}

	static void refused(String message, Runnable check) {
		// fail throws an AssertionError, which is not a ServiceException, so it escapes the catch
		// and fails the test when nothing was refused.
		try {
			check.run();
			fail(message);
		} catch (ServiceException expected) {
			assertEquals(400, expected.getCode());
			assertEquals(message, expected.getMessage());
		}
	}

	interface Check {
		boolean run() throws Exception;
	}

	static Runnable of(Check check) {
		return () -> {
			try {
				check.run();
			} catch (RuntimeException e) {
				// Runtime exceptions are rethrown unchanged so a ServiceException reaches refused.
				// Checked ones become an IllegalStateException, which refused does not catch.
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	@Test
	public void validValuesPassAndInvalidOnesAreRefused() throws Exception {
		MatchNotNullValidate notNull = new MatchNotNullValidate();
		MatchRegexpValidate regexp = new MatchRegexpValidate();
		MatchMaxCollectionsSizeValidate maxSize = new MatchMaxCollectionsSizeValidate();
		assertTrue(check(notNull, NotNullValidate.class, "name", "x"));
		assertTrue(check(regexp, RegexpValidate.class, "mobile", "13800000000"));
		assertTrue(check(maxSize, MaxCollectionsSizeValidate.class, "tags", Arrays.asList(1, 2)));
		// The size limit of 2 applies to collections, maps and arrays alike. A one-entry map
		// passes, and so does null.
		assertTrue(check(maxSize, MaxCollectionsSizeValidate.class, "tags", Collections.singletonMap(1, 2)));
		assertTrue(check(maxSize, MaxCollectionsSizeValidate.class, "tags", new String[2]));
		assertTrue(check(maxSize, MaxCollectionsSizeValidate.class, "tags", null));

		// A blank " " counts as missing. The message is the annotation's name followed by a fixed
		// suffix.
		refused("姓名为必填项", of(() -> check(notNull, NotNullValidate.class, "name", " ")));
		refused("bad mobile", of(() -> check(regexp, RegexpValidate.class, "mobile", "138")));
		// null fails the regexp check, while the size check accepted null.
		refused("bad mobile", of(() -> check(regexp, RegexpValidate.class, "mobile", null)));
		List<Integer> three = Arrays.asList(1, 2, 3);
		refused("tags的大小不能大于2", of(() -> check(maxSize, MaxCollectionsSizeValidate.class, "tags", three)));
		refused("tags的大小不能大于2", of(() -> check(maxSize, MaxCollectionsSizeValidate.class, "tags", new String[3])));
		// A primitive int[] is measured like an object array, so length 3 is refused.
		refused("tags的大小不能大于2", of(() -> check(maxSize, MaxCollectionsSizeValidate.class, "tags", new int[3])));
		// Any other type is refused with a fixed message rather than a size message.
		refused("MaxCollectionSizeValidate only support  Collection, Map, Array", of(() -> check(maxSize, MaxCollectionsSizeValidate.class, "tags", "text")));
	}
}
