/*
 * Caches the rows of SI_PUSH_FORM_PROVIDER as a list in a servlet context attribute and answers
 * URL lookups from that list. getProvider loads the list through read when the attribute is
 * missing or empty. flush drops the list so the next lookup reads the table again, and isEmpty
 * tells whether a lookup would trigger that reload.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * This class loads form providers from table. When it detects an empty collection,
 * flush() should be used to stop pointing to it and cause a re-read.
 */
public class FormProviderHelper {
	
	static class FormProvider {

		int id;
		String url;
		boolean defaultFlag;
		
		FormProvider(int id, String url, boolean defaultFlag) {
			this.id = id;
			this.url = url;
			this.defaultFlag = defaultFlag;
		}
	}
	
	private static final String CACHED_FORM_PROVIDERS = "CACHED_FORM_PROVIDERS";
    private static final String PROVIDER_QUERY = "SELECT PROVIDER_ID, URL_PATTERN, DEFAULT_FLAG FROM SI_PUSH_FORM_PROVIDER"; 
	
	public static String getProvider(ServletContext servletContext, Connection connection, long id) {
		List cachedProviders = (List)servletContext.getAttribute(CACHED_FORM_PROVIDERS);
		// An empty list counts as missing, so an empty table is queried again on every call.
		if (cachedProviders == null || cachedProviders.size() == 0) {
			cachedProviders = read(connection);
			servletContext.setAttribute(CACHED_FORM_PROVIDERS, cachedProviders);
		}
		
		FormProvider mandatory = null;
		for (Iterator iterator = cachedProviders.iterator(); iterator.hasNext();) {
			FormProvider provider = (FormProvider) iterator.next();
			// First exact id match, or the default provider when the id is -1
			if (provider.id == id || (id == -1 && provider.defaultFlag)) {
				mandatory = provider;
				break;
			}
		}
		
		// With providers (5, a, N) and (7, b, Y), an id of 7 or -1 gives b. An id of 9 has no
		// match and falls back to the first row's a, and an empty list yields null.
		String url = null;
		if (mandatory != null)
			url = mandatory.url;
		else {
			for (Iterator iterator = cachedProviders.iterator(); iterator.hasNext();) {
				FormProvider provider = (FormProvider) iterator.next();
				url = provider.url;
				break;
			}
		}
			
		return url;
	}

	public static void flush(ServletContext servletContext) {
		// Under the Servlet API, setting a null value removes the attribute.
		servletContext.setAttribute(CACHED_FORM_PROVIDERS, null);		
	}
	
	public static List read(Connection connection) {
		try {
			final List providerList = new ArrayList();
			SQLHelper.executeQuery(connection, PROVIDER_QUERY, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						int id = rs.getInt(1);
						String url = rs.getString(2);
						// Only an exact Y marks the default; any other value, null included, gives
						// false.
						boolean defaultFlag = "Y".equals(rs.getString(3));
						providerList.add(new FormProvider(id, url, defaultFlag));
					}
				}			
			});
			
			return providerList;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	public static boolean isEmpty(ServletContext servletContext) {
		List cachedProviders = (List)servletContext.getAttribute(CACHED_FORM_PROVIDERS);
		if (cachedProviders == null || cachedProviders.size() == 0)
			return true;

		return false;
	}

	/* Rethrows any throwable, checked or not, without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast never fails and checked exceptions pass through without
		// wrapping. The RuntimeException return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
