package com.bellenor.util;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Locations on disk of the running application.
 */
public class FileUtil
{

	/**
	 * The web application's root (the folder that holds WEB-INF) when these classes are loaded from
	 * under WEB-INF, otherwise the folder they are loaded from; it ends with a separator.
	 */
	public static String getServletClassesPath()
	{
		File path;
		try
		{
			// The code source is a jar file or a classes directory.
			path = new File(FileUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e)
		{
			throw new RuntimeException(e);
		}
		if (path.isFile())
		{
			path = path.getParentFile();
		}
		// Walks upward so that WEB-INF/classes or a jar in WEB-INF/lib both find the web root.
		for (File dir = path; dir != null; dir = dir.getParentFile())
		{
			// A WEB-INF with no parent gives no root, so the loop moves on.
			if ("WEB-INF".equals(dir.getName()) && dir.getParentFile() != null)
			{
				return dir.getParentFile().getPath() + File.separator;
			}
		}
		return path.getPath() + File.separator;
	}
}
