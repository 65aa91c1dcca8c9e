package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 
 * <i> CLASS: <b>UtilsWF</b></i> <br/>
 * <br/>
 */
public class UtilsWF extends WorkFlowDBAccess {

    protected final String CLASS_ID = "UtilsWF";

    /**
     * Once set, doUserMessage shows nothing more. It is public, so other code can reset it.
     */
    public static boolean oneTimeMsgDone = false;

    /**
     * CONSTANTS
     */

    static final String USER_MSG_CHAN_NOT_AVAIL = "EVENT_CHAN_NOT_AVAIL";

    public UtilsWF() {
        f = new JFrame();
    }

    /**
     * Tells whether the value stored under the key parses to an integer greater than zero.
     * 
     * @param data
     * @param key
     * @return
     */
    public static boolean isValueGTzero(HashMap data, String key) {
        boolean ret = false;
        // A missing key, null, non-numeric text or a non-String value all yield false.
        try {
            String val = (String) data.get(key);
            int iVal = Integer.parseInt(val);
            ret = iVal > 0;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Stores the message and error code 1 into data when the check failed.
     * 
     * @param checkResult
     * @param data
     * @param existingMsg
     */
    static public void storeErrorMessage(boolean checkResult, HashMap data, String existingMsg) {
        // A passing check leaves any existing error entries untouched.
        if (checkResult == false) {
            data.put("ERROR_MESSAGE", existingMsg);
            data.put("ERROR_CODE", "1");
        }
        return;
    }

    /**
     * METHOD: moveErrorMessage
     * 
     * @param from
     * @param to
     */
    public static void moveErrorMessage(HashMap from, HashMap to) {
        // Absent keys are copied as null values into the target.
        to.put("ERROR_MESSAGE", (String) from.get("ERROR_MESSAGE"));
        to.put("ERROR_CODE", (String) from.get("ERROR_CODE"));
    }

    /**
     * Tells whether the running Java version contains "1.5".
     * 
     * @return
     */
    static public boolean needLessPad() {
        String cv = "UtilsWF";
        boolean ret = false;
        try {
            String jv = System.getProperty("java.version");
            // This is a substring test, so "1.5.0_22" and also "11.5.1" both count.
            if (jv != null && jv.indexOf("1.5") >= 0) {
                ret = true;
            }
        } catch (Exception e) {
            Logger.error(cv, "exception : " + e, e);
        }
        return ret;
    }

    static public void doUserMessage(String msg) {
        if (oneTimeMsgDone == false) {
            // Each call builds a new UtilsWF, and with it a new parent frame.
            new UtilsWF().doUserMessageX(msg);
            oneTimeMsgDone = true;
        }
    }

    public void doUserMessageX(String msg) {
        String title = "ProcessFlow Message";
        JOptionPaneWF pane = new JOptionPaneWF(this);
        pane.setMessage(getErrorMessage(msg));
        pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
        JDialog dialog = pane.createDialog(f, title);
        dialog.setVisible(true);
        dialog.dispose();
    }

    public static class JOptionPaneWF extends JOptionPane {
        private final UtilsWF outerObject;

        public JOptionPaneWF(UtilsWF outerObject) {
            this.outerObject = outerObject;
        }

        public int getMaxCharactersPerLineCount() {
            // JOptionPane uses this value to wrap long string messages shown by an instance of
            // this pane.
            return 30;
        }
    }

} // end of class
