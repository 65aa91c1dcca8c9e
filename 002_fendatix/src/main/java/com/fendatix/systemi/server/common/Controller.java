/*
 * Boots and runs a server process described by an XML configuration. main creates the single
 * Controller and calls init, which parses the configuration and then sets up logging, locale, the
 * ORB, a database connection pool, resource managers, component instances and template engines,
 * and finally starts each component on its own thread. run then starts a control listener that
 * takes HTTP-style request lines guarded by a random access code, and blocks the main thread on a
 * monitor until a STOP command notifies it. Components are published either in a local name map
 * or, when distributed, through a JNDI or CosNaming wrapper that is rebuilt when it is found
 * unavailable. The static accessors all go through the one stored instance, so they work only
 * after main or setThis has stored it and init has read the configuration.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.interfaces.Component;
import com.fendatix.systemi.interfaces.ConnectionHandler;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.interfaces.JndiOrbWrapper;
import com.fendatix.systemi.interfaces.ThreadPool;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.systemi.util.ResourceException;
import com.fendatix.systemi.util.ResourceManager;
import com.fendatix.systemi.util.SystemThread;
import com.fendatix.util.HttpUtils;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
* Default controller for a system process.
*/

public final class Controller
{
	/**
	 * Resource type codes for getResource. Each code is an index into resourceManagers, and
	 * initResourceManager fills slots 0 to 3.
	 */
	public static final int ABSOLUTE_TEMPLATE_RESOURCE = 0;
	public static final int TEMPLATE_RESOURCE = 1;
	public static final int PROPERTIES_RESOURCE = 2;
	public static final int ABSOLUTE_PROPERTIES_RESOURCE = 3;
	public static final int CUSTOM_PROPERTIES_RESOURCE = 4;
	public static final int ABSOLUTE_CUSTOM_PROPERTIES_RESOURCE = 5;
	/**
	 * Sizes resourceManagers, so getPrivateResource accepts type codes 0 to 3 and throws
	 * ResourceException for any other code.
	 */
	protected static final int MAX_RES_TYPES = 4;
    /**
     * Printed by init when the system property set read from the configuration is empty, or holds
     * nothing but RESOURCEROOT.
     */
    public static final String MSG_CONFIG_CORRUPTED = "Configuration file is corrupted or your license is invalid";
    public static final String EVENT_SERVICE = "EventService";
    /**
     * NAME_SERVICE is the key CosNaming reads from the downloaded properties to get the root
     * naming context reference. SERVICES is the last path segment of the default URL that both
     * naming classes build when NAMEREFURL or JNDI_URL is not set.
     */
    public static final String NAME_SERVICE = "NameService";
    public static final String SERVICES = "Services";

    /**
     * File name looked up in the config directory under FENDATIX.HOME and then under user.home
     * when main gets no argument.
     */
    static final String DEFAULT_CFG_NAME = "config.xml";
    /**
     * Base name of the access code file in the working directory. The value of the ac.prefix
     * system property (AC_INDEX) is appended to it, so processes given different prefixes write
     * different files. removeAccessFile builds the same name when it deletes the file.
     */
    static final String ACCESS_CODE_FILE = ".access.ac";
    static final String AC_INDEX = "ac.prefix";
    /**
     * System property read by main to decide whether to register the shutdown hook on '/'
     * platforms.
     */
    static final String NO_SHUTDWN_HANDLER = "fendatix.noshutdown";

    /**
     * 10,000 ms. spawnComponentStopper joins the stop thread for this long and then forces it to
     * end.
     */
    static final long MAX_STOP_TIME = 10 * 1000;	//	time to wait before assuming that component was hanged
    /**
     * Source tag passed to every Logger call made from this class.
     */
    static final String CLASS_ID = "Controller";

    /**
     * The message templates are MessageFormat patterns. A literal apostrophe must be doubled,
     * because a single quote starts a quoted section. For example, ERRO_MSG_COMPCREAT with
     * "Mailer" prints Cannot instantiate and/or bind component 'Mailer'.
     */
    static final String INFO_MSG_SHUTTINGDOWN = "Module {0} is shutting down....";
    static final String INFO_MSG_USER_TERMINATED = "Module {0} has received a termination signal.";
    static final String CRIT_MSG_NOCONFIG = "Could not find configuration file at {0} or {1}. Terminated execution.";
    static final String INFO_MSG_MODULESTAR = "Module {0} has started.";
    static final String INFO_MSG_MODULETERMIN = "Module {0} has terminated.";
    /**
     * {2,number,#} prints the access code without grouping separators, so 1234567 appears as
     * 1234567 and not 1,234,567. A negative code prints as -42. In both cases the URL matches the
     * "/" + accessCode text that the control listener compares.
     */
    static final String HELP_MSG_TOSHUTDOWN = "Use URL - http://{0}:{1}/{2,number,#}/STOP?ALL to stop the module.";
    static final String ERRO_MSG_SAVEACCFILE = "Exception at saving access code to a file: {0}.";
    static final String ERRO_MSG_CTRLSRVCCREATION = "Cannot create control service for the server. Reason: {0}";
    static final String WARN_MSG_COMPNOTFOUND = "Component {0}:{1} not found, command {2} ignored.";
    static final String WARN_MSG_MAX_CNT_INVALID_CMD = "Max number of invalid command topped a limit.";
    static final String WARN_MSG_COMPNOTRUNNING = "Component {0}:{1} is not in running condition, command {2} ignored.";
    static final String WARN_MSG_COMPISRUNNING = "Component {0}:{1} is still running, command {2} ignored.";
    static final String ERRO_MSG_STARTCOMPEXCEPT = "Exception at starting component {0}";
    static final String CRIT_MSG_NOCONFIGACC = "Unable to access configuration file at {0}. The file can be corrupted, or DTD not accessible.";

    static final String INFO_MSG_COMPFOUNDUSED = "Component,  {0}({1}), found and will be used.";
    static final String INFO_MSG_COMPFOUNDREBOUND = "Component,  {0}({1}), found and will be rebound.";
    static final String ERRO_MSG_SECURINSTANCE = "Security exception at instantiating a component.";
    static final String INFO_MSG_COMPBINDING = "Component, {0}:{1,number,#}, is about to (re)bind.";
    static final String ERRO_MSG_COMPCREAT = "Cannot instantiate and/or bind component ''{0}''.";
    static final String ERRO_MSG_COMPREBOUND = "Cannot (re)bind component {0}.";
    static final String ERRO_MSG_DISTRCOMPINSTANCE = "Distributed component {0} has not been instantiated, see another error in the log.";
    static final String ERRO_MSG_COMPINSTANCE = "Component {0} has not been instantiated, see another error in the log.";
    static final String WARN_MSG_DISTRBEANINSTANCE = "Distributed component {0} ({1}) considered as a bean.";
    static final String WARN_MSG_BEANINSTANCE = "Component {0} ({1}) considered as a bean.";
    static final String ERRO_MSG_PROPSET = "Exception in setting property {0} to {1}.";
    static final String ERRO_MSG_BEANPROPSET = "Exception at setting properties for bean object {0}.";
    static final String ERRO_MSG_EXCEPCOMPINSTANCE = "Cannot initialize component {0}.";
    static final String ERRO_MSG_EXCEPCOMPSTART = "Exception at starting component {0}.";
    static final String INFO_MSG_NAMINGFOUND = "Naming context has been found and it will be used.";
    static final String INFO_MSG_DBDRIVERLOADED = "{0} driver(s) loaded successfuly.";
    static final String ERRO_MSG_DBDRIVERLOAD = "Errors in loading JDBC driver(s), check ERROR in the log for details.";
    static final String CRIT_MSG_XMLFACTORY = "Can't obtain XML parser factory.";
    static final String CRIT_MSG_XMLPARSERCONFIG = "XML parser configuration problem.";
    static final String CRIT_MSG_SAXFACTORYCREAT = "Exception at creation XML parser factory.";
    static final String INFO_MSG_CONFIGFILE = "Reading configuration at {0}.";
    static final String ERRO_MSG_CONFIGPARSE = "Parsing exception, line {0}:col {1} sys id {2}";
    static final String ERRO_MSG_EXCEPCONFIGPARSE = "Can not parse the configuration.";
    static final String ERRO_MSG_CLOSECONFIG = "IO exception at closing cfg input stream.";
    static final String INFO_MSG_SETLOCALE = "Default locale''s overriden to {0}.";
    static final String INFO_MSG_DEFAULTLOCALE = "Default locale {0}.";
    static final String INFO_MSG_DEFAULTTIMEZONE = "Default time zone {0}.";
    static final String WARN_MSG_STOPNOTRUNNING = "Attempt to stop {0} not in running condition.";
    static final String WARN_MSG_STOPSKIP = "No stop and destroy actions have been taken for non component object {0}.";
    static final String ERRO_MSG_EXCEPSTOPCOMP = "Exception at stopping and destroying component {0}.";
    static final String INFO_MSG_STOPCOMP = "Stopping component {0} ...";
    static final String ERRO_MSG_STOPCOMPTIMEOUT = "Component {0} has not finished stopping in {1,number,#}ms, stopping thread has abnormally finished. System can be not operable anymore.";
    static final String INFO_MSG_STOPCOMPCOMPLT = "Stopping component {0} done.";
    static final String ERRO_MSG_EXCEPNAMINGREAD = "IO exception {0} at getting naming context.";
    static final String ERRO_MSG_EXCEPNAMINGGET = "Exception at getting naming context.";
    static final String ERRO_MSG_EXCEPGETXMLPARSER = "Cannot obtain a parser.";
    static final String ERRO_MSG_NONAMINGTORESOLVE = "Naming context has not been found to resolve distributed component {0}[{1}] or the component non existent.";
    static final String ERRO_MSG_NOTFOUNDINCONTEXT = "Distributed component {0} not found in the current context.";
    static final String ERRO_MSG_CANNOTPROCEED = "Request for {0} can not proceed.";
    static final String ERRO_MSG_INVALIDNAME = "{0} is invalid name to resolve it.";
    static final String ERRO_MSG_NAMINGCONNLOST = "A connection to naming service's been lost, a reconnection attempt will have been not done.";
    static final String ERRO_MSG_NAMINGCONNLOSTRECONN = "A connection to naming service's been lost, a reconnection attempt will have been done.";
    static final String ERRO_MSG_GETALLPRIVDISTRCOMP = "Exception in getting all private distributed components.";
    static final String ERRO_MSG_PARSE_INLINE_PROPERTIES = "Inline properties ''{0}'' can''t be parsed";
    static final String WARN_MSG_XMLPARSING = "Line {0}, URI {1}\n   {2}";
    static final String INFO_MSG_NAMINGINIT = "Naming has been initialized.";
    static final String ERRO_MSG_CORBAFAIL_REBIND = "getPrivateNaming(): CORBA.COMM_FAILURE was detected, an attempt to rebuild naming service will have been done.";
    static final String ERRO_MSG_RESOLVENAME = "An exception at resolving dn={0}, i={1}";
    static final String ERRO_MSG_NAMERESOLVE = "An exception at {0} name resolving {1}";
	static final String ERRO_MSG_CONFIGCLASSLOAD = "Exception at getting config using class loader: ";
	static final String ERRO_MSG_CONFIGOTHERIO = "Exception at getting config input stream: ";
    static final String ERRO_MSG_NOWRAPPERORB = "Orb wrapper class can't be found or other problem.";
    static final String INFO_MSG_INTERRUPTED = "Interrupted signal received, instance is terminating.";
	static final String ERRO_MSG_FAILED_TEMPLATE_ENG_FAC = "Exception at creation template engine adapter {0}.";
    static final String CRIT_MSG_UNHANDLE_EXCEPT = "Unhandled excepttion issued the instance termination.";
	static final String ERR_MSG_PARSE_JNDI_ENV = "Parse exception at reading JNDI environment parameters, system can be not functional.";
	static final String WARN_MSG_CONFIG_NOTDEF = "Configuration file URL is not specified, default file location {0})/Config/config.xml is assumed.";
	static final String WARN_MSG_NO_CONNPOOL_CONSTR = "Problem to invoke a constructor with Properties parameter for connection pool class {0}.";
	static final String CRIT_MSG_NO_CONNPOOL = "Connection pool can''t be instantiated or found, class {0}.";
    static final String INFO_MSG_CONNPOOL_USED = "Connection pool initialized as {0}, instance {1}.";

