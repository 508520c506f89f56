/*
 * Lets the sentinels of a RedisSentinelConfiguration be given as one string. Setting addSentinels
 * parses it into RedisNode entries and passes them to setSentinels, while the getter returns the
 * raw text.
 */
package com.bellenor.core.nosql.redis.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class DefRedisSentinelConfiguration extends RedisSentinelConfiguration {

	public String getAddSentinels()
	{
		return addSentinels;
	}

	public void setAddSentinels(String addSentinels)
	{
		this.addSentinels = addSentinels;
		List<RedisNode> redisNodes = new ArrayList<RedisNode>();
		// "host:port;host:port;..." split into every sentinel entry
		String[] hostAndPorts = StringUtils.tokenizeToStringArray(this.addSentinels, ";");

		for (String hostAndPort : hostAndPorts) {
			// Spring's split cuts at the first colon and returns null when there is none, so "h1"
			// fails the assert and "h1:26379" becomes host h1, port 26379.
			String[] args = StringUtils.split(hostAndPort, ":");
			Assert.notNull(args, "HostAndPort need to be seperated by  ':'.");
			Assert.isTrue(args.length == 2,
					"Host and Port String needs to specified as host:port");
			redisNodes.add(new RedisNode(args[0], Integer.valueOf(args[1])));
		}

		// An empty or null string yields no nodes, and then the sentinels already set are left as
		// they were.
		if (redisNodes.size() > 0) {
			this.setSentinels(redisNodes);
		}

	}

	private String addSentinels;

}
