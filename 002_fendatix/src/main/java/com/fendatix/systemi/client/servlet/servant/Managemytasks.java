/*
 * Builds the data map for a page listing the current user's tasks from si_user_tasks_v, scoped to
 * the session's enterprise and user. producePageData turns request parameters into a filter
 * option, an optional name search, a day and a page number, and echoes each back into the map so
 * the form shows its state again. It then builds one query whose bind slots follow the same
 * conditions that added its clauses, and maps each row the shared ScrollHelper keeps. The paging
 * string gathered along the way goes to the scroller last, so page links repeat the current
 * filter.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class  Managemytasks extends  BaseFormProcessor{

    static String 	CLASS_ID="Managemytasks";
	/**
	 * producePageData calls setPage first, then next() once per row, then apply() at the end.
	 */
	private ScrollHelper scroller;

	public Managemytasks() {
		super();
		setUseWrapper(true);
		    scroller = new ScrollHelper(10, 5);

	}

	HashMap producePageData()
	{

		Connection		con 			= null;
		PreparedStatement 	stmt 		= null;
		ResultSet 		rs 		= null;
		java.util.Date				vDate=null;

		Calendar 		cal 		= null;
		HashMap		    data 		= new HashMap();

		String 	parameter="";
		data.put("title", getResource().getString("title"));
	    data.put("err_alert","");
	    data.put("DSH_MNG", "_on");
              //   select radio
            String[] rdButton=getStringParameterValues("radiobutton");

		// Given value of search field
		String vSearch1=getStringParameterValue ("search_name");
		String vSearch="";

		if (vSearch1!=null && vSearch1.length()>0) // Restore the View String
	       vSearch=vSearch1;

		String[] page = {"1" };
		String[] pagevalues = getStringParameterValues("page");
		if ( ( pagevalues == null ) || ( pagevalues[0].equals("") ) )
			pagevalues = page;
		// Parsed only to validate the value: a non-numeric page such as "abc" throws here and is
		// replaced by "1", so the parseInt below cannot fail.
		try {
			Integer.parseInt(pagevalues[0]);
		} catch (NumberFormatException nfe) {
			pagevalues = page;
		}
		data.put("scrollbar", null);
		data.put("page", pagevalues[0]);
		scroller.setPage( Integer.parseInt(pagevalues[0])  );

        String[] monval = getStringParameterValues("month");
		String[] dayval = getStringParameterValues("day");
		String[] yearval = getStringParameterValues("year");
		String[] specAction=null;


		 int vOption=-1;
		// select opt

		specAction=getStringParameterValues("opt");

		// The opt value carried in paging links wins over the posted radio button, e.g. opt=2 with
		// radiobutton=1 gives 2. With neither, vOption is -1, the default view filtered on the
		// current database date.
		if (specAction==null){
		if (rdButton==null)
		 {
			 	 vOption=-1;
			}
		 else
		   	 vOption=Integer.parseInt (rdButton[0]);
		 }
		else
		  { vOption=Integer.parseInt (specAction[0]);
		  }

		// Numbers outside -1 to 2 set no select flags here but are queried like 0 further down.
		switch(vOption)
		 {

			 case -1: //default
					   data.put("select0","checked");
					   data.put("select1","");
					   data.put("select2","");
					   break;
			 case 0: //all
					     data.put("select0","checked");
						   data.put("select1","");
						   data.put("select2","");
					 break;
			 case 1:
					 data.put("select0","");
				     data.put("select1","checked");
					 data.put("select2","");
					   break;
			  case 2:
					   data.put("select0","");
				       data.put("select1","");
					   data.put("select2","checked");
					   break;
	      }

        getStringParameterValue("m");
		getStringParameterValue("d");
		getStringParameterValue("y");
		String query=null;
		try {
		con = getDefaultConnection(CLASS_ID, false)  ;

		String tst5=null;
		String tst6=null;
		tst5=getStringParameterValue("view_date", "", 0);
		tst6=getStringParameterValue("view_word", "", 0);
		// A picked date is parsed only when view_date is set and an explicit option was chosen.
		// The appended 10:10 time does not affect matching, because the query compares trunc of
		// both sides.
		if (tst5.length()>0 && vOption!=-1){

		  if( monval!=null && dayval!=null &&  yearval!=null)
		    {
		     vDate=AroundDate.formatDateFromString(monval[0]+" "+dayval[0]+" "+yearval[0]+" "+"10:10");
		     data.put("month",monval[0]);
 		    data.put("day",dayval[0]);
		    data.put("year", yearval[0]);
		    // keep the chosen date in the paging parameters
		    parameter += "&month="+monval[0];
			parameter += "&day="+dayval[0];
			parameter += "&year="+yearval[0];
	      	}

		  data.put("date_select","checked");
		  }

		else
		 {

		  if (vOption==-1)
		   {
			 // The default date comes from the database rather than the JVM clock. cal is kept for
			 // the per-row m/d/y values below.
			 vDate=SQLHelper.getSysdate(con);
			 cal = Calendar.getInstance();
			 cal.setTime (vDate);

			 data.put("year", ""+cal.get(cal.YEAR));
			 data.put("month", ""+(cal.get(cal.MONTH)+1));
			 data.put("day",""+cal.get(cal.DAY_OF_MONTH) );
			 data.put("date_select","checked");

    	    // keep the chosen date in the paging parameters
		    parameter += "&month="+(cal.get(cal.MONTH)+1);
			parameter += "&day="+cal.get(cal.DAY_OF_MONTH);
			parameter += "&year="+cal.get(cal.YEAR);
		   }
		   else if  (   (( monval!=null) && ( dayval!=null) && (yearval!=null))  && ( monval[0].length()>0) && ( dayval[0].length()>0) && ( yearval[0].length()>0))
		   {
 		    data.put("year",yearval[0]);
			data.put("month",monval[0]);
			data.put("day",dayval[0]);
		    data.put("date_select","checked");
	    // keep the chosen date in the paging parameters
		    parameter += "&month="+monval[0];
			parameter += "&day="+dayval[0];
			parameter += "&year="+yearval[0];
		   }
		   else
		   {
		    data.put("year","");
   		    data.put("month","");
		    data.put("day","");
		    data.put("date_select","");
		   }
		 }

	  if (vSearch.length()>0){
	    data.put("search_select","checked");
	    data.put("search_name",vSearch);
		}
		else{
		 data.put("search_select","");
		 data.put("search_name","");
		}
		// Options 1 and 2 restrict to status_id 1 or 2. Options -1, 0 and any other number use the
		// same unfiltered query.
		switch (vOption)
		{ case -1:

		        query="select  task_name, task_status, task_id, task_instance_id,  status_id, start_date,to_char(start_date,'MM/DD/YY HH:MI AM') STARTDATE from si_user_tasks_v where enterprise_id=? and user_id=?";
		        break;
		  case 0:
		  default:

		        query="select  task_name, task_status, task_id, task_instance_id,  status_id, start_date,to_char(start_date,'MM/DD/YY HH:MI AM') STARTDATE from si_user_tasks_v where enterprise_id=? and user_id=?";
		        break;
		  case 1:
    		    query="select  task_name, task_status, task_id, task_instance_id,  status_id, start_date ,to_char(start_date,'MM/DD/YY HH:MI AM') STARTDATE from si_user_tasks_v where status_id=1 and enterprise_id=? and user_id=?";
				break;
	      case 2:
		        query="select  task_name, task_status, task_id, task_instance_id,  status_id, start_date ,to_char(start_date,'MM/DD/YY HH:MI AM') STARTDATE from si_user_tasks_v where status_id=2 and enterprise_id=? and user_id=?";
				break;
		}

		 // The name filter needs both the view_word flag and search text, and it binds right after
		 // the two fixed slots.
		 boolean searchByName = tst6.length()>0 && vSearch.length()>0;
		 if ( searchByName) {
		   query+=" and upper(task_name) like upper(?)";
		}

		 // The clause and its binding below test the same condition, so the placeholder is always
		 // bound. With view_date set but no parsed date, only ordering is added; with neither, the
		 // result has no order clause.
		 if (tst5.length()>0 && vDate!=null || vOption==-1)
		   query+=" and trunc(start_date)= trunc(nvl(?,start_date)) order by start_date";
		 else
		 if (tst5.length()>0 && vDate==null)
		 	query+=" order by start_date";


	    Logger.debug(CLASS_ID,"query="+query,null);

	    DateConverter d_conv = DateConvFactory.getInstance("DATE_ONLY");
        d_conv.dateToHtml(".START_DATE","",data);
		stmt = con.prepareStatement(query);
	    stmt.setString (1, getSession().getValue ("enterpriseid").toString() );
		stmt.setString (2, getSession().getValue ("userid").toString() );
		// The date's bind position shifts with the search: 3 without a search, 4 with one. Search
		// text "rep*+x" is bound as "rep% x".
		int paramIndex = 3;
		if ( searchByName)
		    stmt.setString (paramIndex++, vSearch.replace('*', '%').replace('+', ' '));

	    if (tst5.length()>0 && vDate!=null || vOption==-1)
	        {data.put("err_alert","");
		     stmt.setDate(paramIndex, new java.sql.Date(  vDate.getTime() ) );
		   }
		 else
		 if (tst5.length()>0){
		   if (yearval!=null && yearval[0].length()==4 && vDate!=null)
		     {

		     }
		   else
    		    data.put("err_alert",getResource(). getString("general"));

		   }
		 else
		         data.put("err_alert","");

		rs = stmt.executeQuery();

		} catch (SQLException e) {
					Logger.error(CLASS_ID, "SQL Exception=" + e.getMessage(), null);
		 }
		 catch (Exception ex) {
		  Logger.error (CLASS_ID, "Exception: ex=" + ex.getMessage(), ex);

		}
		Vector entries = new Vector();
		try {

				while (rs != null && rs.next()  ) {


					// Rows the ScrollHelper does not select for the current page are read past
					// without being added.
					if ( scroller.next() ) {

						HashMap line = new HashMap();
						PreparedStatement stmt_state = con.prepareStatement("select status_name from si_statuses where status_id=?");
						stmt_state.setString(1,rs.getString("status_id"));
						ResultSet rs_state = stmt_state.executeQuery();
						rs_state.next();

		                Calendar.getInstance();
						 line.put("start_date",rs.getString("STARTDATE"));


						 // Each row repeats the list's date: from cal in the default view,
						 // otherwise from the submitted fields. A partly filled date gives the row
						 // none.
						 if ( vOption== -1)
						  {	    line.put("m",""+(cal.get(cal.MONTH)+1));
 		           			    line.put("d",""+cal.get(cal.DAY_OF_MONTH) );
			    				line.put("y", ""+cal.get(cal.YEAR));
						   }
						else
						   if ( (( monval!=null) && ( dayval!=null) && (yearval!=null)) &&  ( monval[0].length()>0) && ( dayval[0].length()>0) && ( yearval[0].length()>0))
						    {
						      		line.put("m",monval[0]);
 		           			    line.put("d",dayval[0]);
			    				line.put("y",yearval[0]);
						    }

						line.put("opt",Integer.valueOf(vOption).toString());
	   		    		line.put ("task_id",rs.getString("task_id"));
						line.put ("task_instance_id",rs.getString("task_instance_id"));

	   		    		line.put ("task_name",rs.getString("task_name"));
	   		     		line.put ("task_status",rs.getString("task_status"));
						line.put("page", pagevalues[0]);


              // The search is echoed with '%' turned back into '*', the reverse of the mapping
              // used for binding.
              if (vSearch1!=null){
                line.put("search_name",vSearch1.replace('%','*') );
		  		 line.put(":search_name",vSearch1.replace('%','*') );

		  		line.put(":view_word",getStringParameterValue("view_word",  "", 0));
				}

				triggerRowColor(line);
				entries.addElement(line);
				rs_state.close();
				stmt_state.close();
						}
				}

		    } catch ( SQLException e ) {
				Logger.error(CLASS_ID, "SQL Exception=" + e.getMessage(), e);
		    }finally{
		      //close ResultSet object
			SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(stmt);
		    returnConnection(con);
		}

		HashMap[] table = new HashMap[ entries.size() ];
		entries.copyInto(table);
		data.put("tasks_list", table);
	 // search_name is replaced by the bound form ('*' to '%', '+' to space), while the paging
	 // string carries the '*' form.
	 if (vSearch1!=null){
			data.put("search_name",vSearch1.replace('*','%').replace('+',' ') );
		    parameter += "&search_name="+vSearch1.replace('%','*')+"&view_word="+getStringParameterValue("view_word", "", 0);
	   }
      parameter+="&opt="+ Integer.valueOf(vOption).toString();
	   // A posted radio button rewrites select0 to select4, overriding the switch above. For
	   // example, radiobutton=1 sets select1 to checked and the other four to empty.
	   if (rdButton!=null){
		 for (int ivo=0;ivo<5;ivo++)
		  if (Integer.valueOf(ivo).toString().equals(rdButton[0]))
    		   data.put("select"+ rdButton[0],"checked");
		    else
			    data.put("select"+ Integer.valueOf(ivo).toString(),"");
	   }
		// apply receives the accumulated date, search and opt parameters, so other pages keep the
		// same filter.
		scroller.apply(data, parameter );

	    data.put("helppage","View_My_Tasks.htm");
		return data;
	}

	HashMap    validateFormData()
	{

		return null;
	}

	String    getTemplateName()
	{ return "mytasks_list_template_ns.htm";
	}

	/**
	 * Returns this processor's own name as the submit page.
	 */
	String    getSubmitPage()
	{ return "Managemytasks";
	}

	String    getCancelPage()
	{ return null;
	}

}
