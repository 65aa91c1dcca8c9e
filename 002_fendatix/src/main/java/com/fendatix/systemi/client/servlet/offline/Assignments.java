/*
 * Lists a user's offline assignments and queues the chosen ones for download. producePageData
 * sends a getAssignments SOAP call with the user's id from the Status object. It turns each
 * returned group of fields into a map through fillAssignment, which labels the map with a state
 * that getAssignmentStatus derives from the assignment's XML files in the incoming and outgoing
 * directories. Failures end up as a message under FF_ERROR instead of the list. On submit,
 * validateFormData passes the checked assignment ids to the incoming handler as download tasks.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.SoapHelper;
import com.fendatix.systemi.client.servlet.SoapHelper.Parameter;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/*
** Servlet that lists the offline assignments of the user and queues
** the selected ones for download.
**/


public class Assignments extends OfflineBaseFormProcessor implements Constants
{
	/**
	 * Keys in each assignment map: HV_STATUS always gets "Started Work" and HV_STATE gets the
	 * label for the derived state.
	 */
	public static final String HV_STATUS = "status";
	public static final String HV_STATE = "state";

	private static final String CLASS_ID="Assignments";

        /**
        ** Getting assignments list from the online application.
        **/
        protected HashMap producePageData()
{
    Status status = Status.getStatus(this);

    HashMap retval = new HashMap();
    retval.put("ASSN_ON", "_on");
    SoapHelper.Parameter[] parms = new SoapHelper.Parameter[1];
						// The user id is sent as text; the empty-string concatenation converts
						// whatever type userId has.
						parms[0] = new SoapHelper.Parameter(PN_USER_ID, ""+status.userId);
    try
    {
  						// The cast to Parameter and the casts of the response fields below throw
  						// ClassCastException on an unexpected shape, which the catch at the end
  						// turns into a page error.
  						Parameter resp = (Parameter) SoapHelper.doSoapCall(status.endPointUrl,
  								SoapHelper.createCall("getAssignments", parms, null, null), status.cookies);
  						// A null response is reported as an unreachable application, and no
  						// assignment list is set.
  						if (resp == null)
  						{
    							retval.put(Constants.FF_ERROR, "Online application not available, or you have network problems.");
  						}
  						else if ("getAssignmentsResponse".equals(resp.name))
  						{
    							List assignments = new ArrayList();
    							// Several assignments arrive as a Parameter array and a single one
    							// as a lone Parameter. In both cases each assignment's value must
    							// be a Parameter array of its fields; any other value leaves the
    							// list empty.
    							if (resp.value instanceof Parameter[])
						{
    								Parameter[] auts = (Parameter[])resp.value;
							for (int i=0; i<auts.length; i++)
							{
							    			assignments.add(fillAssignment((Parameter[])auts[i].value, status));
							}
						}
       				 else if (resp.value instanceof Parameter)
						{
      							assignments.add(fillAssignment((Parameter[]) ((Parameter)resp.value).value, status));
  						}
  						retval.put(HV_ASSIGNMENTS, assignments);
 				}
 				else if ("Fault".equals(resp.name))
 				{
  						if (resp.value instanceof Parameter[])
       				 {
       				 }
   					 // A SOAP fault signs the user off and reports that, with no list.
   					 status.signOff();
      					retval.put(Constants.FF_ERROR, "Logged off.");
				}
 			else
				{
    					retval.put(Constants.FF_ERROR, "Response received to wrong method "+resp.name+".");
    				}
				}
				catch (ClassCastException ex)
				{
  					Logger.error(CLASS_ID, "Response pb:", ex);
  					retval.put(Constants.FF_ERROR, "Online application returned not well formed response.");
				}
    // Runs on every path, so the status data reaches the page with errors as well as with the
    // list.
    status.populateToPage(retval);
    return retval;
}

