/*
 * Tests the approval life cycle pages as a signed-on SYSTEMI user, all on one portal and one
 * database per JVM. Each test makes its own push infolet with DesignedInfolet.make under a
 * distinct name. It then posts the forms the pages would send and checks both the HTML answers and
 * the rows read through WebSession.queryOne. A post that is accepted answers 302, and WebSession
 * does not follow that redirect. A refused post answers with its page and a message. Ids are
 * looked up by name or description, so those must stay unique across all the tests.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.workflow.ui.DesignedInfolet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 50, approval life cycles of a push infolet drawn on a process flow: the life cycles (list,
 * create, edit, delete), their stages (create with an e-mail action and a skip condition, order,
 * delete) with the pick pop-ups, and the reassignment rules of a stage.
 */
public class ApprlifecyclesTest {

	/**
	 * Start of 1/1/2026 10:00:00 AM and an empty end date, appended to create and edit posts. The
	 * rule test swaps in an end year, month and day to get an end before the start.
	 */
	static final String DATES = "&start_MONTH=1&start_DAY=1&start_YEAR=2026&start_HOUR=10&start_MINUTE=0&start_SECOND=0&start_AMPM=AM"
		+ "&end_MONTH=&end_DAY=&end_YEAR=&end_HOUR=&end_MINUTE=&end_SECOND=&end_AMPM=AM";

	/** Creates a life cycle of the infolet through the create form; gives its id. */
	static String lifeCycle(WebSession b, String infolet, String desc) throws Exception {
		// Posts the create form without first loading its page. The id is then found by infolet
		// and description, which the page refuses to duplicate.
		b.post("Apprlifecycleedit", "metric_id=" + infolet + "&page_lcs=1&search_lcs=&submit=Create" + DATES + "&desc="
			+ java.net.URLEncoder.encode(desc, "ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		return WebSession.queryOne("SELECT APPROVAL_LIFECYCLE_ID FROM SI_APPROVAL_LIFECYCLES WHERE METRIC_ID = ? AND DESCRIPTION = ?",
			infolet, desc);
	}

	@Test
	public void lifeCyclesOfAnInfoletAreCreatedEditedAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		String id = DesignedInfolet.make("Purchase order", "Purchasing", false, "Item", "Amount");
		// The infolet is found through its second name, "Purchasing"; its link leads to the life
		// cycles of its id.
		WebSession.contains(b.page("Apprinfolets?SEARCH_PF_NAME=Purchasing"), "<a href=\"Apprlifecycles?metric_id=" + id
			+ "&page_infos=1&", ">Purchase order</a>", "<td>Purchasing</td>");

		WebSession.contains(b.page("Apprlifecycleedit?metric_id=" + id + "&page_lcs=1&search_lcs="), "name=\"desc\"", "name=\"start_MONTH\"");
		// Two descriptions must give two different ids; re-posting "Fast approval" after that must
		// be refused by description.
		String two = lifeCycle(b, id, "Two-step approval");
		String fast = lifeCycle(b, id, "Fast approval");
		assertTrue(!two.equals(fast));
		b.post("Apprlifecycleedit", "metric_id=" + id + "&page_lcs=1&search_lcs=&submit=Create&desc=Fast+approval" + DATES);
		WebSession.contains(b.body, "An approval life cycle with this description already exists");

		// Loads the edit form before posting the edit, as a browser does between pages.
		b.page("Apprlifecycleedit?lifecycleid=" + fast + "&metric_id=" + id + "&page_lcs=1&search_lcs=");
		b.post("Apprlifecycleedit", "lifecycleid=" + fast + "&metric_id=" + id + "&page_lcs=1&search_lcs=&submit=Edit&desc=One-step+approval"
			+ DATES);
		assertEquals(b.body, 302, b.status);
		// Follows the redirect by hand, since WebSession leaves it unfollowed.
		String list = b.page(b.location);
		WebSession.contains(list, ">One-step approval</a>", ">Two-step approval</a>", "name=\"delete1\" value=\"" + fast + "\"");

		// Of the two listed rows, only fast is ticked (delete1), so one life cycle remains.
		b.post("Apprlifecycles", "metric_id=" + id + "&SEARCH_NAME=&initnum=1&finalnum=2&total=2&delete1=" + fast + "&submit=Delete");
		WebSession.contains(b.body, "The selected approval life cycles were deleted.");
		assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_APPROVAL_LIFECYCLES WHERE METRIC_ID = ?", id));
	}

	@Test
	public void stagesAreCreatedWithTheirPicksOrderedAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		String id = DesignedInfolet.make("Travel request", "Travel", false, "Destination", "Cost");
		String lc = lifeCycle(b, id, "Travel approval");
		// The stage's e-mail action is posted by its name, so the action must exist before the
		// stage form is used.
		ManageactionsTest.action(b, "Mail the travel office", 1);

