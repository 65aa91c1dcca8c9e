package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionHandler;
import com.fendatix.systemi.interfaces.ThreadPool;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Properties;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocket;

public class EndPoint extends ComponentBase implements Runnable {

	public static final int DEF_BACKLOG = 10;

	private static final String CLASS_ID = "EndPoint";

	public static class StopException extends IOException {
	}

	public EndPoint() {
	}

	/**
	 * Constructs the endpoint (listen socket and loop in another thread). Used to bind to localhost address.
	 * 
	 * @param port
	 *            stands for incoming port, stored in property "PORT".
	 * @param handler
	 *            incoming connection handler instance.
	 * @param p
	 *            properties for the server. Property "PORT" reserved for port. Property "BACK_LOG" reserved for the listen back log size.
	 */
	public EndPoint(final int port, final ConnectionHandler handler, Properties p) {
		this(port, DEF_BACKLOG, null, handler, p);
	}

	/**
	 * Constructs the endpoint (listen socket and loop in another thread). Allows to bind to any network interface registered.
	 * 
	 * @param port
	 *            stands for incoming port, stored in property "PORT".
	 * @param handler
	 *            incoming connection handler instance.
	 * @param p
	 *            properties for the server. Property "PORT" reserved for port. Property "BACK_LOG" reserved for the listen back log size.
	 */
	public EndPoint(final int port, final int backLog, final java.net.InetAddress addr, final ConnectionHandler handler, Properties p) {
		// Check if the port is already defined in properties:
		if (p.get("PORT") == null) // Port is not defined.
			p.put("PORT", String.valueOf(port));
		else
			throw new RuntimeException("Port " + p.get("PORT") + " is already defined in the properties.");
		if (p.get("BACK_LOG") == null) // Backlog is not defined.
			p.put("BACK_LOG", String.valueOf(backLog));
		else
			throw new RuntimeException("Backlog value " + p.get("BACK_LOG") + " is already defined in the properties.");
		init(p, null, addr);
		setHandler(handler);
		start();
	}

	/**
	 * Main initialization of the endpoint. Binds to the host given in property "HOST", or to the local host address if none is given.
	 * 
	 * @param props
	 *            properties for the server. "PORT" reserved for port. "BACK_LOG" reserved for the listen socket back log size.
	 * @param obj
	 *            an object, authorizing the deployment of this server. May come as null.
	 */
	public void init(final Properties props, final Object obj) {
		java.net.InetAddress host = null;
		// get host name from the properties.
		if (props.getProperty("HOST") != null)
			try {
				host = java.net.InetAddress.getByName(props.getProperty("HOST"));
			} catch (java.net.UnknownHostException e) {
				Logger.error(CLASS_ID, "Property HOST has specified unknow host " + props.getProperty("HOST"), e);
				throw new RuntimeException("Property HOST has specified unknown host " + props.getProperty("HOST"));
			}
		else
			// Detect localhost:
			try {
				host = java.net.InetAddress.getLocalHost();
			} catch (java.net.UnknownHostException e) {
				Logger.error(CLASS_ID, "No IP address can be found for your host, make sure that TCP/IP stack is present.", e);
			}
		init(props, obj, host);
	}

	/**
	 * Sets the connection handler instance.
	 * 
	 * @param h
	 *            the connection handler instance.
	 */
	public void setHandler(final ConnectionHandler h) {
		handler = h;
	}

	/**
	 * Initializes the service.
	 * 
	 * @param props
	 *            a properties file, containing the port of the service (key PORT), socket read timeout (READ_TIMEOUT). Also, the number of
	 *            concurrent threads accepting connections can be adjusted by specifying "MAXTHREADS".
	 * @param obj
	 *            object, which provides a service (used as proof of authorization for starting a server). Object is not used.
	 * @param host
	 *            the address to bind to. If null, all network adapters are used.
	 */
	public void init(final Properties props, final Object obj, final java.net.InetAddress host) {
		properties = props;
		address = host;
		// read port.
		int port;
		int backLog = DEF_BACKLOG;
		try {
			port = Integer.parseInt(properties.getProperty("PORT"));
		} catch (Exception e) {
			throw new RuntimeException("Port number " + properties.getProperty("PORT") + " not provided or invalid.");
		}
		try {
			backLog = Integer.parseInt(properties.getProperty("BACK_LOG"));
		} catch (Exception e) {
			Logger.warning(CLASS_ID, "Used default backlog value " + backLog + '.', null);
		}
		try // create a socket
		{
			boolean ssl = (props != null) && "yes".equalsIgnoreCase(properties.getProperty("TLS", ""));
			final ServerSocketFactory serverSocketFactory = getServerSocketFactory(properties, ssl);
			// if the host is defined, bind to it, otherwise use all network adapters.
			if (host != null)
				serverSocket = serverSocketFactory.createServerSocket(port, backLog, host);
			else
				serverSocket = serverSocketFactory.createServerSocket(port, backLog);
			if (ssl)
				initServerSocket(serverSocket, false);
		} catch (final java.io.IOException e) {
			throw new RuntimeException("Cannot create a socket at " + ((host == null) ? "localhost" : host.toString()) + ':' + port
					+ ", caused by " + e);
		} catch (Throwable e) {
			throw new RuntimeException("Other exception " + e + " at creation server socket at " + ((host == null) ? "localhost" : host.toString())
					+ ':' + port);
		}
		// create thread pool:
		threadPool = Controller.createThreadPool();
		try {
			threadPool.setMaxThreads(Math.min(Integer.parseInt(properties.getProperty("MAXTHREADS")), backLog));
		} catch (Exception e) {
			// set up to backlog count limit.
			threadPool.setMaxThreads(backLog);
			Logger.warning(CLASS_ID, "Max threads no specified, default used: " + threadPool.getMaxThreads() + '.', null);
		}
		// set socket read timeout.
		try {
			timeout = Integer.parseInt(properties.getProperty("READ_TIMEOUT"));
		} catch (Exception e) {
			// no warning logged.
		}
	}

