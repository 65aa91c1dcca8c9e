/*
 * Saves, deletes and reads the stored definition of an infolet and its child rows, all carried in
 * one HashMap. driver picks the flow by call type, and each static ...S wrapper runs the matching
 * instance method on a new instance. A save first deletes through doDBDelete, then re-inserts the
 * main row, every child list, English-locale labels and push rules with their actions and
 * messages. Most failures stop the remaining writes, and commit happens once at the end. doDBRead
 * fills *_AL lists for every infolet of a process flow, and doDBXfer copies one infolet's share of
 * those lists back under the key names the save reads.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
* This is Business logic flow class for Infolet Related Operations.
*/
public class ProcessDBInfoletWF extends WorkFlowDBIO{

   /**
    * Tag passed to every Logger call in this class.
    */
   protected static final String CLASS_ID="ProcessDBInfoletWF";
   
   /**
   * Driver.
   * @param callType Flow Number (11 write, 12 delete, 13 read).
   * @param hM Data passed in.
   * @param conn Database Connection
   * @return success.
   */
   public static boolean driver(int callType, HashMap hM, Connection conn){
      boolean success = true;
      // Unknown call types fall to the default branch and return true without touching the
      // database.
      switch(callType){
        
         case WorkFlowDBManager.OP_CREATE_OR_EDIT : 
               success = doDBWriteS(hM, conn);
            break;

         case WorkFlowDBManager.OP_REMOVE : 
               // The remove path sets x_mode to DELETE, while a save sets UPDATE before its own
               // delete step, so the delete code sees a different mode in each flow; the value
               // stays in the caller's map afterwards.
               hM.put("x_mode", "DELETE");
               success = doDBDeleteS(hM, conn);
            break;
         
         case WorkFlowDBManager.OP_READ : 
              success = doDBReadS(hM, conn);
            break;
              
         default:
            break;
      }
		  return success;
   }
   
   /**
   * public driver static wrapper for write operation.
   * @param hM Data passed in.
   * @param conn Database Connection
   * @return success.
   */
   public static boolean doDBWriteS(HashMap hM, Connection conn){
      // Each static wrapper works on a new instance, so no instance state carries over between
      // calls.
      return (new ProcessDBInfoletWF()).doDBWrite(hM, conn);
   }
	
