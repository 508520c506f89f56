/*
 * Implements the string operations by running each one as a RedisCallback through the inherited
 * redisTemplate, which hands the callback a RedisConnection. Inside each callback, keys and values
 * are turned into bytes with the template's string serializer, the raw connection command runs,
 * and any bytes that come back are turned into strings. Most reads and updates first call exists
 * on the key. When the key is absent they skip the command and return a fixed default: an empty
 * string, false, null, 0 or 0.0. The exists check and the command are two separate calls on the
 * connection.
 */
package com.bellenor.core.nosql.redis.dao;

import com.bellenor.core.nosql.redis.base.RedisBaseServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.stereotype.Service;

/**
 * reids操作：string类型
 * 
 */
@Service(value = "com.bellenor.core.nosql.redis.dao.RedisStringDAOImpl")
public class RedisStringDAOImpl extends RedisBaseServiceImpl implements RedisStringDAO {

	/**
	 * string:设置string类型
	 * 
	 * @param key
	 * @param value
	 */
	public void set(final String key, final String value) throws Exception {
		// Writes without an exists check, so any existing value is replaced; the callback's null
		// result is discarded.
		redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				connection.set(keyBtye, valueBtye);
				return null;
			}
		});
	}

	/**
	 * string:获取string类型
	 * 
	 * @param key
	 */
	public String get(final String key) throws Exception {
		return (String) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				// A missing key yields "" rather than null, so a missing key and a stored empty
				// string come back alike.
				if (connection.exists(keyBtye)) {
					return redisTemplate.getStringSerializer().deserialize(connection.get(keyBtye));
				}
				return "";
			}
		});
	}

	/**
	 * string:获取string类型指定区间。
	 * 
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 * @throws Exception
	 */
	public String getRandge(final String key, final long start, final long end) throws Exception {
		return (String) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// Redis treats end as inclusive and negative indexes as counting from the end:
					// for "hello", start 1 and end 3 give "ell", and start 0 and end -1 give the
					// whole value.
					return redisTemplate.getStringSerializer().deserialize(connection.getRange(keyBtye, start, end));
				}
				return "";
			}
		});
	}

	/**
	 * string:设置新值并返回旧值，key不存在时不设置。
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public String getSet(final String key, final String value) throws Exception {
		return (String) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				// GETSET is sent only for an existing key and returns the previous value: with "a"
				// stored, passing "b" returns "a" and leaves "b" stored.
				if (connection.exists(keyBtye)) {
					return redisTemplate.getStringSerializer().deserialize(connection.getSet(keyBtye, valueBtye));
				}
				return "";
			}
		});
	}

	/**
	 * string:获取指定偏移位的bit值。
	 * 
	 * @param key
	 * @param offset
	 * @return
	 * @throws Exception
	 */
	public Boolean getBit(final String key, final long offset) throws Exception {
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// Bit offsets count from the most significant bit of the first byte: for "a"
					// (0x61), offset 0 is false and offset 1 is true.
					return connection.getBit(keyBtye, offset);
				}
				return false;
			}
		});
	}

	/**
	 * string:获取string类型。
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public List<String> mGet(final String key) throws Exception {
		return (List<String>) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// Only the single key is passed, so the list holds one entry; a missing key
					// gives null rather than an empty list.
					List<byte[]> mList = connection.mGet(keyBtye);
					List<String> resultList = new ArrayList<String>();
					// Deserializes each returned byte array in order, keeping the positions of the
					// keys.
					for (int i = 0; i < mList.size(); i++) {
						resultList.add(redisTemplate.getStringSerializer().deserialize(mList.get(i)));
					}
					return resultList;
				}
				return null;
			}
		});
	}

	/**
	 * string:设置string类型。
	 * 
	 * @param key
	 * @param seconds
	 * @param value
	 * @throws Exception
	 */
	public void setEx(final String key, final long seconds, final String value) throws Exception {
		redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				// The expiry is in seconds, so 60 removes the key one minute after the write;
				// Redis refuses zero or negative values.
				connection.setEx(keyBtye, seconds, valueBtye);
				return null;
			}
		});
	}

	public void setNx(final String key, final String value) throws Exception {
		redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				// 仅在key不存在时设置
				if (!connection.exists(keyBtye)) {
					// The Boolean from SETNX is dropped, so callers cannot tell whether the write
					// happened.
					connection.setNX(keyBtye, valueBtye);
				}
				return null;
			}
		});
	}

	public void setRange(final String key, final String value, final Long offset) throws Exception {
		redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				if (connection.exists(keyBtye)) {
					// Overwrites bytes starting at offset: "hello" with "XY" at offset 1 becomes
					// "hXYlo". offset is unboxed here, so it must not be null.
					connection.setRange(keyBtye, valueBtye, offset);
				}
				return null;
			}
		});
	}

	public long strLen(final String key) throws Exception {
		return (Long) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// Length is in bytes of the stored value, for example 5 for "hello"; the Long
					// is unboxed by the caller's cast.
					return connection.strLen(keyBtye);
				}
				return 0L;
			}
		});
	}

	public void mSet(final Map<String, String> paramMap) throws Exception {
		redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				// The inherited serializeMap turns the map into byte keys and values, and all
				// pairs go out in one MSET.
				connection.mSet(serializeMap(paramMap));
				return null;
			}
		});
	}

	public void mSetNx(final Map<String, String> paramMap) throws Exception {
		redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				// MSETNX writes all pairs or none: if any key already exists, nothing is set; its
				// Boolean result is dropped.
				connection.mSetNX(serializeMap(paramMap));
				return null;
			}
		});
	}

	public void psetEx(final String key, final long milliseconds, final String value) throws Exception {
		redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				// The expiry is in milliseconds, so 1500 keeps the key for 1.5 seconds.
				connection.pSetEx(keyBtye, milliseconds, valueBtye);
				return null;
			}
		});
	}

	public void incr(final String key) throws Exception {
		redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// Adds one only to an existing key, and the new value is not returned; a
					// missing key stays missing.
					connection.incr(keyBtye);
				}
				return null;
			}
		});
	}

	public long incrBy(final String key, final long increment) throws Exception {
		return (Long) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// Returns the new value: stored "10" with increment 5 gives 15. The stored
					// text must parse as an integer, or Redis reports an error.
					return connection.incrBy(keyBtye, increment);
				}
				return 0L;
			}
		});
	}

	public double  incrBy(final String key, final double  increment) throws Exception {
		return (Double) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// Float increment: stored "10" with 0.5 gives 10.5; a missing key returns 0.0
					// and creates nothing.
					return connection.incrBy(keyBtye, increment);
				}
				return 0.0;
			}
		});
	}

	public long decr(final String key) throws Exception {
		return (Long) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// Returns the value after subtracting one: stored "3" gives 2.
					return connection.decr(keyBtye);
				}
				return 0L;
			}
		});
	}

	public long decrBy(final String key, final long increment) throws Exception {
		return (Long) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// The parameter named increment is subtracted: stored "10" with 4 gives 6.
					return connection.decrBy(keyBtye, increment);
				}
				return 0L;
			}
		});
	}

	public String append(final String key,final String value) throws Exception {
		return (String) redisTemplate.execute(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				byte[] valueBtye = redisTemplate.getStringSerializer().serialize(value);
				if (connection.exists(keyBtye)) {
					// APPEND returns the new length, which String.valueOf turns into text: "ab"
					// plus "cd" returns "4", not "abcd". A missing key gets nothing appended and
					// returns "".
					return String.valueOf(connection.append(keyBtye, valueBtye));
				}
				return "";
			}
		});
	}
}
