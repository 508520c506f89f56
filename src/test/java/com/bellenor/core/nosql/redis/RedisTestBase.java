/*
 * Base for the Redis tests. It loads the Spring context once per test class and fetches each DAO
 * bean into static fields that the subclasses use directly. key() prefixes a name with a per-run
 * stamp and records it, and after each test every recorded key is deleted.
 */
package com.bellenor.core.nosql.redis;

import com.bellenor.core.nosql.redis.base.RedisBaseService;
import com.bellenor.core.nosql.redis.dao.RedisHashDAO;
import com.bellenor.core.nosql.redis.dao.RedisListDAO;
import com.bellenor.core.nosql.redis.dao.RedisOrderSetDAO;
import com.bellenor.core.nosql.redis.dao.RedisSetDAO;
import com.bellenor.core.nosql.redis.dao.RedisStringDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads spring-redis.xml as a caller does and takes each bean by its @Service name; keys carry a
 * per-run prefix and are removed after each test.
 */
public abstract class RedisTestBase
{

	protected static ClassPathXmlApplicationContext context;
	protected static RedisBaseService keys;
	protected static RedisStringDAO strings;
	protected static RedisHashDAO hashes;
	protected static RedisListDAO lists;
	protected static RedisSetDAO sets;
	protected static RedisOrderSetDAO orderSets;
	/**
	 * This is computed once when the class loads, so every test class in one JVM run shares the
	 * same "test:<millis>:" prefix.
	 */
	private static final String PREFIX = "test:" + System.currentTimeMillis() + ":";
	/**
	 * JUnit creates a new instance for each test method, so this list holds only the current
	 * test's keys.
	 */
	private final List<String> used = new ArrayList<String>();

	@BeforeClass
	public static void loadContext()
	{
		context = new ClassPathXmlApplicationContext("spring-redis.xml");
		keys = (RedisBaseService) context.getBean("com.bellenor.core.nosql.redis.base.RedisBaseServiceImpl");
		strings = (RedisStringDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisStringDAOImpl");
		hashes = (RedisHashDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisHashDAOImpl");
		lists = (RedisListDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisListDAOImpl");
		sets = (RedisSetDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisSetDAOImpl");
		orderSets = (RedisOrderSetDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisOrderSetDAOImpl");
	}

	@AfterClass
	public static void closeContext()
	{
		context.close();
	}

	protected String key(String name)
	{
		String key = PREFIX + name;
		// Each call is recorded, including repeated names, so a key asked for twice is deleted
		// twice.
		used.add(key);
		return key;
	}

	@After
	public void removeKeys() throws Exception
	{
		for (String key : used)
		{
			// Keys written without going through key() are not removed.
			keys.delKey(key);
		}
	}
}
