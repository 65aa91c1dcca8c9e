package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IupXMLDashboard extends IupXMLlayer implements
		ObjectImportIf  {

	/**
	 * Used to resolve a presentation name to its id for the per-node query.
	 */
	ConvertData  convert = new ConvertData();

	/**
	 * Returns no rows on any database. It stands in for a lookup that cannot run, so the later
	 * steps still get a real, empty result set instead of needing their own branch for a missing
	 * id.
	 */
	private static String failed_query = "select 1 from dual where 1=2";

	/**
	 * To prepare the xml for Dashboard Presentation properties.
	 * 
	 * @param conn
	 * @param origEle
	 * @param newEle
	 * @param dashboard_id
	 * @param presentation_id
	 * @param desginationLevelId
	 * @return
	 */
	public Element processPresentationPropertiesDetails(Connection conn, Element origEle,
			Document newEle,int dashboard_id,int presentation_id,int desginationLevelId) {

		// Builds PRESENTATION_PROPERTY_DETAILS in two steps. First, each CHART_PROPERTIES node is
		// merged with its presentation's database row. Then all property rows of the dashboard are
		// compared against the nodes to decide deletions. The second step must come after the loop
		// because it works on the children the loop appended.
		Element process_PresentationPropertiesResult = newEle
				.createElement("PRESENTATION_PROPERTY_DETAILS");
		/*
		 * Fetch the values of each presentation from the database, merge them
		 * with the xml nodes and then check which nodes are to be deleted.
		 */
		String sql=null;
		PreparedStatement stmt = null;
 		ResultSet rs = null;

		try {

			IupXMLlayer.debuglog("IupXMLDashboard",
					"processPresentationPropertiesDetails.... ");

			Element currentEle = null;
			Element cendEle = null;
	 
			final String tableName = "IUP-PRESENTATION-PROPERTIES";
 			final String parentEleName = "CHART_PROPERTIES";
			final String nextELe = "CHART_PROPERTIES";

			// PRESENTATION_NAME is passed to checkNodesToDelete as the one node to skip during
			// that step.
			String[] nodesToBeSkipedIn = {"PRESENTATION_NAME"} ;
			// Passed both to the per-node merge and to the delete check, so both match nodes the
			// same way.
			final String match_flag = "SINGLENODE";


			// Generate the dynamic SQL and execute
		 
			cendEle = preparePresentationDashboardPropertyElements(origEle, newEle);

			// Nodes are read from the prepared element, not from origEle, so the merge and the
			// delete check both see the same set.
			NodeList endEleList = cendEle
					.getElementsByTagName(parentEleName);

			// Column details are loaded once and reused for every node in the loop and for the
			// dashboard-wide query, so all of them are read against the same table description.
			String[][] tableDetails = createstringarray(conn, tableName);

			IupXMLlayer.debuglog("IupXMLDashboard", "Presentation Property Nodes " + endEleList.getLength());
	
			// Runs once per CHART_PROPERTIES node, in document order. With 3 such nodes, up to 3
			// children are appended. An empty list appends nothing, but the dashboard-wide check
			// below still runs.
			for (int s = 0; s <= (endEleList.getLength() - 1); s++) {

				currentEle = (Element) endEleList.item(s);

				String namevalue = getObjectName(currentEle, "PRESENTATION_NAME");

				int tmpinc = convert.getPresentationId(conn, presentation_id,dashboard_id , namevalue, desginationLevelId);

				// A zero id means no presentation matched this node's name. The empty query then
				// runs in its place, so combineXMLandDatabaseValues still runs for this node, but
				// with no database row.
				if (tmpinc!=0) {

					sql="SELECT " +
							"\t(select presentation_name from si_presentations_t where " +
							"PRESENTATION_ID=a.presentation_id) PRESENTATION_NAME, " +
							"background  BACKGROUND," +
							"plot_area_color  PLOT_AREA_COLOR," +
							"border_type  BORDER_TYPE," +
							" NVL(border_width,0)  BORDER_WIDTH," +
							"grid_color  GRID_COLOR," +
							"grid_showing  GRID_SHOWING," +
							" NVL(y_lable_rotation,0)  Y_LABLE_ROTATION," +
							"y_title_adjust  Y_TITLE_ADJUST," +
							"y_title_showing  Y_TITLE_SHOWING," +
							" NVL(y_title_rotation,0)  Y_TITLE_ROTATION," +
							"y_title_text  Y_TITLE_TEXT," +
							"NVL(y_min,0)  Y_MIN," +
							" NVL(y_max,0)  Y_MAX," +
							"NVL(x_lable_rotation,0)  X_LABLE_ROTATION," +
							"x_title_adjust  X_TITLE_ADJUST," +
							"\tx_title_showing  X_TITLE_SHOWING," +
							"NVL(x_title_rotation,0)  X_TITLE_ROTATION," +
							"x_title_text  X_TITLE_TEXT," +
							"\tx_min  X_MIN," +
							"x_max  X_MAX," +
							"y_origin  Y_ORIGIN," +
							"NVL(threshold_low,0)  THRESHOLD_LOW," +
							"\tNVL(threshold_high,0)  THRESHOLD_HIGH," +
							"NVL(sort_axis_num,0)  SORT_AXIS_NUM," +
							"sort_order  SORT_ORDER," +
							"\tNVL(scroller_records,0)  SCROLLER_RECORDS," +
							"NVL(y2_lable_rotation,0)  Y2_LABLE_ROTATION," +
							"y2_title_adjust  Y2_TITLE_ADJUST," +
							"\ty2_title_showing  Y2_TITLE_SHOWING," +
							"NVL(y2_title_rotation,0)  Y2_TITLE_ROTATION," +
							"y2_title_text  Y2_TITLE_TEXT," +
							"\tNVL(y2_min,0)  Y2_MIN," +
							"NVL(y2_max,0)  Y2_MAX," +
							"v_grid_color  V_GRID_COLOR," +
							"\tv_grid_showing  V_GRID_SHOWING," +
							"y_lable_font  Y_LABLE_FONT," +
							"y_lable_color  Y_LABLE_COLOR," +
							"\ty_title_font  Y_TITLE_FONT," +
							"\ty_title_color  Y_TITLE_COLOR," +
							"y2_lable_font  Y2_LABLE_FONT," +
							"\ty2_lable_color  Y2_LABLE_COLOR," +
							"\ty2_title_font  Y2_TITLE_FONT," +
							"y2_title_color  Y2_TITLE_COLOR," +
							"\tx_lable_font  X_LABLE_FONT," +
							"x_lable_color  X_LABLE_COLOR," +
							"x_title_font  X_TITLE_FONT," +
							"\tx_title_color  X_TITLE_COLOR," +
							"outline_color  OUTLINE_COLOR," +
							"xml  XML," +
							"comments  COMMENTS " +
							" FROM SI_PRESENTATION_PROPERTIES a WHERE " +
							" PRESENTATION_ID=" + tmpinc + "";

				} else {

					sql=failed_query;
				}

				IupXMLlayer.debuglog("IupXMLDashboard", sql);
				stmt = SQLHelper.prepareStatement(
						conn, sql);

				// When no statement can be prepared, this node is skipped and no child is appended
				// for it. The result then has fewer children than there are CHART_PROPERTIES
				// nodes.
				if (stmt == null)
					continue;
				rs = SQLHelper.executeQuery(conn, stmt);

				process_PresentationPropertiesResult.appendChild(combineXMLandDatabaseValues(
						rs, currentEle, newEle, match_flag, tableDetails,nextELe, tableName,conn));
				// The statement and result set are closed on every pass because stmt and rs are
				// reused by the next pass and by the dashboard-wide query. The finally block only
				// sees the last pair assigned.
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}

			// Fetch the properties of all presentations of the dashboard
			if (dashboard_id != 0) {

				// This column list must stay identical to the per-presentation query above. Both
				// are read against the same tableDetails, and the aliases are the names the merge
				// and delete steps work with. NVL turns a null numeric column into 0, so a null
				// BORDER_WIDTH comes back as 0.
				sql="SELECT " +
						"\t(select presentation_name from si_presentations_t where " +
						"PRESENTATION_ID=a.presentation_id) PRESENTATION_NAME, " +
						"background  BACKGROUND," +
						"plot_area_color  PLOT_AREA_COLOR," +
						"border_type  BORDER_TYPE," +
						" NVL(border_width,0)  BORDER_WIDTH," +
						"grid_color  GRID_COLOR," +
						"grid_showing  GRID_SHOWING," +
						" NVL(y_lable_rotation,0)  Y_LABLE_ROTATION," +
						"y_title_adjust  Y_TITLE_ADJUST," +
						"y_title_showing  Y_TITLE_SHOWING," +
						" NVL(y_title_rotation,0)  Y_TITLE_ROTATION," +
						"y_title_text  Y_TITLE_TEXT," +
						"NVL(y_min,0)  Y_MIN," +
						" NVL(y_max,0)  Y_MAX," +
						"NVL(x_lable_rotation,0)  X_LABLE_ROTATION," +
						"x_title_adjust  X_TITLE_ADJUST," +
						"\tx_title_showing  X_TITLE_SHOWING," +
						"NVL(x_title_rotation,0)  X_TITLE_ROTATION," +
						"x_title_text  X_TITLE_TEXT," +
						"\tx_min  X_MIN," +
						"x_max  X_MAX," +
						"y_origin  Y_ORIGIN," +
						"NVL(threshold_low,0)  THRESHOLD_LOW," +
						"\tNVL(threshold_high,0)  THRESHOLD_HIGH," +
						"NVL(sort_axis_num,0)  SORT_AXIS_NUM," +
						"sort_order  SORT_ORDER," +
						"\tNVL(scroller_records,0)  SCROLLER_RECORDS," +
						"NVL(y2_lable_rotation,0)  Y2_LABLE_ROTATION," +
						"y2_title_adjust  Y2_TITLE_ADJUST," +
						"\ty2_title_showing  Y2_TITLE_SHOWING," +
						"NVL(y2_title_rotation,0)  Y2_TITLE_ROTATION," +
						"y2_title_text  Y2_TITLE_TEXT," +
						"\tNVL(y2_min,0)  Y2_MIN," +
						"NVL(y2_max,0)  Y2_MAX," +
						"v_grid_color  V_GRID_COLOR," +
						"\tv_grid_showing  V_GRID_SHOWING," +
						"y_lable_font  Y_LABLE_FONT," +
						"y_lable_color  Y_LABLE_COLOR," +
						"\ty_title_font  Y_TITLE_FONT," +
						"\ty_title_color  Y_TITLE_COLOR," +
						"y2_lable_font  Y2_LABLE_FONT," +
						"\ty2_lable_color  Y2_LABLE_COLOR," +
						"\ty2_title_font  Y2_TITLE_FONT," +
						"y2_title_color  Y2_TITLE_COLOR," +
						"\tx_lable_font  X_LABLE_FONT," +
						"x_lable_color  X_LABLE_COLOR," +
						"x_title_font  X_TITLE_FONT," +
						"\tx_title_color  X_TITLE_COLOR," +
						"outline_color  OUTLINE_COLOR," +
						"xml  XML," +
						"comments  COMMENTS " +
						" FROM SI_PRESENTATION_PROPERTIES a WHERE  " +
						" PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=" +
						dashboard_id + ")";

			} else {

				sql=failed_query;
			}

			IupXMLlayer.debuglog("IupXMLDashboard", sql);
			stmt = SQLHelper.prepareStatement(
					conn, sql);

			// If this statement cannot be prepared, the delete check is skipped and the result
			// holds only the nodes merged in the loop.
			if (stmt != null) {
				rs = SQLHelper.executeQuery(conn, stmt);

				// check which nodes are to be deleted
				process_PresentationPropertiesResult = checkNodesToDelete(
						process_PresentationPropertiesResult,
						GetResultsetNodes(rs, tableDetails, newEle, parentEleName, "DATABASE_XML"),
						cendEle, parentEleName, newEle, tableDetails,
						nodesToBeSkipedIn,nextELe, match_flag, tableName,conn);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}

 
		} catch (Exception exception) {

			// Any exception is logged and swallowed. The caller still gets the result element,
			// which may hold only the children appended before the failure; the method never
			// returns null.
			IupXMLlayer.debuglog("IupXMLDashboard", "error in " + exception);
 
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			} catch (Exception exception) {
				IupXMLlayer.errorlog("IupXMLDashboard","Exception: in finally:"
								+ exception.getMessage());

			}
		}

		return process_PresentationPropertiesResult;

	}

	/**
	 * @param origEle
	 * @param dashboard_name
	 * @param statType
	 * @param newEle
	 * @return
	 */
	public Element processdashBoardStatistics(Element origEle, String dashboard_name, String statType, Document newEle) {

		// Builds a DASHBOARD_STATISTICS element from the source element for one statistic type.
		// Each recognised type adds COLOR, CONSTANT_VALUE, LOWER_SPEC_LIMIT and UPPER_SPEC_LIMIT,
		// and every type except R_CHART_PLOT, XBAR_PLOT and S_CHART_PLOT also adds SUBGROUP_SIZE.
		// A value the type does not carry is written as "0". Child order differs between types.
		Element process_Statistics = newEle
				.createElement("DASHBOARD_STATISTICS");

		// Prepare the node and extract the values for the statistic type

		String value = null;

		// Holds dashboard_name under the tag PRESENTATION_NAME.
		Element dashboard_Ele = newEle.createElement("PRESENTATION_NAME");
		Element subGrp_Split_Type = newEle.createElement("STATISTIC_TYPE");

		dashboard_Ele.appendChild(newEle.createCDATASection(dashboard_name));
		process_Statistics.appendChild(dashboard_Ele);

		subGrp_Split_Type.appendChild(newEle
				.createCDATASection(statType));

		process_Statistics.appendChild(subGrp_Split_Type);

		// statType is compared case-sensitively, and a null statType throws here. An unrecognised
		// type gets only the name, the type and the three INCLUDE_TEST nodes.
		if (statType.equals("CONSTANT_PLOT")) {

			value = getObjectName(
					origEle,
					"CONSTANT_COLOR");

			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));

			process_Statistics.appendChild(constant_clr);
			
			value = getObjectName(
					origEle,
					"CONSTANT_VALUE");
			Element constant_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_value
					.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_value);
			
			value = getObjectName(
					origEle,
					"CONSTANT_LABEL");
			Element label = newEle.createElement("LABEL");
			label.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(label);
			
			// A constant plot has no spec limits or subgroup, so fixed zeros fill these tags.
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);
		} else if (statType.equals("R_CHART_PLOT")) {

			// R_CHART_PLOT takes its subgroup size from R_CHART_GROUP_SIZE and, unlike
			// CONSTANT_PLOT, adds SUBGROUP_SIZE before COLOR.
			value = getObjectName(
					origEle,
					"R_CHART_GROUP_SIZE");
			Element r_chrt_subgroup_size = newEle
					.createElement("SUBGROUP_SIZE");
			r_chrt_subgroup_size.appendChild(newEle
					.createCDATASection(value));
			process_Statistics.appendChild(r_chrt_subgroup_size);
			
			value = getObjectName(
					origEle,
					 "R_CHART_COLOR" );
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);

		}else if (statType.equals("MOVING_RANGE_CHART_PLOT")) {

			value = getObjectName(
					origEle,
					"MOVING_RANGE_CHART_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);

		}else if (statType.equals("XBAR_PLOT")) {

			value = getObjectName(
					origEle,
					"XBAR_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			// XBAR_PLOT reads its subgroup size from XBAR_GROUP_SIZE.
			value = getObjectName(
					origEle,
					"XBAR_GROUP_SIZE");
			Element xbarchrt_subgroup_size = newEle
					.createElement("SUBGROUP_SIZE");
			xbarchrt_subgroup_size.appendChild(newEle
					.createCDATASection(value));
			process_Statistics.appendChild(xbarchrt_subgroup_size);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
		}else if (statType.equals("PROCESS_CAPABILITIES_CHART_PLOT")) {

			value = getObjectName(
					origEle,
					"PC_CHART_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			// This is the only type whose spec limits come from the source element. Every other
			// type writes "0" for both.
			value = getObjectName(
					origEle,
					"PC_LOWER_SPEC_LIMIT");
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(lsl);
			
			value = getObjectName(
					origEle,
					"PC_UPPER_SPEC_LIMIT");
			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(usl);
			
			value = getObjectName(
					origEle,
					"PC_GROUP_SIZE");
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(subgrpSize);

		}else if (statType.equals("MEDIAN_PLOT")) {

			value = getObjectName(
					origEle,
					"MEDIAN_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);

		}else if (statType.equals("INDIVIDUAL_CHART_PLOT")) {

			value = getObjectName(
					origEle,
					"INDIVIDUAL_CHART_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);

		}else if (statType.equals("S_CHART_PLOT")) {

			// S_CHART_PLOT reads its color and group size from the S_CHART_ tags.
			value = getObjectName(
					origEle,
					"S_CHART_COLOR");
			
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr );
		
			value = getObjectName(
					origEle,
					"S_CHART_GROUP_SIZE");
			Element r_chrt_subgroup_size = newEle
					.createElement("SUBGROUP_SIZE");
			r_chrt_subgroup_size.appendChild(newEle
					.createCDATASection(value));
			process_Statistics.appendChild(r_chrt_subgroup_size);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			

		}else if (statType.equals("S_CHART_PLOT")) {

			value = getObjectName(
					origEle,
					"S_CHART_COLOR");
			
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr );
		
			value = getObjectName(
					origEle,
					"S_CHART_GROUP_SIZE");
			Element r_chrt_subgroup_size = newEle
					.createElement("SUBGROUP_SIZE");
			r_chrt_subgroup_size.appendChild(newEle
					.createCDATASection(value));
			process_Statistics.appendChild(r_chrt_subgroup_size);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
		}else if (statType.equals("MEAN_PLOT")) {

			value = getObjectName(
					origEle,
					"MEAN_COLOR");
			Element constant_clr = newEle.createElement("COLOR");
			constant_clr.appendChild(newEle.createCDATASection(value));
			process_Statistics.appendChild(constant_clr);
			
			Element constant_cont_value = newEle
					.createElement("CONSTANT_VALUE");
			constant_cont_value.appendChild(newEle
					.createCDATASection("0"));
			
			process_Statistics.appendChild(constant_cont_value);
			
			Element lsl = newEle
					.createElement("LOWER_SPEC_LIMIT");
			lsl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(lsl);

			Element usl = newEle
					.createElement("UPPER_SPEC_LIMIT");
			usl.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(usl);
			
			Element subgrpSize = newEle
					.createElement("SUBGROUP_SIZE");
			subgrpSize
					.appendChild(newEle.createCDATASection("0"));
			process_Statistics.appendChild(subgrpSize);

		}
		// The three INCLUDE_TEST nodes are appended for every statType, including unrecognised
		// ones, and always after the type-specific nodes.
		String inclTest1String = getObjectName(
				origEle,
				"INCLUDE_TEST1");
		Element incluTest1 = newEle.createElement("INCLUDE_TEST1");
		incluTest1.appendChild(newEle.createCDATASection(inclTest1String));
		process_Statistics.appendChild(incluTest1);

		String inclTest2String = getObjectName(
				origEle,
				"INCLUDE_TEST2");
		Element incluTest2 = newEle.createElement("INCLUDE_TEST2");
		incluTest2.appendChild(newEle.createCDATASection(inclTest2String));
		process_Statistics.appendChild(incluTest2);
		
		String inclTest3String = getObjectName(
				origEle,
				"INCLUDE_TEST3");
		Element incluTest3 = newEle.createElement("INCLUDE_TEST3");
		incluTest3.appendChild(newEle.createCDATASection(inclTest3String));
		process_Statistics.appendChild(incluTest3);

		return process_Statistics;

	}
	 
}
