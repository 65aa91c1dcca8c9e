/*
 * Answers a cascading request from a popup form. For each requested output cell, it reads the
 * values of the cells that cell depends on from the posted form. It then runs that column's
 * infolet with those values as parameters and filter, and returns the cell's stored value, display
 * value and pick list under CASCADE_OUTPUT. Column definitions come from a PushSession kept in the
 * HTTP session under the x_reference key. Lookups by column use colSeq-1, while per-cell state
 * (instance id, filter clause, parameters) is written back at outSeq-1. The flag entry is Y on
 * success and E on a parse or SQL failure.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.fastform.DataModel;
import com.fendatix.systemi.client.servlet.fastform.DateElement;
import com.fendatix.systemi.client.servlet.fastform.Filter;
import com.fendatix.systemi.client.servlet.fastform.FormElement;
import com.fendatix.systemi.client.servlet.fastform.InputParam;
import com.fendatix.systemi.client.servlet.fastform.PushSession;
import com.fendatix.systemi.server.push.Connector;
import com.fendatix.systemi.util.AroundDate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is a servlet side code to produce the output in case of cascading.
 */
public class Fastcascader extends BaseFormProcessor {

    private final static String CLASS_ID = "Fastcascader";

    public Fastcascader() {
        setPopup(true);
    }

