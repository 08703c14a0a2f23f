package com.taldabex.framework.common.cache;

import java.util.Date;

/**
 *  缓存API
 */
public interface CacheDataSource {
    /**
     * 根据KEY获取缓存数据 (需要强制类型转换)
     *
     * @param key
     * @return
     */
    public abstract Object get(String key);

    /**
     * 根据KEY获取缓存数据(泛型)<br/>
     * 注:建议使用
     *
     * @param key
     * @return
     */
    public abstract <T> T getT(String key);

    /**
     * 根据KEY获取long值<br/>
     *
     * @param key
     */
    public Long getLong(String key);

    /**
     * 根据KEY获取int值<br/>
     *
     * @param key
     */
    public Integer getInteger(String key);

    /**
     * 根据KEY获取boolean值<br/>
     *
     * @param key
     */
    public Boolean getBoolean(String key);

    /**
     * 将long[=]设置<br/>
     * 有效期为永久
     *
     * @param key
     * @param value
     */
    public void setLong(String key, Long value);

    /**
     * 将long[=]设置<br/>
     *
     * @param key
     * @param value
     * @param expire
     */
    public void setLong(String key, Long value, Date expire);

    /**
     * 将int[=]设置<br/>
     * 有效期为永久
     *
     * @param key
     * @param value
     */
    public void setInteger(String key, Integer value);

    /**
     * 将int[=]设置<br/>
     *
     * @param key
     * @param value
     * @param expire
     */
    public void setInteger(String key, Integer value, Date expire);

    /**
     * 将int[=]设置<br/>
     *
     * @param key
     * @param value
     * @param exptime 时间秒
     */
    public void setInteger(String key, Integer value, int exptime);

    /**
     * 将boolean[=]设置<br/>
     *
     * @param key
     * @param value
     */
    public void setBoolean(String key, Boolean value);

    /**
     * 将k-v存入cache缓存 <br/>
     * 有效期为永久
     *
     * @param key
     * @param value
     */
    public abstract void set(String key, Object value);

    /**
     * 将k-v存入cache缓存
     *
     * @param key
     * @param value
     * @param expire 有效期
     */
    public abstract void set(String key, Object value, Date expire);

    /**
     * 将k-v存入cache缓存
     *
     * @param key
     * @param value
     * @param expiretime 时间秒
     */
    public abstract void set(String key, Object value, int expiretime);

    /**
     * 根据KEY从缓存中删除
     *
     * @param key
     */
    public abstract void delete(String key);

    /**
     * 初始化计算值(将计数值强制为零)
     *
     * @param key
     */
    public abstract void initCount(String key);

    /**
     * 初始化计算值(计数器有效期)
     *
     * @param key
     * @param expire 有效期
     */
    public abstract void initCount(String key, Date expire);

    /**
     * 初始化计算值(初始化计数器，并设置有效期)
     *
     * @param key
     * @param initValue 初始化器值
     * @param expire    有效期
     */
    public abstract void initCount(String key, int initValue, Date expire);

    /**
     * 查找KEY对应的value，并加1
     *
     * @param key
     */
    public abstract long incr(String key);

    /**
     * 查找KEY对应的value，并加count
     *
     * @param key
     */
    public abstract long incr(String key, int count);

    /**
     * 获取KEY对应的value
     *
     * @param key
     */
    public abstract long getCount(String key);
}
