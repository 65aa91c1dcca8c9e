/*
 * Runs the ten-parameter profile call against a private in-memory H2 database in Oracle mode, with
 * no pool in between. Each test first gets a fresh SI_USER_PROFILES table with auto-commit off,
 * then has call() build the statement through the H2 driver's own prepareCall. The tests check the
 * row the procedure inserts and the OUT values it hands back.
 */
package com.fendatix.dataaccess.generic.ver00.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A package call answered by a Java stored procedure (SI_USER_SV.process_user_profiles, as
 * Todbuserprofiles sends it): IN values reach the procedure, OUT values come back by position.
 */
public class JavaCallableStatementTest {

	private static final String CALL = "call SI_USER_SV.process_user_profiles(?,?,?,?,?,?,?,?,?,?)";

	private Connection conn;

	@Before
	public void openDatabase() throws Exception {
		conn = DriverManager.getConnection("jdbc:h2:mem:jcs;MODE=Oracle");
		conn.createStatement().execute("CREATE TABLE SI_USER_PROFILES (USER_ID NUMBER(19), PROFILE_ID NUMBER(19),"
			+ " PROFILE_VALUE VARCHAR2(4000), CREATED_BY NUMBER(19), START_DATE DATE, CREATION_DATE DATE,"
			+ " LAST_UPDATED_BY NUMBER(19), LAST_UPDATE_DATE DATE, XML VARCHAR2(4000), COMMENTS VARCHAR2(4000))");
		conn.setAutoCommit(false);
	}

	@After
	public void closeDatabase() throws Exception {
		conn.createStatement().execute("DROP ALL OBJECTS");
		conn.close();
	}

	private CallableStatement call(int profileId) throws Exception {
		// The driver's prepareCall is given the raw connection, so the test at 109 can check that
		// this call text yields a JavaCallableStatement rather than a database call.
		CallableStatement cs = new com.fendatix.dataaccess.h2.ver2.driver.Driver().prepareCall(conn, CALL);
		cs.setInt(1, profileId);
		cs.setString(2, "Y");
		cs.setString(3, "EMEA");
		cs.setInt(4, 7);
		cs.setNull(5, Types.INTEGER);
		cs.setInt(6, 1);
		cs.setString(7, "c");
		cs.setString(8, "x");
		cs.setInt(9, 0);
		// Parameters 9 and 10 are both set and registered, so they act as IN OUT. That is why an
		// OUT value the procedure leaves alone still reads back as 0 at 111 and not as SQL NULL.
		cs.registerOutParameter(9, Types.INTEGER);
		cs.setString(10, "");
		cs.registerOutParameter(10, Types.VARCHAR);
		return cs;
	}

	@Test
	public void inValuesReachTheProcedureAndAnUntouchedInOutKeepsItsValue() throws Exception {
		CallableStatement cs = call(3);
		assertTrue(cs instanceof JavaCallableStatement);
		assertFalse(cs.execute());
		assertEquals(0, cs.getInt(9));
		assertFalse(cs.wasNull());

		ResultSet rs = conn.createStatement().executeQuery("SELECT USER_ID, PROFILE_ID, PROFILE_VALUE FROM SI_USER_PROFILES");
		assertTrue(rs.next());
		// The stored row shows how positions map to columns: USER_ID comes from parameter 4 (7),
		// PROFILE_ID from parameter 1 (3) and PROFILE_VALUE from parameter 3.
		assertEquals(7, rs.getInt(1));
		assertEquals(3, rs.getInt(2));
		assertEquals("EMEA", rs.getString(3));
	}

	@Test
	public void outValuesSetByTheProcedureComeBack() throws Exception {
		// Profile id 0 is refused. The procedure writes -1 into parameter 9 and the message into
		// 10.
		CallableStatement cs = call(0);
		cs.execute();
		assertEquals(-1, cs.getInt(9));
		assertEquals("Invalid profile id 0", cs.getString(10));
		cs.close();
		assertTrue(cs.isClosed());
	}
}
