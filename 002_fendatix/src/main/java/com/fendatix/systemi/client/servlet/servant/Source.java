/*
 * Models one data source, a metric whose id is source_id. It records which form fields feed its
 * inputs and which fields it fills, then runs or looks up the metric to fill them. execute drives
 * the flow. put_in_params turns current field values into positional parameters or filter clauses
 * kept in the servlet session. runInfolet either starts a new run or reuses an instance id saved
 * in the session. getResults queries the metric's result view and turns the rows into one list of
 * maps per field. Session values are keyed by a name, the request's x_reference_id, "_OBJ" and an
 * output field index, plus a "_ROW" suffix for multi-row fields.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Built with only an id; addVal, addOutput and setFields must be called before execute, because
 * execute and its helpers read outputvector.elementAt(0) and index fields by the numbers held in
 * both vectors.
 */
public class Source implements Cloneable {
   private static final String CLASS_ID = "Source";
   /**
    * Also used as METRIC_ID in SI_METRICS and SI_METRIC_COLUMNS, and to name the result view
    * SI_<id>_V.
    */
   public long	source_id;
   /**
    * Entries are strings "source:dest": source is an index into fields, dest is a parameter
    * position below 1000 or a filter position from 1000 up.
    */
   Vector	inputvector;
   /**
    * Field indexes as decimal strings; the first entry keys the session values read for the whole
    * source.
    */
   Vector	outputvector;
   /**
    * One list per form field; a non-empty list holds in element 0 a map with "stored" and
    * optionally "display", "pick_size" and "pick_inputs", the same shape getResults produces.
    */
   List[]   	fields;
   /**
    * execute sets this true before its steps, and put_in_params, runInfolet or getInfoletResult
    * set it false when a step cannot proceed.
    */
   boolean 	valid = true;
   /**
    * Exception message of the last failed run; execute resets it to null.
    */
   public String message=null;
   
