package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 36, infolets: a new SQL infolet is stored through the infolet procedure and listed by
 * Managemetricstest with its links.
 */
public class ManagemetricsTest {

	@Test
	public void createdInfoletIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Getcreatemetrics"), "name=\"x_metric_name\"", "name=\"x_start_date_DAY\"");

		String form = "x_ready_flag=N&x_enterprise_name=SYSTEMI&x_validate_flag=A&x_created_by=1&x_updated_by=1&x_search_name1=&x_search_name2="
			+ "&x_metric_list_page=1&x_description=Open+orders&x_application=0&x_mode=1&x_output_type=1&x_category=&x_param_flag=N"
			+ "&x_expression=select+1+from+dual&x_archive=N&x_arch_interval=0&x_interval_flag=2"
			+ "&x_start_date_DAY=1&x_start_date_MONTH=1&x_start_date_YEAR=2026&x_start_date_HOUR=10&x_start_date_MINUTE=0"
			+ "&x_start_date_SECOND=0&x_start_date_AMPM=AM&x_end_date_DAY=&x_end_date_MONTH=&x_end_date_YEAR=&x_end_date_HOUR="
			+ "&x_end_date_MINUTE=&x_end_date_SECOND=&x_end_date_AMPM=AM&submit=Create";
		b.post("Getcreatemetrics", form + "&x_metric_name=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreatemetrics", form + "&x_metric_name=Open+orders");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Managemetricstest?"));
		assertEquals("select 1 from dual", WebSession.queryOne("SELECT METRIC_SQL FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Open orders"));

		WebSession.contains(b.page("Managemetricstest"), "<td>Open orders</td>", "Editmetrictypes?x_metric_type=1&amp;x_metric_category=&amp;x_metric_name=Open+orders");
	}

	/**
	 * Row 36, an infolet by type: the common fields (Createmetrics) lead on to the SQL details
	 * (Createsqlmetrics, x_flag=initial), which refuse an empty expression and then store the
	 * infolet; the infolet list shows its Columns link.
	 */
	@Test
	public void infoletIsCreatedByType() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Managemetricstest"), "Createmetrics?x_flag=initial");
		WebSession.contains(b.page("Createmetrics?x_flag=initial"), "name=\"x_flag\" value=\"initial\"");
		b.post("Createmetrics", "x_flag=initial&x_metric_id=&x_metric_type=1&infolet_result_size=&x_category=&x_output_type=1&x_description="
			+ "&x_metric_name=Open+orders+by+type&x_start_date_MONTH=1&x_start_date_DAY=1&x_start_date_YEAR=2026&x_start_date_HOUR=10"
			+ "&x_start_date_MINUTE=0&x_start_date_SECOND=0&x_start_date_AMPM=AM&x_end_date_MONTH=&x_end_date_DAY=&x_end_date_YEAR="
			+ "&x_end_date_HOUR=&x_end_date_MINUTE=&x_end_date_SECOND=&x_end_date_AMPM=AM&submit=Save");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Createsqlmetrics?x_flag=initial"));
		WebSession.contains(b.page(b.location), "name=\"x_expression\"", "name=\"x_submit\" value=\"yes\"", "name=\"x_param_string\"");

		String form = "x_incremental=&x_page=2&x_ready_flag=N&x_enterprise_name=SYSTEMI&x_validate_flag=A&x_created_by=1&x_updated_by=1"
			+ "&x_metric_id=&x_application=0&x_mode=1&x_param_flag=N&x_interval_flag=2&x_arch_interval=5&x_max_result_records_xml=&x_archive=Y"
			+ "&submit=1&x_param_string=&x_param_string_iname=&x_param_string_outflag=no&x_param_string_changeflag=no"
			+ "&x_submit=yes&x_submit=no&x_flag=initial";
		b.post("Createsqlmetrics", form + "&x_expression=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Expression *");
		b.post("Createsqlmetrics", form + "&x_expression=select+1+a%2C+2+b%2C+3+c+from+dual");
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Open orders by type");
		assertEquals("select 1 a, 2 b, 3 c from dual", WebSession.queryOne("SELECT METRIC_SQL FROM SI_METRICS_T WHERE METRIC_ID = ?", id));

		java.sql.Connection cn = java.sql.DriverManager.getConnection(com.fendatix.systemi.server.common.TestController.DBURL, "sa", "");
		try {
			for (int i = 1; i <= 3; i++)
				cn.createStatement().executeUpdate("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, COLUMN_TYPE, USER_COLUMN_NAME,"
					+ " AXIS_NUM, USER_ID) VALUES (" + id + ", " + i + ", 'C" + i + "', '1', 'C" + i + "', 1, 1)");
		} finally {
			cn.close();
		}
		WebSession.contains(b.page("Managemetricstest"), "Managemetriccolumns?x_incr_flag=Y&amp;x_metric_type=1&amp;x_metric_category=&amp;x_metric_name=Open+orders+by+type");
	}

	/**
	 * Row 37, composite infolets: a new composite infolet without a name is refused, then stored;
	 * the old infolet list links it to its editor, which saves its expression.
	 */
	@Test
	public void compositeInfoletIsCreatedAndEdited() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Managemetrics"), "Bringcreatecompositemetric?");
		WebSession.contains(b.page("Bringcreatecompositemetric"), "name=\"composite_metric\"");
		String dates = "&x_start_MONTH=1&x_start_DAY=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM"
			+ "&x_end_MONTH=&x_end_DAY=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM";
		String form = "EnterpriseName=SYSTEMI&createdby=1&lastupdatedby=1&MetricReadyFlag=N&MetricValidateFlag=N&sqlready=Y&search1=&search12="
			+ "&ApplicationName=0&Description=d&MetricOutputType=1&MetricRunMode=1&cat_code=1&ArchiveFlag=N&composite_metric=" + dates + "&submit=Create";
		b.post("Bringcreatecompositemetric", form + "&MetricName=");
		assertEquals(b.body, 200, b.status);
		b.post("Bringcreatecompositemetric", form + "&MetricName=Stock+total");
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Stock total");

		WebSession.contains(b.page("Getcompositemetricdata?x_metric_id=" + id + "&Metricid=" + id + "&page=1"), "name=\"MetricName\" value=\"Stock total\"");
		b.post("Getcompositemetricdata", "Metricid=" + id + "&MetricId=" + id + "&ApplicationName=0&ApplicationNameScreen=&EnterpriseName=SYSTEMI&createdby=1"
			+ "&lastupdatedby=1&MetricReadyFlag=N&MetricValidateFlag=N&sqlready=Y&page=1&search1=&search12=&MetricName=Stock+total&Description=d"
			+ "&MetricOutputType=1&MetricRunMode=1&cat_code=1&ArchiveFlag=N&composite_metric=%5BOpen+orders%5D.A" + dates + "&submit=Save");
		assertEquals(b.body, 302, b.status);
		assertEquals("[Open orders].A", WebSession.queryOne("SELECT COMPOSITE_EXPRESSION FROM SI_METRICS_T WHERE METRIC_ID = ?", id));
		WebSession.contains(b.page("Managemetrics"), "Getcompositemetricdata?x_metric_id=" + id + "&Metricid=" + id);
	}
}
