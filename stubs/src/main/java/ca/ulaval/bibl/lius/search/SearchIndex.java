/*
 * Stand-in for LIUS (ca.ulaval.bibl.lius.search.SearchIndex): parses the query with Lucene
 * 2.4.1's MultiFieldQueryParser over the configured fields and returns the matching Documents,
 * best first. Not LIUS's code.
 */
package ca.ulaval.bibl.lius.search;

import ca.ulaval.bibl.lius.Lucene.AnalyzerFactory;
import ca.ulaval.bibl.lius.config.LiusConfig;
import ca.ulaval.bibl.lius.config.LiusConfigBuilder;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchIndex {
	public List search(String query, String indexDir, String configPath) throws IOException, ParseException {
		LiusConfig config = LiusConfigBuilder.getSingletonInstance().getLiusConfig(configPath);
		List result = new ArrayList();
		IndexSearcher searcher = new IndexSearcher(indexDir);
		try {
			MultiFieldQueryParser parser = new MultiFieldQueryParser(config.getSearchFields(), AnalyzerFactory.getAnalyzer(config));
			int max = Math.max(1, searcher.maxDoc());
			TopDocs top = searcher.search(parser.parse(query), null, max);
			for (ScoreDoc sd : top.scoreDocs)
				result.add(searcher.doc(sd.doc));
		} finally {
			searcher.close();
		}
		return result;
	}
}
