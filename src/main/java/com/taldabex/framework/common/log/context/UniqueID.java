package com.taldabex.framework.common.log.context;

import com.taldabex.framework.common.util.IPAddrUtil;
import com.taldabex.framework.common.util.MD5Util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class UniqueID{
     
     private static final Random random = new SecureRandom();
     private static final AtomicLong sequenceID = new AtomicLong(1);
     private static final int seed=99999;
     
    /**
     * Description: 获取唯一ID（本机地址、线程与时间拼接后取MD5）
     * @return Uuid 
     */
     public static String getUniqueID(){
        StringBuffer sb = new StringBuffer();   
        long t = System.currentTimeMillis() ;
        // Adds 0 to 99998 ms of random offset. The counter is joined on its own, so two calls in
        // one JVM always differ.
        t += random.nextInt(seed);
        
        sb.append(IPAddrUtil.localAddress());
        sb.append("-");
        sb.append(Thread.currentThread().hashCode());
        sb.append("-");
        sb.append(t);
        sb.append("-");
        sb.append(sequenceID.incrementAndGet());
        // Local address, thread hash, offset time and counter joined by "-" and hashed to MD5.
        return MD5Util.md5(sb.toString());
     }
     
}
