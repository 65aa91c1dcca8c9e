package com.fendatix.workflow.ui;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.UIManager;

import sun.reflect.ReflectionFactory;

/**
 * A try of the designer behind the licence check (needs a display, e.g. Xvfb): TestController
 * starts the Controller from the designer's config with the values the check would have let
 * through and builds the H2 database, the Controller goes to the designer's dispatcher, and the
 * designer starts as WorkFlow does after its bootstrap: its login form, then, once signed on, its
 * own startUpUserInterface opens the main window (MainCanvas). Sign on as SYSTEMI / systemi
 * (enterprise SYSTEMI); the login map is printed. Argument: the designer home, whose images and
 * messages and user guide the forms show (default: the shipped one, seen from the checkout's root).
 */
public class DesignerTry {

    /** The designer's config, a class-path resource (its licence keys come from TestController). */
    static final String CONFIG = "designer/config.xml";

    /** The shipped designer home, seen from the checkout's root. */
    static final String HOME = "002_fendatix/src/main/resources/designer/";

    public static void main(String[] args) throws Exception {
        final WorkFlow workFlow = open(args.length > 0 ? args[0] : HOME);
        WorkFlow.login.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                System.out.println("Login " + e.getNewValue() + ": " + WorkFlow.loginHm);
            }
        });
    }

    /**
     * The designer on the test Controller, up to its login form. WorkFlow's constructor would start
     * a Controller of its own from the unsigned config, so the WorkFlow is made without it (as
     * deserialization makes an object) and does the rest itself: the look and feel its constructor
     * sets, the values bootstrap reads (SetupMgrPrefs.txt's server), then its doLogin.
     */
    static WorkFlow open(String home) throws Exception {
        Controller controller = TestController.start(CONFIG);
        WorkFlowDispatcher.controller = controller;
        controller.getPrivateProperties().setProperty("PROCESSFLOW_IMAGEPATH", home + "images/");
        controller.getPrivateProperties().setProperty("PROCESSFLOW_PROPERTYPATH", home + "properties");
        controller.getPrivateProperties().setProperty("PROCESSFLOW_HELP_DOC_PATH", home + "help/userguide.html");
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        WorkFlow.setServerName("localhost");
        WorkFlow.setPortNum("9922");
        WorkFlow.setDbUrl(TestController.DBURL);
        WorkFlow workFlow = (WorkFlow) ReflectionFactory.getReflectionFactory()
            .newConstructorForSerialization(WorkFlow.class, Object.class.getDeclaredConstructor()).newInstance();
        WorkFlow.thisWorkFlow = workFlow;
        workFlow.doLogin(null, false);
        return workFlow;
    }
}
