/*
 * Builds and checks a corporate registration form. producePageData fills the session map with
 * required-field markers, a default alert, and option lists read from four text files.
 * validateFormData reads the submitted parameters and marks empty required fields or placeholder
 * state and country choices. If nothing is marked, it hands the request to Createcorpregister.
 * Unless that yields a null result, it puts the submitted values and selections back into the map
 * so the template can show the form again. validateFormData depends on the raw option vectors that
 * producePageData stored in the session map.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class Getcorpregister extends BaseFormProcessor
{
  public Getcorpregister()
  {
    setPopup(true);
  }
  /**
   * Every required field starts marked with "*" so a first visit shows all of them as needed. The
   * opening alert explains the red marking, and the sendme box starts checked.
   */
  HashMap producePageData() {
    HashMap dataMap = getSessionData();

    for (int i = 0; i < si_relationships.length; i++)
      dataMap.put(si_relationships[i] + "_err", "*");

    dataMap.put("x_state_err", "*");
    dataMap.put("x_country_err", "*");
    dataMap.put("x_sendme_check", "checked");
    dataMap.put(".err_alert","Please fill out the registration info. below. Fields marked in  <font color=\"#FF0000\"> red </font> are required. </font>");

    // Each label read from a file serves as both the option text and its submitted value. The
    // entry "x_state" holds the text and "val" holds the value.
    Vector stateNames = readit("/systemi/current/Systemi/Resource/Text/states.txt");

    Vector statevector = new Vector();

    for (int i = 0; i < stateNames.size(); i++) {
      HashMap al = new HashMap();

      al.put("x_state", stateNames.elementAt(i));
      al.put("val", stateNames.elementAt(i));
      statevector.add(al);
    }

    // The template receives each list as an array of maps, one map per option, under a "list_"
    // key.
    HashMap[] tempAl = new HashMap[statevector.size()];
    statevector.copyInto(tempAl);
    dataMap.put("list_x_state", tempAl);

    Vector countryNames = readit("/systemi/current/Systemi/Resource/Text/country.txt");
    Vector countryvector = new Vector();

    for (int i = 0; i < countryNames.size(); i++) {
      HashMap al = new HashMap();

      al.put("x_country", countryNames.elementAt(i));
      al.put("val", countryNames.elementAt(i));
      countryvector.add(al);
    }

    tempAl = new HashMap[countryvector.size()];
    countryvector.copyInto(tempAl);
    dataMap.put("list_x_country", tempAl);

    Vector hearNames = readit("/systemi/current/Systemi/Resource/Text/hear.txt");
    Vector hearvector = new Vector();

    for (int i = 0; i < hearNames.size(); i++) {
      HashMap al = new HashMap();

      al.put("x_hear", hearNames.elementAt(i));
      al.put("val", hearNames.elementAt(i));
      hearvector.add(al);
    }

    tempAl = new HashMap[hearvector.size()];
    hearvector.copyInto(tempAl);
    dataMap.put("list_x_hear", tempAl);

    Vector involveNames = readit("/systemi/current/Systemi/Resource/Text/involve.txt");
    Vector involvevector = new Vector();

    for (int i = 0; i < involveNames.size(); i++) {
      HashMap al = new HashMap();

      al.put("x_involve", involveNames.elementAt(i));
      al.put("val", involveNames.elementAt(i));
      involvevector.add(al);
    }

    tempAl = new HashMap[involvevector.size()];
    involvevector.copyInto(tempAl);
    dataMap.put("list_x_involve", tempAl);

    // The raw label vectors are kept as well, so validateFormData can rebuild the lists with the
    // user's choice marked without reading the files again.
    dataMap.put("statevector", stateNames);

    dataMap.put("countryvector", countryNames);

    dataMap.put("hearvector", hearNames);

    dataMap.put("involvevector", involveNames);

    return dataMap;
  }

  /**
   * A missing or unreadable file does not stop the page, because both exceptions are caught here.
   * A missing file gives an empty vector, which produces an empty option list. If an IOException
   * occurs partway, the lines read so far are kept. For a file with lines A, B, C, D, E the result
   * is [A, C, E].
   */
  public Vector readit(String filename)
  {
    Vector v = new Vector();

    BufferedReader p1 = null;
    try
    {
      p1 = new BufferedReader(new FileReader(filename));

      // keeps every other line; the line following each kept one is skipped
      while (p1.ready())
      {
        v.add(p1.readLine());
        if (p1.ready()) {
          p1.readLine();
        }
      }
      p1.close();
    }
    catch (FileNotFoundException e) {
    }
    catch (IOException e) {
    }
    return v;
  }
  /**
   * Runs on submission. It expects the session map to already hold the four vectors stored by
   * producePageData, because the option loops below call size() on them. Each required, state, and
   * country marker is reset to "*" or "" on every call, so markers from an earlier attempt do not
   * linger.
   */
  HashMap validateFormData() {
    HashMap dataMap = getSessionData();

    boolean errorfound = false;

    Vector statevector = (Vector)dataMap.get("statevector");

    Vector countryvector = (Vector)dataMap.get("countryvector");

    Vector hearvector = (Vector)dataMap.get("hearvector");

    Vector involvevector = (Vector)dataMap.get("involvevector");

    for (int i = 0; i < si_relationships.length; i++) {
      // Only the first value of each parameter is checked, and only an exactly empty string counts
      // as missing. A value of a single space passes.
      if (getStringParameterValues(si_relationships[i])[0].equals("")) {
        errorfound = true;
        dataMap.put(si_relationships[i] + "_err", "*");
      } else {
        dataMap.put(si_relationships[i] + "_err", "");
      }

    }

    // Only the exact text "Select One" counts as an unchosen state or country. The other two lists
    // are not checked.
    if (getStringParameterValues("x_state")[0].equals("Select One")) {
      errorfound = true;
      dataMap.put("x_state_err", "*");
    } else {
      dataMap.put("x_state_err", "");
    }

    if (getStringParameterValues("x_country")[0].equals("Select One")) {
      errorfound = true;
      dataMap.put("x_country_err", "*");
    } else {
      dataMap.put("x_country_err", "");
    }
    // The registration is attempted only when every check passed, using the same request,
    // response, and servlet objects.
    if (!errorfound)
    {
      String result = null;
      boolean fail = false;

      Createcorpregister wc = new Createcorpregister();
      // An exception from serve is logged and leaves fail false. The form is then shown again
      // with a general error message instead of returning null.
      try {
        wc.serve(req, resp, servlet);
        result = wc.getresult();
        // This is the only case that returns null: serve finished without throwing and getresult
        // returned null. The map then keeps only the markers set above.
        if (result == null)
          fail = true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        result = "Registration could not be completed. Please try again later.";
      }

      if (fail) {
        return null;
      }
      // From here the form is filled again so the user sees what they entered. The comment and
      // "used" text areas are copied only when those parameters exist.
      String[] tempStr = getStringParameterValues("x_comments");

      if (tempStr != null) {
        dataMap.put("x_comments", tempStr[0]);
      }

      tempStr = getStringParameterValues("x_used");

      if (tempStr != null) {
        dataMap.put("x_used", tempStr[0]);
      }

      // A checkbox parameter is present only when the box was ticked. A present parameter becomes
      // "checked" and an absent one becomes "", so unticked boxes stay unticked.
      if (getStringParameterValues("x_sendme") != null)
      {
        dataMap.put("x_sendme_check", "checked");
      }
      else {
        dataMap.put("x_sendme_check", "");
      }

      if (getStringParameterValues("x_demo") != null)
      {
        dataMap.put("x_demo_check", "checked");
      }
      else {
        dataMap.put("x_demo_check", "");
      }

      if (getStringParameterValues("x_info") != null)
      {
        dataMap.put("x_info_check", "checked");
      }
      else {
        dataMap.put("x_info_check", "");
      }
      // Each list is rebuilt from the stored labels. Only the option equal to the submitted value
      // gets an extra "_select" entry of "selected". For example, if the labels are [Ohio, Utah]
      // and "Utah" was submitted, only the second map has x_state_select.
      Vector tempvector = new Vector();

      String[] stateSt = getStringParameterValues("x_state");
      for (int i = 0; i < statevector.size(); i++) {
        HashMap al = new HashMap();

        al.put("x_state", statevector.elementAt(i));
        al.put("val", statevector.elementAt(i));

        if (stateSt[0].equals((String)statevector.elementAt(i))) {
          al.put("x_state_select", "selected");
        }
        tempvector.add(al);
      }

      HashMap[] tempAl = new HashMap[tempvector.size()];
      tempvector.copyInto(tempAl);
      dataMap.put("list_x_state", tempAl);

      tempvector = new Vector();
      String[] countrySt = getStringParameterValues("x_country");
      for (int i = 0; i < countryvector.size(); i++) {
        HashMap al = new HashMap();

        al.put("x_country", countryvector.elementAt(i));
        al.put("val", countryvector.elementAt(i));

        if (countrySt[0].equals((String)countryvector.elementAt(i))) {
          al.put("x_country_select", "selected");
        }
        tempvector.add(al);
      }

      tempAl = new HashMap[tempvector.size()];
      tempvector.copyInto(tempAl);
      dataMap.put("list_x_country", tempAl);

      tempvector = new Vector();
      String[] hearSt = getStringParameterValues("x_hear");
      for (int i = 0; i < hearvector.size(); i++) {
        HashMap al = new HashMap();

        al.put("x_hear", hearvector.elementAt(i));
        al.put("val", hearvector.elementAt(i));

        if (hearSt[0].equals((String)hearvector.elementAt(i))) {
          al.put("x_hear_select", "selected");
        }
        tempvector.add(al);
      }

      tempAl = new HashMap[tempvector.size()];
      tempvector.copyInto(tempAl);
      dataMap.put("list_x_hear", tempAl);

      tempvector = new Vector();
      String[] involveSt = getStringParameterValues("x_involve");
      for (int i = 0; i < involvevector.size(); i++) {
        HashMap al = new HashMap();

        al.put("x_involve", involvevector.elementAt(i));
        al.put("val", involvevector.elementAt(i));

        if (involveSt[0].equals((String)involvevector.elementAt(i))) {
          al.put("x_involve_select", "selected");
        }
        tempvector.add(al);
      }

      tempAl = new HashMap[tempvector.size()];
      tempvector.copyInto(tempAl);
      dataMap.put("list_x_involve", tempAl);

      // Each required field's first submitted value is written back under its own name so the
      // inputs are filled again.
      for (int i = 0; i < si_relationships.length; i++) {
        String[] str = getStringParameterValues(si_relationships[i]);
        dataMap.put(si_relationships[i], str[0]);
      }
      // The alert shows the text from getresult, or the general message set in the catch block
      // above, wrapped in red.
      dataMap.put(".err_alert", "<font color=\"#FF0000\"> Error: " + result + "</font>");
      return dataMap;
    }
    // This is the validation-failure path. It fills the map the same way as the branch above, but
    // without calling Createcorpregister. The "*" markers set earlier show which fields to fix.
    String[] tempStr = getStringParameterValues("x_comments");

    if (tempStr != null) {
      dataMap.put("x_comments", tempStr[0]);
    }

    tempStr = getStringParameterValues("x_used");

    if (tempStr != null) {
      dataMap.put("x_used", tempStr[0]);
    }

    if (getStringParameterValues("x_sendme") != null)
    {
      dataMap.put("x_sendme_check", "checked");
    }
    else {
      dataMap.put("x_sendme_check", "");
    }

    if (getStringParameterValues("x_demo") != null)
    {
      dataMap.put("x_demo_check", "checked");
    }
    else {
      dataMap.put("x_demo_check", "");
    }

    if (getStringParameterValues("x_info") != null)
    {
      dataMap.put("x_info_check", "checked");
    }
    else {
      dataMap.put("x_info_check", "");
    }
    Vector tempvector = new Vector();

    String[] stateSt = getStringParameterValues("x_state");
    for (int i = 0; i < statevector.size(); i++) {
      HashMap al = new HashMap();

      al.put("x_state", statevector.elementAt(i));
      al.put("val", statevector.elementAt(i));

      if (stateSt[0].equals((String)statevector.elementAt(i))) {
        al.put("x_state_select", "selected");
      }
      tempvector.add(al);
    }

    HashMap[] tempAl = new HashMap[tempvector.size()];
    tempvector.copyInto(tempAl);
    dataMap.put("list_x_state", tempAl);

    tempvector = new Vector();
    String[] countrySt = getStringParameterValues("x_country");
    for (int i = 0; i < countryvector.size(); i++) {
      HashMap al = new HashMap();

      al.put("x_country", countryvector.elementAt(i));
      al.put("val", countryvector.elementAt(i));

      if (countrySt[0].equals((String)countryvector.elementAt(i))) {
        al.put("x_country_select", "selected");
      }
      tempvector.add(al);
    }

    tempAl = new HashMap[tempvector.size()];
    tempvector.copyInto(tempAl);
    dataMap.put("list_x_country", tempAl);

    tempvector = new Vector();
    String[] hearSt = getStringParameterValues("x_hear");
    for (int i = 0; i < hearvector.size(); i++) {
      HashMap al = new HashMap();

      al.put("x_hear", hearvector.elementAt(i));
      al.put("val", hearvector.elementAt(i));
      if (hearSt[0].equals((String)hearvector.elementAt(i))) {
        al.put("x_hear_select", "selected");
      }
      tempvector.add(al);
    }

    tempAl = new HashMap[tempvector.size()];
    tempvector.copyInto(tempAl);
    dataMap.put("list_x_hear", tempAl);

    tempvector = new Vector();
    String[] involveSt = getStringParameterValues("x_involve");
    for (int i = 0; i < involvevector.size(); i++) {
      HashMap al = new HashMap();

      al.put("x_involve", involvevector.elementAt(i));
      al.put("val", involvevector.elementAt(i));

      if (involveSt[0].equals((String)involvevector.elementAt(i))) {
        al.put("x_involve_select", "selected");
      }
      tempvector.add(al);
    }

    tempAl = new HashMap[tempvector.size()];
    tempvector.copyInto(tempAl);
    dataMap.put("list_x_involve", tempAl);

    for (int i = 0; i < si_relationships.length; i++) {
      String[] str = getStringParameterValues(si_relationships[i]);
      dataMap.put(si_relationships[i], str[0]);
    }
    dataMap.put(".err_alert", "<font color=\"#FF0000\"> Please verify the marked fields.</font>");
    return dataMap;
  }

  String getTemplateName()
  {
    return "corporate_requestinfo.htm";
  }

  /**
   * Submit and cancel both lead to the same page name.
   */
  String getSubmitPage()
  {
    return "Thankyoucorp";
  }

  String getCancelPage()
  {
    return "Thankyoucorp";
  }

  protected boolean isLoginForm()
  {
    return true;
  }

  /**
   * These required text fields drive three steps: the initial "*" markers, the empty-value check,
   * and the write-back of submitted values. Adding a name here makes that field required in all
   * three.
   */
  private String[] si_relationships = { "x_first_name", "x_company_name", "x_street_address1", "x_email", "x_phone_number", "x_zip_code", "x_city" };
}
