/*
 * Exercises EsUtil against a live node, giving each test a fresh index name that is created before
 * the test and deleted after it. Assertions go through EsUtil and also through raw HTTP calls to
 * the node's REST port. Those calls read the alias and mapping, and force a refresh so newly
 * written documents are counted. The shared fixture is four documents with views 1 to 4, the tags
 * fruit, fruit, veg and sky, and titles of which two contain "apple".
 */
package com.bellenor.core.nosql.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bellenor.core.nosql.es.config.EsConfig;
import com.bellenor.core.nosql.es.util.EsUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs against the node named by esconfiger.properties; each test has an index of its own.
 */
public class EsUtilTest
{

	/**
	 * The static counter keeps index names distinct when two tests start in the same millisecond.
	 */
	private static int count = 0;
	private String index;

	@Before
	public void createIndex() throws Exception
	{
		// This gives names like "test<millis>_<n>". createIndex makes "<name>_1" with "<name>" as
		// its alias, and the lifecycle test checks both.
		index = "test" + System.currentTimeMillis() + "_" + (count++);
		EsUtil.createIndex(index);
	}

	@After
	public void deleteIndex() throws Exception
	{
		EsUtil.deleteIndex(index);
	}

	@Test
	public void closeThenCallBuildsANewClient() throws Exception
	{
		// The client is closed between two calls, and the second call still succeeds, so a new
		// client is built on demand.
		assertTrue(EsUtil.exists(index + "_1"));
		EsUtil.close();
		assertTrue(EsUtil.exists(index + "_1"));
	}

	@Test
	public void indexLifecycle() throws Exception
	{
		assertTrue(EsUtil.exists(index + "_1"));
		assertTrue(http("GET", "/" + index + "_1/_alias").contains("\"" + index + "\""));
		try
		{
			// Creating an index that already exists must throw. EsUtil wraps the failure, so the
			// fixed message sits on the cause, not on the exception itself.
			EsUtil.createIndex(index);
			fail();
		} catch (Exception e)
		{
			assertEquals("索引已存在！", e.getCause().getMessage());
		}
		EsUtil.deleteIndex(index);
		// Deletion may not be visible at once, so this polls up to 100 times at 50 ms, about 5
		// seconds, before asserting.
		for (int i = 0; i < 100 && EsUtil.exists(index + "_1"); i++)
		{
			Thread.sleep(50);
		}
		assertFalse(EsUtil.exists(index + "_1"));
	}

	@Test
	public void mappingPutsTheFieldAttributes() throws Exception
	{
		Map<String, Map<String, String>> mapping = new HashMap<String, Map<String, String>>();
		Map<String, String> title = new HashMap<String, String>();
		title.put("type", "string");
		title.put("analyzer", "ik");
		mapping.put("title", title);
		mapping.put("views", new HashMap<String, String>());
		mapping.get("views").put("type", "integer");
		EsUtil.createMapping(index, mapping);
		// The mapping is read under a type named after the index, which is the type createMapping
		// uses.
		String body = http("GET", "/" + index + "_1/_mapping/" + index);
		// The body is passed as the failure message. The match is an exact substring, so it
		// depends on the attribute order the node serializes.
		assertTrue(body, body.contains("\"title\":{\"type\":\"string\",\"analyzer\":\"ik\"}"));
		assertTrue(body, body.contains("\"views\":{\"type\":\"integer\"}"));
	}

	@Test
	public void documentsAreAddedAndDeleted() throws Exception
	{
		addDocs();
		assertEquals(4L, search().get("rows_count"));
		try
		{
			// The second map has no "primary" entry, so the whole bulk call is rejected. The count
			// of 1 after the refresh below shows that document 5 was not stored either.
			EsUtil.addDoc(index, index, Arrays.asList(doc("5", "x", "x", 5), new HashMap<String, Object>()));
			fail();
		} catch (Exception e)
		{
			assertEquals("数据主键值不能为空", e.getCause().getMessage());
		}
		EsUtil.deleteDoc(index, index, "1");
		EsUtil.deleteDoc(index, index, Arrays.asList("2", "3"));
		try
		{
			// Deleting an id that is already gone throws, with the message on the cause.
			EsUtil.deleteDoc(index, index, "1");
			fail();
		} catch (Exception e)
		{
			assertEquals("数据不存在！", e.getCause().getMessage());
		}
		// A refresh is needed so that the deletions show in search; without it the count could
		// still be 4.
		http("POST", "/" + index + "/_refresh");
		Map<String, Object> result = search();
		assertEquals(1L, result.get("rows_count"));
		// Documents 1, 2 and 3 are gone, leaving document 4.
		assertEquals("blue sky", ((Map) ((List) result.get("resultlist")).get(0)).get("title"));
	}