    HashMap producePageData() {
        Logger.debug(CLASS_ID, "PRODUCE PAGE DATA..",null);
        Connection conn = null;
        HashMap pageData = new HashMap();
        // The userid session attribute must be an Integer; it is widened to long for the infolet
        // call, and a missing attribute fails with a NullPointerException here.
        long userId = ((Integer) this.getSession().getAttribute("userid")).intValue();

        String formNameKey = this.getStringParameterValue("x_reference", "", 0);
        String pageTitleKey = this.getStringParameterValue("x_page_title", "", 0);
        getIntParameterValues("in_seq", 0);
        // out_seq holds 1-based cell positions, counted row by row across a grid of x_no_of_cols
        // columns.
        int[] outputSeqArr = getIntParameterValues("out_seq", 0);
        int noOfCols = getIntParameterValue("x_no_of_cols", 0, 0);
        pageData.put(".x_page_title", pageTitleKey);
        for (int i = 0; i < outputSeqArr.length; i++) {
            Logger.debug(CLASS_ID, "outputSeqArr[" + i + "] =" + outputSeqArr[i],null);
        }
        // The PushSession for the form is looked up under its reference key; without it there is
        // nothing to cascade, so only err_alert is returned and no connection is taken.
        PushSession pushSession = (PushSession) this.getSession().getAttribute(formNameKey);
        if (pushSession == null) {
            Logger.error(CLASS_ID, "LOV request on invalid form-" + formNameKey,null);
            pageData.put("err_alert", "Form not found");
            return pageData;

        }

        Map formParams = null;
        try {
            // The body goes through the push connector's own parser, which is given the query
            // string, content type and length, transfer mode, attachment setting and charset; any
            // failure returns flag E with the bad_data message.
            Connector.PushInputStream inputStream = new Connector.PushInputStream(req.getInputStream());

            formParams = Connector.parseParameters(inputStream, req.getQueryString(),
                req.getContentType(), req.getContentLength(),
                "chuncked".equalsIgnoreCase(req.getHeader("Transfer-Encoding")),
                "yes".equalsIgnoreCase(getProperty("URL_ATTACHMENT", "no")), getCharSet()

            );
        } catch (Exception ex) {
            pageData.put("flag", "E");
            pageData.put(".x_err_alert", getResourceMsg("bad_data"));
            pageData.put("x_error_message", ex);
            Logger.error(CLASS_ID, "Cannot parse form fields.", ex);
            return pageData;
        }
        Logger.debug(CLASS_ID, "form parameters :" + (formParams), null);

        try{
            // The connection is taken inside the try so the finally block returns it on every
            // path, including the early return from the SQLException handler.
            conn = this.getDefaultConnection(CLASS_ID,false);
            ArrayList resultColl = new ArrayList();
            for (int i = 0; i < outputSeqArr.length; i++) {
                int outSeq = outputSeqArr[i];
                int colSeq = 0;
                int rowSeq= 0;
                // Converts the 1-based cell position to a 1-based column and row. With noOfCols 3,
                // outSeq 6 gives 6%3=0, so column 3 and row 6/3=2. outSeq 7 gives column 1 and row
                // 7/3+1=3. A noOfCols of 0 makes the modulo throw ArithmeticException, which the
                // SQLException handler does not catch.
                colSeq = outSeq%noOfCols;
                if(colSeq == 0){
                    colSeq=noOfCols;
                    rowSeq=(outSeq/noOfCols);
                }else{
                    rowSeq=(outSeq/noOfCols)+1;
                }
                Logger.debug(CLASS_ID, "outSeq, colSeq, rowSeq "+outSeq+","+colSeq+","+rowSeq,null);
                // Column metadata is indexed by colSeq-1 and is shared by every row of that
                // column.
                int[] dependencies = pushSession.getDependencies(colSeq-1);
                List paramsColl = pushSession.getInputParamsList(colSeq-1);
                List filtersColl = pushSession.getFiltersList(colSeq-1);
                int kind = pushSession.getKind(colSeq-1);
                // Cells whose column has no dependencies add no entry, so CASCADE_OUTPUT can be
                // shorter than out_seq.
                if (dependencies != null) {
                    Logger.debug(CLASS_ID,"no of dependencies for column " + outSeq+" are "+ dependencies.length,null);
                    Object [] values = getDependencyValues(pushSession, formParams, outSeq, rowSeq, dependencies);
                    Object [] paramValues = this.getInputParams(dependencies, paramsColl, values);
                    String filterClause = getFilterExpression(dependencies, filtersColl, values);
                    List displayColl = new ArrayList();
                    List valueColl = new ArrayList();
                    // Runs the column's infolet with the mapped parameters and filter, filling
                    // valueColl and displayColl in step with each other. The final flag is false
                    // for kinds 2 and 5, the same kinds that get no pick list below. The returned
                    // id identifies the result instance.
                    long id = DataModel.getInfoletResult(conn, pushSession.getInputInfolet(colSeq-1), userId, pushSession.getInputInfoletRunMode(colSeq-1),
                        pushSession.getArchive(colSeq-1), pushSession.getStoredColumn(colSeq-1), pushSession.getDisplayColumn(colSeq-1), pushSession.getResultType(colSeq-1), paramValues,
                        filterClause, valueColl, displayColl,pushSession.getInfoletCache(),true,(kind!=2 && kind!=5));
                    // Per-cell state is stored at outSeq-1, the cell index, unlike the column
                    // lookups; parameter values are kept only when the archive is non-persistent.
                    pushSession.setInputInstance(outSeq-1, id);
                    pushSession.setFilterClause(outSeq-1, filterClause);
                    if(FormElement.isNonPersistent(pushSession.getArchive(colSeq-1)))
                        pushSession.setParamArr(outSeq-1, paramValues);

                    Logger.debug(CLASS_ID, "Result values size for seq " + outSeq+" instanceId :"+id+" is "+ valueColl.size(),null );
                    Logger.debug(CLASS_ID, "Stored values :" + valueColl,null);
                    Logger.debug(CLASS_ID, "Display values :" + displayColl,null);
                    Object storedValue= "";
                    Object displayValue= "";
                    List pickValueCollection = new ArrayList();
                    if(storedValue != null){
                        // Stored and display values are filled only when exactly one row comes
                        // back; for zero or several rows both stay empty strings.
                        if(valueColl.size()==1){
                        	// Result type 2 is a date: the stored value becomes its date string
                        	// and the display value its array-string form.
                        	if(pushSession.getResultType(colSeq-1) == 2)
                        	{
                        	    storedValue = DateElement.getDateString((Date)valueColl.get(0));
                                displayValue = AroundDate.dateToArrayString((Date)valueColl.get(0));
                        	}
                        	else{
                        	    storedValue = valueColl.get(0);
                                displayValue = displayColl.get(0);
                        	}
                        }
                        // Each returned row becomes a pick entry with the same stored/display
                        // keys, except for kinds 2 and 5, whose list stays empty.
                        if(kind!=2 && kind!=5)
                            for(int j=0; j<valueColl.size(); j++){
                                Map pickMap = new HashMap();
                                pickMap.put("^STORED_VALUE", valueColl.get(j));
                                pickMap.put("^DISPLAY_VALUE", displayColl.get(j));
                                pickValueCollection.add(pickMap);
                            }
                    }

                    HashMap cascadeMap = new HashMap();
                    cascadeMap.put("^STORED_VALUE", storedValue);
                    cascadeMap.put("^DISPLAY_VALUE", displayValue);
                    cascadeMap.put("PICK_VALUES",pickValueCollection);
                    // OUTPUT_SEQ echoes the requested cell position and RESULT_SIZE carries the
                    // row count, both as strings.
                    cascadeMap.put("OUTPUT_SEQ",String.valueOf(outputSeqArr[i]));
                    cascadeMap.put("RESULT_SIZE",String.valueOf(valueColl.size()));
                    resultColl.add(cascadeMap);
                }

            }
            pageData.put("CASCADE_OUTPUT",resultColl);
            pageData.put("flag", "Y");

        }catch (SQLException ex) {
            Logger.error(CLASS_ID, "Error occured while cascading :", ex);
            pageData.put("flag", "E");
            pageData.put(".x_err_alert",getResourceMsg("bad_data"));
            pageData.put("x_error_message",ex);
            return pageData;
        }
        finally{
            returnConnection(conn);
        }
        return pageData;
    }

