package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.TestController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 58, the workbench and console pages that ask the server over CORBA (the server module in a
 * JVM of its own, naming and event channels on loopback): the server's status and log files, its
 * log read and searched, its log level changed, the schedulers stopped for archiving and started
 * again (Cancel leaves the page), the console's view of the schedulers.
 */
public class WorkbenchServerTest {

	private static WebSession b;

	@BeforeClass
	public static void modules() throws Exception {
		TestController.startHosts();
		TestController.startModule(TestController.SERVER_CONFIG);
		b = WebSession.signOn();
	}

	@Test(timeout = 120000)
	public void serverStatusLogAndLevel() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		WebSession.contains(b.page("Systemdetails"), "<tr><td>Started</td><td>" + day.format(new Date()));
		WebSession.contains(b.page("Workbenchref"), "Instance ModuleInstance00", "Instance started at ");

		assertTrue(Pattern.compile("Logreader\\?bindLogName=server[^&\"]+\\.log&logmode=0").matcher(b.page("Logfileslist?logmode=0")).find());
		// the server's current log file
		WebSession.contains(b.page("Logreader?bindLogName=-1&logmode=0"), "[Controller]");
		b.post("Logreader", "bindLogName=-1&actionFlag=SearchNext&textfield=Scheduler+Manager&searchorder=searchdown&logHrs=0&submit=Find");
		assertTrue(b.body, Pattern.compile("#ffff99\">[^<]*Scheduler Manager").matcher(b.body).find());

		WebSession.contains(b.page("Changeloglevel?logmode=0"), "Current level: 1<br>");
		b.post("Changeloglevel", "logmode=0&log_level=2&submit=Change");
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Changeloglevel?logmode=0"), "Current level: 2<br>");
		b.post("Changeloglevel", "logmode=0&log_level=1&submit=Change");
		WebSession.contains(b.page("Changeloglevel?logmode=1"), "The workbench component cannot be reached.");
	}

	/** Row 58, the log reader's Find again: the next line found is the one marked; the lines before it stay white. */
	@Test(timeout = 120000)
	public void findAgainMarksOnlyTheNextLine() throws Exception {
		b.page("Logreader?bindLogName=-1&logmode=0");
		b.post("Logreader", b.form("Logreader", "textfield=[Controller]", "submit=Find"));
		int first = b.body.indexOf("#ffff99");
		b.post("Logreader", b.form("Logreader", "submit=Find"));
		assertEquals(b.body, 1, b.body.split("#ffff99", -1).length - 1);
		assertTrue(b.body, first > 0 && b.body.indexOf("#ffff99") > first && b.body.indexOf("white") < b.body.indexOf("#ffff99"));
	}

	/**
	 * Row 58, the log reader's Older and Newer after a Find: their lines are white, none marked; each is offered only
	 * where there is an older or newer part (a log file longer than one part and shorter than two).
	 */
	@Test(timeout = 120000)
	public void olderAndNewerMarkNoLine() throws Exception {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; lines.length() < 15000; i++)
			lines.append("12/18/26 06:00:00.000 UTC INFO [Controller] Line " + i + " of an older log.\n");
		Files.write(new File("logs", "older.log").toPath(), lines.toString().getBytes());
		b.page("Logreader?bindLogName=older.log&logmode=0");
		b.post("Logreader", b.form("Logreader", "textfield=[Controller]", "submit=Find"));
		WebSession.contains(b.body, "#ffff99", "value=\"Older\"");
		assertTrue(b.body, !b.body.contains("value=\"Newer\""));
		String[] buttons = { "Back", "Older", "Newer", "Next", "Newer", "Older" };
		for (int i = 0; i < buttons.length; i += 3) {
			b.post("Logreader", b.form("Logreader", "actionFlag=" + buttons[i], "submit=" + buttons[i + 1]));
			assertTrue(b.body, !b.body.contains("#ffff99") && b.body.contains("<span style=\"background-color: white\">"));
			assertTrue(b.body, b.body.contains("value=\"" + buttons[i + 2] + "\"") && !b.body.contains("value=\"" + buttons[i + 1] + "\""));
		}
		assertTrue(b.body, !b.body.contains("NoDataFound"));
	}

	@Test(timeout = 120000)
	public void schedulersStopForArchivingAndStartAgain() throws Exception {
		WebSession.contains(b.page("Getsysadmin"), "The schedulers are running.", "name=\"stop\"");
		b.post("Getsysadmin", "refresh_count=1&submit.x=5&submit.y=5");
		WebSession.contains(b.body, "The schedulers are running.");

		b.post("Getsysadmin", "refresh_count=1&stop.x=5&stop.y=5");
		WebSession.contains(b.body, "nothing runs: the results can be archived.", "name=\"start\"", "name=\"submit\"");
		b.post("Getsysadmin", "refresh_count=2&submit.x=5&submit.y=5");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.endsWith("/Getarchive"));

		b.post("Getsysadmin", "refresh_count=3&start.x=5&start.y=5");
		WebSession.contains(b.body, "The schedulers are running.", "name=\"stop\"", "name=\"cancel\"");
		// Cancel leaves the page
		b.post("Getsysadmin", "refresh_count=4&cancel.x=5&cancel.y=5");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.endsWith("/Managecompanies"));
		String console = b.page("Getsysconsole?flag=0");
		assertTrue(console, console.indexOf("cannot be reached") < 0 && console.indexOf("Coordinated Universal Time</p>") > 0);
	}
}
