/*
 * Stand-in for LIUS (ca.ulaval.bibl.lius.config.LiusConfigBuilder). Reads the settings of this
 * thin replacement from an XML file; every element may carry the attributes analyzer,
 * mergeFactor, maxMergeDocs, maxFieldLength and searchFields (comma list). A null, missing or
 * unreadable file gives the defaults. Not LIUS's code.
 */
package ca.ulaval.bibl.lius.config;

import ca.ulaval.bibl.lius.LiusLogger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LiusConfigBuilder {
	private static final LiusConfigBuilder INSTANCE = new LiusConfigBuilder();
	private final Map<String, LiusConfig> cache = new HashMap<>();

	public static LiusConfigBuilder getSingletonInstance() {
		return INSTANCE;
	}

	public synchronized LiusConfig getLiusConfig(String xmlPath) {
		String key = xmlPath == null ? "" : xmlPath;
		LiusConfig c = cache.get(key);
		if (c == null) {
			c = read(xmlPath);
			cache.put(key, c);
		}
		return c;
	}

	private static LiusConfig read(String xmlPath) {
		LiusConfig c = new LiusConfig();
		if (xmlPath == null || !new File(xmlPath).isFile())
			return c;
		try {
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(xmlPath)).getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				if (e.hasAttribute("analyzer"))
					c.analyzerClass = e.getAttribute("analyzer");
				if (e.hasAttribute("mergeFactor"))
					c.mergeFactor = Integer.parseInt(e.getAttribute("mergeFactor").trim());
				if (e.hasAttribute("maxMergeDocs"))
					c.maxMergeDocs = Integer.parseInt(e.getAttribute("maxMergeDocs").trim());
				if (e.hasAttribute("maxFieldLength"))
					c.maxFieldLength = Integer.parseInt(e.getAttribute("maxFieldLength").trim());
				if (e.hasAttribute("searchFields"))
					c.searchFields = e.getAttribute("searchFields").trim().split("\\s*,\\s*");
			}
		} catch (Exception ex) {
			LiusLogger.getLogger().warning("LIUS config " + xmlPath + " not read, defaults used: " + ex);
		}
		return c;
	}
}
