package com.fendatix.systemi.messenger.http;

import com.fendatix.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * A small HTTP/1.0 server. Connections are served one at a time on the thread that called
 * startServer: the request line and headers are read, the status line and headers of the answer
 * are written, and getRequest writes the body to clientOutput. The connection is then closed.
 */
public class BasicHttpServer
{
  private static final String CLASS_ID = "BasicHttpServer";

  // The stream of the connection being served
  protected PrintStream clientOutput;

  private ServerSocket serverSocket;

  protected BasicHttpServer()
  {
  }

  /**
   * Listens on the port and serves connections until stopServer is called.
   */
  public void startServer(int port) throws IOException
  {
    serverSocket = new ServerSocket(port);
    while (serverSocket != null && !serverSocket.isClosed())
      {
	Socket s;
	try
	  {
	    s = serverSocket.accept();
	  }
	catch (IOException e)
	  {
	    if (serverSocket == null || serverSocket.isClosed()) break;
	    throw e;
	  }
	try
	  {
	    serve(s, port);
	  }
	catch (Exception e)
	  {
	    Logger.error(CLASS_ID, "Exception serving a request: " + e, null);
	  }
	finally
	  {
	    try { s.close(); } catch (IOException e) { }
	  }
      }
  }

  public void stopServer()
  {
    try
      {
	if (serverSocket != null) serverSocket.close();
      }
    catch (IOException e) { }
  }

  void serve(Socket s, int port) throws IOException
  {
    InputStream in = s.getInputStream();
    String requestLine = MessageHeader.readLine(in);
    if (requestLine == null) return;
    MessageHeader mh = new MessageHeader(in);
    clientOutput = new PrintStream(s.getOutputStream(), false, "ISO-8859-1");
    StringTokenizer st = new StringTokenizer(requestLine);
    String method = st.hasMoreTokens() ? st.nextToken() : "";
    String target = st.hasMoreTokens() ? st.nextToken() : "/";
    if (!"GET".equalsIgnoreCase(method))
      {
	clientOutput.print("HTTP/1.0 501 Not Implemented\r\n\r\n");
	clientOutput.flush();
	return;
      }
    String host = mh.findValue("Host");
    URL url = new URL("http://" + (host != null ? host : "localhost:" + port) + target);
    clientOutput.print("HTTP/1.0 200 OK\r\n");
    clientOutput.print("Content-Type: text/xml\r\n");
    clientOutput.print("Connection: close\r\n\r\n");
    getRequest(url, mh.findValue("User-Agent"));
    clientOutput.flush();
  }

  /**
   * Serves a GET request.
   *
   * @param url   the request target, url.getFile() being its path and query
   * @param agent the User-Agent header of the request, or null
   */
  protected void getRequest(URL url, String agent)
  {
  }
}
