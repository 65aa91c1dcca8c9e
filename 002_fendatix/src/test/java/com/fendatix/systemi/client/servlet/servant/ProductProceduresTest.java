/*
 * Tests that stored procedures and server code answer as their callers expect: a flow loop check
 * over rows inserted into SI_PROCESS_FLOW_LAYOUT, a parameter type's values page, a list of values
 * imported twice, installer version records, and a stored schedule's interval. The database tests
 * take a pool connection from pooled() and give it back in a finally block, even when an assertion
 * fails. The page tests sign on through WebSession and look for fragments of the returned HTML.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.migrate.iup.Iupmoduleversion;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.server.schedule.Schedule;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.migrate.CreateDbConnection;
import com.fendatix.workflow.migrate.ImportDriver;
import com.fendatix.workflow.migrate.ImportLovs;
import com.fendatix.workflow.ui.ProcessFlowLoopCheckWF;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;

import org.junit.Test;

/**
 * Procedures: they answer as their callers expect (the designer's loop check, a plain
 * parameter's values page, a re-import of lists of values, the installer's old image and object
 * versions, a schedule's interval in the seconds the scheduler counts).
 */
public class ProductProceduresTest {

	/** ProcessFlowLoopCheckWF's kinds of check (EXPLICIT_LOOP_CHECK, IMPLICIT_LOOP_CHECK). */
	static final int EXPLICIT = 0, IMPLICIT = 1;

	/** A connection of the pool, whose calls reach the Java stored procedures. */
	static Connection pooled() throws Exception {
		// The test controller is started first, so that Controller's pool can be asked for a
		// connection.
		TestController.start();
		return Controller.getConnectionPool().getConnection("ProductProceduresTest");
	}

	@Test
	public void objectsOutsideTheWiresMakeNoLoop() throws Exception {
		Connection cn = pooled();
		try {
			// as the designer keeps them: an object has 0 as its wire ends and as its infolet when it has none
			String row = "INSERT INTO SI_PROCESS_FLOW_LAYOUT (PROCESS_FLOW_ID, OBJECT_ID, OBJECT_NAME, OBJECT_TYPE, OBJECT_ID_WIRE_OUT,"
				+ " OBJECT_ID_WIRE_IN, METRIC_ID) VALUES (910, ";
			// Objects 1 to 3 have no wires of their own.
			SQLHelper.executeUpdate(cn, row + "1, 'Orders', 50, '0', '0', 77)");
			SQLHelper.executeUpdate(cn, row + "2, 'Approve', 61, '0', '0', 0)");
			SQLHelper.executeUpdate(cn, row + "3, 'Mail', 71, '0', '0', 0)");
			// The connectors c1 (1 to 2) and c2 (2 to 3) make a chain with no cycle.
			SQLHelper.executeUpdate(cn, row + "4, 'c1', 30, '1', '2', 0)");
			SQLHelper.executeUpdate(cn, row + "5, 'c2', 30, '2', '3', 0)");
			ProcessFlowLoopCheckWF check = new ProcessFlowLoopCheckWF();
			HashMap map = new HashMap();
			// The same map is passed to every call, and its contents are printed when an assertion
			// fails.
			assertEquals(map.toString(), 0, check.queryLoopInFlow(cn, "910", map, EXPLICIT));
			assertEquals(map.toString(), 0, check.queryLoopInFlow(cn, "910", map, IMPLICIT));
			// With c3 running from 3 back to 2, c2 and c3 close the cycle 2, 3, 2.
			SQLHelper.executeUpdate(cn, row + "6, 'c3', 30, '3', '2', 0)");
			// Only the explicit check is asked about the cycle, and 1 means that it found one.
			assertEquals(1, check.queryLoopInFlow(cn, "910", map, EXPLICIT));
		} finally {
			Controller.getConnectionPool().returnConnection(cn);
		}
	}

	@Test
	public void plainParameterShowsItsTextValue() throws Exception {
		WebSession b = WebSession.signOn();
		// num_of_filled=1 matches the single indexed parameter (suffix _0), named ceiling.
		b.post("Createparametertypes", "ptype_name=Limits&ptype_scope=E&ptype_editable=Y&ptype_desc=&num_of_filled=1&param_desc_0=Top"
			+ "&param_lovid_0=&param_lovname_0=&submit=Create&param_name_0=ceiling");
		// A 302 redirect is the answer to a successful save.
		assertEquals(b.body, 302, b.status);
		String type = WebSession.queryOne("SELECT PARAMETER_TYPE_ID FROM MS_QS_PARAMETER_TYPES WHERE PARAMETER_TYPE = 'Limits'");
		// The parameter's name is followed by its hidden field and by a text input for its value.
		WebSession.contains(b.page("Manageparametervalues?ptype_id=" + type + "&search_ptype=&page_ptype=1&init=Y"),
			"ceiling<input type=\"hidden\"", "name=\"param_value_0\"");
	}

