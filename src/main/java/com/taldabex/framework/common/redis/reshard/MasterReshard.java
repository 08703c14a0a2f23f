/*
 * Copies Redis keys whose owning node changes when one consistent-hash shard list is replaced by
 * another, then lets the stale copies left on the old nodes expire. The constructor fills a map
 * from the type name that TYPE returns to a ReShard strategy that copies one key. reshard() walks
 * every key on every old node, asks a Sharded built over the new list which node owns the key now,
 * and hands each key that moves to the matching strategy. expire() repeats the same walk but only
 * sets a TTL on the moved keys, so calling it before reshard() would start the countdown on keys
 * not yet copied.
 */
package com.taldabex.framework.common.redis.reshard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.Tuple;
import redis.clients.util.Sharded;

public class MasterReshard{
	
	/**
	 * 重排前的分区列表
	 */
	private List<JedisShardInfo> 	oldShardInfo;
	/**
	 * 重排后的分区列表
	 */
	private List<JedisShardInfo> 	newShardInfo;
	/**
	 * 分区处理映射列表
	 */
	private Map<String,ReShard> 	shardMap = new HashMap<String,ReShard>();
	/**
	 * 读超时时间
	 */
	private int						READ_TIMEOUT = 5000;
	
	/**
	 * @param oldList 重排前的分区列表
	 * @param newList 重排后的分区列表
	 */
	public MasterReshard(List<JedisShardInfo> oldList,List<JedisShardInfo> newList){
		oldShardInfo = oldList;
		newShardInfo = newList;
		// A TTL of -1 means the key has no expiry and is copied with SET; a positive TTL is kept
		// with SETEX, so a TTL of 300 gives 300 seconds on the new node. Any other reply, such as
		// -2 for a key already gone, copies nothing.
		shardMap.put("string", new ReShard(){
			@Override
			public void move(String key,Jedis oldJedis,Jedis newJedis){
				long ttl = oldJedis.ttl(key);
				if( ttl == -1){
					newJedis.set(key, oldJedis.get(key));
				}else if(ttl > 0){
					newJedis.setex(key, (int)ttl, oldJedis.get(key));
				}
			}
		});
		// The target key is deleted first so that RPUSH rebuilds the list instead of appending to
		// an existing one; LRANGE 0 -1 reads the whole list in order.
		shardMap.put("list", new ReShard(){
			@Override
			public void move(String key,Jedis oldJedis,Jedis newJedis){
				newJedis.del(key);
				List<String> valueList = oldJedis.lrange(key, 0, -1);
				String[] values = new String[0];
				newJedis.rpush(key, valueList.toArray(values));
			}
		});
		// HMSET merges fields into any hash already on the target, without deleting it first.
		shardMap.put("hash", new ReShard(){
			@Override
			public void move(String key,Jedis oldJedis,Jedis newJedis){
				Map<String,String> map = oldJedis.hgetAll(key);
				newJedis.hmset(key, map);
			}
		});
		// Deleting first makes the target set equal to the source members.
		shardMap.put("set", new ReShard(){
			@Override
			public void move(String key,Jedis oldJedis,Jedis newJedis){
				newJedis.del(key);
				Set<String> sets = oldJedis.smembers(key);
				String[] values = new String[0];
				newJedis.sadd(key, sets.toArray(values));
			}
		});
		// LinkedHashMap keeps the ascending score order from ZRANGE, and ZADD writes each member
		// with its score.
		shardMap.put("zset", new ReShard(){
			@Override
			public void move(String key,Jedis oldJedis,Jedis newJedis){
				newJedis.del(key);
				Set<Tuple> sets = oldJedis.zrangeWithScores(key, 0l, -1l);
				Map<String,Double> map = new LinkedHashMap<String,Double>();
				for(Tuple tuple:sets){
					map.put(tuple.getElement(), tuple.getScore());
				}
				newJedis.zadd(key, map);
			}
		});
		// TYPE returns "none" when the key vanished between KEYS and TYPE, so there is nothing to
		// copy.
		shardMap.put("none", new ReShard(){
			@Override
			public void move(String key,Jedis oldJedis,Jedis newJedis){
				
			}
		});
	}
	
	/**
	 * Reads the key from the first connection and writes it to the second.
	 */
	interface ReShard{
		/**
		 * 移动key
		 * @param key			要移动的key
		 * @param fromJedis		从哪个接口拉出来
		 * @param toJedis		重新插入到哪个接口上
		 */
		public void move(String key,Jedis fromJedis,Jedis toJedis);
	}
	
