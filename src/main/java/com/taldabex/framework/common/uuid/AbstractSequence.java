/*
 * Subclasses supply the date format, the counter length and the leading parts. The two
 * getSequenceNo variants differ only in whether the number starts with getBizTypeNo or with
 * getFirstPart of the given type. Both take the time and counter from one pair of static fields
 * guarded by the class lock.
 */
package com.taldabex.framework.common.uuid;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sequence numbers: the first part, the version, the current time in the date format, then a
 * zero-padded counter of the third part's length, restarting at 0 with each new time, all passed
 * through getEncryptString.
 * The counter and its time are kept once for the JVM, so no two numbers, of any instance, are equal
 * within one JVM.
 */
public abstract class AbstractSequence {
	private static long counter;
	private static String lastTime = "";

	public abstract String getDateFormat();

	public abstract int getThirdPartLength();

	public abstract String getFirstPart(String bizTypeNo);

	public abstract String getEncryptString(String arg);

	public abstract String getBizTypeNo();

	public abstract String getVersionNo();

	public String getSequenceNo() {
		return getEncryptString(getBizTypeNo() + getVersionNo() + nextTimeAndCounter());
	}

	public String getSequenceNo(String bizTypeNo) {
		return getEncryptString(getFirstPart(bizTypeNo) + getVersionNo() + nextTimeAndCounter());
	}

	/**
	 * When the counter has wrapped within one time value, waits for the next one.
	 */
	private String nextTimeAndCounter() {
		// With a counter length of 4, max is 10,000, so the counter runs from 0 to 9,999 within
		// one time value.
		long max = (long) Math.pow(10, getThirdPartLength());
		synchronized (AbstractSequence.class) {
			String time = new SimpleDateFormat(getDateFormat()).format(new Date());
			if (time.equals(lastTime) && counter + 1 >= max) {
				// Spins on the clock, without sleeping, until the formatted time changes, holding
				// the lock the whole time.
				while (time.equals(lastTime)) {
					time = new SimpleDateFormat(getDateFormat()).format(new Date());
				}
			}
			// A new time value restarts the counter at 0; the same time value advances it by one.
			counter = time.equals(lastTime) ? counter + 1 : 0;
			lastTime = time;
			// The counter is zero-padded to the counter length, so with length 4 a counter of 7 is
			// written as 0007.
			return time + String.format("%0" + getThirdPartLength() + "d", counter);
		}
	}
}
