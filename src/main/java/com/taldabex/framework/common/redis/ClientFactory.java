/*
 * Builds a Config from configFile and picks the Client implementation from its cluster mode. Shard
 * and Sentinel both get a ShardedClient over a PoolFactory pool, Parallel gets a ParallelClient
 * and Cluster gets a ClusterClient.
 */
package com.taldabex.framework.common.redis;

import com.taldabex.framework.common.redis.config.Config;
import com.taldabex.framework.common.redis.config.ConfigBuilder;

/**
 * @description:只负责创建客户端对象
 */
public class ClientFactory
{

    public static Client getClient(String configFile)
    {
    	Client client = null;
        Config config = ConfigBuilder.build(configFile);
        switch (config.getCluster())
        {
            case Shard:
                client = new ShardedClient(PoolFactory.get(config, null));
                break;
            case Parallel:
                client = new ParallelClient(config);
                break;
            case Sentinel:
                client = new ShardedClient(PoolFactory.get(config, null));
                break;
            case Cluster:
            	client = new ClusterClient(config);
            	break;
            // Any other mode leaves client null, and callers receive that null.
            default:
                break;
        }
        return client;
    }

}
