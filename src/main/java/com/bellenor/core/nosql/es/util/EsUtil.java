/*
 * Wraps one shared Elasticsearch transport client in static helpers that search, create and delete
 * versioned indices and their mappings, and write or delete documents singly or in bulk. Every
 * operation gets the client through getClient, which builds it lazily from EsConfig on first use
 * and keeps it until close resets it. Index names take the form base name, underscore, version;
 * the overloads without a version take it from getIndexVersion, and index creation also registers
 * the base name as an alias. Failures are rethrown as checked exceptions wrapping the cause.
 */
package com.bellenor.core.nosql.es.util;

import com.bellenor.core.nosql.es.config.EsConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsResponse;
import org.elasticsearch.action.admin.indices.mapping.put.PutMappingRequest;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.IndicesAdminClient;
import org.elasticsearch.client.Requests;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.IndexNotFoundException;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.sort.SortOrder;

public class EsUtil
{

	/**
	 * Shared by all callers; null until the first getClient call and again after close.
	 */
	private static Client client = null;

	/**
	 * Synchronized so that concurrent first calls build only one client; the field is assigned
	 * only after every host address was added, so a failed build leaves it null and the next call
	 * tries again.
	 */
	private static synchronized Client getClient() throws Exception
	{
		if (client == null)
		{
			TransportClient client = null;
			try
			{
				EsConfig cfg = new EsConfig();
				Settings.Builder builder = Settings.settingsBuilder();
				builder.put("cluster.name", cfg.getClusterName());
				builder.put("client.transport.sniff", cfg.sniff());
				Settings settings = builder.build();
				client = TransportClient.builder().settings(settings).build();
				// es_host may list several comma-separated nodes
				String[] hosts = cfg.getHost().split(",");
				for (String host : hosts)
				{
					// Every host uses the same transport port, 9300 by default; a name that cannot
					// be resolved throws UnknownHostException, which aborts the whole build.
					client.addTransportAddress(new InetSocketTransportAddress(InetAddress.getByName(host), cfg.getPort()));
				}
				EsUtil.client = client;
			} catch (Exception e)
			{
				// Closes the partly built local client before wrapping the error, because it is
				// never stored in the shared field.
				if (client != null)
				{
					client.close();
				}
				throw new Exception("创建ES连接失败！", e);
			}
		}
		return client;
	}

	/**
	 * After close, the next operation reads the configuration file again and builds a new client.
	 */
	public static void close() throws Exception
	{
		try
		{
			if (client != null)
			{
				client.close();
			}
			client = null;
		} catch (Exception e)
		{
			throw new Exception("关闭ES连接失败！", e);
		}
	}

