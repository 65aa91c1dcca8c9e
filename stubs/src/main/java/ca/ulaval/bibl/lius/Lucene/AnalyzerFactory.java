/*
 * Stand-in for LIUS (ca.ulaval.bibl.lius.Lucene.AnalyzerFactory): makes the Lucene analyzer the
 * configuration names (a public no-argument constructor), else Lucene's StandardAnalyzer.
 * Not LIUS's code.
 */
package ca.ulaval.bibl.lius.Lucene;

import ca.ulaval.bibl.lius.LiusLogger;
import ca.ulaval.bibl.lius.config.LiusConfig;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

public class AnalyzerFactory {
	public static Analyzer getAnalyzer(LiusConfig config) {
		if (config != null && config.getAnalyzerClass() != null)
			try {
				return (Analyzer) Class.forName(config.getAnalyzerClass()).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				LiusLogger.getLogger().warning("Analyzer " + config.getAnalyzerClass() + " not made: " + e);
			}
		return new StandardAnalyzer();
	}
}