	@Test
	public void reimportedListOfValuesIsNotDoubled() throws Exception {
		// The file is deleted when the JVM exits.
		File xml = File.createTempFile("lov", ".xml");
		xml.deleteOnExit();
		FileWriter w = new FileWriter(xml);
		w.write("<LOV_SPEC><LOV_NAMES_SPEC><LOV_NAME>Colours</LOV_NAME>"
			+ "<LOV_TYPE>1</LOV_TYPE><LOV_EDITABLE>Y</LOV_EDITABLE><LIST_OF_VALUES><STORED_VALUE>R</STORED_VALUE><DISPLAYED_VALUE>Red"
			+ "</DISPLAYED_VALUE></LIST_OF_VALUES></LOV_NAMES_SPEC></LOV_SPEC>");
		w.close();
		// as ImportDriver runs it (on its own connection), twice
		TestController.start();
		// Points the import's own connection at the test database.
		CreateDbConnection.copyMain(TestController.DBURL, "sa", "");
		ImportDriver.enterpriseid = 1;
		ImportLovs.copyMain(null, xml.getPath(), null);
		// The second import of the same file must find the list already there.
		ImportLovs.copyMain(null, xml.getPath(), null);
		// One value row for Colours means that the second import added nothing.
		assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM MS_QS_LIST_OF_VALUES_T V, MS_QS_LOV_NAMES N"
			+ " WHERE N.LOV_ID = V.LOV_ID AND N.LOV_NAME = 'Colours'"));
		// The import leaves a log file in the working directory.
		new File("import_log.txt").delete();
	}

	@Test
	public void upgradeKeepsTheOldImageAndRaisesTheVersion() throws Exception {
		Connection cn = pooled();
		try {
			cn.setAutoCommit(false);
			Iupmoduleversion iup = new Iupmoduleversion();
			Clob old = iup.exportGoodConfiguredxml(cn, 1, "USER", 1);
			// The exported XML must contain the SYSTEMI user.
			assertTrue(String.valueOf(old), old != null && old.getSubString(1, (int)old.length()).contains("<USER_NAME>SYSTEMI</USER_NAME>"));
			assertEquals(1.0d, iup.insertVersionRecord(cn, 1, "SYSTEMI", "User", "", old, 1, 1.0d), 0.001d);
			// Asking for version 2.0 after version 1.0 exists gives 1.1: the version moves up by
			// 0.1, not to the number asked for.
			assertEquals(1.1d, iup.insertVersionRecord(cn, 1, "SYSTEMI", "User", "", old, 1, 2.0d), 0.001d);
		} finally {
			Controller.getConnectionPool().returnConnection(cn);
		}
	}

	@Test
	public void scheduleEveryFiveMinutesRunsEveryThreeHundredSeconds() throws Exception {
		Connection cn = pooled();
		try {
			// Createmetricschedule's call: every 5 (display interval) minutes (DISP_IN_TYPE 2), from the start (type 1)
			CallableStatement cs = cn.prepareCall("{call si_metric_sv.process_metric_schedules(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			// There are 14 inputs, bound to positions 1 to 14: metric 9300, interval 5, start type
			// 1 and display interval type 2.
			Object[] in = { null, new Integer(9300), new Integer(5), new Integer(1), new Integer(2), null, null,
				new Timestamp(System.currentTimeMillis()), null, new Integer(1), new Integer(1), new Integer(1), null, null };
			for (int i = 0; i < in.length; i++)
				cs.setObject(i + 1, in[i]);
			// Parameter 1 is both an input (null) and an output.
			cs.registerOutParameter(1, Types.INTEGER);
			cs.registerOutParameter(15, Types.INTEGER);
			cs.registerOutParameter(16, Types.VARCHAR);
			cs.execute();
			// An error code of 0 is success; on failure the assertion message shows the
			// procedure's error text.
			assertEquals(cs.getString(16), 0, cs.getInt(15));
			// The query adds a TIMEZONE_CODE of 'GMT' to the stored row before Schedule.create
			// reads it.
			ResultSet rs = cn.createStatement().executeQuery("SELECT S.*, 'GMT' TIMEZONE_CODE FROM SI_METRIC_SCHEDULES S WHERE METRIC_ID = 9300");
			assertTrue(rs.next());
			// An interval of 5 minutes is 5 × 60 = 300 seconds.
			assertEquals(300L, Schedule.create("ProductProceduresTest", rs).getScheduleInterval());
		} finally {
			Controller.getConnectionPool().returnConnection(cn);
		}
	}
}
