/*
 * Builds the data for a polling import progress page from status values kept in the HTTP session.
 * producePageData clears the page data map and turns the session error map into display rows. It
 * then picks one of three layouts from the status string: no object selected, finished, or still
 * running. getDisplayProgressList marks each row of the shared platform_objects table as done,
 * processing or pending relative to the current process number. On either end status the import
 * session keys are reset to empty strings, so the next run starts blank.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** 
PageProcessor for the import progress page
 */
public class Progressimport extends BaseFormProcessor
{
    /**
     * This is the same array as Iupimport's. Column 3 of each row gives the process name shown,
     * and the row order gives the process numbers compared in getDisplayProgressList.
     */
    static String[][] platform_objects=Iupimport.platform_objects;
    /**
     * Used both to split error map keys and to rejoin a name with its suffix. String.split reads
     * it as a regex, where a tilde has no special meaning.
     */
    static final String SEPORATOR_TEXT="~";
    private static final String CLASS_ID = "Progressimport";
    public Progressimport()
    {
        setUseWrapper(false);
    }

    /**
     * Returns one map per platform object, holding its process_name and a processingObject label.
     * With bFoundAll every row is Done. Otherwise rows before startIndex are Done, rows after it
     * Not Done, and the matching row Processing.. with an empty processingObjectColor map. For
     * example, startIndex 1 over three rows gives Done, Processing.., Not Done.
     */
    public ArrayList getDisplayProgressList(int startIndex,boolean bFoundAll)
    {
        ArrayList displaylist = new  ArrayList(); 

        // Any exception ends the loop and returns the rows built so far.
        try{ 
            for(int count  = 0;count < platform_objects.length ; count ++)
            {
                HashMap	statusofList    = new HashMap();
                statusofList.put("process_name",platform_objects[count][3]);

                if(bFoundAll)
                {
                    statusofList.put("processingObject","Done");
                }
                else
                {
                    if(startIndex < count) 
                    {
                        statusofList.put("processingObject","Not Done");
                    }
                    else if(startIndex > count) 
                    {
                        statusofList.put("processingObject","Done");
                    }
                    else if(startIndex == count && bFoundAll == false) 
                    {
                        statusofList.put("processingObjectColor",new HashMap());
                        statusofList.put("processingObject","Processing..");
                    }
                }
                displaylist.add(statusofList);
            }
        }
        catch(Exception e)
        {}
        return displaylist;
    }

