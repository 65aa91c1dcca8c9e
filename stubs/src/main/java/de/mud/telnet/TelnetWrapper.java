/*
 * Stand-in for the (customised) JTA telnet wrapper de.mud.telnet.TelnetWrapper: a thin wrapper
 * over commons-net TelnetClient with the members the project calls (login patterns, prompt,
 * waitfor with a byte limit, send, a transcript of what was received). Not JTA's code.
 */
package de.mud.telnet;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TelnetWrapper {
	private static int counter;

	private final int id;
	private TelnetClient client;
	private InputStream in;
	private OutputStream out;
	private boolean unix = true;
	private String loginPattern = "login:";
	private String passwordPattern = "Password:";
	private String prompt;
	/** What was received since the last getTranscript(). */
	private final ByteArrayOutputStream transcript = new ByteArrayOutputStream();

	public TelnetWrapper() {
		synchronized (TelnetWrapper.class) {
			id = ++counter;
		}
	}

	public void setLoginPattern(String pattern) {
		loginPattern = pattern;
	}

	public void setPasswordPattern(String pattern) {
		passwordPattern = pattern;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void connect(String host, int port) throws IOException {
		connect(host, port, true);
	}

	/** unixTarget picks the line end: LF for Unix hosts, CR LF otherwise. */
	public void connect(String host, int port, boolean unixTarget) throws IOException {
		unix = unixTarget;
		client = new TelnetClient();
		client.connect(host, port);
		in = client.getInputStream();
		out = client.getOutputStream();
	}

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	public void disconnect() throws IOException {
		if (client != null && client.isConnected())
			client.disconnect();
	}

	/** Waits for the login pattern, sends the user, then for the password pattern and sends it. */
	public void login(String user, String pwd) throws IOException {
		if (user != null) {
			if (waitfor(new String[] { loginPattern }, Integer.MAX_VALUE) == null)
				throw new IOException("No login prompt '" + loginPattern + "'");
			send(user);
		}
		if (pwd != null) {
			if (waitfor(new String[] { passwordPattern }, Integer.MAX_VALUE) == null)
				throw new IOException("No password prompt '" + passwordPattern + "'");
			send(pwd);
		}
	}

	/**
	 * Reads until one of the texts was received or maxBytes were read. Returns the text read, or
	 * null when none of the texts was seen (limit reached or end of stream).
	 */
	public String waitfor(String[] matches, int maxBytes) throws IOException {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		int n = 0;
		while (n < maxBytes) {
			int b = in.read();
			if (b < 0)
				break;
			n++;
			got.write(b);
			synchronized (transcript) {
				transcript.write(b);
			}
			String s = got.toString(StandardCharsets.ISO_8859_1);
			for (String m : matches)
				if (m != null && s.endsWith(m))
					return s;
		}
		return null;
	}

	public String send(String cmd) throws IOException {
		out.write((cmd + (unix ? "\n" : "\r\n")).getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		return null;
	}

	/**
	 * Sends one command line; with waitPrompt, reads until the prompt came back (at most maxBytes)
	 * and returns everything read: the echo, the output and the prompt.
	 */
	public String send(String cmd, int maxBytes, boolean waitPrompt) throws IOException {
		send(cmd);
		if (!waitPrompt || prompt == null)
			return null;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		String echo = cmd;
		int n = 0;
		while (n < maxBytes) {
			int b = in.read();
			if (b < 0)
				break;
			n++;
			got.write(b);
			synchronized (transcript) {
				transcript.write(b);
			}
			String s = got.toString(StandardCharsets.ISO_8859_1);
			// the prompt must come after the echoed command line
			int e = s.indexOf(echo);
			if (s.endsWith(prompt) && (e < 0 ? s.length() > prompt.length() : s.length() - prompt.length() >= e + echo.length()))
				return s;
		}
		return got.toString(StandardCharsets.ISO_8859_1);
	}

	/** What was received since the last call; also drains what is waiting on the socket now. */
	public InputStream getTranscript() throws IOException {
		if (in != null) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException ignored) {
				Thread.currentThread().interrupt();
			}
			while (in.available() > 0) {
				int b = in.read();
				if (b < 0)
					break;
				synchronized (transcript) {
					transcript.write(b);
				}
			}
		}
		synchronized (transcript) {
			byte[] b = transcript.toByteArray();
			transcript.reset();
			return new ByteArrayInputStream(b);
		}
	}

	/** Joins two commands on one line: ";" on Unix, "&" on Windows. */
	public String getCommandTerminator() {
		return unix ? ";" : "&";
	}

	public int getId() {
		return id;
	}
}
