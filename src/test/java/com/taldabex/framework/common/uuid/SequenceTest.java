/*
 * Checks the sequence numbers of OrderNo and OrderDealFlowNo: that they follow their pattern, and
 * that none repeat, whether drawn many times in a row or from fresh instances.
 */
package com.taldabex.framework.common.uuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SequenceTest {

	@Test
	public void orderNumbersHaveTheirFormAndNeverRepeat() {
		OrderNo orderNo = OrderNo.getInstance();
		Set<String> numbers = new HashSet<String>();
		// 20000 is more than a four-digit counter can hold, so uniqueness must also come from the
		// timestamp moving on.
		for (int i = 0; i < 20000; i++) {
			numbers.add(orderNo.getSequenceNo());
		}
		assertEquals(20000, numbers.size());
		// type 00, version 2, yyMMddHHmmssSSS, a four-digit counter
		assertTrue(numbers.iterator().next().matches("002\\d{15}\\d{4}"));
		// A type code passed in replaces the leading 00; the rest is the version digit 2 followed
		// by 19 digits.
		assertTrue(orderNo.getSequenceNo("31").matches("312\\d{19}"));

		OrderDealFlowNo flowNo = new OrderDealFlowNo();
		flowNo.setBizTypeNo("08");
		// OrderDealFlowNo puts an underscore between its type and the version digit.
		assertTrue(flowNo.getSequenceNo().matches("08_2\\d{19}"));
		assertTrue(flowNo.getSequenceNo("09").matches("09_2\\d{19}"));
	}

	@Test
	public void numbersFromSeveralInstancesOfOneTypeNeverRepeat() {
		Set<String> numbers = new HashSet<String>();
		for (int i = 0; i < 2000; i++) {
			// Each round makes two new instances, so uniqueness cannot rest on one instance's own
			// counter.
			numbers.add(new OrderDealFlowNo().getSequenceNo());
			numbers.add(new OrderDealFlowNo().getSequenceNo());
		}
		assertEquals(4000, numbers.size());
	}
}
