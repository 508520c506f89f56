/*
 * Wraps Redis set commands for string keys and members through anonymous RedisCallbacks run by the
 * inherited redisTemplate. Each argument is serialized with the template's string serializer and
 * the boxed result is cast back. Each keys argument is serialized whole as one key name, so the
 * diff, intersection and union methods act on that single set. The three methods without Store
 * return only the size of the computed set. Only sMembers and sRem check that the key exists
 * first.
 */
package com.bellenor.core.nosql.redis.dao;

import com.bellenor.core.nosql.redis.base.RedisBaseServiceImpl;

import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.stereotype.Service;

@Service("com.bellenor.core.nosql.redis.dao.RedisSetDAOImpl")
public class RedisSetDAOImpl extends RedisBaseServiceImpl implements RedisSetDAO {

	/**
	 * Returns 1 when value is new and 0 when it is already present. Redis creates the set for a
	 * new key.
	 */
	@Override
	public long sAdd(final String key, final String value) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				return cnn.sAdd(keyBtye,valueBtye);
			}});
	}

	/**
	 * Redis reports 0 for an absent key, so no exists check is made.
	 */
	@Override
	public long sCard(final String key) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				return cnn.sCard(keyBtye);
			}});
	}

	/**
	 * With one key, the difference is that set's own members, so the result is its cardinality,
	 * for example 3 for {a, b, c}. The int size is widened to long so the later Long cast holds.
	 */
	@Override
	public long sDiff(final String keys) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(keys);
				return (long) cnn.sDiff(keyBtye).size();
			}});
	}
	/**
	 * Stores the result in d_key, replacing any earlier value there, and returns the number of
	 * members stored.
	 */
	@Override
	public long sDiffStore(final String d_key,final String keys) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] dkeyBtye = redisTemplate.getStringSerializer().serialize(d_key);
				byte[] keysBtye = redisTemplate.getStringSerializer().serialize(keys);
				return cnn.sDiffStore(dkeyBtye,keysBtye);
			}});
	}

	/**
	 * A single set intersects to itself, giving its size. It is widened to long for the same
	 * reason as in sDiff.
	 */
	@Override
	public long sInter(final String keys) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(keys);
				return (long) cnn.sInter(keyBtye).size();
			}});
	}

	/**
	 * Overwrites d_key with the result and returns its size.
	 */
	@Override
	public long sInterStore(final String d_key,final String keys) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] dkeyBtye = redisTemplate.getStringSerializer().serialize(d_key);
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(keys);
				return cnn.sInterStore(dkeyBtye,keyBtye);
			}});
	}

	/**
	 * Returns the size of the union, widened to long for the Long cast.
	 */
	@Override
	public long sUnion(final String keys) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(keys);
				return (long) cnn.sUnion(keyBtye).size();
			}});
	}

	/**
	 * Overwrites d_key with the result and returns the number of members stored.
	 */
	@Override
	public long sUnionStore(final String d_key,final String keys) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] dKeyBtye = redisTemplate.getStringSerializer().serialize(d_key);
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(keys);
				return cnn.sUnionStore(dKeyBtye,keyBtye);
			}});
	}

	/**
	 * Returns true only when value is in the set; an absent key counts as an empty set.
	 */
	@Override
	public Boolean sIsMember(final String key,final String value) throws Exception {
		return (Boolean)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				return cnn.sIsMember(keyBtye,valueBtye);
			}});
	}

	/**
	 * An absent key returns null, not an empty set. Otherwise the member bytes pass through the
	 * inherited deserializeSet.
	 */
	@Override
	public Set<String> sMembers(final String key) throws Exception {
		return (Set<String>)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if(cnn.exists(keyBtye))
					return deserializeSet(cnn.sMembers(keyBtye));
				return null;
			}});
	}

	/**
	 * Returns the number of members removed, which is 1 or 0 for a single value. An absent key
	 * returns 0 without running the command.
	 */
	@Override
	public long sRem(final String key,final String values) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valuesBtye = redisTemplate.getStringSerializer().serialize(values);
				if(cnn.exists(keyBtye))
					return cnn.sRem(keyBtye, valuesBtye);
				return 0L;
			}});
	}

}
