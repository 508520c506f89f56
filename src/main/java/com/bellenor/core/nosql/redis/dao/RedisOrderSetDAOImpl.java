/*
 * Wraps Redis sorted-set commands for string keys and members. Each method passes an anonymous
 * RedisCallback to the inherited redisTemplate, serializes its arguments with the template's
 * string serializer, and casts the boxed result back. The add, increment, count and range methods
 * call the command directly. The score, rank and removal methods first check that the key exists
 * and return 0.0 or -1 when it does not. Range results are converted back to strings by the
 * inherited deserializeSet.
 */
package com.bellenor.core.nosql.redis.dao;

import com.bellenor.core.nosql.redis.base.RedisBaseServiceImpl;

import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.stereotype.Service;

@Service("com.bellenor.core.nosql.redis.dao.RedisOrderSetDAOImpl")
public class RedisOrderSetDAOImpl extends RedisBaseServiceImpl implements RedisOrderSetDAO{

	/**
	 * Returns true when value is a new member and false when it already existed and only its score
	 * was updated.
	 */
	@Override
	public Boolean zAdd(final String key,final double score,final String value) throws Exception {
		return (Boolean)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				return cnn.zAdd(keyBtye,score,valueBtye);
			}});
	}

	/**
	 * Redis reports 0 for an absent key, so no exists check is made.
	 */
	@Override
	public long zCard(final String key) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				return cnn.zCard(keyBtye);
			}});
		
	}

	/**
	 * Both bounds are inclusive. With scores 1, 2 and 5, min 1 and max 2 gives 2.
	 */
	@Override
	public long zCount(final String key, final double min, final double max) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				return cnn.zCount(keyBtye,min,max);
			}});
	}

	/**
	 * Adds score to the member's current score and returns the new total. A missing member or key
	 * starts from 0, so an increment of 3 yields 3.0.
	 */
	@Override
	public double zIncrBy(final String key, final double score, final String value) throws Exception {
		return (Double)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				return cnn.zIncrBy(keyBtye,score,valueBtye);
			}});
	}

	/**
	 * Here min and max are inclusive rank positions, not scores, and negative values count from
	 * the end. So 0 and -1 return every member in ascending score order.
	 */
	@Override
	public Set<String> zRange(final String key, final long min, final long max) throws Exception {
		return (Set<String>)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				return deserializeSet(cnn.zRange(keyBtye, min, max));
			}});
	}

	/**
	 * Uses the same ranks as zRange but counts from the highest score, so 0 and 0 returns the
	 * top-scored member.
	 */
	@Override
	public Set<String> zRevRange(final String key, final long min, final long max) throws Exception {
		return (Set<String>)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				return deserializeSet(cnn.zRevRange(keyBtye, min, max));
			}});
	}

	/**
	 * Unlike zRange, min and max are inclusive score bounds, and members come back in ascending
	 * score order.
	 */
	@Override
	public Set<String> zRangeByScore(final String key, final double min, final double max) throws Exception {
		return (Set<String>)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				return deserializeSet(cnn.zRangeByScore(keyBtye, min, max));
			}});
	}

	/**
	 * Takes the same min and max score bounds as zRangeByScore but returns members from highest to
	 * lowest score.
	 */
	@Override
	public Set<String> zRevRangeByScore(final String key, final double min, final double max) throws Exception {
		return (Set<String>)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				return deserializeSet(cnn.zRevRangeByScore(keyBtye, min, max));
			}});
	}

	/**
	 * A result of 0.0 covers an absent key, an absent member and a stored score of zero alike. The
	 * null check keeps the unboxing of the cast result from failing.
	 */
	@Override
	public double zScore(final String key, final String value) throws Exception {
		return (Double)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				if(cnn.exists(keyBtye)) {
					Double score = cnn.zScore(keyBtye, valueBtye);
					// 成员不存在时同样返回 0.0
					return score != null ? score : 0.0;
				}
				return 0.0;
			}});
	}

	/**
	 * Ranks are zero-based in ascending score order, so the lowest score has rank 0. A result of
	 * -1 marks an absent key or member.
	 */
	@Override
	public long zRank(final String key, final String value) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				if(cnn.exists(keyBtye)) {
					Long rank = cnn.zRank(keyBtye,valueBtye);
					// 成员不存在时同样返回 -1
					return rank != null ? rank : -1L;
				}
				return -1L;
			}});
	}

	/**
	 * Returns 1 when the member was removed, 0 when it was not present, and -1 when the key is
	 * absent.
	 */
	@Override
	public long zRem(final String key, final String values) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(values);
				if(cnn.exists(keyBtye))
					return cnn.zRem(keyBtye,valueBtye);
				return -1L;
			}});
	}

	/**
	 * Removes members whose rank lies in min..max inclusive and returns the count removed. With
	 * five members, 0 and 1 remove the two lowest-scored. An absent key gives -1.
	 */
	@Override
	public long zRemRangeByRank(final String key, final long min, final long max) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if(cnn.exists(keyBtye))
					return cnn.zRemRange(keyBtye,min,max);
				return -1L;
			}});
	}

	/**
	 * Removes members with scores in min..max inclusive. A result of -1 means the key was absent,
	 * which differs from 0 for an existing set with no match.
	 */
	@Override
	public long zRemRangeByScore(final String key, final double min, final double max) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if(cnn.exists(keyBtye))
					return cnn.zRemRangeByScore(keyBtye,min,max);
				return -1L;
			}});
	}

}
