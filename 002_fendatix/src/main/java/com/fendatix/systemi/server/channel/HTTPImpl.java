package com.fendatix.systemi.server.channel;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.Protocol;
import com.fendatix.systemi.interfaces.Component;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelEventImpl;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.server.common.EndPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Properties;

/**
 * Implementation of the HTTP(S) channel between the server and the application agents.
 * <br>With property "Server" = yes it is the agent side: it listens on PORT (HOST, TLS, READ_TIMEOUT,
 * MAXTHREADS as for {@link EndPoint}), and each document posted to send@@ goes to the listeners,
 * which write the reply into the HTTP response.
 * <br>Otherwise it is the pulling side: each send posts the document to the agent at HOST:PORT
 * (TLS = yes for HTTPS) and hands the reply document to the listener given, or to all listeners.
 */
public class HTTPImpl extends AbstractChannel implements Component
{
	/** Class Identifier. */
	private static final String CLASS_ID = "HTTPImpl";

	/** Path of the request the agent side serves, see HTTPExposer. */
	static final String SEND_PATH = "send@@";

	private static final SecureRandom RANDOM = new SecureRandom();

	protected Properties properties;
	protected boolean server;
	protected boolean secure;
	protected String host;
	protected int port;
	private EndPoint endPoint;
	private volatile boolean running;
	private String name;
	private long id;

	public void init(Properties props, Object parent)
	{
		properties = props;
		server = "yes".equalsIgnoreCase(props.getProperty("Server"));
		secure = "yes".equalsIgnoreCase(props.getProperty("TLS", ""));
		host = props.getProperty("HOST", Protocol.LOCALHOST);
		try {
			port = Integer.parseInt(props.getProperty("PORT"));
		} catch (Exception e) {
			throw new RuntimeException("Port number " + props.getProperty("PORT") + " not provided or invalid for channel " + name + '.');
		}
		if (server) {
			endPoint = new EndPoint();
			endPoint.init(props, parent);
			endPoint.setHandler(new HTTPExposer(this));
		}
	}

	/**
	 * The agent side serves requests on the calling thread until stop; the pulling side only
	 * marks itself running.
	 */
	public void start()
	{
		running = true;
		if (endPoint != null) {
			endPoint.start();
			endPoint.run();
		}
	}

	public void stop()
	{
		running = false;
		if (endPoint != null)
			endPoint.stop();
	}

	public boolean isRunning()
	{
		return running;
	}

	public void destroy()
	{
		stop();
	}

	public boolean isPull()
	{
		return !server;
	}

	protected String getConnectionInfo()
	{
		return host;
	}

	/**
	 * Called by HTTPExposer with a received document; every listener gets it.
	 */
	public void receive(ChannelEvent event)
	{
		for (Iterator i = listeners(); i.hasNext();)
			((ChannelListener) i.next()).receive(event);
	}

	/**
	 * Returns an event whose writer collects the document; closing the writer posts it and hands
	 * the reply to the listener, or to all listeners when it is null.
	 */
	public ChannelEvent initiateSend(final ChannelListener listener)
	{
		return new ChannelEventImpl(this, (String) null, new Writer() {
			private final StringBuffer document = new StringBuffer();
			private boolean sent;

			public void write(char[] cbuf, int off, int len) {
				document.append(cbuf, off, len);
			}

			public void flush() {
			}

			public void close() throws IOException {
				if (sent)
					return;
				sent = true;
				ChannelEvent reply = new ChannelEventImpl(HTTPImpl.this, post(document.toString()));
				if (listener != null)
					listener.receive(reply);
				else
					receive(reply);
			}
		});
	}

	/**
	 * Posts the document as the multipart part HTTPExposer reads and returns the body of the reply.
	 */
	protected String post(String document) throws IOException
	{
		String boundary = "----" + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.currentTimeMillis());
		String body = boundary + Protocol.CRLF
			+ Protocol.CONTENT_DISP + Protocol.CRLF
			+ Protocol.XML_CONTENT + Protocol.CRLF
			+ Protocol.CRLF
			+ document + Protocol.CRLF
			+ boundary + Protocol.BNDRY_ENDING + Protocol.CRLF;
		// HTTPExposer reads the request with the default charset.
		byte[] bytes = body.getBytes();
		Socket socket = EndPoint.getSocketFactory(properties, secure).createSocket(host, port);
		try {
			try {
				socket.setSoTimeout(Integer.parseInt(properties.getProperty("READ_TIMEOUT")));
			} catch (NumberFormatException e) {
				// no read timeout
			}
			OutputStream out = socket.getOutputStream();
			out.write((Protocol.POST_METHOD + ' ' + SEND_PATH + ' ' + Protocol.HTTP_PROTOCOL_VERSIONS[1] + Protocol.CRLF
				+ Protocol.CONTENT_TYPE + ": " + Protocol.MULTIPART + boundary + Protocol.CRLF
				+ Protocol.CONTENT_LENGTH + ": " + bytes.length + Protocol.CRLF
				+ Protocol.CONNECTION + ": close" + Protocol.CRLF
				+ Protocol.CRLF).getBytes("ISO-8859-1"));
			out.write(bytes);
			out.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String status = in.readLine();
			if (status == null || status.indexOf(" 200 ") < 0)
				throw new IOException("Agent at " + host + ':' + port + " answered: " + status);
			String line;
			while ((line = in.readLine()) != null && line.length() != 0)
				;
			StringBuffer reply = new StringBuffer();
			char[] buf = new char[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				reply.append(buf, 0, n);
			Logger.debug(CLASS_ID, "Reply of " + reply.length() + " chars from " + host + ':' + port, null);
			return reply.toString();
		} finally {
			socket.close();
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isUnique()
	{
		return false;
	}

	public void setUnique(boolean unique)
	{
		// not supported
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String toString()
	{
		return getName();
	}
}
