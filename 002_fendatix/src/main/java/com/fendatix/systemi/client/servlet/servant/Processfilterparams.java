/*
 * Rewrites the parameter rows of one report filter through the procedure named by
 * CREATE_RELATIONSHIP. Callers first store the filter id, user ids, enterprise id and an encoded
 * parameter string with setvalues, then call serveit with an open connection. serveit decodes the
 * string into ReportFilterParameter objects and calls InsertRelation for each one in mode DELETE,
 * then again for each one in mode INSERT. Each call builds the statement text, binds all eighteen
 * positions through prepareCallableStatement, executes, and reads the returned error code.
 * Failures do not stop the loops; they only leave their text in message, which getresult returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportFilterParameter;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class Processfilterparams {

	private static final String CLASS_ID = "Processfilterparams";
	private static final String CREATE_RELATIONSHIP = "si_metric_sv.process_filter_parameter";
	
	/**
	 * All DELETE calls finish before any INSERT call starts, so each parameter in the string is
	 * first removed and then written back. No commit or rollback is issued here; the transaction
	 * is left to whoever owns con. An empty decoded list makes both loops do nothing.
	 */
	public void serveit(Connection con){
		
			String parametersPlusValues = param_string;
			// The decoded list must hold ReportFilterParameter items, as the casts below require.
			List params = FilterParamUtils.getParamsFromString(parametersPlusValues);
	    		   
		    for(int i=0; i< params.size(); i++){
		    	ReportFilterParameter r = (ReportFilterParameter)params.get(i);
		    	String x_mode = "DELETE";
		    	String x_parameter_name = r.getName();
		    	String x_parameter_type = String.valueOf(r.getType());
		    	String sourceinf = r.getSourceInfolet();
		    	String sourcedis = r.getSourceDisplay();
		    	int sourcedisplay = r.getDisplayType();
		    	String x_dropdown = String.valueOf(sourcedisplay);
		    	// Every row uses the same filter id, enterprise id and user ids from setvalues;
		    	// only the per-parameter fields change.
		    	String x_enterprise_id = enterid;	
		    	String x_default_value = r.getValue();
		    	String x_description = r.getDescripton();
		    	String x_mandatory = (r.isMandatory())? "Y" : "N";
		    	String x_source_metric_column = r.getSourceMetric();

		        // Arguments are positional: sourceinf fills source_metric_name and sourcedis fills
		        // display_column.
		        if(!InsertRelation(con,filter_id ,x_mode, x_parameter_name,x_parameter_type,created_by,updated_by,sourceinf,sourcedis,x_dropdown , x_enterprise_id,  x_default_value,
		    			x_description,x_mandatory,x_source_metric_column)){
		        }	
		    }
		    for(int i=0; i< params.size(); i++){
				ReportFilterParameter r = (ReportFilterParameter)params.get(i);
				String x_mode = "INSERT";
				String x_parameter_name = r.getName();
				String x_parameter_type = String.valueOf(r.getType());
				// These two local names are swapped relative to the DELETE loop, and so is their
				// order in the call below. getSourceInfolet therefore still reaches
				// source_metric_name, and getSourceDisplay still reaches display_column, in both
				// loops.
				String sourcedis = r.getSourceInfolet();
				String sourceinf = r.getSourceDisplay();
				int sourcedisplay = r.getDisplayType();
				String x_dropdown = String.valueOf(sourcedisplay);
				String x_enterprise_id = enterid;
				String x_default_value = r.getValue();
				String x_description = r.getDescripton();
				String x_mandatory = (r.isMandatory()) ? "Y" : "N";
				String x_source_metric_column = r.getSourceMetric();
			    if(!InsertRelation(con,filter_id ,x_mode, x_parameter_name,x_parameter_type,created_by,updated_by,sourcedis,sourceinf,x_dropdown , x_enterprise_id,  x_default_value,
							x_description,x_mandatory,x_source_metric_column)){
				}	
			}
	
	}
	
	/**
	 * Returns the text of the latest failure on this instance, or null if none has failed; a later
	 * success does not clear it.
	 */
	public String getresult(){
		return message;
	}
	//stores the values used by serveit
		public void setvalues(String b_filter_id, String b_metric_id, String b_filter_expression, String p_created_by, String p_updated_by, String param_str, String enterid)
		{
				 
			 this.filter_id = b_filter_id;
			 this.metric_id=b_metric_id;
			 this.filter_expression=b_filter_expression;
			 this.created_by=p_created_by;
			 this.updated_by=p_updated_by;
			 this.param_string = param_str;
			 this.enterid = enterid;
		}
	/**
	 * Returns true only when the procedure ran and set x_error_code to 0. A non-zero code copies
	 * x_error_message into message and logs it; an exception stores its toString in message. The
	 * statement is closed through SQLHelper in every case.
	 */
	private boolean InsertRelation(Connection con,String filter_id,String x_mode,String parameter_name, String parameter_type, String created_by, String updated_by,String source_metric_name,String display_column, String drop_down, String enterpriseid, String default_value, String description, String mandatory, String source_metric_column){
		
		  String query = SQLHelper.prepareSQLQuery( 1, si_relationships, CREATE_RELATIONSHIP );
	      CallableStatement cstmt = null;
	      boolean result = false;
	      // Binding errors are caught inside prepareCallableStatement and only recorded in
	      // message. execute may then run on a null or partly bound statement, and that failure is
	      // caught below.
	      cstmt = prepareCallableStatement(con, si_relationships, si_relationship_types, query, filter_id, x_mode, parameter_name, parameter_type, created_by, updated_by, source_metric_name, display_column, drop_down
										 , enterpriseid, default_value, description, mandatory, source_metric_column);
	      try {
	         cstmt.execute();
	         // The position comes from the same name array used to build and bind the call, so it
	         // stays right as long as si_relationships and si_relationship_types change together.
	         int errcode = cstmt.getInt(SQLHelper.findPos(si_relationships, "x_error_code"));
	         if ( errcode == 0 ) {
	            result = true;
	         } else {
	            this.message = cstmt.getString( SQLHelper.findPos(si_relationships, "x_error_message") );
	            Logger.error(CLASS_ID,"Writefilters Error:"+this.message,null);
	            result = false;
	         }
	      } catch (SQLException se) {
	         // result is still false here, so this path returns false just like the generic catch.
	         this.message ="" + se;
	      } catch (Exception e) {
	         this.message = ""+ e;
	         result = false;
	      } finally {
	         SQLHelper.closeStatement( cstmt );
	      }
	      return result;        
	   }
	
	/**
	 * Binds position i+1 from the argument whose name matches params[i], converting by
	 * paramtypes[i][0]. Names with no matching argument (x_xml, x_comments, x_error_code,
	 * x_error_message) leave val null, so they bind 0 for INTEGER or SQL NULL for VARCHAR. For
	 * example, filter_id "42" binds setInt(1, 42), and x_error_code binds 0 at position 17 and is
	 * registered as an output.
	 */
	private CallableStatement prepareCallableStatement(Connection con, String[] params, int[][] paramtypes,String query,String filter_id,String x_mode,String parameter_name, String parameter_type, String created_by, String updated_by, String source_metric_name,String display_column, String drop_down, String enterpriseid, String default_value ,String description, String mandatory, String source_metric_column){
		  CallableStatement cstmt = null;
	      String[] val=null;
	      String[] val1 = new String[2];
	      String[] val2 = new String[2];
	      try {
			cstmt    = con.prepareCall( query );
			for (int i=0;i<params.length;i++){
	            // The one buffer val2 is refilled for each matching name and val only points at
	            // it, so val[0] is the current argument.
	            if(params[i].equals("x_mode")){val2[0]=x_mode;val=val2;}     
		    	if(params[i].equals("x_filter_id")){val2[0]=filter_id;val=val2;}	
		        if(params[i].equals("x_parameter_name")){val2[0]=parameter_name;val=val2;}
	            if(params[i].equals("x_parameter_type")){val2[0]=parameter_type;val=val2;}
	            if(params[i].equals("x_created_by")){val2[0]=created_by;val=val2;}
	         	if(params[i].equals("x_updated_by")){val2[0]=updated_by;val=val2;}
	            if(params[i].equals("x_source_metric_name")){val2[0]=source_metric_name;val=val2;}
	            if(params[i].equals("x_source_display_column")){val2[0]=display_column;val=val2;}
	            if(params[i].equals("x_source_metric_column")){val2[0]=source_metric_column;val=val2;}
	            if(params[i].equals("x_drop_down")){val2[0]=drop_down;val=val2;}
	            if(params[i].equals("x_enterprise_id")){val2[0]=enterpriseid;val=val2;}
	            if(params[i].equals("x_default_value")){val2[0]=default_value;val=val2;}
	            if(params[i].equals("x_description")){val2[0]=description;val=val2;}
	         	if(params[i].equals("x_mandatory")){val2[0]=mandatory;val=val2;}
	         	// Only names that matched an argument are logged.
	         	if(val != null)
	         		Logger.debug(CLASS_ID, "Writefilters : Param is="+params[i]+" and the value is="+val[0], null);
	            switch ( paramtypes[i][0] ) {
    	              case java.sql.Types.INTEGER:
	              int tmp=0;
	              if(val!=null){
	                 // A non-numeric string binds 0, the same as a missing one: an enterprise id
	                 // "abc" becomes 0.
	                 try {   tmp = Integer.parseInt(val[0]); } catch (java.lang.NumberFormatException nfe) { tmp = 0; }
	                 cstmt.setInt(i+1,tmp);
	               }else{
	                 cstmt.setInt(i+1,0);
	               }
	               // 1 = OUT, 2 = INOUT
	               switch ( paramtypes[i][1] ) {
	                  case 1: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
	                  case 2: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
	               }
	              // Resetting val stops the next unmatched name from reusing this parameter's
	              // value.
	              val = null;
	            break;

	            case java.sql.Types.VARCHAR:
	               // An empty string binds SQL NULL, the same as a missing value, so an empty
	               // description or default value reaches the procedure as NULL.
	               if(val!=null && !"".equals(val[0])){               	
	                  cstmt.setString(i+1,val[0]);
	               } else{
	                  cstmt.setString(i+1,null);
	               }
	               switch ( paramtypes[i][1] ) {
	                  case 1: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
	                  case 2: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
	               }
	               val = null;
	            break;
	            }     
	         }
	      } catch (SQLException se) {
	         // Errors are recorded rather than thrown; cstmt is still returned, and it is null if
	         // prepareCall itself failed.
	         this.message ="" + se;
	      } catch (Exception se) {
	         this.message = ""+se;
	      }
	      return cstmt;
	   }
	
