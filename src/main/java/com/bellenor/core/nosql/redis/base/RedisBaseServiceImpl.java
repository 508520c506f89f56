/*
 * Wraps a Spring RedisTemplate to run key-level Redis commands (delete, existence, expiry, TTL,
 * type, rename) and gives subclasses helpers that convert between bytes and Strings. Each public
 * method runs one RedisCallback through redisTemplate.execute and turns its String key into bytes
 * with the template's string serializer. Most methods check EXISTS before sending the real
 * command, so a missing key yields a fixed default instead of a server reply. The protected
 * helpers use the same serializer, so bytes written by one method read back as the same strings
 * through another.
 */
package com.bellenor.core.nosql.redis.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service("com.bellenor.core.nosql.redis.base.RedisBaseServiceImpl")
public class RedisBaseServiceImpl implements RedisBaseService {

	/**
	 * Shared with subclasses. Only its connection access and string serializer are used here, so
	 * the Serializable type parameters never affect how keys are encoded.
	 */
	@Autowired
	protected RedisTemplate<Serializable, Serializable> redisTemplate;

	@Override
	public long dbSize() throws Exception
	{
		return (long) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				return connection.dbSize();
			}
		});
	}

	@Override
	public void delKey(final String key) throws Exception
	{
		redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				// DEL is sent only when the key exists, so a missing key costs one EXISTS round
				// trip and nothing else.
				if (connection.exists(keyBtye)) {
					connection.del(keyBtye);
				}
				return null;
			}
		});
	}

	@Override
	public Boolean exists(final String key) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);

				return connection.exists(keyBtye);
			}
		});
	}

	@Override
	public Boolean expire(final String key, final long seconds) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					return connection.expire(keyBtye, seconds);
				}
				// A missing key returns false without sending EXPIRE; expireAt, persist, pexpire
				// and pexpireAt follow the same pattern.
				return false;
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public Boolean expireAt(final String key, final long seconds) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					return connection.expireAt(keyBtye, seconds);
				}
				return false;
			}
		});
	}

	@Override
	public Boolean persist(final String key) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					return connection.persist(keyBtye);
				}
				return false;
			}
		});
	}

	@Override
	public long ttl(final String key) throws Exception
	{
		return (long) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					return connection.ttl(keyBtye);
				}
				// A missing key gives 0 here instead of Redis's negative TTL code, so callers
				// cannot tell an absent key from one with zero seconds left.
				return 0L;
			}
		});
	}

	/**
	 * seconds is handed unchanged to pExpire, which counts milliseconds: passing 1500 gives the
	 * key 1.5 seconds to live.
	 */
	@Override
	public Boolean pexpire(final String key, final long seconds) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					return connection.pExpire(keyBtye, seconds);
				}
				return false;
			}
		});
	}

	@Override
	public Boolean pexpireAt(final String key, final long seconds) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// seconds is passed to pExpireAt as a Unix time in milliseconds.
					return connection.pExpireAt(keyBtye, seconds);
				}
				return false;
			}
		});
	}

	@Override
	public long pttl(final String key) throws Exception
	{
		return (long) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					return connection.pTtl(keyBtye);
				}
				// As with ttl, a missing key reports 0, here in milliseconds.
				return 0L;
			}
		});
	}

	@Override
	public String type(final String key) throws Exception
	{
		return (String) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] keyBtye = redisTemplate.getStringSerializer().serialize(key);
				if (connection.exists(keyBtye)) {
					// code() yields the type name the server reports, such as string or hash. A
					// missing key instead returns the text "null", not a Java null, so callers
					// must compare strings.
					return connection.type(keyBtye).code();
				}
				return "null";
			}
		});
	}

	@Override
	public void rename(final String source_key, final String des_key) throws Exception
	{
		redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] s_keyBtye = redisTemplate.getStringSerializer().serialize(source_key);
				byte[] d_keyBtye = redisTemplate.getStringSerializer().serialize(des_key);
				// RENAME is sent only for an existing source, so a missing source does nothing
				// instead of raising the error Redis gives for RENAME on an absent key.
				if (connection.exists(s_keyBtye)) {
					connection.rename(s_keyBtye, d_keyBtye);
				}
				return null;
			}
		});
	}

	@Override
	public Boolean renameNx(final String source_key, final String des_key) throws Exception
	{
		return (Boolean) redisTemplate.execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException
			{
				byte[] s_keyBtye = redisTemplate.getStringSerializer().serialize(source_key);
				byte[] d_keyBtye = redisTemplate.getStringSerializer().serialize(des_key);
				// No existence check here: the Boolean from renameNX is returned as is, and it is
				// false when the destination already exists.
				return connection.renameNX(s_keyBtye, d_keyBtye);
			}
		});
	}

	protected Map deserializeMap(Map<byte[], byte[]> paramMap)
	{
		// Each key and value is decoded with the string serializer into an unordered HashMap. The
		// raw Map type lets callers cast the result to Map<String, String>.
		Map value = new HashMap();
		for (byte[] mapKeyByte : paramMap.keySet()) {
			value.put(redisTemplate.getStringSerializer().deserialize(mapKeyByte), redisTemplate.getStringSerializer()
					.deserialize(paramMap.get(mapKeyByte)));
		}
		return value;
	}

	protected Map<byte[], byte[]> serializeMap(Map<String, String> paramMap)
	{
		Map<byte[], byte[]> valueByte = new HashMap<byte[], byte[]>();
		for (Object mapKey : paramMap.keySet()) {
			// Keys and values go through toString before serializing, so a null value in paramMap
			// throws NullPointerException.
			valueByte.put(redisTemplate.getStringSerializer().serialize(mapKey.toString()), redisTemplate
					.getStringSerializer().serialize(paramMap.get(mapKey).toString()));
		}
		return valueByte;
	}

	protected Set<String> deserializeSet(Set<byte[]> paramSet)
	{
		// LinkedHashSet keeps the iteration order of paramSet, so an ordered reply from the
		// connection stays ordered.
		Set<String> value = new LinkedHashSet<String>();
		for (byte[] setItem : paramSet) {
			value.add(redisTemplate.getStringSerializer().deserialize(setItem));
		}
		return value;
	}

	protected Set<byte[]> serializeSet(Set<String> paramSet)
	{
		// byte[] uses identity equality, so the set holds one array per input string and never
		// merges entries by content.
		Set<byte[]> value = new HashSet<byte[]>();
		for (String item : paramSet) {
			value.add(redisTemplate.getStringSerializer().serialize(item));
		}
		return value;
	}

	protected List<String> deserializeList(List<byte[]> paramList)
	{
		// ArrayList keeps the connection's element order, which matters for replies such as HMGET,
		// whose positions match the requested fields.
		List<String> value = new ArrayList<String>();
		for (byte[] listItem : paramList) {
			value.add(redisTemplate.getStringSerializer().deserialize(listItem));
		}
		return value;
	}

	protected List<byte[]> serializeList(List<String> paramList)
	{
		List<byte[]> value = new ArrayList<byte[]>();
		for (String item : paramList) {
			value.add(redisTemplate.getStringSerializer().serialize(item));
		}
		return value;
	}
}
