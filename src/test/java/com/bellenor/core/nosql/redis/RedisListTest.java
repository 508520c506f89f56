/*
 * Exercises the list DAO: pushes at both ends, reads, in-place edits, pops, trims and moves. It
 * also checks lInseart's handling of the position argument, and the values returned for a missing
 * key.
 */
package com.bellenor.core.nosql.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class RedisListTest extends RedisTestBase
{

	@Test
	public void listCommands() throws Exception
	{
		String l = key("l"), d = key("d");
		assertEquals(1, lists.rPush(l, "b"));
		assertEquals(2, lists.lPush(l, "a"));
		assertEquals(3, lists.rPushX(l, "c"));
		assertEquals(4, lists.lPushX(l, "z"));
		// lPushX on the missing key d returns 0 and does not create it.
		assertEquals(0, lists.lPushX(d, "z"));
		assertEquals(Arrays.asList("z", "a", "b", "c"), lists.lRange(l, 0, -1));
		assertEquals("b", lists.lIndex(l, 2));
		assertEquals(4, lists.lLen(l));
		// Index 2 changes "b" to "a", giving z,a,a,c. lRem with count 0 removes every "a", returns
		// 2 and leaves z,c.
		lists.lSet(l, 2, "a");
		assertEquals(2, lists.lRem(l, 0, "a"));
		assertEquals("z", lists.lPop(l));
		assertEquals("c", lists.rPop(l));
		lists.rPush(l, "x");
		lists.rPush(l, "y");
		lists.rPush(l, "w");
		// The pops leave the list empty. Pushing gives x,y,w, the trim keeps x,y, and rPopLPush
		// moves y to d.
		lists.lTrim(l, 0, 1);
		assertEquals("y", lists.rPopLPush(l, d));
		assertEquals(Arrays.asList("x"), lists.lRange(l, 0, -1));
		assertEquals(Arrays.asList("y"), lists.lRange(d, 0, -1));
	}

	@Test
	public void lInseartPositions() throws Exception
	{
		String l = key("l");
		lists.rPush(l, "m");
		// The position is matched regardless of case. The final order b,x,m,a shows that "beside"
		// inserts before the pivot.
		assertEquals(2, lists.lInseart(l, "BEFORE", "m", "b"));
		assertEquals(3, lists.lInseart(l, "after", "m", "a"));
		assertEquals(4, lists.lInseart(l, "beside", "m", "x"));
		assertEquals(Arrays.asList("b", "x", "m", "a"), lists.lRange(l, 0, -1));
		// A missing pivot returns -1, while a missing key returns 0.
		assertEquals(-1, lists.lInseart(l, "before", "absent", "v"));
	}

	@Test
	public void missingKeyAnswers() throws Exception
	{
		String missing = key("missing");
		// A missing key gives "" from pops and lIndex but null from lRange.
		assertEquals("", lists.lPop(missing));
		assertEquals("", lists.rPop(missing));
		assertEquals("", lists.lIndex(missing, 0));
		assertNull(lists.lRange(missing, 0, -1));
		assertEquals(0, lists.lLen(missing));
		assertEquals(0, lists.lInseart(missing, "before", "m", "v"));
	}
}
