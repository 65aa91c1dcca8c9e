/*
 * Shows selected configuration values on the offline workbench page. producePageData first adds
 * the Status fields to the page. It then reads the file named by Controller's config file path,
 * picking quoted values from lines that mention ENTITY and one of ER_PROPS. Finally it builds one
 * table row per ER_PROPS entry, each with a localized name, a value and a tooltip.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.server.common.Controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * servlet to view some properties of the application configuration and status in offline mode
 */
public class Workbench extends  OfflineBaseFormProcessor implements Constants {

  private static final String CLASS_ID = "Workbench";
  /**
   * This order sets the row order on the page, and each name is also the key for the resource
   * messages "<name>" and "tooltip.<name>".
   */
  public static final String[] ER_PROPS = {"server_host", "server_port", "secure", "ws_servlet", "user_home", "user_name", "enterprise"};

  protected HashMap producePageData() {
    Status status = Status.getStatus(this);
    HashMap homePageData = new HashMap();
    homePageData.put("WB_ON", "_on");
    status.populateToPage(homePageData);
    Controller controller = Controller.getThis();
    String configFilename = controller.getConfigFile();
    Logger.debug(CLASS_ID, "Config file :" + configFilename, null);
    HashMap ermap = readConfigFile(configFilename);
    // Only an empty port becomes "80"; a port absent from the file stays null.
    if ("".equals(ermap.get("server_port"))) {
      ermap.put("server_port", "80");
    }
    getConfigProperties(homePageData, ermap);
    return homePageData;
  }

  private HashMap readConfigFile(String filename) {
    HashMap erMap = new HashMap();
    File f = new File(filename);
    // A missing file yields an empty map, so every row shows no value and secure shows No.
    if (f.exists()) {
      Logger.debug(CLASS_ID, "File exists.", null);
      BufferedReader in = null;
      try {
        in = new BufferedReader(new FileReader(f));
        String line = null;
        while ((line = in.readLine()) != null) {
          // Both tests use > 0, so a match at column 0 is ignored. For a line such as <!ENTITY
          // server_host "value"> the text between the first and last double quote, value, is
          // stored. One line fills every property whose name it contains.
          if (line != null && line.indexOf("ENTITY") > 0) {
            Logger.debug(CLASS_ID, "line :" + line, null);
            for (int i = 0; i < ER_PROPS.length; i++) {
              if (line.indexOf(ER_PROPS[i]) > 0) {
                int firstQuote = line.indexOf('"');
                int nextQuote = line.lastIndexOf('"');
                if (firstQuote > 0 && nextQuote > 0 && (firstQuote < nextQuote)) {
                  String propertyValue = line.substring(firstQuote + 1, nextQuote);
                  erMap.put(ER_PROPS[i], propertyValue);
                }
              }
            }
          }
        }
      } catch (FileNotFoundException fnfe) {
        Logger.error(CLASS_ID, "Config file not found. " + fnfe.getMessage(), null);
      } catch (IOException ioe) {
        Logger.error(CLASS_ID, "IO Exception. " + ioe.getMessage(), null);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException ioe) {
            //ignore
          }
        }
      }
    }
    Logger.debug(CLASS_ID, "PARAMETERS HM :" + erMap, null);
    return erMap;
  }

  private void getConfigProperties(HashMap page, HashMap erMap) {
    List erProperties = new ArrayList();
    for (int i = 0; i < ER_PROPS.length; i++) {
      HashMap propsMap = new HashMap();
      propsMap.put("NAME", getResourceMsg(ER_PROPS[i]));
      if ("secure".equals(ER_PROPS[i])) {
        // Only "s", in either case, shows Yes; any other value, or none, shows No.
        if ("s".equalsIgnoreCase((String) erMap.get(ER_PROPS[i]))) {
          propsMap.put("VALUE", "Yes");
        }  else {
          propsMap.put("VALUE", "No");
        }
      } else {
        propsMap.put("VALUE", erMap.get(ER_PROPS[i]));
      }
      propsMap.put("tooltip", getResourceMsg("tooltip." + ER_PROPS[i]));

      triggerRowColor(propsMap);
      erProperties.add(propsMap);
    }
    page.put("properties", erProperties);
  }

  protected HashMap validateFormData() {
    return null;
  }

  protected String getTemplateName() {
    return "offline_workbench.htmp";
  }
  /**
   * returns URL to redirect from this servlet
   * page dependent func
   * @return String
   */
  protected String getSubmitPage() {
    return null;
  }

  protected String getCancelPage() {
    return null;
  }

  protected boolean isLoginForm() {
    return true;
  }

}
