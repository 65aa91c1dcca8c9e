/*
 * Checks at init time whether a naming service answers at the host and port given by the global
 * JNDI_URL property, and starts one on a daemon thread when the connection attempt fails.
 * parseJndiUrl fills the shared domain, host and port fields, which init and startTNS then read.
 * The socket probe runs only when the domain is "iiop", ignoring case. Because available starts
 * true, a missing JNDI_URL, another domain, or a probe that fails with anything but IOException
 * starts nothing.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

public class TNSWrapper extends ComponentBase {

        private static final String CLASS_ID = "TNSWrapper";
        Properties p;
        /**
         * Only an IOException from the probe socket sets this false and causes startTNS.
         */
        boolean available = true;
        String provider;
        String domain;
        String host;
        String port;

        public void init(Properties props, Object o) {

                p = props;

                provider = p.getProperty("PROVIDER");

                // Read from the Controller's global properties, not from the props given to this
                // component.
                String jndi_url = Controller.getProperties().getProperty("JNDI_URL");
                Logger.debug(CLASS_ID, "jndi_url = " + jndi_url, null);

                if(jndi_url != null && !jndi_url.equals("")) {

                        parseJndiUrl(jndi_url);

                        // After a failed parse, domain is "", so no probe runs.
                        if(domain.equalsIgnoreCase("iiop")) {

                                try {
                                        int portNum = Integer.parseInt(port);

                                        Logger.debug(CLASS_ID,
                                        "portNum=" + portNum, null);

                                        // The probe is just opening a connection. If it succeeds,
                                        // something is listening on that port, and the socket is
                                        // closed right away.
                                        Socket sock = new Socket(host, portNum);

                                        if (sock == null) {
                                                Logger.debug(CLASS_ID,
                                                "sock is null. naming service not running", null);
                                                available = false;

                                        } else {
                                                Logger.debug(CLASS_ID,
                                                       "naming service already running", null);
                                                available = true;
                                                try {
                                                        sock.close();
                                                } catch (IOException ce) {
                                                        Logger.debug(CLASS_ID, "IO exception on close. " + ce, null);
                                                }
                                        }
                                } catch (NumberFormatException nfe) {
                                        Logger.error(CLASS_ID,
                                        "number format exception. please check the JNDI_URL property. " + nfe, null);
                                } catch (UnknownHostException uhe) {
                                        Logger.error(CLASS_ID,
                                        "unknown host exception. please check the JNDI_URL property. " + uhe, null);
                                } catch (IOException ioe) {
                                        // A refused or failed connection is the one case treated
                                        // as "no naming service running".
                                        Logger.debug(CLASS_ID, "IO exception. " + ioe, null);
                                        available = false;
                                } catch (SecurityException se) {
                                        Logger.error(CLASS_ID, "security exception " + se, null);
                                }

                        }
                }
                if (available == false) {
                        startTNS();
                }
        }

        public void start() {
                super.start();
        }

        /**
         * The port parsed from JNDI_URL is passed as -ORBInitialPort, so parseJndiUrl must have
         * run first. The thread is marked daemon so it does not keep the JVM alive. The "started"
         * message is logged even when start throws and before the provider has run.
         */
        public void startTNS() {

                String[] args = {
                        new String("-ORBInitialPort"),
                        new String(port)
                };

                Logger.debug(CLASS_ID, "no naming service available.", null);

                Logger.debug(CLASS_ID,
                "starting a new one on the localhost on port:" + port, null);

                TNSWrapperThread tns = new TNSWrapperThread(args, provider);

                try {
                        tns.setDaemon(true);
                        tns.start();
                } catch(IllegalThreadStateException itse) {
                        Logger.error(CLASS_ID,
                        "illegal thread state exception" + itse, null);
                } catch(SecurityException se) {
                        Logger.error(CLASS_ID,
                        "security exception. current thread cannot modify " +
                        "this thread", null);
                }
                Logger.debug(CLASS_ID, "naming service started.", null);
        }

        /**
         * A component that was not running is only logged, and super.stop is still called.
         */
        public void stop() {
                if (!isRunning()) {
                        Logger.debug(CLASS_ID, "Stop called for not started.", null);
                }
                Logger.debug(CLASS_ID, getName() + " Stop.", null);
                        super.stop();
        }

        /**
         * Only logs. It does not call the superclass.
         */
        public void destroy() {
                Logger.debug(CLASS_ID, getName() + " Destroy.", null);
        }

        public synchronized void parseJndiUrl(String jndiUrl) {
                StringTokenizer st = null;
                String delimiter = ":";
                String skipTwoSlahes = "//";

                int count = 0;

                st = new StringTokenizer(jndiUrl, delimiter);

                while(st.hasMoreTokens()) {
                        count++;
                        st.nextToken();
                }
                if(count != 3) {
                        Logger.error(CLASS_ID, "JNDI_URL corrupted. Sample url: iiop://localhost:900", null);
                        domain = new String("");
                        host = new String("");
                        port = new String("");
                } else {
                        st = new StringTokenizer(jndiUrl, delimiter);
                        domain = st.nextToken();
                        // The first two characters of the host token are dropped without checking
                        // that they are slashes.
                        host = st.nextToken().substring(skipTwoSlahes.length());
                        port = st.nextToken();
                        port = port.trim();
                        try {
                                // Only one trailing slash is removed.
                                if (port.endsWith("/")) {
                                        port = port.substring(0, port.length() - 1);
                                }
                        } catch(NullPointerException npe) {
                                Logger.error(CLASS_ID, "null pointer exception:" + npe, null);
                        } catch(IndexOutOfBoundsException ioobe) {
                                Logger.error(CLASS_ID, "index out of bounds exception:" + ioobe, null);
                        }
                }
                Logger.debug(CLASS_ID, "domain=" + domain, null);
                Logger.debug(CLASS_ID, "host=" + host, null);
                Logger.debug(CLASS_ID, "port=" + port, null);
        }

}