    /**
     * The single instance behind every static accessor. main assigns it, and setThis assigns it
     * only while it is still null.
     */
    protected static Controller controller;
    /**
     * run waits on this object, and a STOP command for a pseudo-name notifies it, which lets main
     * continue to shutdown.
     */
    protected Object monitor = new Object();
    /**
     * Random value from generateAccessCode. A control request path must begin with "/" followed by
     * this number in decimal.
     */
    protected long accessCode;
    /**
     * Assigned in readConfigFile just before parsing. init sets it back to null when reading
     * fails, and main then returns without running.
     */
    protected ConfigReader configReader;
    /**
     * Created lazily by getPrivateNaming through initNaming. It is set to null when rebinding hits
     * COMM_FAILURE, so the next getPrivateNaming call builds it again.
     */
    protected BaseNaming naming;
    protected ServletContext servletContext;
    /**
     * Created in setupDistributedEnv. Component constructors that take an ORB receive it, and
     * distributed instances are connected to it.
     */
    protected ORB orb;
    /**
     * Name-to-instance map for components that are not bound in the distributed naming. The key is
     * the component name alone. It is created in setupDistributedEnv, which therefore must run
     * before instantiateComponents.
     */
    protected HashMap namingSpace;
    protected ConnectionPool connectionPool;
    /**
     * One factory serves both the prebuilt parsers and getSaxParser(validating, true), which
     * changes its validating flag while holding a lock on it.
     */
    protected SAXParserFactory parserFactory;
    /**
     * Validating parser that getSaxParser(true) returns while useOldMech is false. readConfigFile
     * uses it to parse the configuration.
     */
    protected SAXParser valParser;
    protected SAXParser parser;
    /**
     * Milliseconds since the epoch, taken when init starts. getStartTime returns -1 while no
     * controller is stored.
     */
    protected long startTime;
    /**
     * Set only when main received a configuration argument. getConfigFile returns null otherwise.
     */
    protected String configFile;
    /**
     * Adapters created by initTemplateEngines, kept in the order their class names appear in
     * TEMPLATE_ENGINE_FACTORY.
     */
    protected List templateEngines;
    protected ResourceManager[] resourceManagers;
	/**
	 * Default requester passed to a resource manager when a caller gives none. It takes locale and
	 * time zone from the current SystemThread.
	 */
	ResourceManager.LocalizedRequester localizedRequester;

    /**
     * failedCommandCount counts control requests whose access code didn't match.
     * maxAllowedFailedCommand is the limit read from SYSTEM_ALLOWED_INVALID_COMMAND, defaulting to
     * 20. Once the count reaches the limit, the listener closes connections without reading them.
     */
    protected int failedCommandCount;
    protected int maxAllowedFailedCommand;
	/**
	 * Passed by getSaxParser(boolean) as useFactory. While it is false, callers get the shared
	 * parsers built in initXmlParsers instead of new ones.
	 */
	private static final boolean useOldMech = false;

    /**
    * Interface for constant to identify a platform.
    */
    public interface Platform
    {
        /**
        * Win32 platform.
        */
        int Win32 = 0;

        /**
        * Unix platform.
        */
        int Unix = 1;

        /**
        * Mac OS platform.
        */
        int Mac = 2;

        /**
        * Non-recognized platform.
        */
        int Unknown = -1;
    }

    /**
    * Main entry point for a subsystem.
    *
    * @param args Invocation arguments. The first argument, if present, is the location of the configuration file.
    * Otherwise, the default configuration file is looked up in the config directory of the home location and then
    * of the user home directory.
    */
    public static void main(String[] args)
    {
    	// The static field is set before init because init's steps, such as instantiateComponents
    	// calling getNaming, reach this instance through the static accessors.
    	controller = new Controller();
    	// Prints a fixed banner to standard output before any logging is configured.
    	outputVersionInfo();
    	controller.init(args);
    	// A null reader means the configuration couldn't be found or parsed. The process then
    	// returns without binding the control port or starting anything.
    	if (controller.configReader == null)
    		return;
    	// A shutdown hook is registered unless the file separator is '/' and the
    	// fendatix.noshutdown property is "Y". That property defaults to "Y", so on a '/'
    	// platform the hook is skipped unless the property is set to something else, such as "N".
    	// On a '\' platform the hook is always registered.
    	boolean useShutdownHook = !(File.separatorChar == '/' && System.getProperty(NO_SHUTDWN_HANDLER, "Y").equalsIgnoreCase("Y"));

    	// With the hook registered, destroy runs from the hook when System.exit is called below.
    	// Without it, main calls destroy itself after run returns.
    	if (useShutdownHook)
    		controller.setShutdownHandler();

        try
        {
	    	// Blocks until a STOP command notifies the monitor or the main thread is interrupted.
	    	controller.run();
        }
        catch (Throwable e)
        {
            // Every Throwable from run is logged here, so the shutdown steps below still run.
            Logger.critical(CLASS_ID, CRIT_MSG_UNHANDLE_EXCEPT, e);
        }

        if (!useShutdownHook)
        	controller.destroy();

		try
		{
			// Exit status 0 is used even after an unhandled error. If a security manager refuses
			// exit, for example inside a container, destroy is called directly instead.
			System.exit(0);
		}
		catch (SecurityException e)
		{
			controller.destroy();
		}
	}

	/**
	 * Registers a hook thread that logs the termination notice and calls destroy, so components
	 * are stopped when the JVM shuts down on a signal or on System.exit.
	 */
	private void setShutdownHandler()
	{
        Runtime.getRuntime().addShutdownHook(
        	new Thread(
        		new Runnable()
				{
					public synchronized void run()
					{
                        Logger.console(CLASS_ID,
                        		MessageFormat.format(INFO_MSG_USER_TERMINATED, new Object[] { configReader.getName() }));
                        destroy();
					}
                }
            )
        );
    }

    /**
     * Deletes the access code file under the same name that generateAccessCode wrote. File.delete
     * returns false without throwing when the file is absent.
     */
    private void removeAccessFile()
    {
        String prefix = System.getProperty(AC_INDEX);
        File f = new File(ACCESS_CODE_FILE + (prefix == null ? "" : prefix));
        if (null != f) f.delete();
    }

    /**
     * Writes two fixed banner lines and a blank line to standard output. It is called from main
     * only.
     */
    static void outputVersionInfo()
    {
        System.out.println("ExampleCo Enterprise Compliance Platform    Copyright &copy; ExampleCo, Inc. 1999-2005 All rights reserved. (patent pending)");
        System.out.println("Product version 3.7.0.1101.125 : 2007/02/09 07:29:00  Locale data storage version 2 PL/SQL 2");
    	System.out.println();
	}

    /**
     * Lookup order when no argument is given: FENDATIX.HOME/config/config.xml, then
     * user.home/config/config.xml, else a critical log and null. With an argument, it is tried as
     * a file, then as a servlet context resource, then as a URL, then as a class loader resource.
     * configFile is recorded only when an argument is given.
     */
    protected InputStream createConfigStream(String[] args)
    {
    	try
    	{
			// No argument: the two default locations are checked in order. If FENDATIX.HOME is
			// unset, string concatenation puts "null" at the start of the first path, which then
			// normally doesn't exist.
			if (args.length == 0)
			{
				Logger.warning(CLASS_ID, MessageFormat.format(WARN_MSG_CONFIG_NOTDEF, new Object[]{System.getProperty("FENDATIX.HOME")}), null);

				File cfgFile = new File(System.getProperty("FENDATIX.HOME")
					+ System.getProperty("file.separator") + "config" + System.getProperty("file.separator")
					+ DEFAULT_CFG_NAME);

				if (cfgFile.exists())
					return new FileInputStream(cfgFile);

				cfgFile = new File(System.getProperty("user.home")
					+ System.getProperty("file.separator") + "config" + System.getProperty("file.separator")
					+ DEFAULT_CFG_NAME);

				if (cfgFile.exists())
					 return new FileInputStream(cfgFile);

	            // {0} receives the user.home candidate and {1} the FENDATIX.HOME value, not the
	            // first path that was tried.
	            Logger.critical(CLASS_ID, MessageFormat.format(CRIT_MSG_NOCONFIG,
	            		new Object[] { cfgFile, System.getProperty("FENDATIX.HOME") }), null);
                return null;
			}
			else
			{
				// Recorded before any lookup, so getConfigFile returns the argument even when no
				// stream can be opened from it.
				configFile = args[0];

				File cfgFile = new File(args[0]);
				if (cfgFile.exists())
					return new FileInputStream(cfgFile);

				// servletContext is non-null only after setPrivateServletContext. Errors and
				// exceptions from the container are swallowed so the URL and class loader forms
				// are still tried.
				if (servletContext != null)
				{
					//	in case of servlets only
					try
					{
						InputStream is = servletContext.getResourceAsStream(args[0]);
						if (is != null)
							return is;
					}
					catch (Error e)
					{
					}
					catch (Exception e)
					{
					}
				}
			}

			// Any failure here, such as a plain path that isn't a valid URL, falls through to the
			// class loader lookup.
			try
			{
				return new URL(args[0]).openStream();
			}
			catch (Exception e)
			{
			}

			InputStream input;

			try
			{
				// getResourceAsStream returns null when the resource is missing, and
				// readConfigFile turns that null into a ReadConfigException.
				input = Controller.class.getClassLoader().getResourceAsStream(args[0]);
			}
			catch (Exception e)
			{
				Logger.error(CLASS_ID, ERRO_MSG_CONFIGCLASSLOAD + e, null);
				return null;
			}
			return input;
		}
		catch (IOException e)
		{
			Logger.error(CLASS_ID, ERRO_MSG_CONFIGOTHERIO + e, null);
			return null;
		}
	}

    /**
     * The access code is generated and printed only when the listener thread was created. The
     * calling thread then stays blocked until a termination notice arrives.
     */
    void run()
    {
    	if (bindControlPort())
    		generateAccessCode();

	    Logger.console(CLASS_ID, MessageFormat.format(INFO_MSG_MODULESTAR, new Object[] { configReader.getName() }));

        waitForTerminationNotice();

	    Logger.console(CLASS_ID, MessageFormat.format(INFO_MSG_SHUTTINGDOWN, new Object[] { configReader.getName() }));
	}

