/*
 * Builds the data map for a paged list of the session enterprise's activities, newest first by
 * creation date, optionally narrowed by a case-insensitive name search. The search1 and page
 * parameters set the search text and the ScrollHelper page, and are also folded into the link
 * parameter string. Each row the scroller keeps becomes a map with the id, name, full and
 * shortened description, and formatted start and end dates. Query failures are logged and reported
 * through error_alert.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Manageorgactivities extends BaseFormProcessor  {

    private ScrollHelper scroller;
	private String CLASS_ID = "Manageorgactivities";

    public Manageorgactivities() {
        super();
        setUseWrapper(true);
        scroller = new ScrollHelper(10, 5);

    }
    HashMap    producePageData()
    {

	  	  HashMap        data        = new HashMap();
		  data.put("APP_ADM","_on");
	  	  data.put("error_alert","");


	  	  Connection    	conn         	 = null;
	      PreparedStatement stmt        	 = null;
	      ResultSet 		rs         		 = null;
		  ArrayList			wfAcList  		 = null;
	      HashMap           uiline         = null;

	      DateConverter		o_dateadapter = DateConvFactory.getInstance("DATE_ONLY");



	  	  String parameter    			 = "";
	      String descriptText             = "";

	      if (getStringParameterValue("search1") != null) {
	          data.put(":x_search", getStringParameterValue("search1") );

	      }
	      String defprop2DefaultPage 	   = "1";
		  if (getStringParameterValue("page") != null ) {
	          data.put("page",getStringParameterValue("page"));
	      }

	 	  String vSearch	= getStringParameterValue("search1") ;
		  vSearch 			= vSearch 	==  null   ? "" : vSearch   ;




			 data.put("Search", vSearch);

		 String vPageScroll = "";

		 // A missing or empty page starts at 1; any other value goes to Integer.parseInt as is.
		 if (  getStringParameterValue("page")  == null ) {
			   scroller.setPage(1);
 		       vPageScroll = defprop2DefaultPage ;
		 }
		 else if (getStringParameterValue("page").equals("")){
				scroller.setPage(1);
	            vPageScroll = defprop2DefaultPage ;
		 }
		 else {
			   vPageScroll 		= getStringParameterValue("page");
	     	   scroller.setPage(Integer.parseInt( vPageScroll ) );
		 }

		 //the parameter Strings (used from page)

			 parameter += "&search1="+HttpUtils.urlEncode(vSearch);
	   		 // Each request adds a new value from UNIQUE_GEN to the link parameters.
	   		 parameter += "&random="+ BaseFormProcessor.UNIQUE_GEN.nextInt();

		 data.put(".customizer", parameter);

		 //Prepare query and test with DB
		 //

		  int enterprise_ID = (int)(Integer)getSession().getValue ("enterpriseid");

		  String squery     = "select ACTIVITY_ID, ACTIVITY_NAME, "
			  + "START_DATE, END_DATE,DESCRIPTION "
	  		  + " from SI_ACTIVITIES_V "
	  		  + "where ENTERPRISE_ID=" + enterprise_ID;




		  String sadditionalWhere    = "";

	   	  // The search is bound exactly as typed, so matching ignores case and any % or _ the user
	   	  // enters acts as a LIKE wildcard.
	   	  if (vSearch.length() > 0){
	    		sadditionalWhere   +=" and upper(ACTIVITY_NAME) like upper(?)";
	  		}


 		 	 squery += sadditionalWhere ;
		 	 squery += " order by  CREATION_DATE DESC"  ;

	   		 try {

              conn = getDefaultConnection(CLASS_ID,false);

			  stmt = SQLHelper.prepareStatement(conn, squery );

			   // If prepareStatement returns null, neither the activities list nor scroll data are
			   // put in the map.
			   if (stmt!=null)
			   {
			   		if (vSearch.length() > 0)
			   			stmt.setString(1, vSearch);
			   		rs  = SQLHelper.executeQuery( conn, stmt );


		            wfAcList= new ArrayList();
					while (rs.next()  )  {
						if (scroller.next()!=true) continue;
						uiline= new HashMap();

	 				    uiline.put("org_activity_id",""+rs.getInt("ACTIVITY_ID"));
	 				    uiline.put(":search_name",vSearch);

	 				    uiline.put("page", vPageScroll);
	 				    uiline.put("org_activity_name",rs.getString("ACTIVITY_NAME"));

	  					String htmlstring = rs.getString("DESCRIPTION");

	 					// Descriptions over 50 characters get a preview of their first 50
	 					// characters plus "...", and the full text has CRLF turned into <br>.
	 					// Shorter ones keep the full text unchanged and use it, with \n removed,
	 					// as the preview.
	 					if (htmlstring!=null){

 			 			    if (htmlstring.length()> 50){
   	 						   descriptText = htmlstring.substring(0, 50) + "...";
                               htmlstring = AroundString.replaceAll(htmlstring,"\r\n","<br>");
  							 }
 	 					    else
						      descriptText = AroundString.replaceAll(htmlstring,"\n","");
 		 	 		    }


						uiline.put("org_activity_description",EscapeHelper.rolloverString(htmlstring));
 		 				uiline.put("org_activity_descript",descriptText);

						uiline.put("start_date", o_dateadapter.dateToString(rs.getTimestamp("start_date")));

			    		uiline.put("end_date", o_dateadapter.dateToString(rs.getTimestamp("end_date")));
 		 				// Reset for each row, so a null description gives an empty preview instead
 		 				// of the previous row's.
 		 				descriptText="";

					    BaseFormProcessor.applyUniqueId(uiline);
  	 					triggerRowColor(uiline);
	  				    wfAcList.add(uiline);
	   				}

	   			data.put("activities", wfAcList );
				scroller.apply(data, parameter );
 		     }
		    } catch (SQLException ex) {
		 		Logger.error(CLASS_ID,"SQLException:"+ex.getMessage(),null);
   		 		data.put("error_alert",getResource().getString("error_alert"));
 		 	}catch (Exception ex) {
		 		Logger.error(CLASS_ID,"exception:"+ex.getMessage(),null);
		 		data.put("error_alert",getResource().getString("error_alert"));
			}finally{
 			    SQLHelper.closeResultSet(rs);
 			    SQLHelper.closeStatement(stmt);
			    returnConnection(conn);
			}


		return data;
	}

	HashMap    validateFormData()
	{ return null;
	}

	String    getTemplateName()
	{ return "org_manage_activities_template.htmp";
	}

	String    getSubmitPage()
	{ return null;
	}

	String    getCancelPage()
	{ return null;
	}

	protected Object[] getAllowences()
	{ return Appsetup.ALLOWED_RESPS;
	}


}
