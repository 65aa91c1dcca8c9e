/*
 * Builds the HTML page for one form instance. The constructor creates a DataModel and init loads
 * it from the database, choosing a view-only, closed, saved or fresh read by mode and status;
 * failures are recorded in error and errorMsg instead of being thrown. asHtml then fills a map of
 * template values, switches to the error template when loading failed or the model has no columns,
 * adds online or offline extras, checks that the template resource exists and renders it through
 * the template adapter. For online forms, column metadata and field data are copied into a
 * PushSession kept in the HTTP session.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.TemplateUtils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.ResourceException;
import com.fendatix.systemi.util.SystemThread;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * error and errorMsg are shared between init and asHtml: once init sets them, asHtml renders the
 * error template, or throws FormException for offline forms.
 */
public class FormView extends BaseView {

    protected DataModel dataModel;

    /**
     * User's request details, wrapping HTTP parameters, session etc.
     */
    protected Document document;

    /** template of this form*/
    protected String template = "genericform.vm";

    /** Information about the infolet. */
    protected long infoletId;

    /** Information about the process this result belongs to. */
    protected long processId;

    /** Information about the result instance. */
    protected long resultInstanceId;

    /**
     * Information about the assignment to this infolet etc for this user.
     */
    protected long assignmentId;

    /** id of user who started this form. */
    protected long userId;

    /** error while creating this view */
    protected boolean error = false;

    /**
     * Localized text shown by the error template; always set together with error = true.
     */
    protected String errorMsg = null;

    private static final String CLASS_ID = "FormView";

    /**
     * Creates the view and loads its data model.
     * 
     * @param userId
     *            user under whose context the load was requested
     */
    FormView(Document document, long infoletId, long processId, long resultInstanceId,
            long userId) {
        this.infoletId = infoletId;
        this.processId = processId;
        this.resultInstanceId = resultInstanceId;
        this.userId = userId;
        this.document = document;
        // The model must exist before init runs, because init only fills it through its read
        // methods.
        this.dataModel = new DataModel(this.infoletId, this.processId, this.resultInstanceId,
                this.userId, this.document.getUserLocale());
        // Called last so every id and the document are set before the database is touched.
        init();
    }

    /**
     * initializes the form object. this will initialize the dataModel object
     */
    protected void init() {
        Connection con = null;
        try {
            // The connection is opened only for loading and is closed in the finally block, so
            // rendering later works without it.
            con = document.getConnection();

            // get infolet info
            dataModel.readInfoletInfo(con);             

            // verify if the user has access to this data
            if (!dataModel.hasAccess(con, document.getUserName(), document.isAssignmentManager())) {
                // Returning here skips the ids refresh below, so processId and resultInstanceId
                // keep the constructor values and assignmentId stays 0; the finally block still
                // closes the connection.
                Logger.error(CLASS_ID, "User does not have access to this assignment.", null);
                error = true;
                errorMsg = document.getResourceMsg("not_allowed");
                return;
            }

            // Mode "view" always reads the closed data and marks every column view only, whatever
            // the status. A null mode throws here and ends in the generic catch as a load error.
            if (document.getMode().equals("view")) {
                dataModel.readClosed(con);
                dataModel.setAllColumnsViewOnly();
            } else {
                // status 2: closed, status 1: saved
                if (dataModel.status == 2) {
                    // A closed data-setup form is loaded with read and the request, the same path
                    // as a new form; any other closed form loads its closed data.
                    if(dataModel.formMetaData.isDataSetupForm())
                        dataModel.read(con, document.getRequest());
                    else
                        dataModel.readClosed(con);
                } else if (dataModel.status == 1) {
                    // A saved form is reloaded together with the current request.
                    dataModel.readSaved(con, document.getRequest());
                } else {
                    // Any other status, such as a form not yet saved, takes the plain read path.
                    dataModel.read(con, document.getRequest());
                }
            }
            // The ids are copied back from the model after reading, so asHtml and storeInSession
            // use the model's values rather than the constructor arguments; infoletId is not
            // refreshed.
            processId = dataModel.getProcessId();
            resultInstanceId = dataModel.getResultInstanceId();
            assignmentId = dataModel.getAssignmentId();

        } catch (SQLException sqle) {
            // SQL and other failures end the same way for the user, with the form_load_error
            // message; only the log text differs.
            error = true;
            errorMsg = document.getResourceMsg("form_load_error");
            Logger.error(CLASS_ID, "SQL error happened at init view.", sqle);
        } catch (Exception e) {
            error = true;
            errorMsg = document.getResourceMsg("form_load_error");
            Logger.error(CLASS_ID, "Error happened at init view.", e);
        } finally {
            try {
                // If getConnection itself threw, con is null and close raises a
                // NullPointerException, which this catch swallows along with any close failure.
                con.close();
            } catch (Exception sqle) {
            } // ignored
        }
    }