   /**
   * Write method is used for Save Operations, which will call other  write methods in Respective
   * Business logic flow classes.
   * @param hM Data passed in.
   * @param conn Database Connection
   * @return success.
   */
   public boolean doDBWrite(HashMap hM, Connection conn){
       // success gates each later step: once false, the remaining child lists, labels, rules and
       // the implementation write are skipped, yet both commit calls below still run.
       boolean success = true; 
       // Stays null when the delete step fails, which is why its commit call below is guarded.
       CreateEditInfoletWF createEditInfolet = null;
       try {
			 String infoletId="";
          ArrayList alData = null;
		    int size=0;
			 int groupSize=0;
		 	 String userColumnName="";
		    
			 String infoletName="";
          
          infoletId = (String) hM.get("METRIC_ID");
			 
			 // UPDATE marks the delete below as part of a save rather than a removal.
			 String xMode="UPDATE";
		    hM.put("x_mode", xMode);		     
          
		    // A save is delete-then-insert, which is why every child row below is written with
		    // x_mode INSERT; when doDBDelete finds no usable METRIC_ID it deletes nothing and
		    // success stays true.
		    success=doDBDeleteS(hM, conn);
		 
			 
        if (success) {
          createEditInfolet=new CreateEditInfoletWF();
          
          // The main row is written from hM itself, so it sees the x_mode of UPDATE set above.
          success = createEditInfolet.doDBOperationWrite(hM, conn);
			 }
			        
         // METRIC_ID is read again after the main write, so the child rows, labels and rules below
         // use whatever id that write left in hM.
         infoletId = (String) hM.get("METRIC_ID");
         // Fetched once and reused as LOCALE_ID for every label this save inserts or updates.
         int enLocaleId = CreateEditLabelsWF.getEnLocaleId(conn);
			//add push infolet label
			if(success){
				// A missing FORM_NAME becomes an empty string, which skips the form label.
				infoletName = hM.get("FORM_NAME")!=null ? (hM.get("FORM_NAME").toString()) :"";
				if(infoletName.length()>0 && !CreateEditLabelsWF.isPushInfoletLabelExist(conn, infoletName, infoletId)){
					HashMap hmTemp = new HashMap();
						
					// This label is only ever inserted, because the branch runs only when
					// isPushInfoletLabelExist found no label with this key for the infolet; key
					// and value are both the form name.
					hmTemp.put("x_mode", "INSERT");
					hmTemp.put("PAGE_ID", infoletId);
					hmTemp.put("PAGE_TYPE","PushInfolet");
					hmTemp.put("KEY", infoletName);
					hmTemp.put("VALUE", infoletName);
					hmTemp.put("DESCRIPTION", null);
					hmTemp.put("LARGE_VALUE", null);
					hmTemp.put("LOCALE_ID", enLocaleId + "");
					CreateEditLabelsWF createEditInfoletLabel = new CreateEditLabelsWF();  
					success = createEditInfoletLabel.doDBOperationWrite(hmTemp, conn);
				}
			}
         
			//Dynamic Data Starts
        if (success) {
         // DYNAMICDATA is cast and sized without a null check, unlike the lists that follow, so it
         // must be present; otherwise the exception lands in the catch block and the save returns
         // false.
         alData = (ArrayList)hM.get("DYNAMICDATA");
         size = alData.size();
         
         // The && success in the loop condition stops at the first failed column, leaving later
         // columns unwritten.
         for (int i = 0; i < size && success; i++) { //Loop for Dynamic Data
           
            HashMap hMChild = (HashMap)alData.get(i);
			   
				// A literal "replace" in METRIC_ID or INPUT_METRIC_ID is swapped for infoletId
				// before the insert; both keys must hold strings, because equals is called on them
				// directly.
				if(( (String)hMChild.get("METRIC_ID")).equals("replace"))
            {
               hMChild.put("METRIC_ID",infoletId);
            }
				
				if(( (String)hMChild.get("INPUT_METRIC_ID")).equals("replace"))
            {
               hMChild.put("INPUT_METRIC_ID",infoletId);
            }

				// Always INSERT, matching the delete-then-insert save.
				xMode = "INSERT";
					
				hMChild.put("x_mode", xMode);
				
				CreateEditInfoletColumnWF CreateEditInfoletColumn = 
                                                                  new CreateEditInfoletColumnWF();			
					
				success = CreateEditInfoletColumn.doDBOperationWrite(hMChild, conn);			
				
            // Called after every child write, success or not, so hM is updated from the child even
            // when the loop is about to stop.
            UtilsWF.moveErrorMessage(hMChild, hM);
					         
            
             if (success) {
					         
							   // The column label uses RESULT_COLUMN_NAME as key and
							   // USER_COLUMN_NAME as value; unlike the form label it is updated
							   // when one already exists, so an existing label gets the current
							   // user column name.
							   String resultColName=(String)hMChild.get("RESULT_COLUMN_NAME");
								userColumnName=(String)hMChild.get("USER_COLUMN_NAME");
								
								HashMap hmTemp = new HashMap();
									
								if(!CreateEditLabelsWF.isPushInfoletLabelExist(conn, resultColName, infoletId)){
									hmTemp.put("x_mode","INSERT");	
								}else{
									hmTemp.put("x_mode","UPDATE");	
								}
								
								hmTemp.put("PAGE_ID", infoletId);
								hmTemp.put("PAGE_TYPE","PushInfolet");
								hmTemp.put("KEY", resultColName);
								hmTemp.put("VALUE", userColumnName);
								hmTemp.put("DESCRIPTION", null);
								hmTemp.put("LARGE_VALUE", null);
								hmTemp.put("LOCALE_ID", enLocaleId + "");
								CreateEditLabelsWF createEditInfoletLabel = new CreateEditLabelsWF();  
								success = createEditInfoletLabel.doDBOperationWrite(hmTemp, conn);							
								
								if(!success){									
									break;
								}
						  }
							
							
             if(success) {
				         
				     		alData.set(i, hMChild);

							//user Group starts here
				
							ArrayList alData1 = (ArrayList)hMChild.get("VIEW_USER_GROUP");
							// VIEW_USER_GROUP and EDIT_USER_GROUP must be present on every column
							// that gets here; each group row gets infoletId and the parent's
							// COLUMN_SEQUENCE as its link to the column, and is written with
							// whatever x_mode it already carries.
							groupSize = alData1.size();	
							for (int j=0;j<groupSize && success;j++)
							{
								 HashMap hMChildSub = (HashMap)alData1.get(j);
					
								 hMChildSub.put("INFOLET_ID",infoletId);					
								 hMChildSub.put("COLUMN_SEQUENCE",(String)hMChild.get("COLUMN_SEQUENCE"));						
							   
								CreateEditInfoletColumnViewUserGpWF CreateEditInfoletColumnViewUserGp = new CreateEditInfoletColumnViewUserGpWF();			
									
								success = CreateEditInfoletColumnViewUserGp.doDBOperationWrite(hMChildSub, conn);
								UtilsWF.moveErrorMessage(hMChildSub, hM);
							}
							// Edit groups are written only when every view group succeeded.
							if (success) {
								alData1 = (ArrayList)hMChild.get("EDIT_USER_GROUP");
								groupSize = alData1.size();
								for(int k=0;k<groupSize && success;k++) {
											 HashMap hMChildSub1 = (HashMap)alData1.get(k);	
											 hMChildSub1.put("INFOLET_ID",infoletId);
											 hMChildSub1.put("COLUMN_SEQUENCE",(String)hMChild.get("COLUMN_SEQUENCE"));
							 
											  CreateEditInfoletColumnEditUserGpWF CreateEditInfoletColumnEditUserGp = 
                                                                     new CreateEditInfoletColumnEditUserGpWF();			
																  
											  success = CreateEditInfoletColumnEditUserGp.doDBOperationWrite(hMChildSub1, conn);
											  UtilsWF.moveErrorMessage(hMChildSub1, hM);
								}
							} // view user groups check
						      }
        } //for loop Dynamic Data
        
        if (success){
            hM.put("DYNAMICDATA", alData);
        }
        }
        
		
         // From here each remaining list is optional: a null list is skipped with success
         // unchanged, and an empty list runs no iterations.
         if (success && hM.get("COLUMN_PARAMETERS") != null) {
           
           alData = (ArrayList)hM.get("COLUMN_PARAMETERS");
           size = alData.size();
         
           for (int i=0;i<size && success;i++) {
           
              HashMap hMChild = (HashMap)alData.get(i);
              
					if(( (String)hMChild.get("METRIC_ID")).equals("replace"))
              {
                  hMChild.put("METRIC_ID",infoletId);
              }
                  
					if(( (String)hMChild.get("INPUT_METRIC_ID")).equals("replace"))
					{
						hMChild.put("INPUT_METRIC_ID",infoletId);
					}
                  
					xMode = "INSERT";
                       
					hMChild.put("x_mode", xMode);
					
					CreateEditInfoletColumnParamWF CreateEditInfoletColumnParam = 
                                                                    new CreateEditInfoletColumnParamWF();
								
					success = CreateEditInfoletColumnParam.doDBOperationWrite(hMChild, conn);
					UtilsWF.moveErrorMessage(hMChild, hM);
					
               if(success) {
                   alData.set(i, hMChild);
              } //success
          } //for alData-ColumnParam
		    
        if (success){
            hM.put("COLUMN_PARAMETERS", alData);
        }
      } //ColumnParam != null
      
       // Report name rows only have METRIC_ID swapped; INPUT_METRIC_ID is left as given.
       if (success && hM.get("REPORT_NAME") != null) {
           
           alData = (ArrayList)hM.get("REPORT_NAME"); //Report Name
           size = alData.size();
         
           for (int i=0;i<size && success;i++) { // Report Name For Loop
           
              HashMap hMChild = (HashMap)alData.get(i);
              
					if(( (String)hMChild.get("METRIC_ID")).equals("replace"))
              {
                  hMChild.put("METRIC_ID",infoletId);
              }
                  
					xMode = "INSERT";
                       
					hMChild.put("x_mode", xMode);
					
					CreateEditInfoletReportWF CreateEditInfoletReport = new CreateEditInfoletReportWF(); //Report Name	
							
					success = CreateEditInfoletReport.doDBOperationWrite(hMChild, conn);
					UtilsWF.moveErrorMessage(hMChild, hM);
					
          } //for alData-ReportName
		    
        if (success){
            hM.put("REPORT_NAME", alData);
        }
      } //ReportName != null
      
       if (success && hM.get("REPORT_PARAMETERS") != null) {
           
           alData = (ArrayList)hM.get("REPORT_PARAMETERS"); // ReportParams
           size = alData.size();
         
           for (int i=0;i<size && success;i++) { //For loop Report Params for Update
           
              HashMap hMChild = (HashMap)alData.get(i);
              
					if(( (String)hMChild.get("METRIC_ID")).equals("replace"))
              {
                  hMChild.put("METRIC_ID",infoletId);
              }
                  
					if(( (String)hMChild.get("INPUT_METRIC_ID")).equals("replace"))
					{
						hMChild.put("INPUT_METRIC_ID",infoletId);
					}
                  
					xMode = "INSERT";
                       
					hMChild.put("x_mode", xMode);
					
					CreateEditInfoletReportParamWF CreateEditInfoletReportParam = 
                           new CreateEditInfoletReportParamWF(); // Report Parameters	
							
					success = CreateEditInfoletReportParam.doDBOperationWrite(hMChild, conn);
					UtilsWF.moveErrorMessage(hMChild, hM);
					
               if(success) {
                   alData.set(i, hMChild);
               } //success
          } //AlData for for ReportParams
		    
        if (success){
            hM.put("REPORT_PARAMETERS", alData);
        }
      } //Report Params != null
      
      // Filter rows, like report name rows, only have METRIC_ID replaced.
      if (success && hM.get("NORMAL_INPUT_FILTER_LIST") != null) {
           
           alData = (ArrayList)hM.get("NORMAL_INPUT_FILTER_LIST");
           size = alData.size();
         
           for (int i=0;i<size && success;i++) { // for loop
           
              HashMap hMChild = (HashMap)alData.get(i);
              
					if(( (String)hMChild.get("METRIC_ID")).equals("replace"))
               {
                  hMChild.put("METRIC_ID",infoletId);
               }
                  
					xMode = "INSERT";
                       
					hMChild.put("x_mode", xMode);
					
					CreateEditInfoletColumnNormalFilterWF CreateEditInfoletColumnNormalFilter = 
                                                             new CreateEditInfoletColumnNormalFilterWF(); //Normal Filter
							
					success = CreateEditInfoletColumnNormalFilter.doDBOperationWrite(hMChild, conn);
					UtilsWF.moveErrorMessage(hMChild, hM);
					
               if(success) {
                   alData.set(i, hMChild);
               }
          } //for loop ends
		    
        if (success){
            hM.put("NORMAL_INPUT_FILTER_LIST", alData);
        }
      } //Normal Input Filter != null
      
       ///begin default filter

        if (success && hM.get("DEFAULT_INPUT_FILTER_LIST") != null) {
           
           alData = (ArrayList)hM.get("DEFAULT_INPUT_FILTER_LIST");
           size = alData.size();
         
           for (int i=0;i<size && success;i++) { // for loop starts (DefaultFilterList)
           
              HashMap hMChild = (HashMap)alData.get(i);
              
					if(((String)hMChild.get("METRIC_ID")).equals("replace")) {
                  hMChild.put("METRIC_ID",infoletId);
               }
                  
					xMode = "INSERT";
                       
					hMChild.put("x_mode", xMode);
					
					CreateEditInfoletColumnDefaultFilterWF CreateEditInfoletColumnDefaultFilter=new CreateEditInfoletColumnDefaultFilterWF(); //Default Filter
							
					success = CreateEditInfoletColumnDefaultFilter.doDBOperationWrite(hMChild, conn);
					UtilsWF.moveErrorMessage(hMChild, hM);
					
               if(success) {
                   alData.set(i, hMChild);
               }
          } //for loop ends
		    
        if (success){
            hM.put("DEFAULT_INPUT_FILTER_LIST", alData);
        }
      } //Default Filter list != null
      

        // Filter parameter lists get both METRIC_ID and INPUT_METRIC_ID replaced, as column and
        // report parameters do.
        if (success && hM.get("NORMAL_FILTER_PARAMETERS") != null) {
           
           alData = (ArrayList)hM.get("NORMAL_FILTER_PARAMETERS");
           
           size = alData.size();
         
           for (int i=0;i<size && success;i++) { // for loop starts (NormalFilterParameters)
           
              HashMap hMChild = (HashMap)alData.get(i);
              
					if(((String)hMChild.get("METRIC_ID")).equals("replace")) {
                  hMChild.put("METRIC_ID",infoletId);
               }
                  
					if(( (String)hMChild.get("INPUT_METRIC_ID")).equals("replace"))
					{
						hMChild.put("INPUT_METRIC_ID",infoletId);
					}
               
					xMode = "INSERT";
                       
					hMChild.put("x_mode", xMode);
					
					CreateEditInfoletColumnNormalFilterParamWF CreateEditInfoletColumnNormalFilterParam=new CreateEditInfoletColumnNormalFilterParamWF(); //Normal Filter Params
									
					success = CreateEditInfoletColumnNormalFilterParam.doDBOperationWrite(hMChild, conn);
					UtilsWF.moveErrorMessage(hMChild, hM);
					
               if(success) {
                   alData.set(i, hMChild);
               }
          } //for loop ends
		    
        if (success){
            hM.put("NORMAL_FILTER_PARAMETERS", alData);
        }
      } //NORMAL_FILTER_PARAMETERS != null
      
      
      
      
        if (success && hM.get("DEFAULT_FILTER_PARAMETERS") != null) {
           
           alData = (ArrayList)hM.get("DEFAULT_FILTER_PARAMETERS");
          
           size = alData.size();
         
           for (int i=0;i<size && success;i++) { // for loop starts (DefaultFilterParameters)
           
              HashMap hMChild = (HashMap)alData.get(i);
              
					if(((String)hMChild.get("METRIC_ID")).equals("replace")) {
                  hMChild.put("METRIC_ID",infoletId);
               }
               
					if(( (String)hMChild.get("INPUT_METRIC_ID")).equals("replace"))
					{
						hMChild.put("INPUT_METRIC_ID",infoletId);
					}
					                 
					xMode = "INSERT";
                       
					hMChild.put("x_mode", xMode);
					
					CreateEditInfoletColumnDefaultFilterParamWF CreateEditInfoletColumnDefaultFilterParam=new CreateEditInfoletColumnDefaultFilterParamWF(); //Default Filter Params
									
					success = CreateEditInfoletColumnDefaultFilterParam.doDBOperationWrite(hMChild, conn);
					UtilsWF.moveErrorMessage(hMChild, hM);
					
               if(success) {
                   alData.set(i, hMChild);
               }
          } //for loop ends
		    
        if (success){
            hM.put("DEFAULT_FILTER_PARAMETERS", alData);
        }
      } //DEFAULT_FILTER_PARAMETERS != null
		
    // Push rules are processed only after every child list above succeeded.
    if(success){
	Logger.debug(CLASS_ID, "begin to process push rule/actions/messages store procedure,......", null);
		
    	// PUSH_FORM_RULES is optional, but each rule map needs PUSHFORM_RULE_NAME and INFOLET_ID,
    	// since toString is called on both, and an ACTIONS list, which is sized without a null
    	// check.
    	ArrayList alRules = (ArrayList)hM.get("PUSH_FORM_RULES");    	    
    	// Read once and used for every rule id lookup in the loop.
    	int enterpriseId = getEnterpriseId();
	    if (alRules != null)
	      { //BEGIN the push rules, actions and message insert or update 	    	
	    	int ruleSize = alRules.size();  
	    	for(int rule=0; rule < ruleSize; rule ++)  
	    	{  	    		    		
	    		HashMap rulemap = (HashMap)alRules.get(rule); 
	    		String ruleName = rulemap.get("PUSHFORM_RULE_NAME").toString(); 
	    		// infoletID comes from the rule map, not from hM, and is used only for the rule id
	    		// lookup; the message labels below still use infoletId.
	    		String infoletID = rulemap.get("INFOLET_ID").toString(); 
	    		CreateEditInfoletRuleWF ruleWF = new CreateEditInfoletRuleWF();// rule object
	    		// Rules get no x_mode here, so each rule map's own mode is passed through to the
	    		// write.
	    		success = ruleWF.doDBOperationWrite(rulemap, conn);
	    		UtilsWF.moveErrorMessage(rulemap, hM);
	    		
	    		if(success){	    			
	    			//process actions; a failed action only ends the actions of this rule
	    			boolean actionSuccess = true;
	    			ArrayList alActions = (ArrayList)rulemap.get("ACTIONS"); 
	    			int actionSize = alActions.size();
	    			
					//look up the id of the rule just written
					int ruleId =  ManagePushFormRules.getPushFormRuleIdFromName(conn,  ruleName, infoletID, enterpriseId);  
	    			for(int action = 0; action < actionSize && actionSuccess; action ++){    				
	    				HashMap actionMap = (HashMap)alActions.get(action);
	    				if(actionMap == null)continue; //invalid action        			
	    				// Actions with a missing or empty x_mode are skipped without ending the
	    				// loop.
	    				xMode = actionMap.get("x_mode") != null ? actionMap.get("x_mode").toString() : "";
	    				if(xMode.length() > 0)
	    				{
	    					// The id is stored as a string, like LOCALE_ID in the label maps.
	    					actionMap.put("PUSHFORM_RULE_ID", "" + ruleId);   //set the rule Id	    				   				
		    				
		    				CreateEditInfoletActionWF actionWF = new CreateEditInfoletActionWF();// action object -- no message
		    				actionSuccess = actionWF.doDBOperationWrite(actionMap, conn);
		    				UtilsWF.moveErrorMessage(actionMap, hM);
		    				
		    				if(actionSuccess){
		    					// The message is written from the same action map, only when
		    					// PUSHFORM_MESSAGE_TEXT is non-empty, and its text then becomes a
		    					// label key and value if no such label exists yet.
		    					String actualMsg=actionMap.get("PUSHFORM_MESSAGE_TEXT") !=null ? actionMap.get("PUSHFORM_MESSAGE_TEXT").toString():"";
		    					if(actualMsg.length() > 0){
		    						CreateEditInfoletMessageWF msgWF = new CreateEditInfoletMessageWF();// msg object
		    						actionSuccess = msgWF.doDBOperationWrite(actionMap, conn);
		    						UtilsWF.moveErrorMessage(actionMap, hM);		
		    						
		    						//add push action message label
									if(actionSuccess && !CreateEditLabelsWF.isPushInfoletLabelExist(conn, actualMsg, infoletId)){
										HashMap hm = new HashMap();
											
										hm.put("x_mode", "INSERT");
										hm.put("PAGE_ID", infoletId);
										hm.put("PAGE_TYPE","PushInfolet");
										hm.put("KEY", actualMsg);
										hm.put("VALUE", actualMsg);
										hm.put("DESCRIPTION", null);
										hm.put("LARGE_VALUE", null);
										hm.put("LOCALE_ID", enLocaleId + "");
										CreateEditLabelsWF createEditInfoletActionMessageLabel = new CreateEditLabelsWF();  
										// Message and label failures count as action failures:
										// they end this rule's remaining actions but leave
										// success, and so the commit outcome, untouched.
										actionSuccess = createEditInfoletActionMessageLabel.doDBOperationWrite(hm, conn);
									}
									
		    					}
		    				}    				
	    				}	    					    				
	    			}    			
	    		}	    		
	    		
	    		// A failed rule write ends the rule loop; the loop condition does not check
	    		// success, so this break is what stops it.
	    		if(success == false)
	    		{
	    			break;
	    		}
	    	}
	    }//END the push rules, actions and message insert or update 
    }
		
		// Created before the success check so that its commit call below can run even after a
		// failure.
		ImplementInfoletWF implInfoletWF = new ImplementInfoletWF();
						
        if (success) {
            // The implementation write runs last, after all rows and rules are in place, and reads
            // hM with the ids swapped in above.
            success = implInfoletWF.doDBOperationWrite(hM, conn);
         }
  		
			//only make a COMMIT at here
			if (createEditInfolet != null) {
				// Both commit calls receive the final success flag and run whatever the outcome;
				// an exception thrown earlier skips them, because control goes straight to the
				// catch block.
				createEditInfolet.doCommitAndAfter(success, hM, conn);
			}
         implInfoletWF.doCommitAndAfter(success, hM, conn);
			

       // resetXmode runs on each child list, and on each rule's ACTIONS list, only after a fully
       // successful save; after a failure hM keeps the modes set during this call.
       if (success) { // reset flags
         WorkFlowDBIO.resetXmode(hM,"DYNAMICDATA");
         WorkFlowDBIO.resetXmode(hM,"COLUMN_PARAMETERS");
         WorkFlowDBIO.resetXmode(hM,"REPORT_NAME");
         WorkFlowDBIO.resetXmode(hM,"REPORT_PARAMETERS");
         WorkFlowDBIO.resetXmode(hM,"NORMAL_INPUT_FILTER_LIST");
         WorkFlowDBIO.resetXmode(hM,"DEFAULT_INPUT_FILTER_LIST");
         WorkFlowDBIO.resetXmode(hM,"NORMAL_FILTER_PARAMETERS");
         WorkFlowDBIO.resetXmode(hM,"DEFAULT_FILTER_PARAMETERS");
		 
		   WorkFlowDBIO.resetXmode(hM,"PUSH_FORM_RULES");
         ArrayList alRules = (ArrayList)hM.get("PUSH_FORM_RULES");
		    if(alRules != null){
			    int ruleSize = alRules.size();
			    for(int k = 0; k < ruleSize; k ++){
				    WorkFlowDBIO.resetXmode(((HashMap)alRules.get(k)),"ACTIONS");
			    }//end for
		    }//end if		      
                    
		}//end if
		
		}//try
       catch (Exception exc) {
            // Any runtime failure, such as a missing required list or key, ends here: success
            // becomes false and the inherited message field gets the exception text.
            success = false;
            message = "exception: " + exc;
	    exc.printStackTrace();
            Logger.error(CLASS_ID,"Exception...",exc);
       }
       return success;
   }

