package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Imports push infolet filter and filter parameter metadata, one record per call.
 */
public final class IupXMLPushInfolet extends IupXMLlayer implements ObjectImportIf
{
  
  /**
   * These are shared by every instance. Every row written is stamped with whatever value they hold
   * at call time.
   */
  public static int createdby = 1;
  public static int lastupdatedby = 1;
  ConvertData convert = new ConvertData();
  private static String STORED_PROC_NAME_INPUT_FILTERS = "call si_ems_sv.process_input_filter(?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_INPUT_FILTERPARAM = "call si_ems_sv.process_input_fp(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_DEFAULT_FILTERS = "call si_ems_sv.process_default_filter(?,?,?,?,?,?,?,?,?,?,?,?,?)";
  static String[] inputfilter_infolet= {"mode","metric_id","column_seq","filter_id","filter_name","description",
          "expression","created_by","last_updated_by","xml","comments","x_error_code","x_error_message"};
  /**
   * Each pair lines up by position with a name in inputfilter_infolet. 12 and 4 are the
   * java.sql.Types codes for VARCHAR and INTEGER. The two entries marked 2 are the ones read back
   * after execute, so the array length must equal the 13 placeholders in the call.
   */
  public static int[][] inputfilterTypes_infolet = {{12,0},{4,0},{4,0},{4,0},{12,0},{12,0},{12,0},{4,0},
          {4,0},{12,0},{12,0},{4,2},{12,2}};
  
  static String[] inputfilter_params= {"mode","metric_id","column_seq","filter_id","parameter_seq","input_metric_id",
          "input_column_seq","input_value","created_by","last_updated_by","xml","comments","error_code","error_message"};
   
  /**
   * This array has 14 entries, matching the 14 names in inputfilter_params and the 14
   * placeholders. Adding a name means adding a pair at the same position.
   */
  public static int[][] inputfilter_paramtypes = {{12,0},{4,0},{4,0},{4,0},{4,0},{4,0},{4,0},{12,0},{4,0},{4,0},
          {12,0},{12,0},{4,2},{12,2}};
  
  
  
  
  static String[] defaultfilter_infolet= {"mode","metric_id","column_seq","filter_id","filter_name","description",
          "expression","created_by","last_updated_by","xml","comments","x_error_code","x_error_message"};
  public static int[][] defaultfilterTypes_infolet = {{12,0},{4,0},{4,0},{4,0},{12,0},{12,0},{12,0},{4,0},{4,0},{12,0},
          {12,0},{4,2},{12,2}};

  
  /**
   * Pushes one display input filter record, whose filter is looked up in the DISPLAY_INPUT_SOURCE
   * infolet, onto the parent infolet column. Errors are logged, not thrown.
   */
  public int processMetricInputFiltersDBChange(Connection conn,HashMap record,int parentinfolet,int associateinfolet)
  {
    CallableStatement cstm=null;
    String message="IUP-PUSHINFOLET_INPUT_FILTERS";
    String modeattr=null;
    try
    {
      
           
    	    // Prefixing with an empty string turns a null result into the text "null", so the
    	    // equals check below cannot throw.
    	    modeattr=""+getOperationdetails(conn, message, ""+record.get("IUP_MESSAGE"));
    	    // "No Change" skips all lookups and database work. The method still returns
    	    // parentinfolet.
    	    if(!modeattr.equals("No Change"))
    	    {
    	    
    		    debuglog("IupXMLPushInfolet","processMetricInputFiltersDBChange");
              
              //getting the metric id for the display filter source
              int inputmetricid=convert.getMetricId(conn, associateinfolet,""+record.get("DISPLAY_INPUT_SOURCE"));
    	     	
    	     	//getting the filter id for the filter name
              int filterid=convert.getFilterId(conn,inputmetricid,""+record.get("FILTER_NAME"));
    	     	
    	     	String seqNo = ""+(record.get("COLUMN_SEQUENCE"));
              
              HashMap inputs=new HashMap();
    	     	inputs.put("mode",modeattr);
    	     	inputs.put("metric_id",String.valueOf(parentinfolet));
    	     	inputs.put("column_seq",seqNo);
    	     	inputs.put("filter_id",String.valueOf(filterid));
    	     	inputs.put("filter_name",record.get("FILTER_NAME")); 
    	     	inputs.put("description",record.get("DESCRIPTION"));
    	     	inputs.put("expression",record.get("FILTER_EXPRESSION"));
    	     	inputs.put("created_by",String.valueOf(createdby));
    	     	inputs.put("last_updated_by",String.valueOf(lastupdatedby));
              
              cstm=SQLHelper.prepareCallableStatement(conn,inputfilter_infolet, inputfilterTypes_infolet,STORED_PROC_NAME_INPUT_FILTERS,inputs, false);
              
              cstm.execute();
              
              // JDBC indexes are 1-based. With 13 names, index 12 is x_error_code and index 13 is
              // x_error_message, so these reads depend on the two outputs staying last.
              int status=cstm.getInt(inputfilter_infolet.length-1);
              String comments=cstm.getString(inputfilter_infolet.length);
              cstm.close();
              
              debuglog("IupXMLPushInfolet","error code no.:"+status);
              // A nonzero status rolls back only this record's work. The procedure's own message
              // is logged instead of an exception being thrown.
              if(status !=0)
              {
    			   conn.rollback();
    	           errorlog("IupXMLPushInfolet","Importing   PushInfolet input Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+comments+"");
              }
    		    else
            {
                // Each record is committed on its own, so one bad record does not undo earlier
                // ones.
                conn.commit();
            }	
    	}
     } 
     catch(SQLException sqle)
     {
         errorlog("IupXMLPushInfolet","Importing   PushInfolet input Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+sqle+"");
     }
     catch(Exception e)
     { 
         errorlog("IupXMLPushInfolet","Importing   PushInfolet input Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+e+"");
     }
     finally
     {	
       // cstm is still null when the mode is "No Change" or when a step before prepare fails. It
       // has also already been closed on the normal path. The empty catch absorbs the resulting
       // exception.
       try
       {
         cstm.close();
       }
       catch(Exception e){}
     } 
     // The same id is returned on success, failure or skip, so callers cannot detect failure from
     // the result.
     return parentinfolet;
  }
  
  /**
   * Same flow as the input filter method, but the filter is resolved from DEFAULT_INPUT_SOURCE and
   * the default filter procedure is called.
   */
  public int processMetricDefaultFiltersDBChange(Connection conn,HashMap record,int parentinfolet,int associateinfolet)
  {
      CallableStatement cstm=null;
      String message="IUP-PUSHINFOLET_DEFAULT_FILTERS";
      String modeattr=null;
      try
      {   
          debuglog("IupXMLPushInfolet","processMetricDefaultFiltersDBChange");
                           
          modeattr=""+getOperationdetails(conn, message, ""+record.get("IUP_MESSAGE"));
          if(!modeattr.equals("No Change"))
          {
              
              //getting the metric id for the default filter source
              int inputmetricid=convert.getMetricId(conn, associateinfolet,""+record.get("DEFAULT_INPUT_SOURCE"));
             
              //getting the filter id for the filter name
              int filterid=convert.getFilterId(conn,inputmetricid,""+record.get("FILTER_NAME"));
             
              String seqNo = ""+(record.get("COLUMN_SEQUENCE"));
              
              HashMap inputs=new HashMap();
              inputs.put("mode",modeattr);
              inputs.put("metric_id",String.valueOf(parentinfolet));
              inputs.put("column_seq",seqNo);
              inputs.put("filter_id",String.valueOf(filterid));
              inputs.put("filter_name",record.get("FILTER_NAME")); 
              inputs.put("description",record.get("DESCRIPTION"));
              inputs.put("expression",record.get("FILTER_EXPRESSION"));
              inputs.put("created_by",String.valueOf(createdby));
              inputs.put("last_updated_by",String.valueOf(lastupdatedby));
                       
              cstm=SQLHelper.prepareCallableStatement(conn,defaultfilter_infolet, defaultfilterTypes_infolet,STORED_PROC_NAME_DEFAULT_FILTERS,inputs, false);
                       
              cstm.execute();
                       
              int status=cstm.getInt(defaultfilter_infolet.length-1);
              String comments=cstm.getString(defaultfilter_infolet.length);
              cstm.close();
                       
              debuglog("IupXMLPushInfolet","error code no.:"+status);
              if(status !=0)
              {
                  conn.rollback();
                  errorlog("IupXMLPushInfolet","Importing   PushInfolet Default Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+comments+"");
              }
              else
              {
                  conn.commit();
              } 
          }
       } 
       catch(SQLException sqle)
       {
           errorlog("IupXMLPushInfolet","Importing   PushInfolet Default Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+sqle+"");
       }
       catch(Exception e)
       { 
           errorlog("IupXMLPushInfolet","Importing   PushInfolet Default Filter  Filter.."+ record.get("FILTER_NAME")+"",modeattr,""+e+"");
       }
       finally
       {	
         try
         {
           cstm.close();
         }
         catch(Exception e){}
       } 
       return parentinfolet;
  	}
  
  /**
   * Links one filter parameter to a source infolet column. Four lookups run first: the filter, the
   * parameter sequence, the source metric and the source column.
   */
  public int processMetricInputFilterParametersDBChange(Connection conn,HashMap record,int parentinfolet,int associateinfolet)
  {
      
      CallableStatement cstm=null;
      String message="IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS";
      String modeattr=null;
      try
      {   
          debuglog("IupXMLPushInfolet","processMetricInputFilterParametersDBChange");
                           
          modeattr=""+getOperationdetails(conn, message, ""+record.get("IUP_MESSAGE"));
          if(!modeattr.equals("No Change"))
          {
              
              //getting the metric id for the display filter source
              int inputmetricid=convert.getMetricId(conn, associateinfolet,""+record.get("DISPLAY_INPUT_SOURCE"));
              			     	
              //getting the filter id for the filter name
              int filterid=convert.getFilterId(conn,inputmetricid,""+record.get("FILTER_NAME"));
  		     	
              // A missing or non-numeric COLUMN_SEQUENCE arrives here as text such as "null", so
              // the parse throws. That happens before either branch, so the outer catch logs it
              // and no database call is made.
              String seqNo = ""+(record.get("COLUMN_SEQUENCE"));
              int columnseq=Integer.parseInt(seqNo);
  		     			     	
              //getting the parameter seq for filter parameter name
              int parmseq=convert.getFilterParameterSeq(conn,filterid,""+record.get("PARAMETER_NAME")); 
  		     			     	
              //getting the metric id for the filter parameter source infolet
              int inputsourcemetricid=convert.getMetricId(conn, associateinfolet,""+record.get("INPUT_INFOLET"));	
              
              //getting the metric seq for the filter parameter source infolet column
              int inputsourceseqno=convert.getMetricSeq(conn, inputsourcemetricid,""+record.get("INPUT_INFOLET_COLUMN"));
          
              // Every mode other than UPDATE goes through the stored procedure. UPDATE instead
              // rewrites only the source metric and column of an existing parameter row.
              if(!modeattr.equals("UPDATE"))
              {
      		     HashMap inputs=new HashMap();
      		     inputs.put("mode",modeattr);
      		     inputs.put("metric_id",String.valueOf(parentinfolet));
      		     inputs.put("column_seq",seqNo);
      		     inputs.put("filter_id",String.valueOf(filterid));
      		     inputs.put("parameter_seq",String.valueOf(parmseq));
      		     inputs.put("input_metric_id",String.valueOf(inputsourcemetricid));
      		     inputs.put("input_column_seq",String.valueOf(inputsourceseqno));
      		     // The parameter value is always taken from the source infolet column, so the
      		     // literal input value is bound as null.
      		     inputs.put("input_value",null);
      		     inputs.put("created_by",String.valueOf(createdby));
      		     inputs.put("last_updated_by",String.valueOf(lastupdatedby));
      		     
      		     debuglog("IupXMLPushInfolet","Executing the push infolet filter parameters(input)");
      		     cstm=SQLHelper.prepareCallableStatement(conn,inputfilter_params,inputfilter_paramtypes,STORED_PROC_NAME_INPUT_FILTERPARAM,inputs, false);
      		     
      		     cstm.execute();
      					
      		     // With 14 names, index 13 reads error_code and index 14 reads error_message.
      		     int statusfp=cstm.getInt(inputfilter_params.length-1);
      		     String commentsfp=cstm.getString(inputfilter_params.length);
      		     cstm.close();
      		     		
      		     if(statusfp!=0)
      		     {
      		         conn.rollback();
      		         errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+commentsfp+"");
      		     }
      		     else
      		     {
      		         conn.commit();
      		     }
              }
              else if(modeattr.equals("UPDATE"))
              {
                  CallableStatement upstatement=null;
                  try
                  {
                      // The six placeholders are bound in the order they appear in the statement.
                      // The WHERE keys (metric, column sequence, filter, parameter sequence) must
                      // identify one parameter row.
                      upstatement=conn.prepareCall("UPDATE SI_EMS_INPUT_FILTER_PARAMS SET INPUT_METRIC_ID=?,INPUT_COLUMN_SEQ=? where METRIC_ID=? and COLUMN_SEQ=? and FILTER_ID=? and PARAMETER_SEQ=?");
                          upstatement.setInt(1,inputsourcemetricid);
                          upstatement.setInt(2,inputsourceseqno);
                          upstatement.setInt(3,parentinfolet);
                          upstatement.setInt(4,columnseq); 
                          upstatement.setInt(5,filterid);
                          upstatement.setInt(6,parmseq);
                          upstatement.execute();
                          // The commit happens before the close, so a failure while closing does
                          // not undo the update.
                          conn.commit();
                          upstatement.close();
                   }
                   catch(SQLException sqle)
                   {
                       errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+sqle+"");
                   }
                   catch(Exception e)
                   {
                       errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+e+"");
                   }
                   finally
                   {
                       try
                       {
                           upstatement.close();
              	    	}
              	    	catch(Exception e)
              	    	{
              	    	    
              	    	}
                   }  
              }
          }
       } 
       catch(SQLException sqle)
       {
           errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+sqle+"");
       }
       catch(Exception e)
       { 
           errorlog("IupXMLPushInfolet","Importing   PushInfolet Input Filter Parameters Filter.."+ record.get("FILTER_NAME")+" Parameter ..."+record.get("PARAMETER_NAME")+"",modeattr,""+e+"");
       }
       finally
       {	
         try
         {
           cstm.close();
         }
         catch(Exception e){}
       } 
       return parentinfolet;
      
  }
  
}



//INTERNAL DEVELOPER NOTES
/*This class used to integrate the push infolet  metadata with EMS.
 * */
