/*
 * Covers the generic key commands of the base service: counting, existence, the expiry family in
 * seconds and milliseconds, renaming, deletion and type names. It also checks the values these
 * commands return for a missing key.
 */
package com.bellenor.core.nosql.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RedisKeysTest extends RedisTestBase
{

	@Test
	public void keyCommands() throws Exception
	{
		String a = key("a"), b = key("b"), c = key("c");
		// The database is shared, so the test takes a baseline rather than assuming it is empty.
		// It relies on no other writer running in between.
		long size = keys.dbSize();
		strings.set(a, "1");
		strings.set(b, "2");
		assertEquals(size + 2, keys.dbSize());
		assertTrue(keys.exists(a));

		assertTrue(keys.expire(a, 100));
		// The TTL is checked as a range because time passes between the calls.
		assertTrue(keys.ttl(a) > 90 && keys.ttl(a) <= 100);
		assertTrue(keys.persist(a));
		// After persist, ttl returns -1, meaning the key has no expiry.
		assertEquals(-1, keys.ttl(a));
		assertTrue(keys.pexpire(a, 100000));
		assertTrue(keys.pttl(a) > 90000 && keys.pttl(a) <= 100000);
		long now = System.currentTimeMillis();
		// expireAt takes Unix seconds and pexpireAt takes milliseconds, so now/1000 + 200 gives a
		// ttl in (190, 200].
		assertTrue(keys.expireAt(b, now / 1000 + 200));
		assertTrue(keys.ttl(b) > 190 && keys.ttl(b) <= 200);
		assertTrue(keys.pexpireAt(b, now + 300000));
		assertTrue(keys.pttl(b) > 290000 && keys.pttl(b) <= 300000);

		keys.rename(a, c);
		assertFalse(keys.exists(a));
		assertEquals("1", strings.get(c));
		// renameNx fails while the target b exists, then succeeds into a, which was freed by the
		// earlier rename.
		assertFalse(keys.renameNx(c, b));
		assertTrue(keys.renameNx(c, a));
		assertEquals("1", strings.get(a));
		keys.delKey(a);
		assertFalse(keys.exists(a));
	}

	@Test
	public void missingKeyAnswers() throws Exception
	{
		String missing = key("missing");
		assertFalse(keys.exists(missing));
		// For a missing key, ttl and pttl return 0 and type returns the string "null". rename
		// neither throws nor creates the target.
		assertEquals(0, keys.ttl(missing));
		assertEquals(0, keys.pttl(missing));
		assertFalse(keys.expire(missing, 10));
		assertFalse(keys.persist(missing));
		assertEquals("null", keys.type(missing));
		keys.rename(missing, key("other"));
		assertFalse(keys.exists(key("other")));
	}

	@Test
	public void typeGivesTheRedisTypeCode() throws Exception
	{
		strings.set(key("string"), "v");
		lists.rPush(key("list"), "v");
		hashes.hSet(key("hash"), "f", "v");
		sets.sAdd(key("set"), "v");
		orderSets.zAdd(key("zset"), 1, "v");
		for (String type : new String[] { "string", "list", "hash", "set", "zset" })
		{
			// type returns the lowercase type name, which here matches the key suffix.
			assertEquals(type, keys.type(key(type)));
		}
	}
}
