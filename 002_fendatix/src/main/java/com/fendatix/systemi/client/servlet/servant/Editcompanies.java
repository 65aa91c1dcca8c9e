/*
 * Prepares and handles the sysadmin form for editing one existing enterprise record.
 * producePageData reads the si_ent row named by x_enterprise_id and splits its start and end
 * timestamps into padded 12-hour form parts. It builds the connection-model and database-type
 * option lists and leaves the raw lookup vectors in the map returned by getSessionData.
 * validateFormData later reads those vectors back and checks the required, integer and date
 * fields. It then either hands the save to Createcompanies and announces the change on a CORBA
 * event channel, or redisplays the submitted values with error markers and a message.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

public class Editcompanies extends BaseFormProcessor {
    
	/**
	 * Opened through getDefaultConnection by both producePageData and validateFormData, and handed
	 * back with returnConnection at the end of each.
	 */
	private Connection connection;
    /**
     * Statement and result set handles are fields so that the finally block of producePageData can
     * close whichever were opened before an exception; handles never opened stay null when passed
     * to SQLHelper.
     */
    ResultSet rs=null;
    ResultSet rs2=null;
    ResultSet rs1=null;
    PreparedStatement pstmt=null;
    PreparedStatement pstmt2=null;
    PreparedStatement pstmt1=null;
    PreparedStatement pstmt21=null;
    ResultSet rs21=null;
    /**
     * Source name passed to Logger for errors raised in validateFormData.
     */
    protected String CLASS_ID = "Editcompanies";
    
 public Editcompanies() {
        setUseWrapper(true);
    }

    /**
     * Array returned by getAllowences; it holds only the MANAGE_COMPANIES responsibility.
     */
    static final Object[] ALLOWED_RESPS = new Object[] {
        ResponsibilitiesHelper.MANAGE_COMPANIES
       
        };

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

 /**
  * Builds the template model from the stored enterprise row and returns the map from
  * getSessionData with every value added. An exception stops filling at the point where it was
  * thrown and is stored under err_alert, so the page may show with only some fields set.
  */
 HashMap producePageData() {
 	Vector vds=null;
 	Vector vds2=null;
    	Vector vsi_dbs1=null;
    	Vector vsi_dbs=null;
    	
    	HashMap mt=getSessionData();
    	
    mt.put("title","Welcome to FendaTix Enterprise Compliance Platform Sys Admin Edit Companies" );
    	mt.put("SYS_MNG","_on");
    	
    	// The session must hold a userid value, or toString throws here before the try block is
    	// reached, and then no err_alert is stored.
    	String up_by=getSession().getValue("userid").toString();
        	    mt.put("x_updated_by",up_by);
                        mt.put("x_created_by",up_by) ;
	
	        try {
	

	      connection = getDefaultConnection("Editcompanies", false); 
	
                 String s = "select systemi_db_type, mail_host_name, mail_user_name, ENTERPRISE_LOGO_URL ,enterprise_name,domain_name,port,systemi_host_name,systemi_db_name,systemi_db_version,connection_model,LDAP_SERVER,LDAP_SERVER_PORT,start_date,end_date,comments,NUM_OF_WORKERS from si_ent where enterprise_id=?";
		 
	String ent_id_str=getStringParameterValue("x_enterprise_id").toString();

	// prepareArchiveInterval receives the connection, the request and the model map, so it may add
	// its own entries to mt before the row is read.
	ArchiveInterval artInt = new ArchiveInterval();
	artInt.prepareArchiveInterval(false,true,"0","Enterprise",ent_id_str,connection,req,mt);
	pstmt=connection.prepareStatement(s);
	
                pstmt.setString(1,getStringParameterValue("x_enterprise_id"));
           	rs=pstmt.executeQuery(); 
           
	 
	        // The result of next() is not checked; if no row matches the id, the first getString
	        // below throws SQLException, which the catch records under err_alert.
	        rs.next();
	     	mt.put("x_enterprise_id",getStringParameterValue("x_enterprise_id")); 
	        mt.put("x_enterprise_url",rs.getString("ENTERPRISE_LOGO_URL"));
		mt.put("x_enterprise_name",rs.getString("enterprise_name"));
		mt.put("search_name",getStringParameterValue("search_name"));
		mt.put("page",getStringParameterValue("page"));
	mt.put("x_domain_name",rs.getString("domain_name"));
	mt.put("x_systemi_host_name",rs.getString("systemi_host_name"));
	mt.put("x_systemi_db_name",rs.getString("systemi_db_name"));
	

	mt.put("x_ldap_server",rs.getString("LDAP_SERVER"));
	    
		mt.put("x_ldap_server_port",rs.getString("LDAP_SERVER_PORT"));
	// placeholder shown instead of the stored password
		mt.put("x_ldap_root_passwd","88888888");
		mt.put("x_comments",rs.getString("comments"));
	mt.put("x_mail_user_name",rs.getString("mail_user_name"));
    
		mt.put("x_mail_host_name",rs.getString("mail_host_name"));
			// getInt returns 0 for SQL NULL, so a missing port or worker count shows as "0".
			mt.put("x_port",new Integer(rs.getInt("port")).toString());

					
	mt.put("x_workers",new Integer(rs.getInt("num_of_workers")).toString());

	  //---------------------start date/time
java.util.Calendar cal=java.util.Calendar.getInstance();

// The start timestamp is split into two-digit month, day, hour and minute strings in 12-hour form;
// a null start_date gives blank parts instead.
Timestamp lowerLimit= rs.getTimestamp("start_date");

if (lowerLimit!=null)
{
	
	cal.setTime(lowerLimit);
	int man=cal.get(Calendar.MONTH);
	// Calendar.MONTH counts from 0, so a March value of 2 becomes "03".
	String mon=new Integer(man+1).toString();
	
	if (mon.length()==1)
	{
		mon="0"+mon;
	
		
	}

	mt.put("x_start_MONTH",mon);
	int day=cal.get(Calendar.DATE);
	String d=new Integer(day).toString();
	
	    if (d.length()==1)
    	{
		d="0"+d;
	}
	
	
	mt.put("x_start_DAY",d);
	int year=cal.get(Calendar.YEAR);
	String y=new Integer(year).toString();
	
	// Only one-digit years are padded, so year 5 gives "05", while four-digit years pass through
	// unchanged.
	if (y.length()==1)
	{
		y="0"+y;
	}

	mt.put("x_start_YEAR",y);

	// HOUR_OF_DAY runs from 0 to 23: 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes "01" PM after
	// the subtraction and padding below.
	int hour=cal.get(Calendar.HOUR_OF_DAY);
	if (hour>=12)
	{
		mt.put("x_start_AMPM","PM");
		
		
	}
	else
	{
		mt.put("x_start_AMPM","AM");
		
	}
	
	if (hour>12)
	{
		hour=hour-12;
	}
	
	if (hour==0)
	{
		hour=12;
	}

	String hs=new Integer(hour).toString();
	
	if (hs.length()==1)
	{
		hs="0"+hs;
	}
	mt.put("x_start_HOUR",hs);

	int minutes=cal.get(Calendar.MINUTE);
	String ms=new Integer(minutes).toString();
	
	if (ms.length()==1)
	{
		ms="0"+ms;
	}

	mt.put("x_start_MINUTE",ms);

	// Seconds are reset to "0", so stored seconds are not shown on the form.
	mt.put("x_start_SECOND","0");

}	
else
{
	
	// With no stored date the form gets seven empty parts, with AM preselected.
	mt=put_empty_in_date("x_start",mt);
}	       
// dateToHtml is given the .x_start_date key, the x_start prefix and the map only after all seven
// parts are in place; the same converter is reused for the end date.
DateConverter dateConverter=DateConvFactory.getInstance();
			dateConverter.dateToHtml(".x_start_date", "x_start",mt);
	 
	  //---------------------end date/time
lowerLimit= rs.getTimestamp("end_date");

if (lowerLimit!=null)
{
	
	cal.setTime(lowerLimit);
	int man=cal.get(Calendar.MONTH);
	String mon=new Integer(man+1).toString();
	
	if (mon.length()==1)
	{
		mon="0"+mon;
	}

	mt.put("x_end_MONTH",mon);
	int day=cal.get(Calendar.DATE);
	String d=new Integer(day).toString();
	
	    if (d.length()==1)
    	{
		d="0"+d;
	}
	
	
	mt.put("x_end_DAY",d);
	int year=cal.get(Calendar.YEAR);
	String y=new Integer(year).toString();
	
	if (y.length()==1)
	{
		y="0"+y;
	}

	mt.put("x_end_YEAR",y);

	int hour=cal.get(Calendar.HOUR_OF_DAY);
	if (hour>=12)
	{
		mt.put("x_end_AMPM","PM");
		
	}
	else
	{
		mt.put("x_end_AMPM","AM");
		
	}
	
	if (hour>12)
	{
		hour=hour-12;
	}
	
	if (hour==0)
	{
		hour=12;
	}

	String hs=new Integer(hour).toString();
	
	if (hs.length()==1)
	{
		hs="0"+hs;
	}
	mt.put("x_end_HOUR",hs);

	int minutes=cal.get(Calendar.MINUTE);
	String ms=new Integer(minutes).toString();
	
	if (ms.length()==1)
	{
		ms="0"+ms;
	}

	mt.put("x_end_MINUTE",ms);

	mt.put("x_end_SECOND","0");

}	
else
{
	mt=put_empty_in_date("x_end",mt);
}	       
dateConverter.dateToHtml(".x_end_date", "x_end",mt);
	 
	  
	    
	    // vds and vds2 hold lookup meanings and codes in matching order; vsi_dbs and vsi_dbs1 hold
	    // database types and versions in matching order. All four are stored in mt after the
	    // finally block, for validateFormData.
	    vsi_dbs=new Vector();
    vds2=new Vector();
    vds=new Vector();
    vsi_dbs1=new Vector();
   

 // The CONNECTION_MODEL lookup rows supply the choices of the connection model list.
 pstmt2=connection.prepareStatement("select lookup_code, meaning from si_lookups where lookup_type=?");
 pstmt2.setString(1,"CONNECTION_MODEL");
    rs2=pstmt2.executeQuery();
    
	 Vector vcon_mod=new Vector();
	 int ind=0;
 
    while(rs2.next()){

            vds.add(rs2.getString("meaning"));
            vds2.add(rs2.getString("lookup_code"));
	    
	    }
	   
	    
	    
                // Each lookup becomes one option map; the option whose code equals the stored
                // connection_model gets "selected", so a stored code absent from the lookups
                // leaves no option selected.
                for(int k=0;k<vds.size();k++){
                        HashMap gt=new HashMap();
			gt.put("x_connection_model",vds.elementAt(k));
			gt.put("val",vds2.elementAt(k));
			
		
	        	if(rs.getString("connection_model").equals((String)vds2.elementAt(k)))
			{
                               gt.put("x_connection_model_select","selected");
					
			}
			
			
			vcon_mod.add(gt);
	               
 		 }
		 
		 
		 HashMap[] pgvcon=new HashMap[vcon_mod.size()];
	      vcon_mod.copyInto(pgvcon);
	      mt.put("list_x_connection_model", pgvcon);
	  

	    // Each active driver row becomes one option: for type X and version 2 the label is "X,
	    // Version: 2" and the value "X,2". It is selected only when both the stored type and the
	    // stored version match.
	    pstmt1=connection.prepareStatement("select  database_type,  database_version from si_database_drivers_active_v");
	     rs1=pstmt1.executeQuery();
	     
	     
	      int ind1=0;
	      Vector vsi_dbs2=new Vector();

	      while(rs1.next()){
	      ind1=ind1+1;
	      HashMap mj=new HashMap();
	
	        mj.put("x_systemi_db_type",new StringBuffer().append(rs1.getString("database_type")).append(", Version: ").append(rs1.getString("database_version")).toString());

		vsi_dbs.add(rs1.getString("database_type"));
			mj.put("val", new StringBuffer().append(rs1.getString("database_type")).append(",").append(rs1.getString("database_version")).toString());
			vsi_dbs1.add(rs1.getString("database_version"));
                if(rs.getString("systemi_db_type").equals(rs1.getString("database_type")) && rs.getString("systemi_db_version").equals(rs1.getString("database_version"))){
                	mj.put("x_systemi_db_type_select","selected");
			
                 }
	        else{
                        mj.put("x_systemi_db_type_select","");
                     }
	
			
			vsi_dbs2.add(mj);
			
			 }
			 
		    HashMap[] pgvsi_dbs=new HashMap[vsi_dbs2.size()];
                     vsi_dbs2.copyInto(pgvsi_dbs);
	              mt.put("list_x_systemi_db_type", pgvsi_dbs);
	    
	    }
	    
	    catch (SQLException abe)
	    {
	    // The exception object itself, not a message string, is stored under err_alert.
	    mt.put("err_alert",abe);
	    }

	catch (Exception abc)
	{
	    mt.put("err_alert",abc);
	}
finally{

     // Closing in finally releases each handle opened before an exception as well as after normal
     // completion.
     SQLHelper.closeStatement(pstmt2);
      SQLHelper.closeStatement(pstmt1);
      SQLHelper.closeStatement(pstmt21);
      SQLHelper.closeResultSet(rs1);

      SQLHelper.closeResultSet(rs2);
     
      SQLHelper.closeResultSet(rs21);
     SQLHelper.closeStatement(pstmt);
      SQLHelper.closeResultSet(rs);
      }
  // returnConnection sits after finally; both catch blocks take every Exception, so it is still
  // reached after a failed query.
  returnConnection(connection);

	// These vectors are stored even when a query failed, in which case they may be empty or, if
	// the failure came before they were created, null; validateFormData reads them back under
	// these keys.
	mt.put("dbcodevector",vds2);
	
	
	mt.put("dbvector",vds);
	mt.put("typevector",vsi_dbs);
	mt.put("versionvector",vsi_dbs1);
        
  mt.put("helppage","Edit_Company.htm");
	     
	
	    return mt;
    }
	 
	 
