/*
 * Stand-in for LIUS (ca.ulaval.bibl.lius.LiusLogger). This thin replacement logs through
 * java.util.logging, so a log4j configuration file is only noted. Not LIUS's code.
 */
package ca.ulaval.bibl.lius;

import java.util.logging.Logger;

public class LiusLogger {
	private static final Logger LOG = Logger.getLogger("lius");
	private static String configFile;

	public static void setLoggerConfigFile(String file) {
		configFile = file;
	}

	public static String getLoggerConfigFile() {
		return configFile;
	}

	public static Logger getLogger() {
		return LOG;
	}
}
