/*
 * Serves log files and instance status for a controller through two servants that init creates and
 * connects to the controller's private ORB; until init runs, getLogFile and getStatus throw
 * InfoNotFoundException. The log servant keeps a table of open RandomAccessFile readers keyed by
 * integer handles: open returns a handle, read, skip and search move through that handle's file,
 * and wrap closes and drops it. All handle operations lock on the log servant, so the table, the
 * shared filename and the handle counter change under one monitor. getLogFiles lists matching .log
 * names in the configured log directory.
 */
package com.fendatix.systemi.server.workbench;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.distributed.sysinfo.ByteSeqHolder;
import com.fendatix.systemi.distributed.sysinfo.DataExchangeException;
import com.fendatix.systemi.distributed.sysinfo.InfoNotFoundException;
import com.fendatix.systemi.distributed.sysinfo.InstanceStatus;
import com.fendatix.systemi.distributed.sysinfo.LastError;
import com.fendatix.systemi.distributed.sysinfo.LogFile;
import com.fendatix.systemi.distributed.sysinfo.Status;
import com.fendatix.systemi.distributed.sysinfo._InstanceStatusImplBase;
import com.fendatix.systemi.distributed.sysinfo._LogFileImplBase;
import com.fendatix.systemi.distributed.sysinfo._WorkbenchImplBase;
import com.fendatix.systemi.interfaces.Component;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class WorkbenchImpl extends _WorkbenchImplBase implements Component {
	static final String CLASS_ID = "WorkbenchImpl";

	/**
	 * Each handle owns its own file position, so several clients can read the same file
	 * independently.
	 */
	static class LogFileImpl extends _LogFileImplBase {
		protected String                     filename;
		/**
		 * Next handle number; it starts at 0 and rises only after a file opens, so a failed open
		 * does not use up a number.
		 */
		protected int                        freeHandler;
		protected Hashtable                  logstreams;
		private final WorkbenchImpl workbench;

		LogFileImpl(WorkbenchImpl workbench) {
			super();
			this.workbench = workbench;
			this.logstreams = new Hashtable();
		}

		public int open(String sHandler) throws DataExchangeException {
			int handler;

			synchronized (this) {
				// Captured before the increment so the returned value equals the key stored in
				// logstreams.
				handler = freeHandler;

				// To read actual log file
				if (sHandler.equals("-1")) {
					// "-1" selects the logger's current file; any other value is a file name
					// relative to the log directory.
					filename = Logger.getActualLogFileName();
				}
				else {
					String logDir = WorkBenchConstants.getLogFilePath(
							Controller.getProperties().getProperty(
									"LOGFILE"), true);
					// sHandler is appended directly to logDir, with no separator inserted here.
					String path = new StringBuffer()
					.append(logDir)
					.append(sHandler).toString();
					// Canonical comparison rejects names that climb out of the directory, such as
					// "../other.log".
					if (!isInsideDirectory(logDir, path)) {
						throw new DataExchangeException(
								"Log file not available: " + sHandler);
					}
					filename = path;
				}

				// if filename is not yet been set, return exception
				// since currently no logger stream defined
				if (filename == null) {
					// Reached when "-1" is asked for and the logger reports no current file name.
					throw new DataExchangeException(
							"Log file no available. Can be defined to a stream.");
				}

				try {
					String encoding = Controller.getProperties().getProperty(
							"CHARACTER_SET");
					if (encoding == null) {
						// use default if none is found
						encoding = "iso-8859-1";
					}
					RandomAccessFile reader = new RandomAccessFile(
							filename, "r");
					// Registered only after the file opened, so a thrown exception leaves both the
					// table and freeHandler unchanged.
					logstreams.put(new Integer(freeHandler), reader);
					freeHandler++;
				}
				catch (Exception e) {
					Logger
					.error(CLASS_ID, "open", e);
					throw new DataExchangeException(
							"Exception at reading log: " + e);
				}
			}

			return handler;
		}

		/**
		 * Uses the filename field, which names the file from the most recent open, not any
		 * particular handle.
		 */
		public long length() {
			return new File(filename).length();
		}

		/**
		 * getCanonicalPath resolves ".." and links; the trailing separator stops "/logs" from
		 * matching "/logs2/a.log"; an IOException counts as outside.
		 */
		private static boolean isInsideDirectory(String dir, String path) {
			try {
				String base = new File(dir).getCanonicalPath();
				String target = new File(path).getCanonicalPath();
				if (!base.endsWith(File.separator)) {
					base = base + File.separator;
				}
				return target.startsWith(base);
			}
			catch (IOException e) {
				return false;
			}
		}

		public int read(int handler, ByteSeqHolder buffer, int len)
		throws DataExchangeException {
			int nRead = -1;

			synchronized (this) {
				try {
					RandomAccessFile reader = (RandomAccessFile) logstreams
					.get(new Integer(handler));

					if (reader == null) {
						throw new DataExchangeException(
								"No corresponding opened log stream for handler "
								+ handler + ".");
					}

					// Asks for min(len, bytes left after the current position) bytes of this
					// handle's own file.
					long length = reader.length() - reader.getFilePointer();
					// Example: len 4096 with 100 bytes left gives a 100-byte array; at end of file
					// the array is empty and 0 is returned.
					if (length > len) {
						buffer.value = new byte[len];
					}
					else {
						buffer.value = new byte[(int) length];
					}

					reader.readFully(buffer.value);
					nRead = buffer.value.length;
				}
				catch (Exception e) {
					Logger.error(CLASS_ID, "read", e);
					throw new DataExchangeException(
							"Exception at reading log: " + e);
				}
			}

			return nRead;
		}

		public long skip(int handler, long pos) throws DataExchangeException {
			long nSkip = -1;

			synchronized (this) {
				RandomAccessFile reader = (RandomAccessFile) logstreams
				.get(new Integer(handler));

				if (reader == null) {
					throw new DataExchangeException(
							"No corresponding opened log stream for handler "
							+ handler + ".");
				}

				try {
					// A position at or past the end leaves the current position unchanged.
					if (pos < reader.length()) {
						reader.seek(pos);
					}
				}
				catch (Exception e) {
					Logger.error(CLASS_ID, "skip", e);
					throw new DataExchangeException(
							"Exception at skipping log: " + e);
				}
			}

			return nSkip;
		}

		public long search(int handler, long pos, String pattern,
				ByteSeqHolder buffer, int len) throws DataExchangeException {
			long nPos = -1;

			synchronized (this) {
				RandomAccessFile reader = (RandomAccessFile) logstreams
				.get(new Integer(handler));

				if (reader == null) {
					throw new DataExchangeException(
							"No corresponding opened log stream for handler "
							+ handler + ".");
				}
				try {
					nPos = pos;
					int offset = 0;
					reader.seek(pos);

					// room reserved in the buffer for twice the pattern length
					int deltalength = (pattern.length() * 2);
					
					// The extra deltalength bytes hold the tail carried over from the previous
					// read. Example: len 1000, chunkSize 4096, pattern "ERROR" gives 4106 bytes,
					// with at most 4096 read each round starting at offset.
					byte[] debuffer = new byte[Math.max(len, workbench.chunkSize)
					                           + deltalength];

					for (;;) {

						char[] cbuffer= new char[Math.max(len, workbench.chunkSize)
						                         + deltalength];
						long n = reader.read(debuffer, offset, debuffer.length
								- deltalength);

						// End of file with no match gives an empty buffer and -1.
						if (n < 0) {
							buffer.value = new byte[0];
							nPos = -1;
							break;
						}

						// nPos counts all bytes read since pos, so on a match it is the position
						// just after the chunk that held the pattern, not where the pattern
						// starts.
						nPos += n;
						// The bytes from this read, after the tail kept from the previous one, are
						// searched, decoded with the platform default charset.
						int valid = offset + (int) n;
						if (new String(debuffer, 0, valid).indexOf(pattern) >= 0) {
							// The whole array is handed back, so bytes past valid are left over
							// from earlier reads.
							buffer.value = debuffer;
							break;
						}

						// Keeps the last bytes (up to twice the pattern length) at the front so a
						// match split across two reads is still found. Example: pattern "ERROR",
						// valid 4096 copies bytes 4086 to 4095 to 0 to 9, and the next read fills
						// from offset 10.
						offset = Math.min(deltalength, valid);
						System.arraycopy(debuffer, valid - offset, debuffer, 0, offset);
					}
				}
				catch (Exception e) {
					Logger.error(CLASS_ID, "search", e);
					throw new DataExchangeException(
							"Exception at skipping log: " + e);
				}
			}

			return nPos;
		}

		public void wrap(int handler) {
			synchronized (this) {
				// Removing first means an unknown or already wrapped handle is only logged, and a
				// failed close still frees the handle.
				RandomAccessFile reader = (RandomAccessFile) logstreams
				.remove(new Integer(handler));

				if (reader == null) {
					Logger.error(CLASS_ID, "wrap: invalid id "
							+ handler, null);
					return;
				}

				try {
					reader.close();
				}
				catch (Exception e) {
					Logger.error(CLASS_ID, "wrap", e);
				}
			}
		}

		public void setMessageLevel(int level) {
			synchronized (this) {
				Logger.setMessageLevel(level);
			}
		}

		public int getMessageLevel() {
			return Logger.getMessageLevel();
		}
	}

	/**
	 * Reports runtime figures for the controller this workbench was given in init.
	 */
	static class InstanceStatusImpl extends _InstanceStatusImplBase {
		private final WorkbenchImpl workbench;

		InstanceStatusImpl(WorkbenchImpl workbench) {
			super();
			this.workbench = workbench;
		}

		public Status getSatus() throws InfoNotFoundException {
			ThreadGroup tg = Thread.currentThread().getThreadGroup();
			// Thread count covers the caller's thread group only; memory figures are in kilobytes,
			// truncated by the division by 1024.
			return new Status(workbench.controller.getName(), tg
					.activeCount(), Controller.getStartTime(), (int) (Runtime
					.getRuntime().totalMemory() / 1024), (int) (Runtime
					.getRuntime().freeMemory() / 1024));
		}

		public LastError getLastError() throws InfoNotFoundException {
			return new LastError(3, Logger.getLastError());
		}

		/*
		 *  Only the controller's private object names are listed.
		 */
		public String[] getLocalObjectNames() throws InfoNotFoundException {
			// Copied into a list because the iterator's size is not known in advance.
			Iterator names = workbench.controller.getAllPrivateObjectNames();
			ArrayList arrayList = new ArrayList();

			while (names.hasNext()) {
				arrayList.add(names.next());
			}

			return (String[]) arrayList.toArray(new String[arrayList.size()]);
		}
	}

	private boolean						 running;
	private String                       name;
	private long                         id;
	protected Properties                 properties;
	protected Controller                 controller;
	protected LogFile                    logFile;
	protected InstanceStatus             status;
	/**
	 * Lower bound on the read size in search, which reads max(len, chunkSize) bytes per round.
	 */
	protected int        				 chunkSize;

	public LogFile getLogFile() throws InfoNotFoundException {
		if (logFile != null) {
			return logFile;
		}

		throw new InfoNotFoundException();
	}

	public String[] getLogFiles() throws InfoNotFoundException {
		try {
			// Any failure here, including a null configuration, is reported as
			// InfoNotFoundException.
			File dirToScan = new File(WorkBenchConstants.getLogFilePath(
					Controller.getProperties().getProperty(
							"LOGFILE"), true));
			// File.list returns null when the path is not a readable directory, and that null is
			// returned as is.
			String[] arFiles = dirToScan.list(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					// Accepts names that start with the log file prefix (the path asked for with
					// false) and end in ".log".
					if ((filename.startsWith(WorkBenchConstants.getLogFilePath(
							Controller.getProperties().getProperty(
									"LOGFILE"), false)))
									&& (filename.endsWith(".log"))) {
						return true;
					}

					return false;
				}
			});

			return arFiles;
		}
		catch (Exception e) {
			throw new InfoNotFoundException();
		}
	}

	public InstanceStatus getStatus() throws InfoNotFoundException {
		if (status != null) {
			return status;
		}

		throw new InfoNotFoundException();
	}

	/**
	 * Must run before getLogFile or getStatus, which return these servants and throw while they
	 * are null.
	 */
	public void init(Properties properties, Object controller) {
		this.properties = properties;
		this.controller = (Controller) controller;
		this.logFile = new LogFileImpl(this);
		this.status = new InstanceStatusImpl(this);
		// the servants handed out by getLogFile and getStatus are served by the controller's ORB
		this.controller.getPrivateORB().connect(this.logFile);
		this.controller.getPrivateORB().connect(this.status);
	}

	public void start() {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void destroy() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Always reports non-unique; setUnique ignores its argument.
	 */
	public boolean isUnique() {
		return false;
	}

	public void setUnique(boolean unique) {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
