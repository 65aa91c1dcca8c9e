/*
 * Opens the type-specific edit form for one drawing object and applies or discards the changes
 * when the form reports back. The constructor marks the object as being edited and keeps a copy of
 * its internal properties in ipSave. It then picks a WorkFlowDBAccess subclass by the object's
 * sub-type and listens to it before starting the form. When the form fires
 * ObjectModifiedByUserChangedProperty, finishPropertyEditor either saves through WorkFlowDBManager
 * or restores ipSave, then clears the editing flag and disposes the form. A failed save leaves the
 * form open.
 */
package com.fendatix.workflow.ui;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * This class displays property editor. A WorkflowDBAccess provides the
 * properties of the widget
 * 
 */
public class PropertyEditor implements PropertyChangeListener {

    protected String CLASS_ID = "PropertyEditor";

    /**
     * Holds the object's id, not its index; finishPropertyEditor looks the index up again from
     * this id.
     */
    protected int id = -1;

    protected DwgSet dwgSet = null;

    protected WorkFlowDBAccess wfdba = null;

    /**
     * Shallow copy of the object's internal properties taken before editing, restored on cancel
     * and on an unsupported sub-type.
     */
    protected HashMap ipSave = null;

    /**
     * For Property editor actions
     */
    public static final int SUBMIT = 1;

    public static final int CANCEL = 2;

    public static final int CLOSE = 3;

    protected int action = CANCEL;

    /**
     * For subscribers actions
     */
    public static final int ADD = 1;

    public static final int REMOVE = 2;

    /**
     * Error key that finishPropertyEditor looks up with getErrorMessage when the object has no
     * ERROR_MESSAGE, then resets to empty; being static, every editor shares it.
     */
    public static String external_error = "";

    public static final String DB_DOWN = "db_down";

    public PropertyEditor() {
    }

    /**
     * Constructor for generating a property editor based on object type and
     * sub-type
     * 
     * @param selectedObjectId
     *            index of the selected object in the set
     * @param dwgSet
     *            DwgSet of the process flow
     */
    public PropertyEditor(int selectedObjectId, DwgSet dwgSet) {
        this.dwgSet = dwgSet;
        int id = selectedObjectId;
        DwgSet set = dwgSet;
        // The argument is an index into the set, while this.id below keeps the object's id.
        DwgObject dwgObject = set.getObjectAtIndex(id);
        dwgObject.setIsEditing(true);
        this.id = dwgObject.getObjectId();
        // The copy is taken before the edits below, so the ACTION_NAME, METRIC_NAME and ALERT_NAME
        // entries added to ip are not in ipSave.
        ipSave = new HashMap(dwgObject.getInternalProperties());
        HashMap ip = dwgObject.getInternalProperties();
        if (dwgObject.getType() == 70) {
            ip.put("ACTION_NAME", ip.get("OBJECT_LABEL"));
        }
        int type = dwgObject.getTypeSub();
        // The sub-type picks the form, and each form receives the object's own ip map rather than
        // the copy; sub-type 30 first prepares the wire through ProcessDBWireWF.
        switch (type) {
        case 30:
            ProcessDBWireWF.prepareWireForEdit(ip, dwgObject, set);
            wfdba = new ActionAssignTo(ip);
            break;
        case 50:
            ip.put("METRIC_NAME", ip.get("OBJECT_LABEL"));
            wfdba = new InfoletProfile(ip);
            break;
        case 61:
            ip.put("ALERT_NAME", ip.get("OBJECT_LABEL"));
            wfdba = new DefineCondition(ip);
            break;
        case 62:
            ip.put("ALERT_NAME", ip.get("OBJECT_LABEL"));
            wfdba = new DefineConditionEscalation(ip);
            break;
        case 71:
            wfdba = new EditActionEmail(ip);
            break;
        case 74:
            wfdba = new EditActionSP(ip);
            break;
        case 75:
            wfdba = new EditActionShell(ip);
            break;
        case 78:
            wfdba = new EditActionMetric(ip);
            break;
        case 79:
            wfdba = new EditActionEmailTemplate(ip);
            break;
        default:
            // Restores the saved properties and clears the editing flag before throwing, so an
            // unsupported sub-type leaves the object as it was.
            dwgObject.setInternalProperties(ipSave);
            dwgObject.setIsEditing(false);
            throw new IllegalArgumentException("Unsupported object sub-type: " + type);
        }
        // The listener is registered before startForm so an event fired by the form reaches this
        // editor.
        wfdba.addPropertyChangeListener(this);
        wfdba.startForm();
    }

    /**
     * Listen for property change
     * 
     * @param e
     *            PropertyChangeEvent is a event
     */
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName() == "ObjectModifiedByUserChangedProperty") {
            // The event's new value is a Boolean telling whether the user's changes are to be
            // saved.
            finishPropertyEditor(((Boolean) e.getNewValue()).booleanValue());
        }
    }

    /**
     * Close if no changes are done or saved.
     * 
     * @param isSaveRequired
     *            if save is required
     */
    public void finishPropertyEditor(boolean isSaveRequired) {
        wfdba.getProperties();
        DwgObject dwgObject = dwgSet.getObjectAtIndex(dwgSet
                .getObjectIndexFromId(id));
        boolean moveOn = false;
        if (isSaveRequired) {
            // On a successful create-or-edit the label is refreshed from OBJECT_LABEL and the
            // object is marked as stored in the database.
            if (WorkFlowDBManager.doObject(WorkFlowDBManager.OP_CREATE_OR_EDIT,
                    dwgObject, true, dwgSet)) {
                dwgObject.setLabel((String) dwgObject
                        .getInternalProperties().get("OBJECT_LABEL"));
                dwgObject.setIsCreatedInDatabase(true);
                moveOn = true;
            } else {
                Window p = wfdba.getWindow();
                String externalError = (String) dwgObject
                        .getInternalProperties().get("ERROR_MESSAGE");
                String message = "";
                // The message is chosen in order: the object's own ERROR_MESSAGE shown as is, then
                // the external_error key shown as a warning, then the generic unexpected_error
                // text.
                if (externalError != null && externalError.length() != 0) {
                    JOptionPane.showMessageDialog(p, externalError, message,
                            JOptionPane.ERROR_MESSAGE);
                } else if (external_error != null
                        && external_error.length() > 0) {
                    JOptionPane.showMessageDialog(p, wfdba
                            .getErrorMessage(external_error), message,
                            JOptionPane.WARNING_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(p, wfdba
                            .getErrorMessage("unexpected_error"), message,
                            JOptionPane.ERROR_MESSAGE);
                }
                external_error = "";
            }
        }
        // A failed save skips this block, so the object stays in editing mode and the form stays
        // open for another try; a cancel restores ipSave before closing.
        if (moveOn || !isSaveRequired) {
            if (!isSaveRequired) {
                dwgObject.setInternalProperties(ipSave);
            }
            dwgObject.setIsEditing(false);

            wfdba.disposeForm();
            // The set's status is refreshed after each close, whether the changes were saved or
            // discarded.
            dwgSet.updateStatusOfSet();
        }
    }

    /**
     * Bring the editor to front
     */
    public void bringWindowToFront() {
        wfdba.getWindow().toFront();
    }
}
