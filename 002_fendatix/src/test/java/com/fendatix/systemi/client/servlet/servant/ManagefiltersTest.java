package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 40, infolet filters: a filter without an expression is refused; a new filter of an infolet
 * is stored and listed on its filters page; its wizard's columns pass its check.
 */
public class ManagefiltersTest {

	@Test
	public void createdFilterIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Late shipments", 1);
		WebSession.contains(b.page("Filterscreate?METRIC_ID=" + id + "&METRIC_NAME=Late+shipments&fpage=1&x_metric_list_page=1"),
			"name=\"FILTER_EXPRESSION\"");

		String form = "METRIC_ID=" + id + "&METRIC_NAME=Late+shipments&fpage=1&pagem=&x_metric_list_page=1&x_search_name1=&x_search_name2="
			+ "&x_param_string=&FILTER_NAME=Europe&FILTER_DESCRIPTION=European+sites&MANDATORY_FLAG=0&maskFlag=N&maskValue=&submit=Create";
		b.post("Filterscreate", form + "&FILTER_EXPRESSION=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		b.post("Filterscreate", form + "&FILTER_EXPRESSION=REGION+%3D+%27EU%27");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Managefilters?x_metric_id=" + id));
		assertEquals("REGION = 'EU'", WebSession.queryOne("SELECT EXPRESSION FROM SI_METRIC_FILTERS WHERE METRIC_ID = ?", id));

		WebSession.contains(b.page(b.location), ">Europe</a>", "REGION = &#39;EU&#39;", "name=\"METRIC_ID\" value=\"" + id + "\"");

		String fid = WebSession.queryOne("SELECT FILTER_ID FROM SI_METRIC_FILTERS WHERE METRIC_ID = ?", id);
		b.post("Managefilters", "METRIC_ID=" + id + "&METRIC_NAME=Late+shipments&x_metric_id=" + id + "&x_metric_name=Late+shipments"
			+ "&x_metric_list_page=1&x_search_name1=&x_search_name2=&number=1&checkname0=" + fid + "&submit=Delete");
		assertEquals(b.body, 302, b.status);
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_METRIC_FILTERS WHERE METRIC_ID = ?", id));
	}

	@Test
	public void wizardOffersTheColumnsItsCheckKnows() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Visitor log", "User name:1:Y", "Visit date:2:N");
		String create = "Filterscreate?METRIC_ID=" + id + "&METRIC_NAME=Visitor+log&fpage=1&x_metric_list_page=1";
		WebSession.contains(b.page(create), "Getfilwizardnoname?x_metric_id=" + id + "'");
		WebSession.contains(b.page("Getfilwizardnoname?x_metric_id=" + id), ">User_name</a>", ">Visit_date</a>", ">Creation_Date</a>");

		b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=@User_name.Y-Axis = 'X'"));
		WebSession.contains(b.body, "Invalid filter expression");
		String expression = "User_name = 'X' AND Visit_date < Creation_Date";
		b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=" + expression));
		WebSession.contains(b.body, "if (\"true\" == \"true\")");
		// the wizard hands the expression back to the filter form, which saves it
		b.page(create);
		b.post("Filterscreate", b.form("Filterscreate", "FILTER_NAME=Visitor X", "FILTER_EXPRESSION=" + expression, "submit=Create"));
		assertEquals(b.body, 302, b.status);
		assertEquals(expression, WebSession.queryOne("SELECT EXPRESSION FROM SI_METRIC_FILTERS WHERE METRIC_ID = ?", id));
	}
}