   /**
    * Both vectors start empty; fields stays null until setFields.
    */
   Source(long source_id) {
       this.source_id  = source_id;
       inputvector  = new Vector();
       outputvector = new Vector();
   }   
   /**
    * Records that field source feeds input dest, e.g. addVal(3,2) stores "3:2"; duplicates are
    * kept.
    */
   public void addVal(int source,int dest) {
       inputvector.add(new StringBuffer().append(source).append(":").append(dest).toString());
   }
   /**
    * Stored as a string so it can be matched against the source part of another source's input
    * pairs.
    */
   public void addOutput(int dest) {
       outputvector.add(new StringBuffer().append("").append(dest).toString());
   }
   public void setFields(List[] fields) {
       this.fields=fields;
   }
   /**
    * True when both sources have the same id and the same input pairs in any order; sizes are
    * compared first, then each pair must appear on both sides.
    */
   public boolean compareInput(Source sour) {
       boolean  flag=true;
       if(sour.source_id!=source_id) return (false);
       if(sour.inputvector.size()!=inputvector.size()) return(false);
       for(int i=0;i<sour.inputvector.size();i++){
           if(inputvector.contains(sour.inputvector.elementAt(i))==false||
              sour.inputvector.contains(inputvector.elementAt(i))==false) return(false);
       }
    return(flag);
   }
   /**
    * True when any input of sour is fed from a field this source outputs, so this source must
    * produce its values first; only the part before ':' is compared, e.g. sour's input "5:1"
    * matches an output "5".
    */
   public boolean comparePrecedence(Source sour) {
       boolean  flag=false;
       for(int i=0;i<sour.inputvector.size();i++){
           String tmp =(String) sour.inputvector.elementAt(i);
           tmp = new StringTokenizer(tmp,":").nextToken();
           for(int j=0;j<outputvector.size();j++){
               if(((String)outputvector.elementAt(j)).equals(tmp)) return(true);
           }
       }
    return(flag);
   }
   /**
    * Returns true as soon as one input's source field holds a usable value, and false if none does
    * or inputvector is empty.
    */
   boolean IsInputpresent(List[] myf) {
   	int k; 
    	String 	b=null,x=null, y=null;
    	for(int i=0;i<myf.length;i++) {
    		String	s=null;
    		if(myf[i]==null||myf[i].size()==0) {
    			s = null;
    		} else  {
    			s =(String) ((Map) myf[i].get(0)).get("stored");  
    		}
    	}
    	 for(int i=0;i<inputvector.size();i++){
         String tmp =(String) inputvector.elementAt(i);
         // Keeps only the source index of the "source:dest" pair.
         tmp = new StringTokenizer(tmp,":").nextToken();
         for(k=0;k<myf.length;k++) {
         	b=null;	x=null;	y=null;
         	if ( myf[k]==null||myf[k].size()==0) {
         			continue;
         	}else {
         		b = (String) ((Map) myf[k].get(0)).get("stored");
	         	x = (String) ((Map) myf[k].get(0)).get("pick_size");;
	         	// A pick list of exactly one entry can count as a value, so its first entry's
	         	// stored value is read into y.
	         	if("1".equals(x)){
	         			y= (String)((Map)((List)((Map)myf[k].get(0)).get("pick_inputs")).get(0)).get("stored");
	         		
	         	} 
	        		    // By Java precedence this reads as (stored non-empty and not the error,
	        		    // multi or pick marker) or (a single-entry pick with a non-empty stored
	        		    // value); the markers are the ones getResults writes.
	        		    if ( b!=null&& !"".equals(b)	&&
       				(!"!#ERROR#!".equals(b)
       					&&!"#!Multi".equals(b)
       					&&!"#!Pick".equals(b))||
       					("#!Pick".equals(b)&& "1".equals(x)&&y!=null&&!"".equals(y))){
        				// Field k matters only when its index equals the input's source index.
        				if(tmp.equals(""+k)) {
        					return (true);
        				}
        		   } 
	         	}
         	}
         
         }
         return(false);
   }
  /**
   * Same test as IsInputpresent, but true only when every input finds a usable source field; cond2
   * marks a match for the current input, and an empty inputvector gives true.
   */
  boolean areAllInputspresent(List[] myf) {
   	int k; 
   	boolean cond1= true,cond2 = false;
    	String 	b=null,x=null, y=null,s=null;
    	for(int i=0;i<myf.length;i++) {
    		s=null;
    		if(myf[i]==null||myf[i].size()==0) {
    			s = null;
    		} else  {
    			s =(String) ((Map) myf[i].get(0)).get("stored");  
    		}
    	}
    	 for(int i=0;i<inputvector.size();i++){
    	 cond2=false;
         String tmp =(String) inputvector.elementAt(i);
         tmp = new StringTokenizer(tmp,":").nextToken();
         for(k=0;k<myf.length;k++) {
         	b=null;x=null;	y=null;
         	if ( myf[k]==null||myf[k].size()==0) {
         			continue;
         	}else {
         		b = (String) ((Map) myf[k].get(0)).get("stored");
	         	x = (String) ((Map) myf[k].get(0)).get("pick_size");;
	         	if("1".equals(x)){
	         			y= (String)((Map)((List)((Map)myf[k].get(0)).get("pick_inputs")).get(0)).get("stored");
	         		
	         	} 
	        		    if ( b!=null&& !"".equals(b)	&&
       				(!"!#ERROR#!".equals(b)
       					&&!"#!Multi".equals(b)
       					&&!"#!Pick".equals(b))||
       					("#!Pick".equals(b)&& "1".equals(x)&&y!=null&&!"".equals(y))){
        				if(tmp.equals(""+k)) {
        					cond2 =true;
        				}
        		   } 
	         	}
         	}//end of internal for
         	// Once an input has no match, cond1 stays false for the rest of the loop.
         	if(cond1&&cond2==false) cond1 =false;
         } //end of external for
        return(cond1);
    }
   /**
    * Writes the id and both vectors to the debug log.
    */
   public void printIt(){
        Logger.debug(CLASS_ID,new StringBuffer().append("SOURCE_ID:").append(source_id).toString(),null);
        for(int i=0;i<outputvector.size();i++) {
            Logger.debug(CLASS_ID,new StringBuffer().append("OUTPUTS:").append(outputvector.toString()).toString(),null);
        }
        for(int i=0;i<inputvector.size();i++){
            Logger.debug(CLASS_ID,new StringBuffer().append("INPUTS :").append(inputvector.toString()).toString(),null);
        }
       
    }
    /**
     * Object.clone makes a shallow copy, so the clone shares inputvector, outputvector and fields
     * with the original; the class implements Cloneable, so the catch is not reached.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This should never happen
            return null;
        }
    }
    /**
     * Steps run in this order because runInfolet needs put_in_params' result to choose between a
     * new run and a saved instance id, and getResults needs that id; o holds empty lists returned
     * when a step failed.
     */
    public List[] execute(final Connection con,Hiddenrun servant,HashMap queryparams) {
        final List[] o=new ArrayList[fields.length];        
    	message =null;
        for(int i =0;i<fields.length;i++) {
            o[i] =new ArrayList();
        }
    	
        valid = true;
        Object[] params=null;
        params= put_in_params(servant,queryparams,con);
        long processinstanceid = runInfolet(servant,con,params,queryparams);
        if(valid) {
            return( getResults(servant,queryparams,con,processinstanceid,params));
        }
        else return(o);
    }
   /**
    * Returns the instance id to read: a new id when the mode is immediate (the infolet runs only
    * if not persistent), 0 for other modes, the id saved in the session when params is null, or -1
    * when the run throws.
    */
   long runInfolet(final Hiddenrun servant,Connection con,Object[] params,HashMap queryparams) {
       final Object[] zz = params;
       String reference_id = "";
    try{
    	reference_id =(String)queryparams.get("x_reference_id");
    	 List r = new ArrayList();
       String sql = "SELECT metric_run_mode  FROM SI_METRICS WHERE METRIC_ID = "+source_id;
       // Reads the run mode; if SI_METRICS has no row for the id, r.get(0) below throws and the
       // outer catch rethrows it.
       SQLHelper.executeQuery(con,sql,new ResultHandler() { 
		  			public void handle(ResultSet rs1) throws SQLException {
					    if (rs1.next()) {
					        r.add(rs1.getString(1));
					    }
					}
	       });
	       // Mode "1" means run now; the other modes only matter when results are read.
	       boolean immediateFlag = "1".equals((String)r.get(0))?true:false;
	       String str_outFT = (String) outputvector.elementAt(0);
	       String	str_allin=(String) servant.getSession().getValue("MULTIROW_FLAG"+reference_id+"_OBJ"+str_outFT);
	       String	str_instanceid =(String)servant.getSession().getValue("INSTANCE"+reference_id+"_OBJ"+str_outFT);
	       long instanceid =0;
	       // For multi-row fields the saved instance id is kept per row, keyed by
	       // x_referenced_row.
	       if("Y".equalsIgnoreCase(str_allin)){
	            String str_dummy_referenced_row =(String)queryparams.get("x_referenced_row");
	            str_instanceid =(String)servant.getSession().getValue("INSTANCE"+reference_id+"_OBJ"+str_outFT+"_ROW"+str_dummy_referenced_row);
	        }
	       Logger.debug(CLASS_ID, new StringBuffer().append("InstanceId =").append(str_instanceid).append(" processing.").toString(),null);
	       // parseL gives -1 when no id is saved, which getInfoletResult treats like 0.
	       instanceid =parseL(str_instanceid);
	       Logger.debug(CLASS_ID, new StringBuffer().append("InstanceId long=").append(instanceid).append(" processing.").toString(),null);
	       // The process id from the session scopes the run and later result lookups.
	       str_instanceid =(String)servant.getSession().getValue("PROCESS"+reference_id+"_OBJ"+str_outFT);
		   Logger.debug(CLASS_ID, new StringBuffer().append("processId =").append(str_instanceid).append(" processing.").toString(),null);
		   long processId = parseL(str_instanceid);
           Logger.debug(CLASS_ID, new StringBuffer().append("processId long=").append(processId).append(" processing.").toString(),null);
           // A null params means no input reached a positional parameter or put_in_params failed,
           // so the saved instance id is reused without running.
           if ( zz!=null){
           		long processinstid =0;
           		// Archive flag "V" marks the source as persistent: it is not run here, and its
           		// results are read without instance or process filters.
           		final String str_archiveFlag = Pushlovpopup.getArchiveFlag(con,String.valueOf(source_id));
           		final boolean isPersistent = "V".equalsIgnoreCase(str_archiveFlag) ? true : false; 
           		   
		           try { 
		               if(immediateFlag){
		               	 // The new id comes from the SI_METRIC_RESULTS_S sequence.
		               	 processinstid = createId(con,false);
		                 for(int i=0;i<zz.length;i++) {
		                     Logger.debug(CLASS_ID,new StringBuffer().append("Infolet ").append(source_id).append(" to be run now,with process_id=").append(processId).append(" with instance id=").append(processinstid).append(" and param ").append(i).append(" =").append(zz[i]).toString(),null);
		                 }
		                 if(!isPersistent){
		                 	InfoletRunner.run(con,source_id,processinstid,processId,-1,zz,null,true,Controller.getThis(),null,false,null,false,true);
		                 }else{
		                 	Logger.debug(CLASS_ID,new StringBuffer().append("Infolet ").append(source_id).append(" is not run since its MS NonPersistent infolet").toString(),null);
		                 }
		                 Logger.debug(CLASS_ID,new StringBuffer().append("Came back from processing ").append(source_id).toString(),null);
		                }
		                 Logger.debug(CLASS_ID,new StringBuffer().append("After processing ").append(source_id).toString(),null);		           
		           } catch (Exception e) {
		               	 // Clearing valid makes execute return empty lists instead of calling
		               	 // getResults.
		               	 message = e.getMessage();
		           		 Logger.error(CLASS_ID,new StringBuffer().append("An exception happened in infolet ").append(source_id).append(" processing.").toString(),e);
		           		
		           		valid = false;
		           		return(-1);
			       }
		          return(processinstid);
         }else return  instanceid;
         
    } catch(Throwable $ex) {
    	throw sneakyThrow($ex);
    }
   	}
        
