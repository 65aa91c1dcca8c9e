/*
 * Sends the chosen metrics of one enterprise as a downloadable XML file. serve logs every request
 * parameter and takes a connection from the controller's private pool, using the DBURL, DBUSER and
 * DBPASSWD properties. It splits the comma-separated selectmetric_id list and feeds each id to an
 * Exporter, then streams the export into the response. If no ids arrive, the exporter reports
 * errors, or anything throws, nothing is written and message becomes "wrong", which getresult
 * returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.migrate.Exporter;
import com.fendatix.systemi.server.common.Controller;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Exportmetricxml extends AbstractPageServant {
    static final String CLASS_ID = "Exportmetricxml";

    /**
     * This field is never reset, so after a failure it keeps "wrong" for later calls on the same
     * instance.
     */
    private String message = null;

    public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
            throws IOException, ServletException {

        OutputStream os = null;
        Enumeration enum1 = request.getParameterNames();
        while (enum1.hasMoreElements()) {
            String paraname = enum1.nextElement().toString();
            String paravalue = UnicodeHelper.getStringParameterValue(request, paraname);
            Logger.debug(CLASS_ID, "para name is=" + paraname + " value is=" + paravalue, null);
        }// while
        Connection conn = null;
        ConnectionPool pool = null;
        try {
            Controller controller = ((Dispatcher) servlet).getController();
            pool = controller.getPrivateConnectionPool();
            Properties sysproperties = controller.getPrivateProperties();
            conn = pool.getConnection(CLASS_ID, sysproperties.getProperty("DBURL"), sysproperties
                    .getProperty("DBUSER"), sysproperties.getProperty("DBPASSWD"));

            // Holds comma-separated metric ids, e.g. "12,15" yields the tokens "12" and "15". A
            // missing parameter makes the tokenizer throw, and the catch turns that into "wrong".
            String tomlDoseTmpArray = UnicodeHelper.getStringParameterValue(request, "selectmetric_id");

            String export_schedule = UnicodeHelper.getStringParameterValue(request, "export_schedule");

            UnicodeHelper.getStringParameterValue(request, "export_metric_group");

            String ent_from = UnicodeHelper.getStringParameterValue(request, "enterprise_name");

            // The enterprise id must parse as an int further down. If it cannot, the parse throws
            // and the export ends in the catch.
            String entid = Getarchive.getEntid(conn, ent_from);
            Vector metric_id_list = new Vector();

            StringTokenizer tmpTokenArray = new StringTokenizer(tomlDoseTmpArray, ",");
            String token_name = null;
            while (tmpTokenArray.hasMoreElements()) {
                token_name = tmpTokenArray.nextToken();
                Logger.debug(CLASS_ID, "token value is=" + token_name, null);
                metric_id_list.add(token_name);
            }
            if (metric_id_list.size() > 0) {

                Exporter exporter = new Exporter(conn);
                exporter.setEntId(Integer.parseInt(entid));

                // Only the presence of export_schedule matters; its value is never examined.
                if (export_schedule != null) {
                    exporter.setExportSchedules(true);
                } else {
                    exporter.setExportSchedules(false);
                }

                for (int i = 0; i < metric_id_list.size(); i++) {
                    // Every token must be a whole number, or Integer.parseInt throws and the whole
                    // export is abandoned.
                    exporter.add(Integer.parseInt((String) metric_id_list.elementAt(i)));
                }
                // Errors are checked after all ids have been added and before any header is set. A
                // failed export therefore leaves the response without a body or attachment header.
                if (!exporter.errors().isEmpty()) {
                    Logger.error(CLASS_ID, "something wrong", null);
                    message = "wrong";
                } else {

                    response.setContentType("text/xml");
                    response.setContentType("application/xml");
                    // The attachment disposition makes the browser save the body as
                    // Exportinfoletxml.xml instead of showing it.
                    response.setHeader("Content-Disposition", "attachment; filename=Exportinfoletxml.xml");
                    os = response.getOutputStream();
                    exporter.exportTo(os);
                }

            } else {
                Logger.error(CLASS_ID, "something wrong", null);
                message = "wrong";
            }
        } catch (Exception exp) {
            Logger.error(CLASS_ID, "-serve- Exception... ", exp);
            message = "wrong";
        } finally {
            // The connection goes back to the pool on every path, before the output stream is
            // closed.
            pool.returnConnection(conn);
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception exp) {
                Logger.error(CLASS_ID, "-serve-2 Exception... ", exp);
            }
        }
    }

    public String getresult() {

        return message;
    }
}
