/*
 * Turns a properties file into a Config. build first loads the file, trying a file system path
 * before a classpath resource. buildConfig then reads the mode and timeouts first, because the
 * mode decides which host keys buildConnection parses. Hosts are found by matching key patterns
 * such as redis1.ip and pairing each match with its sibling .port key. Pool settings start from
 * fixed eviction defaults, and any redis.pool keys present override them. A file that cannot be
 * read only gives empty properties and an all-default Config, but a non-numeric number value
 * throws out of build.
 */
package com.taldabex.framework.common.redis.config;

import com.taldabex.framework.common.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;

public class ConfigBuilder {

	private static Properties getConfig(String configFile) {
		Properties properties = new Properties();
		try {
			Reader reader = null;
			File file = new File(configFile);
			// A path that exists but cannot be opened as a file, such as a directory, falls back
			// to the classpath lookup.
			if (file.exists()) {
				try {
					// 优先取文件系统文件
					reader = new FileReader(configFile);
				} catch (FileNotFoundException e) {
					// 取资源文件
					reader = new InputStreamReader(Config.class.getResourceAsStream("/" + configFile));
				}
			} else {
				// 取资源文件
				reader = new InputStreamReader(Config.class.getResourceAsStream("/" + configFile));
			}
			try {
				properties.load(reader);
			} finally {
				// The finally block closes the reader even when load throws.
				reader.close();
			}
		} catch (Exception ex) {
			// Read failures end up here, including a missing classpath resource, which leaves a
			// null stream. The caller then gets empty or partly loaded properties.
			LogUtil.getFrameworkLogger().error("Read redis config error :" + ex.getMessage(), ex);
		}
		return properties;
	}

	/**
	 * 哨兵
	 */
	private static List<SentinelConfig> getSentinelHostAndPortList(Properties properties) {
		// Only keys of the form sentinelN.ip start an entry. Its port and master names come from
		// sentinelN.port and sentinelN.mastername.
		Pattern p = Pattern.compile("sentinel[0-9]+\\.ip");
		List<SentinelConfig> list = new ArrayList<SentinelConfig>();
		// Properties iterates in hash order, so the lists built here need not follow the order of
		// the file.
		for (Object key : properties.keySet()) {
			Matcher m = p.matcher(key.toString());
			if (m.matches()) {
				// 柱子名称
				String clusterName = key.toString().split("\\.")[0];
				// An ip whose port is missing or empty is skipped silently. A port that is not a
				// number throws NumberFormatException out of build.
				if (StringUtils.isNotEmpty(properties.getProperty(clusterName + ".port"))) {
					int port = Integer.valueOf(properties.getProperty(clusterName + ".port"));
					HostAndPort hostAndPort = new HostAndPort(properties.getProperty(key.toString()), port);
					String masterName = properties.getProperty(clusterName + ".mastername");

					SentinelConfig sentinelConfig = new SentinelConfig();
					List<String> masterList = new ArrayList<String>();

					if (StringUtils.isNotEmpty(masterName)) {
						// Names are split on commas without trimming, so "a, b" gives "a" and "
						// b". A missing or empty mastername gives an empty list.
						String[] masters = masterName.split(",");
						for (String ma : masters) {
							masterList.add(ma);
						}
					}
					sentinelConfig.setMasterName(masterList);
					sentinelConfig.setHostAndPort(hostAndPort);
					list.add(sentinelConfig);
				}
			}
		}
		return list;
	}

	/**
	 * 分片
	 */
	private static List<HostAndPort> getHostAndPortList(Properties properties) {
		// Matches keys such as redis1.ip and redis12.ip, and the part before the dot locates the
		// port. For example, redis1.ip=host1 with redis1.port=6379 gives host1:6379.
		Pattern p = Pattern.compile("redis[0-9]+\\.ip");
		List<HostAndPort> list = new ArrayList<HostAndPort>();
		for (Object key : properties.keySet()) {
			Matcher m = p.matcher(key.toString());
			if (m.matches()) {
				// 柱子名称
				String clusterName = key.toString().split("\\.")[0];
				if (StringUtils.isNotEmpty(properties.getProperty(clusterName + ".port"))) {
					int port = Integer.valueOf(properties.getProperty(clusterName + ".port"));
					HostAndPort hostAndPort = new HostAndPort(properties.getProperty(key.toString()), port);
					list.add(hostAndPort);
				}
			}
		}
		return list;
	}

	/**
	 * 获取分库配置
	 */
	private static List<ParallelConnectConfig> getParallelConfig(Properties properties) {
		List<ParallelConnectConfig> list = new ArrayList<ParallelConnectConfig>();
		// The LinkedHashMap keeps the groups in the order in which each group's first key was
		// found.
		Map<String, ParallelConnectConfig> map = new LinkedHashMap<String, ParallelConnectConfig>();
		// A key such as parallel2.redis1.ip files its host under group parallel2. Each group
		// becomes one ParallelConnectConfig whose masterList holds that group's shards.
		Pattern p = Pattern.compile("parallel[0-9]+\\.redis[0-9]+\\.ip");
		for (Object key : properties.keySet()) {
			Matcher m = p.matcher(key.toString());
			if (m.matches()) {
				// 并列名称
				String parallelName = key.toString().split("\\.")[0];
				// 分片名称
				String clusterName = key.toString().split("\\.")[1];
				// The port key is read without a check for emptiness, so a missing one makes
				// Integer.valueOf throw NumberFormatException out of build.
				int port = Integer.valueOf(properties.getProperty(parallelName + "." + clusterName + ".port"));
				HostAndPort hostAndPort = new HostAndPort(properties.getProperty(key.toString()), port);
				if (map.containsKey(parallelName)) {
					ParallelConnectConfig parallelConfig = map.get(parallelName);
					parallelConfig.getMasterList().add(hostAndPort);
				} else {
					ParallelConnectConfig parallelConfig = new ParallelConnectConfig();
					List<HostAndPort> hostAndPortList = new ArrayList<HostAndPort>();
					hostAndPortList.add(hostAndPort);
					parallelConfig.setMasterList(hostAndPortList);
					map.put(parallelName, parallelConfig);
				}
			}
		}
		list.addAll(map.values());
		return list;
	}

