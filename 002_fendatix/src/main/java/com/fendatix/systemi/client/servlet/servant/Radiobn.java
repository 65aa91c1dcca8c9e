/*
 * Represents one radio-button form field whose chosen value is marked in the page map under
 * NAME_check_VALUE; for example, field gender with value F sets gender_check_F to checked. The
 * value comes from a result-set column, or from a field inside XML held in that column when
 * XML_FLAG is set, from the request, or from memory on submit. prev remembers the last key marked
 * so that a later putback can clear it first.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.server.component.NonSqlMetric;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Radiobn implements ObjectInter {
	private final static String CLASS_ID = "Radiobn" ;
	private String NAME, VALUE;
	private String prev;
	private String COLUMN = null;
	boolean LIT_FLAG;
	boolean XML_FLAG = false;


	Radiobn(String ENTRY, String COL_NAME) {
		NAME = ENTRY;
		COLUMN = COL_NAME;
	}
	Radiobn(String ENTRY, String ITEM, String VAL) {
		NAME = ENTRY;
		VALUE = ITEM;
	}

	public boolean checkName(String checkname) {
		if (checkname.equals(NAME))
			return true;
		return false;
	}

	/**
	 * A read error is stored under err_alert, no option is marked, and prev is left unchanged.
	 */
	public void doFill(HashMap pm, ResultSet rs, Connection dbconn) {
		try{
			if(!XML_FLAG)
				VALUE = rs.getString(COLUMN);
			else {
                NonSqlMetric nonSqlMetricObj = NonSqlMetric.createFromXml(rs.getString(COLUMN));
                VALUE = (String) nonSqlMetricObj.getField(NAME);
            }
		}
		catch (SQLException sqle){
			pm.put("err_alert",sqle);
			return;
		}
		catch (Exception e){
			pm.put("err_alert",e);
			return;
		}

		pm.put(NAME+"_check_"+VALUE, "checked");
		prev = NAME+"_check_"+VALUE;

	}

//  On submit, fill from the value kept in memory instead of querying again

	public void doFill(HashMap pm, Connection dbconn,boolean SUBMIT_FLAG) {
		if(!SUBMIT_FLAG)
			doFill(pm, dbconn);
		else
			putbackmem(pm);
	}

	public void doFill(HashMap pm, Connection dbconn) {
		pm.put(NAME+"_check_"+VALUE, "checked");
		prev = NAME+"_check_"+VALUE;
	}

	/**
	 * Only the presence of the parameter is checked: a missing one sets NAME_err to * and fails,
	 * and any value clears it.
	 */
	public boolean validate(HttpServletRequest req, HashMap pm) {
		String[] pm_val =  UnicodeHelper.getStringParameterValues(req, NAME);
		if (pm_val == null) {
			pm.put(NAME+"_err","*");
			return false;
		}
		pm.put(NAME+"_err","");
		return true;
	}

	/**
	 * The old key is set to null rather than removed from the map, and nothing new is marked when
	 * VALUE is null.
	 */
	public void putbackmem(HashMap pm) {
		if (prev != null)
 		pm.put(prev, null);
 		if(VALUE != null){
			pm.put(NAME+"_check_"+VALUE, "checked");
			prev = NAME+"_check_"+VALUE;
 		}
	}

	public void read(HttpServletRequest req) {
		String[] pm_val =  UnicodeHelper.getStringParameterValues(req, NAME) ;
		if(pm_val != null)
			VALUE = pm_val[0];
		else VALUE = null;
	}
	/**
	 * Only the first request value is marked, after the previous mark has been cleared.
	 */
	public void putback(HttpServletRequest req, HashMap pm) {
		if (prev != null)
		pm.put(prev, null);
		String[] pm_val =  UnicodeHelper.getStringParameterValues(req, NAME) ;
		if(pm_val != null){
			pm.put(NAME+"_check_"+pm_val[0], "checked");
			prev = NAME+"_check_"+pm_val[0];
		}
	}


	public Object getStoredValue(String NAME1) {
		return VALUE;
	}

	public Object getValue(HttpServletRequest req, String IN_NAME) {
		String[] pm_val =  UnicodeHelper.getStringParameterValues(req, NAME) ;
		if(pm_val != null)
			return pm_val[0];
		return null;
	}

	public String getName(){
		return NAME;
	}

	public boolean isXML(){return false;}

	public boolean isXMLfield(){
		if(XML_FLAG)
			return true;
		else
			return false;
	}

	public void setSequence(int sequence){

	}

	public boolean isPARAM(){
		return false;
	}
	public boolean isMISC(){
		return false;
	}

	public void putValue(HashMap pm, String str){
	}

	public boolean Found_Flag(){
		return true;
	}
}
