/*
 * Gives the cache clients shared timing, trace logging and typed reads. A subclass marks the start
 * of a command on a LogFoot with doBeforeService, runs the command, then passes the outcome to
 * doAferService. doAferService builds a trace record named Class.method, adds the elapsed time and
 * either the result or the exception, and writes it to the trace logger. The typed getters read
 * through the subclass's get and parse the text it returns.
 */
package com.taldabex.framework.common.cache;

import com.taldabex.framework.common.log.LogFoot;
import com.taldabex.framework.common.log.LogUtil;
import com.taldabex.framework.common.log.pattern.LogBuilder;
import com.taldabex.framework.common.log.pattern.TraceLog;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Base of the cache clients: writes one trace line per cache call, and reads the typed values
 * that the setters store as text.
 */
public abstract class AbstractCacheDataSource implements CacheDataSource
{

    protected void doBeforeService(LogFoot logFoot)
    {
        logFoot.setStartTime(System.currentTimeMillis());
    }

    /**
     * On success resultOrException is the call's result, on failure the exception it threw.
     */
    protected void doAferService(LogFoot logFoot, String method, boolean success, Object[] args, Object resultOrException)
    {
        // Elapsed time counts from the start time that doBeforeService set; if that call is
        // skipped, it counts from the LogFoot's construction.
        long elapsedTime = System.currentTimeMillis() - logFoot.getStartTime();
        TraceLog traceLog = LogBuilder.buildTraceLog(getClass().getSimpleName() + "." + method, args);
        LogBuilder.traceStep(traceLog, logFoot.getType());
        if (success) {
            LogBuilder.buildSuccessTraceLog(traceLog, elapsedTime, resultOrException);
        } else {
            // On failure the last argument must be a Throwable, or this cast throws
            // ClassCastException.
            Throwable e = (Throwable) resultOrException;
            LogBuilder.buildExceptionTraceLog(traceLog, elapsedTime, "cache command error! command:" + method + "," + e.getMessage(), e);
        }
        LogUtil.getTraceLogger().info(traceLog.toString());
    }

    @Override
    public Long getLong(String key)
    {
        Object value = get(key);
        // A missing key gives null, and text that is not a number makes NumberUtils.createLong
        // throw NumberFormatException.
        return value == null ? null : NumberUtils.createLong(value.toString());
    }

    @Override
    public Integer getInteger(String key)
    {
        Object value = get(key);
        return value == null ? null : NumberUtils.createInteger(value.toString());
    }

    @Override
    public Boolean getBoolean(String key)
    {
        Object value = get(key);
        // Only "true", in any case, gives true; any other text, such as "1", gives false.
        return value == null ? null : Boolean.valueOf(value.toString());
    }
}