	/**
	 * Each params entry needs a field key and normally type and value; the entries are joined with
	 * must, so a hit has to satisfy all of them. A type other than fuzzy, gt, gte, lt, lte, eq or
	 * in adds no clause, and an empty list leaves a bool query without clauses, which matches
	 * every document. Returns rows_count, the total hit count, and resultlist, the source maps of
	 * the returned page.
	 */
	public static Map<String, Object> search(String index, List<Map<String, Object>> params, int start, int limit, String sort, String dir) throws Exception
	{
		try
		{
			SearchRequestBuilder searchRequestBuilder = getClient().prepareSearch(index);
			searchRequestBuilder.setSearchType(SearchType.DEFAULT);
			BoolQueryBuilder query = QueryBuilders.boolQuery();
			for (Map<String, Object> param : params)
			{
				String field = param.get("field").toString();
				String type = param.get("type") == null ? "" : param.get("type").toString();
				if (type.equals("fuzzy"))
				{
					// A null value becomes an empty query string; the ik analyzer has to exist on
					// the cluster, or the search fails.
					QueryStringQueryBuilder queryBuilder = QueryBuilders.queryStringQuery(param.get("value") == null ? "" : param.get("value").toString())
							.field(field).analyzer("ik");
					query.must(queryBuilder);
				}
				else if (type.equals("gt"))
				{
					query.must(QueryBuilders.rangeQuery(field).gt(param.get("value")));
				}
				else if (type.equals("gte"))
				{
					query.must(QueryBuilders.rangeQuery(field).gte(param.get("value")));
				}
				else if (type.equals("lt"))
				{
					query.must(QueryBuilders.rangeQuery(field).lt(param.get("value")));
				}
				else if (type.equals("lte"))
				{
					query.must(QueryBuilders.rangeQuery(field).lte(param.get("value")));
				}
				else if (type.equals("eq"))
				{
					query.must(QueryBuilders.termQuery(field, param.get("value")));
				}
				else if (type.equals("in"))
				{
					// For in, value must be an ArrayList, or the cast throws ClassCastException,
					// which is wrapped below.
					query.must(QueryBuilders.termsQuery(field, (ArrayList) param.get("value")));
				}
			}
			searchRequestBuilder.setQuery(query);
			// When limit is zero or negative, start is ignored too and the server's default page
			// size applies; for example, start 20 with limit 10 returns hits 21 to 30.
			if (limit > 0)
			{
				searchRequestBuilder.setFrom(start);
				searchRequestBuilder.setSize(limit);
			}
			searchRequestBuilder.setExplain(true);
			// Relevance comes first, so the requested sort field only orders hits that have equal
			// scores.
			searchRequestBuilder.addSort("_score", SortOrder.DESC);
			// When sort is non-empty, dir must be non-null; a dir other than asc or desc, in any
			// letter case, adds no field sort.
			if (!"".equals(sort))
			{
				if ("desc".equals(dir.toLowerCase()))
				{
					searchRequestBuilder.addSort(sort, SortOrder.DESC);
				}
				else if ("asc".equals(dir.toLowerCase()))
				{
					searchRequestBuilder.addSort(sort, SortOrder.ASC);
				}
			}
			SearchResponse response = searchRequestBuilder.get();
			SearchHits searchHits = response.getHits();
			SearchHit[] hits = searchHits.getHits();
			List resultlist = new ArrayList();
			for (int i = 0; i < hits.length; i++)
			{
				SearchHit hit = hits[i];
				Map result = hit.getSource();
				resultlist.add(result);
			}
			Map<String, Object> ret = new HashMap();
			// rows_count counts every match, not just this page, so callers can page through the
			// results with start and limit.
			ret.put("rows_count", searchHits.getTotalHits());
			ret.put("resultlist", resultlist);
			return ret;
		} catch (Exception e)
		{
			throw new Exception("Es查询数据失败!", e);
		}
	}

	/**
	 * Works like the index-only search but is limited to the mapping type searchtype, and it
	 * prints the stack trace before wrapping a failure.
	 */
	public static Map<String, Object> search(String index, String searchtype, List<Map<String, Object>> params, int start, int limit, String sort, String dir)
			throws Exception
	{
		try
		{
			SearchRequestBuilder searchRequestBuilder = getClient().prepareSearch(index);
			searchRequestBuilder.setTypes(searchtype);
			searchRequestBuilder.setSearchType(SearchType.DEFAULT);
			BoolQueryBuilder query = QueryBuilders.boolQuery();
			for (Map<String, Object> param : params)
			{
				String field = param.get("field").toString();
				String type = param.get("type") == null ? "" : param.get("type").toString();
				if (type.equals("fuzzy"))
				{
					QueryStringQueryBuilder queryBuilder = QueryBuilders.queryStringQuery(param.get("value") == null ? "" : param.get("value").toString())
							.field(field).analyzer("ik");
					query.must(queryBuilder);
				}
				else if (type.equals("gt"))
				{
					query.must(QueryBuilders.rangeQuery(field).gt(param.get("value")));
				}
				else if (type.equals("gte"))
				{
					query.must(QueryBuilders.rangeQuery(field).gte(param.get("value")));
				}
				else if (type.equals("lt"))
				{
					query.must(QueryBuilders.rangeQuery(field).lt(param.get("value")));
				}
				else if (type.equals("lte"))
				{
					query.must(QueryBuilders.rangeQuery(field).lte(param.get("value")));
				}
				else if (type.equals("eq"))
				{
					query.must(QueryBuilders.termQuery(field, param.get("value")));
				}
				else if (type.equals("in"))
				{
					query.must(QueryBuilders.termsQuery(field, (ArrayList) param.get("value")));
				}
			}
			searchRequestBuilder.setQuery(query);
			if (limit > 0)
			{
				searchRequestBuilder.setFrom(start);
				searchRequestBuilder.setSize(limit);
			}
			searchRequestBuilder.setExplain(true);
			searchRequestBuilder.addSort("_score", SortOrder.DESC);
			if (!"".equals(sort))
			{
				if ("desc".equals(dir.toLowerCase()))
				{
					searchRequestBuilder.addSort(sort, SortOrder.DESC);
				}
				else if ("asc".equals(dir.toLowerCase()))
				{
					searchRequestBuilder.addSort(sort, SortOrder.ASC);
				}
			}
			SearchResponse response = searchRequestBuilder.get();
			SearchHits searchHits = response.getHits();
			SearchHit[] hits = searchHits.getHits();
			List resultlist = new ArrayList();
			for (int i = 0; i < hits.length; i++)
			{
				SearchHit hit = hits[i];
				Map result = hit.getSource();
				resultlist.add(result);
			}
			Map<String, Object> ret = new HashMap();
			ret.put("rows_count", searchHits.getTotalHits());
			ret.put("resultlist", resultlist);
			return ret;
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Es查询数据失败！", e);
		}
	}

