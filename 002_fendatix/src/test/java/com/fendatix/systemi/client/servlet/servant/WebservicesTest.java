package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.ui.DesignerSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Row 60, SOAP web services: getEnterprises lists the seeded enterprise without a sign-on; login
 * with the seeded user answers his id, a wrong password a SOAP fault; the user's assignments of an
 * offline form (saved by the designer, assigned by a flow's assign action) are listed, their form
 * columns described, and their offline status set and reset.
 */
public class WebservicesTest {

	private static String call(String body) {
		return "<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
			+ body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	@Test
	public void enterprisesAndLogin() throws Exception {
		WebSession b = WebSession.open();
		b.soap("Webservices", call("<getEnterprises/>"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "<enterprise>SYSTEMI</enterprise>");

		b.soap("Webservices", call("<login><user>SYSTEMI</user><password>systemi</password><enterprise>SYSTEMI</enterprise></login>"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "<user_id>" + WebSession.queryOne("SELECT USER_ID FROM SI_USERS WHERE USER_NAME = ?", "SYSTEMI") + "</user_id>");

		b = WebSession.open();
		b.soap("Webservices", call("<login><user>SYSTEMI</user><password>wrong</password><enterprise>SYSTEMI</enterprise></login>"));
		assertEquals(b.body, 500, b.status);
		WebSession.contains(b.body, "<faultstring>User name or password is not correct.</faultstring>", "<error_code>-3</error_code>");
		// an empty enterprise: the fault tells the exception, not the password
		b.soap("Webservices", call("<login><user>SYSTEMI</user><password>Secret9</password><enterprise></enterprise></login>"));
		assertEquals(b.body, 500, b.status);
		WebSession.contains(b.body, "<faultstring>Exception at login ", "<error_code>-1</error_code>");
		assertTrue(b.body, b.body.indexOf("Secret9") < 0);
	}

	@Test
	public void assignmentsAreListedDescribedAndTheirStatusSet() throws Exception {
		WebSession b = WebSession.open();
		b.soap("Webservices", call("<getAssignments/>"));
		assertEquals(b.body, 500, b.status);
		WebSession.contains(b.body, "<error_code>-17</error_code>");

		// the designer saves an offline form; the assign action of its flow gives it to SYSTEMI twice
		String infolet = offlineForm("Inspection");
		assign(infolet, 7001);
		assign(infolet, 7002);

		b.soap("Webservices", call("<login><user>SYSTEMI</user><password>systemi</password><enterprise>SYSTEMI</enterprise></login>"));
		assertEquals(b.body, 200, b.status);
		b.soap("Webservices", call("<getAssignments/>"));
		assertEquals(b.body, 200, b.status);
		String first = WebSession.queryOne("SELECT ASSIGNMENT_ID FROM SI_EVENT_ASSIGNMENTS WHERE PROCESS_INSTANCE_ID = 7001");
		WebSession.contains(b.body, "<assignment><assignId>" + first + "</assignId><assignName>Inspection</assignName><assignStatus>4</assignStatus>"
			+ "<assignInfoletId>" + infolet + "</assignInfoletId><assignProcessId>7001</assignProcessId></assignment>",
			"<assignProcessId>7002</assignProcessId>");

		b.soap("Webservices", call("<getAssignmentMetadata><field>" + infolet + "</field><a>0</a><b>0</b></getAssignmentMetadata>"));
		WebSession.contains(b.body, "<column><columnSeq>1</columnSeq><columnName>ITEM</columnName><columnType>1</columnType></column>", "<columnName>AMOUNT</columnName>");

		String status = "<infolet>" + infolet + "</infolet><process>7001</process><assignment>" + first + "</assignment>";
		b.soap("Webservices", call("<setAssignmentStatus>" + status + "</setAssignmentStatus>"));
		WebSession.contains(b.body, "<status>true</status>");
		assertEquals("Y", WebSession.queryOne("SELECT OFFLINE_STATUS FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = ?", first));
		b.soap("Webservices", call("<setAssignmentStatus><infolet>x</infolet><process>7001</process><assignment>" + first
			+ "</assignment></setAssignmentStatus>"));
		WebSession.contains(b.body, "<status>false</status>");
		b.soap("Webservices", call("<resetAssignmentStatus>" + status + "</resetAssignmentStatus>"));
		WebSession.contains(b.body, "<status>true</status>");
		assertEquals("N", WebSession.queryOne("SELECT OFFLINE_STATUS FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = ?", first));
	}

	/** Row 64, requests sent at once (the offline client calls from several threads): 40 pairs, each answered. */
	@Test
	public void requestsSentAtOnceAreEachAnswered() throws Exception {
		WebSession a = WebSession.open(), c = WebSession.open();
		List<Callable<WebSession>> pair = Arrays.asList(
			() -> a.soap("Webservices", call("<getEnterprises/>")),
			() -> c.soap("Webservices", call("<login><user>SYSTEMI</user><password>systemi</password><enterprise>SYSTEMI</enterprise></login>")));
		ExecutorService threads = Executors.newFixedThreadPool(2);
		for (int i = 0; i < 40; i++)
			for (Future<WebSession> f : threads.invokeAll(pair))
				assertEquals(f.get().body, 200, f.get().status);
		threads.shutdown();
	}

	/**
	 * An offline form with the columns Item and Amount that its user may save, saved as the designer saves it once
	 * signed on (DesignerSave); its id.
	 */
	static String offlineForm(String name) throws Exception {
		Connection cn = Controller.getConnectionPool().getConnection("WebservicesTest");
		try {
			cn.setAutoCommit(false);
			return DesignerSave.pushInfolet(cn, name, "Item:1:N", "Amount:1:N", "!OFFLINE_FLAG=Y", "!ALLOW_SAVE_OPTION=Y",
				"!ASSIGNMENT_TEXT=" + name);
		} finally {
			Controller.getConnectionPool().returnConnection(cn);
		}
	}

	/** The assign action of a process flow (CorrectiveAction's si_ems_sv.process_event_assignments) for SYSTEMI. */
	static void assign(String infolet, long processInstance) throws Exception {
		Connection cn = Controller.getConnectionPool().getConnection("WebservicesTest");
		try {
			SQLHelper.callStoredProcedure(cn, "si_ems_sv.process_event_assignments", new SQLHelper.StoredProcedureParameter[] {
				new SQLHelper.StoredProcedureParameter("SYSTEMI", Types.VARCHAR, 0),
				new SQLHelper.StoredProcedureParameter(new Integer(1), Types.INTEGER, 0),
				new SQLHelper.StoredProcedureParameter(new Long(processInstance), Types.INTEGER, 0),
				new SQLHelper.StoredProcedureParameter(new Long(infolet), Types.INTEGER, 0) });
			cn.commit();
		} finally {
			Controller.getConnectionPool().returnConnection(cn);
		}
	}
}
