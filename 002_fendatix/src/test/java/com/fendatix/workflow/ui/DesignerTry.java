package com.fendatix.workflow.ui;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

/**
 * A try of the designer behind the licence check (needs a display, e.g. Xvfb): TestController
 * starts the Controller from the designer's config with the values the check would have let
 * through and builds the H2 database, the Controller goes to the designer's dispatcher, and the
 * designer's first window, the login form, comes up on it. Sign on as SYSTEMI / systemi
 * (enterprise SYSTEMI); the login map is printed. Argument: the designer home, whose images and
 * messages the form shows (default: the shipped one, seen from the checkout's root).
 */
public class DesignerTry {

    /** The designer's config, a class-path resource (its licence keys come from TestController). */
    static final String CONFIG = "designer/config.xml";

    public static void main(String[] args) throws Exception {
        String home = args.length > 0 ? args[0] : "002_fendatix/src/main/resources/designer/";
        Controller controller = TestController.start(CONFIG);
        WorkFlowDispatcher.controller = controller;
        controller.getPrivateProperties().setProperty("PROCESSFLOW_IMAGEPATH", home + "images/");
        controller.getPrivateProperties().setProperty("PROCESSFLOW_PROPERTYPATH", home + "properties");
        final HashMap login = new HashMap();
        login.put("SERVER_NAME", "localhost");
        login.put("DB_URL", TestController.DBURL);
        new LoginForm(login).addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                System.out.println("Login " + e.getNewValue() + ": " + login);
            }
        });
    }
}
