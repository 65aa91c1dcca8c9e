/*
 * Tests the infolet columns page. Each test makes an infolet through the session, writes its
 * column row straight into SI_METRIC_COLUMNS over JDBC, and then opens and posts the columns form.
 * Column fields carry the column sequence as a suffix, so the posted names ending in 1 must match
 * the inserted COLUMN_SEQUENCE of 1.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.fendatix.systemi.server.common.TestController;

import org.junit.Test;

/**
 * Row 38, infolet columns: the columns of an infolet (as its validation would have stored them)
 * are listed; an empty label is refused, a new label is saved through the columns procedure.
 */
public class ManagemetriccolumnsTest {

	@Test
	public void columnLabelIsSaved() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Orders by region", 1);
		// A direct connection to the test database, closed in finally even if the insert fails.
		Connection cn = DriverManager.getConnection(TestController.DBURL, "sa", "");
		try {
			Statement s = cn.createStatement();
			// The column is inserted with its mask flag 'N' and a label equal to its column name,
			// REGION, which the page must show.
			s.executeUpdate("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, COLUMN_TYPE, USER_COLUMN_NAME, AXIS_NUM,"
				+ " MASK_COLUMN_FLAG, INCREMENTAL_KEY) VALUES (" + id + ", 1, 'REGION', '1', 'REGION', 1, 'N', 'N')");
		} finally {
			cn.close();
		}
		WebSession.contains(b.page("Managemetriccolumns?x_metric_id=" + id + "&x_incr_flag=N&x_metric_name=Orders+by+region"), "Orders by region",
			"name=\"x_user_column_name1\" value=\"REGION\"");

		// These are the shared fields of column 1, without its label, which each post adds.
		String form = "x_metric_id=" + id + "&x_incr_flag=N&x_sequence1=1&x_column_type1=1&x_axis_number1=1&submit=Save";
		// An empty label is refused, so the form comes back with 200.
		b.post("Managemetriccolumns", form + "&x_user_column_name1=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the labels marked with *.");

		b.post("Managemetriccolumns", form + "&x_user_column_name1=Region");
		assertEquals(b.body, 302, b.status);
		// This infolet has a single column row, so the query returns that row's new label.
		assertEquals("Region", WebSession.queryOne("SELECT USER_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ?", id));
	}

	/** A mask tick taken off is still off when the form comes back for a missing label. */
	@Test
	public void anUntickedMaskStaysUntickedOnTheFormShownAgain() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Orders by state", 1);
		Connection cn = DriverManager.getConnection(TestController.DBURL, "sa", "");
		try {
			// The mask is stored as 'Y', so the page first renders its box ticked.
			cn.createStatement().executeUpdate("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, COLUMN_TYPE,"
				+ " USER_COLUMN_NAME, AXIS_NUM, MASK_COLUMN_FLAG, INCREMENTAL_KEY) VALUES (" + id + ", 1, 'STATE', '1', 'STATE', 1, 'Y', 'N')");
		} finally {
			cn.close();
		}
		WebSession.contains(b.page("Managemetriccolumns?x_metric_id=" + id + "&x_incr_flag=N&x_metric_name=Orders+by+state"),
			"name=\"x_mask_column_flag1\" value=\"Y\" checked");
		// The post leaves out x_mask_column_flag1, which is how an unticked box is sent. The empty
		// label makes the form come back.
		b.post("Managemetriccolumns", "x_metric_id=" + id + "&x_incr_flag=N&x_sequence1=1&x_column_type1=1&x_axis_number1=1"
			+ "&x_user_column_name1=&submit=Save");
		WebSession.contains(b.body, "Fill in the labels marked with *.");
		// The redrawn form follows what was posted, not the stored 'Y'.
		assertTrue(b.body, !b.body.contains("name=\"x_mask_column_flag1\" value=\"Y\" checked"));
	}
}
