/*
 * Publishes the root naming context's stringified object reference through a small HTTP-style
 * socket service. init creates the NamingContext implementation whose class is named by
 * COSNAMING_PROVIDER and turns it into an IOR string with the controller's private ORB. It then
 * starts a thread running an EndPoint on the service.port system property, 9001 by default, with a
 * NameResolver as its handler. Each connection gets a single reply, which is the IOR for path
 * /Services and a 404 page for anything else, and then the socket is closed.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.Protocol;
import com.fendatix.systemi.interfaces.ConnectionHandler;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.EndPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import org.omg.CosNaming.NamingContext;

public class CosNamingProvider extends ComponentBase
{
  static final String INFO_MSG_NAMINGCREAT = "A new instance of root Naming context has been created."; static final String ERRO_MSG_EXCEPNAMINGCREAT = "Exception at creation naming context.";
  private static final String CLASS_ID = "CosNamingProvider";

  public void init(Properties prp, Object controllerObj)
  {
    super.init(prp, controllerObj);
    NamingContext ncImpl = null;
    try
    {
      // The configured class must have an accessible no-argument constructor and implement
      // NamingContext; if it does not, the failure is logged and no resolver thread is started.
      ncImpl = (NamingContext)Class.forName(this.properties.getProperty("COSNAMING_PROVIDER")).newInstance();
      if (this.properties == null) {
        this.properties = new Properties();
      }
      // controllerObj must be a Controller, since its private ORB stringifies the naming context;
      // a non-numeric service.port throws and is logged like the other failures.
      new Thread(new EndPoint(Integer.parseInt(System.getProperty("service.port", "9001")), new NameResolver(((Controller)controllerObj).getPrivateORB().object_to_string(ncImpl)), this.properties), "Name Resolver").start();

      Logger.console("CosNamingProvider", "A new instance of root Naming context has been created.");
    }
    catch (RuntimeException e) {
      Logger.error("CosNamingProvider", "Exception at creation naming context.", e);
    }
    catch (Exception e)
    {
      Logger.error("CosNamingProvider", "Exception at creation naming context.", e);
    }
  }

  public synchronized void start()
  {
    super.start();
  }

  class NameResolver
    implements ConnectionHandler
  {
    static final String NOT_FOUND_HTML = "<html><body><h2>404 Not found.</h2><p>The page you are looking for has not been found on the server.</body><html>";
    /**
     * Stringified reference served unchanged to every /Services request.
     */
    String ior;

    NameResolver(String ior)
    {
      this.ior = ior;
    }

    public void handle(Socket socket)
      throws IOException
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      PrintWriter writer = new PrintWriter(socket.getOutputStream());
      // Only the first request line is read; its tokens are method, path and protocol version, and
      // any headers the client sent are ignored.
      StringTokenizer tokens = new StringTokenizer(reader.readLine());
      String request = null;
      String protocolVersion = null;
      boolean hasProtocolVersion = false;
      if (tokens.hasMoreTokens()) {
        // skip the request method
        tokens.nextToken();
        if (tokens.hasMoreTokens()) {
          request = tokens.nextToken();
          if (tokens.hasMoreTokens()) {
            protocolVersion = tokens.nextToken();
            hasProtocolVersion = true;
          }
        }
      }

      if ("/Services".equals(request)) {
        // A request line without a version token gets only the body, with no status line or
        // headers.
        if (hasProtocolVersion) {
          writer.print(new StringBuffer().append(protocolVersion).append(' ').append(200).append(" Ok").append("\r\n").toString());
          // The length counts the IOR bytes plus the trailing CRLF, so a 300-byte IOR is sent with
          // Content-Length: 302.
          writer.print(new StringBuffer().append("Content-Length: ").append(this.ior.getBytes().length + 2).append("\r\n").toString());
          writer.print("Content-Type: text/properties\r\n");
          printStandardHeader(writer);
          writer.print("\r\n");
        }

        writer.print(this.ior);
        writer.print("\r\n");
      } else {
        // Any path other than /Services, including a request line with no path at all, gets the
        // 404 page.
        if (hasProtocolVersion) {
          writer.print(new StringBuffer().append(protocolVersion).append(' ').append(404).append(" Request not found").append("\r\n").toString());
          writer.print("Content-Type: text/html\r\n");
          writer.print(new StringBuffer().append("Content-Length: ").append("<html><body><h2>404 Not found.</h2><p>The page you are looking for has not been found on the server.</body><html>".length() + 2).append("\r\n").toString());

          printStandardHeader(writer);
          writer.print("\r\n");
        }

        writer.print("<html><body><h2>404 Not found.</h2><p>The page you are looking for has not been found on the server.</body><html>");
        writer.print("\r\n");
      }

      // Closing the writer flushes the buffered reply before the socket is closed.
      writer.close();
      reader.close();
      socket.close();
    }

    void printStandardHeader(PrintWriter writer)
    {
      writer.print("Server: FendaTix(NamingResolver) $Id: CosNamingProvider.java,v 1.5 2004/02/24 23:35:06 devuser Exp $\r\n");
      writer.print("MIME-version: 1.0\r\n");
      // The date formatter is shared by all handler threads, so its use is serialized on the
      // formatter object.
      synchronized (Protocol.HTTP_DATE_FORMAT) {
        writer.print(new StringBuffer().append("Date: ").append(Protocol.HTTP_DATE_FORMAT.format(new Date())).append("\r\n").toString());
      }
    }
  }
}
