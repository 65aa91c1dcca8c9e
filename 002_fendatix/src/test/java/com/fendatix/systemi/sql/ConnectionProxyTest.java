/*
 * Exercises ConnectionProxy over a real in-memory H2 connection in Oracle mode. The pool is faked
 * by a dynamic proxy that answers only the three ConnectionPool methods the proxy calls. Each test
 * wraps the same inner connection in a new ConnectionProxy. The fake pool records reported
 * exceptions and returned connections in two lists that the tests then inspect. The inner
 * connection is opened for each test and closed in tearDown, so it outlives every proxy built on
 * it.
 */
package com.fendatix.systemi.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendatix.systemi.interfaces.ConnectionPool;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pooled connection: package calls go through the pool's DataAccess driver, errors are
 * reported to the pool, and giving the connection back closes what was left open.
 */
public class ConnectionProxyTest {

	private Connection inner;
	/**
	 * The second argument of each reportThrownException call, in call order, so a test can check
	 * that the thrown SQLException itself arrives here.
	 */
	private final List reported = new ArrayList();
	/**
	 * Each proxy handed to returnConnection; a second close that gave the connection back again
	 * would show up as a second entry.
	 */
	private final List returned = new ArrayList();
	private ConnectionPool pool;

	@Before
	public void setUp() throws Exception {
		// A named in-memory H2 database lives only while a connection to it is open, so closing
		// inner in tearDown drops it before the next test.
		inner = DriverManager.getConnection("jdbc:h2:mem:cp;MODE=Oracle");
		inner.setAutoCommit(false);
		final com.fendatix.dataaccess.h2.ver2.driver.Driver da = new com.fendatix.dataaccess.h2.ver2.driver.Driver();
		// only the members ConnectionProxy calls; as DBConnectionManager, the pool cleans the proxy it gets back
		pool = (ConnectionPool)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ConnectionPool.class },
			(p, m, a) -> {
				switch (m.getName()) {
				case "getDataAccessDriver":
					return da;
				// The fake returns its first argument unchanged as the call's result and keeps the
				// second.
				case "reportThrownException":
					reported.add(a[1]);
					return a[0];
				case "returnConnection":
					// Cleaning the proxy here, as the real pool does, is what closes the statement
					// left open in the third test.
					returned.add(a[0]);
					((ConnectionProxy)a[0]).clean();
					return Boolean.TRUE;
				default:
					// Any other pool method fails loudly, so a new pool call made by
					// ConnectionProxy shows up as an UnsupportedOperationException.
					throw new UnsupportedOperationException(m.getName());
				}
			});
	}

	@After
	public void tearDown() throws Exception {
		inner.close();
	}

	@Test
	public void packageCallIsAnsweredByTheJavaStoredProcedure() throws Exception {
		ConnectionProxy proxy = new ConnectionProxy(inner, pool, "test", true);
		// The package call is turned into a CallableStatementProxy and answered through the
		// DataAccess driver that the fake pool hands out, not by the H2 database.
		CallableStatement cs = proxy.prepareCall("{call SI_USER_SV.process_user_profiles(?,?,?,?,?,?,?,?,?,?)}");
		assertTrue(cs instanceof CallableStatementProxy);
		cs.setInt(1, 0);
		cs.registerOutParameter(9, Types.INTEGER);
		cs.execute();
		// With 0 in parameter 1, out parameter 9 comes back as -1.
		assertEquals(-1, cs.getInt(9));
		// Statements report the proxy as their connection, not the inner H2 connection.
		assertSame(proxy, cs.getConnection());
	}

	@Test
	public void anUpdateGivesNoResultSet() throws Exception {
		ConnectionProxy proxy = new ConnectionProxy(inner, pool, "test", true);
		Statement st = proxy.createStatement();
		// CREATE is an update, so execute returns false and leaves no result set, while the SELECT
		// below returns true and gives one.
		assertFalse(st.execute("CREATE TABLE NO_ROWS (A NUMBER)"));
		assertNull(st.getResultSet());
		assertTrue(st.execute("SELECT 1 FROM DUAL"));
		assertTrue(st.getResultSet().next());
	}

	@Test
	public void errorsGoToThePoolAndCloseReturnsTheConnectionOnce() throws Exception {
		ConnectionProxy proxy = new ConnectionProxy(inner, pool, "test", true);
		// Left open on purpose, so that closing the proxy must close it.
		Statement open = proxy.createStatement();
		try {
			proxy.createStatement().executeQuery("SELECT * FROM NO_SUCH_TABLE");
			fail();
		} catch (SQLException e) {
			// A failed call is reported exactly once, and the exception passed to the pool is the
			// one the caller catches.
			assertEquals(1, reported.size());
			assertSame(e, reported.get(0));
		}

		proxy.close();
		// The second close does nothing, so returned holds a single entry.
		proxy.close();
		assertEquals(1, returned.size());
		assertTrue(open.isClosed());
		assertTrue(proxy.isClosed());
		// After close the proxy lets go of its inner connection, but it does not close it, because
		// that connection goes back to the pool.
		assertNull(proxy.getUnderlyingConnection());
		assertFalse(inner.isClosed());
		try {
			proxy.createStatement();
			fail();
		} catch (SQLException e) {
			// Any later use fails with the CLOSED message.
			assertEquals(ConnectionProxy.CLOSED, e.getMessage());
		}
	}
}
