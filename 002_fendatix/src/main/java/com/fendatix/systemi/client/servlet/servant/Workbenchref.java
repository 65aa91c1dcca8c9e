/*
 * Writes a plain-text diagnostics report straight to the HTTP response instead of filling a
 * template, which is why every page hook returns null. It probes the distributed components
 * ModuleInstance00 to ModuleInstance09 in turn. For each one that resolves, it prints start time,
 * threads, memory and last error. It then opens that instance's log file, prints its tail and a
 * search result, and closes the handle with wrap.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.distributed.sysinfo.ByteSeqHolder;
import com.fendatix.systemi.distributed.sysinfo.DataExchangeException;
import com.fendatix.systemi.distributed.sysinfo.InfoNotFoundException;
import com.fendatix.systemi.distributed.sysinfo.InstanceStatus;
import com.fendatix.systemi.distributed.sysinfo.LastError;
import com.fendatix.systemi.distributed.sysinfo.LogFile;
import com.fendatix.systemi.distributed.sysinfo.Status;
import com.fendatix.systemi.distributed.sysinfo.Workbench;
import com.fendatix.systemi.distributed.sysinfo.WorkbenchHelper;
import com.fendatix.systemi.server.common.Controller;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;

public class Workbenchref extends BaseFormProcessor {

	public Workbenchref() {
		setPopup(true);
		
	}

	HashMap producePageData() {
		
		resp.setContentType("text/plain");

		// The servlet must be the Dispatcher, whose Controller supplies the private id used for
		// each component lookup.
		Dispatcher dispatcher = (Dispatcher) servlet;
		Controller controller = dispatcher.getController();
		try {
			req.getSession(true);
			Writer writer = resp.getWriter();
			writer.write("Admin workbench (reference implementation)");
			writer.write("\n-----------------------------------------------");
			Workbench workbench = null;
			InstanceStatus status = null;
			LastError lastError = null;
			Status statusData = null;
			// Ten fixed names are probed: i from 0 to 9 gives ModuleInstance00 through
			// ModuleInstance09.
			for (int i = 0; i < 10; i++) {
				try {
					workbench = WorkbenchHelper.narrow(Controller
							.getDistributedComponent(
									"ModuleInstance0" + i, controller
											.getPrivateId()));
				} catch (Exception e) {
					// Any lookup or narrowing failure counts as the instance being absent, and the
					// loop moves on.
					workbench = null;
				}
				if (workbench != null) {
					writer.write("Instance ModuleInstance0" + i + "\n");
					try {
						
						status = workbench.getStatus();
						statusData = status.getSatus();
						writer.write("Instance started at "
								+ new Date(statusData.startTime)
								+ " threads "
								+ statusData.threads
								+ " avail mem "
								+ statusData.available
								+ "k used mem "
								+ statusData.used
								+ "k\n"
						);
						lastError = status.getLastError();
						writer.write(" Last error "
								+ lastError.message
								+ "\n");
					} catch (InfoNotFoundException e) {
						// A missing status skips only the status lines; the log file section still
						// runs.
						writer.write("Cannot get status information.\n");
					}
					
					/*
					 * The below example shows the usage of the various methods of the LogFile interface 
					 * including the 'search'
					 */
					writer.write("<<<<<<<<<<<<<<<LOGFILE<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n");
					LogFile logFile = null;
					int handle = 0;
					try
					{
						logFile = workbench.getLogFile();
						handle = logFile.open("-1");
						
						// Only a positive handle is treated as an open file; otherwise both log
						// sections are skipped and nothing is closed.
						if ( handle  > 0)
						{
							long l = logFile.length();
							writer.write("Log file length " + l + "\n");
							
							// With a length of 12000 this skips 11500 bytes and reads 500, the
							// last TAILSIZE bytes when the handle starts at the beginning of the
							// file.
							logFile.skip(handle, l - TAILSIZE);
							ByteSeqHolder bsh = new ByteSeqHolder();
							logFile.read(handle, bsh, TAILSIZE );
							writer.write(new String(bsh.value));
							writer.write("\n");
						}
						if (handle > 0)
						{
						ByteSeqHolder bsh = new ByteSeqHolder();
						// The term comes from the search parameter, with IssuingAuthorityImpl
						// passed as the fallback; the search starts at offset 0 and fills bsh with
						// up to TAILSIZE bytes.
						String searchStr = getStringParameterValue("search", "IssuingAuthorityImpl", 0);
						writer.write("Search for '" +searchStr + "'\n");
						writer.write(" At posstion: " + logFile.search(handle, 0, searchStr, bsh, TAILSIZE));
						writer.write(new String(bsh.value));
						writer.write("\n");
						}
						
					}catch (InfoNotFoundException e)
					{
						writer.write("Log file not available.\n");
					}
					catch (DataExchangeException e)
					{
						writer.write("Problem in log file operation\n");
					}
					finally
					{
						// Closes the handle whether the reads succeeded or threw, but only when
						// the file was obtained and opened.
						if (logFile != null)
						if (handle > 0)
						logFile.wrap(handle);
					}
					writer.write("====================================================\n");
				}
			}
			// The response body is complete here, so nothing remains for a template to render.
			writer.close();
		} catch (IOException e) {
		}
		return null;
	}

	HashMap validateFormData() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
	 */
	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}


	String getTemplateName() {
		return null;
	}
	/**
	 * Byte count used for both the tail read and the search buffer.
	 */
	static final int TAILSIZE = 500;
}
