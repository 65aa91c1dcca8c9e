package com.fendatix.systemi.messenger.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * The header lines of an HTTP message, kept in their order.
 */
public class MessageHeader
{
  private final ArrayList keys = new ArrayList();
  private final ArrayList values = new ArrayList();

  public MessageHeader()
  {
  }

  /**
   * Reads header lines from the stream up to and including the blank line that ends them.
   */
  public MessageHeader(InputStream in) throws IOException
  {
    String line;
    while ((line = readLine(in)) != null && line.length() > 0)
      {
	int colon = line.indexOf(':');
	if (colon > 0)
	  add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
  }

  public void add(String key, String value)
  {
    keys.add(key);
    values.add(value);
  }

  /**
   * @return the value of the first line with that key (any case), or null
   */
  public String findValue(String key)
  {
    for (int i = 0; i < keys.size(); i++)
      if (((String) keys.get(i)).equalsIgnoreCase(key))
	return (String) values.get(i);
    return null;
  }

  /**
   * Writes the header lines and the blank line that ends them.
   */
  public void print(PrintStream out)
  {
    for (int i = 0; i < keys.size(); i++)
      out.print(keys.get(i) + ": " + values.get(i) + "\r\n");
    out.print("\r\n");
    out.flush();
  }

  /**
   * Reads one line of ISO-8859-1 text ended by LF or CRLF; null at the end of the stream.
   */
  static String readLine(InputStream in) throws IOException
  {
    StringBuffer line = new StringBuffer();
    int c;
    while ((c = in.read()) != -1 && c != '\n')
      if (c != '\r')
	line.append((char) c);
    return (c == -1 && line.length() == 0) ? null : line.toString();
  }
}
