/* Stand-in for LIUS (ca.ulaval.bibl.lius.index.MSWord.WordIndexer): Word 97-2003 text through POI HWPF. Not LIUS's code. */
package ca.ulaval.bibl.lius.index.MSWord;

import ca.ulaval.bibl.lius.index.Indexer;
import org.apache.poi.hwpf.extractor.WordExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class WordIndexer extends Indexer {
	protected String getContent(File file) throws Exception {
		try (InputStream in = new FileInputStream(file); WordExtractor x = new WordExtractor(in)) {
			return x.getText();
		}
	}
}
