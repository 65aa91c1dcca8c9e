/*
 * Uploads assignments saved while offline to the server's infolet_stream endpoint, and asks the
 * server to reset assignments queued for deletion, on a background daemon thread. start launches a
 * thread whose run loop calls pushForms over and over. Each pass does work only while
 * status.logged is set, then blocks in wait() until update() notifies it or stop() interrupts it.
 * Each assignment is a pair of files, a data file and a name.xml info file, kept in the outgoing
 * or delete directory. A successful upload or reset removes the pair, while a failure leaves it
 * for the next pass. errorCount and tasksSet are read by callers that query the queue state.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.SoapHelper;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.Security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class OutgoingResultHelper implements Constants, Runnable {
	File outgoingDir;
	File deleteDir;
	Status status;
	URL submitUrl;
	String errorRedirect;
	/**
	 * Assignment names still treated as queued; the push pass removes each name it tried, whatever
	 * the outcome, and the whole set is cleared if a pass fails or the helper stops.
	 */
	HashSet tasksSet;
	HashSet deleteSet;
	/**
	 * Number of uploads the server rejected in the current pass; reset to zero at the start of
	 * each pass and lowered by deleteAssignment.
	 */
	int errorCount;

	private boolean running;
	private Thread formPusher;

	private static final String CLASS_ID = "OutgoingResultHelper";

	public OutgoingResultHelper(OfflineBaseFormProcessor parent, Status status) {

		String host = parent.getProperty("HOST", null);
		String port = parent.getProperty("PORT", "80");
		String userName = parent.getProperty("USER_NAME", null);
		String webServiceName = parent.getProperty("ENTERPRISE", null);

		// Key naming this user's storage folder, e.g. user a, enterprise E, host h and the default
		// port give "a_E_h_80"; it is also the storage root when OFFLINECONTENT_STORAGE is unset.
		String id = userName + "_" + webServiceName + "_" + host + "_" + port;
		String offlineContentDir = parent.getProperty("OFFLINECONTENT_STORAGE", id);

		outgoingDir = new File(offlineContentDir, id + File.separator + "outgoing");
		if (!outgoingDir.exists()) {
			if (outgoingDir.mkdirs() == false) {
				Logger.error(CLASS_ID, "Can't create directory " + outgoingDir + ". Offline work impossible.", null);
				throw new RuntimeException("Invalid configuration, offline storage");
			}
		}

		deleteDir = new File(offlineContentDir, id + File.separator + "delete");
		if (!deleteDir.exists()) {
			if (deleteDir.mkdirs() == false) {
				Logger.error(CLASS_ID, "Can't create directory " + deleteDir + ". Offline work impossible.", null);
				throw new RuntimeException("Invalid configuration, offline storage");
			}
		}

		this.status = status;

		this.tasksSet = new HashSet();
		this.deleteSet = new HashSet();

		try {
			// If WEBSERVICES_DESTINATION is missing, the string starts with "null" and has no
			// protocol, so the URL constructor throws and the fallback below is used.
			submitUrl = new URL(parent.getProperty("WEBSERVICES_DESTINATION", null) + "/infolet_stream");
		} catch (Exception e) {
		}

		if (this.submitUrl == null) {
			try {
				// SECURE_OPTION is appended to "http", so a value of "s" selects https.
				submitUrl = new URL(
					"http" + parent.getProperty("SECURE_OPTION", ""),
					parent.getProperty("WEBSERVICE_HOST", "localhost"),
					Integer.parseInt(parent.getProperty("WEBSERVICE_PORT", "9922")),
					"/infolet_stream");
				Logger.debug(CLASS_ID, "submit url :" + submitUrl, null);
			} catch (Exception e) {
				Logger.error(CLASS_ID, "Can't build URL. Offline work impossible.", null);
				throw new RuntimeException("Invalid configuration, web services");
			}
		}

		errorRedirect = parent.getProperty("ERROR_PUSH_REDIRECT_RESPONSE", null);
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Each call to pushForms ends in wait(), so the loop runs one pass per update() or
		// interrupt; stop() clears running and interrupts, so the loop ends after the current
		// pass.
		while (running) {
			pushForms();
		}
	}

	public int countPendingRequest() {
		// Every queued assignment has two files, the data file and its .xml info, so half the
		// listing is the number of assignments, minus those that failed in the last pass. E.g. 6
		// files with 1 error gives 2.
		return outgoingDir.list().length / 2 - errorCount;
	}

	public int errorAssignments() {
		return errorCount;
	}

	public boolean isAssignInQueue(String assignId) {
		return tasksSet.contains(assignId);
	}

	public synchronized void update() {
		// Wakes the pusher thread from its wait() at the end of pushForms; notify needs this
		// object's monitor, hence synchronized.
		notify();
	}

	/**
	 * Runs one upload pass, then one delete pass, then waits on this object's monitor; wait()
	 * releases the lock so update() can enter and notify. The FilenameFilter callbacks do all the
	 * work and return false, so the listings themselves are discarded.
	 */
	protected synchronized void pushForms() {

		if (status.logged) {

			if (outgoingDir.isDirectory()) {
				try {

					// Counted afresh each pass, since every remaining file is retried below.
					errorCount = 0;

					outgoingDir.list(new FilenameFilter() {
						public boolean accept(File dir, String name) {

							// Only data files trigger a push; the matching name.xml holds the form
							// info and is removed along with it.
							if (!name.endsWith(".xml")) {

								// The default port follows the scheme; an explicit port in
								// submitUrl overrides it, since getPort() is -1 when none is
								// given.
								int port = (submitUrl.getProtocol().equalsIgnoreCase("https") ? 443 : 80);

								if (submitUrl.getPort() > 0) {
									port = submitUrl.getPort();
								}

								Logger.debug(CLASS_ID, "Synchronizing " + name, null);

								OutputStream os = null;
								InputStream is = null;
								Socket socket = null;

								String lastLine = null;

								try {
									socket =
										Security.getSocketFactory(submitUrl.getProtocol()).createSocket(
											InetAddress.getByName(submitUrl.getHost()),
											port);

									File postFile = new File(dir, name);

									is = new FileInputStream(postFile);
									os = socket.getOutputStream();

									String submitFile = submitUrl.getFile();

									String submitStart = "POST " + submitFile + " HTTP/1.1" + "\r\n";

									os.write(submitStart.getBytes());

									if (status.cookies != null) {
										synchronized (status.cookies) {
											String cookies = null;
											// Cookie values are joined with "; ", e.g. a=1 and b=2
											// give "Cookie: a=1; b=2"; the map is locked so it
											// does not change while being read.
											for (Iterator i = status.cookies.entrySet().iterator(); i.hasNext();) {
												if (cookies == null) {
													cookies = (String) ((Map.Entry) i.next()).getValue();
												} else {
													cookies = cookies + "; " + (String) ((Map.Entry) i.next()).getValue();
												}
											}
											if (cookies != null) {
												os.write(("Cookie: " + cookies + "\r\n").getBytes());
											}
											Logger.debug(CLASS_ID, "Cookie header " + (cookies != null ? "sent" : "not sent"), null);
										}
									}

									// The stored file's bytes are sent straight after the request
									// line and any Cookie header, with nothing written between
									// them.
									AroundData.copyStream(is, os);
									is.close();
									is = null;
									os.flush();

									is = socket.getInputStream();
									BufferedReader br = new BufferedReader(new InputStreamReader(is));

									lastLine = br.readLine();

									StringTokenizer st = new StringTokenizer(lastLine, " ");

									// 700 stands for an empty status line and, being at least 400,
									// sends the request down the error branch; a non-numeric code
									// becomes 500. E.g. "HTTP/1.1 302 Found" yields 302.
									int errorCode = 700;
									if (st.hasMoreTokens()) {
										st.nextToken();

										if (st.hasMoreTokens()) {
											try {
												errorCode = Integer.parseInt(st.nextToken());
											} catch (Exception e) {
												errorCode = 500;
												Logger.error(CLASS_ID, "Unrecognized response line: " + lastLine, null);
											}

											if (st.hasMoreTokens()) {
												st.nextToken();
											}
										}
									}

									Map headers = new HashMap();

									if (errorCode < 400) {
										// Header names are upper-cased so the lookups below use
										// CONTENT-LENGTH and LOCATION; the blank line ends the
										// headers, and more than 400 distinct names aborts as a
										// server error.
										while (true) {
											lastLine = br.readLine();

											if (lastLine.length() <= 0) {
												break;
											}

											int col = lastLine.indexOf(':');

											if (col > 0) {
												headers.put(lastLine.substring(0, col).toUpperCase(), lastLine.substring(col + 1).trim());
											} else {
												Logger.error(CLASS_ID, "Broken header line:" + lastLine, null);
											}

											if (headers.size() > 400) {
												throw new WSException("Too many headers.");
											}
										}

										int contentLength = -1;
										try {
											contentLength = Integer.parseInt((String) headers.get("CONTENT-LENGTH"));
										} catch (Exception ignore) {
										}
										if (contentLength > 0) {
											// A body under 4000 chars is read only for logging;
											// the read stops early once the reader reports no more
											// data ready.
											if (contentLength < 4000) {
												char[] b = new char[contentLength];
												int count = 0;
												do {
													int n = br.read(b, count, contentLength - count);
													if (n < 0) {
														break;
													}
													count += n;
												} while (contentLength - count > 0 && br.ready());
												Logger.debug(CLASS_ID, "Server response:"+new String(b, 0, count) , null);
											} else {
												Logger.warning(CLASS_ID, "Server returned too many bytes " + contentLength, null);
											}
										} else {
											Logger.warning(CLASS_ID, "Response content length undefined.", null);
										}

										String redirect = (String) headers.get("LOCATION");

										// A redirect counts as failure when it points at the
										// configured error page or lacks x_process_id, and the
										// message from its query string is stored in the .xml
										// info. With no error page configured, any redirect is
										// accepted.
										if (redirect != null) {
											if (errorRedirect != null) {
												if (redirect.indexOf(errorRedirect) >= 0) {

													appendErrorMsg(dir, name, parseErrorMsg(redirect));

													throw new WSException("Error response from push infolet WS " + redirect);
												}

												if (redirect.indexOf("x_process_id") == -1) {
													appendErrorMsg(dir, name, parseErrorMsg(redirect));

													throw new WSException("Error response from push infolet WS " + redirect);
												}
											}
										}

										// Success: both files are removed, and the assignment is
										// dropped through status.ifh.
										postFile.delete();
										new File(dir, name + ".xml").delete();

										status.ifh.deleteAssignment(name);

										Logger.debug(CLASS_ID, "Document " + name + " submitted to " + submitUrl, null);

									} else {
										throw new WSException("Push infolet WS returned error code: " + errorCode);
									}

								} catch (WSException wse) {
									// Only server-side rejections count toward errorCount; other
									// exceptions, such as connection failures, are logged and the
									// files stay for the next pass.
									errorCount++;
									Logger.error(
										CLASS_ID,
										"Exception in sending " + submitUrl + ", last response was " + lastLine,
										wse);
								} catch (Exception e) {
									Logger.error(
										CLASS_ID,
										"Exception in sending " + submitUrl + ", last response was " + lastLine,
										e);
								} finally {
									// Runs on every outcome, so the name never stays marked as
									// queued after an attempt.
									synchronized (tasksSet) {
										tasksSet.remove(name);
									}

									// Any of these may still be null if the attempt failed early;
									// the resulting exceptions are ignored.
									try {
										os.close();
									} catch (Exception igno) {
									}
									try {
										is.close();
									} catch (Exception igno) {
									}
									try {
										socket.close();
									} catch (Exception igno) {
									}
								}
							}
							return false;
						}
					});
				} catch (Exception e) {
					// on failure, empty tasksSet

					synchronized (tasksSet) {
						tasksSet.clear();
					}

					Logger.error(CLASS_ID, "Error at pushing infolet ", e);
				}
			}
		}

		if (status.logged) {

			if (deleteDir.isDirectory()) {
				try {

					deleteDir.list(new FilenameFilter() {
						public boolean accept(File dir, String name) {

							// Each .xml in the delete folder describes one assignment; its id, not
							// the file name, names the companion files removed once the server
							// confirms the reset.
							if (name.endsWith(".xml")) {

								try {

									FormInfo fi = FormInfo.readFormInfo(new File(dir, name));
									String plainAssignID = String.valueOf(fi.getId());

									Logger.debug(CLASS_ID, "Unlocking assignment " + fi.getId(), null);

									// Files are kept unless the server answers true, so a refused
									// or failed reset is tried again on the next pass.
									if (resetAssignmentStatus(status, fi.getInfoletId(), fi.getProcID(), fi.getId())) {

										File plain = new File(dir, plainAssignID);
										if (plain.exists()) {
											plain.delete();
										}

										File encr = new File(dir, plainAssignID + "_.dat");
										if (encr.exists()) {
											encr.delete();
										}

										File encrMR = new File(dir, plainAssignID + "_mr.dat");
										if (encrMR.exists()) {
											encrMR.delete();
										}

										new File(dir, name).delete();
									}
								} catch (Exception e) {
									Logger.debug(CLASS_ID, "Exception while deleting assignment " + name, e);
								} finally {
									synchronized (deleteSet) {
										deleteSet.remove(name);
									}
								}
							}
							return false;
						}
					});
				} catch (Exception e) {
					Logger.error(CLASS_ID, "Error at deleting assignment ", e);
				}
			}
		}

		try {
			// Reached even when not logged in, so a pass skipped for lack of login waits for
			// update() or an interrupt before trying again.
			wait();
		} catch (InterruptedException ignore) {
		}
	}

	/**
	 * Takes the value of the first query parameter of a redirect URL and URL-decodes it. E.g.
	 * "err?msg=Bad%20data&id=3" gives "Bad data"; no '?', or no '=' after a name in the first
	 * pair, gives null.
	 */
	protected String parseErrorMsg(String line) {
		String msg = null;
		int qmIndex = line.indexOf('?');

		if (qmIndex != -1) {

			StringTokenizer st = new StringTokenizer(line.substring(qmIndex + 1), "&");
			if (st.hasMoreTokens()) {
				String pair = st.nextToken();
				int ei = pair.indexOf('=');

				if (ei > 0) {
					msg = pair.substring(ei + 1);
				}
			}
		}

		Logger.debug(CLASS_ID, "Error message while sync:" + msg, null);

		return msg == null ? null : URLDecoder.decode(msg);
	}

	protected void appendErrorMsg(File dir, String name, String errorMsg) {
		// Rewrites the assignment's .xml info with the error message, so the message stays on disk
		// next to the failed upload.
		FormInfo formInfo = FormInfo.readFormInfo(new File(dir, name + ".xml"));
		Logger.debug(CLASS_ID, "formInfo " + formInfo, null);
		formInfo.setError(errorMsg);
		writeFormInfo(dir, name + ".xml", formInfo);
	}

	static void writeFormInfo(File dir, String fName, FormInfo formInfo) {

		FormInfo.writeFormInfo(dir, fName, formInfo);
	}

	public void start() {
		running = true;
		// Daemon thread, so it does not keep the JVM alive.
		this.formPusher = new Thread(this, "OnlineFormSubmitter");
		formPusher.setDaemon(true);
		formPusher.start();
	}

	public void stop() {
		running = false;
		this.tasksSet.clear();
		this.formPusher.interrupt();
	}

	public boolean deleteAssignment(String assignId) {
		String[] irrelevant = new String[1];
		// State is read before deleting so the error count can be adjusted below.
		int state = Infocenter.getAssignmentState(assignId, status, irrelevant);

		Logger.info(CLASS_ID, "Deleting file " + assignId + " in the outgoing directory.", null);
		// Non-short-circuit & makes both deletes run; res is true only if both succeed.
		boolean res =
			(new File(outgoingDir, assignId)).delete() & (new File(outgoingDir, assignId + ".xml")).delete();

		// a deleted assignment in error state no longer counts as an error
		if (state == STATE_UPLOAD_FAIL && res) {

			Logger.debug(CLASS_ID, "Decrementing error count.", null);

			errorCount--;
		}

		return res;

	}

	public boolean moveAssignmentToDelete(String assignId) {

		Logger.debug(CLASS_ID, "Moving assignment " + assignId + " to delete directory.", null);

		// Both renames into the delete directory of status.orh are attempted; the result is true
		// only if both succeed.
		boolean res =
			(new File(outgoingDir, assignId)).renameTo(new File(status.orh.deleteDir, assignId))
				& (new File(outgoingDir, assignId + ".xml")).renameTo(
					new File(status.orh.deleteDir, assignId + ".xml"));

		return res;
	}

	boolean resetAssignmentStatus(
		Status status,
		long infoletId,
		long processId,
		long assignmentId) {

		// Sends the three ids to the resetAssignmentStatus SOAP operation, along with the session
		// cookies.
		SoapHelper.Parameter[] params = new SoapHelper.Parameter[3];
		params[0] = new SoapHelper.Parameter("infoletID", String.valueOf(infoletId));
		params[1] = new SoapHelper.Parameter("procID", String.valueOf(processId));
		params[2] = new SoapHelper.Parameter("assignID", String.valueOf(assignmentId));

		Object resp =
			SoapHelper.doSoapCall(
				status.endPointUrl,
				SoapHelper.createCall("resetAssignmentStatus", params, null, null),
				status.cookies);

		// Returns true only when the reply is an assignmentStatusResponse wrapping a parameter
		// whose value reads "true", ignoring case and surrounding spaces; anything else means
		// failure.
		if (resp == null)
			return false;
		if (resp instanceof SoapHelper.Parameter) {
			SoapHelper.Parameter par = (SoapHelper.Parameter) resp;
			if ("assignmentStatusResponse".equals(par.name)) {
				if (par.value instanceof SoapHelper.Parameter) {
					if ("true"
						.equalsIgnoreCase(((SoapHelper.Parameter) par.value).value.toString().trim())) {
						return true;
					}
				} else {
					Logger.debug(CLASS_ID, "Resp " + par.value, null);
				}
			}
		}
		return false;
	}

	/**
	 * Marks failures reported by the server, which, unlike other exceptions, are counted in
	 * errorCount.
	 */
	static class WSException extends Exception {
		WSException(String msg) {
			super(msg);
		}
	}

	public int getDeletedAssignmentsCount() {

		int count = 0;
		try {
			// Counts .xml info files, one per assignment waiting for deletion; if deleteDir is not
			// a directory, list returns null and the resulting exception leaves the count at 0.
			final String[] arr = deleteDir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith(".xml")) {
						return true;
					}
					return false;
				}
			});
			count = arr.length;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Error at deleting assignment ", e);
		}
		return count;
	}
}