		String edit = "Apprlifecyclestageedit?lifecycleid=" + lc + "&metric_id=" + id + "&page_lcs=1&search_lcs=";
		WebSession.contains(b.page(edit), "value=\"New stage\"", "<option value=\"2\" >Any User</option>", "name=\"sequence\" value=\"1\"");
		WebSession.contains(b.page("Appremailactions?lifecycleid=" + lc + "&stageid=-1"), "title=\"Mail the travel office\"");
		// The URL-encoded "(COST < 100) AND (DESTINATION = 'Rome')" must come back split at AND
		// into two options, HTML-escaped.
		WebSession.contains(b.page("Apprgetskipcond?metric_id=" + id + "&skip_condition=%28COST+%3C+100%29+AND+%28DESTINATION+%3D+%27Rome%27%29"),
			"<option value=\"COST &lt; 100\">", "<option value=\"DESTINATION = &#39;Rome&#39;\">");
		WebSession.contains(b.page("Apprgetskipsubcond?metric_id=" + id), "<option value=\"DESTINATION\">", "<option value=\"COST\">");

		// Fields shared by the stage posts; each post appends its own sequence, stage name, e-mail
		// action and skip condition.
		String form = "lifecycleid=" + lc + "&metric_id=" + id + "&page_lcs=1&search_lcs=&page_stages=1&search_stages=&purpose=Check"
			+ "&approval_requirement=2&x_number=&y_number=&percent_of_users=&escalation_time=24&assignment_text=&form_title=&help_file="
			+ "&submit=Create" + DATES;
		b.post("Apprlifecyclestageedit", form + "&sequence=1&stage_name=Review&email_action=Mail+the+travel+office"
			+ "&skip_condition=%28COST+%3C+100%29");
		assertEquals(b.body, 302, b.status);
		b.page(edit);
		// A second stage named Review in the same life cycle must be refused.
		b.post("Apprlifecyclestageedit", form + "&sequence=2&stage_name=Review&email_action=&skip_condition=");
		WebSession.contains(b.body, "The life cycle already has a stage of this name.");
		b.page(edit);
		// a stage that is not saved, here for want of an escalation time, shows its form again
		b.post("Apprlifecyclestageedit", form.replace("escalation_time=24", "escalation_time=") + "&sequence=2&stage_name=Sign-off&email_action=&skip_condition=");
		assertEquals(b.body, 200, b.status);
		b.page(edit);
		// With the escalation time restored, the same Sign-off post is accepted.
		b.post("Apprlifecyclestageedit", form + "&sequence=2&stage_name=Sign-off&email_action=&skip_condition=");
		assertEquals(b.body, 302, b.status);
		String review = WebSession.queryOne("SELECT STAGE_ID FROM SI_APPROVAL_LIFECYCLE_STAGES_T WHERE STAGE_NAME = 'Review' AND APPROVAL_LIFECYCLE_ID = ?", lc);
		String signoff = WebSession.queryOne("SELECT STAGE_ID FROM SI_APPROVAL_LIFECYCLE_STAGES_T WHERE STAGE_NAME = 'Sign-off' AND APPROVAL_LIFECYCLE_ID = ?", lc);
		// The stage stores the action's id, although the form posted its name.
		assertEquals(WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = 'Mail the travel office'"),
			WebSession.queryOne("SELECT EMAIL_ACTION_ID FROM SI_APPROVAL_LIFECYCLE_STAGES_T WHERE STAGE_ID = ?", review));
		WebSession.contains(b.page("Apprlifecyclestageedit?lifecycleid=" + lc + "&stageid=" + review + "&metric_id=" + id),
			"name=\"email_action\" value=\"Mail the travel office\"", "(COST &lt; 100)</textarea>");

		String stages = "Apprlifecyclestages?init=1&lifecycleid=" + lc + "&metric_id=" + id + "&page_lcs=1&search_lcs=";
		WebSession.contains(b.page(stages), ">Review</a>", ">Sign-off</a>", "name=\"sequence2\" value=\"2\"");
		String post = "lifecycleid=" + lc + "&metric_id=" + id + "&SEARCH_NAME=&initnum=1&finalnum=2&total=2&stageid1=" + review
			+ "&stageid2=" + signoff + "&submit=Save";
		// Both stages posted with sequence 1 are refused. Posting Review as 2 and Sign-off as 1
		// saves, so Sign-off reads 1 from the database.
		b.post("Apprlifecyclestages", post + "&sequence1=1&sequence2=1");
		WebSession.contains(b.body, "Each stage needs its own sequence number.");
		b.post("Apprlifecyclestages", post + "&sequence1=2&sequence2=1");
		assertEquals("1", WebSession.queryOne("SELECT SEQUENCE_NUMBER FROM SI_APPROVAL_LIFECYCLE_STAGES_T WHERE STAGE_ID = ?", signoff));