	/**
	 * Puts a mapping on the current version of index, using the base name as the mapping type; for
	 * example, index orders puts type orders on orders_1.
	 */
	public static void createMapping(String index, Map<String, Map<String, String>> mappingConf) throws Exception
	{
		_createMapping(getIndexName(index), index, mappingConf);
	}

	public static void createMapping(String index, long version, Map<String, Map<String, String>> mappingConf) throws Exception
	{
		_createMapping(index + "_" + version, index, mappingConf);
	}

	/**
	 * mappingConf maps each field name to its attribute pairs, such as type to string; the builder
	 * emits {type: {properties: {field: {attr: value}}}}, so the endObject calls must balance the
	 * startObject calls. The target index has to exist already.
	 */
	private static void _createMapping(String index, String type, Map<String, Map<String, String>> mappingConf) throws Exception
	{
		try
		{
			XContentBuilder builder = XContentFactory.jsonBuilder();
			builder.startObject();
			builder.startObject(type);
			builder.startObject("properties");

			Iterator<String> mkeys = mappingConf.keySet().iterator();
			while (mkeys.hasNext())
			{
				String mkey = mkeys.next();
				builder.startObject(mkey);

				Map<String, String> conf = mappingConf.get(mkey);
				Iterator<String> ckeys = conf.keySet().iterator();
				while (ckeys.hasNext())
				{
					String ckey = ckeys.next();
					String cvalue = conf.get(ckey);
					builder.field(ckey, cvalue);
				}
				builder.endObject();
			}
			builder.endObject();

			builder.endObject();
			builder.endObject();
			// get() blocks until the cluster accepts or rejects the mapping.
			PutMappingRequest mapping = Requests.putMappingRequest(index).type(type).source(builder);
			getClient().admin().indices().putMapping(mapping).get();
		} catch (Exception e)
		{
			throw new Exception("创建索引映射出错！", e);
		}
	}

	public static void createIndex(String indexName) throws Exception
	{
		_createIndex(getIndexName(indexName), indexName);
	}

	public static void createIndex(String indexName, long version) throws Exception
	{
		_createIndex(indexName + "_" + version, indexName);
	}

	/**
	 * The existence check uses the versioned name; when that index exists, the thrown exception is
	 * itself caught and wrapped, so callers see the general creation error with the cause inside.
	 */
	private static void _createIndex(String indexName, String aliases) throws Exception
	{
		try
		{
			boolean index_exists = exists(indexName);
			if (index_exists)
			{
				throw new Exception("索引已存在！");
			}
			IndicesAdminClient client = getClient().admin().indices();
			client.prepareCreate(indexName).get();
			// The alias lets readers use the base name, such as orders, while the data lives in
			// orders_1; creation and aliasing are separate calls, so a failed alias leaves the new
			// index without it.
			client.prepareAliases().addAlias(indexName, aliases).get();
		} catch (Exception e)
		{
			throw new Exception("创建索引出错！", e);
		}
	}

	public static void deleteIndex(String indexName, long version) throws Exception
	{
		_deleteIndex(indexName + "_" + version);
	}

	public static void deleteIndex(String indexName) throws Exception
	{
		_deleteIndex(getIndexName(indexName));
	}

