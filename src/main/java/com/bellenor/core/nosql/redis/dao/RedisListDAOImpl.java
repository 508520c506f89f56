/*
 * Wraps Redis list commands for string keys and values. Each method hands an anonymous
 * RedisCallback to the inherited redisTemplate, which supplies a RedisConnection. The callback
 * serializes the arguments with the template's string serializer, runs one list command, and
 * returns a boxed result that the method casts back. Nine methods first check that the key exists
 * and, when it does not, return an empty string, 0 or null without running the command; the five
 * push and set methods skip that check.
 */
package com.bellenor.core.nosql.redis.dao;

import com.bellenor.core.nosql.redis.base.RedisBaseServiceImpl;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisListCommands;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.stereotype.Service;

@Service("com.bellenor.core.nosql.redis.dao.RedisListDAOImpl")
public class RedisListDAOImpl extends RedisBaseServiceImpl implements RedisListDAO {

	/**
	 * Reads the element at index, where Redis counts negative indexes from the tail, so -1 is the
	 * last element. A missing key gives an empty string.
	 */
	@Override
	public String lIndex(final String key, final long index) throws Exception {
		return (String)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if(cnn.exists(keyBtye))
				return redisTemplate.getStringSerializer().deserialize(cnn.lIndex(keyBtye, index));
				return "";
			}});
	}

	/**
	 * Inserts d_value next to the first element equal to s_value. Redis returns the new length, or
	 * -1 when s_value is absent from the list. This method returns 0 when the key does not exist.
	 */
	@Override
	public long lInseart(final String key, final String position, 
			final String s_value, final String d_value)
			throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] sValueBtye = redisTemplate.getStringSerializer().serialize(s_value);
				byte[] dValueBtye = redisTemplate.getStringSerializer().serialize(d_value);
				// The position defaults to BEFORE and the comparison ignores case. "AFTER"
				// lowercases to "after" and selects AFTER, while "middle" matches neither branch
				// and stays BEFORE. A null position throws NullPointerException at toLowerCase.
				RedisListCommands.Position pos=RedisListCommands.Position.BEFORE;
				if("before".equals(position.toLowerCase())){
					pos = RedisListCommands.Position.BEFORE;
				}else if("after".equals(position.toLowerCase())){
					pos = RedisListCommands.Position.AFTER;
				}
				if(cnn.exists(keyBtye))
					return cnn.lInsert(keyBtye, pos, sValueBtye, dValueBtye);
				return 0L;
			}});
	}

	/**
	 * Returns the list length, or 0 for an absent key. The cast Long is unboxed into the primitive
	 * return value.
	 */
	@Override
	public long lLen(final String key) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)
					throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if(cnn.exists(keyBtye))
					return cnn.lLen(keyBtye);
				return 0L;
			}
			
		});	
	}

	/**
	 * Removes and returns the head element. An absent key returns an empty string without running
	 * LPOP.
	 */
	@Override
	public String lPop(final String key) throws Exception {
		return (String)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)
					throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if(cnn.exists(keyBtye))
					return redisTemplate.getStringSerializer().deserialize(cnn.lPop(keyBtye));
				return "";
			}});
	}

	/**
	 * Runs without an exists check, so Redis creates the list for a new key. The result is the
	 * length after the push, which is 1 for a new key.
	 */
	@Override
	public long lPush(final String key, final String value)
			throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				return cnn.lPush(keyBtye,valueBtye);
			}});
	}

	/**
	 * Redis prepends only when the list already exists and returns 0 otherwise, so no exists check
	 * is needed.
	 */
	@Override
	public long lPushX(final String key, final String value) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				return cnn.lPushX(keyBtye,valueBtye);
			}});
	}

	/**
	 * Indexes are inclusive and negative ones count from the tail, so 0 and -1 return the whole
	 * list. An absent key returns null.
	 */
	@Override
	public List<String> lRange(final String key, final long start, 
			final long end)
			throws Exception {
		return (List<String>)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if(cnn.exists(keyBtye))
					return deserializeList(cnn.lRange(keyBtye, start, end));
				return null;
			}});
	}

	/**
	 * A positive count removes matches from the head, a negative count from the tail, and zero
	 * removes all matches. For [a, b, a], count 1 and value a removes the first a and returns 1.
	 */
	@Override
	public long lRem(final String key, final long count, 
			final String value)
			throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				if(cnn.exists(keyBtye))
					return cnn.lRem(keyBtye,count,valueBtye);
				return 0L;
			}});
	}

	/**
	 * Runs without an exists check. Redis rejects a missing key or an out-of-range index with an
	 * error, which reaches the caller as an exception from the template.
	 */
	@Override
	public void lSet(final String key, final long index, 
			final String value) throws Exception {
		redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				cnn.lSet(keyBtye, index,valueBtye);
				return null;
			}});
	}

	/**
	 * Keeps only the elements from start to end inclusive. An absent key is left alone, and
	 * nothing is returned in either case.
	 */
	@Override
	public void lTrim(final String key, final long start, final long end) 
			throws Exception {
		redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if(cnn.exists(keyBtye))
					cnn.lTrim(keyBtye, start,end);
				return null;
			}});
	}

	/**
	 * The tail counterpart of lPop: it returns an empty string for an absent key.
	 */
	@Override
	public String rPop(final String key) throws Exception {
		return (String)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if(cnn.exists(keyBtye))
					return redisTemplate.getStringSerializer().deserialize(cnn.rPop(keyBtye));
				return "";
			}});
	}

	@Override
	public long rPush(final String key, final String value) throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				return cnn.rPush(keyBtye,valueBtye);
			}});
	}

	/**
	 * Appends only to an existing list, and Redis returns 0 otherwise; rPush creates the list
	 * instead.
	 */
	@Override
	public long rPushX(final String key, final String value)
			throws Exception {
		return (Long)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				return cnn.rPushX(keyBtye,valueBtye);
			}});
	}

	/**
	 * Moves the tail of s_key to the head of d_key in one command and returns the moved element.
	 * Only the source key is checked, and passing the same key twice rotates the list by one.
	 */
	@Override
	public String rPopLPush(final String s_key, final String d_key) 
			throws Exception {
		return (String)redisTemplate.execute(new RedisCallback<Object>(){

			@Override
			public Object doInRedis(RedisConnection cnn)throws DataAccessException {
				//默认序列化format
				byte[] sKeyBtye = redisTemplate.getStringSerializer().serialize(s_key);
				byte[] dKeyBtye = redisTemplate.getStringSerializer().serialize(d_key);
				if(cnn.exists(sKeyBtye))
					return redisTemplate.getStringSerializer().deserialize(cnn.rPopLPush(sKeyBtye,dKeyBtye));
				return "";
			}});
	}

}