    void generateAccessCode()
    {
    	// nextLong covers the whole long range, negative values included. A code of -42 gives
    	// control paths such as /-42/STOP?ALL.
    	accessCode = new SecureRandom().nextLong();

		try
		{
            // Prints the stop URL with the local host name, the control.port value (default 9980)
            // and the code. If the host name can't be resolved, "localhost" is used instead.
            Logger.console(CLASS_ID,
            		MessageFormat.format(HELP_MSG_TOSHUTDOWN, new Object[] {
            			InetAddress.getLocalHost().getHostName(), System.getProperty("control.port", "9980"), new Long(accessCode)
            		})
            	);
		}
		catch (UnknownHostException e)
		{
            Logger.console(CLASS_ID,
            		MessageFormat.format(HELP_MSG_TOSHUTDOWN, new Object[] {
            			"localhost", System.getProperty("control.port", "9980"), new Long(accessCode)
            		})
            	);
		}

        // The code is also written in decimal to the access file in the working directory. A write
        // failure is only logged, and the code stays valid for the listener.
        String prefix = System.getProperty(AC_INDEX);

        try
        {
        	FileWriter fw = new FileWriter(ACCESS_CODE_FILE + (prefix == null ? "" : prefix));
            try
            {
                fw.write(Long.toString(accessCode));
            }
            finally
            {
                fw.close();
            }
        }
        catch (IOException e)
        {
        	Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_SAVEACCFILE, new Object[] { e }), null);
        }
    }

    /**
     * Reads the invalid-command limit and starts a named thread running an EndPoint on
     * control.port (default 9980) with the handler below. It returns true once the thread has been
     * started, and false when creating it throws.
     */
    protected boolean bindControlPort()
	{
        boolean didBind = false;

    	try
    	{
            try
            {
                // A missing property makes getPrivateProperty return null. Integer.parseInt then
                // throws, as it does for non-numeric text, and the limit falls back to 20.
                maxAllowedFailedCommand = Integer.parseInt(getPrivateProperty("SYSTEM_ALLOWED_INVALID_COMMAND"));
            }
            catch (Exception e)
            {
                maxAllowedFailedCommand = 20;
            }
            didBind = true;
			new Thread(new EndPoint(Integer.parseInt(System.getProperty("control.port", "9980")),
					new ConnectionHandler()
					{
						// Called once per connection. Only the first request line is read, and the
						// response is an empty stream.
						public void handle(Socket s) throws IOException
						{
                            if (failedCommandCount < maxAllowedFailedCommand)
                            {
                                BufferedReader in =
                                        new BufferedReader(new InputStreamReader(s.getInputStream()));
                                // The request line splits on whitespace into method, path and
                                // protocol. Only the path is kept; the method and protocol tokens
                                // are skipped.
                                StringTokenizer st = new StringTokenizer(in.readLine());

                                // request line: method, "/<access code>/<command>", protocol
                                String url = null;
                                if (st.hasMoreTokens())
                                {
                                    st.nextToken();

                                    if (st.hasMoreTokens())
                                    {
                                        url = st.nextToken();
                                        if (st.hasMoreTokens())
                                            st.nextToken();
                                    }
                                }

                                String command = null;

                                // Splits the path at its second slash. "/123/STOP?ALL" gives
                                // offset 4, url "/123" and command "STOP?ALL". A path with no
                                // second slash keeps command null and compares the whole path.
                                int offset = url.indexOf('/', 1);
                                if (offset > 0)
                                {
                                    command = url.substring(offset + 1);
                                    url = url.substring(0, offset);
                                }

                                // A matching code with no command does nothing. Every non-matching
                                // path adds one to failedCommandCount.
                                if (("/" + accessCode).equals(url))
                                {
                                    if (command != null)
                                        processCommand(command);
                                }
                                else
                                    failedCommandCount++;

                                s.getOutputStream().close();
                                in.close();
                            }
                            else if (failedCommandCount == maxAllowedFailedCommand)
                            {
                                Logger.warning(CLASS_ID, WARN_MSG_MAX_CNT_INVALID_CMD, null);
                                failedCommandCount++;
                            }
                            // The socket is closed on every branch, including the ones that never
                            // read from it.
                            s.close();
						}
					}, System.getProperties()), "Server control listener").start();
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_CTRLSRVCCREATION, new Object[] { e }), null);
            return false;
		}
        return didBind;
    }

    /**
     * Blocks the caller on monitor until processCommand notifies it. An interrupt also ends the
     * wait and is logged.
     */
    void waitForTerminationNotice()
    {
    	synchronized (monitor)
    	{
    		try
    		{
    			monitor.wait();
    		}
    		catch (InterruptedException ex)
    		{
                Logger.console(CLASS_ID, INFO_MSG_INTERRUPTED);
    		}
    	}
    }

    /**
     * Synchronized so control commands run one at a time. A STOP, which can take up to
     * MAX_STOP_TIME, holds the lock while it waits. The text after '?' is URL-decoded and split at
     * ':'. "START?Mailer%3A2" gives command START, name Mailer and index 2. A non-numeric index
     * leaves 0.
     */
    private synchronized void processCommand(String command)
    {
        String name = null;
        int index = 0;

        int offset = command.indexOf('?');
        if (offset > 0)
        {
            name = HttpUtils.urlDecode(command.substring(offset + 1));
            command = command.substring(0, offset);

            offset = name.indexOf(':');
            if (offset > 0)
            {
                try
                {
                    index = Integer.parseInt(name.substring(offset + 1));
                }
                catch (NumberFormatException nfe)	{}
                name = name.substring(0, offset);
            }
        }

        Logger.debug(CLASS_ID, "Received remote command: " + command + " for component " + name + ':' + index, null);

        // getPrivateComponent looks up by name only, so the index affects the log messages but not
        // the lookup. A command with no '?' looks up a null name.
        Component c = getComponent(name, index);

        // POOL, LOGGER and ALL are pseudo-names that need no component. Any other name that finds
        // nothing is logged and ignored.
        if (c == null
        		&& !"POOL".equalsIgnoreCase(name)
        		&& !"LOGGER".equalsIgnoreCase(name)
        		&& !"ALL".equalsIgnoreCase(name))
        {
        	Logger.warning(CLASS_ID, MessageFormat.format(WARN_MSG_COMPNOTFOUND,
        			new Object[] { name, new Integer(index), command }
        		), null);
            return;
        }

        // STOP on a pseudo-name, POOL and LOGGER as well as ALL, notifies the monitor and ends
        // run, so the whole module shuts down. STOP on a running component stops only that
        // component.
        if ("STOP".equalsIgnoreCase(command))
        {
            if (c == null)
            {
                synchronized (monitor)
                {
                    monitor.notify();
                }
            }
            else
            {
                if (!c.isRunning())
                {
            	    Logger.warning(CLASS_ID, MessageFormat.format(WARN_MSG_COMPNOTRUNNING,
            			new Object[] { name, new Integer(index), command }
            		), null);
                    return;
            	}

                // Runs in the listener's thread and waits up to MAX_STOP_TIME for the stop to
                // finish.
                spawnComponentStopper(c);
    	    }
        }
        else if ("START".equalsIgnoreCase(command))
        {
          if (c == null)
          {
            Logger.warning(CLASS_ID, MessageFormat.format(WARN_MSG_COMPNOTFOUND,
    			new Object[] { name, new Integer(index), command }
    		), null);
            return;
          }
          if (c.isRunning())
          {
    	    Logger.warning(CLASS_ID, MessageFormat.format(WARN_MSG_COMPISRUNNING,
    			new Object[] { name, new Integer(index), command }
    		), null);
            return;
    	  }

            // START runs on its own thread named after the component, so a slow start doesn't hold
            // the command lock or the listener.
            new Thread(new Runnable() {
                public void run() {
                try {
                    c.start();
                } catch (Throwable t) {
                    Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_STARTCOMPEXCEPT,
                        new Object[] { c.getName() }), t);
                } }
            }, c.getName()).start();
        }
        else if ("STATUS".equalsIgnoreCase(command))
        {
            // STATUS logs the connection pool's string form, whatever name was given.
            Logger.info(CLASS_ID, "Connection pool status: " + getPrivateConnectionPool(), null);
        }
        else if ("LOGGER".equalsIgnoreCase(name) && command.startsWith("LEVEL"))
        {
            offset = command.indexOf('=');
            if (offset < 0)
                Logger.setMessageLevel(Integer.parseInt(
                        configReader.getSystemProperties().getProperty("LOGLEVEL", "0")));
            else
            try
            {
                Logger.setMessageLevel(Integer.parseInt(command.substring(offset + 1)));
                Logger.info(CLASS_ID, "Log level was changed to " + command.substring(offset + 1), null);
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID, "Can't process command " + command + " " + e, null);
            }
        }
    }

    /**
    * Initializes the controller.
    *
    * @param args The same arguments as passed to main function.
    */
    public void init(String[] args)
    {
        // Logs the Java version, JVM vendor and operating system before the configuration is read.
        Logger.info(CLASS_ID, "Java " + System.getProperty("java.version") +
                " spec " + System.getProperty("java.specification.name") + "\n" +
                "JVM " + System.getProperty("java.vendor") +
                " OS " + System.getProperty("os.name") + ' ' + System.getProperty("os.version") +
                ' ' + System.getProperty("os.arch"), null);

	  startTime = System.currentTimeMillis();
      // The parsers must exist before readConfigFile, which parses with the shared validating
      // parser.
      initXmlParsers();

      try
      {
          readConfigFile(args);
      }
      catch (Controller.ReadConfigException e)
      {
          // The message names the argument, or the default file name when there was none. The
          // exception's cause holds the parse or lookup error.
          Logger.critical(CLASS_ID, MessageFormat.format(CRIT_MSG_NOCONFIGACC, new Object[] {
      	    args == null || args.length == 0 ? DEFAULT_CFG_NAME : args[0] }), e.getCause());
          // main checks for this null and returns without running.
          configReader = null;
          return;
      }

      // Logging is set up first so the later steps write to the configured log. The ORB and name
      // map must exist before components are instantiated, and the pool is created before them so
      // getConnectionPool already returns it while they are constructed and initialized.
      setupLog();
	  setDefaultLocale();
      setupDistributedEnv(args);
      setupDBConnectionPool();
	  // the components read their resources (bundles, templates) in their init
	  initResourceManager();
      instantiateComponents();
	  // Template engines are created after the components. Each adapter's init receives this
	  // controller.
	  initTemplateEngines();
      // Components start last, each on its own thread, so init can return before their start
      // methods finish.
      startComponentsRunning();

      // A system property set that the licence check emptied (it keeps RESOURCEROOT only) is
      // reported on the console as a corrupted configuration or invalid license.
      if (configReader.getSystemProperties().size() == (getPrivateProperty("RESOURCEROOT") == null ? 0 : 1))
	      Logger.console("ExampleCo Enterprise Compliance Platform", MSG_CONFIG_CORRUPTED);
    }

    /**
     * Goes through the descriptors in configuration order. A distributed descriptor first tries to
     * reuse the live object bound under its name and id. Otherwise an instance is built from the
     * first public constructor that matches: an ORB-taking one for distributed descriptors, then a
     * Properties-taking one, then the no-argument one. The instance is then named, stored in the
     * descriptor, initialized, and bound in naming or put in namingSpace. A failure on one
     * descriptor is logged and the loop moves on to the next.
     */
    protected void instantiateComponents()
    {
        for (Iterator i = configReader.getComponents().iterator(); i.hasNext();)
        {
            ComponentDescriptor cd = (ComponentDescriptor)i.next();
    	    Object instance = null;

        	try
        	{
                // exists records that the name was already bound, which later selects rebind over
                // bind. initRequired records that a new instance was constructed here.
                boolean exists = false;
                boolean initRequired = false;

        	    if (cd.isDistributed())
                {
                    try
                    {
                        // retry is false, so a lost naming connection is not retried during
                        // startup.
                        instance = getNaming().resolve(cd.getName(), Long.toString(cd.getId()), false);
                        exists = instance != null;
                        // A binding whose remote object no longer exists is dropped, so a new
                        // instance is built. exists stays true, so the new instance is rebound
                        // under the old name.
                        if (exists && ((org.omg.CORBA.Object)instance)._non_existent())
                            instance = null;

                        Logger.info(CLASS_ID, MessageFormat.format(instance != null ? INFO_MSG_COMPFOUNDUSED : INFO_MSG_COMPFOUNDREBOUND,
                            new Object[] { cd.getName(), new Long(cd.getId()) }), null);
                    }
                    catch (COMM_FAILURE cf)
                    {
                        // A connection failure after a successful resolve discards the reference,
                        // because it can't be trusted.
                        if (exists)
                            instance = null;
                        Logger.debug(CLASS_ID, MessageFormat.format(ERRO_MSG_NAMERESOLVE, new Object[] {
                            cd.getName(), cf }), null);
                    }
                    catch (Exception nfe)
                    {
                        Logger.debug(CLASS_ID, MessageFormat.format(ERRO_MSG_NAMERESOLVE, new Object[] {
                            cd.getName(), nfe }), null);
                    }
                    // Deployment "REPLACE" discards any object found, so a fresh instance always
                    // replaces the bound one.
                    if ("REPLACE".equals(cd.getDeployment()))
                        instance = null;

        		    if (instance == null)
                    {
                        Class cls = cd.getDelegateClass();
                        try
                        {
                            // The first constructor that matches wins. Class.getConstructors
                            // returns constructors in no defined order, so a class with both
                            // shapes may get either one.
                            Constructor[] cstr = cls.getConstructors();
                            for (int i0 = 0; i0 < cstr.length; i0++)
                            {
                                Class[] params = cstr[i0].getParameterTypes();
                                if (params.length == 1 && params[0] == ORB.class)
                                {
            				        instance = cstr[i0].newInstance(new Object[] { orb });
                                    initRequired = true;
                                    break;
                                }
                                else if (params.length == 2 &&
                                         params[0] == ORB.class &&
                                         params[1] == Properties.class)
                                {
            				        instance = cstr[i0].newInstance(new Object[] { orb, cd.getProperties() });
                                    initRequired = true;
                                    break;
                                }
                            }
                        }
                        catch (SecurityException se)
                        {
                    	    Logger.error(CLASS_ID, ERRO_MSG_SECURINSTANCE, se);
                        }
                    }
                }

            // Runs for descriptors that are not distributed, and for distributed ones where
            // nothing was reused and no ORB constructor matched.
            if (instance == null)
            {
                Class cls = cd.getDelegateClass();
                try
                {
                    Constructor[] cstr = cls.getConstructors();
                    for (int i0 = 0; i0 < cstr.length; i0++)
                    {
                        Class[] params = cstr[i0].getParameterTypes();
                        if (params.length == 1 && params[0] == Properties.class)
                        {
				            instance = cstr[i0].newInstance(new Object[] { cd.getProperties() });
                            initRequired = true;
                            break;
                        }
                        else if (params.length == 2 &&
                                 params[0] == Properties.class &&
                                 params[1] == Object.class)
                        {
				            instance = cstr[i0].newInstance(new Object[] { cd.getProperties(), this });
                            initRequired = true;
                            break;
                        }
                    }
                }
                catch (SecurityException se)
                {
                	Logger.error(CLASS_ID, ERRO_MSG_SECURINSTANCE, se);
                }
                // With no matching constructor, newInstance needs a public no-argument
                // constructor. A failure there is caught below and logged for this descriptor
                // only.
                if (!initRequired)
        	        instance = cls.newInstance();
        	    // Set unconditionally because an instance has just been created on this path.
        	    initRequired = true;
        	}

            if (instance instanceof Component)
				((Component)instance).setName(cd.getName());

            // initRequired is false only when a live remote object was reused. The descriptor then
            // keeps its previous instance, and that is what initializeComponent sees.
            if (initRequired)
        	    cd.setInstance(instance);
            initializeComponent(cd);

            // Only new CORBA instances are connected and bound. A reused instance is already
            // bound, so it is neither connected nor put in namingSpace.
            if (cd.isDistributed() && instance instanceof org.omg.CORBA.Object)
            {
                if (initRequired)
                {
                    Logger.info(CLASS_ID, MessageFormat.format(INFO_MSG_COMPBINDING, new Object[] { cd.getName(), new Long(cd.getId()) }), null);
                    // Connecting to the ORB lets the servant receive requests before its reference
                    // is published.
                    orb.connect((org.omg.CORBA.Object)instance);
                    // rebind replaces an existing binding for the name and id, while bind is used
                    // when no earlier binding was seen.
                    if (exists)
	        	        getNaming().rebind(cd.getName(), Long.toString(cd.getId()), (org.omg.CORBA.Object)instance);
        			else
	        	        getNaming().bind(cd.getName(), Long.toString(cd.getId()), (org.omg.CORBA.Object)instance);
                }
            }
            else
                namingSpace.put(cd.getName(), instance);
        	}
            catch (Throwable e)
            {
                // Reflection wraps constructor failures in InvocationTargetException, so the
                // constructor's own exception is logged instead of the wrapper.
                if (e instanceof InvocationTargetException)
                {
					Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_COMPCREAT,
						new Object[] { cd.getName() }),
						((InvocationTargetException)e).getTargetException());
                }
                else
					Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_COMPCREAT,
						new Object[] { cd.getName() }), e);
            }
    	}
    }

    /**
     * Runs initializeComponent over every descriptor in configuration order, using whatever
     * instance each one currently holds.
     */
    protected void initializeComponents()
    {
        for (Iterator i = configReader.getComponents().iterator(); i.hasNext();)
        {
            ComponentDescriptor cd = (ComponentDescriptor)i.next();
            initializeComponent(cd);
    	}
    }

    /**
     * A Component gets init with the descriptor's properties and this controller. Any other
     * non-null instance is treated as a bean: each bean property whose display name is a
     * configuration key is set through its setter with the string value. For example, setTimeout
     * defines property "timeout", which takes the value of key "timeout".
     */
    protected void initializeComponent(ComponentDescriptor cd)
    {
        try
        {
            Object instance = cd.getInstance();
    	    if (instance instanceof Component)
            {
			    ((Component)instance).init(cd.getProperties(), this);
			}
            else if (instance != null)
            {
                Logger.warning(CLASS_ID, MessageFormat.format(cd.isDistributed() ? WARN_MSG_DISTRBEANINSTANCE : WARN_MSG_BEANINSTANCE,
                        new Object[] { cd.getName(), instance.getClass().getName() }),null);

                // maybe a bean and we have to initialize its properties ?
                if (cd.getProperties() != null && cd.getProperties().size() > 0)
                {
                    try
                    {
                        PropertyDescriptor[] pds = Introspector.getBeanInfo(instance.getClass()).getPropertyDescriptors();
                        for (int i = 0; i < pds.length; i++)
                        {
                            // The display name defaults to the programmatic property name. A
                            // property without a setter gives a null write method, and a setter
                            // whose parameter is not a String fails in invoke; both cases are
                            // logged per property and the loop goes on.
                            if (cd.getProperties().containsKey(pds[i].getDisplayName()))
                            {
                                try
                                {
                                    pds[i].getWriteMethod().invoke(instance, new Object[] {
                                        cd.getProperties().getProperty(pds[i].getDisplayName())
                                    });
                                }
                                catch (Exception e)
                                {
                                    Logger.warning(CLASS_ID, MessageFormat.format(ERRO_MSG_PROPSET,
                                        new Object[] { pds[i].getDisplayName(),
                                        	cd.getProperties().getProperty(pds[i].getDisplayName()) }), e);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_BEANPROPSET,
                            new Object[] { cd.getName() }), e);
                    }
                }
            }
            else if (!cd.isDistributed())
            	Logger.error(CLASS_ID, MessageFormat.format(cd.isDistributed() ?
                    ERRO_MSG_DISTRCOMPINSTANCE : ERRO_MSG_COMPINSTANCE,
                    	new Object[] { cd.getName() }), null);
    	}
        catch (Exception ex)
        {
	    	Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_EXCEPCOMPINSTANCE,
                new Object[] { cd.getName() }), ex);
    	}
    }

    /**
     * Called by initNaming after a new naming object is created. It rebinds every distributed
     * CORBA instance under its name and id in the new context. A NamingException is ignored for
     * that descriptor, an IllegalArgumentException is logged, and a COMM_FAILURE propagates to
     * initNaming.
     */
    protected void rebindDistributedComponents()
    {
        for (Iterator i = configReader.getComponents().iterator(); i.hasNext();)
        {
            ComponentDescriptor cd = (ComponentDescriptor)i.next();
            Object instance = cd.getInstance();
            if (cd.isDistributed() && instance != null && instance instanceof org.omg.CORBA.Object)
            {
                try
                {
                    Logger.info(CLASS_ID, INFO_MSG_COMPBINDING, new Object[] { cd.getName(), new Long(cd.getId()) }, null);
    	            // getNaming reaches the naming field that initNaming has already assigned, so
    	            // while it reports itself available this call doesn't create another one.
    	            getNaming().rebind(cd.getName(), Long.toString(cd.getId()), (org.omg.CORBA.Object)instance);
                }
                catch (NamingException ne)
                {
                }
                catch (IllegalArgumentException iae)
                {
                	Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_COMPREBOUND, new Object[] { cd.getName() }), iae);
                }
            }
        }
    }

    /**
     * Each Component instance starts on a separate thread named after its descriptor. Instances
     * that are not Components are skipped, and start failures are logged without affecting the
     * others. The threads are not joined.
     */
    protected void startComponentsRunning()
    {
        for (Iterator i = configReader.getComponents().iterator(); i.hasNext();)
        {
            ComponentDescriptor cd = (ComponentDescriptor)i.next();
            final Object o = cd.getInstance();
    	    if (o instanceof Component)
			    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
				                ((Component)o).start();
                            }
                            catch (Throwable t)
                            {
                                Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_EXCEPCOMPSTART,
                                    new Object[] { ((Component)o).getName() }), t);
                            }
						}
					}, cd.getName()).start();
    	}
    }

    /**
     * CORBA_INIT_ARGUMENTS, when present, replaces the command-line arguments given to ORB.init.
     * Blank text passes null, and other text is split on spaces, tabs and line breaks. When the
     * property is absent, main's arguments, including the configuration path, are passed as they
     * are.
     */
    protected void setupDistributedEnv(String[] params)
    {
        String s = getPrivateProperty("CORBA_INIT_ARGUMENTS");
        if (s != null)
        	if (s.trim().length() == 0)
        		params = null;
        	else
        		params = AroundString.split(s, " \t\n\r");

        // CORBA_INIT_PROPERTIES is parsed as pairs into the ORB properties. A parse error is
        // logged and ORB.init still runs with that Properties object.
        s = getPrivateProperty("CORBA_INIT_PROPERTIES");

        Properties props = null;

        if (s != null)
        {
        	props = new Properties();

        	try
            {
				com.fendatix.systemi.util.AroundString.pairsToMap(props, s);
			}
            catch (ParseException e)
            {
				Logger.error(CLASS_ID, ERR_MSG_PARSE_JNDI_ENV + e, null);
			}
        }

    	orb = ORB.init(params, props);
        // The local name map is created here, after the ORB, so instantiateComponents must run
        // after this method.
        namingSpace = new HashMap(20);
    }

    protected void setupDBConnectionPool()
    {
    	// The class is chosen in this order: the com.fendatix.ConnectionPool.class system
    	// property, then CONNECTIONPOOL_PROVIDER, then DBConnectionManager.
    	String className = System.getProperty("com.fendatix.ConnectionPool.class");
    	if (className == null)
    		className = configReader.getSystemProperties().getProperty("CONNECTIONPOOL_PROVIDER");

    	if (className == null)
    		className = "com.fendatix.systemi.server.common.DBConnectionManager";

		// A class name may carry inline properties in parentheses. "com.x.Pool(MAX=5)" adds MAX=5
		// to the properties and leaves class name "com.x.Pool". When ')' is missing or comes
		// before '(', the text runs to the end of the string.
		int pos = (className == null ? -1 : className.indexOf('('));

		// A clone, so inline entries reach only the pool and not the shared system properties.
		Properties props = (Properties)configReader.getSystemProperties().clone();

		if (pos > 0)
		{
			int end = className.indexOf(')');
			if (end < pos)
				end = className.length();
			try
			{
				com.fendatix.systemi.util.AroundString.pairsToMap(props, className.substring(pos + 1, end));
			}
            catch (ParseException e)
            {
				Logger.error(CLASS_ID, ERRO_MSG_PARSE_INLINE_PROPERTIES,
					new Object[] { className.substring(pos + 1, end) }, null);
			}

			className = className.substring(0, pos);
		}

        try
        {
            Class cls = Class.forName(className);
            try
            {
                // A constructor taking Properties is preferred. Any failure falls back to the
                // no-argument constructor. If both fail, connectionPool stays null and the method
                // returns before loading a driver.
                Constructor con = cls.getConstructor(new Class[] { Properties.class });
                connectionPool = (ConnectionPool)con.newInstance(new Object[] { props });
            }
            catch (Throwable error)
            {
            	Logger.warning(CLASS_ID, MessageFormat.format(WARN_MSG_NO_CONNPOOL_CONSTR,
            		new Object[] { className }), error);
            	try
            	{
            		connectionPool = (ConnectionPool)cls.newInstance();
            	}
            	catch (Throwable err)
            	{
            		Logger.critical(CLASS_ID, MessageFormat.format(CRIT_MSG_NO_CONNPOOL,
            			new Object[] { className }), err);
            		return;
            	}
            }
        }
        catch (Throwable err)
        {
    		Logger.critical(CLASS_ID, MessageFormat.format(CRIT_MSG_NO_CONNPOOL,
    			new Object[] { className }), err);
    		return;
        }

        try
        {
	        // A false result is turned into an exception so it shares the warning path with thrown
	        // errors. The pool is kept even when the DBDRIVER driver doesn't load.
	        if (!connectionPool.loadDatabaseDriver(
	            configReader.getSystemProperties().getProperty("DBDRIVER")))
	        {
	        	throw new Exception("JDBC driver not specified or can't be loaded");
	        }

	        Logger.info(CLASS_ID, MessageFormat.format(INFO_MSG_DBDRIVERLOADED,
	            new Object[] { configReader.getSystemProperties().getProperty("DBDRIVER") }), null);
        }
        catch (Error e)
        {
            Logger.warning(CLASS_ID, ERRO_MSG_DBDRIVERLOAD, e);
        }
        catch (Exception e)
        {
            Logger.warning(CLASS_ID, ERRO_MSG_DBDRIVERLOAD, e);
        }

		Logger.info(CLASS_ID, MessageFormat.format(INFO_MSG_CONNPOOL_USED, new Object[] { className, connectionPool }), null);
    }

    /**
     * Both parsers come from one factory. Each newSAXParser takes the validating flag set at that
     * moment, so parser doesn't validate and valParser does, and the factory is left with
     * validation on. On failure the parsers stay null, and the configuration parse then fails and
     * is reported as a ReadConfigException.
     */
    protected void initXmlParsers()
    {
        try
        {
            parserFactory = SAXParserFactory.newInstance();
            parserFactory.setValidating(false);
            parser = parserFactory.newSAXParser();
            parserFactory.setValidating(true);
            valParser = parserFactory.newSAXParser();
        }
        catch (FactoryConfigurationError ex)
        {
            Logger.critical(CLASS_ID, CRIT_MSG_XMLFACTORY, ex);
        }
        catch (ParserConfigurationException ex)
        {
            Logger.critical(CLASS_ID, CRIT_MSG_XMLPARSERCONFIG, ex);
        }
        catch (SAXException ex)
        {
            Logger.critical(CLASS_ID, CRIT_MSG_SAXFACTORYCREAT, ex);
        }
    }

    protected void readConfigFile(String[] args) throws ReadConfigException
    {
        InputStream is;
        // The logged location is the argument, or null when the default locations were searched.
        if ((is = createConfigStream(args)) != null)
            Logger.info(CLASS_ID, MessageFormat.format(INFO_MSG_CONFIGFILE, new Object[] { args.length > 0 ? args[0] : null }), null);

        // A missing stream becomes a ReadConfigException with no cause, which init reports as a
        // critical error.
        if (is == null)
            throw new ReadConfigException("Config file has not been specified.", null);

        try
        {
			// Parses with the shared validating parser, using a new ConfigReader as the SAX
			// handler. configReader is assigned before parsing, so a failed parse leaves a partly
			// filled reader, which init then sets back to null.
			getSaxParser(true).parse(new org.xml.sax.InputSource(is), configReader = new ConfigReader());
		}
		catch (Exception e)
        {
	    	// A SAXParseException gives the line, column and system id of the error. Its wrapped
	    	// exception, when present, is logged in place of the parse exception itself.
	    	if (e instanceof SAXParseException)
            {
                SAXParseException spe = (SAXParseException)e;
                Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_CONFIGPARSE,
                    new Object[] { new Integer(spe.getLineNumber()), new Integer(spe.getColumnNumber()), spe.getSystemId() }), null);
                Logger.error(CLASS_ID, "   " + spe.getMessage(),
                    spe.getException() != null ? spe.getException() : e);
            }
            else
                Logger.error(CLASS_ID, ERRO_MSG_EXCEPCONFIGPARSE, e);
            throw new ReadConfigException(ERRO_MSG_EXCEPCONFIGPARSE, e);
        }
        finally
        {
            // The stream is closed after both success and failure.
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                Logger.error(CLASS_ID, ERRO_MSG_CLOSECONFIG, e);
            }
        }
    }

    protected void setupLog()
    {
        Logger.setEncoding(getPrivateProperty("LOG_ENCODING"));
        Logger.setErrorStreamToLog("yes".equalsIgnoreCase(getPrivateProperty("ERROR_TO_LOG")));

        if (getPrivateProperty("LOGFILE") != null)
        {
        	String filePattern = Logger.getLogFileName();

        	if (filePattern == null || filePattern.length() == 0)
        		filePattern = "yyyy.MM.dd-hh-mm-ss";

            // LOGFILE is wrapped in single quotes and the existing pattern is appended. LOGFILE
            // "app" with no pattern gives 'app'yyyy.MM.dd-hh-mm-ss.
            Logger.setLogFileName('\'' + getPrivateProperty("LOGFILE") + '\'' + filePattern);
    	}

        try
        {
        	// ROLL_LOG_INTERVAL is in minutes and converted to milliseconds, so 30 becomes
        	// 1,800,000. The default of 0 is passed on unchanged.
        	Logger.setRollInterval(Integer.parseInt(getPrivateProperty("ROLL_LOG_INTERVAL", "0"))*1000*60);
        }
        catch (NumberFormatException nfe)
        {
            Logger.warning(CLASS_ID, "Roll log interval is invalid value, 24 hours assumed.", null);
        }

        if ("yes".equalsIgnoreCase(getPrivateProperty("ROLL_LOG")))
            Logger.setRolled(true);

        // Opened only after the file name, interval and rolling flag are set, so the new file uses
        // them.
        Logger.openNewLogFile();

        try
        {
            // A non-numeric LOGLEVEL leaves the current level unchanged.
            Logger.setMessageLevel(Integer.parseInt(
                    configReader.getSystemProperties().getProperty("LOGLEVEL", "0")));
        }
        catch (NumberFormatException nfe)
        {
        }

        Logger.setTerminateOnVMError("yes".equals(getPrivateProperty("TERMINATE_ON_VM_ERROR")));

		// Routes ResourceManager messages into this log by type: 0 to debug, 2 to warning, 3 to
		// error, and any other value, 1 included, to info.
		ResourceManager.setLogger(new ResourceManager.Logger()
		{
			protected String CLASS_ID = "ResourceManager";

			public void log(int type, String msg)
			{
				switch (type)
				{
				case 0:		//	debug
					Logger.debug(CLASS_ID, msg, null);
					break;

				case 2:		//	warning
					Logger.warning(CLASS_ID, msg, null);
					break;

				case 3:		//	error
					Logger.error(CLASS_ID, msg, null);
					break;

				default:
					Logger.info(CLASS_ID, msg, null);
					break;
				}
			}
		});
    }

	/**
	 * LOCALE is split at its first underscore. "de_CH" sets language de and country CH. A value
	 * with no underscore, or one that starts with it, leaves the default locale unchanged.
	 */
	protected void setDefaultLocale()
	{
		String s = getPrivateProperty("LOCALE");

		if (s != null)
		{
			int pos = s.indexOf('_');

			if (pos > 0)
			{
				Locale.setDefault(new Locale(s.substring(0, pos), s.substring(pos + 1)));

		 		s = Locale.getDefault().toString();

			    Logger.info(CLASS_ID, MessageFormat.format(INFO_MSG_SETLOCALE, new Object[] { s }), null);
			}
		}

	    Logger.debug(CLASS_ID, MessageFormat.format(INFO_MSG_DEFAULTLOCALE, new Object[] { Locale.getDefault() }), null);

		// TimeZone.getTimeZone returns GMT for an id it doesn't recognize, so an unknown TIMEZONE
		// value sets GMT as the default.
		s = getPrivateProperty("TIMEZONE");

		if (s != null)
			TimeZone.setDefault(TimeZone.getTimeZone(s));

		Logger.debug(CLASS_ID,
			MessageFormat.format(INFO_MSG_DEFAULTTIMEZONE, new Object[] { TimeZone.getDefault().getDisplayName() }),
		null);
	}

    /**
     * Turns off log rolling and then handles each descriptor in configuration order. A Component
     * is stopped through spawnComponentStopper, even when it is not running, after a warning, and
     * then destroyed. A distributed CORBA instance is unbound and disconnected from the ORB; any
     * other instance is removed from namingSpace. A failure on one descriptor is logged and the
     * rest continue. The access file is deleted and the log is closed last.
     */
    public void destroy()
    {
    	Logger.setRolled(false);

        for (Iterator i = configReader.getComponents().iterator(); i.hasNext();)
        {
            ComponentDescriptor cd = (ComponentDescriptor)i.next();

        	try
        	{
                Object instance = cd.getInstance();

    	    	if (instance instanceof Component)
	    	    {
                    Component c = (Component)instance;
                    if (!c.isRunning())
                        Logger.warning(CLASS_ID, MessageFormat.format(WARN_MSG_STOPNOTRUNNING,
                            new Object[] { c.getName() }), null);
	    	    	spawnComponentStopper(c);
                    c.destroy();
                }
                else
                    Logger.warning(CLASS_ID, MessageFormat.format(WARN_MSG_STOPSKIP,
                        new Object[] { cd.getName() }), null);

                if (cd.isDistributed() && instance instanceof org.omg.CORBA.Object)
    	        {
    	            // Unbinding goes through getNaming, which may build the naming again if it is
    	            // unavailable at this point.
    	            getNaming().unbind(cd.getName(), Long.toString(cd.getId()));
    	            orb.disconnect((org.omg.CORBA.Object)instance);
    	        }
                else
                    namingSpace.remove(cd.getName());
    		}
            catch (Throwable ex)
            {
    	        Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_EXCEPSTOPCOMP,
                    new Object[] { cd.getName() }), ex);
    		}
    	}
        removeAccessFile();
        Logger.console(CLASS_ID,
                MessageFormat.format(INFO_MSG_MODULETERMIN, new Object[] { configReader.getName() }));
        Logger.close();
    }

    /**
     * Runs the component's stop on a thread named "Stop for" plus the component name, and waits up
     * to MAX_STOP_TIME for it. A thread still alive after that is forced with Thread.stop.
     */
    protected void spawnComponentStopper(final Component c)
	{
		Thread ct = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						c.stop();
					}
		            catch (Throwable e)
		            {
		            	// ThreadDeath is rethrown so that a forced stop ends the thread instead of
		            	// being logged as a stop failure.
		            	if (e instanceof ThreadDeath)
		            		throw (ThreadDeath)e;
		            	Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_EXCEPSTOPCOMP, new Object[] { c.getName() }), e);
					}
				}
			},
			"Stop for " + c.getName());

       	Logger.info(CLASS_ID, MessageFormat.format(INFO_MSG_STOPCOMP, new Object[] { c.getName() }), null);

		ct.start();

		try
		{
			// An interrupted join skips the rest of the wait and goes straight to the liveness
			// check.
			ct.join(MAX_STOP_TIME);
		}
		catch (InterruptedException e)
		{
		}

		if (ct.isAlive())
		{
	       	Logger.warning(CLASS_ID, MessageFormat.format(ERRO_MSG_STOPCOMPTIMEOUT,
	       			new Object[] { c.getName(), new Long(MAX_STOP_TIME) }), null);
	    	try
	    	{
	    		// Where the runtime doesn't support Thread.stop, it throws, and the empty catch
	    		// absorbs that. The completion message below is logged in every case.
	    		ct.stop();
	    	}
	    	catch (Throwable t)
	    	{
	    	}
		}
	       	Logger.info(CLASS_ID, MessageFormat.format(INFO_MSG_STOPCOMPCOMPLT, new Object[] { c.getName() }), null);
	}

    /**
     * Builds a JNDINaming. When its context was created, distributed instances are rebound into
     * it. A COMM_FAILURE during the rebind clears the field, so the next getPrivateNaming call
     * tries again.
     */
    protected synchronized void initNaming()
    {
        naming = new JNDINaming();
        Logger.info(CLASS_ID, INFO_MSG_NAMINGINIT, null);
        if (naming.isAvailable())
        {
            try
            {
                rebindDistributedComponents();
            }
            catch (COMM_FAILURE e)
            {
                Logger.warning(CLASS_ID, ERRO_MSG_CORBAFAIL_REBIND, null);
                naming = null;
            }
        }
    }

	protected void initTemplateEngines()
	{
		templateEngines = new ArrayList();

		// TEMPLATE_ENGINE_FACTORY lists class names separated by ':' or ';'. "a.B;c.D" gives two
		// adapters in that order. Each is built with its no-argument constructor and then given
		// this controller through init.
		String templateEngineFacs = getPrivateProperty("TEMPLATE_ENGINE_FACTORY", "com.fendatix.systemi.client.util.SubstitutorAdapterImpl");
		if (templateEngineFacs == null)
			templateEngineFacs = "com.fendatix.systemi.client.util.SubstitutorAdapterImpl";

		StringTokenizer tke = new StringTokenizer(templateEngineFacs, ":;");

		while(tke.hasMoreTokens())
		{
			String className = tke.nextToken();

			try
			{
				TemplateEngineAdapter adp = (TemplateEngineAdapter)Class.forName(className).newInstance();

				adp.init(this);

				// A class that fails to load, construct or initialize is logged and left out. The
				// rest are still added.
				templateEngines.add(adp);
			}
			catch (Error e)
			{
				Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_FAILED_TEMPLATE_ENG_FAC, new Object[]{className}), e);
			}
			catch (Exception e)
			{
				Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_FAILED_TEMPLATE_ENG_FAC, new Object[]{className}), e);
			}
		}
	}

	/**
	 * Fills four managers. The two absolute ones get null search settings, so names are taken as
	 * given. The template and properties ones get the custom root first and the main root second,
	 * joined by File.pathSeparator. On Unix, CUSTOM_TEMPLATEROOT "/c" and TEMPLATEROOT "/t" give
	 * "/c:/t", and an unset custom root gives ":/t".
	 */
	protected void initResourceManager()
	{
		resourceManagers = new ResourceManager[MAX_RES_TYPES];

		resourceManagers[ABSOLUTE_TEMPLATE_RESOURCE] = ResourceManager.createResourceManager(ResourceManager.CHARARRAY_RES);
		resourceManagers[ABSOLUTE_TEMPLATE_RESOURCE].setFileSearchPaths(null);
		resourceManagers[ABSOLUTE_TEMPLATE_RESOURCE].setFileSearchUrls(null);
		resourceManagers[ABSOLUTE_TEMPLATE_RESOURCE].setResourcePackages(null);
		resourceManagers[ABSOLUTE_TEMPLATE_RESOURCE].setServletContextLocations(null);
		resourceManagers[ABSOLUTE_TEMPLATE_RESOURCE].setServletContext(servletContext);

		resourceManagers[TEMPLATE_RESOURCE] = ResourceManager.createResourceManager(ResourceManager.CHARARRAY_RES);

		String customRoot = getPrivateProperty("CUSTOM_TEMPLATEROOT", "");
		String searchPath = customRoot + File.pathSeparator + getPrivateProperty("TEMPLATEROOT", "");
		resourceManagers[TEMPLATE_RESOURCE].setFileSearchPaths(searchPath);

		resourceManagers[TEMPLATE_RESOURCE].setFileSearchUrls(searchPath);
		resourceManagers[TEMPLATE_RESOURCE].setResourcePackages(searchPath);
		resourceManagers[TEMPLATE_RESOURCE].setServletContextLocations(searchPath);
		resourceManagers[TEMPLATE_RESOURCE].setServletContext(servletContext);

		resourceManagers[PROPERTIES_RESOURCE] = ResourceManager.createResourceManager(ResourceManager.RESOURCE_RES);

		customRoot = getPrivateProperty("CUSTOM_RESOURCE_ROOT", "");
		searchPath = customRoot + File.pathSeparator + getPrivateProperty("RESOURCEROOT", "");
		resourceManagers[PROPERTIES_RESOURCE].setFileSearchPaths(searchPath);

		resourceManagers[PROPERTIES_RESOURCE].setFileSearchUrls(searchPath);
		resourceManagers[PROPERTIES_RESOURCE].setResourcePackages(searchPath);
		resourceManagers[PROPERTIES_RESOURCE].setServletContextLocations(searchPath);
		resourceManagers[PROPERTIES_RESOURCE].setServletContext(servletContext);

		resourceManagers[ABSOLUTE_PROPERTIES_RESOURCE] = ResourceManager.createResourceManager(ResourceManager.RESOURCE_RES);
		resourceManagers[ABSOLUTE_PROPERTIES_RESOURCE].setFileSearchPaths(null);
		resourceManagers[ABSOLUTE_PROPERTIES_RESOURCE].setFileSearchUrls(null);
		resourceManagers[ABSOLUTE_PROPERTIES_RESOURCE].setResourcePackages(null);
		resourceManagers[ABSOLUTE_PROPERTIES_RESOURCE].setServletContextLocations(null);
		resourceManagers[ABSOLUTE_PROPERTIES_RESOURCE].setServletContext(servletContext);

		// Supplies the locale and time zone of the object SystemThread.getInstance returns, when
		// that is not null, and otherwise the JVM defaults. The encoding is always null.
		localizedRequester = new ResourceManager.LocalizedRequester()
			{
				public Locale getLocale()
				{
					SystemThread syt = SystemThread.getInstance();
					if (syt != null)
						return syt.getLocale();
					return Locale.getDefault();
				}

				public String getEncoding()
				{
					return null;
				}

				public TimeZone getTimeZone()
				{
					SystemThread syt = SystemThread.getInstance();
					if (syt != null)
						return syt.getTimeZone();
					return TimeZone.getDefault();
				}
			};
	}

	/**
	 * templateEngines is created in initTemplateEngines, so this is usable only after init has
	 * reached that step.
	 */
	public Iterator templateEnginesIterator()
	{
		return templateEngines.iterator();
	}

    /**
    * Returns the instance of the controller.
    *
    * @return Controller
    */
    public static Controller getThis()
    {
        return controller;
    }

    /**
    * Sets the instance of the controller.
    *
    * @param controller Controller
    */
    public static synchronized void setThis(Controller controller)
    {
        // Only the first controller stored is kept. A later call, for example after main has set
        // one, is ignored.
        if (Controller.controller == null)
            Controller.controller = controller;
    }

    /**
    * Returns the servlet context, when is application in the environment of a servlet container.
    *
    * @return ServletContext
    */
    public static ServletContext getServletContext()
    {
        // Reads from the stored controller, so a controller must have been stored first.
        return controller.getPrivateServletContext();
    }

    public ServletContext getPrivateServletContext()
    {
        return servletContext;
    }

    public void setPrivateServletContext(ServletContext servletContext)
    {
        // Set once: later calls are ignored. It must be set before init for the configuration
        // lookup and the resource managers to use the servlet context.
        if (this.servletContext == null)
            this.servletContext = servletContext;
    }

    /**
    * Returns a parser instance to be used by the caller.
    *
    * @param propagateErrors boolean Error propagating policy.
    * @return Parser parser instance.
    */
    public static org.xml.sax.Parser getXmlParser(boolean propagateErrors)
    {
        return getXmlParser(propagateErrors, false);
    }

    /**
    * Returns a parser instance to be used by the caller.
    *
    * @param propagateErrors boolean Error propagating policy.
    * @param validating boolean Validation request.
    * @return Parser parser instance.
    */
    public static org.xml.sax.Parser getXmlParser(boolean propagateErrors, boolean validating)
    {
        // Always builds a new parser from the factory rather than using the shared ones. With
        // propagateErrors, recoverable errors are thrown instead of ignored. Any failure gives
        // null.
        SAXParser p = getSaxParser(validating, true);
        if (p != null)
        {
            try
            {
                org.xml.sax.Parser p0 = p.getParser();
                if (propagateErrors)
                    p0.setErrorHandler(new PropagErrorHandler());
                return p0;
            }
            catch (SAXException ex)
            {
                Logger.error(CLASS_ID, ERRO_MSG_EXCEPGETXMLPARSER, ex);
                return null;
            }
        }
        return null;
    }

    /**
    *
    * @param validating boolean
    * @return SAXParser
    */
    public static SAXParser getSaxParser(boolean validating)
    {
        // While useOldMech is false, this returns the shared prebuilt parser for the requested
        // mode, the same instance for every caller.
        return getSaxParser(validating, useOldMech);
    }

    /**
    *
    * @param validating boolean
	* @param useFactory boolean
    * @return SAXParser
    */
    public static SAXParser getSaxParser(boolean validating, boolean useFactory)
    {
		// The lock makes setting the flag and creating the parser one step, so a concurrent caller
		// can't change the flag in between and receive a parser in the wrong mode.
		if (useFactory == true)
		{
	    	try
	    	{
				synchronized (Controller.controller.parserFactory)
				{
	                Controller.controller.parserFactory.setValidating(validating);
	                return Controller.controller.parserFactory.newSAXParser();
				}
    	    }
        	catch (ParserConfigurationException ex)
        	{
            	Logger.error(CLASS_ID, CRIT_MSG_XMLPARSERCONFIG, ex);
        	}
        	catch (SAXException ex)
        	{
            	Logger.error(CLASS_ID, CRIT_MSG_SAXFACTORYCREAT, ex);
        	}
        	catch (Exception ex)
        	{
            	Logger.error(CLASS_ID, ERRO_MSG_EXCEPGETXMLPARSER, ex);
        	}
			return null;
		}
		else
		{
    		return validating ? Controller.controller.valParser : Controller.controller.parser;
		}
    }

    /**
    * Returns a new XML reader, or null if it can't be created.
    *
    * @param validating boolean
    * @param useFactory boolean
    * @return XMLReader
    */
    public static XMLReader getXmlReader(boolean validating, boolean useFactory)
    {
        // Builds the default SAX2 reader from XMLReaderFactory. The result doesn't depend on
        // either argument, and any failure is logged and gives null.
        try
        {
            return XMLReaderFactory.createXMLReader();
        }
        catch (Throwable ex)
        {
            Logger.error(CLASS_ID, "Can't instantiate parser.", ex);
            return null;
        }
    }

    /**
    * Returns the instance of a naming interface. When the naming is not available, it is
    * (re)initialized as a JNDI context (see {@link JNDINaming}).
    *
    * @return BaseNaming The naming interface instance.
    * @throws javax.naming.NamingException in case naming subsystem somehow fails to adhere to the base specification.
    */
    public static BaseNaming getNaming() throws NamingException
    {
        return controller.getPrivateNaming();
    }

    public BaseNaming getPrivateNaming() throws NamingException
    {
        // The Controller.class lock is the same one the retry paths hold around initNaming, so
        // only one thread rebuilds the naming at a time. The field is read after the lock is
        // released and can be null after a failed rebind.
        synchronized (Controller.class)
    	{
	    	if ((naming == null || !naming.isAvailable()))
	        	initNaming();
    	}
		return naming;
    }

    /**
    * Returns the internal context used to connect to the distribution domain, which can be either a CORBA naming context, or a JNDI context object.
    *
    * @return Object The internal context.
    * @throws javax.naming.NamingException in case naming subsystem somehow fails to adhere to the base specification.
    */
    public static Object getContext() throws NamingException
    {
		// Returns the underlying JNDI Context or CosNaming root context held by the current naming
		// object.
		return getNaming().getContext();
	}

    /**
    * Returns an instance of the distribution domain handler.
    *
    * @return ORB
    */
    public static ORB getORB()
    {
        return controller.getPrivateORB();
    }

    public ORB getPrivateORB()
    {
        return orb;
    }

    /**
    * Returns a reference for a component of a certain name and id within the distributing domain.
    *
    * @param name String The component name.
    * @param id int The component id.
    *
    * @return Component The reference for a component. If the component is not found, null is returned.
    */
    public static Component getComponent(String name, int id)
    {
        return controller.getPrivateComponent(name, id);
    }

    /**
    * The same as {@link #getComponent(String, int)}, but assume the identification of the <u>same</u> server.
    *
    * @see #getComponent(String, int)
    * @param name String The component name.
    *
    * @return Component The reference for a component. Returned null, if the component is not found.
    */
    public static Component getComponent(String name)
    {
        // Uses this server's configured id, though the name-only lookup in getPrivateComponent
        // doesn't use it.
        return controller.getPrivateComponent(name, controller.getPrivateId());
    }


	/**
	 * Builds a new instance for the first descriptor with the given name, in the same way as the
	 * non-distributed path of instantiateComponents. It stores the instance in the descriptor and
	 * initializes it, but doesn't put it in namingSpace or start it. It returns null when no
	 * descriptor matches, when the instance is not a Component, or when creation fails.
	 */
	public Component createComponent(String name)
	{
        Logger.debug(CLASS_ID, "creating component..", null);
    	Iterator iter = this.configReader.getComponents().iterator();
    	ComponentDescriptor cd = null;
    	while(iter.hasNext())
    	{
    		ComponentDescriptor next = (ComponentDescriptor)iter.next();
    		if(next.getName().equals(name))
    		{
    			cd = next;
    			break;
    		}
    	}
	    Object instance = null;
        try
        {
            boolean initRequired = false;
            if(cd != null)
            {
	            Class cls = cd.getDelegateClass();
	            try
	            {
	                Constructor[] cstr = cls.getConstructors();
	                for (int i0 = 0; i0 < cstr.length; i0++)
	                {
	                    Class[] params = cstr[i0].getParameterTypes();
	                    if (params.length == 1 && params[0] == Properties.class)
	                    {
			            instance = cstr[i0].newInstance(new Object[] { cd.getProperties() });
	                        initRequired = true;
	                        break;
	                    }
	                    else if (params.length == 2 &&
	                             params[0] == Properties.class &&
	                             params[1] == Object.class)
	                    {
			            instance = cstr[i0].newInstance(new Object[] { cd.getProperties(), this });
	                        initRequired = true;
	                        break;
	                    }
	                }
	            }
	            catch (SecurityException se)
	            {
	               	Logger.error(CLASS_ID, ERRO_MSG_SECURINSTANCE, se);
	            }
                Logger.debug(CLASS_ID, "done.." + initRequired, null);
	            if (!initRequired)
	                instance = cls.newInstance();
	            // Set unconditionally, as in instantiateComponents, because an instance was just
	            // created, so the descriptor always takes the new instance.
	            initRequired = true;
	            if (instance instanceof Component)
					((Component)instance).setName(cd.getName());

	            if (initRequired)
	        	    cd.setInstance(instance);
	            initializeComponent(cd);
            }
            Logger.debug(CLASS_ID, "component creation successful..", null);
            return (instance instanceof Component ? (Component)instance : null);
        }
        catch (Throwable e)
        {
            if (e instanceof InvocationTargetException)
            {
				Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_COMPCREAT,
					new Object[] { cd.getName() }),
					((InvocationTargetException)e).getTargetException());
            }
            else
				Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_COMPCREAT,
					new Object[] { cd.getName() }), e);
        }
        return null;
	}

    /**
     * Looks up by name alone; id doesn't take part. A stored object that is not a Component gives
     * null through the caught ClassCastException.
     */
    public Component getPrivateComponent(String name, int id)
    {
        try
        {
            return (Component)namingSpace.get(name);
        }
        catch (ClassCastException e)
        {
            return null;
        }
    }

    /**
    * Returns a reference for an object of a certain name and id within the
    * distributing domain. The object is looked up in the local naming space.
    *
    * @param name String The object name.
    * @param id int The object id.
    *
    * @return Object The reference for an object. In case the object is not found, returns null.
    */
    public static Object getObject(String name, int id)
    {
        return controller.getPrivateObject(name, id);
    }

    /**
    * The same as {@link #getObject(String, int)} except assuming id of the <u>same</u> server.
    *
    * @see #getObject(String, int)
    * @param name String The object name.
    *
    * @return Object The reference for an object. In case the object is not found, returns null.
    */
    public static Object getObject(String name)
    {
        // The configured id is a long and is narrowed to int here.
        return controller.getPrivateObject(name, (int)controller.configReader.getId());
    }

    /**
    * Returns the numeric identification of the <u>current</u> server process.
    *
    * @return int The identification of the current server process.
    */
    public static int getId()
    {
        return controller.getPrivateId();
    }

    public int getPrivateId()
    {
        return (int)configReader.getId();
    }

	public static Object getResource(int type, String name)
		throws ResourceException
	{
		return controller.getPrivateResource(type, name, null);
	}

	public static Object getResource(int type, String name, ResourceManager.LocalizedRequester requester)
		throws ResourceException
	{
		return controller.getPrivateResource(type, name, requester);
	}

	public Object getPrivateResource(int type, String name, ResourceManager.LocalizedRequester requester)
		throws ResourceException
	{
		// Valid codes run from 0 to resourceManagers.length - 1, which is 0 to 3.
		if (type < 0 || type > resourceManagers.length - 1)
			throw new ResourceException("Resource type " + type + " out of range");
		// A null requester is replaced by the default one, which follows the current
		// SystemThread's locale.
		return resourceManagers[type].getResource(name, requester == null ? localizedRequester : requester);
	}

    /**
    * Returns the reference for an object of a certain name and id within the
    * distributing domain. The assumption is that of the <u>same</u> server.
    *
    * @param name String The object name.
    * @param id int The object id.
    *
    * @return Object The reference for an object. In case the object is not found, returns null.
    */
    public Object getPrivateObject(String name, int id)
    {
        return namingSpace.get(name);
    }

    /**
    * The same as {@link #getPrivateObject(String, int)}, except assuming id of the <u>same</u> server.
    *
    * @see #getPrivateObject(String, int)
    * @param name String The object name.
    *
    * @return Object The reference for an object. In case the object is not found, returns null.
    */
    public Object getPrivateObject(String name)
    {
        return namingSpace.get(name);
    }

    /**
    * Returns an iterator of all the names of the objects managed by the controller.
    *
    * @param id int The id of the objects.
    *
    * @return Iterator The iterator of all the names of the objects managed by the controller.
    */
    public Iterator getAllPrivateObjectNames(int id)
    {
        return namingSpace.keySet().iterator();
    }

    /**
    * Returns an iterator of all the names of the objects managed by the controller, using the id
    * of the current server.
    *
    * @see #getAllPrivateObjectNames(int)
    * @return Iterator
    */
    public Iterator getAllPrivateObjectNames()
    {
        return getAllPrivateObjectNames((int)configReader.getId());
    }

    /**
    * Returns a name of the server, which is managing this subsystem.
    *
    * @return String The name of the server, which is managing this subsystem.
    */
    public String getName()
    {
        return configReader.getName();
    }

    /**
    * Returns the time stamp of the system start time.
    *
    * @return long The time stamp of the system start time.
    */
    public static long getStartTime()
    {
        return controller != null ? controller.startTime : -1;
    }

    /**
    * Returns a resource bundle of a given owner for a given locale.
    *
    * @param owner the owner of the requested resource bundle.
    * @param locale the locale of the requested resource bundle.
    * @return the retrieved resource bundle.
    */
    public static ResourceBundle getResourceBundle(Object owner, Locale locale)
    {
        return controller.getPrivateResourceBundle(owner, locale);
    }

    /**
     * Builds the bundle path from RESOURCEROOT and the owner's short name and tries a few locale
     * forms before giving up. With RESOURCEROOT "/res", owner class com.a.Labels and locale de_CH,
     * it tries /res/de_CH/Labels.properties, then /res/Labels_de_CH.properties, then
     * /res/Labels.properties. With no locale, only the last path is tried. There is no fallback to
     * the language alone.
     */
    public ResourceBundle getPrivateResourceBundle(Object owner, Locale locale)
    {
        PropertyResourceBundle res = null;
        String path = getPrivateProperties().getProperty("RESOURCEROOT", "");
        // A trailing separator is added when missing, so an empty RESOURCEROOT becomes "/" and
        // files are looked up from the root.
        if (!path.endsWith("/") && !path.endsWith("\\"))
            path += '/';

        // A String owner is used as given, a Class gives its own name, and any other object gives
        // its class name. Only the text after the last dot is kept.
        String name = (owner instanceof String ? owner.toString() :
            (owner instanceof Class ? ((Class)owner).getName() : owner.getClass().getName()));

        int pos;
        if ((pos = name.lastIndexOf('.')) > 0)
            name = name.substring(pos + 1);

        String ls = "", ls0 = null;
        if (locale != null)
        {
            ls0 = locale.toString();
            ls = '_' + locale.toString();
        }
        InputStream is = null;

        do
        {
            if (ls0 != null)
            {
                if ((is = getResourceStream(path + ls0 + '/' + name + ".properties")) != null)
                    break;
                ls0 = null;
            }
            if ((is = getResourceStream(path + name + ls + ".properties")) != null)
                break;
            if (ls.length() == 0)
                break;
            ls = "";
        }
        while (is == null);

        if (is != null)
        {
            try
            {
                // A read error leaves res null, so the caller gets null just as when no file was
                // found.
                res = new PropertyResourceBundle(is);
            }
            catch (IOException e)
            {}
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {}
            }
        }
        else
            Logger.warning(CLASS_ID,
                "Cannot resolve resource  " + owner +
                " in locale " + " in path " + path +
                name + ls + ".properties", null);
        return res;
    }

    /**
     * Each name is tried as a URL, then as a servlet context resource, then as a file, then as a
     * class-path resource (the form the resource managers also read RESOURCEROOT in). Any failure
     * gives null.
     */
    protected InputStream getResourceStream(String name)
    {
        ServletContext context = getPrivateServletContext();
        InputStream is = null;

        try
        {
            try
            {
                is = new URL(name).openStream();
            }
            catch (Exception e)
            {
                is = null;
            }
            if (is == null && context != null)
                is = context.getResourceAsStream(name);
            // The class-path lookup is skipped when the name is an existing file. The file is then
            // opened directly below.
            if (is == null && !new File(name).isFile())
                is = getClass().getClassLoader().getResourceAsStream(name);
            // Tried last. For a missing file it throws FileNotFoundException, which the catch
            // turns into null.
            if (is == null)
                is = new FileInputStream(name);
		}
		catch (Exception | java.lang.NoSuchMethodError e)
		{
			is = null;
		}
        return is;
    }

    /**
    * Returns a localized text for a given key.
    *
    * @param owner Object
    * @param key String
    * @param locale Locale
    * @return String
    */
    public static String getResourceText(Object owner, String key, Locale locale)
    {
        return controller.getPrivateResourceText(owner, key, locale);
    }

    public String getPrivateResourceText(Object owner, String key, Locale locale)
    {
        // With no bundle, the key itself is returned as the text.
        ResourceBundle res = getPrivateResourceBundle(owner, locale);
        String value = null;
        if (res != null)
            value = res.getString(key);
        if (value == null)
            value = key;
        return value;
    }

    /**
    * Adds a set of labels for a given owner and a locale into an existing repository.
    *
    * @param owner Object
    * @param locale Locale
    * @param labels Map
    */
    public static void addLabels(Object owner, Locale locale, Map labels)
    {
    	// Copies every entry of the owner's bundle into the caller's map, replacing values under
    	// the same keys. With no bundle, the map is left unchanged.
    	ResourceBundle bundle = controller.getPrivateResourceBundle(owner, locale);
    	if (bundle == null)
    		return;
        Enumeration en = bundle.getKeys();
        while (en.hasMoreElements())
        {
            String key = (String)en.nextElement();
            labels.put(key, bundle.getString(key));
        }
    }

	/**
	* Returns a particular distribution component.
	*
	* @see #getDistributedComponent(String, int, boolean)
	* @param name String
	* @param id int
	* @return org.omg.CORBA.Object
	*/

    public static org.omg.CORBA.Object getDistributedComponent(String name, int id)
    {
        return controller.getPrivateDistributedComponent(name, id, true);
    }

    /**
    * Returns a particular distribution component of the same server id as a caller.
    * @see #getDistributedComponent(String, int, boolean)
    * @param name String The distribution component name.
    * @return org.omg.CORBA.Object Null, if the distribution component with a given name is not found.
    */
    public static org.omg.CORBA.Object getDistributedComponent(String name)
    {
        return controller.getPrivateDistributedComponent(name, (int)controller.configReader.getId(), true);
    }

    /**
    * Returns a particular distribution component. In case is lost connection to the naming context (e.g. it has
    * been stopped by a naming service), and the <u>retry</u> parameter is set true, then a new instance of naming context
    * will be created, and the lookup action repeated.
    *
    * @see #getDistributedComponent(String, int)
    * @param name String The distribution component name.
    * @param id int The distribution component id.
    * @param retry take next step in case of a failure to get the component.
    * @return org.omg.CORBA.Object Null, if the distribution component with a given name and an id is not found.
    */
    public static org.omg.CORBA.Object getDistributedComponent(String name, int id, boolean retry)
    {
        return controller.getPrivateDistributedComponent(name, id, retry);
    }

    public org.omg.CORBA.Object getPrivateDistributedComponent(String name)
    {
        return getPrivateDistributedComponent(name, (int)configReader.getId(), true);
    }

    /**
     * The id is passed to the naming as decimal text, so 7 becomes "7". A null naming shows up as
     * a NullPointerException and is logged. On OBJECT_NOT_EXIST or COMM_FAILURE with retry, the
     * naming is rebuilt under the Controller.class lock and the lookup is repeated once with retry
     * false, so the recursion stops after one more attempt.
     */
    public org.omg.CORBA.Object getPrivateDistributedComponent(String name, int id, boolean retry)
    {
        try
        {
            return (org.omg.CORBA.Object)getNaming().resolve(name, id + "", retry);
        }
        catch (NullPointerException e)
        {
            Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_NONAMINGTORESOLVE,
                new Object[] { name, new Integer(id) }), e);
        }
        catch (NamingException e)
        {
        	Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_RESOLVENAME,
            	new Object[] { name, new Integer(id) }), e);
        }
        catch (OBJECT_NOT_EXIST e)
        {
        	Logger.error(CLASS_ID, ERRO_MSG_NONAMINGTORESOLVE,
            	new Object[] { name, new Integer(id) }, e);
            if (retry)
            {
                synchronized (Controller.class)
                {
                    initNaming();
                }
                return getPrivateDistributedComponent(name, id, false);
            }
        }
        catch (COMM_FAILURE e)
        {
            Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_NONAMINGTORESOLVE,
                new Object[] { name, new Integer(id) }), e);
            if (retry)
            {
                synchronized (Controller.class)
                {
                    initNaming();
                }
                return getPrivateDistributedComponent(name, id, false);
            }
        }
        return null;
    }

    public Iterator getAllPrivateDistributedComponents()
    {
        return getAllPrivateDistributedComponents(true);
    }

    public Iterator getAllPrivateDistributedComponents(boolean retry)
    {
        try
        {
            // Returns whatever the current naming lists: strings from CosNaming, NameClassPair
            // entries from JNDI. A NamingException gives null.
            return getNaming().iterator(retry);
        }
        catch (NamingException e)
        {
        }
        return null;
    }

    /**
    * Returns system properties as defined in the system configuration file.
    *
    * @return Properties The system properties.
    */
    public static Properties getProperties()
    {
        return controller.getPrivateProperties();
    }

    public Properties getPrivateProperties()
    {
        return configReader.getSystemProperties();
    }

    /**
    * Returns an XML encode to be used whenever text is to be transmitted over the network.
    *
    * @return String The XML encode to be used whenever text is to be transmitted over the network.
	*/
    public static String getEncode()
    {
        return controller.getPrivateEncode();
    }

    public String getPrivateEncode()
    {
        return configReader.getEncoding();
    }

    /**
    * Returns a value of a system property.
    *
    * @param name String The name of a system property.
    * @return String Returns null, if the property is not found.
    */
    public static String getProperty(String name)
    {
        return controller.getPrivateProperty(name);
    }

    /**
     * Returns null when the property is absent. The two-argument form returns def instead.
     */
    public String getPrivateProperty(String name)
    {
        return configReader.getSystemProperties().getProperty(name);
    }

    /**
    * Returns a value of a system property.
    *
    * @param name String The name of a system property.
    * @param def String A default value to be used in case the property is not found.
    * @return String The value of a system property.
    */
    public String getPrivateProperty(String name, String def)
    {
        return configReader.getSystemProperties().getProperty(name, def);
    }

    public static ConnectionPool getConnectionPool()
    {
        return controller.getPrivateConnectionPool();
    }

    public ConnectionPool getPrivateConnectionPool()
    {
        return connectionPool;
    }

    public String getConfigFile()
    {
        return configFile;
    }

	/**
	* Returns a new instance of a thread pool to be used by the caller.
	* @return A instance of a thread pool implementing ThreadPool interface.
	*/
	public static ThreadPool createThreadPool()
	{
		// Each call returns a new pool configured from the system properties of the configuration.
		return new ThreadPoolImpl(getProperties());
	}

	/**
	*	Returns a platform id on which the controller is running on. Platform id is taken from Controller.Platform.
	* At this time, the only distinguished platforms are Win32 and Unix.
	*/
	public static int getPlatform()
	{
		// An os.name containing "Windows" gives Win32. Otherwise a path.separator that begins with
		// ':', as on Linux, gives Unix. Anything else gives Unknown, and Mac is never returned.
		String osName = System.getProperty("os.name");

		if (osName != null && osName.indexOf("Windows") >= 0)
			return Platform.Win32;
		else if (System.getProperty("path.separator").indexOf(':') == 0)
			return Platform.Unix;

		return Platform.Unknown;
	}

	/**
	*	Returns a OS version string on which the controller is running on. For more details and possibility of interpreting as a number,
	* check it with getPlatform() method.
	*/
	public static String getOsVersion()
	{
		return System.getProperty("os.version");
	}

    /**
     * Used by getXmlParser when errors are to propagate. Recoverable errors are rethrown so the
     * parse stops, warnings are only logged, and fatal errors throw through the behavior inherited
     * from HandlerBase.
     */
    static class PropagErrorHandler extends HandlerBase
    {
        public void error(SAXParseException exception) throws SAXParseException
        {
            throw exception;
        }

        public void warning(SAXParseException exception) throws SAXParseException
        {
            Logger.warning(CLASS_ID, MessageFormat.format(WARN_MSG_XMLPARSING,
                new Object[] { new Integer(exception.getLineNumber()), exception.getSystemId(), exception.getMessage() }), null);
        }
    }

    class CosNaming implements BaseNaming
    {
        protected NamingContext rootContext;

        CosNaming()
        {
            URL u = null;

            try
            {
            	String hostName = "localhost";

                try
                {
                	hostName = InetAddress.getLocalHost().getHostName();
                }
                catch (UnknownHostException e)
                {}

                u =	new URL(configReader.getSystemProperties().getProperty("NAMEREFURL",
							"http://" + hostName + ':' + System.getProperty("service.port", "9001") + '/' + SERVICES));
            }
            catch (MalformedURLException e)
            {}

            try
            {
                Properties props = new Properties();

                InputStream is;

                props.load(is = u.openStream());

                is.close();

                rootContext = NamingContextHelper.narrow(orb.string_to_object(props.getProperty(NAME_SERVICE)));
            }
            catch (IOException ioe)
            {
                Logger.info(CLASS_ID, MessageFormat.format(ERRO_MSG_EXCEPNAMINGREAD,
                    new Object[] { ioe }), ioe);
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID, ERRO_MSG_EXCEPNAMINGGET, e);
            }
        }

        public boolean isAvailable()
        {
            try
            {
                // _non_existent asks the remote side whether the context still exists. Any
                // exception from the check counts as unavailable.
                return rootContext != null && !rootContext._non_existent();
            }
            catch (Exception e)
            {
                Logger.warning(CLASS_ID, "Error in checking naming availability.", e);
            }
            return false;
        }

        /**
         * A name and id pair becomes one NameComponent, with the name as its id and the id as its
         * kind. Component Mailer with id 3 binds as id "Mailer", kind "3". Naming user exceptions
         * are wrapped in a NamingException with the original as root cause.
         */
        public void bind(String name, String id, Object obj) throws NamingException
        {
            try
            {
                rootContext.bind(new NameComponent[] { new NameComponent(name, id) }, (org.omg.CORBA.Object)obj);
            }
            catch (UserException e)
            {
                NamingException ne = new NamingException("Exception at binding " + e);
                ne.setRootCause(e);
                throw ne;
            }
        }

        public void rebind(String name, String id, Object obj) throws NamingException
        {
            try
            {
                rootContext.rebind(new NameComponent[] { new NameComponent(name, id) }, (org.omg.CORBA.Object)obj);
            }
            catch (UserException e)
            {
                NamingException ne = new NamingException("Exception at binding " + e);
                ne.setRootCause(e);
                throw ne;
            }
        }

        public void unbind(String name, String id) throws NamingException
        {
            try
            {
                rootContext.unbind(new NameComponent[] { new NameComponent(name, id) });
            }
            catch (UserException e)
            {
                NamingException ne = new NamingException("Exception at binding " + e);
                ne.setRootCause(e);
                throw ne;
            }
        }

        /**
         * Lookup failures are logged and give null. A null rootContext shows up as a
         * NullPointerException. On COMM_FAILURE with retry, the root is cleared and the lookup is
         * repeated once through Controller.getDistributedComponent, which uses the controller's
         * current naming object. id must therefore be decimal text.
         */
        public Object resolve(String name, String id, boolean retry) throws NamingException
        {
            try
            {
            	return rootContext.resolve(new NameComponent[] { new NameComponent(name, id) });
            }
            catch (NullPointerException e)
            {
                Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_NONAMINGTORESOLVE,
                    new Object[] { name }), null);
            }
            catch (NotFound e)
            {
                Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_NOTFOUNDINCONTEXT,
                    new Object[] { name }), null);
            }
            catch (CannotProceed e)
            {
                Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_CANNOTPROCEED,
                    new Object[] { name }), null);
            }
            catch (InvalidName e)
            {
                Logger.error(CLASS_ID, MessageFormat.format(ERRO_MSG_INVALIDNAME,
                    new Object[] { name }), null);
            }
            catch (COMM_FAILURE e)
            {
                Logger.error(CLASS_ID, retry ? ERRO_MSG_NAMINGCONNLOSTRECONN : ERRO_MSG_NAMINGCONNLOST, null);
                if (retry)
                {
                    rootContext = null;
                    return Controller.getDistributedComponent(name, Integer.parseInt(id), false);
                }
            }
            return null;
        }

        /**
         * Collects the id of the first name component of each binding. list returns up to 16
         * bindings, and next_n then fetches further batches of 16 until it returns false. idx == 0
         * makes the loop read the first batch from list before calling next_n at all. Forty
         * bindings arrive as 16, 16 and 8.
         */
        public Iterator iterator(boolean retry)
        {
            ArrayList tst = new ArrayList();
            BindingListHolder bl;
            BindingIteratorHolder bi = null;

            try
            {
                int idx = 0;
                bl = new BindingListHolder();
                bi = new BindingIteratorHolder();
                rootContext.list(16, bl, bi);
                while (idx == 0 || (bi.value != null && bi.value.next_n(16, bl)))
                {
                    for (int i = 0; i < bl.value.length; i++)
                        tst.add(bl.value[i].binding_name[0].id);
                    idx++;
                }
            }
            catch (COMM_FAILURE e)
            {
                Logger.error(CLASS_ID, retry ? ERRO_MSG_NAMINGCONNLOSTRECONN : ERRO_MSG_NAMINGCONNLOST, null);
                if (retry)
                {
                    rootContext = null;
                    return getAllPrivateDistributedComponents(false);
                }
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID, ERRO_MSG_GETALLPRIVDISTRCOMP, e);
                return null;
            }
            finally
            {
                // The server-side binding iterator is destroyed on every exit path, including the
                // retry.
                if (bi != null && bi.value != null)
                    bi.value.destroy();
            }

            return tst.iterator();
        }

        public Object getContext()
        {
            return rootContext;
        }
    }

    /**
     * Naming over a JNDI context. With no JNDI_ENVIRONMENT, the environment holds JNDI_FACTORY
     * (default CNCtxFactory; an empty value leaves the factory unset) and JNDI_URL, or a default
     * service URL. A longer value other than "default" or "none" is parsed as pairs.
     * One-character, "default" and "none" values leave the table null, so InitialContext uses the
     * standard JNDI property sources.
     */
    class JNDINaming implements BaseNaming
    {
        protected Context jndiContext;
        protected Class wrapperClass;

        JNDINaming()
        {
            Hashtable table = null;
            String ename = configReader.getSystemProperties().getProperty("JNDI_ENVIRONMENT");

            if (ename == null)
            {
                table = new Hashtable();
                String ival = configReader.getSystemProperties().
                			getProperty("JNDI_FACTORY", "com.sun.jndi.cosnaming.CNCtxFactory");
				if (ival.length() > 0)
					table.put(Context.INITIAL_CONTEXT_FACTORY, ival);

                String hname = "localhost";

                try
                {
                	hname = InetAddress.getLocalHost().getHostName();
                }
                catch (UnknownHostException e)
                {}

                table.put(Context.PROVIDER_URL,
                	configReader.getSystemProperties().getProperty("JNDI_URL",
                		"http://" + hname + ':' + System.getProperty("service.port", "9001") + '/' + SERVICES));
            }
            else if (ename.length() > 1 &&
                     !"default".equalsIgnoreCase(ename) && !"none".equalsIgnoreCase(ename))
            {
                table = new Hashtable();

				try
				{
					com.fendatix.systemi.util.AroundString.pairsToMap(table, ename);
				}
                catch (ParseException e)
                {
					Logger.error(CLASS_ID, ERR_MSG_PARSE_JNDI_ENV + e, null);
				}
            }

            // JNDI_ORB_WRAPPER "yes" selects a built-in wrapper class, and any other value is
            // loaded as a class name. Without a wrapper, this process's ORB is put in the
            // environment so a CORBA provider uses it.
            String className = configReader.getSystemProperties().getProperty("JNDI_ORB_WRAPPER");
            if ("yes".equals(className))
                className = "com.fendatix.systemi.ext.jndi.WLJndiOrbWrapperImpl";

            if (className != null)
            {
                try
                {
                    wrapperClass = Class.forName(className);
                    Logger.info(CLASS_ID, "Wrapper objects class used {0}.",
                        new Object[] { className }, null);
                }
                catch (ClassNotFoundException e)
                {
                    Logger.error(CLASS_ID, ERRO_MSG_NOWRAPPERORB, e);
                }
            }
            else if (table != null)
    			table.put("java.naming.corba.orb", orb);

			try
			{
				jndiContext = table == null ? new InitialContext() : new javax.naming.InitialContext(table);
			}
            // a CORBA naming provider may report a naming service that does not answer as a
            // CORBA system exception rather than a NamingException
            catch (NamingException | org.omg.CORBA.SystemException e)
            {
        	    Logger.error(CLASS_ID, ERRO_MSG_EXCEPNAMINGGET, e);
			}
		}

        /**
         * True when the InitialContext was created. Unlike CosNaming, nothing remote is checked
         * here.
         */
        public boolean isAvailable()
        {
            return jndiContext != null;
        }

        /**
         * The object is wrapped before binding when a wrapper class is configured. resolve unwraps
         * it on the way back.
         */
        public void bind(String name, String id, Object obj) throws NamingException
        {
            obj = wrapIt(obj);
            jndiContext.bind(makeName(name, id), obj);
        }

        public void rebind(String name, String id, Object obj) throws NamingException
        {
            obj = wrapIt(obj);
            jndiContext.rebind(makeName(name, id), obj);
        }

        public void unbind(String name, String id) throws NamingException
        {
            jndiContext.unbind(makeName(name, id));
        }

        public Object resolve(String name, String i, boolean retry) throws NamingException
        {
            return unwrap(jndiContext.lookup(makeName(name, i)));
        }

        /**
         * Lists the root context. The elements are the NameClassPair entries that list returns,
         * not plain name strings. A NamingException is logged, and the names gathered so far are
         * still returned.
         */
        public Iterator iterator(boolean retry)
        {
            ArrayList tst = new ArrayList();
            NamingEnumeration ne = null;

            try
            {
                ne = jndiContext.list("");
                while (ne.hasMore())
                    tst.add(ne.next());
            }
            catch (NamingException e)
            {
                Logger.error(CLASS_ID, "Exception in iteration over distributed objects list", e);
            }
            finally
            {
                if (ne != null)
                    try
                    {
                        ne.close();
                    }
                    catch (NamingException e)
                    {
                    }
            }

            return tst.iterator();
        }

        public Object getContext()
        {
            return jndiContext;
        }

        /**
         * Creates a new wrapper for each bind, holding the CORBA object as its delegate. Failure
         * to create the wrapper is logged and raised as a NamingException.
         */
        protected Object wrapIt(Object obj) throws NamingException
        {
            if (wrapperClass == null)
                return obj;

            try
            {
                JndiOrbWrapper wrap = (JndiOrbWrapper)wrapperClass.newInstance();
                wrap.setDelegate((org.omg.CORBA.Object)obj);
                return wrap;
            }
            catch (InstantiationException e)
            {
                Logger.error(CLASS_ID, "Can''t instatiate", new Object[] { wrapperClass }, e);
            }
            catch (IllegalAccessException e)
            {
                Logger.error(CLASS_ID, "Can''t access", new Object[] { wrapperClass }, e);
            }
            throw new NamingException("Problem using ORB wrapper.");
        }

        /**
         * Only JndiOrbWrapper instances are unwrapped. Any other object found is returned as it
         * is.
         */
        protected Object unwrap(Object obj)
        {
            if (wrapperClass == null)
                return obj;

            if (!(obj instanceof JndiOrbWrapper))
                return obj;

            return ((JndiOrbWrapper)obj).getDelegate();
        }

        /**
         * "Mailer" with id "3" gives "dn=Mailer,i=3". A null id gives "dn=Mailer".
         */
        protected String makeName(String name, String i)
        {
            return "dn=" + name + (i != null ? (",i=" + i) : "");
        }
    }

    /**
     * Operations shared by the JNDI and CosNaming naming classes. An entry is identified by a name
     * and an id string. retry lets resolve and iterator try again once after a lost connection.
     */
    interface BaseNaming
    {
        void bind(String name, String id, Object obj) throws NamingException;

        void rebind(String name, String id, Object obj) throws NamingException;

        void unbind(String name, String id) throws NamingException;

        Object resolve(String name, String id, boolean retry) throws NamingException;

        Iterator iterator(boolean retry);

        boolean isAvailable();

        Object getContext();
    }

    /**
     * Raised by readConfigFile when no configuration stream is found or parsing fails. getCause
     * returns the stored parse error, which init passes to the critical log.
     */
    static class ReadConfigException extends Exception
    {
        Throwable cause;

        ReadConfigException(String s, Throwable cause)
        {
            super(s);
            this.cause = cause;
        }

        public Throwable getCause()
        {
            return cause;
        }
    }
}
