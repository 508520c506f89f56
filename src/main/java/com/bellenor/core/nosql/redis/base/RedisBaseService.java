package com.bellenor.core.nosql.redis.base;

/**
 * Redis key-level commands. Keys are plain strings, turned into bytes with the template's string
 * serializer, and every method may throw whatever the connection throws.
 */
public interface RedisBaseService {

	/**
	 * DBSIZE 返回当前数据库的 key 的数量。
	 * 
	 * @return
	 * @throws Exception
	 */
	public long dbSize() throws Exception;

	/**
	 * DEL 删除给定的 key 。 不存在的 key 会被忽略。
	 * 
	 * @param key
	 * @throws Exception
	 */
	public void delKey(String key) throws Exception;

	/**
	 * EXISTS 检查给定 key 是否存在。
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public Boolean exists(String key) throws Exception;

	/**
	 * EXPIRE 为给定 key 设置生存时间，当 key 过期时(生存时间为 0 )，它会被自动删除。
	 * 
	 * @param key
	 * @param seconds
	 * @return
	 * @throws Exception
	 */
	public Boolean expire(String key, long seconds) throws Exception;

	/**
	 * EXPIREAT 这个命令和 EXPIRE 命令类似，但它以 unix 时间戳设置 key 的过期时间。
	 * 
	 * @param key
	 * @param seconds
	 * @return
	 * @throws Exception
	 */
	public Boolean expireAt(String key, long seconds) throws Exception;

	/**
	 * PERSIST 移除 key 的过期时间，key 将持久保持。
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public Boolean persist(String key) throws Exception;

	/**
	 * TTL 返回 key 的剩余生存时间
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public long ttl(String key) throws Exception;

	/**
	 * PEXPIRE 这个命令和 EXPIRE 命令的作用类似，但是它以毫秒为单位设置
	 * 
	 * @param key
	 * @param seconds
	 * @throws Exception
	 */
	public Boolean pexpire(String key, long seconds) throws Exception;

	/**
	 * PEXPIREAT 这个命令和 EXPIREAT 命令类似，但它以毫秒为单位设置 key 的过期 unix 时间戳
	 * 
	 * @param key
	 * @param seconds
	 * @throws Exception
	 */
	public Boolean pexpireAt(String key, long seconds) throws Exception;

	/**
	 * PTTL 这个命令类似于 TTL 命令，但它以毫秒为单位返回 key 的剩余生存时间，而不是像 TTL 命令那样，以秒为单位
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public long pttl(String key) throws Exception;

	/**
	 * TYPE 返回 key 所储存的值的类型。
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public String type(String key) throws Exception;

	/**
	 * 调用RENAME [source_key] [des_key]时，如果source_key存在，则将source_key的值存储在 des_key上
	 * ，并删除source_key
	 * 
	 * @param source_key
	 * @param des_key
	 * @throws Exception
	 */
	public void rename(String source_key, String des_key) throws Exception;

	/**
	 * 调用RENAMENX [source_key] [des_key]时，仅当des_key不存在时，将source_key的值存储在
	 * des_key上 ，并删除source_key
	 * 
	 * @param source_key
	 * @param des_key
	 * @throws Exception
	 */
	public Boolean renameNx(String source_key, String des_key) throws Exception;

}
