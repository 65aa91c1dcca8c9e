package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 43, export infolets: the export page accepts a chosen infolet, and Exportmetricxml sends
 * it as an XML attachment.
 */
public class SysadminexportmetricsTest {

	@Test
	public void chosenInfoletIsExportedAsXml() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Exported stock", 1);
		WebSession.contains(b.page("Sysadminexportmetrics"), ">SYSTEMI</option>", "No Infolet is selected.");

		b.post("Sysadminexportmetrics", "enterprise_name=SYSTEMI&application_id=&metric_group=All&metric_group_id=&selectmetric_id=" + id
			+ "&submit=Export");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, ">Exported stock</option>", "Exportmetricxml?selectmetric_id=" + id);

		b.get("Exportmetricxml?selectmetric_id=" + id + "&enterprise_name=SYSTEMI");
		assertEquals(b.body, 200, b.status);
		assertTrue(b.body, b.body.contains("Exported stock"));
	}
}
