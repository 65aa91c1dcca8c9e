package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
* Support new, save, get layout ops...
**/
public class NewSaveGetLayout {
    //class id
    protected static String CLASS_ID = "NewSaveGetLayout";
    
    /** return whether ok to continue w/closing op...
     *  save/drop modified layout
     */
    public static boolean doClosingLayout(DwgSet dwgSet, 
                                          JFrame aWorkflowFrame,
                                          MainCanvas aMainCanvas)
    { 
        // Snapshot first, before any prompt or save, so a later failed new or get can put the set
        // back. Returns false if the user cancels or closes the save prompt, or if the Yes save
        // fails; No drops the edits and Yes saves before continuing.
        boolean isOkToContinue = false; 
        //keep a copy of the current layout so it can be restored
        saveCurrentLayout(dwgSet);
        
        //save or drop layout
        isOkToContinue = (!doSaveOrDropDirtyLayout(dwgSet, 
                                                   aWorkflowFrame, 
                                                   aMainCanvas));
        return isOkToContinue;
    }

    /** Handle new layout
    */
    public static void doNewLayout(DwgSet dwgSet, JFrame aWorkflowFrame, MainCanvas aMainCanvas)
    { 
        boolean isOkToContinue = (doClosingLayout(dwgSet, aWorkflowFrame, aMainCanvas));
        if (isOkToContinue) {
           boolean didNew = false;
            StringBuffer pickNewName = new StringBuffer();
            StringBuffer pickNewDescription = new StringBuffer();
           // Loops until a submit succeeds or the dialog returns no name, which ends the loop as a
           // cancel. The canvas is cleared and the set renamed before each attempt, so after a
           // failed submit the user is asked again with the old layout already gone.
           while (!didNew && pickTitle(pickNewName, dwgSet, aMainCanvas, aWorkflowFrame, pickNewDescription))
           {
               //override clear set name
               aMainCanvas.clearLayout();
               dwgSet.setSetName(pickNewName.toString());
               dwgSet.setSetDescription(pickNewDescription.toString());

               dwgSet.setSetId("-1");
               
               //try and submit set if ok
               didNew = doSubmitLayoutToDB(dwgSet, aMainCanvas, aWorkflowFrame); 
           }
           //-- replace current set if save succeeded reset orig if fails...
           if (didNew) {
               // Refresh the list before marking the layout clean so the new layout appears in it.
               doRetrieveLayoutListFromDBS(aMainCanvas.getLayoutListHm(), aMainCanvas);
               // Read back as a flow picked from the list: its user-role maps are its own (not
               // those of the flow open before), and roles may be assigned to it.
               doRetrieveLayoutFromDBS(Integer.parseInt(dwgSet.getSetId()), dwgSet.getSetName(), dwgSet);
               prepareFreshLayout(dwgSet, aMainCanvas);
           } else {
               // Reached when the name dialog was cancelled; this brings back the snapshot taken
               // in doClosingLayout.
               restoreCurrentLayout(dwgSet);
           }
           
        }
        return;
    }

    /** Save As layout
     */
    public static void doSaveAsLayout(DwgSet dwgSet, JFrame aWorkflowFrame, MainCanvas aMainCanvas)
    { 
        return;
    }

    /** Save layout
     */
    public static void doSaveLayout(DwgSet dwgSet, JFrame aWorkflowFrame, MainCanvas aMainCanvas)
    { 
        //try and submit set
        if (doSubmitLayoutToDB(dwgSet, aMainCanvas, aWorkflowFrame))
            prepareFreshLayout(dwgSet, aMainCanvas);
        
        return;
    }
    
    /** Get layout
     */
    public static void doGetLayout(int aLayoutId, String aName,
                                   DwgSet dwgSet, JFrame aWorkflowFrame, MainCanvas aMainCanvas)
    { 
        boolean isOkToContinue = (doClosingLayout(dwgSet, aWorkflowFrame, aMainCanvas));
        if (isOkToContinue) {
            //override clear set name, etc
            aMainCanvas.clearLayout();
            if (doRetrieveLayoutFromDBS(aLayoutId, aName, dwgSet)) {
                prepareFreshLayout(dwgSet, aMainCanvas);
            } else {
                restoreCurrentLayout(dwgSet);
            }
        }
        
        return;
    }

