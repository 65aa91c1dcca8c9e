/*
 * Builds a popup page that lists the change history of one metric, five rows per page.
 * producePageData first resets the error entry and page number, then builds a union query over the
 * current metric table and the history table. put_in_list runs it with the x_metric_id request
 * parameter bound to both halves, keeps only the rows on the current page, and stores them as
 * list_history. It also sets the scroll links and a flag that shows whether any rows were found.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Historypopup extends BaseFormProcessor {
	// constants
	private static final String CLASS_ID = "Historypopup";
	/**
	 * Created once per instance with 5 and 5, and reset from the request in put_scroll before
	 * put_in_list advances it row by row.
	 */
	private ScrollHelper scroller;

	public Historypopup() {
		super();
		this.setPopup(true);
		scroller = new ScrollHelper(5, 5);
	}

	// --------------------
	// operations
	// --------------------

	// abstracted producepage
	HashMap producePageData() {
		Connection conn = null;
		HashMap h_map = put_scroll(getSessionData());
		try {
			conn = getDefaultConnection("Getcopymetrics", false);
			// fails early when the session has no enterprise id
			((Integer) getSession().getValue("enterpriseid")).intValue();
			String sql="select to_char(a.creation_date,'MM/DD/YYYY HH:MI AM'),  c.user_name,  b.application_name,  a.metric_name,";
			sql = sql + "a.metric_sql,a.creation_date from si_metrics a, si_ent_applications b,  si_users c where ";
			sql = sql+ " a.metric_id = ?";
			// The Oracle (+) outer join keeps metrics that have no application, showing a null
			// application name, while the join on users below drops rows whose last updater has no
			// user record.
			sql = sql+ " and a.application_id = b.application_id (+) ";
			sql = sql+ " and a.last_updated_by = c.user_id";
			sql = sql+ " union ";
			sql = sql+ "select to_char(a.creation_date,'MM/DD/YYYY HH:MI AM'),  c.user_name,  b.application_name,  a.metric_name,";
			sql = sql + "a.metric_sql,a.creation_date from SI_UNIMPLEMENT_METRIC_HISTORY a, si_ent_applications b,  si_users c where  a.metric_id = ?";
			sql = sql+ " and a.application_id = b.application_id (+) ";
			// Sorting by column 6, the raw creation_date, orders entries by time; sorting by the
			// formatted first column would order them as text, by month first.
			sql = sql+ " and a.last_updated_by = c.user_id order by 6";

			h_map = put_in_list(h_map, conn, "history", sql);
			h_map.put(".buttons" ,"<td colspan=\"8\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\""+imgRoot+"/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\" alt=\"close window\"></a></div> </td>");
		} catch (Exception e) {
			h_map.put("err_alert", e);
			Logger.debug(CLASS_ID,"error_message=" + e, e);
		} finally {
			returnConnection(conn);
		}
		return h_map;
	}

	/**
	 * Clears err_alert and sets page to "1" when the request has no page parameter, so the
	 * template always finds both keys.
	 */
	HashMap put_scroll(HashMap h_map) {
		h_map.put("err_alert", "");

		scroller.setPage(req);
		String[] page_nu = { "1" };
		String[] p_nu = getStringParameterValues("page");
		if (p_nu == null)
			p_nu = page_nu;
		h_map.put("scrollbar", null);
		h_map.put("page", p_nu[0]);
		return h_map;
	}
	
	HashMap put_in_list(HashMap h_map,Connection conn,String name,String sql) {
		 ResultSet r_set = null;
		 PreparedStatement prep_stat = null;
		 String flag="0";
			//build list
			try{
		           
				    prep_stat = conn.prepareStatement(sql);
				    // both halves of the union select by the requested metric id
				    String metric_id = getStringParameterValue("x_metric_id");
				    prep_stat.setString(1, metric_id);
				    prep_stat.setString(2, metric_id);
				    r_set = prep_stat.executeQuery();
				    Vector list=new Vector();
				    while(r_set.next()){
				    	flag="1";
						// The flag is set for every matching row, while scroller.next admits only
						// the rows that fall on the current page, so flag is "1" even when the
						// requested page is empty.
						if(scroller.next()){
				    HashMap map = new HashMap();
				    map.put("update", r_set.getString(1));
				    map.put("user", r_set.getString(2));
				    map.put("appname", r_set.getString(3));
				    map.put("metname", r_set.getString(4));
				    String fsql=r_set.getString(5);
				    r_set.getString(6);
				    // Newlines in the stored SQL become spaces so the text stays on one line in
				    // the page, and a null SQL shows as an empty string.
				    if (fsql!=null)
				    	map.put(".sql", fsql.replace('\n', ' '));
				    else
				    	map.put(".sql","");

				    triggerRowColor(map);
				    list.add(map);
						}
				    }
				    
				     HashMap[] out_list = new HashMap[list.size()];
				     list.copyInto(out_list);
				     h_map.put("list_" + name, out_list);
				}catch(SQLException e) { h_map.put("err_alert", e ); Logger.debug(CLASS_ID,"error_message=", e ); }
			catch(Exception e) { h_map.put("err_alert", e ); 
			Logger.debug(CLASS_ID,"error_message=" + e, e );}
			finally
			{
			SQLHelper.closeStatement(prep_stat);
            SQLHelper.closeResultSet(r_set);
            // The extra query string carries the metric id, with spaces turned into '+', so the
            // page links reopen the same metric's history.
            scroller.apply(h_map,"&x_metric_id="+getStringParameterValue("x_metric_id").replace(' ', '+'));
            // Set in finally, so the template receives "0" even when the query fails before any
            // row is read.
            h_map.put("flag",flag);
			}
		 return h_map;
	}

	HashMap validateFormData() {

		return null;
	}

	/**
	 * Paired with the keys written above: list_history, flag, page, scrollbar and .buttons.
	 */
	String getTemplateName() {
		return "History_popup_template.htm";
	}

	String getSubmitPage() {
		return "Submitnclose";
	}

	String getCancelPage() {
		return "Submitnclose";
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}
}
