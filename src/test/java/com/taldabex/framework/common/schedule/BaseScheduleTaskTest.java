/*
 * Checks that a scheduled task runs its body unless SCHEDULE_TASK_ENABLE switches it off, and that
 * an exception from the body does not escape run.
 */
package com.taldabex.framework.common.schedule;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class BaseScheduleTaskTest {
	int runs;

	BaseScheduleTask task(final boolean fail) {
		return new BaseScheduleTask() {
			@Override
			protected void runTask() throws Exception {
				runs++;
				if (fail) {
					throw new IllegalStateException("task failed");
				}
			}
		};
	}

	@After
	public void enable() {
		// Cleared so that the property set in the test cannot switch off tasks in later tests.
		System.clearProperty("SCHEDULE_TASK_ENABLE");
	}

	@Test
	public void runsUnlessSwitchedOffAndSwallowsFailures() {
		task(false).run();
		assertEquals(1, runs);
		task(true).run();
		assertEquals(2, runs);
		// " false " with spaces switches the task off, as the count stays at 2. "FALSE" in
		// capitals still runs it, as the count reaches 3. So the value is trimmed but its case
		// must match.
		System.setProperty("SCHEDULE_TASK_ENABLE", " false ");
		task(false).run();
		assertEquals(2, runs);
		System.setProperty("SCHEDULE_TASK_ENABLE", "FALSE");
		task(false).run();
		assertEquals(3, runs);
	}
}