    HashMap producePageData() {
        HashMap sessionData = getSessionData();
        /***
                  Clearing the session data 
                 */
        sessionData.clear();

        //get the information from the session 
        String strstatus=new StringBuffer().append("").append(getSession().getValue("import_progress_status")).toString();
        // As with the status above, a missing attribute is appended as the text null, which is why
        // the checks below compare against "null" as well as the empty string.
        String strInstruction  = new StringBuffer().append("").append(getSession().getValue("import_progress_message")).toString();
        String strObjectType  = new StringBuffer().append("").append(getSession().getValue("import_progress_object_type")).toString();  
        String strObjectName  = new StringBuffer().append("").append(getSession().getValue("import_progress_object_name")).toString();  
        // Read by a cast, so it stays null when absent. parseInt then fails below and
        // importProcessNum keeps 0, which marks the first row as processing.
        String importProcessNo = (String) getSession().getValue("import_process_no");
        int importProcessNum   = 0 ;
        boolean error_flag     = false;
        HashMap errorList      = null;

        //get the request parameters 
        String moduleName = this.getStringParameterValue("modulename","DefaultAllModules", 0);
        Logger.debug(CLASS_ID,"Get the Module name..." + moduleName,null);
        String moduleID = this.getStringParameterValue("moduleid","DefaultAllModules", 0);
        // Unlike the process number, this parse has no fallback, so a non-numeric transaction_id
        // throws NumberFormatException out of the method.
        int LastTransactionId =Integer.parseInt(this.getStringParameterValue("transaction_id","0", 0));

        try{
            importProcessNum       = Integer.parseInt(importProcessNo);
        }
        catch(Exception e)
        {
        }
        Logger.debug(CLASS_ID,"process_status:"+strstatus,null);
        try{
            // After an end status the attribute holds an empty string, so this cast throws and
            // errorList stays null, giving no error rows.
            errorList  = (HashMap)getSession().getValue("import_errorList");
        }
        catch(Exception eee)
        {
        }
        ArrayList  pushList        = new ArrayList(); 
        try{
            // Each key maps to a list of error maps. Every entry is logged, but only the last one
            // supplies the row's instruction, operation and message. An empty list leaves
            // bErrorFound false and adds no row.
            if(errorList != null)
            { Iterator errorKeys = errorList.keySet().iterator();
                while (errorKeys.hasNext()) {
                    Object errorKey = errorKeys.next();
                    String errorInstruction = null;
                    String operation      = null;
                    String error_Message  = null;
                    boolean bErrorFound   = false;
                    try{
                        ArrayList al = (ArrayList)errorList.get(errorKey); 
                        for(int count1 = 0;count1 < al.size() ; count1 ++)
                        {
                            bErrorFound   = true;
                            HashMap hm    = (HashMap)al.get(count1);
                            errorInstruction= (String) hm.get("Instruction");
                            operation     = (String) hm.get("Operation");
                            error_Message = (String) hm.get("errorMessage");
                            Logger.error(CLASS_ID  ,"strInstruction:" +errorInstruction+".....operation:"+operation+".....error_Message"+error_Message,null);
                        }
                    }
                    catch(Exception ee)
                    {
                    }
                    // A key that is not a String throws ClassCastException here; the outer catch
                    // then ends the scan with the rows gathered so far.
                    String strKeyString =(String) errorKey;
                    // Keys are read as type at index 0, name at index 2 and an optional suffix at
                    // index 3. For type~x~name~sfx the row shows TYPE type and NAME name~sfx. With
                    // only three parts the index 3 lookup throws, the suffix stays null and the
                    // name stays bare.
                    String[] rmData_p1=strKeyString.split(SEPORATOR_TEXT);
                    HashMap pushHashList = new HashMap();
                    String obj_name=null;
                    String object_type         = null;
                    String obj_seperator       = null;
                    if(rmData_p1.length > 0)
                    {
                        try{
                            object_type = rmData_p1[0];
                            obj_name    = rmData_p1[2];
                            obj_seperator = rmData_p1[3];
                        }
                        catch(Exception e)
                        {
                        }
                    }
                    if(obj_seperator != null) 
                    {  
                        obj_name =obj_name + SEPORATOR_TEXT +obj_seperator;
                    }
                    if(bErrorFound == true) 
                    {  
                        pushHashList.put("NAME"  ,obj_name); 
                        pushHashList.put("TYPE"  ,object_type);
                        pushHashList.put("OPERATION"  ,operation);
                        pushHashList.put("INSTRUCTION"  ,errorInstruction);
                        pushHashList.put("ERROR"  ,error_Message);
                        triggerRowColor(pushHashList);
                        // This flag switches the finish message to the warnings text.
                        error_flag = true;
                        pushList.add(pushHashList);
                    }
                }
            }
        }
        catch(Exception e)
        {
        }  
        // Resets the import session keys and shows the stored message as the only status, with no
        // progress list.
        if(strstatus.equals("noobjectselected")) 
        { 
            getSession().putValue("import_progress_status","");
            getSession().putValue("import_progress_message","");
            getSession().putValue("import_progress_object_type","");
            getSession().putValue("import_progress_object_name","");
            getSession().putValue("import_errorList","");
            getSession().putValue("import_process_no","");
            ArrayList finishlist = new  ArrayList(); 
            HashMap ffinishMap = new HashMap();
            ffinishMap.put("progress_status",strInstruction);
            finishlist.add(ffinishMap);
            sessionData.put("Download_Details",finishlist);
        } 
        else if(strstatus.equals("End")) 
        { 
            // The status strings were read before this reset, so this poll still uses them. Every
            // process is shown Done, and the finish text depends on whether any error row was
            // built.
            getSession().putValue("import_progress_status","");
            getSession().putValue("import_progress_message","");
            getSession().putValue("import_progress_object_type","");
            getSession().putValue("import_progress_object_name","");
            getSession().putValue("import_errorList","");
            getSession().putValue("import_process_no","");
            ArrayList displaylist = getDisplayProgressList(importProcessNum,true);
            ArrayList finishlist = new  ArrayList(); 
            HashMap ffinishMap = new HashMap();
            if(error_flag == true) 
            {
                ffinishMap.put("progress_status","Import Finished Successfully with Warnings");
            }
            else
            {
                ffinishMap.put("progress_status","Import Finished Successfully!");
            }
            finishlist.add(ffinishMap);
            sessionData.put("Download_Details",finishlist);
            sessionData.put("Display_List",displaylist); 
        } 
        else 
        {
            // Any other status, including a missing one, counts as running. Object type and name
            // show five dots until the session holds values. Initializing..... replaces the
            // instruction while the status itself is empty or missing.
            sessionData.put("progress_status","Import in Progress Please wait");
            ArrayList finishlist = new  ArrayList(); 
            HashMap ffinishMap = new HashMap();
            ffinishMap.put("progress_status","Import in Progress Please wait...");
            ffinishMap.put("progress_Message","Importing...");

            if(strstatus.equals("null")||strstatus.equals("")) 
            {
                ffinishMap.put("progress_instruction","Initializing.....");
            }
            else 
            {
                ffinishMap.put("progress_instruction",strInstruction);
            }
            ffinishMap.put("object_disp_type_name","Processing Object Type");
            ffinishMap.put("object_disp_name","Processing Object Name");
            boolean bFoundAll = false;
            ArrayList displaylist = getDisplayProgressList(importProcessNum,bFoundAll);
            sessionData.put("Display_List",displaylist); 
            if(strObjectType.equals("null")||strObjectType.equals("")) 
            {
                ffinishMap.put("progress_object_type",".....");
            } 
            else 
            {
                ffinishMap.put("progress_object_type",strObjectType);
            }

            if(strObjectName.equals("null")||strObjectName.equals("")) 
            {
                ffinishMap.put("progress_object_name",".....");}
            else 
            {
                ffinishMap.put("progress_object_name",strObjectName);
            }
            finishlist.add(ffinishMap);
            sessionData.put("refresh",finishlist); 
        }
        // errorList was read before the end branches reset it, so the final poll still shows its
        // error rows.
        if(pushList != null && pushList.size()  > 0)
        {
            HashMap shownames = new HashMap();
            addLabelNames(shownames);
            sessionData.put("showlables",shownames);
            sessionData.put("showerrors",pushList);
        }
        sessionData.put("modulename",moduleName);
        sessionData.put("moduleid",moduleID);
        sessionData.put("transaction_id",""+LastTransactionId);
        return sessionData;
    }

    HashMap validateFormData() {
        getSessionData();
        return null;
    }

    String getTemplateName() {
        return "progress_import_object.htmp";
    }

    String getSubmitPage() {
        return null;
    }

    String getCancelPage() {
        return null;
    }

    /**
     * getAllowences returns this same array instance, not a copy.
     */
    static final Object[] ALLOWED_RESPS = 
    {
        ResponsibilitiesHelper.MANAGE_COMPANIES   };

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }    
}
