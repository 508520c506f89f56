/*
 * Declares list operations addressed by a String key. Single elements come back as String, ranges
 * as List<String>, and counts as long, while positions and bounds are long. lInseart takes a where
 * and a pivot alongside the value, and rPopLPush takes a source and a destination key.
 */
package com.bellenor.core.nosql.redis.dao;

import java.util.List;

public interface RedisListDAO {

	public String lIndex(String key, long index) throws Exception;

	public long lInseart(String key, String where, String pivot, String value) throws Exception;

	public long lLen(String key) throws Exception;

	public String lPop(String key) throws Exception;

	public long lPush(String key, String value) throws Exception;

	public long lPushX(String key, String value) throws Exception;

	public List<String> lRange(String key, long start, long end) throws Exception;

	public long lRem(String key, long count, String value) throws Exception;

	public void lSet(String key, long index, String value) throws Exception;

	public void lTrim(String key, long start, long end) throws Exception;

	public String rPop(String key) throws Exception;

	public long rPush(String key, String value) throws Exception;

	public long rPushX(String key, String value) throws Exception;

	public String rPopLPush(String sourceKey, String desKey) throws Exception;

}
