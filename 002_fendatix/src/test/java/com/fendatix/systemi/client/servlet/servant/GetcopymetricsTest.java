/*
 * Exercises the infolet copy page against applications and infolets made through WebSession
 * helpers, checking both the HTML and the resulting SI_METRICS_T rows. Each copy follows the same
 * order: load Getcopymetrics, post Update List with a source infolet and a destination application
 * to build the pending list, then post Process to copy. A refusal appears when the destination is
 * missing, and the next Update List on the same page still carries the chosen source. The third
 * test creates a user with one responsibility, signs that user on in a second session, and
 * compares what that user and the system administrator see when the address names another
 * enterprise.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Row 42, copy infolets (Getcopymetrics, reached from an enterprise's applications): SQL infolets listed
 * with a prefix are copied into another application (not ready to run, their run mode kept); a copy
 * without a destination application is refused, also of an infolet made on "Create an infolet".
 */
public class GetcopymetricsTest {

	@Test
	public void listedInfoletsAreCopiedIntoTheDestinationApplication() throws Exception {
		WebSession b = WebSession.signOn();
		String sales = b.application("Copy sales", "jdbc:h2:mem:copysales");
		String stock = b.application("Copy stock", "jdbc:h2:mem:copystock");
		b.sqlInfolet("Bookings", sales, "select 1 n from dual");
		b.sqlInfolet("Cancellations", sales, "select 2 n from dual");

		// The applications page of the enterprise carries the link to the copy page.
		WebSession.contains(b.page("Manageapplications?x_enterprise_name=SYSTEMI&x_enterprise_id=1&x_enterprise_list_page=1"),
			"Getcopymetrics?flag=SYS_MNG&x_enterprise_id=1&x_enterprise_name=SYSTEMI");
		// The pop-up is asked for the source application's id and lists both of its infolets.
		WebSession.contains(b.page("Getcopymetricpopup?opt=1&x_enterprise_id=1&x_application_id=" + sales
			+ "&x_category_id=0&x_run_mode_id=0&x_group_id=0"), ">Bookings</a>", ">Cancellations</a>");
		WebSession.contains(b.page("Getcopymetrics?flag=SYS_MNG&x_enterprise_id=1&x_enterprise_name=SYSTEMI&x_enterprise_list_page=1"),
			"Copy infolets  - SYSTEMI", ">Copy stock</option>", "name=\"x_prefix\" value=\"Copy_Of_\"");

		// A source chosen with no destination is refused with the message below.
		b.post("Getcopymetrics", b.form("Getcopymetrics", "x_source_metric_name=Bookings", "actionFlag=Update List"));
		WebSession.contains(b.body, "The infolets could not be copied: Choose the destination application.");

		// The form is built from the page just returned, which still holds Bookings as the source,
		// so only the destination is added; the listed pair shows the default prefix, Bookings
		// becoming Copy_Of_Bookings.
		b.post("Getcopymetrics", b.form("Getcopymetrics", "x_dest_app_id=" + stock, "actionFlag=Update List"));
		WebSession.contains(b.body, "<td>Bookings </td><td>Copy_Of_Bookings</td>");
		// A second Update List adds Cancellations beside Bookings rather than replacing it,
		// because the check at the end finds copies of both.
		b.post("Getcopymetrics", b.form("Getcopymetrics", "x_source_metric_name=Cancellations", "x_dest_app_id=" + stock,
			"actionFlag=Update List"));
		WebSession.contains(b.body, "<td>Cancellations </td><td>Copy_Of_Cancellations</td>");
		b.post("Getcopymetrics", b.form("Getcopymetrics", "actionFlag=Process"));
		// Process answers 200 with a page, not a redirect.
		assertEquals(b.body, 200, b.status);

		// Each copy yields one string of application id, run mode and ready flag; with destination
		// id 7 the expected value is 7 1 N, meaning the copy sits in the destination, has run mode
		// 1 and is not ready.
		for (String name : new String[] { "Bookings", "Cancellations" })
			assertEquals(stock + " 1 N", WebSession.queryOne("SELECT APPLICATION_ID || ' ' || METRIC_RUN_MODE || ' ' || METRIC_READY_FLAG"
				+ " FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Copy_Of_" + name));
	}

	@Test
	public void infoletOfTheCreatePageIsCopiedIntoTheDestinationApplication() throws Exception {
		WebSession b = WebSession.signOn();
		String dest = b.application("Copy refunds", "jdbc:h2:mem:copyrefunds");
		// This infolet comes from the create page rather than from sqlInfolet; its copy must still
		// land in the destination with METRIC_TYPE 1.
		b.infolet("Refunds", 1);
		b.page("Getcopymetrics?flag=SYS_MNG&x_enterprise_id=1&x_enterprise_name=SYSTEMI&x_enterprise_list_page=1");
		b.post("Getcopymetrics", b.form("Getcopymetrics", "x_source_metric_name=Refunds", "actionFlag=Update List"));
		WebSession.contains(b.body, "Choose the destination application.");
		b.post("Getcopymetrics", b.form("Getcopymetrics", "x_dest_app_id=" + dest, "actionFlag=Update List"));
		WebSession.contains(b.body, "<td>Refunds </td><td>Copy_Of_Refunds</td>");
		b.post("Getcopymetrics", b.form("Getcopymetrics", "actionFlag=Process"));
		assertEquals(b.body, 200, b.status);
		assertEquals(dest + " 1", WebSession.queryOne("SELECT APPLICATION_ID || ' ' || METRIC_TYPE FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Copy_Of_Refunds"));
	}

	@Test
	public void aUserWhoManagesNoCompaniesPicksFromHisOwnEnterprise() throws Exception {
		WebSession b = WebSession.signOn();
		b.infolet("Returns", 1);
		b.page("Bringcreateusers?search1=");
		// The new user is granted only resp_40, and the 302 below shows that the creation was
		// accepted.
		b.post("Bringcreateusers", b.form("Bringcreateusers", "UserName=ucopy1", "Password=secret1", "RePassword=secret1", "EPasswd=signit1",
			"REPasswd=signit1", "FirstName=Carl", "LastName=Copy", "EmailAddress=ucopy1@example.com", "resp_40=Y", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		// A second, independent session, so the administrator session b stays signed on while the
		// new user works beside it.
		WebSession u = WebSession.open().get("");
		u.post("Userlogin", "login=ucopy1&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters=&screenwidth=1024&submit=Sign+on");
		assertEquals(u.body, 302, u.status);
		// another enterprise in the address: the system administrator sees its infolets (none), the user his own enterprise's
		String popup = "Getcopymetricpopup?opt=1&x_enterprise_id=999&x_application_id=0&x_category_id=0&x_run_mode_id=0&x_group_id=0";
		assertFalse(b.page(popup).contains(">Returns</a>"));
		WebSession.contains(u.page(popup), ">Returns</a>");
		// and copies into his own enterprise, whatever enterprise the address names
		assertFalse(u.page("Getcopymetrics?flag=SYS_MNG&x_enterprise_id=999&x_enterprise_name=Other").contains("name=\"x_enterprise_id\" value=\"999\""));
	}
}
