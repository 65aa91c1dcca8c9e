/*
 * Stand-in for LIUS (ca.ulaval.bibl.lius.config.LiusConfig): the settings of this thin
 * replacement (analyzer class, index writer settings, the fields searched). Not LIUS's code.
 */
package ca.ulaval.bibl.lius.config;

public class LiusConfig {
	String analyzerClass = "org.apache.lucene.analysis.standard.StandardAnalyzer";
	int mergeFactor = -1;
	int maxMergeDocs = -1;
	int maxFieldLength = -1;
	String[] searchFields = { "contents", "title" };

	public String getAnalyzerClass() {
		return analyzerClass;
	}

	public int getMergeFactor() {
		return mergeFactor;
	}

	public int getMaxMergeDocs() {
		return maxMergeDocs;
	}

	public int getMaxFieldLength() {
		return maxFieldLength;
	}

	public String[] getSearchFields() {
		return searchFields;
	}
}
