/*
 * Holds per-session offline client state and runs a background connectivity checker. getStatus
 * fetches or creates the Status stored under the session attribute "status". Binding it to the
 * session fires valueBound, which starts a checker thread running run() along with the incoming
 * and outgoing helpers; unbinding stops all of them. run() repeatedly asks the web service
 * endpoint for its enterprises and updates offline and the enterprises list. Pages call
 * populateToPage to copy flags and counts into their template map, and signOff resets the login
 * state.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.SoapHelper;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.util.Security;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * class to store status of application in offline mode
 * handles session binding/unbinding to run connectivity checker
 */
public class Status implements Constants, HttpSessionBindingListener, Runnable {

  /**
   * contains status flags and parameters to be seen from pages
   */
  public boolean logged;
  public String endPointUrl;
  public boolean ssl;
  public Map cookies;
  public String user;
  public int userId;
  public String enterprise;
  public boolean offline;
  public List enterprises;

  public String defaultUser = "Guest";

  /**
   * Seconds between checks in run(), read from PING_INTERVAL in the constructor.
   */
  int pingInterval;

  public IncomingFormHelper ifh;
  public OutgoingResultHelper orh;

  /**
   * Checker thread created in valueBound and interrupted in valueUnbound.
   */
  protected Thread entFiller;


  final static int DURATION = 20; // seconds
  final static int INIT_DURATION = 2; // Initial delay to check server status in seconds
  /**
   * Loop condition of run(); set in valueBound and cleared in valueUnbound.
   */
  private boolean running;

  private static final String CLASS_ID = "Status";

  public Status(OfflineBaseFormProcessor caller) {
    user = caller.getProperty("USER_NAME", defaultUser);
    enterprise = caller.getProperty("ENTERPRISE", "FendaTix");
    endPointUrl = caller.getProperty("WEBSERVICES_EP", null);
    // Starts offline until the checker gets a usable response.
    offline = true;
    String overrideTM = caller.getProperty("OVERRIDE_TRUST_MAN", "n");
    // Only the exact value "y" installs the all-accepting trust manager through Security; the
    // default "n" leaves it alone.
    if ("y".equals(overrideTM)) {
      Security.installAllTrustManager();
    }
    cookies = new HashMap();
    ifh = new IncomingFormHelper(caller, this);
    orh = new OutgoingResultHelper(caller, this);
    //string to hold the ping_interval
    String pingIntervalStr = caller.getProperty("PING_INTERVAL", String.valueOf(DURATION));
    // A non-numeric PING_INTERVAL falls back to DURATION, so "abc" gives 20 seconds.
    try {
      pingInterval = Integer.parseInt(pingIntervalStr);
    } catch (NumberFormatException ne) {
      pingInterval = DURATION;
    }
  }

  /**
   * putValue on a new Status triggers valueBound, so the first call in a session also starts the
   * threads and blocks for INIT_DURATION seconds.
   */
  static Status getStatus(OfflineBaseFormProcessor caller) {
     HttpSession session = caller.getSession(false);
     if (session == null)
      session = caller.getSession(true);
     Status stat = (Status) session.getValue("status");
     if (stat == null) {
       stat = new Status(caller);
       session.putValue("status", stat);
     }
     return stat;
   }

  void populateToPage(Map page) {
    page.put("timestamp", new Date());
    Map hm = new HashMap();
    hm.put("user", user);
    hm.put("enterprise", enterprise);
    // A logged user gets logged_blk; a user who is not logged gets login_blk only while online, so
    // offline anonymous pages get neither block.
    if (logged) {
      page.put("logged_blk", hm);
      page.put("user", user);
    } else if (!offline) {
      page.put("login_blk", hm);
    }
    if (offline) {
      // While offline the page map itself is stored under "offline"; when online the key is
      // removed, so a reused map does not keep a stale entry.
      page.put("offline", page);
    } else {
      page.remove("offline");
    }
    page.put("host", endPointUrl);
    page.put("enterprise", enterprise);
    page.put("nsubmits", "" + orh.countPendingRequest());
    page.put("status", offline ? "offline" : "online");
    page.put("user_status", logged ? user : "not logged");
    page.put("n_event", "" + ifh.countAssignments());
    page.put("e_event", "" + orh.errorAssignments());
    page.put("d_event", "" + orh.getDeletedAssignmentsCount());
  }

