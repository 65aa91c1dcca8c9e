/*
 * Command-line tool that asks a running server to stop by requesting /<access code>/STOP?ALL over
 * HTTP on its control port. main reads the options -kill, -p <code> and -host <name>. Without
 * -kill it exits with status 255 and does nothing. If no code is given, it reads the first line of
 * .access.ac, with the ac.prefix system property appended when set. The port comes from the
 * control.port system property, with a built-in fallback.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

/*
  This is a small program that stops the server process through its control port.
*/

public class ProcessKiller {
    private static final String CLASS_ID = "ProcessKiller";

    public static void main(String args[])
    {
        boolean kill = false;
        String ac = null;
        String host = "localhost";
        try {
            // If the local name cannot be resolved, host stays "localhost".
            host = InetAddress.getLocalHost().getHostName();
        }
        catch(UnknownHostException uhe) {
            // ignore
        }
        for (int i = 0; i < args.length; ++i) {
            if ("-kill".equalsIgnoreCase(args[i])) {
                kill = true;
            } else if ("-p".equalsIgnoreCase(args[i])) {
                // Skips past the option's value. If -p is the last argument, ac stays null and the
                // code is read from the file instead.
                ++i;
                if (i < args.length)
                    ac = args[i];
            } else if ("-host".equalsIgnoreCase(args[i])) {
                ++i;
                if (i < args.length) {
                    host = args[i];
                }
            }
        }

        // Exit happens before any file or network access.
        if( !kill)
            System.exit(255);

        if (ac == null) {
            // Get the access code
            String instance = System.getProperty("ac.prefix");
            BufferedReader acFile;
            try {
                acFile = new BufferedReader(new FileReader(
                    ".access.ac" + (instance == null ? "" : instance)));
                // Only the first line is used as the code.
                ac = acFile.readLine();
                acFile.close();
            } catch (IOException x) {
                Logger.error(CLASS_ID, "Exception at reading access code from file: " + x, null);
            }
        }
        try {
            // the access code is masked in the logged URL
            Logger.console(CLASS_ID, "URL: "+ new URL("http", host, Integer.parseInt(System.getProperty("control.port", "9980")), "/****/STOP?ALL"));
            // Opening and closing the stream sends the request; the response body is never read. A
            // non-numeric control.port or an unreachable host ends up in the catch and is only
            // logged.
            new URL("http", host, Integer.parseInt(System.getProperty("control.port", "9980")), "/" + ac + "/STOP?ALL").openStream().close();
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Problem in accessing: " + e, null);
        }
    }
}