   /**
    * Static entry used by driver for removal and by doDBWrite as the first step of a save.
    */
   public static boolean doDBDeleteS(HashMap hM, Connection conn){
      return (new ProcessDBInfoletWF()).doDBDelete(hM, conn);
   }

   /**
    * Deletes the infolet named by METRIC_ID through DeleteInfoletWF, passing the whole map so the
    * x_mode set by the caller goes along.
    */
   public boolean doDBDelete(HashMap hMMain, Connection conn){
      boolean success = true;
		try {
          String infoletId="";
          
          infoletId = (String) hMMain.get("METRIC_ID");
          
          // When UtilsWF.isValueGTzero rejects METRIC_ID, nothing is deleted and the result stays
          // true.
          if(UtilsWF.isValueGTzero(hMMain, "METRIC_ID")) {
				
				Logger.debug(CLASS_ID,"\n ready to DELETE INFOLET..."
                        + "METRIC_ID..."+hMMain.get("METRIC_ID"), null);
				
             DeleteInfoletWF DeleteInfolet = new DeleteInfoletWF();
	          success = DeleteInfolet.doDBOperationWrite(hMMain, conn);
			 }
      } //try
      catch (Exception exc) {
            success = false;
            message = "exception: " + exc;
            Logger.error(CLASS_ID, "Exception...", exc);
      }
      return success;
   }
    
