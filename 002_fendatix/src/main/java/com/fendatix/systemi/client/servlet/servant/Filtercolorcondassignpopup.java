/*
 * Builds the data for a popup that lists the color conditions of one presentation column and
 * checks those conditions before they are saved. producePageData reads the stored conditions from
 * SI_CHART_COL_COLOR_CONDITIONS and merges them with conditions carried in indexed request
 * parameters (x_condition_idN, x_condition_nameN, x_conditionN, x_fill_colorN, plus len). It
 * splits them into stored rows (condition_list) and new rows (condition_list_edit), and re-encodes
 * every condition into a query string so the next request carries them again. On submit,
 * validateFormData rejects duplicate names through isFilterNameDuplicate before handing the
 * request to Writefiltercolorconds.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Filtercolorcondassignpopup extends BaseFormProcessor {
	final static String CLASS_ID = "Filtercolorcondassignpopup";
	private Connection con;
	PreparedStatement csmt=null;
	ResultSet rs=null;
	/**
	 * Image names for fill colors 1 to 40, indexed by color minus one; producePageData fills the
	 * array on each call.
	 */
	String []colorimages= new String[40];
	public Filtercolorcondassignpopup() {
		super();
		setPopup(true);
	}

	HashMap producePageData() 
	{
		HashMap hm = getSessionData();
		// The session map is cleared so that values from an earlier render do not show on this
		// one.
		hm.clear();
		hm.put("title", "Welcome to Northwind Suite");
		Object obLock = null;
		hm.put("user", getSession().getValue("userid").toString());
		hm.put("dashboardid", "" + getIntParameterValue("dashboardid", -1, 0));
		// Each index gets a name from its color number, e.g. i=0 gives button_color_1.gif.
		for(int i = 0; i < 40; i++)
		{
			colorimages[i]= "button_color_"+ (new Integer(i+1)).toString()+".gif"; 
		}
		try 
		{ 	con = getDefaultConnection(CLASS_ID, false);
			boolean isFirstTime = false;
			hm.put("x_metric_id",  getStringParameterValue("metricid"));
			hm.put("x_presentation_id",getStringParameterValue("presentation_id"));
			hm.put("x_column_sequence",getStringParameterValue("colseq"));
			hm.put("x_presentation_column_id", getStringParameterValue("presentation_column_id"));
			String sx_edit = getStringParameterValue("x_edit","",  0);
			Logger.debug(CLASS_ID, " from param x_edit = " + sx_edit,null);

			// An empty or missing x_edit marks the first opening; any value means the popup is
			// being shown again after an edit.
			if (sx_edit==null ||sx_edit.length() ==0 ) isFirstTime=true;
			else isFirstTime = false;
			Logger.debug(CLASS_ID, " isFirstTime = " + isFirstTime,null);
			// Ordering by condition_id makes the stored rows get the same numbers 1..n on every
			// request, which the x_num_edit lookups below rely on.
			csmt = con.prepareStatement("SELECT CONDITION_ID, CONDITION_NAME, CONDITION, FILL_COLOR from SI_CHART_COL_COLOR_CONDITIONS WHERE presentation_id=? and presentation_column_id=? order by condition_id");
			csmt.setString(1, getStringParameterValue("presentation_id"));
			csmt.setString(2, getStringParameterValue("presentation_column_id"));
			rs= csmt.executeQuery();

			
			Vector vRemoveRows = new Vector(); 
			Vector vAddRows = new Vector();

			int iRemoveRowCount=0;
			int iAddRowCount=0;			
			int numberR=0;
			int numberA=0;
			int x_num_edit=0;
			int numFiltersInMemory=0;
			int numFiltersInDB=0;
			int numFiltersInMemoryPrev=0;
			int len=0;
			
			ArrayList conditionsDB = new ArrayList();
			// Write/Carryover filter name/content userdata
			
			
			
			String []str  = getStringParameterValues("len");
			String params ="";
			// str is the carried len count and is null when the request has no len, in which case
			// only stored rows go into params.
			if (str!=null)
			{
			
				// On the first opening the carried count holds only in-memory conditions; on a
				// redisplay it is the previous total, which already includes the stored rows.
				if (isFirstTime) {
					numFiltersInMemory = Dashboardutil.getIntFromString(str[0]);					
				}
				else {					
					numFiltersInMemoryPrev= Dashboardutil.getIntFromString(str[0]);		
				}
					
				
				// Each index from 1 to len is written again into params, so every one of those
				// indexes must be in the request because its first value is used directly. For
				// example, len=2 gives x_condition_id1 through x_fill_color2.
				for (int i=1; i<=Integer.parseInt(str[0])  ; i++)
				{
					len = i;
					String []condition_names = getStringParameterValues("x_condition_name"+new Integer(i).toString());						
					String conditions = getStringParameterValue("x_condition"+new Integer(i).toString());
					String fillcolor =  getStringParameterValue("x_fill_color"+ new Integer(i).toString() );
					String condition_id= getStringParameterValue("x_condition_id"+new Integer(i).toString());
					params+="&x_condition_id"+new Integer(i).toString()+"="+encodeParam(condition_id);				
					params+="&x_condition_name"+new Integer(i).toString()+"="+ HttpUtils.urlEncode(condition_names[0].getBytes("UTF-8"));
					params+="&x_condition"+new Integer(i).toString()+"="+ HttpUtils.urlEncode(conditions.getBytes("UTF-8"));
					params+="&x_fill_color"+new Integer(i).toString()+"="+encodeParam(fillcolor);
					
				}	
			} 
			
			
			// Stored rows are counted and copied into conditionsDB because the result set is read
			// only once.
			while(rs.next())
			{		
				numFiltersInDB++;
				String condition_name = rs.getString("condition_name");
				String condition= rs.getString("condition");
				String fill_color = rs.getString("fill_color");
				String condition_id= rs.getString("condition_id");
				
				HashMap darow1=new HashMap();
				darow1.put("condition_name", condition_name);
				darow1.put("condition",condition);
				darow1.put("fill_color",fill_color);
				darow1.put("condition_id", condition_id);
				conditionsDB.add(darow1);
				// on first load, carry the DB conditions over in the request params
				if (isFirstTime)
				{				
					// On the first opening, stored rows are numbered after the carried ones: with
					// 2 carried rows, the stored rows become indexes 3, 4 and so on.
					len++;
					params+="&x_condition_id"+new Integer(len).toString()+"="+encodeParam(condition_id);				
					params+="&x_condition_name"+new Integer(len).toString()+"="+ HttpUtils.urlEncode(condition_name.getBytes("UTF-8"));
					params+="&x_condition"+new Integer(len).toString()+"="+ HttpUtils.urlEncode(condition.getBytes("UTF-8"));
					params+="&x_fill_color"+new Integer(len).toString()+"="+encodeParam(fill_color);
				}
			}
			if (!isFirstTime) {
				// The previous len already counted the stored rows, so subtracting gives the
				// in-memory count. For example, len=5 with 3 stored rows gives 2, and the len sent
				// back is again 5.
				numFiltersInMemory = numFiltersInMemoryPrev - numFiltersInDB;
			}
			params+="&len=" + (numFiltersInMemory + numFiltersInDB);
			Logger.debug(CLASS_ID , "numFiltersInMemory = "+numFiltersInMemory  + ", numFiltersInDB: "+ numFiltersInDB, null);
			// <<Add DB Rows to the Array list first before rendering
			for (int i=0; i<conditionsDB.size(); i++)
			{	
	
				HashMap drow1=new HashMap();
				HashMap drow = (HashMap)conditionsDB.get(i);
				String condition_name = drow.get("condition_name").toString();
				String condition= drow.get("condition").toString();
				String fill_color = drow.get("fill_color").toString();
				String idvalue= drow.get("condition_id").toString();
				String exists ="Y";
				// Stored rows take indexes 1..n, and on a redisplay their edited values are read
				// back from the same indexes.
				x_num_edit++;
				drow1.put("x_num_edit",  (new Integer(x_num_edit)).toString());
				// params is complete here because the result set loop has finished.
				drow1.put(".tag", params);
				if (!isFirstTime) {
					condition_name = getStringParameterValue("x_condition_name"+ x_num_edit);
					condition= getStringParameterValue("x_condition"+x_num_edit);
					fill_color =  getStringParameterValue("x_fill_color"+x_num_edit);
					
				}
				
				drow1.put("x_metric_id",  getStringParameterValue("metricid"));
				drow1.put("x_presentation_id",getStringParameterValue("presentation_id"));
				drow1.put("x_column_sequence",getStringParameterValue("colseq"));
				drow1.put("x_presentation_column_id", getStringParameterValue("presentation_column_id"));
				drow1.put("dashboardid",  "" + getIntParameterValue("dashboardid", -1, 0));
						
				// Stored rows are labelled Remove, with checkboxes checknamer1, checknamer2 and so
				// on, which isFilterNameDuplicate reads back.
				if(exists.equals("Y")) {
					iRemoveRowCount++;
					drow1.put("flag","Remove");
					drow1.put("checkbox", "checknamer"+(new Integer(iRemoveRowCount)).toString());
				}
				else {
					iAddRowCount++;
					drow1.put("flag","Add");
					drow1.put("checkbox", "checknamea"+(new Integer(iAddRowCount)).toString());
				}
				// The packed value is id#name#condition#color, e.g. 7#High#>100#3.
				drow1.put("value",idvalue+"#"+condition_name+"#"+condition+"#"+ fill_color);					
				drow1.put("condition_name",condition_name);
				drow1.put("condition",condition);
				String fcolor = fill_color;
				// Color 17 is used when the fill color is empty or "0"; any parsed color must lie
				// in 1..40 to index colorimages.
				int color=17;
				if (fcolor != null && fcolor.length() > 0 && !fcolor.equals("0"))
					color= Dashboardutil.getIntFromString(fcolor);
	
				drow1.put("colorbutton", colorimages[color-1]);	
				drow1.put("indicator", "r"+iRemoveRowCount);
				numberR=iRemoveRowCount;
				numberA=iAddRowCount;
				// Data to carry over when a popup is opened
				drow1.put("idvalue",idvalue);
				drow1.put("namevalue",condition_name);
				drow1.put("expvalue",condition);
				drow1.put("colorvalue",fill_color);
				triggerRowColor(drow1);
				
				
				vRemoveRows.add(drow1);
			}
			
				
				// <<Add NEW Rows to the Array list first before rendering
				if (! isFirstTime) {
					for (int i = 1; i <= numFiltersInMemory + numFiltersInDB ; i++ )
					{
						
						HashMap drow1=new HashMap();
						String []condition_name =  getStringParameterValues("x_condition_name"+ new Integer(i).toString() );
						String condition=  getStringParameterValue("x_condition"+new Integer(i).toString());
						String fcolor =   getStringParameterValue("x_fill_color"+new Integer(i).toString());
						if (!isFilterExistInDB(conditionsDB,getLongParameterValue("x_condition_id"+new Integer(i).toString(), -1L, 0))) {
							int color=17;
							if (fcolor != null && fcolor.length() > 0 && !fcolor.equals("0"))
								color= Dashboardutil.getIntFromString(fcolor);
							x_num_edit++;
							iAddRowCount++;
							drow1.put("x_num_edit",  (new Integer(x_num_edit)).toString());
							drow1.put(".tag", params);
							drow1.put("x_metric_id",  getStringParameterValue("metricid"));
							drow1.put("x_presentation_id",getStringParameterValue("presentation_id"));
							drow1.put("x_column_sequence",getStringParameterValue("colseq"));
							drow1.put("x_presentation_column_id", getStringParameterValue("presentation_column_id"));
							drow1.put("dashboardid",  "" + getIntParameterValue("dashboardid", -1, 0));
							drow1.put("flag","Add");
							drow1.put("checkbox", "checknamea"+(new Integer(iAddRowCount)).toString());
							drow1.put("checked", "checked");
							// New rows have id 0 and start checked.
							drow1.put("value","0#"+condition_name[0]+"#"+condition+"#"+ fcolor);
							drow1.put("condition_name",condition_name[0]);
							drow1.put("condition",condition);
							drow1.put("colorbutton", colorimages[color-1]);
							drow1.put("indicator", "a"+iAddRowCount);
							
							drow1.put("idvalue","0");
							drow1.put("namevalue",condition_name[0]);
							drow1.put("expvalue",condition);
							drow1.put("colorvalue",fcolor);
							numberA = iAddRowCount;
							triggerRowColor(drow1);
	
	
							vAddRows.add(drow1);
						}
					}
					
				}
				hm.put(".tag", params);
		
		
		
	
		// The Vectors are copied into arrays for the template.
		HashMap darow[]=new HashMap[vRemoveRows.size()];
		vRemoveRows.copyInto(darow);
		hm.put("condition_list",darow);
		
		HashMap daraow[]=new HashMap[vAddRows.size()];
		vAddRows.copyInto(daraow);
		hm.put("condition_list_edit",daraow);
		// numberr and numbera are posted back and give the loop bounds in isFilterNameDuplicate.
		hm.put("numberr", new Integer(numberR).toString());
		hm.put("numbera", new Integer(numberA).toString());	
		
	}
	catch (UnsupportedEncodingException e) {
		Logger.error(CLASS_ID, "exception: " + e, e);
	}	

		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
			
		} finally {		
			// The statement, result set and connection are released whether or not the reads
			// succeed.
			SQLHelper.closeStatement(csmt);
			SQLHelper.closeResultSet(rs);
			returnConnection(con);
			
		}

		return hm;
	}



	HashMap validateFormData() 
	{
		// Returns null when the write goes ahead; otherwise returns the session map with err_alert
		// set, either to the duplicate-name message or to the exception.
		HashMap hm = getSessionData();
		Object obLock = null;
		boolean fflag=true;
		int x_num_edit=1;
		int x_validate=0;
		Writefiltercolorconds wfc = new Writefiltercolorconds();
		try
		{	
			// duplicate name check
			if (isFilterNameDuplicate())
			{
				hm.put("err_alert",getResource().getString("duplicate_name"));
				return hm;
			}
			// The write is delegated to Writefiltercolorconds with the same request, response and
			// servlet.
			wfc.serve(req,resp,servlet);
			if( wfc.getresult() == null)
			{
				fflag = true;
			}
			return null;
		} 
		
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
			hm.put("err_alert", e);
		}
		
		return hm;
	}


	private static String encodeParam(String value) throws UnsupportedEncodingException
	{
		// String.valueOf turns a null value into the text "null" before UTF-8 URL encoding.
		return HttpUtils.urlEncode(String.valueOf(value).getBytes("UTF-8"));
	}

	String getTemplateName() 
	{
		return "dashboard_filter_colorcond_popup_template.htm";	
	}

	String getSubmitPage() 
	{ 
		// After submit the page goes to Saacsm with the dashboard and presentation ids, each -1
		// when missing.
		return "Saacsm?dashboardid=" + getIntParameterValue("dashboardid", -1, 0) + "&pid=" +
		       getIntParameterValue("x_presentation_id",-1,0);
	}

	String getCancelPage() 
	{ 
		return "";
	}


	/**
	 * Scans the stored rows in order and compares each trimmed condition_id with the decimal text
	 * of the id, stopping at the first match.
	 */
	static boolean  isFilterExistInDB(ArrayList c, long sIdValue) {
				
		HashMap h;
		boolean s =false;


		for (int i=0; i<c.size(); i++)
		{
			h = new HashMap();
			h =  (HashMap)c.get(i);			
			if (h.get("condition_id").toString().trim().equals(""+sIdValue)) {
				s = true;
				break;
			}
	
			
		}

		Logger.debug(CLASS_ID, "isFilterExistInDB returns: "+ s + " for id=" + sIdValue, null);
		return s;
	}
	

	/**
	 * Collects the names of checked Add rows and of unchecked Remove rows into one Vector and
	 * reports true at the first repeat. A missing count reads as -1, which skips its loop, and an
	 * exception is logged with false returned.
	 */
	boolean isFilterNameDuplicate() {
		boolean isNameDup = false;
		try
		{
			Vector v = new Vector();
			int rcount = getIntParameterValue("numbera",-1,0);
			int acount = getIntParameterValue("numberr",-1,0);
			
			for (int ind=1; ind <= rcount; ind++)
			{
				 String checked = getStringParameterValue("checknamea"+ind, "", 0);
				 
				 // Only checked Add rows are kept, so only their names take part.
				 if ( checked.length() > 0)
				 {
					String sval = getStringParameterValue("namea"+ind, "", 0);	
					
					if (v.contains (sval)) {
						isNameDup=true;
						break;
					}
					else 
						v.addElement(sval);
				}
			}
			if (!isNameDup) {
				for (int ind=1; ind <= acount; ind++)	
				{
					String checked = getStringParameterValue("checknamer"+ind, "", 0);
					// A checked Remove row is being dropped, so only unchecked ones keep their
					// names in the check.
					if (checked.length() <= 0)
					{
						String sval = getStringParameterValue("namer"+ind, "", 0);	
						if (v.contains (sval)) {
							isNameDup=true;
							break;
						}
						else 
							v.addElement(sval);
				 
					} 
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
			
		}
		Logger.debug(CLASS_ID, "isFilterNameDuplicated: "+ isNameDup, null);
		return isNameDup;

	}
	
}
