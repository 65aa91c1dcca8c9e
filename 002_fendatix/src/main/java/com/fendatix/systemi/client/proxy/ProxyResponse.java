package com.fendatix.systemi.client.proxy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

/**
 * ProxyResponse reads HTTP Response headers received from the destination
 * server, and stores them.  It can write the response to HttpServletResponse
 * object.
 */

public class ProxyResponse {

    // response code received from the destination server
    private int respCode = 0;

    // headers received from the destination server
    private HashMap headers = null;

    // HTTP response received from the destination server
    private String httpResponseInfo = null;

    // input stream to read the rest of the response
    private InputStream inStream = null;

    /**
     * Consumes the status line and headers from the stream; what remains is the body, kept for
     * write.
     */
    public ProxyResponse(InputStream _inStream)
    throws IOException {

        // read up to the HTTP response body 

        DataInputStream input = new DataInputStream(_inStream);
        String str = null;
        headers = new HashMap();
        // DataInputStream.readLine reads one byte at a time, so with CRLF line ends the stream is
        // left exactly at the first body byte.
        httpResponseInfo = input.readLine();     // this will be of the form: HTTP/1.0 200 OK
        if (httpResponseInfo == null) {
            throw new IOException("EOF at reading HTTP Response Header");
        }

        // Throws IOException if the status line has no numeric second token.
        respCode = getResponseCode(httpResponseInfo);

        // read the headers
        str = input.readLine();
        // A blank line or end of stream ends the headers.
        while (str != null && str.trim().length() != 0) {
            String name = null;
            String value = null;
            int idx = str.indexOf(":");
            // Lines without a colon are skipped.
            if (idx != -1) {
                name = str.substring(0, idx);
                value = str.substring(idx+1).trim();
                if(name!=null && value!=null){
                	// A repeated header name keeps all its values, so every Set-Cookie
                	// survives.
                	List values = (List)headers.get(name);
                	if (values == null) {
                	    values = new ArrayList();
                	    headers.put(name, values);
                	}
                	values.add(value);
                }
            } 
            
            str = input.readLine();
        }

        inStream = _inStream;
    }

    /**
     * Checks of this response is a redirect
     *
     * Redirects are not recognized; this always returns false.
     */
    public boolean isRedirect() {
        return false;
    }

    /**
     *  Writes this response onto HttpServletResponse object
     */
    public void write(HttpServletResponse resp)
    throws Exception {

        // set the response status
        resp.setStatus(respCode);

        // remove Keep-Alive header
        resp.setHeader("Keep-Alive", null);

        // set all headers
        for (Iterator it = headers.keySet().iterator(); it.hasNext();) {
            String headerName = (String)it.next();
            if (headerName.equalsIgnoreCase("Keep-Alive")) {
                continue;
            }
            List values = (List)headers.get(headerName);
            // setHeader replaces any value the response already holds for that name.
            resp.setHeader(headerName, (String)values.get(0));
            for (int i = 1; i < values.size(); i++) {
                resp.addHeader(headerName, (String)values.get(i));
            }
        }

        // output the content
        if (inStream != null) {
            OutputStream out = resp.getOutputStream();
            byte[] buf = new byte[1000];
            int byteCount = 0;
            try {
                while (byteCount != -1) {
                    byteCount = inStream.read(buf);
                    if (byteCount == -1)
                        break;
                    out.write(buf, 0, byteCount);
                    // Flushing each chunk passes the body on to the client as it arrives.
                    out.flush();
                }
            } finally {
                // Both streams are closed even if copying fails.
                try { out.close(); } catch (Exception e) {}
                try { inStream.close(); } catch (Exception e) {}
            }
        }
    }

    /**
     * Returns ProxyRequest object to the new redirected location specified by this response
     */
    public ProxyRequest getRedirectRequest(ProxyRequest req)
    throws Exception {
        String location = null;
        String cookies = "";

        // find the redirect location and collect cookies
        for (Iterator it = headers.keySet().iterator(); it.hasNext();) {
            String headerName = (String)it.next();
            // Header names are compared without case since they keep the server's spelling.
            List values = (List)headers.get(headerName);
            if (headerName.equalsIgnoreCase("Location")) {
                location = (String)values.get(values.size() - 1);
            } else if (headerName.equalsIgnoreCase("Set-Cookie")) {
                for (int i = 0; i < values.size(); i++) {
                    cookies += "; " + (String)values.get(i);
                }
            }
        }

        // redirect request
        try {
            req.setRedirectLocation(location);
        } finally {
            // The stream is closed even if setRedirectLocation throws.
            inStream.close();
        }

        return req;
    }

    private int getResponseCode(String respLine)
    throws IOException {
        StringTokenizer st = new StringTokenizer(respLine, " ");

        try {
            st.nextToken();
            String code = st.nextToken();
            // For example, "HTTP/1.1 302 Found" gives 302.
            return Integer.parseInt(code);
        } catch (Exception e) {
        }

        throw new IOException("Error Parsing HTTP Response Header. "+respLine);
    }
}