    /** prepare a freshly loaded or saved layout
     */
    public static void prepareFreshLayout(DwgSet dwgSet, MainCanvas aMainCanvas)
    {
        // Called after a successful load or new; for set name "Orders" the title becomes "PF:
        // Orders".
        aMainCanvas.setIsLayoutDirty(false);
        aMainCanvas.setIsLayoutReady(true);
        //update top bar with layout name
        aMainCanvas.setCanvasTitle("PF: " + dwgSet.getSetName());
        
        return;
    }

    /** save the current layout in memory so it can be restored if necessary
     */
    public static void saveCurrentLayout(DwgSet dwgSet)
    {
        dwgSet.saveCurrentSet();
        return;
    }
    
    /** restore current layout after a failed operation
     */
    public static void restoreCurrentLayout(DwgSet dwgSet)
    {
        dwgSet.restoreSavedSet();
        return;
    }

    /** do a save or drop (true if the layout op is cancelled, false to continue)
     */
    public static boolean doSaveOrDropDirtyLayout(DwgSet dwgSet, 
                                                  JFrame aWorkflowFrame,
                                                  MainCanvas aMainCanvas)
    {
        boolean isCancelled = false;
        
        // A clean layout never prompts and never cancels.
        if (aMainCanvas.getIsLayoutDirty()) {
           switch (isWantToSave(aWorkflowFrame, aMainCanvas)) {
                //dialog closed do cancel
                case JOptionPane.CLOSED_OPTION:
                    isCancelled = true;
                    break;
                //save 'd do it
                case JOptionPane.YES_OPTION:
                    doSaveLayout(dwgSet, aWorkflowFrame, aMainCanvas);
                    isCancelled = aMainCanvas.getIsLayoutDirty();
                    break;
                //cancel do cancel
                case JOptionPane.CANCEL_OPTION:
                    isCancelled = true;
                    break;
                //no do nothing (drop)
                default:
                    // NO_OPTION lands here: the edits are dropped and the operation continues.
                    break;
            }
        }
        return isCancelled;
    }
  
    /** confirm w/user about save...
    */
    public static int isWantToSave(JFrame aWorkflowFrame, MainCanvas aMainCanvas)
    {
        String saveMsg = "Do you want to submit changes to database before proceeding?";  
        String saveMsgTitle = "";
        // The dialog always overwrites this. Without isCanCancel there is no Cancel button, but
        // closing the dialog still yields CLOSED_OPTION, which the caller treats as cancel.
        int    theChoice = -1;
        //-- give user a choice with cancel if allowed
        if (MainCanvas.isCanCancel) {
            theChoice = JOptionPane.showConfirmDialog(aWorkflowFrame,
                                    saveMsg,
                                    saveMsgTitle,
                                    JOptionPane.YES_NO_CANCEL_OPTION);
            
        } else {
            theChoice = JOptionPane.showConfirmDialog(aWorkflowFrame,
                                    saveMsg,
                                    saveMsgTitle,
                                    JOptionPane.YES_NO_OPTION);
        }
        return theChoice;
    }

  
    /** Pick a layout title and description via the property dialog
     */
    public static boolean pickTitle(StringBuffer newName, DwgSet dwgSet, MainCanvas aMainCanvas, JFrame aWorkflowFrame, StringBuffer newDescription)
    {
        boolean hasName = true;
        // Clear both buffers so a retry in the doNewLayout loop does not append to the previous
        // attempt.
        newName.setLength(0);
        newDescription.setLength(0);
        String proposedSetName = "";
        String proposedSetDescription = "";

        // propertiesHm is read as soon as the ProcessFlowProperty constructor returns, so NAME and
        // DESCRIPTION must be in it by then.
        HashMap  propertiesHm = new java.util.HashMap();
        //the dialog fills propertiesHm
        new ProcessFlowProperty(aWorkflowFrame, -1,
                                false,  propertiesHm, aMainCanvas);         
        proposedSetName = (propertiesHm.get("NAME") != null) ? propertiesHm.get("NAME").toString() : "";
        proposedSetDescription = (propertiesHm.get("DESCRIPTION") != null) ? propertiesHm.get("DESCRIPTION").toString() : "";

        // A missing or empty NAME counts as cancel; both buffers then stay empty and the
        // description is ignored.
        if ((proposedSetName == null) || (proposedSetName.length() == 0)) {
            // cancel case...
            hasName = false;
        } else {
            newName.append(proposedSetName);
            newDescription.append(proposedSetDescription);
        }
        return hasName; 
    }

