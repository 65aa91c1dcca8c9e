/*
 * Serves an IOR string through a minimal HTTP exchange. handle reads the request line from an
 * accepted socket and parses the method, URI and optional version. It skips the header lines,
 * noting whether chunked transfer was asked for, then writes either the IOR or a 404 page and
 * closes the socket. The status line and headers are written only when the request line carried a
 * version; otherwise only the body is sent. printStandardHeader adds the server, MIME and date
 * headers to either response.
 */
package com.fendatix.systemi.server.channel;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.Protocol;
import com.fendatix.systemi.interfaces.ConnectionHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Class purpose is: provide http facade for server to be a part of iOR distribution.
 *
 */
public class IORExposer implements ConnectionHandler
{

	/**
	 * Sent as the 404 body; its length plus 2, for the CRLF printed after it, becomes the
	 * Content-Length.
	 */
	static final String NOT_FOUND_HTML =
		"<html><body>"
			+ "<h2>404 Not found.</h2>"
			+ "<p>The page you are looking for has not been found on the server."
			+ "</body></html>";


	private static final String CLASS_ID = "IORExposer";

	private String ior;


	/**
	 * Creates a handler serving the given IOR
	 *
	 * @param iOR  the IOR string to expose
	 */
	IORExposer(String iOR)
	{
		this.ior = iOR;
	}