 // The state of an assignment is derived from its files in the incoming
 // and outgoing directories and from an ERR_CODE found in them.

static int getAssignmentStatus(final Parameter[] parms, final Status status)
{
 // Stays READY when the fields have no assignId or when neither file exists.
 int retVal = STATE_READY;

    String assignId = null;

    for (int i=0; i<parms.length; i++)
    {
         // The last assignId field wins; its value is trimmed before it names the files.
         if ("assignId".equals(parms[i].name))
         {
           assignId = parms[i].value.toString().trim();
         }
    }
    if (assignId != null)
    {
       final String assignIdCopy = assignId;
       // A one-element array lets the anonymous handlers, which may only read final locals, report
       // what they found.
       final boolean[] found = new boolean[1];

       // The file is named by the id plus EXT_ASSGN, so id "42" looks for "42.xml" in the incoming
       // directory.
       File assignWD = new File(status.ifh.incomeDir, assignId+ Constants.EXT_ASSGN);
       if (assignWD.exists())
       {
          SAXParser locSaxParser = Controller.getSaxParser(false, true);
          try
          {
             locSaxParser.parse(assignWD, new HandlerBase()
             {
               public void startElement(String name, AttributeList atts) throws SAXException
               {
                 if (TAG_INFOLET_METADATA.equals(name))
                  {
                    String sDefferReason = atts.getValue(ATR_ERR_CODE);
                    if(sDefferReason != null && sDefferReason.length() > 0)
                    {
                        // One INFOLET_METADATA element with a non-empty ERR_CODE is enough to mark
                        // the file as failed.
                        found[0] = true;
                    }
                  }
               }
             });
          }
          catch (SAXException ex)
          {
           Logger.error("Assignments", "Sax exception "+ex.getMessage(), null);
          }
          catch (IOException ex)
          {
           Logger.error("Assignments", "IO exception "+ex.getMessage(), null);
          }

          // A parse error is only logged, so the state still becomes DOWNLOADED, or DOWNLOAD_FAIL
          // if an ERR_CODE was seen before the error.
          retVal = found[0] ? STATE_DOWNLOAD_FAIL : STATE_DOWNLOADED;
       }

       // Checked after the incoming file, so an outgoing file decides the state. Example: if both
       // files exist and only the incoming one has an ERR_CODE, the result is SUBMITTED.
       File assignOut = new File(status.orh.outgoingDir, assignId+ Constants.EXT_ASSGN);
       if (assignOut.exists())
       {
          // Clears the flag so that an ERR_CODE in the incoming file does not mark the outgoing
          // one as failed.
          found[0] = false;
          SAXParser locSaxParser = Controller.getSaxParser(false, true);
          try
          {
             locSaxParser.parse(assignOut, new HandlerBase()
             {
               public void startElement(String name, AttributeList atts) throws SAXException
               {
                 if (TAG_INFOLET_METADATA.equals(name))
                  {
                    String sDefferReason = atts.getValue(ATR_ERR_CODE);
                    if(sDefferReason != null && sDefferReason.length() > 0)
                    {
                        found[0] = true;
                    }
                  }
               }
             });
          }
          catch (SAXException ex)
          {
           Logger.error("Assignments", "Sax exception "+ex.getMessage(), null);
          }
          catch (IOException ex)
          {
           Logger.error("Assignments", "IO exception "+ex.getMessage(), null);
          }

          retVal = found[0] ? STATE_UPLOAD_FAIL : STATE_SUBMITTED;
       }

    }

  return retVal;
}


static Map fillAssignment(final Parameter[] parms, final Status status)
{
    Map assignment = new HashMap(6);

    for (int i=0; i<parms.length; i++)
    {
        // Every field is copied with its name as key and its trimmed text as value; each value
        // must be non-null, since toString is called on it. With no fields, no label is set.
        assignment.put(parms[i].name, parms[i].value.toString().trim());
	       // The state depends on the whole parms array, not on field i. READY and DOWNLOAD_FAIL
	       // leave the entry selectable, and the other labelled states add "disabled". Example: an
	       // incoming file without ERR_CODE and no outgoing file gives "Downloaded" with
	       // "disabled".
	       switch(getAssignmentStatus(parms,status))
        {
            case STATE_READY:
              assignment.put(HV_STATE, "Ready for Download");
              break;
            case STATE_DOWNLOADING:
              assignment.put(HV_STATE, "Downloading");
              assignment.put("disabled", "disabled");
              break;
            case STATE_DOWNLOAD_FAIL:
              assignment.put(HV_STATE, "Download Failed");
              break;
            case STATE_DOWNLOADED:
              assignment.put(HV_STATE, "Downloaded");
              assignment.put("disabled", "disabled");
              break;
            case STATE_SUBMITTED:
              assignment.put(HV_STATE, "Submitted");
              assignment.put("disabled", "disabled");
              break;
            case STATE_UPLOADING:
              assignment.put(HV_STATE, "Uploading");
              assignment.put("disabled", "disabled");
              break;
            case STATE_UPLOAD_FAIL:
              assignment.put(HV_STATE, "Upload Failed");
              assignment.put("disabled", "disabled");
              break;
         }
    }
    // Set after the loop, so it replaces any response field that is also named "status".
    assignment.put(HV_STATUS, "Started Work");
    return assignment;
}


	protected HashMap validateFormData()
	{
  	  List assignId = new ArrayList();
  	  // Reads the indexed values of the assignment parameter until the first missing index. Three
  	  // checked boxes give indexes 0 to 2, and the loop stops at 3.
  	  for (int i=0; null != getStringParameterValue(HV_ASSIGNMENT,null,i);i++)
  	  	{
  	  		assignId.add(getStringParameterValue(HV_ASSIGNMENT, null,i));
     	}

    // With nothing selected, no task is queued.
    if (assignId.size()>0)
   	 {
       try
       {
  					Status status = Status.getStatus(this);
  					status.ifh.addDownloadTasks(assignId);
       }
       catch (Error ex)
       {
  					Map retval = new HashMap();
  					retval.put(Constants.FF_ERROR, "Operation wasn't succeeded due "+ex);
       }
   	 }
  	 return null;
	}

	protected String getTemplateName()
	{
  	return "assign_page.htm";
	}

	/**
	 * After a submit the user is sent to Waitforoffline.
	 */
	protected String getSubmitPage()
	{
  	return "Waitforoffline";
	}

	protected String getCancelPage()
	{
  	return null;
	}

	protected boolean isLoginForm()
	{
		return true;
	}

	String getExpiredPage()
	{
		return "Expired";
	}
}
