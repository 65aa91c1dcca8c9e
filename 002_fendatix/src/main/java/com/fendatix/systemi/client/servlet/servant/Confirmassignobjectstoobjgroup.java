/*
 * Backs a popup that confirms adding objects to an object group. producePageData takes the object
 * list left in the session under noaccesslist, numbers its rows from 1, colors them and removes
 * the list from the session. It then hands the list and its size to the template. validateFormData
 * reads size numbered sets of objid_, objtype_ and objname_ parameters and adds each distinct
 * object id to the group named by groupid. Page and search values pass through, so the submit page
 * can refresh the group manager where it was.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public final class Confirmassignobjectstoobjgroup extends BaseFormProcessor {


      String CLASS_ID			           			= "Confirmassignobjectstoobjgroup";

      static final String ALERT_MSG					= "alertmsg";

      static final String NUM						= "num";
      static final String SIZE						= "size";
      static final String SEARCH_M					= "searchm";
      static final String PAGE_M					= "pagem";
      static final String ERR_ALERT_ESC         	= "erroralert_esc";


        public Confirmassignobjectstoobjgroup()
        {
           super();
           this.setPopup(true);
        }


       HashMap producePageData()
       {
          HashMap data = new HashMap();


		  data.put("groupid", getStringParameterValue("groupid","", 0));	

          // Without a list in the session, only the group id is returned and size stays absent.
          ArrayList rslt  = (ArrayList)getSession().getValue("noaccesslist");

          if(null == rslt)
          {
             return data;
          }

          for(int i = 0; i < rslt.size(); i++)
          {
            HashMap row = (HashMap)rslt.get(i);
            // NUM counts from 1, as do the numbered parameter suffixes that validateFormData
            // reads.
            row.put(NUM, (i + 1) + "");

            triggerRowColor(row);
          }

          // Removed after use, so a reload does not show the list again.
          getSession().removeValue("noaccesslist");


          data.put(SIZE, rslt.size() + "");
          data.put("noaccesslist", rslt);


	  data.put(SEARCH_M, getStringParameterValue("searchm","", 0));	
	  data.put(PAGE_M, getStringParameterValue("pagem","1", 0));	



		
		    log("list size:" + rslt.size());
                                                                                        


          return data;
       }

        HashMap validateFormData()
        {
          HashMap result = null;
          // When size is absent it is -1, so the loop runs zero times and nothing is added.
          int paramsize = getIntParameterValue(SIZE, -1, 0);

          log("size:" + paramsize);

          Connection conn = null;
          try
          {
             conn = getDefaultConnection(CLASS_ID, false);

	     ArrayList assignedList = new ArrayList();
	     Integer creatorId	= (Integer)getSession().getValue("userid");


	     for(int i = 0; i < paramsize; i++)
	     {
	        String objId = getStringParameterValue("objid_" + (i + 1), "", 0);
	        String  objType = getStringParameterValue("objtype_" + (i + 1), "", 0);
	        String  objName = getStringParameterValue("objname_" + (i + 1), "", 0);

	     	// A repeated id is skipped: if objid_1 and objid_3 are both 42, the object is added
	     	// once, with the type and name from row 1.
	     	if(!assignedList.contains(objId))
	     	{
	        	UserObjectAdminHelper.addObjectToObjGroup(conn,
					                                  		objType,
					                                  		objId,
					                                  		objName,
					                                  		getStringParameterValue("groupid", "", 0),
					                                  		creatorId + "");

               assignedList.add(objId);
             }
	     }


          }
          catch (StoredProcException spe)
          {
             // The first failing add ends the loop and later rows are not tried; the alert holds
             // the exception, with its escaped text beside it.
             Logger.error(CLASS_ID, "stored proc exception occured:" + spe, null);
	     result = new HashMap();
	     result.put("erroralert", spe);
	     result.put(ERR_ALERT_ESC, EscapeHelper.rolloverString(spe.getMessage()));
          }catch (Exception e)
          {
            Logger.error(CLASS_ID, "exception occured:" + e, null);
	     result = new HashMap();
	     result.put("erroralert", e);
	     result.put(ERR_ALERT_ESC, EscapeHelper.rolloverString(e.toString()));

          }
                finally
          {
             if(conn != null) { returnConnection(conn); }
          }
          // Stays null when every add succeeds.
          return result;
       }

     String getTemplateName()
     {
        return "confirm_assignobjects_to_objgroup_popup.html";
     }

     String getSubmitPage()
     {
	  // Refreshes Manageuserobjectgroups at the page and search carried in pagem and searchm, each
	  // defaulting to 1.
	  return "Submittoparent?refreshpage=Manageuserobjectgroups&page=" + getStringParameterValue("pagem", "1", 0) + "&search=" + getStringParameterValue("searchm", "1", 0);
     }

     String getCancelPage()
     {
        return null;
     }

    void log(String msg)
    {
	Logger.debug(CLASS_ID,"-> " + msg, null);
    }


}
