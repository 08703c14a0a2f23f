/*
 * Implements the cache API on top of an xmemcached MemcachedClient injected through setMemcache.
 * Every operation builds a LogFoot tagged RESOURCE_MC, calls doBeforeService, makes one client
 * call, then calls doAferService with the method name, the arguments and either the result or the
 * caught exception. No exception escapes: failures are logged and reads fall back to null, 0 or
 * -1. Numbers and booleans are stored as text, so counters written by initCount and the set
 * helpers can be raised with incr and read back by getCount.
 */
package com.taldabex.framework.common.cache;

import com.taldabex.framework.common.log.LogFoot;
import com.taldabex.framework.common.log.LogTypeEnum;
import com.taldabex.framework.common.util.DateUtil;

import java.util.Date;

import net.rubyeye.xmemcached.MemcachedClient;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * memcache 客户端工具类 使用 xmemcache 作为client
 */
public class MemCacheDataSource extends AbstractCacheDataSource
{

    /**
     * Failures are logged here at error level, except getCount, which logs a warning that includes
     * the key.
     */
    private static Logger log = Logger.getLogger(MemCacheDataSource.class);

    /**
     * Must be set before any operation; every method uses it inside its try block, so an unset
     * client surfaces as a caught NullPointerException and the fallback result.
     */
    private MemcachedClient memcache;