/**
 * Names in JDBC order: entry i is bound at position i+1 and must line up with row i of
 * si_relationship_types. The same array is passed to SQLHelper.prepareSQLQuery and
 * SQLHelper.findPos.
 */
private static final String[] si_relationships = new String[] { 
									 				 	"x_filter_id",         //0
						             				 	"x_mode",              //1
						             				 	"x_parameter_name",    //2
						             				 	"x_description",      //3
						             				 	"x_parameter_type",    //4
						             				 	"x_default_value",     //5
						             				 	"x_mandatory",         //6
						             				 	"x_enterprise_id",     //7
						             				 	"x_source_metric_name",//8
						             				 	"x_source_display_column",//9
						             				 	"x_drop_down",         //10
						             				 	"x_created_by",        //11
						             				 	"x_updated_by",        //12
						             				 	"x_xml",      //13
						             				 	"x_comments",              //14
						             				 	"x_source_metric_column",   //15
						             				 	"x_error_code",             //16
						             				 	"x_error_message" 			//17
												   };        
     
     /**
      * Procedure parameter types (0 = IN, 2 = INOUT).
      */
     private static final int[][] si_relationship_types = new int [][] { 
    	 											{java.sql.Types.INTEGER, 0 },//0 filter_id
         									 		{java.sql.Types.VARCHAR, 0 },//1 x_mode 
         									 		{java.sql.Types.VARCHAR, 0 },//2 x_parameter_name
         									 		{java.sql.Types.VARCHAR, 0 },//3 x_description
         									 		{java.sql.Types.INTEGER, 0 },//4 x_parameter_type
         									 		{java.sql.Types.VARCHAR, 0 },//5 x_default_value
         									 		{java.sql.Types.VARCHAR, 0 },//6 x_mandatory
         									 		{java.sql.Types.INTEGER, 0 },//7 x_enterprise_id
         									 		{java.sql.Types.VARCHAR, 0 },//8 x_source_metric_name
         									 		{java.sql.Types.VARCHAR, 0 },//9 x_source_display_column
         									 		{java.sql.Types.VARCHAR, 0 },//10x_drop_down
         									 		{java.sql.Types.INTEGER, 0 },//11x_created_by
         									 		{java.sql.Types.INTEGER, 0 },//12x_updated_by
         									 		{java.sql.Types.VARCHAR, 0 },//13x_xml
         									 		{java.sql.Types.VARCHAR, 0 },//14x_comments
         									 		{java.sql.Types.VARCHAR, 0 },//15x_source_metric_column
         									 		{java.sql.Types.INTEGER, 2 },//16x_error_code
         									 		{java.sql.Types.VARCHAR, 2 },//17x_error_message
         									 		};
     
 
 /**
  * Shared by every InsertRelation call in serveit, so each failure overwrites the one before it.
  */
 private String  message ;
 private String metric_id = null;
 private String filter_id = null;
 private String filter_expression=null;
 private String created_by = null;
 private String updated_by = null;
 private String param_string = null;
 private String enterid = null;
}
