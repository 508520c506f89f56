/*
 * Checks that setAddSentinels parses a semicolon-separated host:port list into sentinel nodes. It
 * also checks that the context from spring-redis.xml reaches a sentinel that knows the master
 * "mymaster", and can store and read a key through it.
 */
package com.bellenor.core.nosql.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bellenor.core.nosql.redis.config.DefRedisSentinelConfiguration;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.RedisSentinelConnection;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;

public class DefRedisSentinelConfigurationTest extends RedisTestBase
{

	@Test
	public void everySentinelOfTheStringIsSet()
	{
		DefRedisSentinelConfiguration configuration = new DefRedisSentinelConfiguration();
		// Two entries give two RedisNode values compared as a set, so their order does not matter.
		configuration.setAddSentinels("h1:1;h2:2");
		assertEquals(new HashSet<RedisNode>(Arrays.asList(new RedisNode("h1", 1), new RedisNode("h2", 2))),
				configuration.getSentinels());

		// An empty string adds nothing and keeps the two nodes already set.
		configuration.setAddSentinels("");
		assertEquals(2, configuration.getSentinels().size());
		try
		{
			// An entry without a port throws IllegalArgumentException and leaves the existing
			// nodes as they were.
			configuration.setAddSentinels("host");
			fail();
		} catch (IllegalArgumentException e)
		{
			assertEquals(2, configuration.getSentinels().size());
		}
	}

	@Test
	public void contextReachesTheMasterThroughTheSentinel() throws Exception
	{
		RedisSentinelConnection sentinel = context.getBean(JedisConnectionFactory.class).getSentinelConnection();
		try
		{
			// The first master the sentinel reports must be named mymaster.
			assertEquals("mymaster", sentinel.masters().iterator().next().getName());
		} finally
		{
			// The sentinel connection is closed in finally because it is separate from the
			// factory's pooled connections.
			sentinel.close();
		}
		strings.set(key("a"), "v");
		assertEquals("v", strings.get(key("a")));
	}
}