  /** Write the layout to the db
   */
    public static boolean doSubmitLayoutToDB(DwgSet dwgSet, MainCanvas aMainCanvas, JFrame aWorkflowFrame)
    { 
        boolean saveWasOk = false;        
        String lDwgName = dwgSet.getSetName();
        
        // A set without a name is never written and the submit reports failure.
        if ((lDwgName != null) && (lDwgName.length() > 0)) {
            StringBuffer errorMessages = new StringBuffer();
            saveWasOk = WorkFlowDBManager.doLayoutWrite(dwgSet, errorMessages);
            if (!saveWasOk) {
                String errorMsg = errorMessages.toString();
                Logger.error(CLASS_ID, "doSubmitLayoutToDB fail", null);
                String saveAlertTitle = "WARNING";
 
                String popupMessage = "";
                WorkFlowDBAccess dbAccess =new WorkFlowDBAccess();
                // Messages from the write take precedence; otherwise a non-empty
                // PropertyEditor.external_error shows the db_down message and is cleared. With
                // neither, the failure is only logged.
                if ((errorMsg != null) && (errorMsg.length() > 0)) {
                    popupMessage = errorMsg;
                    JOptionPane.showMessageDialog(aWorkflowFrame, 
                                                popupMessage,
                                                saveAlertTitle,
                                                JOptionPane.WARNING_MESSAGE);
                }
                else if ((PropertyEditor.external_error != null) && (PropertyEditor.external_error.length() > 0)) {
                    popupMessage = dbAccess.getErrorMessage("db_down");
                    JOptionPane.showMessageDialog(aWorkflowFrame, 
                                                popupMessage,
                                                saveAlertTitle,
                                                JOptionPane.WARNING_MESSAGE);
                    //clear for next pass
                    PropertyEditor.external_error = "";
                }
            }
        }
        return saveWasOk;
    }


  /** get updated layout list
   */
    public static void doRetrieveLayoutListFromDBS(HashMap aList, MainCanvas aMainCanvas)
    {
        (new NewSaveGetLayout()).doRetrieveLayoutListFromDB(aList, aMainCanvas);
        return;
    }
    
    /** retrieve the layout list from the db
    */
   public
   void doRetrieveLayoutListFromDB(HashMap aList, MainCanvas aMainCanvas)
   {            
       // Cleared first, so a failed read leaves the list empty; the canvas list is rebuilt only on
       // success.
       aList.clear();
       
       if (WorkFlowDBManager.doLayoutList(aList)) 
       {
           aMainCanvas.buildLayoutList(true);
       }
       else {
           Logger.error(CLASS_ID, "Error Reading Layout from db...", null);
       }
       return;
   }
   

  /** Read the layout from the db
   */
    public static boolean doRetrieveLayoutFromDBS(int aLayoutId, String aName, DwgSet dwgSet)
    {
        // The instance holds no state, so a fresh object per call is enough.
        return (new NewSaveGetLayout()).doRetrieveLayoutFromDB(aLayoutId, aName, dwgSet);
    }
    
  /** Read the layout from the db into the given set
   */
    public boolean doRetrieveLayoutFromDB(int aLayoutId, String aName, DwgSet dwgSet)
    { 
        boolean isReadOk = false;
        // The set is emptied before reading; the caller restores the snapshot on failure.
        dwgSet.clearDwgSet();
        
        isReadOk = WorkFlowDBManager.doLayoutRead(aLayoutId, dwgSet);
        if (!isReadOk) {
            Logger.error(CLASS_ID, "Error Reading Layout from db...", null);
        } else {
            // The id comes from the argument (42 becomes "42") and the name from the caller, not
            // from the read.
            dwgSet.setSetId(aLayoutId + "");
            dwgSet.setSetName(aName);
            // The description comes from the list the flow was picked from, so that Submit, which
            // writes the flow's row again, keeps it.
            ArrayList listed = WorkFlowDBIO.findAl("LAYOUT_LIST", dwgSet.getMainCanvas().getLayoutListHm(), "PROCESS_FLOW_ID", "" + aLayoutId);
            if (listed.size() > 0)
                dwgSet.setSetDescription((String) ((HashMap) listed.get(0)).get("DESCRIPTION"));
            dwgSet.updateStatusOfSet();
        }
        return isReadOk;
    }
  
}
