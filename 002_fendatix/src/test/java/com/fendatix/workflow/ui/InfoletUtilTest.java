/*
 * Calls InfoletUtil's static checks directly, with no database or window. It covers the value
 * checks of the rule wizard, the checks of parameter names, the semicolon text of user groups, and
 * the lookup of a region's id from its name.
 */
package com.fendatix.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

/** Checks of the values and names typed into the rule wizard and the infolet profile. */
public class InfoletUtilTest {

    @Test
    public void ruleValuesMustMatchTheColumnType() {
        assertTrue(InfoletUtil.isWithQuote("'open'"));
        assertFalse(InfoletUtil.isWithQuote("open"));
        // A lone quote is refused, so one quote character counts as opening without closing.
        assertFalse(InfoletUtil.isWithQuote("'"));
        assertTrue(InfoletUtil.isDateFormatWithQuote("'JAN-05-2007'"));
        assertTrue(InfoletUtil.isDateFormatWithQuote("sysdate"));
        // A quoted value in the month-day-year form is refused when the day does not exist, as
        // with the thirtieth of February, and also in a slash form or without quotes; sysdate is
        // the one unquoted value accepted.
        assertFalse(InfoletUtil.isDateFormatWithQuote("'FEB-30-2007'"));
        assertFalse(InfoletUtil.isDateFormatWithQuote("'01/05/2007'"));
        assertFalse(InfoletUtil.isDateFormatWithQuote("JAN-05-2007"));
        // A sign and a decimal point are accepted, but letters or quotes around the digits are
        // not.
        assertTrue(InfoletUtil.isNumberic("-4.5"));
        assertFalse(InfoletUtil.isNumberic("12a"));
        assertFalse(InfoletUtil.isNumberic("'4'"));
    }

    @Test
    public void parameterNamesAreCheckedOneRuleAtATime() {
        // Spaces and underscores are not illegal characters, but a hyphen is; spaces are caught
        // separately by hasWhiteSpace.
        assertFalse(InfoletUtil.hasIllegalChars("due date_1"));
        assertTrue(InfoletUtil.hasIllegalChars("due-date"));
        // A name that begins with a digit gives false here.
        assertFalse(InfoletUtil.hasStartWithChar("1st"));
        assertTrue(InfoletUtil.hasWhiteSpace("due date"));
    }

    @Test
    public void userGroupsAreKeptAsSemicolonText() {
        // Entries are trimmed and the empty entry between the two semicolons is dropped, so four
        // pieces give three groups; building the text back joins them with no spaces.
        Vector groups = InfoletUtil.parseListFromSemiComoaStr("Sales; Admins;;Audit");
        assertEquals("[Sales, Admins, Audit]", groups.toString());
        assertEquals("Sales;Admins;Audit", InfoletUtil.buildListToSemiComoaStr(groups));
        Vector hidden = new Vector();
        hidden.add("Admins");
        // minusVector returns the groups less the hidden ones, in their order.
        assertEquals("[Sales, Audit]", InfoletUtil.minusVector(groups, hidden).toString());
    }

    @Test
    public void columnsOfARegionGetTheRegionId() {
        ArrayList columns = new ArrayList();
        HashMap a = new HashMap();
        a.put("MULTIROW_NAME", "Items");
        a.put("MULTIROW_ID", "4");
        HashMap b = new HashMap();
        b.put("MULTIROW_NAME", "Items");
        b.put("MULTIROW_ID", "4");
        HashMap c = new HashMap();
        c.put("MULTIROW_NAME", "");
        columns.add(a);
        columns.add(b);
        columns.add(c);
        HashMap data = new HashMap();
        data.put("MREGION_NAMES", InfoletUtil.getMRegionNames(columns));
        // The two columns of region Items give one region name, and the column with an empty
        // region name adds none.
        assertEquals(1, ((ArrayList) data.get("MREGION_NAMES")).size());
        assertEquals("4", InfoletUtil.getRegionId(data, "Items"));
        // An empty region name gives an empty id instead of failing.
        assertEquals("", InfoletUtil.getRegionId(data, ""));
    }
}
