package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.fendatix.systemi.server.common.TestController;

import org.junit.Test;

/**
 * Row 37, composite infolet wizard: step 1 offers the ready infolets, step 2 the columns of the
 * chosen one.
 */
public class GetcompwizTest {

	@Test
	public void wizardOffersReadyInfoletsAndTheirColumns() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Stock levels", 1);
		Connection cn = DriverManager.getConnection(TestController.DBURL, "sa", "");
		try {
			Statement s = cn.createStatement();
			// what validating and making the infolet ready would have stored
			s.executeUpdate("UPDATE SI_METRICS_T SET METRIC_READY_FLAG = 'Y', DESCRIPTION = 'Per site' WHERE METRIC_ID = " + id);
			s.executeUpdate("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, RESULT_COLUMN_NAME, COLUMN_TYPE, USER_ID)"
				+ " VALUES (" + id + ", 1, 'QTY', 'COL1', '2', 1)");
		} finally {
			cn.close();
		}
		WebSession.contains(b.page("Getcompwiz1"), "value=\"" + id + "*Per site\"></td><td>Stock levels</td>");
		WebSession.contains(b.page("Getcompwiz2?x_ddk_1=" + id), "<option value=\"Stock levels.col1.2\">", "Stock levels (1 columns)");
	}
}
