/*
 * Holds a layout name and an item number behind getters; the constructor logs a debug message and
 * fills both with fixed test values, and no other code here changes them.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import javax.swing.JFrame;

public class Importer  
{
    protected static String CLASS_ID = "Importer";
    protected String layoutName = "";
    protected int layoutItem = 0;
    protected JFrame frame = null;

    public Importer() {
       Logger.debug(CLASS_ID, "Starting Importer...", null);

       layoutName = "This is a test imported layout";
       layoutItem = 123456;
    } 

    public String getLayoutName() {
       return layoutName;
    }

    public int getLayoutItem() {
       return layoutItem;
    }
}
