/*
 * Implements hash-field operations on top of RedisBaseServiceImpl, inheriting its redisTemplate
 * and its serialize/deserialize helpers. Every method serializes the key, field and value strings
 * to bytes, runs one RedisCallback, and converts byte replies back to Strings, Sets, Lists or Maps
 * through the inherited helpers. Several reads first check that the key or field exists and return
 * a fixed default when it does not. Callers therefore see "", null or 0 rather than a server
 * reply.
 */
package com.bellenor.core.nosql.redis.dao;

import com.bellenor.core.nosql.redis.base.RedisBaseServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.stereotype.Service;

@Service("com.bellenor.core.nosql.redis.dao.RedisHashDAOImpl")
public class RedisHashDAOImpl extends RedisBaseServiceImpl implements RedisHashDAO {

	@Override
	public Boolean hExists(final String key, final String filed) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] filedBtye = redisTemplate.getStringSerializer().serialize(filed);
				return connection.hExists(keyBtye, filedBtye);
			}
		});
	}

	@Override
	public long hDel(final String key, final String filed) throws Exception
	{
		return (long) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] filedBtye = redisTemplate.getStringSerializer().serialize(filed);
				return connection.hDel(keyBtye, filedBtye);
			}
		});
	}

	@Override
	public String hGet(final String key, final String filed) throws Exception
	{
		return (String) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] filedBtye = redisTemplate.getStringSerializer().serialize(filed);
				// The field is checked first: a missing key or field returns an empty string,
				// never null, so an empty stored value and an absent field look the same.
				if (connection.hExists(keyBtye, filedBtye)) {
					return redisTemplate.getStringSerializer().deserialize(connection.hGet(keyBtye, filedBtye));
				}
				return "";
			}
		});
	}

	@Override
	public Map<String, String> hGetAll(final String key) throws Exception
	{
		return (Map<String, String>) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// A missing key returns null rather than an empty map. The result is a
					// HashMap, so field order is not kept.
					return deserializeMap(connection.hGetAll(keyBtye));
				}
				return null;
			}
		});
	}

	@Override
	public long hIncrBy(final String key, final String filed, final long increment) throws Exception
	{
		return (long) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] filedBtye = redisTemplate.getStringSerializer().serialize(filed);
				// This is the long overload, and the reply is the field's new value: a stored 5
				// with increment 3 gives 8. A missing field counts from 0.
				return connection.hIncrBy(keyBtye, filedBtye, increment);
			}
		});
	}

	@Override
	public double hIncrBy(final String key, final String filed, final double increment) throws Exception
	{
		return (double) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] filedBtye = redisTemplate.getStringSerializer().serialize(filed);
				// This overload is chosen when increment is a double; the connection's Double
				// reply is unboxed by the (double) cast.
				return connection.hIncrBy(keyBtye, filedBtye, increment);
			}
		});
	}

	@Override
	public Set<String> hKeys(final String key) throws Exception
	{
		return (Set<String>) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// A missing key gives null, not an empty set; deserializeSet keeps the order
					// in which the field names were returned.
					return deserializeSet(connection.hKeys(keyBtye));
				}
				return null;
			}
		});
	}

	@Override
	public long hLen(final String key) throws Exception
	{
		return (long) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// A missing key gives 0 without sending HLEN.
					return connection.hLen(keyBtye);
				}
				return 0L;
			}
		});
	}

	@Override
	public List<String> hmGet(final String key, final String filed) throws Exception
	{
		return (List<String>) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] filedBtye = redisTemplate.getStringSerializer().serialize(filed);
				// Only one field is requested, so the returned list holds a single element for
				// that field.
				return deserializeList(connection.hMGet(keyBtye, filedBtye));
			}
		});
	}

	@Override
	public Boolean hSet(final String key, final String filed, final String value) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] filedBtye = redisTemplate.getStringSerializer().serialize(filed);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				// The Boolean is true when the field was newly created and false when an existing
				// value was overwritten.
				return connection.hSet(keyBtye, filedBtye, valueBtye);
			}
		});
	}

	@Override
	public Boolean hSetNx(final String key, final String filed, final String value) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] filedBtye = redisTemplate.getStringSerializer().serialize(filed);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				// Writes only when the field is absent; false means the existing value was kept.
				return connection.hSetNX(keyBtye, filedBtye, valueBtye);
			}
		});
	}

	@Override
	public void hmSet(final String key, final Map<String, String> paramMap) throws Exception
	{
		redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				// serializeMap converts each entry's key and value through toString, so a null
				// value throws before anything is sent.
				connection.hMSet(keyBtye, serializeMap(paramMap));
				return null;
			}
		});
	}

	@Override
	public List<String> hVals(final String key) throws Exception
	{
		return (List<String>) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// A missing key gives null; deserializeList keeps the value order the server
					// returned.
					return deserializeList(connection.hVals(keyBtye));
				}
				return null;
			}
		});
	}

}