	/**
	 * Deletes the versioned index by its exact name, not through the alias.
	 */
	private static void _deleteIndex(String indexName) throws Exception
	{
		try
		{
			DeleteIndexRequest deleteIndexRequest = new DeleteIndexRequest(indexName);
			getClient().admin().indices().delete(deleteIndexRequest);
		} catch (Exception e)
		{
			throw new Exception("删除索引出错！", e);
		}
	}

	/**
	 * Indexes the JSON string under the given id, replacing any existing document that has that
	 * id.
	 */
	public static void addDoc(String index, String type, String id, String source) throws Exception
	{
		try
		{
			getClient().prepareIndex(index, type, id).setSource(source).get();
		} catch (Exception e)
		{
			throw new Exception("更新数据出错！", e);
		}
	}

	public static void addDoc(String index, String type, String id, Map<String, Object> source) throws Exception
	{
		try
		{
			getClient().prepareIndex(index, type, id).setSource(source).get();
		} catch (Exception e)
		{
			throw new Exception("更新数据出错！", e);
		}
	}

	/**
	 * Each map must carry a non-empty primary entry, and a missing one aborts the call before
	 * anything is sent, so nothing is written in that case. Each element is cast to HashMap, so
	 * other Map implementations fail.
	 */
	public static void addDoc(String index, String type, List<Map<String, Object>> sources) throws Exception
	{
		try
		{
			BulkRequestBuilder bulkRequest = getClient().prepareBulk();
			for (Iterator sourceIterator = sources.iterator(); sourceIterator.hasNext();)
			{
				Map<String, Object> source = (HashMap) sourceIterator.next();
				// the "primary" entry supplies the document id
				String id = source.get("primary") == null ? "" : source.get("primary").toString();
				if ("".equals(id))
				{
					throw new Exception("数据主键值不能为空");
				}
				IndexRequest request = getClient().prepareIndex(index, type, id).setSource(source).request();
				bulkRequest.add(request);
			}
			// Any failed item makes the whole call throw, although the items that succeeded stay
			// written. An empty sources list sends nothing.
			if (bulkRequest.numberOfActions() == 0)
			{
				return;
			}
			BulkResponse response = bulkRequest.get();
			if (response.hasFailures())
			{
				throw new Exception("批量保存数据出错");
			}
		} catch (Exception e)
		{
			throw new Exception("批量保存数据出错！", e);
		}
	}

	public static void deleteDoc(String index, String type, String id) throws Exception
	{
		try
		{
			DeleteResponse response = getClient().prepareDelete(index, type, id).get();
			// A missing document is reported as an error rather than ignored, and that exception
			// is wrapped like any other failure.
			if (!response.isFound())
			{
				throw new Exception("数据不存在！");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("删除数据出错！", e);
		}
	}

	/**
	 * Puts every id into one bulk request; a failed item makes the call throw, while the other
	 * deletes still apply.
	 */
	public static void deleteDoc(String index, String type, List<String> ids) throws Exception
	{
		try
		{
			BulkRequestBuilder bulkRequest = getClient().prepareBulk();
			for (String id : ids)
			{
				DeleteRequest request = getClient().prepareDelete(index, type, id).request();
				bulkRequest.add(request);
			}
			// An empty ids list sends nothing.
			if (bulkRequest.numberOfActions() == 0)
			{
				return;
			}
			BulkResponse response = bulkRequest.get();
			if (response.hasFailures())
			{
				throw new Exception("批量删除数据出错！");
			}
		} catch (Exception e)
		{
			throw new Exception("批量删除数据出错！", e);
		}
	}

	/**
	 * Any exception other than IndexNotFoundException, including a failure to build the client,
	 * reaches the caller unwrapped.
	 */
	public static boolean exists(String indexName) throws Exception
	{
		try
		{
			IndicesExistsResponse r = getClient().admin().indices()
					.exists(Requests.indicesExistsRequest(indexName)).get();
			return r.isExists();
		} catch (IndexNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * For example, getIndexName("orders") returns orders_1 while getIndexVersion stays fixed.
	 */
	private static String getIndexName(String index) throws Exception
	{
		long version = getIndexVersion(index);
		return index + "_" + version;
	}

	// every index currently uses version 1
	private static long getIndexVersion(String index) throws Exception
	{
		return 1L;
	}

}
