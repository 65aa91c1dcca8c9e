/*
 * Stand-in for LIUS (ca.ulaval.bibl.lius.Lucene.LuceneActions): applies the configured index
 * writer settings and removes a stale write lock, both through Lucene 2.4.1. Not LIUS's code.
 */
package ca.ulaval.bibl.lius.Lucene;

import ca.ulaval.bibl.lius.config.LiusConfig;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

import java.io.IOException;

public class LuceneActions {
	private static final LuceneActions INSTANCE = new LuceneActions();

	public static LuceneActions getSingletonInstance() {
		return INSTANCE;
	}

	public void setIndexWriterProps(IndexWriter writer, LiusConfig config) {
		if (config == null)
			return;
		if (config.getMergeFactor() > 1)
			writer.setMergeFactor(config.getMergeFactor());
		if (config.getMaxMergeDocs() > 0)
			writer.setMaxMergeDocs(config.getMaxMergeDocs());
		if (config.getMaxFieldLength() > 0)
			writer.setMaxFieldLength(config.getMaxFieldLength());
	}

	public void unLock(String indexDir) throws IOException {
		Directory dir = FSDirectory.getDirectory(indexDir);
		try {
			if (IndexReader.isLocked(dir))
				IndexReader.unlock(dir);
		} finally {
			dir.close();
		}
	}
}