	private static ConnectConfig buildConnection(Cluster cluster, Properties properties) {
		ConnectConfig config = new ConnectConfig();
		// Only the list for the chosen mode is filled, and the other two stay null.
		switch (cluster) {
		case Shard:
			config.setMasterList(getHostAndPortList(properties));
			break;
		// Cluster mode reads the same redisN keys as Shard mode.
		case Cluster:
			config.setMasterList(getHostAndPortList(properties));
			break;
		case Sentinel:
			config.setSentinelList(getSentinelHostAndPortList(properties));
			break;
		case Parallel:
			config.setParallelList(getParallelConfig(properties));
			break;
		}
		return config;
	}

	private static JedisPoolConfig buildPool(Properties properties) {
		// The fixed eviction values set next are only defaults. A redis.pool key for the same
		// setting further down replaces them.
		JedisPoolConfig poolConfig = new JedisPoolConfig();
		// 对象最小空闲时间（毫秒），超过后可被回收
		poolConfig.setMinEvictableIdleTimeMillis(600000);
		// 当回收扫描线程运行时，每次扫描多少个pool中的对象
		poolConfig.setNumTestsPerEvictionRun(5);
		// 回收扫描线程的间隔时间（毫秒）
		poolConfig.setTimeBetweenEvictionRunsMillis(60000);
		// Each setting is applied only when its key is present and not empty. maxActive maps to
		// the commons-pool maxTotal.
		if (StringUtils.isNotEmpty(properties.getProperty("redis.pool.maxActive"))) {
			poolConfig.setMaxTotal(Integer.valueOf(properties.getProperty("redis.pool.maxActive")));
		}
		if (StringUtils.isNotEmpty(properties.getProperty("redis.pool.maxIdle"))) {
			poolConfig.setMaxIdle(Integer.valueOf(properties.getProperty("redis.pool.maxIdle")));
		}
		if (StringUtils.isNotEmpty(properties.getProperty("redis.pool.minIdle"))) {
			poolConfig.setMinIdle(Integer.valueOf(properties.getProperty("redis.pool.minIdle")));
		}
		if (StringUtils.isNotEmpty(properties.getProperty("redis.pool.maxWait"))) {
			poolConfig.setMaxWaitMillis(Long.valueOf(properties.getProperty("redis.pool.maxWait")));
		}
		if (StringUtils.isNotEmpty(properties.getProperty("redis.pool.testOnBorrow"))) {
			// Boolean.valueOf treats any text other than "true", in any case, as false.
			poolConfig.setTestOnBorrow(Boolean.valueOf(properties.getProperty("redis.pool.testOnBorrow")));
		}

		if (StringUtils.isNotEmpty(properties.getProperty("redis.pool.testOnReturn"))) {
			poolConfig.setTestOnReturn(Boolean.valueOf(properties.getProperty("redis.pool.testOnReturn")));
		}
		if (StringUtils.isNotEmpty(properties.getProperty("redis.pool.minEvictableIdleTimeMillis"))) {
			poolConfig.setMinEvictableIdleTimeMillis(
					Long.valueOf(properties.getProperty("redis.pool.minEvictableIdleTimeMillis")));
		}
		if (StringUtils.isNotEmpty(properties.getProperty("redis.pool.timeBetweenEvictionRunsMillis"))) {
			poolConfig.setTimeBetweenEvictionRunsMillis(
					Long.valueOf(properties.getProperty("redis.pool.timeBetweenEvictionRunsMillis")));
		}
		if (StringUtils.isNotEmpty(properties.getProperty("redis.pool.numTestsPerEvictionRun"))) {
			poolConfig.setNumTestsPerEvictionRun(
					Integer.valueOf(properties.getProperty("redis.pool.numTestsPerEvictionRun")));
		}
		return poolConfig;
	}

	private static Config buildConfig(Properties properties) {
		Config config = new Config();
		// Only a missing key keeps the Shard default. An empty value still reaches Cluster.value,
		// matches no mode, and also gives Shard.
		if (null != properties.getProperty("redis.cluster")) {

			config.setCluster(Cluster.value(properties.getProperty("redis.cluster")));
		}
		if (StringUtils.isNotEmpty(properties.getProperty("redis.connectionTimeout"))) {
			config.setConnectionTimeout(Integer.valueOf(properties.getProperty("redis.connectionTimeout")));
		}
		if (StringUtils.isNotEmpty(properties.getProperty("redis.soTimeout"))) {
			config.setSoTimeout(Integer.valueOf(properties.getProperty("redis.soTimeout")));
		}

		// The mode must be settled before this call, because buildConnection uses it to choose
		// which keys to parse.
		config.setConnectionConfig(buildConnection(config.getCluster(), properties));
		config.setPoolConfig(buildPool(properties));

		return config;
	}

	/**
	 * Every call reads the file again and returns a new Config.
	 */
	public static Config build(String configFile) {
		return buildConfig(getConfig(configFile));
	}
}
