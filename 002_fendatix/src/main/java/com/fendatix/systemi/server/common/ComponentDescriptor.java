package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;

import java.io.File;
import java.util.Properties;

/**
* Component descriptor
*/
public final class ComponentDescriptor implements Identifiable
{

	/**
	* Archive extension - case insensitive
	*/
	public final static String[] ARCHIVE_EXT;
	static
	{
		ARCHIVE_EXT = new String[2];
		ARCHIVE_EXT[0] = ".ZIP";
		ARCHIVE_EXT[1] = ".JAR";
	}

	/**
	* Self explanatory : ADD
	*/
	public final static String DEPLOY_ADD = "ADD";
	/**
	* Self explanatory : USE
	*/
	public final static String DEPLOY_USE = "USE";
	/**
	* Self explanatory : REPLACE
	*/
	public final static String DEPLOY_REPL = "REPLACE";
	//CL ID
	private final static String CLASS_ID = "Deployment Descriptor";
	/**
	 * Shared counter that supplies an order when the given one is not a number.
	 */
	private static int DEF_ORDER = 2000;


	/**
	* Component order number
	*/
	int order;
	boolean distributed;
	long id;

	/**
	* Component name
	*/
	String name;
	/**
	* Component class name
	*/
	String className;
	/**
	* Instance of component
	*/
	Object instance;

	/**
	 * Package List
	 */
	String classPath[];

	/**
	 * Private extended classloader
	 * for package resolve by classpath
	 */
	ClassLoader classLoader;

	String deploymentSchema;


	Properties properties;

	/**
	* Creates new instance myself
	*
	* @param name a <code>String</code> - an optional name
	* @param className class name
	*/
	ComponentDescriptor(boolean isDistributed, String name, String order,
		String className, String id,String[] classPath,String deploymentSchema)
	{
		this.name = name;

		// Keeps defaults in 2000..3000: after 3000 is handed out, the next call starts again at
		// 2000.
		if (DEF_ORDER > 3000)
		{
			DEF_ORDER = 2000;
		}

		// The counter advances even when a numeric order overrides this value.
		this.order = DEF_ORDER++;

		try
		{
			// A null or non-numeric order keeps the default.
			this.order = Integer.parseInt(order);
		}
		catch (Exception notNumber)
		{
		}

		this.className = className;
		this.distributed = isDistributed;

		try
		{
			// A non-numeric or null id leaves id at 0.
			this.id = Long.parseLong(id);
		}
		catch (Exception notNumber)
		{
		}

		if (classPath != null)
		{
			// The array grows by one per usable entry. Null, empty or unresolvable entries are
			// skipped, and the loader is created even when no URL remains.
			java.net.URL [] urls0 = new java.net.URL[0];

			for (int i = 0; i < classPath.length; i++)
			{
				if ((classPath[i] != null) && (classPath[i].length() != 0))
				{
					java.net.URL url = stringToClassUrlClass(classPath[i]);

					if (url != null)
					{
						java.net.URL [] urls1 = new java.net.URL[urls0.length + 1];

						System.arraycopy(urls0, 0, urls1, 0, urls0.length);
						urls1[urls0.length] = url;

						urls0 = urls1;
					}
				}
			}

			this.classLoader = new java.net.URLClassLoader(urls0);
		}


		this.deploymentSchema=deploymentSchema;

		Logger.debug(CLASS_ID,(isDistributed?"distributed":"local") +" component "+name+'['+this.order+']',null);
	}

	public static String stringToClassUrl(String string)
	{
		java.net.URL result = stringToClassUrlClass(string);

		return result == null ? null : result.toExternalForm();
	}

	public static java.net.URL stringToClassUrlClass(String string)
	{
		/* Normalizing */
		String url = string.replace('\\', '/');

		// Directories get a trailing '/' so the URL is treated as a directory; archive paths keep
		// their name. The string must not be empty.
		if (!isPathArchive(url)
				&& (url.charAt(url.length() - 1) != '/'))
		{
			url += '/';
		}

		java.net.URL result = null;

		// First tried as a URL; if that is malformed, tried as a file path. Returns null if both
		// fail.
		for (int attempt = 0; (result == null) && (attempt < 2); attempt++)
		{
			try
			{
				switch (attempt)
				{
					case 0:
						result = new java.net.URL(url);
						break;
					case 1:
						result = new java.net.URL(
							normalizeFileUrl(new File(url).getPath()));
						break;
				}
			}
			catch (java.net.MalformedURLException exc)
			{
			}
		}

		return result;
	}


	/**
	 * Utility to make URL from file or relative URI
	 *
	 * @param path a <code>String</code> value
	 * @return an absolute URI as String
	 */
	public static String normalizeFileUrl(String path)
	{
		String prefix = "FILE:";

		String res = path.trim();
		String up = res.toUpperCase();

		if (up.startsWith(prefix))
		{
			for (int i = prefix.length(); i < res.length();
				i++)
			{

				if ((res.charAt(i) != '/') && (res.charAt(i) != '\\'))
				{
					res = res.substring(i);

					up = res.toUpperCase();

					break;
				}
			}
		}

		/*
		Absolute, relative and UNC paths
		*/
		if ((res.startsWith("/") || res.startsWith("\\"))
				|| res.startsWith("."))
		{
			res = "file://" + res;
		}
		/*
		Devices
		*/
		else if ((up.length() > 1) && (up.charAt(1) == ':') && (File.separatorChar == '\\'))
		{
			res = "file://localhost/" + res;
		}
		else
		{
			res = "file://./" + res;
		}

		return res;
	}



	/**
	* The method returns true if path is archive. Otherwise false.
	* @param path a <code>String</code> value
	* @return a <code>boolean</code> value
	*/
	public static boolean isPathArchive(String path)
	{
		for (int i = 0; i < ARCHIVE_EXT.length; i++)
		{
			// Case-insensitive suffix test; a path shorter than the extension gives a negative
			// offset, so no match.
			if (path.regionMatches(true, path.length() - ARCHIVE_EXT[i].length(),
					ARCHIVE_EXT[i], 0, ARCHIVE_EXT[i].length()))
			{
				return true;
			}
		}

		return false;
	}



	/**
	* Sets component instance
	*
	* @param instance the instance
	*/
	void setInstance(Object instance)
	{
		this.instance = instance;
	}

	/**
	* Gets component instance. The object
	*
	* @return the instance
	*/
	Object getInstance()
	{
		return instance;
	}


	Class getDelegateClass() throws ClassNotFoundException
	{
		try
		{
			// Loads the class without initializing it; with a null loader this searches the
			// bootstrap loader only.
			return Class.forName(className, false, classLoader);
		}
		catch (ClassNotFoundException cnf)
		{
			if (classLoader != null)
			{
				// Falls back to the caller's loader only when a classpath loader exists.
				return Class.forName(className);
			}

			throw new ClassNotFoundException("Class "+className);
		}
	}

	ClassLoader getClassLoader()
	{
		return classLoader;
	}

	int getOrder()
	{
		return order;
	}

	void setOrder(int newOrder)
	{
		order = newOrder;
	}

	boolean isDistributed()
	{
		return distributed;
	}

	String getDeployment()
	{
		return deploymentSchema;
	}


	Properties getProperties()
	{
		return properties;
	}


	void setProperties(Properties properties)
	{
		this.properties = properties;
	}


	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name=name;
	}



	public boolean isUnique()
	{
		return false;
	}
	public void setUnique(boolean isUnique)
	{
		//not supported
	}
	public long getId()
	{
		return id;
	}
	public void setId(long id)
	{
		this.id=id;
	}

}