   /**
    * For every output field, saves processinstanceid in the session, looks up the stored and
    * display column names, reads the rows and writes one map into that field's list.
    */
   List[] getResults(final Hiddenrun servant,HashMap queryparams,Connection con,long processinstanceid,Object[] params) {
    	final boolean shed_after_run,runnow,runalways;
        String reference_id = null;
        long processId=0;
        
    try {  
    	List r = new ArrayList();
       String sql = "SELECT metric_run_mode  FROM SI_METRICS WHERE METRIC_ID = "+source_id;
       SQLHelper.executeQuery(con,sql,new ResultHandler() { 
		  			public void handle(ResultSet rs1) throws SQLException {
					    if (rs1.next()) {
					        r.add(rs1.getString(1));
					    }
					}
	       });
	     // Mode 1 reads exactly this instance; mode 2 reads the latest instance and retries once
	     // if empty; mode 3 always reads the latest; any other mode leaves ro empty.
	     runnow= "1".equals((String)r.get(0))?true:false;
	     shed_after_run = "2".equals((String)r.get(0))?true:false;	
	     runalways= "3".equals((String)r.get(0))?true:false;
	
	       
	       reference_id =(String)queryparams.get("x_reference_id");
	        
           final int hash_last = outputvector.size();
           String str_outFT = (String) outputvector.elementAt(0);
           
           processId=parseL((String)servant.getSession().getValue("PROCESS"+reference_id+"_OBJ"+str_outFT));
            
           final List[] o=new ArrayList[fields.length];        
           for(int i =0;i<fields.length;i++) {
            	o[i] =new ArrayList();
           }
           for(int dest_index=0;dest_index<hash_last;dest_index++) {
           		 str_outFT = (String) outputvector.elementAt(dest_index);
           		 String type = (String) servant.getSession().getValue("FIELD_TYPE"+reference_id+"_OBJ"+str_outFT);
           		 String str_allin=(String) servant.getSession().getValue("MULTIROW_FLAG"+reference_id+"_OBJ"+str_outFT);
	       		 // Saved so that a later call whose put_in_params returns null reuses this id in
	       		 // runInfolet.
	       		 servant.getSession().putValue("INSTANCE"+reference_id+"_OBJ"+str_outFT,"" +processinstanceid);
	       		 if("Y".equalsIgnoreCase(str_allin)){
	        			String str_dummy_referenced_row =(String)queryparams.get("x_referenced_row");
	        			servant.getSession().putValue("INSTANCE"+reference_id+"_OBJ"+str_outFT+"_ROW"+str_dummy_referenced_row,""+processinstanceid);
	        	 }
	        	    // toInt gives -1 for missing values, so the column queries below find no row
	        	    // and append nothing.
	        	    int stored_sequence = toInt((String) servant.getSession().getValue("STORED_COLUMN_SEQUENCE"+reference_id+"_OBJ"+str_outFT));
        			int display_sequence = toInt((String) servant.getSession().getValue("DISPLAY_COLUMN_SEQUENCE"+reference_id+"_OBJ"+str_outFT));
        			Logger.debug(CLASS_ID,new StringBuffer().append("Stored col seq for:STORED_COLUMN_SEQUENCE").append(source_id).append("_OBJ").append(str_outFT).append("   =").append(stored_sequence).toString(),null);
			        int type_flag = toInt((String) servant.getSession().getValue("TYPE_FLAG"+reference_id+"_OBJ"+str_outFT));
	        		String	str_extract = (String) servant.getSession().getValue("FILTERS"+reference_id+"_OBJ"+str_outFT);
	        		if ( str_extract==null) str_extract="";
	        		int  sequence  = toInt((String) servant.getSession().getValue("REAL_COLUMN_SEQUENCE"+reference_id+"_OBJ"+str_outFT));
	        		// Ends up as "STORED_COL, DISPLAY_COL", e.g. "CODE, NAME", which
	        		// getInfoletResult reads as stored and display.
	        		final StringBuffer colname = new StringBuffer();
	        		List ro = new ArrayList();
	        		sql = "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "+source_id+" AND COLUMN_SEQUENCE="+stored_sequence;
		        		SQLHelper.executeQuery(con,sql,new ResultHandler() { 
							  			public void handle(ResultSet rs) throws SQLException {
										    if (rs.next()) {
										        colname.append(rs.getString(1));
										    }
										}
					       });
				    sql = "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "+source_id+" AND COLUMN_SEQUENCE="+display_sequence;
				    SQLHelper.executeQuery(con,sql,new ResultHandler() { 
							  			public void handle(ResultSet rs) throws SQLException {
										    if (rs.next()) {
										        colname.append(", ").append(rs.getString(1));		        
										     
										    }
										}
					      });
			        	// Passing -1 as instance makes getInfoletResult select the highest
			        	// instance id; type_flag 1 keeps the process scope and type_flag 3 drops
			        	// it.
			        	if(runnow) ro = this.getInfoletResult(con,source_id,str_extract,processinstanceid,processId,colname.toString());
		                else { 		   				                	
		                	if  (type_flag==1&&shed_after_run)	ro =  this.getInfoletResult(con,source_id,str_extract,-1,processId,colname.toString());
		                	else if (type_flag==3&&shed_after_run) ro =  this.getInfoletResult(con,source_id,str_extract,-1,-1,colname.toString());
		                	else if(runalways) ro =  this.getInfoletResult(con,source_id,str_extract,-1,processId,colname.toString());
		                }
		                 // With mode 2 an empty result leads to one more runInfolet call and a
		                 // second read; the id runInfolet returns is not used.
		                 if(ro.size()==0&&shed_after_run){
		                 	runInfolet(servant,con,params,queryparams);
		                	if  (type_flag==1&&shed_after_run)	ro =  this.getInfoletResult(con,source_id,str_extract,-1,processId,colname.toString());
		                	else if (type_flag==3&&shed_after_run) ro =  this.getInfoletResult(con,source_id,str_extract,-1,-1,colname.toString());
		                }
		      			Map     check_list;
		      			// A pick-list field gets every row under pick_inputs and the count as a
		      			// string under pick_size, e.g. three rows give "3"; only a count of "1"
		      			// counts as a value elsewhere.
		      			if("pick-list".equals(type)) {
		      				// str_outFT must parse to an index below fields.length, or this
		      				// assignment throws.
		      				o[toInt(str_outFT)]= new ArrayList();
		      				check_list = new HashMap();
		      				check_list.put("stored","#!Pick");
		      				check_list.put("pick_size",""+ro.size());
		      				check_list.put("pick_inputs",ro);
		      				o[toInt(str_outFT)].add(check_list);
		      				
		      			}else {
         					// Other fields get the error marker on no rows, the multi marker on
         					// several, and the row's stored and display values on exactly one,
         					// with nulls replaced by the error marker.
         					if ( ro.size()==0) { 
	         					check_list = new HashMap();
	         					 o[toInt(str_outFT)]= new ArrayList();
	         					 check_list.put("stored","!#ERROR#!");
	         					 o[toInt(str_outFT)].add(check_list);
         					} else {
         						check_list= (Map) ro.get(0);
         						String tmp1 = null,tmp2;
         						if ( ro.size()==1) {
		             					tmp1 = (String) check_list.get("stored");
		             					tmp2 = (String) check_list.get("display");
		             					if (tmp1==null ) tmp1 = "!#ERROR#!";
		             					if (tmp2==null) tmp2 = "!#ERROR#!";
		             					o[toInt(str_outFT)] = new ArrayList();
		             					 check_list = new HashMap();
		             					 check_list.put("stored",tmp1);
		             					 check_list.put("display",tmp2);
		             					 o[toInt(str_outFT)].add(check_list);
         						} else {
         							check_list = new HashMap(); 
	         						o[toInt(str_outFT)] = new ArrayList();
	         						check_list.put("stored","#!Multi");
	         						o[toInt(str_outFT)].add(check_list);
         						}	
         					} 
		      			} 
		            }        
			   
           return (o);
        } catch (Throwable $ex) {
        	throw sneakyThrow($ex);			      			      			      			  
    	}
    }
    
    
    /**
     * boo true selects the process-instance sequence, false the metric-results sequence; the
     * NEXTVAL expression is passed to SQLHelper.getInstanceId.
     */
    private long createId(Connection con,boolean boo) throws SQLException {
        
        String sequence = boo?"SI_PROCESS_INSTANCE_ID_S.NEXTVAL":"SI_METRIC_RESULTS_S.NEXTVAL";
        return SQLHelper.getInstanceId(con,sequence);
    }
    