   /**
    * Needs no connection, as doDBXfer only moves data between maps.
    */
   public static boolean doDBXferS(HashMap hM, HashMap hMSource){

	return (new ProcessDBInfoletWF()).doDBXfer(hM, hMSource);
   }
   
	/**
	 * Copies one infolet's rows out of hMSource, under the *_AL keys that doDBRead fills, into
	 * hMMain under the keys doDBWrite reads.
	 */
	public boolean doDBXfer(HashMap hMMain, HashMap hMSource){	  
	  boolean success = true;

	  try {		
				//primary
				String infoletId = (String)hMMain.get("METRIC_ID");
				String primaryKey = "METRIC_ID";
				// findAl gets the *_AL key, the source map and METRIC_ID with this infolet's id;
				// the same key and id are used for every list below.
				ArrayList alMain = WorkFlowDBIO.findAl("MAIN_HM_AL", hMSource, primaryKey, infoletId); 

				Logger.debug(CLASS_ID,"alMain size: "+ alMain.size(), null);

				// The first main row is merged into hMMain with putAll, overwriting any keys the
				// two maps share.
				if(alMain != null && alMain.size() > 0 && alMain.get(0) != null){
						HashMap dbHashMap = (HashMap)alMain.get(0);		
						hMMain.putAll(dbHashMap);
				}
				
				//detail
				ArrayList alChildren1 = WorkFlowDBIO.findAl("DYNAMICDATA_AL", hMSource, primaryKey, infoletId);			
				// Each child list replaces whatever hMMain held under the matching key; no
				// PUSH_FORM_RULES list is copied here.
				hMMain.put("DYNAMICDATA", alChildren1);
				
				alChildren1 = WorkFlowDBIO.findAl("COLUMN_PARAMETERS_AL", hMSource, primaryKey, infoletId);    
         	hMMain.put("COLUMN_PARAMETERS", alChildren1);
           
				alChildren1 = WorkFlowDBIO.findAl("REPORT_NAME_AL", hMSource, primaryKey, infoletId);
				hMMain.put("REPORT_NAME", alChildren1);

				alChildren1 = WorkFlowDBIO.findAl("REPORT_PARAMETERS_AL", hMSource, primaryKey, infoletId);
				hMMain.put("REPORT_PARAMETERS", alChildren1);
       	
				alChildren1 = WorkFlowDBIO.findAl("NORMAL_INPUT_FILTER_LIST_AL", hMSource, primaryKey, infoletId);
				hMMain.put("NORMAL_INPUT_FILTER_LIST", alChildren1); // Normal Filter
           
				alChildren1 = WorkFlowDBIO.findAl("DEFAULT_INPUT_FILTER_LIST_AL", hMSource, primaryKey, infoletId);
				hMMain.put("DEFAULT_INPUT_FILTER_LIST", alChildren1); //Default Filter
           		
				alChildren1 = WorkFlowDBIO.findAl("NORMAL_FILTER_PARAMETERS_AL", hMSource, primaryKey, infoletId);
				hMMain.put("NORMAL_FILTER_PARAMETERS", alChildren1); //Normal Filter Params
			   
				alChildren1 = WorkFlowDBIO.findAl("DEFAULT_FILTER_PARAMETERS_AL", hMSource, primaryKey, infoletId);
				hMMain.put("DEFAULT_FILTER_PARAMETERS", alChildren1); //Default Filter Params
		 
       }
       catch (Exception exc) {
            // Errors are caught and logged as in the other flows, but without a stack trace print.
            success = false;
            message = "exception: " + exc;
            Logger.error(CLASS_ID,"Exception...",exc);
       }
	   
		 return success;	 
	}//doDBXfer	 
	 