	/**
	 * The "wait for connection" loop.
	 */
	public void run() {
		while (running && (serverSocket != null)) {
			threadPool.executeThread(new Runnable() {
				Socket s;
				{
					try {
						s = serverSocket.accept();
						if (timeout > 0) // read timeout is set.
							s.setSoTimeout(timeout);
					} catch (final java.io.IOException ex) {
						Logger.error(CLASS_ID, "Exception at accept " + ex, null);
					}
				}

				public void run() {
					try {
						if ((handler != null) && running && (s != null)) {
							handler.handle(s);
							// if the handler closed the socket, that will be OK:
							s.close();
						}
					} catch (InterruptedIOException inex) {
						// do nothing: the socket is closed below.
					} catch (StopException ex) {
						stop();
					} catch (Exception ex) {
						Logger.error(CLASS_ID, "Exception " + ex + " in a handler thread. The loop will " + (running ? "not" : "") + " be terminated.",
								ex);
					} finally {
						try {
							if (s != null)
								s.close();
						} catch (IOException e) {
						}
					}
				}
			});
		}
	}

	/**
	 * A stop closes the server socket that init opened: a start after it opens it again.
	 */
	public void start() {
		if (serverSocket == null && properties != null)
			init(properties, null, address);
		super.start();
	}

	/**
	 * Stops the service.
	 */
	public void stop() {
		Logger.debug(CLASS_ID, "Stop requested.", null);
		super.stop();
		try {
			if (serverSocket != null)
				serverSocket.close();
			serverSocket = null;
		} catch (java.io.IOException e) {
		}
	}

	/**
	 * Destroys this endpoint: stops it and closes the listen socket.
	 */
	public void destroy() {
		stop();
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
		}
	}

	// internal:

	private ServerSocket serverSocket;

	private java.net.InetAddress address;

	private ConnectionHandler handler;

	private ThreadPool threadPool;

	protected int timeout;

	/**
	 * Utility method that can be used to initialize server side socket. This implementation keeps the default enabled cipher suites.
	 */
	protected void initServerSocket(final ServerSocket serverSocket, boolean needClientAuth) {
		SSLServerSocket sslServerSocket = ((SSLServerSocket) serverSocket);
		// Turn on SSL client authentication, if true then SSL Server will ask
		// the
		// SSL Client for a certificate and validate the authenticity of the
		// SSL Client
		// only then will the SSL connection be established
		sslServerSocket.setNeedClientAuth(needClientAuth);
	}

	private static ServerSocketFactory getServerSocketFactory(Properties properties, boolean ssl) {
		if (!ssl)
			return ServerSocketFactory.getDefault();
		ServerSocketFactory factory = null;
		try {
			String keyStorePassword = properties.getProperty("KeyStorePassword", "passphrase");
			char[] passphrase = keyStorePassword.toCharArray();

			// Create & init factory.
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(properties.getProperty("KeyType", "SunX509"));
			KeyStore ks = KeyStore.getInstance(properties.getProperty("KeyStoreFormat", "JKS"));
			String keyStore = properties.getProperty("KeyStore", System.getProperty("user.home") + File.separator + ".keystore");
			FileInputStream in = new FileInputStream(keyStore);
			try {
				ks.load(in, passphrase);
			} finally {
				in.close();
			}
			kmf.init(ks, passphrase);
			sslcontext.init(kmf.getKeyManagers(), null, new SecureRandom());
			factory = sslcontext.getServerSocketFactory();
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Problem in creation SSL servers factory.", e);
		}
		return factory;
	}

	public static SocketFactory getSocketFactory(Properties properties, boolean ssl) {
		if (!ssl)
			return SocketFactory.getDefault();
		SocketFactory factory = null;
		try {
			String keyStorePassword = properties.getProperty("KeyStorePassword", "passphrase");
			char[] passphrase = keyStorePassword.toCharArray();

			// Create & init factory.
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(properties.getProperty("KeyType", "SunX509"));
			KeyStore ks = KeyStore.getInstance(properties.getProperty("KeyStoreFormat", "JKS"));
			String keyStore = properties.getProperty("KeyStore", System.getProperty("user.home") + File.separator + ".keystore");
			FileInputStream in = new FileInputStream(keyStore);
			try {
				ks.load(in, passphrase);
			} finally {
				in.close();
			}
			tmf.init(ks);
			sslcontext.init(null, tmf.getTrustManagers(), new SecureRandom());
			factory = sslcontext.getSocketFactory();
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Problem in creation SSL Socket factory.", e);
		}
		return factory;
	}

	protected Properties properties;
}