    /**
     * Returns the positional parameter array, or null when no input maps to a position below 1000
     * or any step throws.
     */
    Object[] put_in_params(final Hiddenrun servant,HashMap queryparams,Connection con) {        
        /*
         *First Check whether there are  input values to filters or standard Infolet params 
         *If so place it in the vectors according to the filter/param position specified.( Initialise)
         *Finally form an String for the Where clause 
         */
        Object[] values = null;
        try {
                final int hash_last = outputvector.size();
        		String str_outFT = (String) outputvector.elementAt(0);
				String reference_id =(String)queryparams.get("x_reference_id");
		        // The array is looked up under the first output's key and its slots are assigned
		        // in place.
		        values = (Object[]) servant.getSession().getValue("PARAM"+reference_id+"_OBJ"+str_outFT);
		        boolean fl = false;
                for (int i=0;i<hash_last;i++) {
		        	str_outFT = (String) outputvector.elementAt(i);
		            List modfilcon = (List) servant.getSession().getValue("FILTER_LIST"+reference_id+"_OBJ"+str_outFT);
			        int sequ ;
                   // Each input takes the stored value of its source field, or of the only pick
                   // entry; an empty field list makes get(0) throw, and the method then returns
                   // null.
                   for(int m=0;m<inputvector.size();m++) {
                        String dest =(String) inputvector.elementAt(m);
                        StringTokenizer tokenizer = new StringTokenizer(dest,":");
                        String source = tokenizer.nextToken();
                        dest = tokenizer.nextToken();
                        String oo =(String) ((Map) fields[toInt(source)].get(0)).get("stored");
                        String str_pickSize =(String) ((Map) fields[toInt(source)].get(0)).get("pick_size");
                        if ( "#!Pick".equals(oo)&& "1".equals(str_pickSize)) {
					   		oo = (String)((Map)((List)((Map) fields[toInt(source)].get(0)).get("pick_inputs")).get(0)).get("stored");           //get the   first values of that list
			        	}
                        sequ=toInt(dest);
                        // Positions below 1000 are 1-based parameter slots, e.g. "3:2" puts field
                        // 3's value into values[1]; larger ones such as "3:1005" become filter
                        // values.
                        if(sequ<1000) {
                            fl=true;
                            if(values!=null){
                            	values[sequ-1] = convertIFdate(oo);
                            }else {
                            	// A parameter target with no saved array marks the source invalid.
                            	valid = false;
                            }
                               
                        } else {
                            Capturepoint.put_in_filter_value(modfilcon,sequ,oo);
                        }
                    }   //end of inner For          
                    // Built per output field once its filter values are set, then saved under
                    // FILTERS, and per row for multi-row fields, for getResults to append.
                    String str_extract =Capturepoint.getFilterClause(modfilcon,servant.getSession(),((Dispatcher) servant.servlet).getController().getPrivateProperties(),con,Capturepoint.get_mandatory_hashmap(servant.getSession(),con));
                    String	dummy_str_allin=(String) servant.getSession().getValue("MULTIROW_FLAG"+reference_id+"_OBJ"+str_outFT);
                    servant.getSession().putValue("FILTERS"+reference_id+"_OBJ"+str_outFT,str_extract) ;
                    if("Y".equalsIgnoreCase(dummy_str_allin)){
                            String str_dummy_referenced_row =(String)queryparams.get("x_referenced_row");
                            servant.getSession().putValue("FILTERS"+reference_id+"_OBJ"+str_outFT+"_ROW"+str_dummy_referenced_row,str_extract) ;
                    }
            } //endof outer for
         if ( fl) return (values);
         else return (null);
        } catch (Exception p) {
                  Logger.debug(CLASS_ID," ",p);
                  return (null);
        }     
        
    }
    /**
     * Rewrites a date from MetricRunner's CSV format into FieldCoder's format; a value that fails
     * to parse is returned as given.
     */
    String convertIFdate(String Ifdate) {
        String ProDate=Ifdate;
        try {
	        // The parse and the format both run while holding the DATEDEFORMAT monitor.
	        synchronized (FieldCoder.DATEDEFORMAT) {
	            Date date = MetricRunner.CSV_DATE_FORMAT.parse(Ifdate);
	            if(date!=null) ProDate= FieldCoder.DATEDEFORMAT.format(date);
		          
	            }
        } catch (Exception c) {}
        return ProDate;
    }    
        
