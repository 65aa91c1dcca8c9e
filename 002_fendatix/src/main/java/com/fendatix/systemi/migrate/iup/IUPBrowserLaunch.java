package com.fendatix.systemi.migrate.iup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

// BrowserLaunch -- a class to provide a static method that launches
// a URL in the default browser

/**
 * a class to provide a static method that launches a URL in the default browser
 */
public class IUPBrowserLaunch {
    
    // defines the error msg
    private static final String errMsg = "Error attempting to launch web browser";

    /**
     * Opens the specified web page in the user's default browser
     * @param url - The web page, to open in a browser
     */
    public static void openURL(String url) {
        // Every failure on every platform ends in the error dialog in the catch below, so callers
        // never see an exception from this method.
        System.out.println("Trying to Open a Browser......");
        String osName = System.getProperty("os.name");
        try {
            System.out.println("OS Name : " + osName);
            // FileManager is loaded by reflection so this class loads on systems without it; if it
            // is absent, the lookup throws and the catch shows the dialog.
            if (osName.startsWith("Mac OS")) {
                Class fileMgr = Class.forName("com.apple.eio.FileManager");
                Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] {String.class});
                openURL.invoke(null, new Object[] {url});
            } else if (osName.startsWith("Windows")) {
                // rundll32 passes the URL to the Windows URL protocol handler, which opens it in
                // the default browser.
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
            } else {
                // assume Unix or Linux
                // attempt to find an installed web browser
                String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                String browser = null;
                String child = "";

                // Candidates are tried in array order and the first one found wins, so the order
                // of the array sets which browser is preferred.
                for (int count = 0; count < browsers.length && browser == null; count++) {
                    String contentLine = "";
                    String line;
                    String[] command = { "which", browsers[count] };
                    // note which is not an error here. Command uses which command followed by
                    // name of the web browser
                    Process p = Runtime.getRuntime().exec(command);
                    BufferedReader contentStream = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    try {
                        while ((line = contentStream.readLine()) != null) {
                            contentLine += line;
                        }
                    } finally {
                        contentStream.close();
                        p.getErrorStream().close();
                        p.getOutputStream().close();
                    }
                    p.waitFor();
                    // the command prints nothing or a message which includes "no " when the browser is missing
                    if (contentLine.length() > 0 && contentLine.indexOf("no " + browsers[count]) == -1) {
                        browser = browsers[count];
                        break;
                    }
                }
                System.out.println("selected browser is " + browser);
                if (browser != null) {
                    Runtime.getRuntime().exec(new String[]{browser, url});
                } else {
                    // Thrown so that a missing browser reaches the same error dialog as any other
                    // failure.
                    throw new Exception("Could not find web browser");
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, errMsg + ":\n" + e.getLocalizedMessage());
        }
    }
    static Class class$java$lang$String; /* synthetic field */

    /**
     * Loads the requested class
     * @param name - Name of the class
     * @return - <code>Class</code> - the requested class
     */
    static Class loadClass(String name) {
        try {
            // Turns the checked ClassNotFoundException into an unchecked error, so callers need no
            // throws clause.
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
