/*
 * Runnable base for scheduled jobs that checks a system-property switch, times the subclass's
 * runTask() with a StopWatch, and logs start, duration and failure. Any Exception thrown by
 * runTask() is logged rather than passed on to the caller.
 */
package com.taldabex.framework.common.schedule;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;

/**
 * ScheduleTask基类
 */
public abstract class BaseScheduleTask implements Runnable {
    protected final Logger logger = Logger.getLogger(getClass());

    @Override
    public void run() {
        try {
            if (shouldTaskRun()) {
                StopWatch watch = new StopWatch();
                logger.info("Schedule Task [" + this.getClass() + "] start");
                watch.start();
                runTask();
                watch.stop();
                // getTime() is in milliseconds and integer division truncates, so 1999 ms is
                // logged as 1s.
                logger.info("Schedule Task [" + this.getClass() + "] finished, time = " + watch.getTime() / 1000 + "s");
            } else {
                logger.warn("switcher SCHEDULE_TASK_ENABLE is false");
            }
        } catch (Exception e) {
            logger.error("Schedule Task [" + this.getClass() + "] is failed", e);
        }
    }

    /**
     * Only the exact value "false", after trimming, disables the task; an unset property or
     * "FALSE" leaves it enabled.
     */
    protected boolean shouldTaskRun() {
        boolean scheduleTaskEnable = true;
        String sysProperty = StringUtils.trimToEmpty(System.getProperty("SCHEDULE_TASK_ENABLE"));
        if (StringUtils.equals(sysProperty, "false")) {
            scheduleTaskEnable = false;
        }
        return scheduleTaskEnable;
    }

    protected abstract void runTask() throws Exception;
}
