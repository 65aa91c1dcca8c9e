package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Dashboardstart extends BaseFormProcessor {

    final static String CLASS_ID = "Dashboardstart";

    public Dashboardstart(){
        setPopup(true);
    }

    HashMap producePageData(){

        HashMap returnVal = getSessionData();
        // Clearing the session map drops the previous request's loops and error message before the
        // page is rebuilt.
        returnVal.clear();
        Connection con = null;
        String s = "";

        int dashboardid = getIntParameterValue("dashboardid", -1, 0);
        int parent_did = getIntParameterValue("parent_did", -1, 0);
        int parent_pid = getIntParameterValue("parent_pid", -1, 0);

        returnVal.put("dashboardid", ""+dashboardid);     //dashboard being requested
        returnVal.put("parent_did", ""+parent_did);
        returnVal.put("parent_pid", ""+parent_pid);

        //information passed to next page as is.
        returnVal.put("STARTING_INSTANCE_ID", getStringParameterValue("STARTING_INSTANCE_ID", "-1", 0));
        returnVal.put("OFFSET_INSTANCE_ID", getStringParameterValue("OFFSET_INSTANCE_ID", "-1", 0));
        returnVal.put("metricid", getStringParameterValue("metricid", "-1", 0));
        returnVal.put("par", getStringParameterValue("par", "", 0));
        returnVal.put("infocenid", getStringParameterValue("infocenid", "", 0));
        returnVal.put("inflg", getStringParameterValue("inflg", "", 0));

        try{
            con = getDefaultConnection(CLASS_ID,false);

            // put standard parameters in session data
            String params = "";
            int single_dash = getIntParameterValue( "single", -1, 0);
            if( single_dash == 1){
                // this dashboard is an assoc dashboard
                params = setParamPairValue( con, returnVal, parent_did, dashboardid, parent_pid);
            }
            else{
                params = getStringParameterValue("PARAMETERS_FOR_REQ", "", 0);
            }
            // The parameter string is decoded before it is split into name/value pairs, so names
            // and values are matched in decoded form.
            String decodedParams = Reportsutils.decodeNonAN( params);
            Logger.debug( CLASS_ID, "undecoded parameter string: " + decodedParams, null);

            ArrayList paramNames = new ArrayList();
            ArrayList paramValues = new ArrayList();
            // Filter ids are parsed into a throwaway list; only names and values are kept.
            Reportsutils.getParamsFromString( decodedParams,"pName", paramNames, "pValue", paramValues, "filtId", new ArrayList() );

            HashMap parammap = new HashMap();
            // paramNames and paramValues are parallel by index; if a name repeats, the later value
            // wins in parammap.
            for( int i = 0; i < paramNames.size(); i++){
                parammap.put( paramNames.get(i).toString(), paramValues.get(i).toString());
            }

            ArrayList detail_list = Dashboarddetails.getAllFilterParameters(con, dashboardid);    //the arraylist that contains all the filter parameters regardless of their relation to presentations
            Vector params_found = Dashboardutil.getOnlyUniqueNames( Dashboarddetails.getAllFilterParamNames( detail_list));
            //"params_found" holds the unique parameter names.

            //another two arraylists, which will then be passed through into session data:
            ArrayList pageloop = new ArrayList();    //parameters shared by several presentations
            ArrayList detailloop = new ArrayList();    //parameters grouped by presentation
            int previouspres = 0;
            ArrayList detaillooplist = null;    // keeps track of the detailloop for a particular presentation

            for( int i = 0; i < detail_list.size(); i++){
                boolean common = false;
                HashMap detail = new HashMap();
                HashMap seq = (HashMap)detail_list.get(i);    //gets the current filter row
                Logger.debug( CLASS_ID, "-Dashboard filter id " + seq.get("FILTER_ID"), null);
                //For example, in DASHBOARD_FILTER, row 1 might have FILTER_ID = 4, and so on.
                String pname = seq.get("PARAMETER_NAME").toString();    //parameter name of this row of DASHBOARD_FILTER
                //in the pname list there are many duplicate parameter names.
                Logger.debug( CLASS_ID, "parameter name: "+pname, null);
                // A name is treated as common when it is absent from the vector returned by
                // getOnlyUniqueNames.
                if( !params_found.contains( pname)){
                    //the name isn't among the unique names, so it is common to several presentations
                    common = true;
                }
                Logger.debug( CLASS_ID, "isCommon: " + common, null);

                setColumnItem( detail, pname, seq, parammap, con);

                // Only the first row of each common name is kept, so its description, type and
                // value come from that row.
                if (common){
                    //add the common parameter only once
                    boolean matched = false;
                    for( int k = 0; k < pageloop.size(); k++){
                        String duppname = ((HashMap)pageloop.get( k)).get("PARAMETER_NAME").toString();
                        if( pname.equals( duppname)){
                            matched = true;
                            break;
                        }
                    }
                    if( !matched){
                        pageloop.add( detail);
                    }
                }
                else{
                	//the parameter belongs to a single presentation

                	// GET THE PRESENTATION ID FOR EACH PARAMETER.
                	//when the presentation id changes, get the presentation name and start a new group.
                	Logger.debug( CLASS_ID, "current present id: " + seq.get("PRESENTATION_ID"), null);
                    int currpres = Dashboardutil.getIntFromString( seq.get("PRESENTATION_ID").toString());
                    // A new group starts whenever the presentation id differs from the previous
                    // row's. Rows of one presentation must be contiguous in detail_list, or the
                    // same presentation gets several groups.
                    if( currpres != previouspres){
                        HashMap pres = new HashMap();
                        String name = DashboardDB.getChartName( con, ""+currpres);    //NOTE: this should return the presentation name
                        Logger.debug( CLASS_ID, "current present name: " + name, null);
                        pres.put( "presentname", name);
                        //creates a new row for a hash map, puts it inside a column (of an arraylist), and adds the column to an arraylist
                        //arraylist(column) within a hashmap, which belongs to an arraylist
                        detaillooplist = new ArrayList();
                        pres.put( "column", detaillooplist);
                        detailloop.add( pres);
                        previouspres = currpres;
                    }
                    detaillooplist.add( detail);
                    //add that **row** into the corresponding **column**.
                }
            }
            returnVal.put( "commonloop", pageloop);
            returnVal.put( "individualloop", detailloop);
            //OUTPUT: Two arraylists, one for parameters common to several presentations, and the other for parameters grouped by presentation (with columns)
        }
        catch( Exception e){
            // On any failure the partly built loops are still returned, together with the
            // pass-through values put before the try.
            Logger.error( CLASS_ID, "-producePageData- Exception... "+e, e);
        }
        finally {
            // Also runs when getDefaultConnection threw, so con may still be null here.
            returnConnection(con);
        }
        return returnVal;
    }

    //displays the previous page when any error occurs
    HashMap validateFormData(){
        HashMap returnVal = null;
        Connection con = null;

        SessionHelper session = getSessionData();
        try {
            //save the data and check it
            saveUserInput( session);
            if( !isParamFormValid( session))
                return session;
            // The database date is fetched only after validation passes and is read back by
            // getSubmitPage through the HTTP session.
            con = getDefaultConnection(CLASS_ID, false );
            String tempdate = DateUtils.formatDate(SQLHelper.getSysdate( con), "MMM-dd-yyyy");
            getSession().putValue("subsysdate", tempdate);
        }
        catch(Exception e){
            Logger.error(CLASS_ID, "Exception... "+e, e);
            session.put("ERR_MSG", getResource().getString("ERROR"));
            return session;

        }
        finally {
            returnConnection( con);
        }

        return returnVal;
    }

    String getTemplateName(){
        return "dashboard_start.htmp";
    }

    String getSubmitPage(){
        String compoundStr = "";
        String[] pvalue = getStringParameterValues("DEFAULT_VALUE");
        String[] pname = getStringParameterValues("PARAMETER_NAME");
        String[] number = null;
        String[] whereClause = getStringParameterValues("FILTER_ID");
        String dsysdate = "";

        if (getSession().getValue("subsysdate")!=null)
            dsysdate = (String)getSession().getValue("subsysdate");
        // When either array is missing, PARAMETERS_FOR_REQ is sent empty.
        if( pvalue != null && pname != null){
            for( int i =0 ; i < pvalue.length; i++) {
                // A value of "sysdate" in any case is replaced by the database date formatted as
                // MMM-dd-yyyy, or by an empty string if no date was stored.
                if (pvalue[i].equalsIgnoreCase("sysdate")){
                    pvalue[i] = dsysdate;
                    Logger.debug( CLASS_ID, ".....sysdate reformatted..."+pvalue[i], null);
                }
            }
            compoundStr = Reportsparameters.makeCompoundParamStr( pname, pvalue, number, whereClause);
        }

        // Removed on every call, so the date cannot carry over to a later submit.
        getSession().removeValue("subsysdate");

        String temp = "Submitdashboard?" + "dashboardid=" + getStringParameterValue("dashboardid");
        temp = temp + "&parent_did=" + getStringParameterValue("parent_did")
                    + "&parent_pid=" + getStringParameterValue("parent_pid");
        temp = temp + "&metricid=" + getStringParameterValue("metricid")
                +"&STARTING_INSTANCE_ID="+getStringParameterValue("STARTING_INSTANCE_ID")
                +"&OFFSET_INSTANCE_ID="+getStringParameterValue("OFFSET_INSTANCE_ID");
        temp = temp + "&PARAMETERS_FOR_REQ=" + compoundStr;
        temp = temp + "&par=" + getStringParameterValue("par", "", 0) + "&infocenid=" + getStringParameterValue("infocenid", "", 0) + "&inflg=" + getStringParameterValue("inflg", "", 0);
        Logger.debug( CLASS_ID, "getSubmitPage(): " + temp, null);
        return temp;
    }

    String getCancelPage(){
        return "lookatme";
    }

    public static String getArchiveMode (Connection con, String metricId){
        return SQLHelper.executeQuery(con, "select archive_flag from si_metrics_t where metric_id="+metricId, 1, "Y");
    }

    protected boolean needUniqueId() {
        return true;
    }//override unique id.


    /**
    Gets the parameter string of an associated dashboard and stores it, together with the
    starting and offset instance ids, in the given result map. Returns the parameter string.
    */
    String setParamPairValue( Connection con, HashMap  returnResult, int parent_did, int dashboardid, int parent_pid){

        String paramstr = "dashboardid="+dashboardid+"&parent_did="+parent_did+"&parent_pid="+parent_pid
                +"&metricid="+getStringParameterValue("metricid", "-1", 0);
        int metricid = -1;
        int dashboard = dashboardid;
        // Integer.valueOf throws NumberFormatException for a non-numeric metricid;
        // producePageData's catch handles it.
        int metric_did = Integer.valueOf( getStringParameterValue("metricid", "-1", 0)).intValue();
        int offset_instance_id = getIntParameterValue("pageindex", -1, 0);
        int starting_instance_id = getIntParameterValue("scroll", -1, 0);
        int pointindex = getIntParameterValue("pointindex", -1, 0);
        String wclause = getStringParameterValue("whereclause", "", 0);
        HashMap offStartEnd = new HashMap();

        HashMap map = new HashMap();
        String param_string =  Dashboardassocdash.getParamString( con, parent_did, parent_pid, metricid, dashboard, metric_did, offset_instance_id, starting_instance_id, pointindex, wclause, offStartEnd,Reportsutils.getPropertyMaxClobSize( getController().getProperties()) );

        map.put("dashboard_params", param_string);
        returnResult.put("singledash", map);

        String startingId = getStringParameterValue( "STARTING_INSTANCE_ID", "-1", 0);
        String offsetId = getStringParameterValue( "OFFSET_INSTANCE_ID", "-1", 0);

        // The ids are taken from offStartEnd only when STARTING_INSTANCE_ID is absent; in that
        // case the request's OFFSET_INSTANCE_ID is replaced too. This relies on getParamString
        // having filled both keys.
        if( startingId.equals("-1")){
            startingId = offStartEnd.get("STARTING_INSTANCE_ID").toString();
            offsetId = offStartEnd.get("OFFSET_INSTANCE_ID").toString();
            returnResult.put( "STARTING_INSTANCE_ID", startingId);
            returnResult.put( "OFFSET_INSTANCE_ID", offsetId);
        }

        // The link back to this page carries the resolved instance ids, not the raw request
        // values.
        String prevurlparam = paramstr + "&STARTING_INSTANCE_ID="+startingId
                +"&OFFSET_INSTANCE_ID="+offsetId;

        returnResult.put( "prevurlparam",prevurlparam);


        Logger.debug( CLASS_ID, "inside setParamPairValue, paramString return: " + param_string, null);

        return param_string;
    }//setParamPairValue

    void setColumnItem( HashMap detail, String pname, HashMap seq, HashMap parammap, Connection con){
        //set the parameter name
        //set the parameter description
        //get the parameter value
        //get the default parameter value
        //get the data type
        //get the default value
        //get the source metric id and metric sequence id

        //set the parameter name
        detail.put("PARAMETER_NAME", pname);

        //set the parameter description
        String desc = "";
        if( seq.get("PARAMETER_DESC") != null)
            desc = seq.get("PARAMETER_DESC").toString();
        detail.put("PARAMETER_DESC", desc);

        //set the mandatory flag
        String mandatory = "N";
        // Stored as "N" first and overwritten only for "Y" in any case, so any other flag is shown
        // as not mandatory.
        detail.put("PARAMETER_MANDATORY", mandatory);
        if( seq.get("PARAMETER_MANDATORY") != null)
            mandatory = seq.get("PARAMETER_MANDATORY").toString();
        if (mandatory.equalsIgnoreCase("Y")){
            detail.put("MANDATORY", "*");
            detail.put("PARAMETER_MANDATORY", "Y");
        }

        //set the parameter type
        String typ = "1";
        if( seq.get("PARAMETER_TYPE") != null)
            typ = seq.get("PARAMETER_TYPE").toString();
        detail.put("PARAMETER_TYPE", typ);

        //get the parameter value
        String pval = "";
        // Precedence is the request value, then the row's DEFAULT_VALUE, then an empty string.
        if( parammap.get( pname) != null){
        	//use the value passed in the request
        	pval = parammap.get(pname).toString();
        }
        else if( seq.get("DEFAULT_VALUE") != null){
        	//if there is no parameter value (or is NULL) then at least get the default value
        	pval = seq.get("DEFAULT_VALUE").toString();
        }

        //get the default parameter value
        HashMap temphm = new HashMap();
        // SOURCE_METRIC_ID and SOURCE_METRIC_SEQ must be non-null; toString is called on both.
        int metric_did = Dashboardutil.getIntFromString( seq.get("SOURCE_METRIC_ID").toString());
        int metric_seq = Dashboardutil.getIntFromString( seq.get("SOURCE_METRIC_SEQ").toString());

        //again, see which parameter values can be obtained/loaded from the database
        //for example, to display the proper drop down list

        String archive_mode = getArchiveMode(con, (String)seq.get("SOURCE_METRIC_ID"));
        detail.put("ARCHIVE_MODE", archive_mode);

        boolean metric_disabled = false;

        // The disabled check needs "userid" in the HTTP session and runs only for positive metric
        // ids, while the next branch also accepts 0.
        if (metric_did > 0)
            metric_disabled = Dashboarddetails.isMetricDisabled(con, metric_did, getSession().getValue("userid").toString());

        if( metric_did >= 0 && metric_seq >= 0 && !metric_disabled) {
            String dtypstr = seq.get("DROP_DOWN").toString();
            HashMap luHashMap [] = SQLHelper.getLookupTable(con,"FIELD_TYPE");
            // The DROP_DOWN code is turned into its FIELD_TYPE meaning; if no lucode matches, the
            // raw code is compared below.
            for(int idx=0;idx<luHashMap.length;idx++)
            {
                if(dtypstr.equals(luHashMap[idx].get("lucode")))
                {
                    dtypstr=luHashMap[idx].get("lumeaning").toString();
                    break;
                }
            }

            // A selector is built for any non-empty meaning other than "List of Values"; an empty
            // meaning and "List of Values" both get the popup.
            if( !dtypstr.equalsIgnoreCase("List of Values") && dtypstr.length() != 0 ){
		        ArrayList para_list = new ArrayList();
				Reportsgetparampopup.lookUpParamDefaults(para_list,metric_did, metric_seq,-1L, this, "", con, Reportsutils.getPropertyMaxClobSize( getController().getProperties()), archive_mode);
		        Logger.debug( CLASS_ID, "list of values..., arraylist size: " + para_list.size(), null);

		        ArrayList seletionlist = new ArrayList();
		        boolean foundold = false;

		        for( int k = 0; k < para_list.size(); k++){
		        	//loop through all the list values for ONE default value
		            HashMap temphm2 = new HashMap();
		            String listval = "";
		            if (para_list.get(k)!=null){
		                listval = para_list.get(k).toString();
                    }
		            temphm2.put("DEFAULT_LIST_VALUE", listval );
		            if( listval.equals(pval) ){
		            	//if this particular individual list value is also found to be the persistent filter value
		                foundold = true;
		                temphm2.put("SELECTED", "SELECTED" );
		            }
		            seletionlist.add( temphm2 );
		        }
		        // A current value missing from the looked-up list is inserted first and selected.
		        // Example: list A, B with value C gives C (selected), A, B, blank.
		        if( !foundold && pval.length() > 0){
		            HashMap temphm2 = new HashMap();
		            temphm2.put("DEFAULT_LIST_VALUE", pval);
		            temphm2.put("SELECTED", "SELECTED" );
		            seletionlist.add(0, temphm2);
		        }
		        // A blank entry is always appended last and is selected only when the value is
		        // empty.
		        HashMap nullhash = new HashMap();
		        nullhash.put("DEFAULT_LIST_VALUE","");
		        if( pval.equals("") )
		          nullhash.put("SELECTED", "SELECTED");
		        seletionlist.add(nullhash);

		        temphm.put("DEFAULT_LIST", seletionlist);
		        detail.put("DEFAULT_VALUE_SELECTOR", temphm);
            }

            else{
				temphm.put("PARAMETER_NAME", pname);
	            temphm.put("DEFAULT_VALUE", pval);
	            temphm.put("SOURCE_METRIC_ID", ""+metric_did);
	            temphm.put("SOURCE_METRIC_SEQ", ""+metric_seq);
	            temphm.put("ARCHIVE_MODE", archive_mode);
	            detail.put("DEFAULT_VALUE_POPUP", temphm);
            }
        }
        else{
        	// A disabled metric shows this marker in place of the value and never offers a list or
        	// popup.
        	if( metric_disabled) pval = "**ACCESS DENIED**";
            temphm.put("DEFAULT_VALUE",pval);
            detail.put( "DEFAULT_VALUE_TEXT", temphm);
        }
    }

    boolean isParamFormValid( HashMap session){
        boolean flag = true;
        String errMsg = "";
        String pval[] = getStringParameterValues("DEFAULT_VALUE");
        String pnames[] = getStringParameterValues("PARAMETER_NAME");
        String ismandParam[] = getStringParameterValues("PARAMETER_MANDATORY");
        String ptypeParam[] = getStringParameterValues("PARAMETER_TYPE");

        try {
            // The type check runs only when every mandatory value is present, so at most one
            // message is set.
            if(checkMandatoryFields(pnames,ismandParam,pval)){
                session.put("ERR_MSG", getResource().getString("PROVIDE_MANDATORY_VALUES"));
                flag = false;
            }

            if (flag && getParamTypeError(session, pnames,pval,ptypeParam)){

                // ERR_PARAM_TYPE is 2 (date) or 3 (number); errMsg is formatted with the parameter
                // name as argument 0.
                int type = Integer.parseInt((String)session.get("ERR_PARAM_TYPE"));

                if (type == 2)
                    errMsg = getResource().getString("PROVIDE_DATE_VALUES");
                else if (type == 3)
                    errMsg = getResource().getString("PROVIDE_NUMBER_VALUES");
                Logger.debug( CLASS_ID, "errMsg/paramName "+errMsg+"/"+(String)session.get("ERR_PARAM_NAME"), null );
                session.put("ERR_MSG", MessageFormat.format( errMsg, new Object[]{(String)session.get("ERR_PARAM_NAME")}));

                flag = false;
            }
        }catch (Exception e){
            flag = false;
            session.put("ERR_MSG", getResource().getString("ERROR"));

            Logger.error( CLASS_ID, "-validateFormData- Exception... "+e, e);
        }
        return flag;
    }

    /**
     * Returns true when a mandatory value is missing, the reverse of a validity flag. All three
     * arrays are parallel by index.
     */
    boolean checkMandatoryFields( String pname[], String ismandParam[], String pval[]) {

        boolean ismnd = false;
        try{
            if( pname != null){    //For all the filter names, make sure that the value isn't null
                for (int i=0;i<pname.length;i++){
                    String pnameStr = ismandParam[i];
                    String mVal = pval[i];

                    if (pnameStr.equalsIgnoreCase("Y") && (mVal == null || mVal.length()==0)){
                        ismnd = true;
                        break;
                    }
                }
            }
        }
        catch( Exception e){
            // Any exception, such as a null or shorter flag or value array, counts as a missing
            // mandatory value.
            ismnd = true;
            Logger.error( CLASS_ID, "error: "+e,e);
        }
        Logger.debug( CLASS_ID, "checkMandatoryFields() return: "+ismnd, null );

        return ismnd;
    }


    void saveUserInput( HashMap session){

        ArrayList cl = null;
        ArrayList ccl = null;
        if( session.get("commonloop") != null)
            cl = (ArrayList)session.get("commonloop");
        if( session.get("individualloop") != null)
            ccl = (ArrayList)session.get("individualloop");

        String pvals[] = getStringParameterValues("DEFAULT_VALUE");
        String pnames[] = getStringParameterValues ("PARAMETER_NAME");
        if( pnames != null){
            for( int i = 0; i < pnames.length; i++){
                // findParamHash returns an empty map when no name matches, so none of the branches
                // below apply.
                HashMap cur = findParamHash( pnames[i], cl, ccl);
                //hashmap 'cur' matches pnames[i].
                //Therefore get the value of pvals[i], which represents the value of the parameter pnames[i].
                if( cur.get("DEFAULT_VALUE_TEXT") != null)
                    ((HashMap)cur.get("DEFAULT_VALUE_TEXT")).put("DEFAULT_VALUE", pvals[i]);
                else if( cur.get("DEFAULT_VALUE_POPUP") != null)
                    ((HashMap)cur.get("DEFAULT_VALUE_POPUP")).put("DEFAULT_VALUE", pvals[i]);
                else if( cur.get("DEFAULT_VALUE_SELECTOR") != null){
                    ArrayList list = (ArrayList)((HashMap)cur.get("DEFAULT_VALUE_SELECTOR")).get("DEFAULT_LIST");
                    // Every entry is reset: only values equal to the submitted one stay selected,
                    // the rest get a null SELECTED.
                    for( int k = 0; k < list.size(); k++){
                        HashMap onehm = (HashMap)list.get( k);
                        String v = "";
                        if( onehm.get("DEFAULT_LIST_VALUE") != null)
                            v = onehm.get("DEFAULT_LIST_VALUE").toString();
                        if( v.equals( pvals[i]))
                            onehm.put("SELECTED", "SELECTED");
                        else onehm.put("SELECTED", null);    //if not found, then just don't display
                    }
                }
            }
        }
    }

    //method to match up the parameter name being set, with the parameter name being displayed.
    HashMap findParamHash( String name, ArrayList cl, ArrayList ccl){
        HashMap finalhm = new HashMap();
        try{
            // The common list is searched first, so a common parameter wins over a
            // per-presentation one with the same name.
            for( int i = 0; i < cl.size(); i++){    //loop through the common list, get the parameter name and compare
                HashMap cur = (HashMap)cl.get( i);
                String temp = cur.get("PARAMETER_NAME").toString();
                if( temp.equals( name)){
                    finalhm = cur;
                    return finalhm;
                }
            }
            for( int i = 0; i < ccl.size(); i++){
                ArrayList temp = (ArrayList)((HashMap)ccl.get( i)).get("column");
                for( int k = 0; k < temp.size(); k++){
                    HashMap cur = ((HashMap)temp.get( k));
                    String curname = cur.get("PARAMETER_NAME").toString();
                    if( curname.equals( name)){
                        finalhm = cur;
                        return finalhm;
                    }
                }
            }
        }
        catch( Exception e){
            // An exception, for example a null list, ends the search and the empty map is
            // returned.
            Logger.error( CLASS_ID, "ex: "+e,e);
        }
        return finalhm;
    }


    boolean getParamTypeError( HashMap session, String pnames[], String pvals[],String ptype[]){

        boolean errFlag = false;

        try {
            String paramName;
            String paramType;
            String pval;

            for (int i=0;i<pnames.length;i++){
                paramName = pnames[i];
                paramType = ptype[i];
                pval = pvals[i];
                if (paramType == null)
                    paramType = "";
                if (pval == null)
                    pval = "";
                if (paramType.equals("2")){
                    // An error is recorded only when the value is non-empty, not "sysdate", and
                    // DateUtils.checkdate returns true.
                    if (pval.equalsIgnoreCase("sysdate") || pval.length() <= 0 || !DateUtils.checkdate(pval)){

                    }
                    else {
                        Logger.error( CLASS_ID, "Invalid Date for parameter "+paramName,null );
                        session.put("ERR_PARAM_NAME",paramName);
                        session.put("ERR_PARAM_TYPE",String.valueOf(2));
                        errFlag=true;

                        // Only the first failing parameter is reported.
                        break;
                    }
                }else if (paramType.equals("3")){
                    try{
                        // Blank values pass; Double.parseDouble also accepts forms such as "1e3"
                        // and "NaN".
                        pval = pval.trim();
                        if (pval.length() > 0)
                            Double.parseDouble(pval);
                    }catch(NumberFormatException nfe){
                        Logger.error( CLASS_ID, "Invalid Number for parameter "+paramName,null );
                        session.put("ERR_PARAM_NAME",paramName);
                        session.put("ERR_PARAM_TYPE",String.valueOf(3));
                        errFlag=true;
                        break;
                    }
                }
            }
        }catch (Exception e){
            // An exception here, such as a null or shorter array, is only logged, and errFlag
            // keeps its value up to that point.
            Logger.error( CLASS_ID, "Exception while getting parameters" +e,e );
        }

        Logger.debug( CLASS_ID, "errFlag.... "+errFlag, null );

        return errFlag;
    }

}
