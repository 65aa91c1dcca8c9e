/*
 * Stand-in for LIUS (ca.ulaval.bibl.lius.index.OpenOffice.OOIndexer): OpenOffice 1.x files
 * (.sxw .sxc .sxi .stw), the character data of content.xml in the zip. Not LIUS's code.
 */
package ca.ulaval.bibl.lius.index.OpenOffice;

import ca.ulaval.bibl.lius.index.Indexer;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class OOIndexer extends Indexer {
	protected String getContent(File file) throws Exception {
		try (ZipFile z = new ZipFile(file)) {
			ZipEntry e = z.getEntry("content.xml");
			if (e == null)
				throw new IllegalArgumentException("no content.xml in " + file);
			try (InputStream in = z.getInputStream(e)) {
				return xmlText(in);
			}
		}
	}
}
