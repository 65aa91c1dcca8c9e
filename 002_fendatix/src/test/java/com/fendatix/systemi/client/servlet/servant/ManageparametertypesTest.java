/*
 * Sets up a list of values and one value in it, checks that the two pick pop-ups show them, then
 * creates a parameter type bound to that list. Posts here are raw query strings, so no page needs
 * to be fetched first. A first create with a blank parameter name is refused; the same post with
 * the name filled in goes through.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 49, parameter types: a new parameter type with a parameter bound to a list of values is
 * stored and listed (a parameter row without a name is refused); the pick-up popups list the
 * lists of values and their values.
 */
public class ManageparametertypesTest {

	@Test
	public void createdParameterTypeIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		// Shared by both creates: the start date is set and every end-date field is sent empty.
		String dates = "&start_DAY=1&start_MONTH=1&start_YEAR=2026&end_DAY=&end_MONTH=&end_YEAR=";
		b.post("Createlovnames", "lov_name=Currencies&lov_desc=ISO+codes&lov_type=1&lov_editable=Y" + dates + "&submit=Create");
		assertEquals(b.body, 302, b.status);
		String lov = WebSession.queryOne("SELECT LOV_ID FROM MS_QS_LOV_NAMES WHERE LOV_NAME = ?", "Currencies");
		b.post("Createlovvalues", "lov_id=" + lov + "&lov_name=Currencies&lov_type=1&org_id=1&org_name=&lov_svalue=EUR&default_dvalue=Euro"
			+ dates + "&submit=Create");
		assertEquals(b.body, 302, b.status);

		WebSession.contains(b.page("Parameterlovnamespopup?paramid=0"), ">Currencies</a>", "param_lovid_0");
		WebSession.contains(b.page("Parameterlovvaluespopup?param_lovid=" + lov + "&param_num=0"), ">EUR</a>", "<td>Euro</td>");

		// The blank create page offers three parameter rows (indexes 0 to 2).
		WebSession.contains(b.page("Createparametertypes"), "name=\"param_name_2\"", "name=\"num_of_filled\" value=\"3\"");
		// Only row 0 is sent, with num_of_filled=1. The string ends with param_name_0= so that
		// appending a name fills that field.
		String type = "ptype_name=Money&ptype_scope=E&ptype_editable=Y&ptype_desc=Amounts&num_of_filled=1&param_desc_0=Code"
			+ "&param_lovid_0=" + lov + "&param_lovname_0=Currencies&submit=Create&param_name_0=";
		b.post("Createparametertypes", type);
		// A refusal renders the page again with 200 instead of redirecting.
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Enter a name for each parameter.");

		b.post("Createparametertypes", type + "currency");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Manageparametertypes"));
		String id = WebSession.queryOne("SELECT PARAMETER_TYPE_ID FROM MS_QS_PARAMETER_TYPES WHERE PARAMETER_TYPE = ?", "Money");
		// The parameter stored under the new type must point at the list created above.
		assertEquals(lov, WebSession.queryOne("SELECT LOV_ID FROM MS_QS_PARAMETER_NAMES WHERE PARAMETER_TYPE_ID = ? AND PARAMETER_NAME = ?", id, "currency"));

		WebSession.contains(b.page("Manageparametertypes"), ">Money</a>", "Editparametertypes?ptype_id=" + id + "&");
	}
}
