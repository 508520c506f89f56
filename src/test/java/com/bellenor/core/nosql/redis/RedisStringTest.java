/*
 * Runs the string DAO through reads, ranges, bits, appends, expiring and conditional sets,
 * multi-key sets and counters. It also shows that write commands on a missing key leave it
 * uncreated.
 */
package com.bellenor.core.nosql.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RedisStringTest extends RedisTestBase
{

	@Test
	public void stringCommands() throws Exception
	{
		String a = key("a"), b = key("b"), c = key("c"), n = key("n");
		strings.set(a, "hello");
		assertEquals("hello", strings.get(a));
		// The range is inclusive at both ends: 1..3 of "hello" is "ell".
		assertEquals("ell", strings.getRandge(a, 1, 3));
		assertEquals("hello", strings.getSet(a, "jello"));
		assertEquals(Arrays.asList("jello"), strings.mGet(a));
		// Bit offsets count from the most significant bit of the first byte. 'j' is 0x6A, binary
		// 01101010, so bit 0 is 0 and bit 1 is 1.
		assertTrue(strings.getBit(a, 1));
		assertFalse(strings.getBit(a, 0));
		// The value comes before the offset: "y" at 0 turns "jello" into "yello".
		strings.setRange(a, "y", 0L);
		assertEquals("yello", strings.get(a));
		assertEquals(5, strings.strLen(a));
		// append returns the new length as a string: 5 + 5 = "10".
		assertEquals("10", strings.append(a, "world"));
		assertEquals("yelloworld", strings.get(a));

		strings.setEx(b, 100, "x");
		assertTrue(keys.ttl(b) > 90);
		strings.psetEx(c, 100000, "y");
		assertTrue(keys.pttl(c) > 90000);
		strings.setNx(key("d"), "z");
		assertEquals("z", strings.get(key("d")));

		Map<String, String> map = new HashMap<String, String>();
		map.put(b, "1");
		map.put(c, "2");
		strings.mSet(map);
		assertEquals("1", strings.get(b));
		assertEquals("2", strings.get(c));
		map.put(key("e"), "3");
		// mSetNx writes nothing when any key exists; b and c do, so e stays absent.
		strings.mSetNx(map);
		assertFalse(keys.exists(key("e")));

		strings.set(n, "10");
		// incr takes 10 to 11, incrBy 5 gives 16, and the double form gives 16.5.
		strings.incr(n);
		assertEquals(16, strings.incrBy(n, 5L));
		assertEquals(16.5, strings.incrBy(n, 0.5), 0.0);
		// The value is reset because decr needs an integer value, and 16.5 is not one.
		strings.set(n, "10");
		assertEquals(9, strings.decr(n));
		assertEquals(5, strings.decrBy(n, 4));
	}

	@Test
	public void missingKeyIsNotCreated() throws Exception
	{
		String missing = key("missing");
		// For a missing key, readers return "" or null and the counters return 0. getSet, incr,
		// setRange and append all leave the key uncreated, as the final exists check proves.
		assertEquals("", strings.get(missing));
		assertNull(strings.mGet(missing));
		assertEquals(0, strings.strLen(missing));
		assertEquals("", strings.getSet(missing, "v"));
		strings.incr(missing);
		assertEquals(0, strings.incrBy(missing, 2L));
		strings.setRange(missing, "v", 0L);
		assertEquals("", strings.append(missing, "v"));
		assertFalse(keys.exists(missing));
	}

	@Test
	public void setNxKeepsAnExistingValue() throws Exception
	{
		strings.set(key("a"), "old");
		// setNx does not overwrite an existing value.
		strings.setNx(key("a"), "new");
		assertEquals("old", strings.get(key("a")));
	}
}
