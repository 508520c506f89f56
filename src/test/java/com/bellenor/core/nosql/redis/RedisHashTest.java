/*
 * Runs each hash command of the hash DAO on one prefixed key and checks how it behaves on a key
 * that does not exist.
 */
package com.bellenor.core.nosql.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class RedisHashTest extends RedisTestBase
{

	@Test
	public void hashCommands() throws Exception
	{
		String h = key("h");
		assertTrue(hashes.hSet(h, "a", "1"));
		assertTrue(hashes.hSetNx(h, "b", "2"));
		// hSetNx returns false for an existing field and leaves it at "2", as the hGet below
		// confirms.
		assertFalse(hashes.hSetNx(h, "b", "3"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "3");
		map.put("d", "4");
		hashes.hmSet(h, map);
		// The expected map is extended with the fields set earlier, so it must equal the whole
		// hash.
		map.put("a", "1");
		map.put("b", "2");
		assertEquals(map, hashes.hGetAll(h));
		assertEquals("2", hashes.hGet(h, "b"));
		// hmGet returns values as a list in the order the fields were asked for.
		assertEquals(Arrays.asList("3"), hashes.hmGet(h, "c"));
		assertTrue(hashes.hExists(h, "d"));
		assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c", "d")), hashes.hKeys(h));
		assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3", "4")), new HashSet<String>(hashes.hVals(h)));
		assertEquals(4, hashes.hLen(h));
		// The long overload adds 1 + 10 = 11. The double overload then adds 0.5 to give 11.5.
		assertEquals(11, hashes.hIncrBy(h, "a", 10L));
		assertEquals(11.5, hashes.hIncrBy(h, "a", 0.5), 0.0);
		assertEquals(1, hashes.hDel(h, "a"));
		assertFalse(hashes.hExists(h, "a"));
	}

	@Test
	public void missingKeyAnswers() throws Exception
	{
		String missing = key("missing");
		// A missing key gives an empty string from hGet, null from the collection readers and 0
		// from hLen, so callers must check for null.
		assertEquals("", hashes.hGet(missing, "f"));
		assertNull(hashes.hGetAll(missing));
		assertNull(hashes.hKeys(missing));
		assertNull(hashes.hVals(missing));
		assertEquals(0, hashes.hLen(missing));
	}
}
