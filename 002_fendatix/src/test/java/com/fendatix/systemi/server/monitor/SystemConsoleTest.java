/*
 * Tests that the admin console's remote services, looked up by name through
 * Controller.getDistributedComponent and narrowed with their generated helpers, answer as the
 * running server's own state shows. The answers are checked against the local schedulers, which
 * the scheduler helper reaches. The manager test stops the schedulers and restarts them in a
 * finally block. The workbench tests open the server's current log by file name and read it
 * through the handle that open returns.
 */
package com.fendatix.systemi.server.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.distributed.archive.Scheduler;
import com.fendatix.systemi.distributed.archive.SchedulerHelper;
import com.fendatix.systemi.distributed.monitor.StatusMonitor;
import com.fendatix.systemi.distributed.monitor.StatusMonitorHelper;
import com.fendatix.systemi.distributed.monitor.ThreadInformation;
import com.fendatix.systemi.distributed.sysinfo.ByteSeqHolder;
import com.fendatix.systemi.distributed.sysinfo.InstanceStatus;
import com.fendatix.systemi.distributed.sysinfo.LogFile;
import com.fendatix.systemi.distributed.sysinfo.Workbench;
import com.fendatix.systemi.distributed.sysinfo.WorkbenchHelper;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.server.component.ComponentController;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin console's CORBA services, resolved through naming as the servlets do: the scheduler
 * threads ("Status Monitor"), the suspension of the schedulers for archiving ("Scheduler
 * Manager") and the instance status ("ModuleInstance00").
 */
public class SystemConsoleTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestController.startServer();
    }

    /**
     * Reaches the local scheduler of the named controller by casting its component to
     * ComponentController; a component of another type would throw ClassCastException here.
     */
    private static com.fendatix.systemi.server.core.Scheduler scheduler(String controller) {
        return ((ComponentController) Controller.getComponent(controller)).getComponentManager().getScheduler();
    }

    @Test
    public void statusMonitorAnswersForAScheduler() throws Exception {
        TestController.startServer();
        StatusMonitor monitor = StatusMonitorHelper.narrow(Controller.getDistributedComponent("Status Monitor"));
        assertNotNull(monitor);
        // Taken before the call, so a reply timestamp at or after it shows the information was
        // gathered by this call.
        long before = System.currentTimeMillis();
        ThreadInformation ti = monitor.getThreadInformation("AlertScheduler");
        assertTrue(ti.time >= before);
        // The remote reply for "AlertScheduler" must list as many threads as the Alert
        // Controller's local scheduler reports.
        assertEquals(scheduler("Alert Controller").getThreadInformation().length, ti.threads.length);
    }

    @Test
    public void schedulerManagerSuspendsAndResumesTheSchedulers() throws Exception {
        TestController.startServer();
        Scheduler manager = SchedulerHelper.narrow(Controller.getDistributedComponent("Scheduler Manager"));
        assertNotNull(manager);
        // Restarting in finally leaves the Metric and Alert schedulers running for later tests,
        // even when an assertion inside fails.
        try {
            manager.stop();
            assertFalse(manager.isRunning());
            assertTrue(scheduler("Metric Controller").getSkipExec());
            assertTrue(scheduler("Alert Controller").getSkipExec());
            // While the schedulers are stopped, the manager reports no running task.
            assertEquals(0, manager.runningTasks().length);
        } finally {
            manager.start();
        }
        assertTrue(manager.isRunning());
        assertFalse(scheduler("Metric Controller").getSkipExec());
        assertFalse(scheduler("Alert Controller").getSkipExec());
    }

    @Test
    public void workbenchTellsTheInstanceStatus() throws Exception {
        TestController.startServer();
        InstanceStatus status = WorkbenchHelper.narrow(Controller.getDistributedComponent("ModuleInstance00")).getStatus();
        // The status must name the instance "Server" and list "Mail Server" among its local
        // objects.
        assertEquals("Server", status.getSatus().instanceName);
        assertTrue(Arrays.asList(status.getLocalObjectNames()).contains("Mail Server"));
    }

    /** The log viewer (job 11): the server's log files are listed, and one is opened and read. */
    @Test
    public void workbenchListsAndReadsTheLogFiles() throws Exception {
        TestController.startServer();
        Workbench workbench = WorkbenchHelper.narrow(Controller.getDistributedComponent("ModuleInstance00"));
        // Only the file name is kept, because the listing is compared by name and open takes a
        // name.
        String current = new java.io.File(com.fendatix.log.Logger.getActualLogFileName()).getName();
        assertTrue(current, current.startsWith("server") && current.endsWith(".log"));
        assertTrue(Arrays.asList(workbench.getLogFiles()).contains(current));

        LogFile log = workbench.getLogFile();
        // The returned handle identifies the opened file in later read calls.
        int handle = log.open(current);
        // Each read fills the holder's value with the bytes read and returns their count.
        ByteSeqHolder bytes = new ByteSeqHolder();
        assertTrue(log.read(handle, bytes, 100000) > 0);
        // ISO-8859-1 maps each byte to one char, so the text search works whatever bytes the log
        // holds.
        assertTrue(new String(bytes.value, "ISO-8859-1").contains("[Controller]"));
    }

    /** The log viewer reads a log in chunks up to its end, the last chunk shorter (WorkbenchImpl.java). */
    @Test
    public void workbenchReadsALogToItsEnd() throws Exception {
        TestController.startServer();
        Workbench workbench = WorkbenchHelper.narrow(Controller.getDistributedComponent("ModuleInstance00"));
        LogFile log = workbench.getLogFile();
        int handle = log.open(new java.io.File(com.fendatix.log.Logger.getActualLogFileName()).getName());
        ByteSeqHolder bytes = new ByteSeqHolder();
        long total = 0;
        int n;
        // The loop reads 64-byte chunks while each read returns exactly 64, and the first shorter
        // read ends it without being added to total. For example, a 200-byte log gives reads of
        // 64, 64, 64 and then 8, so total is 192 and n is 8.
        while ((n = log.read(handle, bytes, 64)) == 64)
            total += n;
        // Both parts hold only if at least one full chunk came before the short one; a log under
        // 64 bytes leaves total at 0.
        assertTrue(total > 0 && n < 64);
    }
}
