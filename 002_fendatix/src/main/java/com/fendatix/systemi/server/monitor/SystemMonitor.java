/*
 * Runs a polling loop that watches a list of controllers, the schedulers inside each one, and
 * optionally a client web page, and sends one email per outage. init reads the configuration into
 * fields and must run before start, because start and notifyViaEmail read the controller and
 * scheduler lists, the interval, the mail settings and the message bundle it sets. Each cycle
 * sleeps, probes the client over HTTP, looks up each controller's status monitor and asks it about
 * every scheduler. Flags in isNotified, keyed by component name, let an email go out only on the
 * first failed cycle and are cleared when the component answers again.
 */
package com.fendatix.systemi.server.monitor;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.distributed.monitor.StatusMonitor;
import com.fendatix.systemi.distributed.monitor.StatusMonitorHelper;
import com.fendatix.systemi.mail.MailUtilities;
import com.fendatix.systemi.mail.SendMultipartMessage;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class SystemMonitor extends ComponentBase implements NotifyViaEmail
{
  
	
    /**
     * Initializes the monitor from the given properties: the sleep interval,
     * the monitored controllers and schedulers, the message bundle and
     * whether the client needs to be monitored.
     * 
     * @param p_properties
     *            :The configuration properties.
     * @param p_object
     *            :Owner of this component. Not used here.
     */
    public void init(Properties p_properties, Object p_object)
    {


	// The properties field is static, so a later init on any instance replaces the configuration
	// for all of them.
	properties = p_properties;

	if (properties != null)
	    {
		// A SLEEPINTERVAL that does not parse as a long becomes 0 through getLongValue, so cycles
		// run back to back; without the key the 30-second default stays.
		if (null != (String)properties.get("SLEEPINTERVAL"))
		    { sleepInterval = getLongValue((String)properties.get("SLEEPINTERVAL")); }

		// CONTROLLERS and SCHEDULERS are semicolon-separated lists, so "A;B" gives two entries;
		// both keys must be present, because the tokenizer is built on the raw value.
		getMonitors(properties.getProperty("CONTROLLERS"));

		getSchedulers(properties.getProperty("SCHEDULERS"));

		Logger.debug(CLASS_ID,"messagefile:" + properties.getProperty("MESSAGEFILE"),null);


		// A failed bundle lookup is only logged and leaves bundle null; every later email then
		// fails inside notifyViaEmail's try block and is logged instead of sent.
		try
		    {

			// use the local resource bundle in the properties file.
			bundle = (PropertyResourceBundle) Controller.getResource(Controller.PROPERTIES_RESOURCE, properties.getProperty("MESSAGEFILE"));

		    }


		catch (Exception e)
		    {

			Logger.error(CLASS_ID, "Can't locate resources", e);
  
		    }

		// Any non-empty client host switches on the HTTP check; the flag is static and nothing
		// here clears it.
		if(properties.getProperty("MONITORED_CLIENT_HOST") != null && !properties.getProperty("MONITORED_CLIENT_HOST").equals(""))
		    {

			Logger.debug(CLASS_ID,"client being monitored..",null);
			needClientMonitor = true;

		    }

	    } 

    }

    public void start()
    {
	// After super.start this method does not return, since continueForever is never set and each
	// cycle's exceptions are caught inside the loop.
	super.start();
	long tooLong = 0;
	boolean continueForever = false;
	String printMesg = "new monitor code....";   
	Logger.debug(CLASS_ID,printMesg,null);	
	
	while( !continueForever)
	    { 
		try
		    {

			// The sleep comes first, so the first check happens one full interval after start.
			xsleep(sleepInterval);
		
			int downCount = 0;
			int downScheduler = 0;

			StatusMonitor thisMonitor = null;

			if(needClientMonitor)		
			    {			    
				// The flag is seeded false on first use so the unboxing below never meets a null.
				if(((Boolean) isNotified.get(EPM_CLIENT)) == null)				
				    isNotified.put(EPM_CLIENT, new Boolean(false));								
	   
				// isEPMClientNotRunning returns true when the servlet answers 200, so this branch
				// runs when it answers with another code or the request fails.
				if(!isEPMClientNotRunning()) 
				    {					

					Logger.debug(CLASS_ID,"epm client not running...",null);    
  
					if(! ((Boolean) isNotified.get(EPM_CLIENT)).booleanValue()) 
					    {						

						Logger.debug(CLASS_ID,"notifying about epm client not running...",null);
						 
						notifyViaEmail(EPM_CLIENT);
						isNotified.put(EPM_CLIENT ,new Boolean(true));
					    } 
				    } 
				else isNotified.put(EPM_CLIENT , new Boolean(false));				
			    }


			// howManyMonitors equals MONITORS.length, as getMonitors sets both together.
			for(int i = 0; i < howManyMonitors; i++)
			    {			    

				tooLong = 0;  

				thisMonitor = null;

				// Retries the lookup until it yields a monitor: with 10-second pauses the loop
				// makes at most six lookups, after 0, 10, 20, 30, 40 and 50 seconds of waiting,
				// then exits after a sixth pause at 60 seconds.
				do 
				    {

					try
					    {
						thisMonitor = StatusMonitorHelper.narrow(Controller.getDistributedComponent(MONITORS[i]));
					    }
					catch(Exception e)
					    {
						Logger.error(CLASS_ID, "Exception while looking up " + MONITORS[i], e);
					    }
				    
					if(((Boolean) isNotified.get(MONITORS[i])) == null)
					    isNotified.put(MONITORS[i], new Boolean(false));

					//wait at most 60 seconds for the elected controller
					//before giving up

					if( thisMonitor != null || tooLong >= ONE_MINUTE ) break; 

					tooLong += sleepBetweenChecks;

					xsleep(sleepBetweenChecks);

				    }
				while(tooLong < ONE_MINUTE);


				// A controller still missing after the retries gets one email; later cycles stay
				// silent until a successful lookup resets its flag.
				if( thisMonitor == null ) 
				    {			    
			
					if(! ((Boolean) isNotified.get(MONITORS[i])).booleanValue()) 
					    {
						Logger.info(CLASS_ID,MONITORS[i] + " down!",null);

						downCount++;
			
						notifyViaEmail(MONITORS[i]);
						isNotified.put(MONITORS[i], new Boolean(true));
					    }   


				    }
				else isNotified.put(MONITORS[i], new Boolean(false));        

				// Scheduler flags are keyed by controller and scheduler name, so a scheduler that
				// answers on one controller leaves the state of another controller alone.
				downScheduler = 0;

				// If the lookup failed, thisMonitor is null, so each call below throws and every
				// scheduler of that controller counts as down.
				for(int j = 0; j < SCHEDULERS.length; j++)
				    {			    
					// For example controller A and scheduler S give the key "A/S", used in both
					// isDown and isNotified.
					String key = MONITORS[i] + '/' + SCHEDULERS[j];
				
					if(((Boolean) isNotified.get(key)) == null)
					    isNotified.put(key, new Boolean(false));
       
					if(((Boolean) isDown.get(key)) == null)
					    isDown.put(key, new Boolean(false));


					try   
					    {

						// Only whether the call throws matters; the returned thread information is
						// discarded.
						thisMonitor.getThreadInformation(SCHEDULERS[j]);
					
						isDown.put(key,new Boolean(false));
						isNotified.put(key, new Boolean(false));
					    }
			
				    
					catch(Exception e)
					    {	  
					

						isDown.put(key,new Boolean(true));
						downScheduler++;

		   
					    }

					// Emails on the first cycle a scheduler is down; the flag then suppresses
					// repeats until a successful call resets it.
					if(((Boolean) isDown.get(key)).booleanValue() && !((Boolean) isNotified.get(key)).booleanValue())
					    {
				
						Logger.info(CLASS_ID,SCHEDULERS[j] + " down!",null);
           
						notifyViaEmail(SCHEDULERS[j]);
						isNotified.put(key, new Boolean(true));

					    }
		
				
				    }
	   
				// With three schedulers, three failures in this controller add one ALL_DOWN email
				// to the three scheduler emails; an empty scheduler list makes 0 equal 0, so this
				// notice also fires once per controller.
				String allKey = MONITORS[i] + '/' + ALL_DOWN;
				if(((Boolean) isNotified.get(allKey)) == null)
				    isNotified.put(allKey, new Boolean(false));	
   
				if(downScheduler == SCHEDULERS.length )
				    {
			
					if(! ((Boolean) isNotified.get(allKey)).booleanValue())
					    {
				
						notifyViaEmail(ALL_DOWN);
	    
						isNotified.put(allKey, new Boolean(true));
					    }
				    }
				else isNotified.put(allKey, new Boolean(false));	 

			    }

		    }   
		catch(Exception e)
		    {
			// Catching here keeps the polling loop alive after any failure in a cycle; the rest of
			// that cycle is skipped.
			Logger.error(CLASS_ID, "Exception while checking components", e);
		    }

	    }     
    }
   
    /**
     * An interrupt only ends the current sleep early; the interrupt status is not restored and
     * polling goes on.
     */
    void xsleep(long sleepInterval)
    {

	try
	    {

		Thread.sleep(sleepInterval);

	    }

	catch( InterruptedException ie)
	    {
	    }
   
    }

    /**
     * Fills MONITORS and howManyMonitors from the list; the tokenizer skips empty tokens, so
     * "A;;B" yields two names.
     */
    public void getMonitors(String monitors)
    {

	StringTokenizer st = new StringTokenizer(monitors,";");

	this.MONITORS = new String[st.countTokens()];
	int i= 0;

	while(st.hasMoreTokens())
	    {

		this.MONITORS[i] = st.nextToken();
		i++;
	    }
	this.howManyMonitors = i;

    }

    /**
     * Same parsing as getMonitors; SCHEDULERS.length serves as the count.
     */
    public void getSchedulers(String schedulers)
    {

	StringTokenizer st = new StringTokenizer(schedulers,";");

	this.SCHEDULERS = new String[st.countTokens()];
	int i= 0;
	while(st.hasMoreTokens())
	    {

		this.SCHEDULERS[i] = st.nextToken();
		i++;
	    }

    }

    public void notifyViaEmail(String monitor)
    {

	Logger.debug(CLASS_ID,"Notify by email for... " + monitor,null);       

	SendMultipartMessage smm   = null;


	Vector attachments = new Vector();

	// The MAILTO value becomes the To address and, when MAILCCTO is absent, also the CC address.
	String host = (String) properties.get("MAILSERVER");
	String from = (String) properties.get("MAILTO");
	String mailfrom = (String) properties.get("MAILFROM");

	String t1 = properties.getProperty("EMAIL_TEMPLATE_HTML");

	String t = properties.getProperty("EMAIL_TEMPLATE_TEXT");

	properties.getProperty("IMAGESOURCE1");

	String m = properties.getProperty("MONITORED_SERVER_HOST");


	// A client outage is reported with the client host instead of the server host.
	if(monitor.equals("EPM Client"))
	    m = properties.getProperty("MONITORED_CLIENT_HOST");

	String cctoList = (String) properties.get("MAILCCTO");

	HashMap m_values = new HashMap();

	try
	    {
		// Bundle keys derive from the component name: "All Schedulers " becomes "All_Schedulers",
		// which needs All_Schedulers_DIAGNOSTIC, All_Schedulers_DESC and All_Schedulers_MESSAGE2;
		// a missing key throws, and the email is logged as failed instead of sent.
		String mtype = monitor.trim().replace(' ','_');

		Logger.debug(CLASS_ID,mtype+"_DIAGNOSTIC",null);
		Logger.debug(CLASS_ID,bundle.getString(mtype+"_DIAGNOSTIC"),null);
		m_values.put("DIAGNOSTIC",bundle.getString(mtype+"_DIAGNOSTIC"));
		m_values.put("TYPE",bundle.getString("TYPE"));
		m_values.put("IMPACT",bundle.getString(mtype + "_DESC"));
		m_values.put("MESSAGE1", "Message from Host: " + m.toUpperCase() + " at " + new Date()  + ".");
		m_values.put("MESSAGE2", bundle.getString(mtype + "_MESSAGE2"));
		if(monitor.equals("EPM Client"))
		    m_values.put("SUGGESTED_ACTION", bundle.getString("SUGGESTED_ACTION_CLIENT"));
		else
		    m_values.put("SUGGESTED_ACTION", bundle.getString("SUGGESTED_ACTION"));

		// The HTML template wins when both are set; the numeric argument is 2 for HTML and 1 for
		// text.
		if( t1 != null )
		    {

			smm = new SendMultipartMessage(MailUtilities.getSession(), host, Substitutor.substitute(t1, m_values, false, Controller.getProperties()), attachments,2,CLASS_ID, -1);
			smm.setType("text/html");
		    } 
		else if( t != null )
		    {
			smm = new SendMultipartMessage(MailUtilities.getSession(), host, Substitutor.substitute(t, m_values, false, Controller.getProperties()), attachments,1,CLASS_ID, -1);
			smm.setType("text/plain");
		    } 

		if( t1 == null && t == null )
		    {
			smm = new SendMultipartMessage(MailUtilities.getSession(), host, Substitutor.substitute(t, m_values, false, Controller.getProperties()), attachments,1,CLASS_ID, -1);
			smm.setType("text/plain");

		    }

		if(monitor.equals("EPM Client"))
		    smm.setSubject("FendaTix " + monitor + " down!");
		else smm.setSubject(monitor + " down!");

		smm.setFrom(mailfrom);
		smm.setTo(from);
		smm.setBcc("");
		smm.setType("text/html");
    
   
		if(cctoList == null)		       
		    smm.setCC(from);	       	       
		else smm.setCC(cctoList);


		// A false result from sendMessage is only logged; the caller sets its notified flag
		// afterwards anyway, so a failed email is not retried in later cycles.
		smm.generateEmail();

		if (!smm.sendMessage())
		    Logger.error(CLASS_ID, "Unable to send Mail!", null);
  
	    }
	catch(Exception e) 
	    {
		Logger.error(CLASS_ID, "Exception while sending Email", e);    
	    } 

    }





    /**
     * Returns true if the servlet URL answers with HTTP 200, false otherwise.
     */
    public boolean isEPMClientNotRunning()
    {
      
	boolean isRunning = true;
      
	try { 
	      
	    // Any exception, including a missing or malformed SERVLET_URL, is caught below and
	    // reported as false.
	    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) (new java.net.URL(Controller.getProperty("SERVLET_URL"))).openConnection();
			
	    connection.setDoInput(true);
	    connection.setUseCaches(false);
	    connection.setAllowUserInteraction(false);
			
	    // Present a browser user agent.
			
	    connection.setRequestProperty(USER_AGENT,DEFAULT_AGENT);
				
	    // An empty map is passed, so no Cookie header is sent.
	    restoreCookies(connection, new HashMap());
	      
	    // Only exactly 200 counts; redirects and every other code give false.
	    if(connection.getResponseCode() != 200) isRunning = false;
	      
	    connection.disconnect();
	      
	}
	catch(Throwable th) 
	    {
	      
		isRunning = false; 
		Logger.debug(CLASS_ID,"exception occured:" + th.toString(),null);
	    }
	return isRunning;
    }


    /**
     * Joins the map values in the map's iteration order with "; ", so values x and y give "x; y";
     * keys are ignored, and an empty map sets no header.
     */
    public static void restoreCookies(java.net.URLConnection connection, Map cookies)
    {			
	String realCookie = null;
		
	// Iterate through the cookies.
		
	for(Iterator i = cookies.entrySet().iterator(); i.hasNext();) 
	    {			
		if(realCookie == null) 
		    {  
			realCookie = (String) (((Map.Entry) (i.next())).getValue()); 
		    }
		else 
		    {
			realCookie = realCookie + ("; ");
			realCookie = realCookie + ((String) (((Map.Entry) (i.next())).getValue()));
		    }
	    }
		
	if(realCookie != null)
	    {
		connection.setRequestProperty(COOKIE, realCookie);
	    }
    }

    /**
     * Always reports false.
     */
    public boolean isComponentDown(String componentName)
    {

	return false;
    }

    /**
     * Builds a content-id reference from the file name alone, so "/img/logo.gif" gives
     * "cid:logo.gif".
     */
    private String getContentIDForImage(String image)
    {
	return "cid:" + new File(image).getName();

    }

    /**
     * Code executed at the end of the life of this class
     */
    public void destroy()
    {
	super.destroy();
    }

    /**
     * Non-numeric or null input yields 0 instead of an exception.
     */
    private long getLongValue(String input)
    {
	long retVal = 0L;

	try
	    {
		retVal = Long.parseLong(input); 
	    } 
	catch(NumberFormatException nfe)
	    {
	    }  
	return retVal;

    }


    /**
     * Builds a plain-text notice naming the component and the current time.
     */
    String getMessage(String component)
    {

	StringBuffer sb = new StringBuffer();

	sb.append("This is a notification from Systemi, that it was unable to locate ")
	    .append(component)
	    .append(" at "  + new Date() + ".\n")
	    .append("Please check the Controllers!");
		return sb.toString();
    }

    private String type ="";

    /**
     * Pause between controller lookups in milliseconds; with ONE_MINUTE it bounds the retry loop
     * in start.
     */
    private static final long sleepBetweenChecks = (long)10 * 1000;

    private int howManyMonitors = 0;

    /**
     * Keyed by "controller/scheduler"; true while the last call for that scheduler threw.
     */
    private HashMap isDown = new HashMap();

    /**
     * Keys are controller names, "EPM Client", "controller/scheduler" and "controller/All
     * Schedulers "; true means an email went out for the current outage.
     */
    private HashMap isNotified = new HashMap();

    private String[] MONITORS = null;
    private String[] SCHEDULERS = null;
    private static final String ALL_DOWN = "All Schedulers ";
    private static final String EPM_CLIENT = "EPM Client";
    private static final long ONE_MINUTE = (long)60 * 1000;
    private long sleepInterval = (long)30 * 1000;

    static final String CLASS_ID = "SystemMonitor";

    //Properties are initialized by the init method....
    private static Properties properties;

    private Vector attachments = new Vector();

    //message resource bundle
    protected PropertyResourceBundle bundle = null;       

    public static final String USER_AGENT    = "User-Agent";
    public static final String DEFAULT_AGENT = "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)";
    public static final String COOKIE        = "Cookie";    
	
    /**
     * Static like properties, so it is shared by every instance.
     */
    private static boolean needClientMonitor = false;

}