  public void run() {
    while (running) {
      try {
        Object errs = SoapHelper.doSoapCall(endPointUrl,
            SoapHelper.createCall("getEnterprises", null, null, null), cookies);
        // Any Parameter reply counts as online, but one not named getEnterprisesResponse is logged
        // and switches back to offline. Other non-null results also count as online, while null or
        // an exception means offline.
        if (errs != null && errs instanceof SoapHelper.Parameter) {
          offline = false;
          SoapHelper.Parameter param = (SoapHelper.Parameter) errs;
          if ("getEnterprisesResponse".equals(param.name)) {
            // The list is replaced, not appended to, on each matching reply.
            enterprises = new ArrayList();
            if (param.value instanceof Object[]) {
              Object o[] = (Object[]) param.value;
              for (int i = 0; i < o.length; i++) {
                if (o[i] instanceof SoapHelper.Parameter) {
                  SoapHelper.Parameter p = (SoapHelper.Parameter) o[i];
                  Map m = new HashMap();
                  Object obj_val = p.value;
                  String strval = (obj_val != null ? obj_val.toString() : "").trim();
                  m.put(p.name, strval);
                  // Names shorter than 20 characters are kept as they are; longer ones become
                  // their first 15 characters plus "...<", so a 25-character name shows as 19
                  // characters.
                  m.put("enterprise_cut",
                      strval.length() < 20 ? strval : (strval.substring(0, 15) + "...<"));
                  // Marks the entry that equals the configured enterprise with "selected".
                  if (enterprise != null && enterprise.equals(p.value)) {
                    m.put("selected", "selected");
                  }
                  enterprises.add(m);
                }
              }
            } else {
              // A single value arrives as one nested Parameter rather than an array; its entry
              // goes under the key "enterprise" and is never marked selected.
              Map m = new HashMap();
              String strval = ((SoapHelper.Parameter) param.value).value.toString().trim();
              m.put("enterprise", strval);
              m.put("enterprise_cut",
                  strval.length() < 20 ? strval : (strval.substring(0, 15) + "...<"));
              enterprises.add(m);
            }
          } else {
            Logger.warning(CLASS_ID, "Response to wrong request " + param, null);
            offline = true;
          }
        } else {
          offline = (errs == null);
        }
      } catch (Exception e) {
        Logger.error(CLASS_ID, "run", e);
        offline = true;
      }
      Logger.debug(CLASS_ID, "Online server " + (offline ? "Not" : "") + " available", null);
      try {
        // pingInterval is in seconds, so 20 sleeps 20000 ms; an interrupt from valueUnbound ends
        // the sleep early, and the loop then exits because running is false.
        Thread.sleep(pingInterval * 1000);
      } catch (InterruptedException ie) {
        //ignore
      }
    }
  }

  /**
   * Clears the login flag, cookies and both helpers' task sets, but the checker and helper threads
   * keep running.
   */
  public void signOff() {
    logged = false;
    cookies.clear();
    userId = -1;
    ifh.tasksSet.clear();
    orh.tasksSet.clear();
  }

  public void valueBound(HttpSessionBindingEvent httpSessionBindingEvent) {
    running = true;
    entFiller = new Thread(this, "ServChecker");
    entFiller.setDaemon(true);
    entFiller.start();
    ifh.start();
    orh.start();
    // Holds the calling request thread for INIT_DURATION seconds after starting the threads.
    try {Thread.sleep(INIT_DURATION * 1000);} catch (InterruptedException ie){}
  }

  public void valueUnbound(HttpSessionBindingEvent httpSessionBindingEvent) {
    running = false;
    entFiller.interrupt();
    ifh.stop();
    orh.stop();
  }

}
