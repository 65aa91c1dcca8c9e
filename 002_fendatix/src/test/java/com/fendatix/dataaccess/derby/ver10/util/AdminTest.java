package com.fendatix.dataaccess.derby.ver10.util;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Derby tool: -c creates a database under the Derby home, -e runs a resource of statements in it. */
public class AdminTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsTheDatabaseThenRunsTheStatementsOfAResource() throws Exception {
		String home = tmp.getRoot().getPath();
		System.setProperty("derby.system.home", home);
		shutdown(); // an engine booted earlier in this JVM keeps its home; the tool boots it again
		Admin.main(new String[] { "-c", home, "fendatix" });
		Admin.main(new String[] { "-e", home, "fendatix", "com/fendatix/dataaccess/h2/ver2/resource/sequences.properties" });

		Connection conn = DriverManager.getConnection("jdbc:derby:fendatix");
		ResultSet rs = conn.createStatement().executeQuery(
			"SELECT NEXT VALUE FOR SI_METRICS_S FROM SYSIBM.SYSDUMMY1");
		rs.next();
		assertEquals(100, rs.getInt(1));
		conn.close();
		shutdown();
		System.clearProperty("derby.system.home");
	}

	private static void shutdown() {
		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			// the engine was down, or has shut down (XJ015)
		}
	}
}
