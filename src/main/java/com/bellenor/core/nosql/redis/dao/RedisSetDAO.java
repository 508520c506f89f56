package com.bellenor.core.nosql.redis.dao;

import java.util.Set;

/**
 * sDiff, sInter and sUnion are declared to return a long count, not the members of the resulting
 * set.
 */
public interface RedisSetDAO {
	/**
	 * 将 member 元素加入到集合 key 当中。
	 * @param key
	 * @param members
	 * @return
	 * @throws Exception
	 */
	long sAdd(String key,String members) throws Exception;
	/**
	 * 返回集合 key 的基数(集合中元素的数量)。
	 * @param key
	 * @return
	 * @throws Exception
	 */
	long sCard(String key) throws Exception;
	/**
	 * 返回一个集合的全部成员，该集合是所有给定集合的差集。
	 * @param keys
	 * @return
	 * @throws Exception
	 */
	long sDiff(String keys) throws Exception;
	/**
	 * 这个命令的作用和 SDIFF 类似，但它将结果保存到 d_key 集合，而不是简单地返回结果集。
	 * @param d_key
	 * @param keys
	 * @return
	 * @throws Exception
	 */
	long sDiffStore(String d_key,String keys) throws Exception;
	/**
	 * 返回一个集合的全部成员，该集合是所有给定集合的交集。
	 * @param keys
	 * @return
	 * @throws Exception
	 */
	long sInter(String keys)throws Exception;
	/**
	 * 这个命令的作用和 SINTER 命令类似，但它将结果保存到 d_key 集合，而不是简单地返回结果集。
	 * @param d_key
	 * @param keys
	 * @return
	 * @throws Exception
	 */
	long sInterStore(String d_key,String keys) throws Exception;
	/**
	 * 返回一个集合的全部成员，该集合是所有给定集合的并集。
	 * @param keys
	 * @return
	 * @throws Exception
	 */
	long sUnion(String keys) throws Exception;
	/**
	 * 这个命令的作用和 SUNION 命令类似，但它将结果保存到 d_key 集合，而不是简单地返回结果集。
	 * @param d_key
	 * @param keys
	 * @return
	 * @throws Exception
	 */
	long sUnionStore(String d_key,String keys) throws Exception;
	/**
	 * 判断 member 元素是否集合 key 的成员。
	 * @param key
	 * @param value
	 * @return
	 * @throws Exception
	 */
	Boolean sIsMember(String key,String value) throws Exception;
	/**
	 * 返回集合 key 中的所有成员。
	 * @param key
	 * @return
	 * @throws Exception
	 */
	Set<String> sMembers(String key) throws Exception;
	/**
	 * 移除集合 key 中的 member 元素。
	 * @param key
	 * @param values
	 * @return
	 * @throws Exception
	 */
	long sRem(String key,String values) throws Exception;
}
