package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 40, infolet filters: a filter without an expression is refused; a new filter of an infolet
 * is stored and listed on its filters page; its wizard's columns pass its check; a filter with a parameter;
 * the wizard's names by the columns' labels.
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
		WebSession.contains(b.page(create), "Getfilwizardnoname?x_metric_id=" + id + "&x_param_string='");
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

	/** The parameters string the parameters pop-up hands back to its opener, its first row changed as given. */
	static String parameters(WebSession b, String expression, String params, String... row) throws Exception {
		b.page("Bringfilterparammetricpopup?count=0&increment=N&expression=" + java.net.URLEncoder.encode(expression, "ISO-8859-1")
			+ "&x_param_string=" + java.net.URLEncoder.encode(params, "ISO-8859-1"));
		b.post("Bringfilterparammetricpopup", b.form("Bringfilterparammetricpopup", ReportswizardTest.concat(row, "action=SUBMIT")));
		return b.body.replaceAll("(?s).*x_param_string.value = \"([^\"]*)\".*", "$1");
	}

	/**
	 * Row 40, a filter with a parameter: its create and edit pages link the parameters pop-up (on the page's
	 * x_param_string), the wizard's check takes the parameter, the filter is made and then edited with it.
	 */
	@Test
	public void filterWithAParameterIsMadeAndEdited() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Parcel log", "Parcel type:1:Y");
		String expression = "Parcel_type = :TYP";
		b.page("Getfilwizardnoname?x_metric_id=" + id);
		b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=" + expression));
		WebSession.contains(b.body, "if (\"true\" == \"true\")");

		String create = "Filterscreate?METRIC_ID=" + id + "&METRIC_NAME=Parcel+log&fpage=1&x_metric_list_page=1";
		WebSession.contains(b.page(create), "window.open('Bringfilterparammetricpopup?count=0&increment=N&expression=' + encodeURIComponent(f.FILTER_EXPRESSION.value)"
			+ " + '&x_param_string=' + encodeURIComponent(f.x_param_string.value)");
		String params = parameters(b, expression, "", "x_parm_name1=TYP", "x_parm_type1=1", "x_parm_value1=Box", "x_parm_desc1=Parcel type");
		b.page(create);
		b.post("Filterscreate", b.form("Filterscreate", "FILTER_NAME=Of a type", "FILTER_EXPRESSION=" + expression, "x_param_string=" + params, "submit=Create"));
		assertEquals(b.body, 302, b.status);
		String fid = WebSession.queryOne("SELECT FILTER_ID FROM SI_METRIC_FILTERS WHERE METRIC_ID = ?", id);
		assertEquals("Box", WebSession.queryOne("SELECT DEFAULT_VALUE FROM SI_FILTER_PARAMETERS WHERE FILTER_ID = ? AND PARAMETER_NAME = 'TYP'", fid));

		String edit = "Filtersedit?FILTER_ID=" + fid + "&METRIC_ID=" + id + "&METRIC_NAME=Parcel+log&fpage=1&x_metric_list_page=1";
		WebSession.contains(b.page(edit), "window.open('Bringfilterparammetricpopup?count=0");
		String stored = java.net.URLDecoder.decode(b.form("Filtersedit").replaceAll(".*x_param_string=([^&]*).*", "$1"), "ISO-8859-1");
		params = parameters(b, expression, stored, "x_parm_value1=Crate");
		b.page(edit);
		b.post("Filtersedit", b.form("Filtersedit", "x_param_string=" + params, "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("Crate", WebSession.queryOne("SELECT DEFAULT_VALUE FROM SI_FILTER_PARAMETERS WHERE FILTER_ID = ? AND PARAMETER_NAME = 'TYP'", fid));
	}

	/**
	 * Row 40, a filter's condition changed in its Wizard: the edit page's Wizard link passes the page's x_param_string,
	 * which the wizard hands back with the condition (a wrong one refused), so the saved filter keeps its parameter.
	 */
	@Test
	public void wizardKeepsTheFilterParameters() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Crate log", "Crate type:1:Y");
		String create = "Filterscreate?METRIC_ID=" + id + "&METRIC_NAME=Crate+log&fpage=1&x_metric_list_page=1";
		String params = parameters(b, "Crate_type = :TYP", "", "x_parm_name1=TYP", "x_parm_type1=1", "x_parm_value1=Box", "x_parm_desc1=Crate type");
		b.page(create);
		b.post("Filterscreate", b.form("Filterscreate", "FILTER_NAME=Of a type", "FILTER_EXPRESSION=Crate_type = :TYP", "x_param_string=" + params, "submit=Create"));
		String fid = WebSession.queryOne("SELECT FILTER_ID FROM SI_METRIC_FILTERS WHERE METRIC_ID = ?", id);
		String edit = "Filtersedit?FILTER_ID=" + fid + "&METRIC_ID=" + id + "&METRIC_NAME=Crate+log&fpage=1&x_metric_list_page=1";
		WebSession.contains(b.page(edit), "window.open('Getfilwizardnoname?x_metric_id=" + id + "&FILTER_ID=" + fid + "&x_param_string=' + encodeURIComponent(f.x_param_string.value)");
		String stored = b.form("Filtersedit").replaceAll(".*x_param_string=([^&]*).*", "$1");
		b.page("Getfilwizardnoname?x_metric_id=" + id + "&x_param_string=" + stored);
		b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=Crate_typ = :TYP"));
		WebSession.contains(b.body, "Invalid filter expression");
		b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=Crate_type = :TYP OR Crate_type = 'Bag'"));
		WebSession.contains(b.body, "if (\"true\" == \"true\")");
		String back = b.form("Getfilwizardnoname").replaceAll(".*x_param_string=([^&]*).*", "$1");
		b.page(edit);
		b.post("Filtersedit", b.form("Filtersedit", "FILTER_EXPRESSION=Crate_type = :TYP OR Crate_type = 'Bag'",
			"x_param_string=" + java.net.URLDecoder.decode(back, "ISO-8859-1"), "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("Box", WebSession.queryOne("SELECT DEFAULT_VALUE FROM SI_FILTER_PARAMETERS WHERE FILTER_ID = ? AND PARAMETER_NAME = 'TYP'", fid));
	}

	/**
	 * Row 40, the wizard's names: a column labelled anew is offered by its label (blanks as _), which the
	 * wizard's check takes (an unknown name refused) and the infolet's results are read by.
	 */
	@Test
	public void wizardTakesTheColumnsByTheirLabels() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Mailing list", "Email:1:Y");
		b.page("Managemetriccolumns?x_metric_id=" + id + "&x_incr_flag=N");
		b.post("Managemetriccolumns", b.form("Managemetriccolumns", "x_user_column_name1=Mail address", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Getfilwizardnoname?x_metric_id=" + id), ">Mail_address</a>");
		b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=Mail_adress = 'a@example.org'"));
		WebSession.contains(b.body, "Invalid filter expression");
		b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=Mail_address = 'a@example.org'"));
		WebSession.contains(b.body, "if (\"true\" == \"true\")");
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_V WHERE Mail_address = 'a@example.org'"));
	}

	/**
	 * Row 40, the labels after the infolet is made ready again (its Unimplement pop-up, then Make ready on the list):
	 * its results are still read by the labels of its two columns, which the check takes (a misspelt one refused).
	 */
	@Test
	public void labelsStayWhenTheInfoletIsMadeReadyAgain() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Callers", 1);
		ReportsTest.sql("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, COLUMN_TYPE, USER_COLUMN_NAME) VALUES (" + id
			+ ", 1, 'PHONE', '1', 'PHONE'), (" + id + ", 2, 'CALLER', '1', 'CALLER')");
		ReportsTest.sql("UPDATE SI_METRICS_T SET METRIC_VALIDATED_FLAG = 'Y' WHERE METRIC_ID = " + id);
		for (int ready = 0; ready < 2; ready++) {
			String list = b.page("Managemetricstest?x_search_name1=Callers");
			b.post("Managemetricstest", b.form("Managemetricstest", list.replaceAll("(?s).*name=\"(checkname\\d+)\" value=\"" + id + "\".*", "$1")
				+ "=" + id, "submit=Make ready"));
			assertEquals("Y", WebSession.queryOne("SELECT METRIC_READY_FLAG FROM SI_METRICS_T WHERE METRIC_ID = ?", id));
			if (ready == 0) {
				b.page("Managemetriccolumns?x_metric_id=" + id + "&x_incr_flag=N");
				b.post("Managemetriccolumns", b.form("Managemetriccolumns", "x_user_column_name1=Phone number", "x_user_column_name2=Full name", "submit=Save"));
				b.page("Getfilwizardnoname?x_metric_id=" + id);
				b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=Phone_number = '1' AND Full_name = 'X'"));
				WebSession.contains(b.body, "if (\"true\" == \"true\")");
				b.page("Unimplement?x_metric_id=" + id);
				b.post("Unimplement", b.form("Unimplement"));
				assertEquals("N", WebSession.queryOne("SELECT METRIC_READY_FLAG FROM SI_METRICS_T WHERE METRIC_ID = ?", id));
			}
		}
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_V WHERE Phone_number = '1' AND Full_name = 'X'"));
		b.page("Getfilwizardnoname?x_metric_id=" + id);
		b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=Phone_numbr = '1'"));
		WebSession.contains(b.body, "Invalid filter expression");
	}

	/**
	 * Row 40, a filter's Mandatory flag through its Wizard: the edit page's Wizard link passes the filter, whose flag the
	 * wizard chooses (the one chosen kept when a wrong condition is refused) and hands back; for a mandatory one and another.
	 */
	@Test
	public void wizardShowsAndHandsBackTheMandatoryFlag() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Door log", "Door:1:Y");
		for (String flag : new String[] { "1", "0" }) {
			b.page("Filterscreate?METRIC_ID=" + id + "&METRIC_NAME=Door+log&fpage=1&x_metric_list_page=1");
			b.post("Filterscreate", b.form("Filterscreate", "FILTER_NAME=Door " + flag, "FILTER_EXPRESSION=Door = 'A'", "MANDATORY_FLAG=" + flag, "submit=Create"));
			String fid = WebSession.queryOne("SELECT FILTER_ID FROM SI_METRIC_FILTERS WHERE FILTER_NAME = ?", "Door " + flag);
			String edit = b.page("Filtersedit?FILTER_ID=" + fid + "&METRIC_ID=" + id + "&METRIC_NAME=Door+log&fpage=1&x_metric_list_page=1");
			WebSession.contains(b.page(edit.replaceAll("(?s).*window.open\\('(Getfilwizardnoname[^']*)'.*", "$1")), "mandFlag.value = \"\" || \"" + flag + "\"");
			// the browser posts the flag the page's script chose
			b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=Dor = 'B'", "mandFlag=" + flag));
			WebSession.contains(b.body, "Invalid filter expression", "mandFlag.value = \"" + flag + "\"");
			b.post("Getfilwizardnoname", b.form("Getfilwizardnoname", "expression=Door = 'B'", "mandFlag=" + flag));
			WebSession.contains(b.body, "if (\"true\" == \"true\")", "mandFlag.value = \"" + flag + "\"");
		}
	}

	/** Row 40, a filter's mask: its edit page shows it (a Save without a name refused), so a Save keeps it; a masked filter and another. */
	@Test
	public void editKeepsTheMask() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Badge log", "Badge:1:Y");
		String[][] masks = { { "Y", "###" }, { "N", "" } };
		for (int i = 0; i < masks.length; i++) {
			b.page("Filterscreate?METRIC_ID=" + id + "&METRIC_NAME=Badge+log&fpage=1&x_metric_list_page=1");
			b.post("Filterscreate", b.form("Filterscreate", "FILTER_NAME=Badges " + i, "FILTER_EXPRESSION=Badge = 'A'", "maskFlag=" + masks[i][0],
				"maskValue=" + masks[i][1], "submit=Create"));
			String fid = WebSession.queryOne("SELECT FILTER_ID FROM SI_METRIC_FILTERS WHERE FILTER_NAME = ?", "Badges " + i);
			String edit = "Filtersedit?FILTER_ID=" + fid + "&METRIC_ID=" + id + "&METRIC_NAME=Badge+log&fpage=1&x_metric_list_page=1";
			b.page(edit);
			b.post("Filtersedit", b.form("Filtersedit", "FILTER_NAME=", "submit=Save"));
			WebSession.contains(b.body, "Fill in the fields marked with *.");
			b.page(edit);
			b.post("Filtersedit", b.form("Filtersedit", "FILTER_DESCRIPTION=Seen", "submit=Save"));
			assertEquals(b.body, 302, b.status);
			assertEquals(masks[i][0] + "/" + masks[i][1], WebSession.queryOne("SELECT MASK_FLAG || '/' || MASK_VALUE FROM SI_METRIC_FILTERS WHERE FILTER_ID = ?", fid));
		}
	}

	/** Row 40, the create page after a refused create (no name) that held a parameter: a filter made there without one gets none. */
	@Test
	public void createPageAfterARefusalHoldsNoParameters() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Gate log", "Gate:1:Y");
		String create = "Filterscreate?METRIC_ID=" + id + "&METRIC_NAME=Gate+log&fpage=1&x_metric_list_page=1";
		String params = parameters(b, "Gate = :G", "", "x_parm_name1=G", "x_parm_type1=1", "x_parm_value1=North", "x_parm_desc1=Gate");
		String count = "SELECT COUNT(*) FROM SI_FILTER_PARAMETERS P, SI_METRIC_FILTERS F WHERE P.FILTER_ID = F.FILTER_ID AND F.FILTER_NAME = ?";
		b.page(create);
		b.post("Filterscreate", b.form("Filterscreate", "FILTER_EXPRESSION=Gate = :G", "x_param_string=" + params, "submit=Create"));
		WebSession.contains(b.body, "Fill in the fields marked with *.");
		b.page(create);
		b.post("Filterscreate", b.form("Filterscreate", "FILTER_NAME=Any gate", "FILTER_EXPRESSION=Gate = 'South'", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		assertEquals("0", WebSession.queryOne(count, "Any gate"));
		b.page(create);
		b.post("Filterscreate", b.form("Filterscreate", "FILTER_NAME=One gate", "FILTER_EXPRESSION=Gate = :G", "x_param_string=" + params, "submit=Create"));
		assertEquals("1", WebSession.queryOne(count, "One gate"));
	}
}
