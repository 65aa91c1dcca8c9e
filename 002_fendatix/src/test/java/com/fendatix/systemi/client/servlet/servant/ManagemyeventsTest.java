package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 30, assignments: a form sent on to the user is listed among his assignments (Managemyevents)
 * and all the enterprise's (Eventmanager); he accepts it (Eventchangestatuspopup), opens it from the
 * list and submits it, which closes it, and the push connector refuses it a second time; another
 * one he hands on (Reassigneventpopup), which is refused for a user who does not exist; a search by
 * name without a name is refused.
 */
public class ManagemyeventsTest {

	private static final String CONNECTOR = "http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream";

	/** Submits a new form of the infolet, sent on to SYSTEMI; gives its process. */
	private static String sendOn(WebSession b, String id, String value) throws Exception {
		b.page("Capturepoint?id=" + id);
		String process = b.body.replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form(CONNECTOR, "REQUEST=" + value, "#!reassign_to_list=SYSTEMI")));
		assertTrue(b.location, b.location.contains("msg=Ok"));
		return process;
	}

	@Test
	public void assignmentsAreAcceptedSubmittedAndReassigned() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.pushForm("Leave request", "Request:1:Y");
		b.formGroup("Leave forms", id);
		WebSession.server();

		String process = sendOn(b, id, "Holiday");
		String assignment = WebSession.queryOne("SELECT ASSIGNMENT_ID FROM SI_EVENT_ASSIGNMENTS WHERE PROCESS_INSTANCE_ID = ?", process);
		WebSession.contains(b.page("Managemyevents?view_status=1"), ">Leave request(" + process + ")</a>",
			"Pushinfolet?id=" + id + "&proc=" + process + "&flag=3&user_asgn_id=" + assignment, "javascript:accept('" + process + "', '" + id + "'");
		WebSession.contains(b.page("Managemyevents?enamecheck=Y&search_name=&view_status=0"), "Enter a name to search by, or untick the name.");

		b.page("Eventchangestatuspopup?process_instanceid=" + process + "&infolet_id=" + id + "&page=1&refreshpage=Managemyevents");
		b.post("Eventchangestatuspopup", b.form("Eventchangestatuspopup", "submit=OK"));
		assertEquals(b.body, 302, b.status);
		assertEquals("Captured", WebSession.queryOne("SELECT STATUS_DESC FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = ?", assignment));

		// opened from the list, submitted once
		String form = b.formOf("Pushinfolet?id=" + id + "&proc=" + process + "&flag=3&user_asgn_id=" + assignment);
		WebSession.contains(b.page(form), "name=\"#!assignment\" value=\"" + assignment + "\"");
		String[] fields = WebSession.fields(b.form(CONNECTOR, "REQUEST=Holiday in May"));
		b.multipart("Pushproxy/infolet_stream", fields);
		assertTrue(b.location, b.location.contains("msg=Ok"));
		assertEquals("Closed", WebSession.queryOne("SELECT STATUS_DESC FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = ?", assignment));
		b.multipart("Pushproxy/infolet_stream", fields);
		WebSession.contains(b.page(WebSession.path(b.location)), "has been submitted already");

		// another one handed on
		String other = sendOn(b, id, "Training");
		String second = WebSession.queryOne("SELECT ASSIGNMENT_ID FROM SI_EVENT_ASSIGNMENTS WHERE PROCESS_INSTANCE_ID = ?", other);
		String reassign = "Reassigneventpopup?process_instanceid=" + other + "&infolet_id=" + id + "&assignment_id=" + second
			+ "&refreshpage=Eventmanager&Userslist=";
		b.page(reassign + "nobody");
		b.post("Reassigneventpopup", b.form("Reassigneventpopup", "submit=OK"));
		WebSession.contains(b.body, "No user nobody");
		b.page(reassign + "SYSTEMI");
		b.post("Reassigneventpopup", b.form("Reassigneventpopup", "submit=OK"));
		assertEquals(b.body, 302, b.status);
		assertEquals("2", WebSession.queryOne("SELECT STATUS FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = ?", second));
		String third = WebSession.queryOne("SELECT ASSIGNMENT_ID FROM SI_EVENT_ASSIGNMENTS WHERE PROCESS_INSTANCE_ID = ? AND STATUS = 4", other);
		WebSession.contains(b.page("Eventmanager?view_status=1"), "user_asgn_id=" + third, ">Leave request(" + other + ")</a></td><td>SYSTEMI</td>");
	}

	/** Row 30, all the assignments searched by name: two forms' ones, each found by its name (* for the rest); a ticked name left empty refused. */
	@Test
	public void allAssignmentsAreSearchedByName() throws Exception {
		WebSession b = WebSession.signOn();
		String trip = b.pushForm("Trip request", "Trip:1:Y"), room = b.pushForm("Room request", "Room:1:Y");
		b.formGroup("Request forms", trip, room);
		WebSession.server();
		String tripProcess = sendOn(b, trip, "Rome"), roomProcess = sendOn(b, room, "Hall");
		b.page("Eventmanager?view_status=0");
		String list = b.page("Eventmanager?" + b.form("Eventmanager", "enamecheck=Y", "search_name=Trip*"));
		assertTrue(list, list.contains(">Trip request(" + tripProcess + ")</a>") && !list.contains("Room request("));
		WebSession.contains(b.page("Eventmanager?" + b.form("Eventmanager", "search_name=room*")), ">Room request(" + roomProcess + ")</a>");
		WebSession.contains(b.page("Eventmanager?" + b.form("Eventmanager", "search_name=")), "Enter a name to search by, or untick the name.");
		// no filter (today's date), the date ticked as well: both dates and the name are bound
		WebSession.contains(b.page("Eventmanager?datecheck=3&enamecheck=Y&search_name=Trip*"), ">Trip request(" + tripProcess + ")</a>");
		WebSession.contains(b.page("Managemyevents?datecheck=3&enamecheck=Y&search_name=Trip*"), ">Trip request(" + tripProcess + ")</a>");
	}
}