    /**
     * Builds one value per dependency, in the order of the dependencies array, by reading the
     * dependent cell's field from the parsed form. For rows after the first, a multi-row column's
     * field name gets a row prefix, so column amount on row 3 is read as _2__amount. Date columns
     * (result type 2) are parsed to a Date; others keep the posted string, with null given as the
     * default.
     */
    private Object [] getDependencyValues(PushSession pushSession,
        Map formParams, int seq, int rowSeq, int[] dependencies) {
        Object [] values = new Object[dependencies.length];
        for (int j = 0; j < dependencies.length; j++) {
            int dependSeq = dependencies[j];
            String depName = pushSession.getName(dependSeq-1);
            if((rowSeq >1) && (pushSession.isMultiRow(dependSeq-1))){
                depName = "_"+(rowSeq-1)+"__"+depName;
            }
            if(pushSession.getResultType(dependSeq-1) == 2){
                String formValue = (String)Connector.getParameterValue(formParams, depName, null, 0);
                values[j] = DateElement.getDateObj(formValue);
            }else{
            values[j] = (String)Connector.getParameterValue(formParams, depName, null, 0);}
            Logger.debug(CLASS_ID, "seq " + seq + " having name " + depName + " has parameter value :" + values[j],null);
        }
        return values;
    }

    /**
     * First copies each dependency value into every filter parameter whose input column is that
     * dependency, then joins every filter's clause with a leading AND. Two filters give " AND c1
     * AND c2", and no filters give an empty string, so a non-empty result always starts with AND.
     */
    private String getFilterExpression(int[] depends, List filters, Object [] values) {
        String expression = "";
         for (Iterator iter = filters.iterator(); iter.hasNext();) {
             Filter filter = (Filter) iter.next();
             for (Iterator iter2 = filter.getParams().iterator(); iter2.hasNext();) {
                 InputParam param = (InputParam) iter2.next();
                 for (int j = 0; j < depends.length; j++) {
                     int depSeq = depends[j];
                     if(param.getInputColSeq() == depSeq){
                     param.setParamValue(values[j]);
                     Logger.debug(CLASS_ID,"Parameter in filter :" + param,null);
                     }
                 }
             }
         expression = expression + " AND " + filter.getFilterCaluse();

         }
        Logger.debug(CLASS_ID,"cascading filter expression :"+expression,null);
        return expression;
    }
    /**
     * Places each parameter's value at its 1-based paramSeq, so the seqs must cover 1..size or an
     * index error follows. Parameters tied to a dependency column receive that column's form value
     * through setParamValue on the list's own InputParam objects; others contribute whatever value
     * they already hold.
     */
    private Object[] getInputParams(int[] depends, List paramsColl, Object [] values ){
        Object [] paramValues = new Object[paramsColl.size()];
        for (Iterator iter = paramsColl.iterator(); iter.hasNext();) {
            InputParam param = (InputParam) iter.next();
            for (int j = 0; j < depends.length; j++) {
                int depSeq = depends[j];
                if(param.getInputColSeq() == depSeq){
                param.setParamValue(values[j]);
                Logger.debug(CLASS_ID,"Mapped a form value to parameter :" + param,null);
                }
            }
            paramValues[param.getParamSeq()-1]=param.getParamValue();
        }
        return paramValues;
    }
    HashMap validateFormData() {

        return null;
    }

    String getTemplateName() {

        return "push_fast_cascading_template.htmp";
    }

    String getSubmitPage() {

        return null;
    }

    String getCancelPage() {

        return null;
    }

}