    @Override
    public Object get(String key)
    {
        // Stays null when the key is missing or the lookup throws, so callers cannot tell a miss
        // from a failure.
        Object result = null;
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            result = this.memcache.get(key);
            doAferService(logFoot, "get", true, new Object[] {key}, result);
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "get", false, new Object[] {key}, e);
            result = null;
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getT(String key)
    {
        T tt = null;
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try{
            doBeforeService(logFoot);
            // The cast is unchecked and erased, so a stored value of the wrong type is not caught
            // here; it fails with ClassCastException at the caller's assignment.
            tt=(T) this.memcache.get(key);
            doAferService(logFoot, "getT", true, new Object[] {key}, tt);
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "getT", false, new Object[] {key}, e);
            tt = null;
        }
        return tt;
    }

    @Override
    public void set(String key, Object value)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // Expiry 0 is memcached's never-expire value, matching the permanent lifetime the
            // interface promises.
            boolean result = this.memcache.set(key, 0, value);
            doAferService(logFoot, "set", true, new Object[] {key, value}, result);
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "set", false, new Object[] {key, value}, e);
        }
    }

    @Override
    public void set(String key, Object value, Date expire)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // The expiry is whatever DateUtil.getTimeBetweenDates derives from now to the given
            // date; the client's boolean result only goes to the log hook.
            boolean result = this.memcache.set(key, DateUtil.getTimeBetweenDates(new Date(), expire), value);
            doAferService(logFoot, "set", true, new Object[] { key, value, expire }, result);
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "set", false, new Object[] { key, value, expire }, e);
        }

    }

    @Override
    public void set(String key, Object value, int expiretime)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // expiretime reaches the client unchanged, in seconds as the interface documents; 0
            // means no expiry.
            boolean result = this.memcache.set(key, expiretime, value);
            doAferService(logFoot, "set", true, new Object[] { key, value, expiretime }, result);
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "set", false, new Object[] { key, value, expiretime }, e);
        }
    }

    @Override
    public void delete(String key)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // A false result, such as for an absent key, is only logged and never reported to the
            // caller.
            boolean result = this.memcache.delete(key);
            doAferService(logFoot, "delete", true, new Object[] { key }, result);
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "delete", false, new Object[] { key }, e);
        }
    }

    @Override
    public void initCount(String key)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // The counter is stored as the string "0", not an Integer, because memcached incr
            // works only on decimal text values and getCount casts the stored value to String.
            boolean result = this.memcache.set(key, 0, Integer.toString(0));
            doAferService(logFoot, "initCount", true, new Object[] { key }, result);
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "initCount", false, new Object[] { key }, e);
        }

    }

    @Override
    public void initCount(String key, Date expire)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // Delegates with initial value 0; the nested call runs its own hooks and catches its
            // own exceptions, so this catch is reached only if the hooks here throw.
            initCount(key, 0, expire);
            doAferService(logFoot, "initCount", true, new Object[] { key, expire }, "sucess");
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "initCount", false, new Object[] { key, expire }, e);
        }

    }

    @Override
    public void initCount(String key, int initValue, Date expire)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // Example: initValue 5 stores "5" under key, so a later incr(key, 2) yields 7 and
            // getCount returns 7.
            this.memcache.set(key, DateUtil.getTimeBetweenDates(new Date(), expire), Integer.toString(initValue));
            doAferService(logFoot, "initCount", true, new Object[] { key, initValue, expire }, "sucess");
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "initCount", false, new Object[] { key, initValue, expire }, e);
        }
    }

    @Override
    public long incr(String key)
    {
        long result = 0;
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // Delegates with step 1; that call already swallows client errors and returns 0, so a
            // 0 here can mean failure as well as a real count.
            result = incr(key, 1);
            doAferService(logFoot, "incr", true, new Object[] { key }, result);
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "incr", false, new Object[] { key }, e);
            result = 0;
        }
        return result;
    }

    @Override
    public long incr(String key, int count)
    {
        long result = 0;
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // Relies on the key holding a decimal string, as written by initCount or one of the
            // set helpers.
            result = this.memcache.incr(key, count);
            doAferService(logFoot, "incr", true, new Object[] { key, count }, result);
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "incr", false, new Object[] { key, count }, e);
            result = 0;
        }
        return result;
    }

    @Override
    public long getCount(String key)
    {
        long result = 0l;
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // NumberUtils.toLong returns the default -1 for a null string (missing key) or a
            // non-numeric one, and a non-String value throws ClassCastException, which the catch
            // also maps to -1. Example: a stored "42" gives 42, while an absent key gives -1.
            result = NumberUtils.toLong((String) this.memcache.get(key), -1l);// 返回类型(String)
            doAferService(logFoot, "getCount", true, new Object[] { key }, result);
        } catch (Exception e)
        {
            log.warn("get count key:" + key + ",error:" + e.getMessage());
            doAferService(logFoot, "getCount", false, new Object[] { key }, e);
            result = -1l;
        }
        return result;
    }

    @Override
    public void setLong(String key, Long value)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // Stored as text (12L becomes "12") so that getCount and incr can use it; a null value
            // throws NullPointerException here, which is caught and only logged.
            this.memcache.set(key, 0, value.toString());
            doAferService(logFoot, "setLong", true, new Object[] { key, value }, "sucess");
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "setLong", false, new Object[] { key, value }, e);
        }
    }

    @Override
    public void setInteger(String key, Integer value, int exptime)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // exptime goes to the client as is, in seconds per the interface.
            this.memcache.set(key, exptime, value.toString());
            doAferService(logFoot, "setInteger", true, new Object[] { key, value }, "sucess");
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "setInteger", false, new Object[] { key, value }, e);
        }
    }

    @Override
    public void setInteger(String key, Integer value)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            this.memcache.set(key, 0, value.toString());
            doAferService(logFoot, "setInteger", true, new Object[] { key, value }, "sucess");
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "setInteger", false, new Object[] { key, value }, e);

        }
    }

    @Override
    public void setBoolean(String key, Boolean value)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // Stored as "true" or "false", so reading it back through get returns that string, not
            // a Boolean.
            this.memcache.set(key, 0, value.toString());
            doAferService(logFoot, "setBoolean", true, new Object[] { key, value }, "sucess");

        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "setBoolean", false, new Object[] { key, value }, e);
        }
    }

    @Override
    public void setLong(String key, Long value, Date expire)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            // The expiry is derived from now to the given date, the same way as in set with a
            // date.
            this.memcache.set(key, DateUtil.getTimeBetweenDates(new Date(), expire), value.toString());
            doAferService(logFoot, "setLong", true, new Object[] { key, value, expire }, "sucess");
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "setLong", false, new Object[] { key, value, expire }, e);
        }
    }

    @Override
    public void setInteger(String key, Integer value, Date expire)
    {
        LogFoot logFoot = new LogFoot(LogTypeEnum.RESOURCE_MC.getValue());
        try {
            doBeforeService(logFoot);
            this.memcache.set(key, DateUtil.getTimeBetweenDates(new Date(), expire), value.toString());
            doAferService(logFoot, "setInteger", true, new Object[] { key, value, expire }, "sucess");
        } catch (Exception e) {
            log.error(e.getMessage());
            doAferService(logFoot, "setInteger", false, new Object[] { key, value, expire }, e);
        }
    }

    public MemcachedClient getMemcache()
    {
        return memcache;
    }

    public void setMemcache(MemcachedClient memcache)
    {
        this.memcache = memcache;
    }
}
