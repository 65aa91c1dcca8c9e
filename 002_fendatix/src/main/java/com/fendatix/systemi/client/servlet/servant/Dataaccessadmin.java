/*
 * Administers the default data source from a form: producePageData only exposes its DataAccess,
 * and validateFormData carries out the option the user picked. Support exists only for the
 * embedded Derby driver. Its Admin either creates the database from the DBURL, DBUSER and DBPASSWD
 * properties or runs a batch of resource queries over a pooled connection. Each outcome, success
 * or failure, is reported to the page through the erroralert placeholder.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.dataaccess.derby.ver10.util.Admin;
import com.fendatix.dataaccess.generic.ver00.util.DBAdmin;
import com.fendatix.dataaccess.generic.ver00.util.QueryAccessHelper;
import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Servant to create database, tables, views, etc
 *
 */
public final class Dataaccessadmin extends BaseFormProcessor {
    static final String CLASS_ID = "Dataaccessadmin";
    
    static final String CREATE_DATABASE = "create_database";
    static final String CREATE_TABLES = "create_tables";
    static final String CREATE_VIEWS = "create_views";
    static final String DROP_TABLES = "drop_tables";
    static final String SEED_TABLES = "seed_tables";
    static final String STORED_PROCS = "stored_procs";
    
    static final String USER_OPT = "user_opt";
    
    static final String CHECKED = "checked";
    
    public Dataaccessadmin() {
        super();
        setUseWrapper(true);
    }

    /**
     * Constructs the page
     * @return HashMap containing placeholders
     */
    HashMap producePageData() {
        HashMap ph = getSessionData();
        DataAccess da = getDefaultDA();
        ph.put("DA_INFO", da);
        return ph;
    }

    /**
     * Validate form contents
     * @return HashMap containing placeholders
     */
    HashMap validateFormData() {
        HashMap ph = new HashMap();
        // An absent option becomes the empty string, which matches none of the branches below.
        String opt = getStringParameterValue(USER_OPT, "", 0);
        
        Logger.debug(CLASS_ID, "useropt:" + opt, null);
        
        DataAccess da = getDefaultDA();
        Logger.debug(CLASS_ID, "driver name:" + da.getDriverName(), null);
        
        DBAdmin admin = null;
        
        // Matched case-insensitively; any other driver leaves admin null and ends in the error
        // below.
        if (da.getDriverName().equalsIgnoreCase("org.apache.derby.jdbc.EmbeddedDriver")) {
            admin = new Admin();
        }
        
        Connection conn = null;
        try {
            // Set before any work and never reset, so every result page carries it; the
            // <option>_checked key gives the chosen option the value checked.
            ph.put("iserror", "true");
            ph.put(opt+"_checked", CHECKED);
            ph.put("DA_INFO", getDefaultDA());

            if (admin == null) {
                ph.put("erroralert", "Error: no admin support for driver " + da.getDriverName());
                return ph;
            }

            // check if we want to create the database first
            if (opt.equals(CREATE_DATABASE)) {
                // create a database
                Logger.debug(CLASS_ID, "creating derby database.. ", null);
                // This path needs no connection, so conn stays null and finally has nothing to
                // return.
                admin.createDatabase(getProperty("DBURL", ""), getProperty("DBUSER", ""), getProperty("DBPASSWD", ""));
                ph.put("erroralert", "Success: Creating derby database.");
            } else {
                conn = getDefaultConnection(CLASS_ID, false);
                // Each option picks a resource-type filter and a dependency order string; any
                // other option value leaves both empty.
                String restypefilter = "";
                String dp = "";
                
                if (opt.equals(CREATE_TABLES)) {
                    restypefilter = "creates";
                    dp = "SI_ONEROW,ALTER_SI_ONEROW";
                } else if (opt.equals(SEED_TABLES)) {
                    restypefilter = "seeds";
                    dp = "INIT_SI_ONEROW";
                } else if (opt.equals(STORED_PROCS)) {
                    restypefilter = "storedprocedures";
                    dp = "CREATE_SI_USER_SV";
                } else if (opt.equals(CREATE_VIEWS)) {
                    restypefilter = "views";
                    dp = "SI_METRIC_GROUP_V";
                }
                
                Logger.debug(CLASS_ID, "retrieving and executing queries..", null);
                QueryAccessHelper qah = new QueryAccessHelper(da);
                Properties qp = qah.getAllQueries(restypefilter);
                // An empty query set is reported as an error without calling processBatch.
                if (qp.isEmpty()) {
                    ph.put("erroralert", "Error: could not obtain resource queries");
                } else {
                    // The dependency order is stored in the same Properties under
                    // DBAdmin.DEPENDENCY_ORDER, so processBatch receives it along with the
                    // queries.
                    qp.put(DBAdmin.DEPENDENCY_ORDER, dp);
                    admin.processBatch(qp, conn);
                    ph.put("erroralert", "Success: executing " + restypefilter);
                }
            }
        } catch (ClassNotFoundException cnfe) {
            Logger.error(CLASS_ID, "error occured..", cnfe);
            ph.put("erroralert", "Class Not Found: " + cnfe.getMessage());
        } catch (SQLException sqle) {
            Logger.error(CLASS_ID, "error occured..", sqle);
            ph.put("erroralert", sqle.getMessage());
        } finally {
            // release connection
            if (conn != null) {
                returnConnection(conn);        
            }
        }
        return ph;
    }

    /**
     * @see BaseFormProcessor
     */
    String getTemplateName() {
        return "data_access_admin.htmp";
    }
    
    /**
     * @see BaseFormProcessor
     */
    String getSubmitPage() {
        return "Dataaccessadmin?";
    }
    
    /**
     * @see BaseFormProcessor
     */
    String getCancelPage() {
        return "Dataaccessadmin?";
    }

    /**
     * @see BaseFormProcessor
     */    
    protected boolean isLoginForm() {
        return true;
    }
}
