package com.fendatix.systemi.client.proxy;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.EndPoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * ProxyRequest reads a request from the Web Server, and adjusts its properties
 * to facilitate relaying it to the real destination
 */

public class ProxyRequest {

    // destination host
    private String server = null;

    // destination port
    private int port = -1;

    // is the connection over SSL?
    private boolean isSSL = false;

    /**
     * This is empty by default; setTLSProps replaces it with the caller's set, which getResponse
     * hands to the socket factory.
     */
    private Properties tlsProperties = new Properties();

    // HTTP headers from the client in the initial request
    private HashMap headers = null;

    // HTTP request method
    private String method = null;

    // URI that needs to be relayed
    private String reqUri = null;

    // Input stream of the request received from the client
    private InputStream input = null;

    // internal socket used to connect to the destination server
    private Socket socket;

    // thread responsible to send the request to the destination
    Thread requestReadingThread;

    // content length in the original input
    private int contentLength = 0;

    // CRLF line terminator
    private static final String
    NEW_LINE = new String(new byte[]{('\r'),('\n')}, 0, 2);

    private static final String
    CLASS_ID = "ProxyRequest"; // for logging purposes

    /**
     * Constructor
     *
     * Accepts an HttpServletRequest object.  It reads the request method,
     * headers, content length and the input stream of the request body, and
     * sets the properties in this object.
     */
    public ProxyRequest(HttpServletRequest req)
    throws Exception {

        Enumeration headerNames = req.getHeaderNames();
        headers = new HashMap();

        // read and store the headers
        while (headerNames.hasMoreElements()) {
            String headerName = (String)headerNames.nextElement();
            // getHeader gives only the first value of a repeated header, so only that value is
            // relayed.
            String headerValue = req.getHeader(headerName);
            headers.put(headerName, headerValue);
        }

        // get the input stream
        input = req.getInputStream();
        method = req.getMethod();
        // This is -1 when the client sent no length, and in that case no body is forwarded.
        contentLength = req.getContentLength();
    }

    public void setServer(String host) {
        server = host;
    }

    public void setUri(String uri) {
        // A null URI becomes "/" so the request line always has a target.
        reqUri = uri == null ? "/" : uri;
    }

    public void setPort(int _port) {
        port = _port;
    }

    public void setSSL(boolean isSSLConn) {
        isSSL = isSSLConn;
    }

    public void setTLSProps(Properties props) {
        tlsProperties = props;
    }

    /**
     * getResponse
     *
     * Connects to the destination server, sends HTTP headers, reads HTTP response, 
     * and creates an object of ProxyResponse that represents the response
     */
    public ProxyResponse getResponse()
    throws IOException {

        // create the socket
        socket = EndPoint.getSocketFactory(tlsProperties, isSSL).createSocket(server, port);
        // The body is written on its own thread so the caller can start reading the response
        // status while a large body is still being sent.
        requestReadingThread = new Thread(new Runnable(){
                public void run(){
                    try {
                        OutputStream oos = socket.getOutputStream();

                        // send headers
                        oos.write((constructHeader()).getBytes());

                        // send the content from the cient
                        if (contentLength >= 0 && input != null) {
                            byte[] buffer = new byte[12*1024];
                            int byteCounter = 0;
                            int reallyReadCount = 0;
                            // contentLength counts down as bytes are forwarded, and reading stops
                            // when it reaches zero or the client stream ends.
                            while (contentLength > 0 && (reallyReadCount = input.read(buffer)) != -1) {
                                oos.write(buffer, 0, reallyReadCount);
                                contentLength -= reallyReadCount;
                            }
                            oos.flush();
                        }
                    } catch (IOException ex) {
                        Logger.error(CLASS_ID, "IO at sending request", ex);
                        try {socket.close();} catch (Exception ex1) {}
                    } finally {
                        try { input.close(); } catch (Exception e) {}
                        // Half-closing the output tells the destination the request is complete,
                        // while its response can still be read from the same socket.
                        try { socket.shutdownOutput(); } catch (Exception e) {}
                    }
                }
            }, "Send request thread");

        requestReadingThread.start();

        return new ProxyResponse(socket.getInputStream());
    }

    private String constructHeader() {
        StringBuffer buf = new StringBuffer();
        // For example, "POST /app?x=1 HTTP/1.1" followed by CRLF.
        buf.append(method + " " + reqUri + " " + "HTTP/1.1" + NEW_LINE);

        // Headers go out in HashMap order, not in the order the client sent them.
        for (Iterator i = headers.keySet().iterator(); i.hasNext();) {
            String headerName = (String)i.next();
            String headerValue = (String)headers.get(headerName);
            buf.append(headerName + ": " + headerValue + NEW_LINE);
        }

        // The empty line ends the header block.
        buf.append(NEW_LINE);

        return buf.toString();
    }

    // for redirecting request
    public void setRedirectLocation(String location)
    throws Exception {

        // A redirect is followed with a body-less GET, so the stored body stream and its length
        // are dropped.
        input = null;
        contentLength = 0;

        try {
            URL url = new URL(location);
            server = url.getHost();
            port = url.getPort();
            // URL.getPort is -1 when the location names no port, so the scheme's default (443 for
            // https, 80 for http) is used, or 80 if the scheme has none.
            port = (port == -1) ? url.getDefaultPort() : port;
            port = (port == -1) ? 80 : port;
            isSSL = url.getProtocol().equalsIgnoreCase("HTTPS") ? true : false;
            reqUri = url.getPath() + (url.getQuery() != null ? "?" + url.getQuery() : "");
            method = "GET";
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Invalid URL Recieved as Redirect Location. "+location, e);
            throw new Exception("Invalid URL Recieved as Redirect Location.");
        }
        
        for (Iterator it = headers.keySet().iterator(); it.hasNext();) {
            String headerName = (String)it.next();
            if (headerName.equalsIgnoreCase("Host")) {
                headers.put(headerName, server + ":" + port);
            }
        }

        for (Iterator it = headers.keySet().iterator(); it.hasNext();) {
            String headerName = (String)it.next();
            // The match ignores case because header names keep the client's spelling.
            if (headerName.equalsIgnoreCase("Content-Length")) {
                headers.remove(headerName);
                // Leaving the loop right after remove means the iterator is never advanced over
                // the modified map.
                break;
            }
        }
    }

    public void cleanup() {

        if (requestReadingThread != null) {
            try {
                // Waits at most 300000 ms (five minutes) for the body to finish sending.
                requestReadingThread.join(300000);
            } catch (InterruptedException ex1) {
                Logger.warning(CLASS_ID, "Join for funishing reading request thread was interrupted.", null);
            }
        }

        // If the thread is still alive, the send did not finish within the wait; this is logged
        // and the socket is closed anyway.
        if (requestReadingThread != null && requestReadingThread.isAlive()) {
            Logger.error(CLASS_ID, 1040638, null, null);
        }

        // Closing the socket also ends the stream held by the ProxyResponse.
        try {socket.close();} catch (Exception ex) {}
    }

	public String toString() {
        return ("ProxyRequest " + method + " to http" + (isSSL?"s":"") + "://" + server + ":" + port
                + reqUri);
    }
}