    public DataModel getModel() {
        return dataModel;
    }
    
    public void update() {
    }

    /**
     * Renders this object as HTML, using the enclosed document and session data.
     * 
     * @return HTML markup representing this object.
     */
    public String asHtml() throws FormException, IOException {
        Logger.debug(CLASS_ID, "### Generating HTML output.", null);

        // Offline forms differ in three ways: errors throw FormException instead of rendering,
        // offline-only flags are added, and the output's column markers are rewritten.
        boolean offline = document.isOfflineForm();
        Map templateValues = new HashMap();
        HttpServletRequest request = document.getRequest();

        // prepare the general template variables
        templateValues.put("refering_page", getReferingPage(request));
        // Three variants of the CP_ parameter string: with a leading "?" and the prefix stripped,
        // without "?" and stripped, and without "?" with the CP_ prefix kept.
        templateValues.put("event_manage_tags", getEventParams(request, false, false));
        templateValues.put("inf_tags", getEventParams(request, true, false));
        templateValues.put("form_inf_tags", getEventParams(request, true, true));
        
        if(document.isSubmitBackForm()) {
            templateValues.put("submit_back", "yes");
        }

        //error checking
        if (!error) {
            // These checks run only when init succeeded; a model with zero columns also leads to
            // the error template.
            if (dataModel == null) {
                template = "generic_error_template.vm";
                error = true;
                errorMsg = document.getResourceMsg("no_data");
            } else if (dataModel.getColumnCount() == 0) {
                template = "generic_error_template.vm";
                error = true;
                errorMsg = document.getResourceMsg("no_columns");
            }
        }

        // The error template is chosen again here because error may already be true from init,
        // when the checks above are skipped.
        if (error) {
            template = "generic_error_template.vm";
            templateValues.put("message", errorMsg);
            if (offline) {
                throw new FormException(errorMsg);
            }
        } else {

            // add custom fields & template specific parameters
            templateValues.put("nullField", new FormField(null, 0, 0));
            // Templates receive the flag as the strings "Y" or "N" rather than a boolean.
            templateValues.put("part11Flag", document.getPart11Flag() ? "Y" : "N");

            // An instance is placed in the map so the template can call its methods.
            templateValues.put("HttpUtils", new HttpUtils());
            
            templateValues.put("formMetaData", dataModel.formMetaData);
            templateValues.put("cols", dataModel.colMetaData);
            templateValues.put("fields", dataModel.elements);
            templateValues.put("groups", dataModel.groups);
            templateValues.put("nmgroup", dataModel.nonGroupList);
            templateValues.put("id", String.valueOf(infoletId));
            templateValues.put("proc", String.valueOf(dataModel.getProcessId()));
            templateValues.put("instid", String.valueOf(dataModel.getResultInstanceId()));
            templateValues.put("user_asgn_id", String.valueOf(assignmentId));
            templateValues.put("userid", String.valueOf(userId));
            templateValues.put("zaplet", "false");
            templateValues.put("cancel", "cancel");
            // The field count is the length of the elements array, which may include null slots
            // (see storeInSession).
            templateValues.put("no_of_fields", String.valueOf(dataModel.elements.length));
            
            // The signature meaning is only loaded and offered when the form requires a signature.
            if(dataModel.formMetaData.isSignatureRequired()) {
                templateValues.put("signatureMeaning", dataModel.getSignatureMeaning());
            }

            // this form should have only one template
            template = dataModel.formMetaData.getTemplate();

            // delegate the remaining work depending on online or offline
            if (offline) {
                // Online and offline paths differ in which buttons they offer and in whether
                // session state is stored.
                asOfflineHtml(request, templateValues);
            } else {
                asFormHtml(request, templateValues);
            }
        }

        // Template names are resolved under fastform/, e.g. the default becomes
        // "fastform/genericform.vm".
        String formTemplateFullPath = new StringBuffer().append("fastform/").append(template)
                .toString();
        // verify if template exists, if not fall back to the error template
        try {
            // The looked-up resource is discarded; the call only proves the template exists, since
            // a missing one raises ResourceException.
            Controller.getResource(Controller.TEMPLATE_RESOURCE, formTemplateFullPath);
        } catch (ResourceException re) {
            formTemplateFullPath = "fastform/generic_error_template.vm";
            error = true;
            // The localized no_template text is filled with the missing template's name.
            errorMsg = MessageFormat.format(document.getResourceMsg("no_template"), template);
            templateValues.put("message", errorMsg);
            if (offline) {
                throw new FormException(errorMsg);
            }
        }

        // Renders with root name "TEMPLATEROOT" and the current thread's locale and time zone.
        String resultString = TemplateUtils.getTemplateAdapter(formTemplateFullPath)
                .generateResult(formTemplateFullPath, "TEMPLATEROOT",
                templateValues, null, null, SystemThread.getThreadLocale() == null ? null
                        : SystemThread.getThreadLocale(), SystemThread.getThreadTimeZone());

        if (offline) {
            // Offline output doubles the @ signs around the column sequence marker, e.g. @COL_SEQ@
            // becomes @@COL_SEQ@@; the pattern holds no regex metacharacters, so replaceAll
            // matches it literally.
            resultString = resultString.replaceAll("@COL_SEQ@", "@@COL_SEQ@@");
        }

        return resultString;
    }

