/*
 * Stand-in for LIUS (ca.ulaval.bibl.lius.index.Indexer): a format's indexer gives the text of a
 * file; this base class makes the Lucene 2.4.1 Document of it: "path" (stored, not analysed),
 * "title" (stored), "contents" (analysed, not stored). Not LIUS's code.
 */
package ca.ulaval.bibl.lius.index;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

import java.io.File;
import java.io.IOException;

public abstract class Indexer {
	/** The text of the file (and sets title when the format has one). */
	protected abstract String getContent(File file) throws Exception;

	protected String title;

	public Document createLuceneDocument(String absolutePath, String liusConfigPath) {
		File f = new File(absolutePath);
		String text;
		title = null;
		try {
			text = getContent(f);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + absolutePath + ": " + e, e);
		}
		Document doc = new Document();
		doc.add(new Field("path", f.getPath(), Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field("title", title != null ? title : f.getName(), Field.Store.YES, Field.Index.ANALYZED));
		doc.add(new Field("contents", text == null ? "" : text, Field.Store.NO, Field.Index.ANALYZED));
		return doc;
	}

	/** Reads a whole file as text: UTF-8, else ISO-8859-1. */
	protected static String readText(File f) throws IOException {
		byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
		try {
			return java.nio.charset.StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(b)).toString();
		} catch (java.nio.charset.CharacterCodingException e) {
			return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}

	/** The character data of an XML stream, elements separated by spaces. */
	protected static String xmlText(java.io.InputStream in) throws Exception {
		final StringBuilder sb = new StringBuilder();
		javax.xml.parsers.SAXParserFactory f = javax.xml.parsers.SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.setValidating(false);
		javax.xml.parsers.SAXParser p = f.newSAXParser();
		p.getXMLReader().setEntityResolver((publicId, systemId) -> new org.xml.sax.InputSource(new java.io.StringReader("")));
		p.parse(in, new org.xml.sax.helpers.DefaultHandler() {
			public void characters(char[] ch, int start, int length) {
				sb.append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				sb.append(' ');
			}
		});
		return sb.toString();
	}
}
