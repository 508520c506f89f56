/*
 * Loads the Elasticsearch connection settings into a Properties object when constructed, reading
 * esconfiger.properties from the WEB-INF/config directory resolved under the servlet classes path.
 * Each getter then returns one setting, or a default when its key is absent. A missing file stops
 * construction with a RuntimeException. A read error is only logged, which leaves the getters
 * returning their defaults.
 */
package com.bellenor.core.nosql.es.config;

import com.bellenor.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class EsConfig
{

	private static Logger logger = null;
	private Properties props;
	private final String FILE_NAME = FileUtil.getServletClassesPath() + "WEB-INF" + File.separator + "config"
			+ File.separator + "esconfiger.properties";

	public EsConfig()
	{
		logger = Logger.getLogger(this.getClass());
		props = new Properties();
		File fileConfig = new File(this.FILE_NAME);
		InputStream is = null;
		try
		{
			is = new FileInputStream(fileConfig);
		} catch (FileNotFoundException e1)
		{
			logger.error("Elastic未找到配置文件", e1);
		}
		// Only the not-found case leaves is null; it is logged above and then turned into an
		// unchecked exception, so no instance exists without an opened file.
		if (is == null)
		{
			throw new RuntimeException("ES setting file not found!");
		}
		try
		{
			props.load(is);
		} catch (IOException e)
		{
			logger.error("Elastic加载配置文件出错", e);
		} finally
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
			}
		}
	}

	public String getHost() throws Exception
	{
		String host = this.props.getProperty("es_host", "");
		// An absent key and an empty value both end up as the empty string and fail here, because
		// there is no usable fallback host.
		if (host.length() == 0)
		{
			throw new RuntimeException("未配置ES节点HOST");
		}
		return host;
	}

	public int getPort() throws Exception
	{
		return Integer.parseInt(this.props.getProperty("port", "9300"));
	}

	public int getHttpPort() throws Exception
	{
		return Integer.parseInt(this.props.getProperty("http_port", "9200"));
	}

	public String getClusterName() throws Exception
	{
		return this.props.getProperty("cluster_name", "elasticsearch");
	}

	public boolean sniff() throws Exception
	{
		String value = this.props.getProperty("client_transport_sniff", "true");
		return Boolean.parseBoolean(value);
	}

	public boolean ignoreClusterName() throws Exception
	{
		String value = this.props.getProperty("ignore_cluster_name", "false");
		return Boolean.parseBoolean(value);
	}

	public boolean nodesSamplerInterval() throws Exception
	{
		String value = this.props.getProperty("nodes_sampler_interval", "true");
		return Boolean.parseBoolean(value);
	}

	public String getPingTimeout() throws Exception
	{
		return this.props.getProperty("ping_timeout", "5s");
	}
}