    private void asFormHtml(HttpServletRequest request, Map templateValues) {
        // The returned session key is passed to the template as "reference" so a later request can
        // find the stored PushSession.
        templateValues.put("reference", storeInSession(request, dataModel));
        templateValues.put("offline", "false");

        // Falls back to the default infocenter URL when no visit is recorded.
        if (document.bfp.lookupVisitedInfo("Infocenterview", 0, true) != null) {
            templateValues.put("last_visited_infocen_url",
                    document.bfp.lookupVisitedInfo("Infocenterview", 0, true).getUrl());
        } else {
            templateValues.put("last_visited_infocen_url", "Infocenterview?inflg=def");
        }

        // Reports are added only when present, so the template sees these keys undefined
        // otherwise.
        if (dataModel.relatedReports != null) {
            templateValues.put("reports", dataModel.relatedReports);
        }
        
        if (dataModel.inlineReports != null) {
            templateValues.put("inlineReports", dataModel.inlineReports);
        }
        
        // allowSubmit always returns true, so online forms always offer submit.
        if (allowSubmit()) {
            templateValues.put("submit", "submit");
        }
        if (dataModel.formMetaData.isAllowSave()) {
            templateValues.put("save", "save");
            templateValues.put("savenclose", "savenclose");
        }
    }

    /**
     * Offline forms store nothing in the session and, when saving is allowed, also offer
     * "savensync".
     */
    private void asOfflineHtml(HttpServletRequest request, Map templateValues) {
        templateValues.put("offline", "true");
        if (allowSubmit()) {
            templateValues.put("submit", "submit");
        }
        if (dataModel.formMetaData.isAllowSave()) {
            templateValues.put("save", "save");
            templateValues.put("savenclose", "savenclose");
            templateValues.put("savensync", "savensync");
        }
    }

    /**
     * Always true; both render paths call it before offering submit.
     */
    private boolean allowSubmit() {
        return true;
    }

