/*
 * Walks through the Redis DAO beans with one write and read per data type, all under keys starting
 * with "example:", then deletes those keys and closes the Spring context. After that it drives the
 * static EsUtil methods: it creates an index, puts a field mapping, adds two documents, waits,
 * runs one fuzzy search sorted by views, and drops the data. The Redis part and the Elasticsearch
 * part share no state. EsUtil.close() ends the run.
 */
package com.bellenor.example;

import com.bellenor.core.nosql.es.util.EsUtil;
import com.bellenor.core.nosql.redis.base.RedisBaseService;
import com.bellenor.core.nosql.redis.dao.RedisHashDAO;
import com.bellenor.core.nosql.redis.dao.RedisListDAO;
import com.bellenor.core.nosql.redis.dao.RedisOrderSetDAO;
import com.bellenor.core.nosql.redis.dao.RedisSetDAO;
import com.bellenor.core.nosql.redis.dao.RedisStringDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Uses the library as a caller does, against the hosts that hosts.sh starts: the Redis beans of
 * spring-redis.xml, then EsUtil with esconfiger.properties. It prints what comes back and removes
 * what it wrote.
 */
public class Example
{

	public static void main(String[] args) throws Exception
	{
		// The context is built before the try, so the finally block only runs once there is a
		// context to close.
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring-redis.xml");
		try
		{
			// Each bean is fetched by an id equal to the implementation's fully qualified class
			// name. If the bean is registered under another id, getBean throws before any Redis
			// call is made.
			RedisBaseService keys = (RedisBaseService) context.getBean("com.bellenor.core.nosql.redis.base.RedisBaseServiceImpl");
			RedisStringDAO strings = (RedisStringDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisStringDAOImpl");
			RedisHashDAO hashes = (RedisHashDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisHashDAOImpl");
			RedisListDAO lists = (RedisListDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisListDAOImpl");
			RedisSetDAO sets = (RedisSetDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisSetDAOImpl");
			RedisOrderSetDAO orderSets = (RedisOrderSetDAO) context.getBean("com.bellenor.core.nosql.redis.dao.RedisOrderSetDAOImpl");

			strings.set("example:string", "hello");
			System.out.println("get: " + strings.get("example:string"));
			// The 60-second expiry means the printed ttl is at most 60. The key is deleted
			// explicitly in the cleanup loop anyway.
			keys.expire("example:string", 60);
			System.out.println("ttl: " + keys.ttl("example:string"));

			hashes.hSet("example:hash", "name", "redis");
			hashes.hSet("example:hash", "port", "6379");
			System.out.println("hGetAll: " + hashes.hGetAll("example:hash"));

			lists.rPush("example:list", "a");
			lists.rPush("example:list", "b");
			// The range 0 to -1 covers the whole list, so this prints [a, b] in push order.
			System.out.println("lRange: " + lists.lRange("example:list", 0, -1));

			sets.sAdd("example:set", "x");
			sets.sAdd("example:set", "y");
			System.out.println("sMembers: " + sets.sMembers("example:set"));

			// "second" (score 2) is added before "first" (score 1). Rank follows score, not
			// insertion order, so the 0-based rank printed for "second" is 1.
			orderSets.zAdd("example:zset", 2, "second");
			orderSets.zAdd("example:zset", 1, "first");
			System.out.println("zRank of second: " + orderSets.zRank("example:zset", "second"));

			// The cleanup loop removes only the five keys written above. dbSize counts the whole
			// database, so the printed size may be non-zero if other keys exist.
			for (String key : new String[] { "example:string", "example:hash", "example:list", "example:set", "example:zset" })
			{
				keys.delKey(key);
			}
			System.out.println("dbSize after cleanup: " + keys.dbSize());
		} finally
		{
			// Closed here because the Elasticsearch calls below do not use the context.
			context.close();
		}

		// As EsUtilTest checks, this creates a physical index named "example_1" and reaches it
		// through the alias "example".
		EsUtil.createIndex("example");
		Map<String, Map<String, String>> mapping = new HashMap<String, Map<String, String>>();
		Map<String, String> title = new HashMap<String, String>();
		// Each field name maps to its attribute map. Declaring views as integer makes the later
		// sort by views numeric.
		title.put("type", "string");
		title.put("analyzer", "ik");
		mapping.put("title", title);
		Map<String, String> views = new HashMap<String, String>();
		views.put("type", "integer");
		mapping.put("views", views);
		EsUtil.createMapping("example", mapping);

		// One document is given as a JSON string and one as a Map, with ids "1" and "2".
		EsUtil.addDoc("example", "example", "1", "{\"title\":\"hello search\",\"views\":10}");
		Map<String, Object> doc = new HashMap<String, Object>();
		doc.put("title", "hello redis");
		doc.put("views", 3);
		EsUtil.addDoc("example", "example", "2", doc);
		// new documents become searchable at the next refresh, once a second by default
		Thread.sleep(1500);

		// A search condition is a map with the keys field, type and value. Both titles contain
		// "hello", so both documents match; sorting views descending puts id 1 (10) before id 2
		// (3). The 0 and 10 are the starting hit and the page size.
		List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
		Map<String, Object> fuzzy = new HashMap<String, Object>();
		fuzzy.put("field", "title");
		fuzzy.put("type", "fuzzy");
		fuzzy.put("value", "hello");
		params.add(fuzzy);
		System.out.println("search: " + EsUtil.search("example", params, 0, 10, "views", "desc"));

		// Only document 1 is deleted by id; document 2 goes away with the index.
		EsUtil.deleteDoc("example", "example", "1");
		EsUtil.deleteIndex("example");
		// Per EsUtilTest, a later EsUtil call after close() builds a new client, so this does not
		// stop later use.
		EsUtil.close();
	}
}
