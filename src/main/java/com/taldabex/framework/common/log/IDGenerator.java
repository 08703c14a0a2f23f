package com.taldabex.framework.common.log;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility to create an identifier or sequence ID for following events.
 * 
 */
public final class IDGenerator {

    /**
     * Name based generator, MD5 is used to hash the name.
     * 
     * @param salt name
     * @return str
     */
    public static final String generateWithSalt(final String salt) {
        // The same salt always gives the same UUID, because it is derived from the salt bytes.
        return UUID.nameUUIDFromBytes(salt.getBytes()).toString();
    }

    public static final String generate() {
        return UUID.randomUUID().toString();
    }

    /**
     * 唯一序列号 相比UUD更低消耗、更有序(get时间戳，time millis * 1000000 + sequence)
     * 
     * @return
     */
    public static final String generateWithSeq() {
        // Millis times 1000000 plus the counter: millis 1000 and counter 5 give "1000000005".
        return Long.toString(System.currentTimeMillis() * SEQUENCE_SEED + SEQUENCE.incrementAndGet());
    }

    private static final int SEQUENCE_SEED = 1000000;

    private static final AtomicLong SEQUENCE = new AtomicLong(1);
}
