package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

/**
 * Sets up the Controller of the designer from the config file named first on the command line,
 * in the same order as the servlet Dispatcher does, and shuts it down again.
 */
public class WorkFlowDispatcher {
  private static final String CLASS_ID = "WorkFlowDispatcher";
  static Controller controller = null;	// package access: tests hand in the Controller that TestController started

  /**
   * @param args the command line of WorkFlow; args[0] is the Controller config file. The other
   * arguments belong to WorkFlow.bootstrap and are ignored by the Controller.
   */
  public WorkFlowDispatcher(String[] args) {
    controller = new Controller();
    // Registered before init so code running inside init can reach it through Controller.getThis().
    Controller.setThis(controller);
    controller.init(args);
    Logger.debug(CLASS_ID, "Controller initialized.", null);
  }

  public static Controller getController() {
    return controller;
  }

  public void destroy() {
    if (controller != null)
      controller.destroy();
  }
}