    /**
     * Reads column 1 as stored and column 2 as display from SI_<id>_V, one map per row;
     * str_colname must name at least two columns.
     */
    public  List getInfoletResult(final Connection con1, final long source_id, final String str_extract, final long processinstance_id, final long processId, final String str_colname){
    	String  query   = null;
    	final boolean isPersistent;
    try {
    	final String str_archiveFlag = Pushlovpopup.getArchiveFlag(con1,String.valueOf(source_id));
    	isPersistent = "V".equalsIgnoreCase(str_archiveFlag) ? true : false;
    	final List mainvector = new ArrayList();
    	long process_id=processinstance_id;
    	if(process_id==-1) process_id=0;
    	
    		// E.g. id 42, columns "CODE, NAME", process 7, instance 15, filter " AND X=1", not
    		// persistent: SELECT CODE, NAME FROM SI_42_V WHERE PROCESS_INSTANCE_ID=7 AND
    		// INSTANCE_ID = 15 AND X=1.
    		query = "SELECT "+str_colname+" FROM SI_"+source_id+"_V"+" WHERE";
        	query += (processId>0 && !isPersistent)? " PROCESS_INSTANCE_ID="+processId +" AND":"";
        	// str_extract is appended verbatim, so it must be empty or begin with a connective
        	// such as AND.
        	if(process_id>0 && !isPersistent) {
        		query += " INSTANCE_ID = " + process_id +str_extract; 
        	} else {
		        // With no positive instance the same example reads INSTANCE_ID = (SELECT
		        // MAX(INSTANCE_ID) FROM SI_42_V  WHERE PROCESS_INSTANCE_ID=7) AND X=1.
		        query += " INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_"+source_id+"_V "+((processId>0 && !isPersistent)?" WHERE PROCESS_INSTANCE_ID="+processId:"")+")" + str_extract;
        	}
		    SQLHelper.executeQuery(con1,query,new ResultHandler() { 
		  			public void handle(ResultSet rs) throws SQLException {
						ResultSetMetaData rs_meta_data = rs.getMetaData();
					    rs_meta_data.getColumnCount();
					    while (rs.next()) {
				        	Map 	check_list 	= new HashMap();
				        	// CLOB columns are read as text
				        	String 	clob_data	="";
				        	// CLOB values are read whole as text, from position 1 for the full
				        	// length; other types use getString.
				        	if ( rs_meta_data.getColumnType(1)==Types.CLOB){
				        		clob_data = "" + rs.getClob(1).getSubString((long)1,toInt(""+rs.getClob(1).length()));
				        	}	
							check_list.put("stored" ,rs_meta_data.getColumnType(1)==Types.CLOB?"" + clob_data:rs.getString(1));
							
							clob_data ="";
							if ( rs_meta_data.getColumnType(2)==Types.CLOB){
								clob_data = "" + rs.getClob(2).getSubString((long)1,toInt(""+rs.getClob(2).length()));
				        	}
							check_list.put("display" ,rs_meta_data.getColumnType(2)==Types.CLOB?"" + clob_data:rs.getString(2));
							mainvector.add(check_list);
					    }
					}
	         });
	         // No rows clears valid, but the empty list is still returned.
	         if (mainvector.size()==0) {
	         	valid = false;
	         	Logger.debug(CLASS_ID,new StringBuffer().append("No result for ").append(query).toString(),null);
	         }
	         else Logger.debug(CLASS_ID,new StringBuffer().append("Result size ").append(mainvector.size()).append(" for ").append(query).toString(),null);
	         return(mainvector);
	 	} catch (Throwable $ex) {
	 		throw sneakyThrow($ex);
	 	} 
    }
 
	  /**
	   * Returns -1 for null or non-numeric input instead of throwing.
	   */
	  public long parseL(String str) {
        long        result  = -1;
        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException e) {  }

        return result;
    }

    /**
     * Returns -1 for null or non-numeric input instead of throwing.
     */
    int toInt(String str) {
        int result=-1;
        try { result= Integer.parseInt(str);}catch(NumberFormatException n){ }
        return(result);
    }    

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable passes through unwrapped;
        // callers write throw sneakyThrow(...) so the compiler treats the path as ended.
        throw (T) thrown;
    }
}
