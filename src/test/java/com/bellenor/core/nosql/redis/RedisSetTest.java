/*
 * Exercises the set DAO: adds, count, membership, removal, members, and the diff, intersection and
 * union commands in both their counting and storing forms.
 */
package com.bellenor.core.nosql.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class RedisSetTest extends RedisTestBase
{

	@Test
	public void setCommands() throws Exception
	{
		String s = key("s");
		assertEquals(1, sets.sAdd(s, "a"));
		assertEquals(1, sets.sAdd(s, "b"));
		// sAdd returns how many members were added, so a duplicate gives 0.
		assertEquals(0, sets.sAdd(s, "b"));
		sets.sAdd(s, "c");
		assertEquals(3, sets.sCard(s));
		assertTrue(sets.sIsMember(s, "a"));
		assertEquals(1, sets.sRem(s, "a"));
		assertFalse(sets.sIsMember(s, "a"));
		assertEquals(new HashSet<String>(Arrays.asList("b", "c")), sets.sMembers(s));
		// With one source key, the storing forms copy that set and return its size of 2.
		assertEquals(2, sets.sDiffStore(key("diff"), s));
		assertEquals(2, sets.sInterStore(key("inter"), s));
		assertEquals(2, sets.sUnionStore(key("union"), s));
		assertEquals(sets.sMembers(s), sets.sMembers(key("union")));
	}

	@Test
	public void diffInterUnionCountMembers() throws Exception
	{
		String s = key("s");
		sets.sAdd(s, "a");
		sets.sAdd(s, "b");
		// These forms return a member count, not the members, and a missing key gives 0.
		assertEquals(2, sets.sDiff(s));
		assertEquals(2, sets.sInter(s));
		assertEquals(2, sets.sUnion(s));
		assertEquals(0, sets.sUnion(key("missing")));
	}

	@Test
	public void missingKeyAnswers() throws Exception
	{
		// sMembers returns null for a missing key, and sRem returns 0.
		assertNull(sets.sMembers(key("missing")));
		assertEquals(0, sets.sRem(key("missing"), "a"));
	}
}
