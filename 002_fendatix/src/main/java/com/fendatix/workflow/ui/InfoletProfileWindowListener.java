package com.fendatix.workflow.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * InfoletProfileWindowListener.java is the adapter used to listen to the 'x'
 *     event onclicking the top-right 'x' button of the dialog
 */
class InfoletProfileWindowListener extends WindowAdapter {
    private final InfoletProfile dlg;
    
    InfoletProfileWindowListener(InfoletProfile dlg) {
        this.dlg = dlg;
    }
    
    /**
     * overiden windowClosing to catch the 'x' event of Dialog
     * @param we WindowEvent
     */    
    public void windowClosing(WindowEvent we) {
        // Closing with the window's close button reports the dialog's data as not valid.
        dlg.firePropertyChangeDataValid(false);
    }
    
}