   /**
    * Static entry used by driver for the read flow.
    */
   public static boolean doDBReadS(HashMap hMMain, Connection conn){
      return (new ProcessDBInfoletWF()).doDBRead(hMMain, conn);
   }

   public boolean doDBRead(HashMap hMProcessFlow, Connection conn){
      boolean success = true;
      try {
           String processFlowId = (String)hMProcessFlow.get("PROCESS_FLOW_ID");
           
           // parseInt throws on a missing or non-numeric PROCESS_FLOW_ID, which the catch block
           // turns into false; an id of zero or below reads nothing and returns true.
           int flowId=Integer.parseInt(processFlowId);
           
           if(flowId>0) {
              ArrayList alMainInfolets = null; 
              
							 String sqlQuery="";
             
               // Every query selects rows for all infolets placed in the process flow layout with
               // object_id above zero and metric_id not zero, not just one infolet; the string
               // already parsed as an integer is concatenated into the SQL.
               sqlQuery = 
               "select * from SI_EMS_MET_EDIT_V where METRIC_ID in "+
                  "(select metric_id     from  SI_PROCESS_FLOW_LAYOUT     where PROCESS_FLOW_ID ="+processFlowId+
                     " and object_id > 0 "+
                     "     and metric_id != 0"+
                     ")";								

							CreateEditInfoletWF CreateEditInfolet = new CreateEditInfoletWF(); //Main CreateEditInfolet	
             
							CreateEditInfolet.setReadQuery(sqlQuery);
				            // Each reader stores its rows in hMProcessFlow under its own *_AL key,
				            // which doDBXfer later looks up by METRIC_ID.
				            success = CreateEditInfolet.doDBOperationRead("MAIN_HM_AL", hMProcessFlow, conn);

 							// Ordered by metric_id then column_sequence, so each infolet's columns
 							// stay in sequence within the shared list.
 							sqlQuery = "select * from SI_METRIC_COLUMNS where METRIC_ID in "+
                  "(select metric_id     from  SI_PROCESS_FLOW_LAYOUT     where PROCESS_FLOW_ID ="+processFlowId+
                     " and object_id > 0 "+
                     "     and metric_id != 0"+
                     ")" +
						 " order by metric_id,column_sequence";
							
 							CreateEditInfoletColumnWF CreateEditInfoletColumn = 
                                                                     new CreateEditInfoletColumnWF(); //Dynamic Data			
							CreateEditInfoletColumn.setReadQuery(sqlQuery);
							// The read call comes before && success, so every query still runs
							// after an earlier one fails, and the result is true only if all nine
							// reads succeed.
							success = CreateEditInfoletColumn.doDBOperationRead("DYNAMICDATA_AL", hMProcessFlow, conn) && success;
							
             				alMainInfolets = (ArrayList)hMProcessFlow.get("DYNAMICDATA_AL"); // Dynamic Data
				
            			
	           if (alMainInfolets != null && alMainInfolets.size() > 0) {
							HashMap hMTemp = (HashMap)alMainInfolets.get(0);
						}
            			
                  sqlQuery = "select * from SI_METRIC_PARAMETER_INPUTS where METRIC_ID in "+
                     "(select metric_id     from  SI_PROCESS_FLOW_LAYOUT     where PROCESS_FLOW_ID ="+processFlowId+
                        " and object_id > 0 "+
                        "     and metric_id != 0"+
                        ")" +
                     " order by parameter_seq";          
		  
		           CreateEditInfoletColumnParamWF CreateEditInfoletColumnParam = 
                                                                new CreateEditInfoletColumnParamWF(); //Column Params		
            
		           CreateEditInfoletColumnParam.setReadQuery(sqlQuery);
				         success = CreateEditInfoletColumnParam.doDBOperationRead("COLUMN_PARAMETERS_AL", hMProcessFlow, conn) && success;
							
                  // Reports come back by display_order within each metric.
                  sqlQuery = "select * from SI_METRIC_EMS_REPORTS where METRIC_ID in "+
                     "(select metric_id     from  SI_PROCESS_FLOW_LAYOUT     where PROCESS_FLOW_ID ="+processFlowId+
                        " and object_id > 0 "+
                        "     and metric_id != 0"+
                        ")" +
                     " order by metric_id asc, display_order asc";
           
                  CreateEditInfoletReportWF CreateEditInfoletReport = 
										new CreateEditInfoletReportWF(); // Report Name		
 
							  CreateEditInfoletReport.setReadQuery(sqlQuery);
							        success = CreateEditInfoletReport.doDBOperationRead("REPORT_NAME_AL", hMProcessFlow, conn) && success;
 
                  sqlQuery = "select * from SI_REPORT_EMS_PARAMETERS where METRIC_ID in "+
                     "(select metric_id     from  SI_PROCESS_FLOW_LAYOUT     where PROCESS_FLOW_ID ="+processFlowId+
                        " and object_id > 0 "+
                        "     and metric_id != 0"+
                        ")" +
                  "order by parameter_column_seq";		 
           
                  CreateEditInfoletReportParamWF CreateEditInfoletReportParam = 
				new CreateEditInfoletReportParamWF(); // Report Parameters	
	
                     CreateEditInfoletReportParam.setReadQuery(sqlQuery);
                     success = CreateEditInfoletReportParam.doDBOperationRead("REPORT_PARAMETERS_AL", hMProcessFlow, conn) && success;
                  
                  // The two filter lists are read without an order by, so their row order is
                  // whatever the database returns.
                  sqlQuery = "select * from SI_EMS_INPUT_FILTERS where METRIC_ID in "+
                     "(select metric_id     from  SI_PROCESS_FLOW_LAYOUT     where PROCESS_FLOW_ID ="+processFlowId+
                        " and object_id > 0 "+
                        "     and metric_id != 0"+
                        ")" ;                                
         
                     CreateEditInfoletColumnNormalFilterWF CreateEditInfoletColumnNormalFilter = 
                                                            new CreateEditInfoletColumnNormalFilterWF(); // Normal Filter  
                              
					CreateEditInfoletColumnNormalFilter.setReadQuery(sqlQuery);
					success = CreateEditInfoletColumnNormalFilter.doDBOperationRead("NORMAL_INPUT_FILTER_LIST_AL", hMProcessFlow, conn) && success;
                  
                  sqlQuery = "select * from SI_EMS_DEFAULT_FILTERS where METRIC_ID in "+
                     "(select metric_id     from  SI_PROCESS_FLOW_LAYOUT     where PROCESS_FLOW_ID ="+processFlowId+
                        " and object_id > 0 "+
                        "     and metric_id != 0"+
                        ")" ;
                     
                  CreateEditInfoletColumnDefaultFilterWF CreateEditInfoletColumnDefaultFilter = 
                                                            new CreateEditInfoletColumnDefaultFilterWF(); // Default Filter
							
					CreateEditInfoletColumnDefaultFilter.setReadQuery(sqlQuery);
					success = CreateEditInfoletColumnDefaultFilter.doDBOperationRead("DEFAULT_INPUT_FILTER_LIST_AL", hMProcessFlow, conn) && success;
 
                  sqlQuery = "select * from SI_EMS_INPUT_FILTER_PARAMS where METRIC_ID in "+
                     "(select metric_id     from  SI_PROCESS_FLOW_LAYOUT     where PROCESS_FLOW_ID ="+processFlowId+
                        " and object_id > 0 "+
                        "     and metric_id != 0"+
                        ")" +
                     "order by parameter_seq"; 
	
				    CreateEditInfoletColumnNormalFilterParamWF CreateEditInfoletColumnNormalFilterParam =	
										new CreateEditInfoletColumnNormalFilterParamWF(); // Normal Filter Params
				
                     CreateEditInfoletColumnNormalFilterParam.setReadQuery(sqlQuery);
                     success = CreateEditInfoletColumnNormalFilterParam.doDBOperationRead("NORMAL_FILTER_PARAMETERS_AL", hMProcessFlow, conn) && success;
					 
                  sqlQuery = "select * from SI_EMS_DEFAULT_FILTER_PARAMS where METRIC_ID in "+
                     "(select metric_id     from  SI_PROCESS_FLOW_LAYOUT     where PROCESS_FLOW_ID ="+processFlowId+
                        " and object_id > 0 "+
                        "     and metric_id != 0"+
                        ")" +
                     "order by parameter_seq"; 
					
				    CreateEditInfoletColumnDefaultFilterParamWF CreateEditInfoletColumnDefaultFilterParam =	
							new CreateEditInfoletColumnDefaultFilterParamWF(); // Default Filter Params
				
						CreateEditInfoletColumnDefaultFilterParam.setReadQuery(sqlQuery);
					 success = CreateEditInfoletColumnDefaultFilterParam.doDBOperationRead("DEFAULT_FILTER_PARAMETERS_AL", hMProcessFlow, conn) && success;
				     
           } //flowId > 0
       }
       catch (Exception exc) {
            success = false;
            message = "exception: " + exc;
           Logger.error(CLASS_ID,"Exception...",exc);
       }
       return success;
   }
   
}
