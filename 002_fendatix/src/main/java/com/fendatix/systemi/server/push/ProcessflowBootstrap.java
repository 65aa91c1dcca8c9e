/*
 * Assembles the startup XML document as one string. getData appends a fixed build-version block,
 * then the DBPASSWD element built from Controller properties, then the lines of keys/license.xml
 * and keys/key.pub under the working directory, each wrapped in its own tag. The password, license
 * and key steps log and return an empty string when they fail, and getData then drops everything
 * built so far and returns an empty string as well. A static initializer picks the platform and
 * path separator from the OS name before any instance is used, and both file readers share the
 * inputLine field as their loop variable.
 */
package com.fendatix.systemi.server.push;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.StringFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/* ************************************************************************************************
   Builds the startup XML holding the build version, the database password,
   the license file and the public key file:
   <?xml version="1.0"?>
   <PFSTARTUPINFO>
   <BUILDVERSION>
   <VERSION>...</VERSION>
   <SUB_RELEASE>...</SUB_RELEASE>
   <BUILD>...</BUILD>
   </BUILDVERSION>
   <DBPASSWD>
   <PROPERTY NAME="DBPASSWD" ...>...</PROPERTY>
   </DBPASSWD>
   <LICENSE>
      ...
   </LICENSE>
   <PUBLICKEY>
      ...
   </PUBLICKEY>
   </PFSTARTUPINFO>
*************************************************************************************************** */

class ProcessflowBootstrap {
  /**
   * Read from user.dir when each instance is built; both key file paths are resolved beneath this
   * directory.
   */
  protected String home = System.getProperty("user.dir");
  /**
   * Holds the latest line read by getLicense or getPublicKey; once either read loop ends it is
   * null.
   */
  protected String inputLine = null;
  private static final String CLASS_ID = "ProcessflowBootstrap";
  protected static String platform = null;
  public static String PLATFORM_WINDOWS = "WINDOWS";
  public static String PLATFORM_SUNOS = "SunOs";
  public static String slash = null;
  public Controller controller;
  static {
    // Only the first three characters of os.name are checked: any name starting with Win, in any
    // case, selects a backslash, and every other OS is labelled SunOs and uses a forward slash.
    String os = System.getProperties().getProperty("os.name").substring(0,3);
    if (os.equalsIgnoreCase("Win")) {
        platform = PLATFORM_WINDOWS;
        slash = "\\";
    } else {
        platform = PLATFORM_SUNOS;
        slash = "/";
    }
  }

  public String obfuscateString(String inString) {
    return new StringFormat().format(inString);
  }

  /**
   * Sections are appended in a fixed order, so the output follows the layout in the class comment.
   * An empty return means the password, license or key section failed, and no partial document is
   * ever returned.
   */
  protected String getData() {
    StringBuffer result = new StringBuffer(2000);
    StringBuffer pass = null;
    StringBuffer key = null;
    StringBuffer publicKey = null;
    result.append("<?xml version=\"1.0\"?>\n");
    result.append("<PFSTARTUPINFO>\n");
    result.append("<BUILDVERSION>\n");
    result.append(getVersion());
    result.append(getSubRelease());
    result.append(getBuild());
    result.append("</BUILDVERSION>\n");

    String pstr = getPass();
    if(pstr.equals("")) return "";
    result.append(pstr);

    String lstr = getLicense();
    if(lstr.equals("")) return "";
    result.append(lstr);

    String kstr = getPublicKey();
    if(kstr.equals("")) return "";
    result.append(kstr);

    result.append("</PFSTARTUPINFO>\n");

    return result.toString();
  }

  private String getVersion() {
    return "<VERSION>3</VERSION>\n";
  }

  private String getSubRelease() {
    return "<SUB_RELEASE>7.0</SUB_RELEASE>\n";
  }

  private String getBuild() {
    String fullBuildInfo = "1101.125 : 2007/02/09 07:29:00 ";
    // Only the text before the space that precedes the first colon is kept: for "A : B" the colon
    // is at index 2, and substring(0, 1) yields "A".
    int index = fullBuildInfo.indexOf(':');
    String build = "<BUILD>" +
      fullBuildInfo.substring(0, index - 1) + "</BUILD>\n";
    return build;
  }

  private String getPass() {
    StringBuffer pass = new StringBuffer(100);
    String password = null;
    String format = null;
    try {
      password = Controller.getProperty("DBPASSWD");
      format = Controller.getEncode();

      if ( format != null ) {
        pass.append("<DBPASSWD>\n");
        pass.append("<PROPERTY NAME=\"DBPASSWD\" ENCODED=\"");
        pass.append(format);
        pass.append("\">");
        pass.append(obfuscateString(password));
        pass.append("</PROPERTY>");
        pass.append("\n</DBPASSWD>\n");
      } else {
        pass.append("<DBPASSWD>\n");
        pass.append("<PROPERTY NAME=\"DBPASSWD\" ");
        pass.append(">");
        pass.append(password.toString());
        pass.append("</PROPERTY>");
        pass.append("\n</DBPASSWD>\n");
      }

    } catch( NullPointerException e ) {
        Logger.error(CLASS_ID, "DBPASSWD property missing from the config files.", e);
        return "";
    }
    return pass.toString();
  }
  private String getLicense() {
    String filename = home + slash + "keys" + slash + "license.xml";
    StringBuffer buf = new StringBuffer(1000);
    File file = null;
    BufferedReader reader = null;
    try{
      file = new File(filename);
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      buf.append("<LICENSE>\n");
      // Each line gets a newline appended, so the file's line structure is kept inside the LICENSE
      // element.
      while((inputLine = reader.readLine())!= null){
        buf.append(inputLine+"\n");
      }
      buf.append("</LICENSE>\n");
    }catch(FileNotFoundException e){
      Logger.error(CLASS_ID, "Unable to open the file license.xml", e);
      return "";
    }catch(IOException e){
      Logger.error(CLASS_ID, "Error in processing the license.xml", e);
      return "";
    }
    return buf.toString();
  }
  private String getPublicKey() {
    String filename = home + slash + "keys" + slash + "key.pub";
    StringBuffer buf = new StringBuffer(500);
    File file = null;
    BufferedReader reader = null;
    try{
      file = new File(filename);
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      buf.append("<PUBLICKEY>\n");
      while((inputLine = reader.readLine())!= null){
         buf.append(inputLine+"\n");
      }
      buf.append("</PUBLICKEY>\n");
    }catch(FileNotFoundException e){
      Logger.error(CLASS_ID, "Unable to open the file key.pub", e);
      return "";
    }catch(IOException e){
      Logger.error(CLASS_ID, "Error in processing the key.pub", e);
      return "";
    }
    return buf.toString();
  }
}
