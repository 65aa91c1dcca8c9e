/*
 * Drives a two-list screen for arranging one parent infocenter's children. The left list, from
 * getBaseQueryL, holds the user's non-hierarchical infocenters not yet linked under the parent
 * named by the infocenid request parameter. The right list, from getBaseQueryR, holds the linked
 * children with their display order and default flag. Rows are built as InfocenRow tuples from a
 * result set or from request fields, and getProcMap turns them into process_hierarch_infocenters
 * parameters. endValidateForm numbers new children and applies the chosen default, endProducePage
 * copies those values back into the right-hand rows, and the userId field carries the user between
 * them, the left query and the submit and cancel links.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.helper.managescreen.FieldDescriptor;
import com.fendatix.systemi.client.servlet.helper.managescreen.QueryExprBool;
import com.fendatix.systemi.client.servlet.helper.managescreen.QueryExprEq;
import com.fendatix.systemi.client.servlet.helper.managescreen.Tuple;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manageinfocenhierarchies extends Rolloverservant{

	/**
	 * Labels for the default choice; they pair by index with N_DEFAULT_VAL, so "No" goes with "N"
	 * and "Yes" with "Y", and both arrays must stay the same length.
	 */
	static final String[] N_DEFAULT = { "No", "Yes" };
	static final String[] N_DEFAULT_VAL = { "N", "Y" };
	/**
	 * Constructor for Manageinfocenhierarchies.
	 */
	public Manageinfocenhierarchies() {
		super();
		setUseWrapper(true);
	}

	String getTemplateName() {
		return "manage_infocen_hierarchies.htmp";
	}

	String getSubmitPage() {
		return "Manageinfocenters?Userid=" + userId;
	}

	String getCancelPage() {
		return "Manageinfocenters?Userid=" + userId;
	}

	/**
	 * Builds the page model: the Userid and infocenid request values, the parent's name under
	 * HIERARCHY_NAME, and default_opts with one map per choice. It also sets the USR_MNG flag in
	 * persistentData and records userId for the links and the left query.
	 */
	Map beginProducePage(Connection conn, Map persistentData) {
		Map emap;
		HashMap m = new HashMap();

		persistentData.put("USR_MNG","_on");

		userId = getStringParameterValue("Userid","",0);

		m.put("Userid",userId);

		m.put("infocenid",getStringParameterValue("infocenid","",0));

		// sqlNumber keeps a non-numeric infocenid out of the query text; such an id becomes null,
		// and the lookup then finds no row.
		String s = "select infocenter_name from si_user_infocenter " +
				"where infocenter_id = " + sqlNumber(getStringParameterValue("infocenid","",0));


		m.put(Manageinfocenhierarchies.HIERARCHY_NAME,SQLHelper.executeQuery(conn,s,1,""));

		List loptions = new ArrayList();
		for (int i = 0; i < N_DEFAULT.length; i++) {
			emap = new HashMap();
			emap.put("val_idx", N_DEFAULT_VAL[i]);
			emap.put("val", N_DEFAULT[i]);
			loptions.add(emap);
		}
		m.put("default_opts", loptions);
		return m;
	}


	static final String HIERARCHY_NAME = "hierarchy_name";

	/**
	 * The "l" and "r" tags match the literal first column that getBaseQueryL and getBaseQueryR
	 * select.
	 */
	ScrollHelper getScrollerL() {
		return new ScrollHelper(10,5,"l");
	}

	ScrollHelper getScrollerR() {
		return new ScrollHelper(10,5,"r");
	}

	String getClassID() {
		return "Manageinfocenhierarchies";
	}

	FieldDescriptor[] getFieldDescriptorsL(Connection c) {
		return new FieldDescriptor[] {
			FieldDescriptor.create(1, CHECKBOX, 2, null, null),
			FieldDescriptor.create(2, NAME_LINK, -1, new QueryExprBool(true), "INFOCENTER_NAME")
		};
	}

	/**
	 * Columns 3 and 4 appear only on the right list; the Integer 5 in the flag condition lines up
	 * with default_infocenter_flag, the fifth column of getBaseQueryR.
	 */
	FieldDescriptor[] getFieldDescriptorsR(Connection c) {
		return new FieldDescriptor[] {
			FieldDescriptor.create(1, CHECKBOX, 2, null, null),
			FieldDescriptor.create(2, NAME_LINK, -1, new QueryExprBool(true), "INFOCENTER_NAME"),
			FieldDescriptor.create(3, TEXT_FIELD, -1, new QueryExprBool(true), null),
			FieldDescriptor.create(4, FLAG, -1, new QueryExprEq(new Integer(5),"Y"), null)
		};
	}

	/**
	 * Set by beginProducePage from the request and by endValidateForm through getUserId; while it
	 * is empty, getBaseQueryL compares user_id with null and lists nothing.
	 */
	String userId = "";

	String getProcName() {
		return "SI_DASHBOARD_SV.process_hierarch_infocenters";
	}

	String[] getParams() {
		return new String[] {
				"x_parent_infocenter_id",
				"x_child_infocenter_id",
				"x_default_infocenter_flag",
				"x_display_order",
				"x_action",
				"x_created_by",
				"x_last_updated_by",
				"x_comments",
				"x_xml",
				"x_error_code",
				"x_error_message" };
	}

	/**
	 * Lines up position by position with getParams; the two error entries carry 2 in the second
	 * slot where every other parameter carries 0.
	 */
	int[][] getParamTypes() {
		return new int[][] {
				{ Types.INTEGER, 0 },
				{ Types.INTEGER, 0 },
				{ Types.VARCHAR, 0 },
				{ Types.INTEGER, 0 },
				{ Types.VARCHAR, 0 },
				{ Types.INTEGER, 0 },
				{ Types.INTEGER, 0 },
				{ Types.VARCHAR, 0 },
				{ Types.VARCHAR, 0 },
				{ Types.INTEGER, 2 },
				{ Types.VARCHAR, 2 } };
	}

	/**
	 * Works on listr, the right list's row maps, and idlistr_1, the matching InfocenRow list;
	 * either one missing from persistentData counts as empty.
	 */
	void endProducePage(Connection conn, Map persistentData) {
		List listr = (persistentData.get("listr") != null ? (ArrayList) persistentData.get("listr") : new ArrayList());
		List list = (persistentData.get("idlistr_1") != null ? (ArrayList) persistentData.get("idlistr_1") : new ArrayList());

		// If several rows are marked default, the loop keeps the last one.
		String selid = null;
		for (int i = 0; i < list.size(); i++) {
			InfocenRow tmp = (InfocenRow) list.get(i);
			if (tmp.isDefault) {
				selid = tmp.infocenId;
			}
		}
		// display_4 is rewritten only when some row is default. The matching right-hand row gets a
		// copy of its own map and every other row gets null. If the default id is not on the list,
		// all rows get null. With no default row at all, existing display_4 values stay as they
		// are.
		if (selid != null) {
			boolean check4 = false;
			for (int i = 0; i < listr.size(); i++) {
				if (((String) ((HashMap) listr.get(i)).get("INFOCENTER_ID")).equals(selid)) {
					check4 = true;
				}
			}
			if (check4) {
				for (int i = 0; i < listr.size(); i++) {
					HashMap m = (HashMap)listr.get(i);
					if (((String) m.get("INFOCENTER_ID")).equals(selid)) {
						// The copy is stored, not m itself, so the row map never contains itself.
						HashMap clone = (HashMap)m.clone();
						m.put("display_4", clone);
					} else {
						m.put("display_4", null);
					}
				}
			} else {
				for (int i = 0; i < listr.size(); i++) {
					HashMap m = (HashMap)listr.get(i);
					m.put("display_4", null);
				}
			}
		}
		// Rows whose id is not in idlistr_1 keep whatever DISPLAY_ORDER they already had.
		for (int i = 0; i < listr.size(); i++) {
			HashMap m = (HashMap)listr.get(i);

			InfocenRow row = getRow((String) m.get("INFOCENTER_ID"), list);
			if(row!=null) {
				m.put("DISPLAY_ORDER", row.displayOrder + "");
			}
		}
	}

	/**
	 * Linear search by infocenter id; returns the first match, or null when the list is null or
	 * nothing matches.
	 */
	private InfocenRow getRow(String infoid, List list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (((InfocenRow) list.get(i)).infocenId.equals(infoid)) {
					return (InfocenRow) list.get(i);
				}
			}
		} else {
			return null;
		}
		return null;
	}

	Map beginValidateForm(Connection conn) {
		return null;
	}

	/**
	 * Prepares idlistr_1: rows still at -1 get numbers after the parent's current highest display
	 * order, and default flags follow the isdefault and infidtodefault request values.
	 */
	void endValidateForm(Connection conn, Map persistentData) {

		InfocenterHelper.clearTabListFromSession(getSession());
		userId = getUserId(persistentData);

		List list = (persistentData.get("idlistr_1") != null ? (ArrayList) persistentData.get("idlistr_1") : new ArrayList());

		int currMaxDisp;
		String s = "select max(display_order) from si_hierarchial_infocenters "
			+ "where parent_infocenter_id = " + sqlNumber(getStringParameterValue("infocenid","",0));
		// currMaxDisp starts one past the stored maximum and advances once per row, whether or not
		// that row needed a number. Example: maximum 3 and orders [2, -1, -1] give 2, 5 and 6.
		currMaxDisp = ((Integer) SQLHelper.executeQuery(conn,s,1,0)).intValue();
		currMaxDisp++;

		// -1 means no default was chosen, and the loop then leaves every isDefault as it is.
		// Otherwise the row whose id equals infidtodefault becomes the default and all other rows
		// are cleared.
		String seldef = "-1";
		if (getStringParameterValue("isdefault","N",0).equals("Y")) {
			seldef = getStringParameterValue("infidtodefault","",0);
		}


		for (int i = 0; i < list.size(); i++) {
			InfocenRow tmp = (InfocenRow) list.get(i);
			if (tmp.displayOrder == -1) {
				tmp.displayOrder = currMaxDisp++;
			} else {
				currMaxDisp++;
			}

			if (tmp.infocenId.equals(seldef)) {
				tmp.isDefault = true;
			} else if (!seldef.equals("-1")) {
				tmp.isDefault = false;
			}
		}
	}

	void beginValidateForm(Connection conn, Map persistentData) {
	}
	
	/**
	 * Prefers the Userid in persistentData and falls back on the session's userid.
	 */
	private String getUserId(Map m) {
		if (m != null) {
			String retval = (String) m.get("Userid");
			if (retval != null){
				return retval;
			}
		}
		return getSession().getValue("userid").toString();
	}

	/**
	 * Returns the value when it is a plain integer, otherwise the SQL literal null,
	 * so that it can be placed into query text.
	 */
	private static String sqlNumber(String value) {
		// For example "42" and "-7" pass through, while "", "4.2" or "12a" become null.
		if (value != null && value.matches("-?\\d+")) {
			return value;
		}
		return "null";
	}

	String getBaseQueryL() {
		String s="";

		// The constant -1 display order and 'N' flag give left rows the same column layout as
		// getBaseQueryR. nvl counts a null hierarchial_flag as 'N', and NOT EXISTS drops
		// infocenters already linked under this parent.
		s = "select 'l', infocenter_id, infocenter_name, -1 display_order, 'N' default_infocenter_flag from si_user_infocenter where user_id="
			+ sqlNumber(userId) + " and nvl(hierarchial_flag,'N') = 'N'";
		s = s + " AND NOT EXISTS (SELECT 1 FROM si_hierarchial_infocenters b "+
		 " WHERE b.child_infocenter_id = infocenter_id"+
		 " and b.parent_infocenter_id = " + sqlNumber(getStringParameterValue("infocenid","",0))+")";
		return s;
	}

	String getBaseQueryR() {
		String s = " SELECT 'r', a.child_infocenter_id infocenter_id, b.infocenter_name, a.display_order display_order, a.default_infocenter_flag "
			+ "FROM si_hierarchial_infocenters a, si_user_infocenter b "
			+ "WHERE a.parent_infocenter_id = " + sqlNumber(getStringParameterValue("infocenid","",0))
			+ " AND a.child_infocenter_id = b.infocenter_id";
		return s;
	}

	String getQueryOrderByL() {
		return "";
	}

	/**
	 * Children appear in display order, with ties broken by name.
	 */
	String getQueryOrderByR() {
		return " ORDER BY display_order, infocenter_name";
	}

	/**
	 * Builds procedure parameters for right-hand row i straight from the request fields
	 * hiddenidr_i, isinfdefaultr_i and DISPLAY_ORDERr_i. The default flag is "Y" only when
	 * isinfdefaultr_i is exactly "true", and Userid fills both x_created_by and x_last_updated_by.
	 */
	Map getProcMap(Connection c, String action, int i) {
		Map procMap = new HashMap();

		procMap.put("x_parent_infocenter_id", getStringParameterValue("infocenid","",0));
		procMap.put("x_child_infocenter_id", getStringParameterValue("hiddenidr_" + i));

		if (getStringParameterValue("isinfdefaultr_" + i,"",0).equals("true")) {
			procMap.put("x_default_infocenter_flag", "Y");
		} else {
			procMap.put("x_default_infocenter_flag", "N");
		}
		procMap.put("x_display_order", getStringParameterValue("DISPLAY_ORDERr_" + i,"",0));
		procMap.put("x_created_by",getStringParameterValue("Userid","",0));
		procMap.put("x_last_updated_by",getStringParameterValue("Userid","",0));

		return procMap;
	}

	/**
	 * Takes the same parameters from an InfocenRow, so the display order and default set in
	 * endValidateForm are what reach the procedure.
	 */
	Map getProcMap(Connection c, Tuple tuple) {
		Map procMap = new HashMap();

		procMap.put("x_parent_infocenter_id",
				getStringParameterValue("infocenid","",0));
		procMap.put("x_child_infocenter_id", ((InfocenRow)tuple).infocenId);

		if (((InfocenRow)tuple).isDefault) {
			procMap.put("x_default_infocenter_flag", "Y");
		} else {
			procMap.put("x_default_infocenter_flag", "N");
		}

		procMap.put("x_display_order", ((InfocenRow)tuple).displayOrder + "");
		procMap.put("x_created_by",getStringParameterValue("Userid","",0));
		procMap.put("x_last_updated_by",getStringParameterValue("Userid","",0));

		return procMap;
	}

	/**
	 * Column 2 is infocenter_id because column 1 holds the 'l' or 'r' literal; the row starts at
	 * order -1 and is not the default.
	 */
	Tuple getTuple(ResultSet rs) throws SQLException {
		return new InfocenRow(rs.getString(2),null, -1, false);
	}

	/**
	 * param picks the list, giving names such as hiddenidr_3 and DISPLAY_ORDERr_3; a missing
	 * display order becomes -1, which endValidateForm later replaces.
	 */
	Tuple getTuple(int i, String param) {
		return new InfocenRow(
				getStringParameterValue("hiddenid" + param + "_" + i,null,0),
				null,
				getIntParameterValue("DISPLAY_ORDER" + param + "_" + i, -1,0),
				false);
	}
}