	/**
	 * Host is compared ignoring case and port exactly; shard name and weight are ignored, so a
	 * node listed in both lists counts as the same place.
	 */
	private boolean compareShardInfo(JedisShardInfo oldInfo,JedisShardInfo newInfo){
		return oldInfo.getHost().equalsIgnoreCase(newInfo.getHost()) && oldInfo.getPort() == newInfo.getPort();
	}

	/**
	 * 对于已经失效但是依然留在旧的分区上的key 进行expire
	 * @param seconds
	 */
	public void expire(int seconds){
		Sharded<Jedis,JedisShardInfo> afterShard = new Sharded<Jedis,JedisShardInfo>(newShardInfo);
		for(JedisShardInfo shardInfo:oldShardInfo){
			Jedis jedis = new Jedis(shardInfo.getHost(), shardInfo.getPort(),READ_TIMEOUT);
			// KEYS * returns every key name of the node in a single reply.
			Set<String> set = jedis.keys("*");
			for(String key:set){
				// A key on node A that the new list maps to node C gets the TTL on A; a key still
				// mapped to A is left alone.
				if(!compareShardInfo(shardInfo,afterShard.getShardInfo(key))){
					jedis.expire(key, seconds);
				}
			}
			jedis.close();
		}
	}
	
	/**
	 * 进行 redis 重排
	 */
	public void reshard(){
		// getShard(key) yields this Sharded's connection to the new owner; those connections are
		// reused across keys and closed together after the loop.
		Sharded<Jedis,JedisShardInfo> afterShard = new Sharded<Jedis,JedisShardInfo>(newShardInfo);
		for(JedisShardInfo shardInfo:oldShardInfo){
			Jedis jedis = new Jedis(shardInfo.getHost(), shardInfo.getPort(),READ_TIMEOUT);
			Set<String> set = jedis.keys("*");
			for(String key:set){
				if(!compareShardInfo(shardInfo,afterShard.getShardInfo(key))){
					JedisShardInfo jedisInfo = afterShard.getShardInfo(key);
					// Gives names such as string, list, hash, set, zset or none.
					String keyType = jedis.type(key);
					System.out.println(key+"("+keyType+")--->"+shardInfo.getHost()+":"+String.valueOf(shardInfo.getPort())+"=>"+jedisInfo.getHost()+":"+String.valueOf(jedisInfo.getPort()));
					shardMap.get(keyType.toLowerCase()).move(key, jedis, afterShard.getShard(key));	
				}
			}
			jedis.close();
		}
		for(Jedis newJedis:afterShard.getAllShards()){
			newJedis.close();
		}
	}
	
	/**
	 * 查询key现在所在的jedisInfo位置
	 * @param key
	 */
	public JedisShardInfo query(String key){
		// Uses the old list, so the answer is where the key lived before resharding.
		Sharded<Jedis,JedisShardInfo> oldShard = new Sharded<Jedis,JedisShardInfo>(oldShardInfo);
		return oldShard.getShardInfo(key);
	}
	
	/**
	 * Old list of two nodes, new list of the same two plus a third; runs reshard, then a
	 * 7200-second expire.
	 */
	public void test(){
		List<JedisShardInfo> beforelist = new ArrayList<JedisShardInfo>();
		beforelist.add(new JedisShardInfo("10.37.253.74",6378));
		beforelist.add(new JedisShardInfo("10.37.253.74",6379));
		List<JedisShardInfo> afterlist = new ArrayList<JedisShardInfo>();
		afterlist.add(new JedisShardInfo("10.37.253.74",6378));
		afterlist.add(new JedisShardInfo("10.37.253.74",6379));
		afterlist.add(new JedisShardInfo("127.0.0.1",6379));
		MasterReshard reshard = new MasterReshard(beforelist,afterlist);
		reshard.reshard();
		reshard.expire(7200);
	}
	
