package com.bellenor.core.nosql.redis.dao;

import java.util.Set;

/**
 * Every method is implemented in RedisOrderSetDAOImpl; the default values each one returns for a
 * missing key are documented there.
 */
public interface RedisOrderSetDAO {
	/**
	 * 将 member 元素及其 score 值加入到有序集 key 当中。
	 * @param key
	 * @param score
	 * @param value
	 * @return
	 * @throws Exception
	 */
	Boolean zAdd(String key,double score,String value) throws Exception;
	/**
	 * 返回有序集 key 的基数。
	 * @param key
	 * @return
	 * @throws Exception
	 */
	long zCard(String key) throws Exception;
	/**
	 * 返回有序集 key 中，score 值在 min 和 max 之间(默认包括 score 值等于 min 或 max )的成员的数量。
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws Exception
	 */
	long zCount(String key,double min,double max) throws Exception;
	/**
	 * 为有序集 key 的成员 member 的 score 值加上增量 increment 。
	 * @param key
	 * @param score
	 * @param value
	 * @return
	 * @throws Exception
	 */
	double zIncrBy(String key,double score,String value) throws Exception;
	/**
	 * 返回有序集 key 中，指定区间内的成员,其中成员的位置按 score 值递增(从小到大)来排序。
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws Exception
	 */
	Set<String> zRange(String key,long min,long max)throws Exception;
	/**
	 * 返回有序集 key 中，指定区间内的成员,其中成员的位置按 score 值递减(从大到小)来排序。
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws Exception
	 */
	Set<String> zRevRange(String key,long min,long max)throws Exception;
	/**
	 * 返回有序集 key 中，score 值在 min 和 max 之间的成员,其中成员的位置按 score 值递增(从小到大)来排序。
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws Exception
	 */
	Set<String> zRangeByScore(String key,double min,double max) throws Exception;
	/**
	 * 返回有序集 key 中，score 值在 min 和 max 之间的成员,其中成员的位置按 score 值递减(从大到小)来排序。
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws Exception
	 */
	Set<String> zRevRangeByScore(String key,double min,double max) throws Exception;
	/**
	 * 返回有序集 key 中，成员 member 的 score 值。
	 * @param key
	 * @param value
	 * @return
	 * @throws Exception
	 */
	double zScore(String key,String value) throws Exception;
	/**
	 * 返回有序集 key 中成员 member 的排名。其中有序集成员按 score 值递增(从小到大)顺序排列。
	 * @param key
	 * @param value
	 * @return
	 * @throws Exception
	 */
	long zRank(String key,String value) throws Exception; 
	/**
	 * 移除有序集 key 中的成员 member。
	 * @param key
	 * @param values
	 * @return
	 * @throws Exception
	 */
	long zRem(String key,String values) throws Exception;
	/**
	 * 移除有序集 key 中，指定排名(rank)区间内的所有成员,按顺序。
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws Exception
	 */
	long zRemRangeByRank(String key,long min,long max) throws Exception;
	/**
	 * 移除有序集 key 中，指定分数区间内的所有成员。
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws Exception
	 */
	long zRemRangeByScore(String key,double min,double max) throws Exception;
}
