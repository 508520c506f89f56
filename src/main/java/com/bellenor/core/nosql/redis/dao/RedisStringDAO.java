/*
 * Declares the string-value operations a Redis data-access bean offers: plain and ranged reads and
 * writes, expiring and conditional sets, bulk sets from a map, bit reads, length, counters and
 * appends. Every method declares throws Exception, so callers must catch or rethrow it.
 */
package com.bellenor.core.nosql.redis.dao;

import java.util.List;
import java.util.Map;

/**
 * redis接口类：string
 * 
 */
public interface RedisStringDAO {
	public void set(final String key, final String value) throws Exception;

	public String get(final String key) throws Exception;

	public String getRandge(final String key, long start, long end) throws Exception;

	public String getSet(final String key, final String value) throws Exception;

	public Boolean getBit(final String key, long offset) throws Exception;

	/**
	 * Takes one key, not several, yet returns a list.
	 */
	public List<String> mGet(String key) throws Exception;

	public void setEx(final String key, long seconds, String value) throws Exception;

	public void setNx(final String key, String value) throws Exception;

	public void setRange(final String key, String value, Long offset) throws Exception;

	public long strLen(final String key) throws Exception;

	public void mSet(final Map<String, String> params) throws Exception;

	public void mSetNx(final Map<String, String> params) throws Exception;

	public void psetEx(final String key, long milliseconds, String value) throws Exception;

	public void incr(final String key) throws Exception;

	public long incrBy(final String key, long value) throws Exception;

	/**
	 * Overload of incrBy chosen by argument type: a call with 5 binds to the long version, a call
	 * with 0.5 to this one.
	 */
	public double incrBy(final String key, double value) throws Exception;

	public long decr(final String key) throws Exception;

	public long decrBy(final String key, long value) throws Exception;
	
	public String append(final String key,String value) throws Exception;
}