		b.page(stages);
		// The list now shows Sign-off first. Deleting it while Review is posted as 2 must leave
		// Review renumbered to 1, on the page and in the database.
		b.post("Apprlifecyclestages", "lifecycleid=" + lc + "&metric_id=" + id + "&SEARCH_NAME=&initnum=1&finalnum=2&total=2&stageid1="
			+ signoff + "&stageid2=" + review + "&sequence1=1&sequence2=2&delete1=" + signoff + "&submit=Save");
		WebSession.contains(b.body, "The stages were saved.", "name=\"sequence1\" value=\"1\"");
		assertEquals("1", WebSession.queryOne("SELECT SEQUENCE_NUMBER FROM SI_APPROVAL_LIFECYCLE_STAGES_T WHERE STAGE_ID = ?", review));
	}

	@Test
	public void reassignmentRulesOfAStageAreCreatedAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		String id = DesignedInfolet.make("Expense claim", "Expenses", false, "Amount");
		String deputy = DesignedInfolet.make("Deputies", "Deputies", true, "Deputy");
		String lc = lifeCycle(b, id, "Expense approval");
		b.post("Apprlifecyclestageedit", "lifecycleid=" + lc + "&metric_id=" + id + "&sequence=1&stage_name=Check&approval_requirement=1"
			+ "&escalation_time=8&email_action=&skip_condition=&submit=Create" + DATES);
		String stage = WebSession.queryOne("SELECT STAGE_ID FROM SI_APPROVAL_LIFECYCLE_STAGES_T WHERE APPROVAL_LIFECYCLE_ID = ?", lc);
		WebSession.contains(b.page("Apprreassgninfolets?lifecycleid=" + lc + "&stageid=" + stage), "title=\"Deputies\"", "Check");

		String edit = "Apprstagereassgnruleedit?lifecycleid=" + lc + "&stageid=" + stage + "&metric_id=" + id;
		WebSession.contains(b.page(edit), "<option value=\"1\" >My Manager</option>", "name=\"sequence\" value=\"1\"");
		String form = "mode=CREATE&lifecycleid=" + lc + "&stageid=" + stage + "&metric_id=" + id + "&activity=&submit=Create";
		// An end of 1/1/2025 falls before the start of 1/1/2026, so the rule must be refused.
		b.post("Apprstagereassgnruleedit", form + "&sequence=1&rule_type=3&reassignment_infolet=Deputies" + DATES.replace("end_YEAR=", "end_YEAR=2025")
			.replace("end_MONTH=", "end_MONTH=1").replace("end_DAY=", "end_DAY=1"));
		WebSession.contains(b.body, "The end date is before the start date.");
		b.post("Apprstagereassgnruleedit", form + "&sequence=1&rule_type=3&reassignment_infolet=Deputies" + DATES);
		assertEquals(b.body, 302, b.status);
		b.page(edit);
		// Rule type 1 needs no infolet; it is listed as "My Manager", the label of option 1 on the
		// edit page.
		b.post("Apprstagereassgnruleedit", form + "&sequence=2&rule_type=1&reassignment_infolet=" + DATES);
		assertEquals(b.body, 302, b.status);
		// The rule is posted with the infolet's name "Deputies" but stores that infolet's id.
		assertEquals(deputy, WebSession.queryOne("SELECT REASSIGNMENT_INFOLET_ID FROM SI_APPR_STAGE_REASSIGN WHERE STAGE_ID = ? AND SEQUENCE_NUMBER = 1", stage));
		String rules = b.page(b.location);
		WebSession.contains(rules, "<td>Infolet</td><td>Deputies</td><td></td><td>01/01/2026</td>", "<td>My Manager</td>");

		// Here delete1 carries the rule's sequence number, 1. The My Manager rule must remain and
		// end up with sequence 1.
		b.post("Apprstagereassgnrules", "lifecycleid=" + lc + "&stageid=" + stage + "&metric_id=" + id + "&initnum=1&finalnum=2&total=2"
			+ "&delete1=1&submit=Delete");
		WebSession.contains(b.body, "The selected rules were deleted.", "<td>My Manager</td>");
		assertEquals("1", WebSession.queryOne("SELECT MAX(SEQUENCE_NUMBER) FROM SI_APPR_STAGE_REASSIGN WHERE STAGE_ID = ?", stage));
	}

	@Test
	public void activitiesOfAStageAreAssignedAndARuleTakesOne() throws Exception {
		WebSession b = WebSession.signOn();
		String[][] acts = { { "Check the invoice", "INV" }, { "Release the payment", "PAY" } };
		for (int i = 0; i < acts.length; i++) {
			// Two activities are created, with short names INV and PAY, so their ids can be found
			// by short name.
			b.post("Createorgactivities", "org_activity_desc=&org_activity_broadcast=0&org_activity_hierarchy_level=0"
				+ "&org_activity_hierarchy_level_name=&metric_id=&start_MONTH=1&start_DAY=1&start_YEAR=2026&end_MONTH=&end_DAY=&end_YEAR="
				+ "&submit=Create&org_activity_short_name=" + acts[i][1] + "&org_activity_name=" + java.net.URLEncoder.encode(acts[i][0], "ISO-8859-1"));
			assertEquals(b.body, 302, b.status);
		}
		String inv = WebSession.queryOne("SELECT ACTIVITY_ID FROM SI_ACTIVITIES_T WHERE ACTIVITY_SHORT_NAME = 'INV'");
		String pay = WebSession.queryOne("SELECT ACTIVITY_ID FROM SI_ACTIVITIES_T WHERE ACTIVITY_SHORT_NAME = 'PAY'");
		String id = DesignedInfolet.make("Invoice", "Invoicing", false, "Amount");
		String lc = lifeCycle(b, id, "Invoice approval");
		b.post("Apprlifecyclestageedit", "lifecycleid=" + lc + "&metric_id=" + id + "&sequence=1&stage_name=Approve&approval_requirement=1"
			+ "&escalation_time=8&email_action=&skip_condition=&submit=Create" + DATES);
		String stage = WebSession.queryOne("SELECT STAGE_ID FROM SI_APPROVAL_LIFECYCLE_STAGES_T WHERE APPROVAL_LIFECYCLE_ID = ?", lc);

		String ids = "lifecycleid=" + lc + "&stageid=" + stage + "&metric_id=" + id;
		WebSession.contains(b.page("Apprlfcstageacts?init=1&" + ids), "Activities of stage Approve (Invoice approval)",
			"name=\"actids\" value=\"" + inv + "\"");
		// Add moves both activities to the assigned side of the page and Remove takes PAY back.
		// Save stores only what is left assigned, so the aggregated list must be INV's id alone.
		b.post("Apprlfcstageacts", ids + "&source=add&submit_flag=produce&shortnames=INV&shortnames=PAY&actids=" + inv + "&actids=" + pay
			+ "&submit=Add");
		WebSession.contains(b.body, "name=\"assignedactids\" value=\"" + inv + "\"", "name=\"assignedactids\" value=\"" + pay + "\"");
		b.post("Apprlfcstageacts", ids + "&source=remove&submit_flag=produce&assignedshortnames=INV&assignedshortnames=PAY&assignedactids="
			+ pay + "&submit=Remove");
		b.post("Apprlfcstageacts", ids + "&source=save&submit=Save");
		assertEquals(b.body, 302, b.status);
		assertEquals(inv, WebSession.queryOne("SELECT LISTAGG(ACTIVITY_ID) FROM SI_APPR_STAGE_ACTIVITIES WHERE STAGE_ID = ?", stage));

		WebSession.contains(b.page("Apprreassgnactivities?lifecycleid=" + lc + "&stageid=" + stage), "title=\"Release the payment\"");
		// Rule type 2 posts the activity by name; the rule must store PAY's id.
		b.post("Apprstagereassgnruleedit", "mode=CREATE&" + ids + "&sequence=1&rule_type=2&activity=Release+the+payment"
			+ "&reassignment_infolet=&submit=Create" + DATES);
		assertEquals(b.body, 302, b.status);
		assertEquals(pay, WebSession.queryOne("SELECT ACTIVITY_ID FROM SI_APPR_STAGE_REASSIGN WHERE STAGE_ID = ?", stage));
	}

	@Test
	public void theSkipConditionPopUpKeepsAWordThatHoldsAConnectorWhole() throws Exception {
		WebSession b = WebSession.signOn();
		String id = DesignedInfolet.make("Trip request", "Trips", false, "Destination", "Cost");
		// 'NORWAY' holds the letters OR; the condition must still split only at the AND between
		// the parentheses, keeping the value whole.
		WebSession.contains(b.page("Apprgetskipcond?metric_id=" + id + "&skip_condition="
			+ java.net.URLEncoder.encode("(DESTINATION = 'NORWAY') AND (COST < 100)", "ISO-8859-1")),
			"<option value=\"DESTINATION = &#39;NORWAY&#39;\">", "<option value=\"COST &lt; 100\">");
	}
}
