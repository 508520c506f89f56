/*
 * Exercises the sorted-set DAO: adds with score updates, counts, increments, rank, removal by
 * member, rank and score, and range reads in both directions. It also checks the values returned
 * for a missing key or member.
 */
package com.bellenor.core.nosql.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class RedisOrderSetTest extends RedisTestBase
{

	@Test
	public void sortedSetCommands() throws Exception
	{
		String z = key("z");
		assertTrue(orderSets.zAdd(z, 1, "a"));
		assertTrue(orderSets.zAdd(z, 2, "b"));
		assertTrue(orderSets.zAdd(z, 3, "c"));
		assertTrue(orderSets.zAdd(z, 4, "d"));
		// Re-adding "d" returns false but still sets its score to 5, which is why the removal by
		// score 5 below finds it.
		assertFalse(orderSets.zAdd(z, 5, "d"));
		assertEquals(4, orderSets.zCard(z));
		// The score range is inclusive: scores 2 to 3 match b and c.
		assertEquals(2, orderSets.zCount(z, 2, 3));
		assertEquals(2.5, orderSets.zIncrBy(z, 0.5, "b"), 0.0);
		assertEquals(2.5, orderSets.zScore(z, "b"), 0.0);
		// Rank is 0-based ascending: a is 0 and b, now 2.5, is 1.
		assertEquals(1, orderSets.zRank(z, "b"));
		assertEquals(1, orderSets.zRem(z, "b"));
		// After b is removed, the set is a(1), c(3), d(5). Rank 0..0 removes a, score 5..5 removes
		// d, and c is left.
		assertEquals(1, orderSets.zRemRangeByRank(z, 0, 0));
		assertEquals(1, orderSets.zRemRangeByScore(z, 5, 5));
		// zRange returns a Set, which is copied into a list to compare its order.
		assertEquals(Arrays.asList("c"), new ArrayList<String>(orderSets.zRange(z, 0, -1)));
	}

	@Test
	public void rangesKeepScoreOrder() throws Exception
	{
		String z = key("z");
		orderSets.zAdd(z, 3, "c");
		orderSets.zAdd(z, 1, "a");
		orderSets.zAdd(z, 2, "b");
		assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<String>(orderSets.zRange(z, 0, -1)));
		assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<String>(orderSets.zRevRange(z, 0, -1)));
		assertEquals(Arrays.asList("a", "b"), new ArrayList<String>(orderSets.zRangeByScore(z, 1, 2)));
		// The arguments are min then max even for the reverse range; scores 2 to 3 come back as
		// c,b.
		assertEquals(Arrays.asList("c", "b"), new ArrayList<String>(orderSets.zRevRangeByScore(z, 2, 3)));
	}

	@Test
	public void missingKeyAnswers() throws Exception
	{
		String missing = key("missing");
		// For a missing key, zRank and zRem return -1 and zScore returns 0.0. A score of 0.0
		// cannot tell an absent member from one scored 0.
		assertEquals(-1, orderSets.zRank(missing, "a"));
		assertEquals(-1, orderSets.zRem(missing, "a"));
		assertEquals(0.0, orderSets.zScore(missing, "a"), 0.0);
		orderSets.zAdd(key("z"), 1, "a");
		assertEquals(-1, orderSets.zRank(key("z"), "absent"));
		assertEquals(0.0, orderSets.zScore(key("z"), "absent"), 0.0);
	}
}
