/* Stand-in for LIUS (ca.ulaval.bibl.lius.index.TXT.TXTIndexer): plain text files. Not LIUS's code. */
package ca.ulaval.bibl.lius.index.TXT;

import ca.ulaval.bibl.lius.index.Indexer;

import java.io.File;

public class TXTIndexer extends Indexer {
	protected String getContent(File file) throws Exception {
		return readText(file);
	}
}