	/**
	 * Prints the owner of one fixed key under a four-node list and under a two-node list, without
	 * reading or writing any key.
	 */
	public static void main(String[] args){
		List<JedisShardInfo> afterlist = new ArrayList<JedisShardInfo>();
		afterlist.add(new JedisShardInfo("10.37.5.110",6386));
		afterlist.add(new JedisShardInfo("10.37.5.110",6387));
		afterlist.add(new JedisShardInfo("10.37.5.125",6386));
		afterlist.add(new JedisShardInfo("10.37.5.125",6387));
		
		List<JedisShardInfo> beforlist = new ArrayList<JedisShardInfo>();
		
		beforlist.add(new JedisShardInfo("10.37.5.110",6386));
		beforlist.add(new JedisShardInfo("10.37.5.110",6387));
		
		Sharded<Jedis,JedisShardInfo> afterShard = new Sharded<Jedis,JedisShardInfo>(afterlist);
		Sharded<Jedis,JedisShardInfo> beforShard = new Sharded<Jedis,JedisShardInfo>(beforlist);
		
		String key = "BLOCK_QUEUE_TOPIC_sendGiftPackageMessage";
		
		JedisShardInfo afterInfo = afterShard.getShardInfo(key);
		JedisShardInfo beforInfo = beforShard.getShardInfo(key);
		
		System.out.println(key+"(befor)==>"+beforInfo.getHost()+":"+String.valueOf(beforInfo.getPort()));
		
		System.out.println(key+"(after)==>"+afterInfo.getHost()+":"+String.valueOf(afterInfo.getPort()));
		
	}

	/**
	 * 使用方式   	MasterReshard reshard reshard old:127.0.0.1:6379 new:10.33.255.105:6379
	 * 			MasterReshard reshard expire 7200 old:127.0.0.1:6379 new:10.33.255.105:6379
	 * 			MasterReshard reshard key test  old:127.0.0.1:6379 new:10.33.255.105:6379
	 * @param args
	 */
	public static void main1(String[] args) throws Exception{
		List<JedisShardInfo> oldList = new ArrayList<JedisShardInfo>();
		List<JedisShardInfo> newList = new ArrayList<JedisShardInfo>();
		// For reshard the shard specs start at args[1]; expire and key use args[1] as their
		// parameter, so specs start at 2.
		int beginIndex = 1;
		int expireTime = 7200;
		String key = "";
		
		if(args.length < 2){
			throw new Exception("未设置任何redis配置信息！ reshard  old:127.0.0.1:6379  new:127.0.0.1:6378  或者  expire  7200  old:127.0.0.1:6379  new:127.0.0.1:6378  ");
		}
		if(!(args[0].equalsIgnoreCase("reshard") || args[0].equalsIgnoreCase("expire") || args[0].equalsIgnoreCase("key"))){
			throw new Exception("当前仅支持 reshard和 expire ，key三种命令");
		}
		
		String command = args[0];
		if(command.equalsIgnoreCase("expire")){
			beginIndex = 2;
			// A non-numeric value throws NumberFormatException.
			expireTime = Integer.valueOf(args[1]);
		}
		if(command.equalsIgnoreCase("key")){
			beginIndex = 2;
			key = args[1];
		}
		for(int i = beginIndex;i < args.length;i++){
			// Each spec must split into exactly three parts, as in old:host:6379; the first part
			// chooses the list.
			String[] shardInfo = args[i].split(":");
			if(shardInfo.length != 3 || !(shardInfo[0].equalsIgnoreCase("old") || shardInfo[0].equalsIgnoreCase("new"))){
				throw new Exception("传入的格式不正确，格式为 (old,new):127.0.0.1:6379");
			}
			if(shardInfo[0].equalsIgnoreCase("old")){
				oldList.add(new JedisShardInfo(shardInfo[1],Integer.valueOf(shardInfo[2])));
			}else if(shardInfo[0].equalsIgnoreCase("new")){
				newList.add(new JedisShardInfo(shardInfo[1],Integer.valueOf(shardInfo[2])));
			}
		}
		try{
			MasterReshard reshard 	= new MasterReshard(oldList,newList);
			if(command.equalsIgnoreCase("reshard")){
				reshard.reshard();
				System.out.println("reshard 完成！");
			}else if(command.equalsIgnoreCase("expire")){
				reshard.expire(expireTime);
				System.out.println("expire 完成");
			}else if(command.equalsIgnoreCase("key")){
				JedisShardInfo info = reshard.query(key);
				System.out.println(key+" 位置 "+info.getHost()+":"+String.valueOf(info.getPort()));
				System.out.println("key 完成");
			}
		}catch(Exception ex){
			throw ex;
		}
	}
}
