/*
 * Checks the forms and uniqueness of the ids from IDGenerator and UniqueID, that salted ids depend
 * only on their salt, and that RepeatLogUtil spots a repeated request. Each generator is called
 * 2000 times, and a set of the results must keep all 2000, so no id repeats within the run.
 */
package com.taldabex.framework.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taldabex.framework.common.log.context.UniqueID;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class IDGeneratorTest {

	@Test
	public void idsHaveTheirFormsAndDoNotRepeat() {
		Set<String> random = new HashSet<String>();
		Set<String> sequence = new HashSet<String>();
		Set<String> unique = new HashSet<String>();
		long before = System.currentTimeMillis();
		for (int i = 0; i < 2000; i++) {
			random.add(IDGenerator.generate());
			sequence.add(IDGenerator.generateWithSeq());
			unique.add(UniqueID.getUniqueID());
		}
		assertEquals(2000, random.size());
		assertEquals(2000, sequence.size());
		assertEquals(2000, unique.size());
		// A 4 leading the third group is the version digit of a random UUID.
		assertTrue(random.iterator().next().matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertTrue(unique.iterator().next().matches("[0-9a-f]{32}"));
		long seq = Long.parseLong(sequence.iterator().next());
		// Dividing by 1,000,000 must give a millisecond time between the start of the loop and
		// now. So the id is that time followed by six lower digits; for example, 5000000042 /
		// 1000000 = 5000.
		assertTrue(seq / 1000000 >= before && seq / 1000000 <= System.currentTimeMillis());
	}

	@Test
	public void saltedIdsFollowTheSalt() {
		assertEquals(IDGenerator.generateWithSalt("order-1"), IDGenerator.generateWithSalt("order-1"));
		assertNotEquals(IDGenerator.generateWithSalt("order-1"), IDGenerator.generateWithSalt("order-2"));
		// Version digit 3 marks a name-based UUID (MD5 of the name), which is why the same salt
		// always gives the same id.
		assertTrue(IDGenerator.generateWithSalt("order-1").matches("[0-9a-f]{8}-[0-9a-f]{4}-3.*"));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void repeatedRequestIsSeenWithinFiveSeconds() {
		// The first check of a request id and action is false and the second is true. The same id
		// with a different action is false again, so repeats are keyed on both values.
		assertEquals(false, RepeatLogUtil.checkRepeatRequest("req-1", "pay"));
		assertEquals(true, RepeatLogUtil.checkRepeatRequest("req-1", "pay"));
		assertEquals(false, RepeatLogUtil.checkRepeatRequest("req-1", "refund"));
	}
}
