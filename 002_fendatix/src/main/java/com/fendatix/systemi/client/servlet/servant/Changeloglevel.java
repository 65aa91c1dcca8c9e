package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.distributed.sysinfo.LogFile;
import com.fendatix.systemi.distributed.sysinfo.Workbench;

import java.util.HashMap;

/**
 * This function is responsible for changing the logging level of a server or client.
 */
public class Changeloglevel extends BaseFormProcessor {
    /**
     * Identifier passed to Logger calls so entries from this servant can be told apart.
     */
    private static final String CLASS_ID = "Changeloglevel";

    public Changeloglevel() {
        setUseWrapper(true);
    }

    protected Object[] getAllowences() {
        return WorkBenchConstants.ALLOWED_RESPS;
    }

    /**
     * In this function all the parameters required for rendering the changging
     * logging level page are gathered.
     * 
     * @return HashMap values required for rendering page.
     */
    HashMap producePageData() {
        // The session map is cleared so values from an earlier page do not linger.
        // validateFormData reads "logfile" back from this same map on submit.
        HashMap res = getSessionData();
        res.clear();
        LogHelper lh = new LogHelper();
        LogFile lfile = null;

        // 0 = server log, 1 = client log
        int logMode = getIntParameterValue("logmode", 0, 0);
        // This must run before the workbench lookup below, which reads "workbench" from res.
        lh.open(this, res, false, logMode);

        // Any failure here, such as no workbench or no log file, is logged and shown as "component
        // not running" instead of being thrown.
        try {
            Workbench wb = (Workbench) res.get("workbench");
            lfile = wb.getLogFile();
            // The level is stored as text, so 3 becomes "3".
            res.put("loglevel", lfile.getMessageLevel() + "");
            res.put("logfile", lfile);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "", e);
            res.put("ERR_MSG", getResourceMsg("name_compnent_not_running"));
        }
        String logtype = logMode == 1 ? getResourceMsg("label.client") : getResourceMsg("label.server");
        res.put("change_log_level", logtype);
        res.put("SYS_MNG", "_on");
        res.put("logmode", logMode + "");
        return res;
    }

    /**
     * Reading the updated log level and setting the new log level
     * 
     * @return Null if not error. If error occurs returns HashMap containing the
     *         error page data
     */
    HashMap validateFormData() {
        HashMap res = getSessionData();
        // An absent "log_level" parameter sets level 0.
        int loglevel = getIntParameterValue("log_level", 0, 0);

        try {
            LogFile lfile = (LogFile) res.get("logfile");
            // If producePageData has not run in this session, "logfile" is absent and the failure
            // is returned as error page data.
            lfile.setMessageLevel(loglevel);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "", e);
            res.put("ERR_MSG", getResourceMsg("name_compnent_not_running"));
            return res;
        }
        return null;
    }

    String getTemplateName() {
        return "sysadmin_workbench_change_log_level.htmp";
    }

    String getSubmitPage() {
        // Passes the log mode on so the list reopens on the same log, e.g.
        // "Logfileslist?logmode=1".
        return "Logfileslist?logmode=" + getIntParameterValue("logmode", 0, 0);
    }

    String getCancelPage() {
        return "Logfileslist?logmode=" + getIntParameterValue("logmode", 0, 0);
    }

}
