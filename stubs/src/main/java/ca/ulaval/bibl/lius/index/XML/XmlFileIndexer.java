/* Stand-in for LIUS (ca.ulaval.bibl.lius.index.XML.XmlFileIndexer): the character data of an XML file (SAX). Not LIUS's code. */
package ca.ulaval.bibl.lius.index.XML;

import ca.ulaval.bibl.lius.index.Indexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class XmlFileIndexer extends Indexer {
	protected String getContent(File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return xmlText(in);
		}
	}
}