	/**
	 * Serves a single HTTP request: "/IOR" returns the IOR, anything else a 404 page.
	 *
	 * @param clientSocket the accepted client connection
	 *
	 * @exception java.io.IOException
	 */
	public void handle(Socket clientSocket) throws java.io.IOException
	{
		BufferedReader httpInputBufferedReader = new BufferedReader(new InputStreamReader(clientSocket.
				getInputStream()));

		PrintWriter httpOutputPrintWriter = new PrintWriter(clientSocket.
				getOutputStream());

		// Null means the stream ended before any line arrived, so the socket is closed without a
		// response.
		String requestCommand = httpInputBufferedReader.readLine();
		if (requestCommand == null)
		{
			Logger.warning(CLASS_ID, "Empty request from "
				+ clientSocket.getInetAddress() + " won't be processed.", null);
			clientSocket.close();
			return;
		}

		StringTokenizer tokenizer = new StringTokenizer(requestCommand);
		boolean isVersionSpecified = false;
		String requestMethod = null;
		String requestURI = null;
		// 9 marks a request without a version; 10 and 11 pick entries 1 and 2 of
		// HTTP_PROTOCOL_VERSIONS through protocolVersion - 9.
		int protocolVersion = 9; // lowest version number

		/* Parsing first line of the request */
		if (tokenizer.hasMoreTokens())
		{
			requestMethod = tokenizer.nextToken();
			if (tokenizer.hasMoreTokens())
			{
				requestURI = tokenizer.nextToken();
				if (tokenizer.hasMoreTokens())
				{
					String httpVersion = tokenizer.nextToken();
					// Only a match with entry 1 gives 10; any other third token gives 11.
					protocolVersion = httpVersion.equalsIgnoreCase(Protocol.HTTP_PROTOCOL_VERSIONS[1]) ? 10 : 11;
					isVersionSpecified = true;
				}
			}
		}

		Logger.info(CLASS_ID, "HTTP request: " + requestMethod + " "
			+ requestURI + " version " + protocolVersion, null);

		boolean isChunkedTranserence = false;
		String bufferString;
		// Stops at the blank line ending the headers or at end of stream; a line with no colon, or
		// with the colon first, is logged and skipped.
		goThroughHeader:
		while (
			(bufferString=httpInputBufferedReader.readLine()) != null
				&& bufferString.length() != 0)
		{
			int colonIndex = bufferString.indexOf(':');

			if (colonIndex <= 0 )
			{
				Logger.info(CLASS_ID, "Request header field without ':'", null);
				continue goThroughHeader;
			}

			String fieldName = bufferString.substring(0, colonIndex).trim();
			String fieldValue = bufferString.substring(colonIndex + 1).trim();


			// Chunked output is chosen only for a field named TRANSFERENCODING, in any case, whose
			// value is chunked.
			if ("TRANSFERENCODING".equalsIgnoreCase(fieldName)
					&& "CHUNKED".equalsIgnoreCase(fieldValue))
			{
				isChunkedTranserence = true;
			}


			Logger.info(CLASS_ID, fieldName + ":" + fieldValue, null);
		}



		// Case-insensitive, so "/ior" matches too; a null URI from a one-token request line falls
		// through to the 404 branch.
		if ("/IOR".equalsIgnoreCase(requestURI))
		{
			if (isVersionSpecified)
			{
				httpOutputPrintWriter.print(Protocol.HTTP_PROTOCOL_VERSIONS[
					protocolVersion - 9] + ' ' + 200 + " OK" + "\r\n");

				if (!isChunkedTranserence)
				{
					// The +2 counts the CRLF printed after the IOR, so a 10-character IOR gives
					// Content-Length 12.
					httpOutputPrintWriter.print("Content-Length: "
						+ (ior.length() + 2) + "\r\n");
				}
				else
				{
					httpOutputPrintWriter.print("Transfer-Encoding: chunked\r\n");
				}

				httpOutputPrintWriter.print("Content-Type: text/ior\r\n");


				printStandardHeader(httpOutputPrintWriter);
				httpOutputPrintWriter.print("\r\n");

				if (isChunkedTranserence)
				{
					// The chunk size is hexadecimal, with the same +2, so a 30-character IOR gives
					// "20".
					httpOutputPrintWriter.print(java.lang.Integer.toHexString(ior.length() + 2) + "\r\n");
				}
			}

			httpOutputPrintWriter.print(ior + "\r\n");

			if (isVersionSpecified && isChunkedTranserence)
			{
				// Ends the data chunk, then sends the zero-size last chunk and an empty trailer.
				httpOutputPrintWriter.print("\r\n0\r\n\r\n");
			}

		}
		else
		{
			if (isVersionSpecified)
			{
				httpOutputPrintWriter.print(Protocol.HTTP_PROTOCOL_VERSIONS[
					protocolVersion - 9] + ' ');

				httpOutputPrintWriter.print(404 + " Not implemented.\r\n");
				httpOutputPrintWriter.print("Content-type: text/html\r\n");

				httpOutputPrintWriter.print("Content-Length: " + (NOT_FOUND_HTML.length()
						+ 2) + "\r\n");
						

				printStandardHeader(httpOutputPrintWriter);
				httpOutputPrintWriter.print("\r\n");

			}
			httpOutputPrintWriter.print(NOT_FOUND_HTML);
			httpOutputPrintWriter.print("\r\n");

		}

		// PrintWriter does not throw on write failures; checkError flushes the writer and reports
		// whether any write failed.
		if (httpOutputPrintWriter.checkError())
		{
			Logger.error(CLASS_ID, "Error happened at writing HTTP response.", null);
			
		}
		else
		{
			Logger.debug(CLASS_ID, "Request is serving successfuly. Stream is "
				+ (isChunkedTranserence ? "chunking" : "regular"), null);
		}

		httpOutputPrintWriter.close();
		httpInputBufferedReader.close();
		clientSocket.close();
	}



	/**
	 * Prints standard response headers (server, MIME version, date)
	 *
	 * @param httpOutputPrintWriter a httpOutputPrintWriter value
	 */
	void printStandardHeader(PrintWriter httpOutputPrintWriter)
	{
		httpOutputPrintWriter.print("Server: FendaTix EndPoint handler $Revision: 1.9 $\r\n");
		httpOutputPrintWriter.print("MIME-version: 1.0\r\n");
		
		// Synchronizes on the shared format object so that concurrent handlers never format dates
		// through it at the same time.
		synchronized (Protocol.HTTP_DATE_FORMAT)
		{
			httpOutputPrintWriter.print("Date: " + Protocol.HTTP_DATE_FORMAT.format(new
				Date()) + "\r\n");
		}
	}


}
