/*
 * Declares hash operations addressed by a key and a field (spelled filed), implemented by
 * RedisHashDAOImpl. hIncrBy is overloaded for long and double increments, hmGet takes a single
 * field, and hmSet writes a whole String-to-String map at once.
 */
package com.bellenor.core.nosql.redis.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RedisHashDAO {

	public Boolean hExists(String key, String filed) throws Exception;

	public long hDel(String key, String filed) throws Exception;

	public String hGet(String key, String filed) throws Exception;

	public Map<String, String> hGetAll(String key) throws Exception;

	public long hIncrBy(String key, String filed, long increment) throws Exception;

	public double hIncrBy(String key, String filed, double increment) throws Exception;

	public Set<String> hKeys(String key) throws Exception;

	public long hLen(String key) throws Exception;

	public List<String> hmGet(String key, String filed) throws Exception;

	public Boolean hSet(String key, String filed, String value) throws Exception;

	public Boolean hSetNx(String key, String filed, String value) throws Exception;

	public void hmSet(String key, Map<String, String> paramMap) throws Exception;

	public List<String> hVals(String key) throws Exception;

}