	@Test
	public void searchConditionsPagingAndSort() throws Exception
	{
		addDocs();
		assertEquals(2L, search(param("tag", "eq", "fruit")).get("rows_count"));
		assertEquals(2L, search(param("tag", "in", new ArrayList<String>(Arrays.asList("veg", "sky")))).get("rows_count"));
		// With views 1 to 4: gt 2 matches 3 and 4, gte 2 matches 2, 3 and 4, lt 2 matches 1, and
		// lte 2 matches 1 and 2. The "in" condition takes a list, and veg or sky gives 2.
		assertEquals(2L, search(param("views", "gt", 2)).get("rows_count"));
		assertEquals(3L, search(param("views", "gte", 2)).get("rows_count"));
		assertEquals(1L, search(param("views", "lt", 2)).get("rows_count"));
		assertEquals(2L, search(param("views", "lte", 2)).get("rows_count"));
		assertEquals(2L, search(param("title", "fuzzy", "apple")).get("rows_count"));

		List<Map<String, Object>> none = new ArrayList<Map<String, Object>>();
		// The 1 is the starting hit and the 2 the page size. Ascending views 1,2,3,4 from hit 1
		// gives [2, 3], while rows_count stays the total of 4.
		Map<String, Object> page = EsUtil.search(index, none, 1, 2, "views", "asc");
		assertEquals(4L, page.get("rows_count"));
		assertEquals(Arrays.asList(2, 3), views(page));
		// A page size of 0 returns every hit, and the sort direction is accepted in upper case.
		assertEquals(Arrays.asList(4, 3, 2, 1), views(EsUtil.search(index, none, 0, 0, "views", "DESC")));

		// This overload also filters by type. Documents were added with the type equal to the
		// index name, so "other" finds none. Empty sort strings leave the results unsorted.
		assertEquals(4L, EsUtil.search(index, index, none, 0, 0, "", "").get("rows_count"));
		assertEquals(0L, EsUtil.search(index, "other", none, 0, 0, "", "").get("rows_count"));
	}

	/**
	 * Adds one document by JSON, one by Map and two in bulk, then refreshes the index.
	 */
	private void addDocs() throws Exception
	{
		EsUtil.addDoc(index, index, "1", "{\"title\":\"red apple\",\"tag\":\"fruit\",\"views\":1}");
		// With this overload the id is passed separately, so the map needs no "primary" entry.
		EsUtil.addDoc(index, index, "2", doc(null, "green apple", "fruit", 2));
		// Documents in a bulk add carry their id in "primary".
		EsUtil.addDoc(index, index, Arrays.asList(doc("3", "red pepper", "veg", 3), doc("4", "blue sky", "sky", 4)));
		http("POST", "/" + index + "/_refresh");
	}

	/**
	 * "primary" is put only when it is non-null, which lets a caller build a map that lacks the
	 * key altogether.
	 */
	private static Map<String, Object> doc(String primary, String title, String tag, int views)
	{
		Map<String, Object> doc = new HashMap<String, Object>();
		if (primary != null)
		{
			doc.put("primary", primary);
		}
		doc.put("title", title);
		doc.put("tag", tag);
		doc.put("views", views);
		return doc;
	}

	private static Map<String, Object> param(String field, String type, Object value)
	{
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("field", field);
		param.put("type", type);
		param.put("value", value);
		return param;
	}

	/**
	 * Starting hit 0 and page size 0 with no sort give the full match count.
	 */
	private Map<String, Object> search(Map<String, Object>... params) throws Exception
	{
		return EsUtil.search(index, Arrays.asList(params), 0, 0, "", "");
	}

	private static List<Integer> views(Map<String, Object> result)
	{
		List<Integer> views = new ArrayList<Integer>();
		for (Object hit : (List) result.get("resultlist"))
		{
			// resultlist holds one map of source fields per hit, and views come back as Integer.
			views.add((Integer) ((Map) hit).get("views"));
		}
		return views;
	}

	/**
	 * Calls the node's HTTP port, found through the same settings as the client.
	 */
	private static String http(String method, String path) throws Exception
	{
		EsConfig config = new EsConfig();
		// Only the first host of the comma-separated host setting is used, with the separate HTTP
		// port setting rather than the client's port.
		URL url = new URL("http://" + config.getHost().split(",")[0] + ":" + config.getHttpPort() + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		// For an error status, getInputStream throws IOException, so a failed REST call fails the
		// test.
		InputStream in = connection.getInputStream();
		try
		{
			// The "\\A" delimiter makes the whole stream a single token, read as UTF-8.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally
		{
			in.close();
		}
	}
}