/**
 * Blanks all seven date parts under the prefix, with AMPM defaulting to AM, and returns the same
 * map it was given.
 */
HashMap put_empty_in_date(String prefix,HashMap mt)

{
mt.put(new StringBuffer().append(prefix).append("_DAY").toString(),"");
mt.put(new StringBuffer().append(prefix).append("_MONTH").toString(),"");
mt.put(new StringBuffer().append(prefix).append("_YEAR").toString(),"");
mt.put(new StringBuffer().append(prefix).append("_HOUR").toString(),"");
mt.put(new StringBuffer().append(prefix).append("_MINUTE").toString(),"");
mt.put(new StringBuffer().append(prefix).append("_SECOND").toString(),"");
mt.put(new StringBuffer().append(prefix).append("_AMPM").toString(),"AM");

return mt;
	
}	

/**
 * Returns true only when DAY, MONTH, YEAR, HOUR and MINUTE for the prefix all have an empty first
 * value and SECOND is either absent or empty; the first non-empty part returns false at once. Only
 * the SECOND lookup is checked for null, so the other five parameters must be present in the
 * request.
 */
boolean  check_for_all_blanks(String x_end)
{

String[] total;
  total=getStringParameterValues(new StringBuffer().append(x_end).append("_DAY").toString());
 if (!total[0].equals(""))
 	return false;
	
 total=getStringParameterValues(new StringBuffer().append(x_end).append("_MONTH").toString());
 if (!total[0].equals(""))
 	return false;
	
 total=getStringParameterValues(new StringBuffer().append(x_end).append("_YEAR").toString());
 if (!total[0].equals(""))
 	return false;
	
 total=getStringParameterValues(new StringBuffer().append(x_end).append("_HOUR").toString());
 if (!total[0].equals(""))
 	return false;
	
 total=getStringParameterValues(new StringBuffer().append(x_end).append("_MINUTE").toString());
 if (!total[0].equals(""))
return false;

total=getStringParameterValues(new StringBuffer().append(x_end).append("_SECOND").toString());
if (total!=null)
{
 if (!total[0].equals(""))
 	return false;
}	
return true;

}



 /**
  * Copies the seven submitted date parts under the prefix back into the map, so a rejected form
  * shows what the user entered; returns the same map.
  */
 HashMap put_back_in_date(String prefix,HashMap mt)
 {
 
 mt.put(new StringBuffer().append(prefix).append("_DAY").toString(),getStringParameterValue(new StringBuffer().append(prefix).append("_DAY").toString()));
mt.put(new StringBuffer().append(prefix).append("_MONTH").toString(),getStringParameterValue(new StringBuffer().append(prefix).append("_MONTH").toString()));
mt.put(new StringBuffer().append(prefix).append("_YEAR").toString(),getStringParameterValue(new StringBuffer().append(prefix).append("_YEAR").toString()));
mt.put(new StringBuffer().append(prefix).append("_HOUR").toString(),getStringParameterValue(new StringBuffer().append(prefix).append("_HOUR").toString()));
mt.put(new StringBuffer().append(prefix).append("_MINUTE").toString(),getStringParameterValue(new StringBuffer().append(prefix).append("_MINUTE").toString()));
mt.put(new StringBuffer().append(prefix).append("_SECOND").toString(),getStringParameterValue(new StringBuffer().append(prefix).append("_SECOND").toString()));
mt.put(new StringBuffer().append(prefix).append("_AMPM").toString(),getStringParameterValue(new StringBuffer().append(prefix).append("_AMPM").toString()));

 
 return mt;
 }
	
	
 /**
  * It reads the option vectors that producePageData stored under dbvector, dbcodevector,
  * typevector and versionvector, so it depends on that method having filled the same session map
  * first.
  */
 HashMap validateFormData()
	{

	// On success an event is sent on the entity channel and null is
	// returned; otherwise the form is filled again with an error message.
	HashMap  mt=getSessionData();
	String archiveMsg="";
	
        try {

	  // This connection serves only prepareArchiveInterval and is returned in finally whether or
	  // not that call failed.
	  connection = getDefaultConnection("Editcompanies", false); 

           ArchiveInterval artInt = new ArchiveInterval();
	   artInt.prepareArchiveInterval(false,false,"0","Enterprise","0",connection,req,mt);
	   archiveMsg = artInt.getArchiveMsg();
	   
	   Logger.debug("Editcompanies","archiveMsg... " + archiveMsg,null);
	   
       } catch(SQLException e) {
            Logger.error(CLASS_ID,"SQLxception... " ,e);
       } finally{
	  returnConnection(connection);           
      }
   

	Vector vds=(Vector)mt.get("dbvector");
	Vector vds2=(Vector)mt.get("dbcodevector");
	
	// typevector holds database types and versionvector holds versions, so from here on vsi_dbs1
	// is the type list and vsi_dbs is the version list, the reverse of the names in
	// producePageData.
	Vector vsi_dbs1=(Vector)mt.get("typevector");
	Vector vsi_dbs=(Vector)mt.get("versionvector");

	
	boolean error=false;
	String[] variable=null;
	// For the listed fields, an empty first value sets error and puts "*" under the field name
	// plus _err; otherwise an empty marker is stored. x_workers and x_port get their own integer
	// checks below.
	for(int i=0;i<si_relationships.length;i++)
	{

		
	if(!si_relationships[i].equals("x_workers") && !si_relationships[i].equals("x_port") && !si_relationships[i].equals("x_enterprise_url"))
        	{ 
		variable=getStringParameterValues(si_relationships[i]);
	
	}	
		if(variable[0].equals(""))
		{
		error=true;
		
		mt.put(new StringBuffer().append(si_relationships[i]).append("_err").toString(),"*");
		
		
		}
		else
		{
		mt.put(new StringBuffer().append(si_relationships[i]).append("_err").toString(),"");
		
		}
	
	}

   // x_workers must parse with Integer.parseInt: "-3" passes, while "12a" or " 8" fail and mark
   // x_workers_err.
   boolean is_int_worker=true;
   String  worker=getStringParameterValue("x_workers");
   
   try {
       Integer.parseInt(worker);
   }catch(NumberFormatException nfE) {
       is_int_worker=false;
   }
   if(is_int_worker) {
   mt.put("x_workers_err", "");
   } else {
      error=true;
   mt.put("x_workers_err", "*");
   }

   // The port gets the same check, so any int is accepted, including 0 or a negative number.
   boolean is_int_port=true;
   String  port=getStringParameterValue("x_port");

   try {
       Integer.parseInt(port);
   }catch(NumberFormatException nfE) {
       is_int_port=false;
   }
   if(is_int_port) {
   mt.put("x_port_err", "");
   } else {
      error=true;
   mt.put("x_port_err", "*");
   }
          DateConverter dateConverter = DateConvFactory.getInstance();

	// A null from fieldsToTimestamp is taken as an invalid start date, and the start date has no
	// blank exemption.
	if(dateConverter.fieldsToTimestamp( "x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE","x_start_SECOND", "x_start_AMPM",
				req,  mt)==null)
			{
				error=true;
	mt.put("x_start_date_err","*");
			}
			else
			{
			mt.put("x_start_date_err","");
			}
			
			// Blankness is computed first, so a fully empty end date passes even when
			// fieldsToTimestamp returns null for it.
			boolean is_all_blanks=check_for_all_blanks("x_end");
			
	// the end date may be left completely blank
	if(dateConverter.fieldsToTimestamp( "x_end_DAY", "x_end_MONTH", "x_end_YEAR", "x_end_HOUR", "x_end_MINUTE","x_end_SECOND", "x_end_AMPM",
				req,  mt)==null && !is_all_blanks)
			{
				error=true;
	mt.put("x_end_date_err","*");
			}
			else
			{
			mt.put("x_end_date_err","");
			}
	
	// The save is attempted only when no check above set error.
	if(!error)
	{
	
	String res=null;
	
	boolean success=false;
	// The actual save is delegated to Createcompanies with the same request and response.
	// getresult() returning null is the only success signal. An exception leaves success false; it
	// is logged and its text is used as res for the message at the end.
	Createcompanies html=new  Createcompanies();
	try{
		
	html.serve(req,resp,servlet);
	res=html.getresult();
		if(res==null)
			success=true;
	}
	
	catch(Exception e)
	{
	Logger.error(CLASS_ID,"Exception while saving company... ",e);
	res=e.toString();
	}
	
	
	if (success)
		{
		
			// This parse is outside any try, so a non-numeric enterprise id throws
			// NumberFormatException out of this method instead of sending the event.
			int ent_id=Integer.parseInt(getStringParameterValue("x_enterprise_id"));
			
		Send_Event(ent_id);
	
		return null;
		
		}

		// Redisplay after a failed save: the submitted dates are put back and converted again for
		// the template, the end date before the start date.
		HashMap  mj;
	mj=put_back_in_date("x_end",mt);
	dateConverter.dateToHtml(".x_end_date", "x_end",mj);

        mj=put_back_in_date("x_start",mj);

	dateConverter.dateToHtml(".x_start_date", "x_start",mj);
	    mj.put("x_ldap_info",getStringParameterValues("x_ldap_info")[0]);

	      mj.put("x_comments",getStringParameterValues("x_comments")[0]);
		
	      mj.put("x_enterprise_id",getStringParameterValues("x_enterprise_id")[0]);
	      
	         mj.put("search_name",getStringParameterValues("search_name")[0]);

		
		// Connection model options are rebuilt from the stored vectors, and the one matching the
		// submitted code is marked as selected.
		Vector vcon_mod=new Vector();
		
		
		 HashMap gj;
	    
	 	
	    variable=getStringParameterValues("x_connection_model");
	   
		
	    	// size comes from vds; vds2 must have at least as many entries, which holds because
	    	// producePageData filled both in one loop.
	    	int size=vds.size();
	    
	    
		for(int k=0;k<size;k++){
	    
	   
			 gj=new HashMap();
			
			gj.put("x_connection_model",vds.elementAt(k));
		
				
			gj.put("val",vds2.elementAt(k));
			
			
			
	        	if(variable[0].equals((String)vds2.elementAt(k)))
			{
                               gj.put("x_connection_model_select","selected");
					
			}
			
		
			vcon_mod.add(gj);
	               
 		 }

	
		 
		 HashMap[] pgvcon=new HashMap[vcon_mod.size()];
	      vcon_mod.copyInto(pgvcon);
	      mj.put("list_x_connection_model", pgvcon);
	
	      int k=0;
	      Vector vsi_dbs2=new Vector();

	      variable=getStringParameterValues("x_systemi_db_type");

	size=vsi_dbs1.size();

	// Database options are rebuilt from the type and version vectors; the submitted
	// x_systemi_db_type is compared with the same "type,version" value that producePageData
	// emitted, so the user's choice stays selected.
	for(k=0;k<size;k++){
	      HashMap mj1=new HashMap();

	      mj1.put("x_systemi_db_type", new StringBuffer().append((String)vsi_dbs1.elementAt(k)).append(", Version: ").append((String)vsi_dbs.elementAt(k)).toString());
	   mj1.put("val",  new StringBuffer().append((String)vsi_dbs1.elementAt(k)).append(",").append((String)vsi_dbs.elementAt(k)).toString());
			
                if(variable[0].equals( new StringBuffer().append((String)vsi_dbs1.elementAt(k)).append(",").append((String)vsi_dbs.elementAt(k)).toString())){
                	mj1.put("x_systemi_db_type_select","selected");
			
                 }
	        else{
                        mj1.put("x_systemi_db_type_select","");
                     }
	
			
			vsi_dbs2.add(mj1);
			
			}
			 
		       
		   
		    HashMap[] pgvsi_dbs=new HashMap[vsi_dbs2.size()];
                     vsi_dbs2.copyInto(pgvsi_dbs);
	              mj.put("list_x_systemi_db_type", pgvsi_dbs);

	// Each listed field is then overwritten with its submitted first value, replacing whatever the
	// map held before.
	for(int i3=0;i3<si_relationships.length;i3++)
		{
	
			if (!si_relationships[i3].equals("x_end_date") && !si_relationships[i3].equals("x_start_date"))
			{
			variable=getStringParameterValues(si_relationships[i3]);
			mj.put(si_relationships[i3],variable[0]);	
			}
		}
	
	    // The "specific" resource message is formatted with res, which holds either the text from
	    // getresult() or the exception's toString.
	    mj.put("err_alert",MessageFormat.format(getResource().getString("specific"),res));
	
	return  mj;

	
	}
	else
	{
	
	// Validation failed: the form is rebuilt the same way as after a failed save, but with the
	// "general" message and no x_ldap_info entry.
	HashMap  mj;
	mj=put_back_in_date("x_end",mt);
	dateConverter.dateToHtml(".x_end_date", "x_end",mj);

        mj=put_back_in_date("x_start",mj);

	dateConverter.dateToHtml(".x_start_date", "x_start",mj);
		 
	    // The password placeholder is put back only when the submitted value still equals it; any
	    // other typed value is not redisplayed.
	    String[] prevchar=getStringParameterValues("x_ldap_root_passwd");
	    if(prevchar!=null && prevchar[0].equals("88888888")){
	    	mj.put("x_ldap_root_passwd","88888888");
	    }
		


	      mj.put("x_comments",getStringParameterValues("x_comments")[0]);
		
	      mj.put("x_enterprise_id",getStringParameterValues("x_enterprise_id")[0]);
	      
	         mj.put("search_name",getStringParameterValues("search_name")[0]);


		
		Vector vcon_mod=new Vector();
		
		
		 HashMap gj;
	    
	 	
	    variable=getStringParameterValues("x_connection_model");
	   
		
	    	int size=vds.size();
	    
	    
		for(int k=0;k<size;k++){
	    
	   
			 gj=new HashMap();
			
			gj.put("x_connection_model",vds.elementAt(k));
		
				
			gj.put("val",vds2.elementAt(k));
			
			
			
	        	if(variable[0].equals((String)vds2.elementAt(k)))
			{
                               gj.put("x_connection_model_select","selected");
					
			}
			
		
			vcon_mod.add(gj);
	               
 		 }

	
		 
		 HashMap[] pgvcon=new HashMap[vcon_mod.size()];
	      vcon_mod.copyInto(pgvcon);
	      mj.put("list_x_connection_model", pgvcon);
	
	      int k=0;
	      Vector vsi_dbs2=new Vector();

	      variable=getStringParameterValues("x_systemi_db_type");

	size=vsi_dbs1.size();

	for(k=0;k<size;k++){
	      HashMap mj1=new HashMap();

	      mj1.put("x_systemi_db_type", new StringBuffer().append((String)vsi_dbs1.elementAt(k)).append(", Version: ").append((String)vsi_dbs.elementAt(k)).toString());
	   mj1.put("val",  new StringBuffer().append((String)vsi_dbs1.elementAt(k)).append(",").append((String)vsi_dbs.elementAt(k)).toString());
			
                if(variable[0].equals( new StringBuffer().append((String)vsi_dbs1.elementAt(k)).append(",").append((String)vsi_dbs.elementAt(k)).toString())){
                	mj1.put("x_systemi_db_type_select","selected");
			
                 }
	        else{
                        mj1.put("x_systemi_db_type_select","");
                     }
	
			
			vsi_dbs2.add(mj1);
			
			}
			 
		       
		   
		    HashMap[] pgvsi_dbs=new HashMap[vsi_dbs2.size()];
                     vsi_dbs2.copyInto(pgvsi_dbs);
	              mj.put("list_x_systemi_db_type", pgvsi_dbs);
	
	for(int i3=0;i3<si_relationships.length;i3++)
		{
	
			if (!si_relationships[i3].equals("x_end_date") && !si_relationships[i3].equals("x_start_date"))
			{
			variable=getStringParameterValues(si_relationships[i3]);
			mj.put(si_relationships[i3],variable[0]);	
			}
		}

	mj.put("err_alert",getResource().getString("general"));
	
	return  mj;
	}
	
    }
	
    
    
   /*
   Fires a "changed" event for the given enterprise on the entity change channel.
*/
void  Send_Event(int ent_id)
    {

        // If the channel lookup failed, producer is null and no event is sent (the failure is
        // already logged).
        PushConsumer producer = getEntityChangeConsumer();
        if (producer == null) {
            return;
        }
        // The event goes into a CORBA Any from the controller's ORB; it carries the enterprise id
        // both as a string and as an int, plus two zero long values.
        Any toSend = Controller.getORB().create_any();

        EventHelper.insert(toSend, new Event(EventType.changed,
            EventSource.enterprise, ent_id + "", ent_id, 0L, 0L));
       
        // A Disconnected failure is logged and not rethrown; the proxy is disconnected in finally
        // whether or not the push succeeded, so each call to Send_Event obtains a fresh consumer.
        try {
            producer.push(toSend);
        } catch (Disconnected disconnected) {
            Logger.error("Editcompanies", "cannot push event to entity channel",
                disconnected);

        } finally {
            try {
                producer.disconnect_push_consumer();
            } catch (Exception e) {
                Logger.error("Editcompanies", "cannot disconnect from entity channel", e);
            }
        }

    }

 /**
  * Looks up the distributed component named "Entity Change Channel", narrows it to an event
  * channel and obtains a push consumer proxy from its supplier admin. connect_push_supplier(null)
  * connects without a supplier callback. If the lookup, narrowing or obtaining step fails, null is
  * returned; if only the connect step fails, the unconnected proxy is returned.
  */
 PushConsumer getEntityChangeConsumer() 
	{
        String channel = "Entity Change Channel";
        ProxyPushConsumer consumer = null;

        try {
            consumer = EventChannelHelper.narrow(Controller.getDistributedComponent(
                        channel)).for_suppliers().obtain_push_consumer();
            consumer.connect_push_supplier(null);
        } catch (Exception e) {
            Logger.critical("Editcompanies",
                "Event channel [" + channel +
                "] can\'t be connected, check config and restart.", e);

        }

        return consumer;
    }

    /**
    *
    * @return template name
    */
    String getTemplateName() {
        return "sysadmin_edit_existing_company_template.htm";
    }

    /**
    *
    * @return submit page
    */
    String getSubmitPage() {
        // search_name is URL-encoded, but page is appended as received; the submit and cancel
        // pages both lead back to the same Managecompanies list position.
        return new StringBuffer().append("Managecompanies?search_name=")
            .append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&page=")
            .append(getStringParameterValue("page")).toString();
    }

    /**
    *
    * @return cancel page
    */
    String getCancelPage() {
        return new StringBuffer().append("Managecompanies?search_name=")
            .append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&page=")
            .append(getStringParameterValue("page")).toString();
    
    }

    /**
     * Form fields that validateFormData checks for blanks and then copies back when the form is
     * redisplayed.
     */
    private String[] si_relationships= {
		"x_enterprise_name", "x_enterprise_url", 
			"x_domain_name",
			"x_port", "x_systemi_host_name", "x_systemi_db_name"
			, "x_workers", 
			"x_mail_host_name",
			"x_mail_user_name",
		       		"x_ldap_server_port","x_ldap_server"};

}