    /**
     * Stores the required details in the session and returns the session key
     * under which they were stored.
     */
    private String storeInSession(HttpServletRequest request, DataModel dataModel) {
        // Copies column metadata and field data into parallel arrays of a PushSession and stores
        // it in the HTTP session.
        Logger.debug(CLASS_ID, "### Saving required details in session.", null);
        PushSession ps = new PushSession();
        ps.infoletCache = dataModel.infoletCache;
        int colCount = dataModel.getColumnCount();
        List cols = dataModel.colMetaData;
        FormField[] elms = dataModel.elements;

        // Column arrays are sized by getColumnCount but filled from colMetaData, so the two must
        // agree; a longer list would overflow them.
        String[] nameArr = new String[colCount];
        int[] kindArr = new int[colCount];
        int[] resultTypeArr = new int[colCount];
        long[] inputInfoletArr = new long[colCount];
        String[] storedColumnArr = new String[colCount];
        String[] displayColumnArr = new String[colCount];
        String[] displayColSeqsArr = new String[colCount];
        int[] inputInfoletTypeArr = new int[colCount];
        int[] inputInfoletRunModeArr = new int[colCount];
        boolean[] multiRowArr = new boolean[colCount];
        int[][] dependenciesArr = new int[colCount][];
        List[] filtersListArr = new List[colCount];
        List[] inputParamsListArr = new List[colCount];
        String[] archiveArr = new String[colCount];

        int counter = 0;
        FormElement colMeta;
        // counter advances in the loop header, keeping every array index aligned with the column's
        // position in colMetaData.
        for (Iterator it = cols.iterator(); it.hasNext(); counter++) {
            colMeta = (FormElement) it.next();

            nameArr[counter] = colMeta.name;
            kindArr[counter] = colMeta.kind;
            resultTypeArr[counter] = colMeta.resultType;
            inputInfoletArr[counter] = colMeta.inputInfoletId;
            storedColumnArr[counter] = colMeta.storedColName;
            displayColumnArr[counter] = colMeta.displayColName;
            displayColSeqsArr[counter] = colMeta.displayColSeqs;
            inputInfoletTypeArr[counter] = colMeta.inputType;
            inputInfoletRunModeArr[counter] = colMeta.inputRunMode;
            multiRowArr[counter] = colMeta.multirow;
            // Each column gets its own dependency array, which may differ in length from others.
            dependenciesArr[counter] = colMeta.getDependencySeqs();
            filtersListArr[counter] = colMeta.inputFilters;
            inputParamsListArr[counter] = colMeta.inputParams;
            archiveArr[counter] = colMeta.inputArchive;
        }

        ps.nameArr = nameArr;
        ps.kindArr = kindArr;
        ps.resultTypeArr = resultTypeArr;
        ps.inputInfoletArr = inputInfoletArr;
        ps.storedColumnArr = storedColumnArr;
        ps.displayColumnArr = displayColumnArr;
        ps.displayColSeqsArr = displayColSeqsArr;
        ps.inputInfoletTypeArr = inputInfoletTypeArr;
        ps.inputInfoletRunModeArr = inputInfoletRunModeArr;
        ps.multiRowArr = multiRowArr;
        ps.dependenciesArr = dependenciesArr;
        ps.filtersListArr = filtersListArr;
        ps.inputParamsListArr = inputParamsListArr;
        ps.displayColSeqsArr = displayColSeqsArr;
        ps.archiveArr = archiveArr;

        // data
        long[] inputInstanceArr = new long[elms.length];
        // Data arrays follow the elements array, not the column list.
        String[] filterClauseArr = new String[elms.length];
        Object[] paramArr = new Object[elms.length];

        FormField elm;
        for (int i = 0; i < elms.length; i++) {
            elm = elms[i];
            // Null elements leave their slots at defaults: 0 for the instance id and null for
            // filter and params.
            if(elm == null) { // some columns may have no matching field
                continue;
            }
            inputInstanceArr[i] = elm.inputInstanceId;
            filterClauseArr[i] = elm.filter;
            paramArr[i] = elm.getParams();
        }

        ps.inputInstanceArr = inputInstanceArr;
        ps.filterClauseArr = filterClauseArr;
        ps.paramArr = paramArr;

        // The key joins infoletId and resultInstanceId with no separator, e.g. 12 and 345 give
        // "12345"; the leading "" forces string conversion of the longs.
        String computedKey = new StringBuffer().append("").append(infoletId).append(
                resultInstanceId).toString();
        // Storing again under the same key replaces the earlier PushSession for that form
        // instance.
        request.getSession().setAttribute(computedKey, ps);

        return computedKey;
    }

    private String getReferingPage(HttpServletRequest req) {
        // Takes the "bare" request parameter, passing the infocenter URL as the default value.
        return getStringParam(req, "bare", 0, "Infocenterview?inflg=def&");
    }

    private String getEventParams(HttpServletRequest request, boolean removeStart,
            boolean retainInf) {
        // removeStart omits the leading "?", and retainInf keeps the CP_ prefix on names.
        StringBuffer str = new StringBuffer("");
        if (!removeStart) {
            str.append("?");
        }
        Enumeration resultParams = request.getParameterNames();
        while (resultParams.hasMoreElements()) {
            String key = (String) resultParams.nextElement();

            // we want only CP_ params
            if (key.indexOf("CP_") != -1) {
                // Prefix stripping below removes the first three characters, e.g. CP_region=north
                // becomes region=north.
                String value = getStringParam(request, key, 0, null);
                if (!retainInf) {
                    key = key.substring(3);
                }
                if (value != null) {
                    // Values are URL-encoded; names are appended as they are.
                    value = HttpUtils.urlEncode(value);
                }
                // Each pair ends with "&", so a non-empty result always ends with a trailing "&".
                str = str.append(key).append("=").append(value).append("&");
            }
        }
        // With no CP_ parameters and removeStart false only "?" remains, which becomes ""; with
        // removeStart true the result is already empty.
        if (str.toString().equals("?")) {
            return "";
        }
        return str.toString();
    }
    
}
