package com.fendatix.systemi.client.servlet.servant;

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
		WebRows34to48 b = WebRows34to48.signOn();
		String id = b.infolet("Exported stock", 1);
		WebRows34to48.contains(b.page("Sysadminexportmetrics"), ">SYSTEMI</option>", "No Infolet is selected.");

		b.post("Sysadminexportmetrics", "enterprise_name=SYSTEMI&application_id=&metric_group=All&metric_group_id=&selectmetric_id=" + id
			+ "&submit=Export");
		assertEquals(b.body, 200, b.status);
		WebRows34to48.contains(b.body, ">Exported stock</option>", "Exportmetricxml?selectmetric_id=" + id);

		b.get("Exportmetricxml?selectmetric_id=" + id + "&enterprise_name=SYSTEMI");
		assertEquals(b.body, 200, b.status);
		assertTrue(b.body, b.body.contains("Exported stock"));
	}
}
