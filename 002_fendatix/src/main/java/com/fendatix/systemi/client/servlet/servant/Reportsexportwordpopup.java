/*
 * Drives a two-step export popup for either a Word or an Excel document. producePageData renders
 * the prompt page and lists every request parameter except PARAMETERS_FOR_REQ and resourcename as
 * name/value pairs for the template. It uses DocumentMetaData, built from the bundle named by
 * resourcename, to choose whether the Word or the Excel labels are shown. validateFormData repeats
 * the type check and builds a WordDocument or ExcelSpreadsheet. It then streams the generated file
 * to the response as an attachment; on failure, it returns the session map with erroralert set.
 * Both methods work on the same session data map.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.openoffice.DocumentMetaData;
import com.fendatix.systemi.client.openoffice.ExcelSpreadsheet;
import com.fendatix.systemi.client.openoffice.OpenOfficeException;
import com.fendatix.systemi.client.openoffice.WordDocument;
import com.fendatix.systemi.util.AroundData;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.PropertyResourceBundle;

public class Reportsexportwordpopup extends BaseFormProcessor
{

    private final static String CLASS_ID = "Reportsexportwordpopup";

    public Reportsexportwordpopup()
    {
        // Marks this processor as a popup before any request is handled.
        setPopup(true);
    }

    @Override
    HashMap producePageData()
    {
        HashMap res = getSessionData();
        try
        {
            // The session map survives between requests, so an old error message is cleared before
            // the page is rebuilt.
            res.put("erroralert", null);

            this.applyTitle(res);
            this.addLabelNames(res);

            String sParaFromReq = getStringParameterValue("PARAMETERS_FOR_REQ", "", 0);
            res.put("PARAMETERS_FOR_REQ", sParaFromReq);

            String sResourceName = getStringParameterValue("resourcename", "", 0);
            res.put("resourcename", sResourceName);

            // Unlike the displayed list, this map keeps every parameter, including the two
            // excluded ones, because DocumentMetaData reads all of them.
            HashMap mapInputParams = new HashMap();

            ArrayList alInputParams = new ArrayList();
            Enumeration paramnames = req.getParameterNames();
            while (paramnames.hasMoreElements())
            {
                String sParaName = paramnames.nextElement().toString();
                String sParaValue = getStringParameterValue(sParaName, "", 0);

                if (!sParaName.equals("PARAMETERS_FOR_REQ") && !sParaName.equals("resourcename"))
                {
                    HashMap mapInputParam = new HashMap();
                    mapInputParam.put("param_name", sParaName);
                    mapInputParam.put("param_value", sParaValue);
                    alInputParams.add(mapInputParam);
                }
                mapInputParams.put(sParaName, sParaValue);
            }
            res.put("input_params", alInputParams);

            // All six label keys are reset to empty so the template only shows the section for the
            // detected type; any other type leaves every label blank.
            res.put("word_title", "");
            res.put("word_export", "");
            res.put("prompt", "");
            res.put("excel_title", "");
            res.put("excel_export", "");
            res.put("excel_prompt", "");

            PropertyResourceBundle prb = DocumentMetaData.getPRB(sResourceName);
            DocumentMetaData dmd = new DocumentMetaData(prb, getResource(), mapInputParams);
            int iDocumentType = dmd.getDocumentType();

            Logger.debug(CLASS_ID, "documentType: " + iDocumentType, null);

            // The Excel branch returns early, so the Word labels are filled only when the type is
            // not Excel.
            if (iDocumentType == DocumentMetaData.TYPE_EXCEL)
            {
                res.put("excel_title", getResource().getString("excel_title"));
                res.put("excel_export", getResource().getString("excel_export"));
                res.put("excel_prompt", getResource().getString("excel_prompt"));
                return res;
            }
            if (iDocumentType == DocumentMetaData.TYPE_WORD)
            {
                res.put("word_title", getResource().getString("word_title"));
                res.put("word_export", getResource().getString("word_export"));
                res.put("prompt", getResource().getString("prompt"));
            }
            return res;

        }
        catch (Exception e)
        {
            // Errors are only logged; res is still returned with whatever was filled before the
            // failure.
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        return res;
    }

    @Override
    HashMap validateFormData()
    {
        // Returns null after the file has been streamed, which signals that the response is
        // complete; returns the session map with erroralert on failure.
        HashMap map = getSessionData();
        String cmd = "";

        Connection con = null;
        OutputStream outs = null;
        FileInputStream inst = null;

        WordDocument wd = null;
        ExcelSpreadsheet es = null;

        String sResourceName = getStringParameterValue("resourcename", "", 0);

        try
        {
            HashMap mapParams = new HashMap();

            Enumeration paramnames = req.getParameterNames();
            while (paramnames.hasMoreElements())
            {
                String sParaName = paramnames.nextElement().toString();
                String sParaValue = getStringParameterValue(sParaName, "", 0);

                mapParams.put(sParaName, sParaValue);
            }

            // This metadata is only used to read the document type; each branch then rebuilds it
            // from the bundle that the document object loaded.
            PropertyResourceBundle prb = DocumentMetaData.getPRB(sResourceName);
            DocumentMetaData dmd = new DocumentMetaData(prb, getResource(), mapParams);
            int iDocumentType = dmd.getDocumentType();

            Logger.debug(CLASS_ID, "documentType: " + iDocumentType, null);

            // The connection is opened only after the type is known, and it is passed to the
            // generator.
            con = getDefaultConnection(CLASS_ID, false);

            if (iDocumentType == DocumentMetaData.TYPE_EXCEL)
            {
                es = new ExcelSpreadsheet(sResourceName,getResource());
                // Rebuilding from es.getPrb() keeps the metadata consistent with the bundle the
                // spreadsheet actually uses, for example the output file name in the header below.
                dmd = new DocumentMetaData(es.getPrb(), getResource(), mapParams);
                es.setDocumentMetaData(dmd);

                inst = es.generateSpreadsheet(con);
                outs = resp.getOutputStream();

                // The headers are set before any bytes are copied, so they still reach the client.
                resp.setContentType("application/msexcel");
                resp.setHeader("Content-Disposition", "attachment; filename=" + es.getDocumentMetaData().getOutputFileName());
            }
            else if (iDocumentType == DocumentMetaData.TYPE_WORD)
            {

                wd = new WordDocument(sResourceName,getResource());
                dmd = new DocumentMetaData(wd.getPrb(), getResource(), mapParams);
                wd.setDocumentMetaData(dmd);

                inst = wd.generateDoc(con);
                outs = resp.getOutputStream();

                resp.setContentType("application/msword");
                resp.setHeader("Content-Disposition", "attachment; filename=" + wd.getDocumentMetaData().getOutputFileName());

            }

            // Copies the generated file into the response; flush pushes the buffered bytes to the
            // client before the method returns.
            AroundData.copyStream(inst, outs);
            outs.flush();

            return null;

        }
        catch (Exception e)
        {
            String sErr = null;

            // OpenOfficeException messages are shown to the user as they are; any other failure is
            // replaced by the localized ERROR_ALERT text.
            if (e instanceof OpenOfficeException)
            {
                sErr = e.getMessage();
            }
            else
            {
                sErr = getResource().getString("ERROR_ALERT");
            }

            Logger.error(CLASS_ID, "Exception: " + e, e);
            map.put("erroralert", sErr);
            return map;
        }
        finally
        {
            // Releases the connection and calls cleanUp on whichever document object was created,
            // whether the export succeeded or not.
            if (con != null)
            {
                returnConnection(con);
            }

            if (wd != null)
            {
                wd.cleanUp();
            }

            if (es != null)
            {
                es.cleanUp();
            }
        }
    }

    @Override
    String getTemplateName()
    {
        // Template for the prompt page, which producePageData fills.
        return "myreports_export_to_word.htmp";
    }

    @Override
    String getCancelPage()
    {
        return null;
    }

    @Override
    String getSubmitPage()
    {
        return null;
    }

    @Override
    String getExpiredPage()
    {
        return "Expiredpopup";
    }

}
