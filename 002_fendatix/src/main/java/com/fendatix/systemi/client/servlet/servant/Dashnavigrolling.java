/*
 * Lists the session user's slide shows one scroll page at a time and deletes the ones whose boxes
 * are ticked. producePageData runs the list query, looks up each shown row's first assigned
 * dashboard through getFirstDashboardId, and records the first, last and total row numbers.
 * put_in_hash and getflag carry tick states between requests through "ref<n>" keys in the session
 * data. validateFormData either redraws the page or gathers the ticked ids and passes each to
 * deleteRollingGroup on one shared callable statement, committing only when every delete reports
 * success. A "deletesuccess" session value set after a successful delete makes the next
 * producePageData show the success message once.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public final class Dashnavigrolling extends BaseFormProcessor {
// Fields 
    static final String HV_ERROR   = "error";    
            
    static final Object[] ALLOWED_RESPS = new Object[] { 
            ResponsibilitiesHelper.MANAGE_DASHBOARDS
    };

    static final String ERR_MSG_NOTCONNECTED = "not_connected";
    
    static final String HV_SEARCH_NAME        = "SEARCH_NAME";            
    static final String HV_DASHBOARD_REFRESH_ID = "DASHBOARD_REFRESH_ID";
    static final String HV_DASHBOARD_REFRESH_NAME = "DASHBOARD_REFRESH_NAME";
 
    static final String HV_ROLL_ID = "rollid";        
    static final String HV_ROLL_NAME = "rollname";
    private static final String CLASS_ID = "Dashnavigrolling";

    /**
     * Decides, row by row through next(), which query rows fall on the page chosen by setPage, and
     * adds its own paging placeholders through apply.
     */
    private ScrollHelper scroller;
    
    public Dashnavigrolling() {
        super();
        setUseWrapper(true);
        scroller = new ScrollHelper(10, 5);
    }

    /**
     * Constructs the page
     * @return HashMap containing placeholders
     */
    HashMap producePageData() {
        HashMap ph = null;
        
        // Set before the query runs, since scroller.next() inside the result handler filters rows
        // against the page chosen here.
        scroller.setPage(req);        
        ph = getSessionData();
        // The session map is reused between requests, so it is emptied first; tick states from
        // this request are restored afterwards by put_in_hash.
        ph.clear();
       
        // A missing value counts as no delete; after the message is shown the flag is set to an
        // empty string, so it appears only on the first page view after the delete.
        String delete = getSession().getValue("deletesuccess")!=null? (String)getSession().getValue("deletesuccess"):"";             
        if(delete.equals("true")){    
           	ph.put("error",getResource().getString("delete_success"));        
           	ph.put("success", new HashMap());        
           	getSession().putValue("deletesuccess", "");  
           	
        }
        //set helppage file
        ph.put("helppage","Managing_Slide_Shows.htm");

        // Highlight manage rolling in nav bar
        ph.put("DSH_MNG", "_on");
    
        Connection conn = null;
         
        try {            
            conn = getDefaultConnection(CLASS_ID, false);
            if (conn == null) {
                Object[] args = new Object[] {""};
                String format = getResource().getString(ERR_MSG_NOTCONNECTED);
                String err_msg = MessageFormat.format(format, args);
                ph.put("error",err_msg);
            } else {
                // conn is reassigned above and so is not final; this final copy is what the
                // anonymous result handler uses for the nested getFirstDashboardId queries on the
                // same connection.
                final Connection _conn = conn;

                // Both vectors are final so the handler can fill them: resVec gets one map per
                // shown row, temp_v gets the first, last and total row numbers.
                final Vector resVec = new Vector();
                final Vector temp_v = new Vector();
                final String searchName = getStringParameterValue(HV_SEARCH_NAME, "", 0);

                ph.put(HV_SEARCH_NAME, searchName);
                
                    StringBuffer sqlStr_buf = new StringBuffer();
                
                    sqlStr_buf.append("SELECT SLIDE_SHOW_ID, SLIDE_SHOW_NAME ");
                    sqlStr_buf.append(" FROM SI_SLIDESHOWS_V ");
                    // Rows are limited to the session user and enterprise; both values must be
                    // present in the session, else toString() throws NullPointerException, which
                    // the catch below logs.
                    sqlStr_buf.append(" WHERE USER_ID = ").append(getSession().getValue("userid").toString());
                    sqlStr_buf.append(" AND ENTERPRISE_ID = ").append(getSession().getValue("enterpriseid").toString());
                
                    // An empty search adds no filter; otherwise the text, passed through
                    // SQLHelper.stringQuote, is matched case-insensitively with LIKE.
                    sqlStr_buf.append(searchName.length() == 0 ? "" : 
    		            " AND UPPER(SLIDE_SHOW_NAME) LIKE UPPER('" + SQLHelper.stringQuote(searchName) + "')");
                
                    sqlStr_buf.append(" ORDER BY CREATION_DATE DESC");
                    String sqlStr = sqlStr_buf.toString();

                    Logger.debug(CLASS_ID, "rolling dashboardlist sqlStr: " + sqlStr, null);
                    
                  // Copies the tick states posted for the previous page's rows into ref<n> keys
                  // before the rows are built, so gettemp can mark them checked.
                  ph=put_in_hash(ph);
               
                   
                    SQLHelper.executeQuery(conn, sqlStr, new ResultHandler() {
                        public void handle(ResultSet rs) throws SQLException {
                            // s counts every row of the result, f and l hold the first and last
                            // row numbers that fall on the current page, k records that f has been
                            // set, and i is the page number written into each row.
                            int i=0;
                            int s=0;
                            int f=0;
                            int k=0;
                            int l=0;

                            while(rs.next()) {
                                s++;
                                 
                                // Rows off the current page are still counted in s, so total
                                // covers the whole result.
                                if(scroller.next()){
                                    // remember the first row number shown on this page
                                    if(k==0) {
                                        f=s;
                                        k=1;
                                    }
                                    final HashMap map = new HashMap();
                                    map.put("num",new Integer(s).toString());
                                    // Gives "checked" when ref<s> was set by put_in_hash, so a row
                                    // 12 ticked on the posted form stays ticked when redrawn.
                                    map.put("checkflag",gettemp(s));
                                    map.put(HV_ROLL_ID,rs.getString(1));
                                    map.put(HV_ROLL_NAME,rs.getString(2));

                                    // Runs a second query for each shown row while the outer
                                    // result set is still open on the same connection.
                                    final String first_dbd = Dashnavigrolling.this.getFirstDashboardId(_conn,rs.getString(1));
                                    // An empty string means the slide show has no assigned
                                    // dashboard; only one of hasdashboard and nodashboard is set
                                    // to a map, the other to null.
                                    if (first_dbd != null && !first_dbd.equals("")){
                                        HashMap hp = new HashMap();
                                        hp.put("dashboardid",first_dbd);
                                        hp.put(HV_ROLL_ID,rs.getString(1));
                                        
                                        applyUniqueId(hp);
                                        addLabelNames(hp);
                                        
                                        map.put("hasdashboard",hp);
                                        map.put("nodashboard",null);
                                    }else{
                                        map.put("hasdashboard",null);
                                        HashMap hp=new HashMap();
                                        addLabelNames(hp);
                                        map.put("nodashboard",hp);
                                    } 
                                    // The page number is the row number divided by ten, rounded
                                    // up: row 20 gives 2, row 21 gives 3, row 7 gives 1.
                                    if(s%10== 0){
                                        i=s/10;                                    
                                    }else{
                                        i=s/10+1;
                                    }
                                   
                                    map.put("page", i+"");                        
                                    applyUniqueId(map);
                                    Dashnavigrolling.this.triggerRowColor(map);
                                    resVec.addElement(map);
                                    l=s;
                                }
                            }
                            // Written even when no row matched, in which case all three values are
                            // "0".
                            temp_v.addElement(f+"");
                            temp_v.addElement(l+"");
                            temp_v.addElement(s+"");
                        }
                    });   

                    HashMap res[] = new HashMap[resVec.size()];
                    resVec.copyInto(res);                             
                    ph.put("dashboard", res);                               
                // The three entries exist only after the handler has run to its end; put_in_hash
                // reads request parameters with the same names initnum and finalnum.
                if(temp_v.size()==3){
                    ph.put("total",temp_v.get(2));
                    ph.put("initnum",temp_v.get(0));
                    ph.put("finalnum",temp_v.get(1));
                }                 
                // Adds the scroller's paging placeholders after the rows are in place.
                scroller.apply(ph);                
            }

            } catch (Exception ex) {
                // Errors are only logged, so the page is still returned with whatever placeholders
                // were set before the failure.
                String msg_txt = ex.getMessage();
                Logger.error(CLASS_ID, "Exception: " + msg_txt, null);
                } finally {
                    returnConnection(conn);        
            }        
        return ph;
    }

    /**
     * Validate form contents
     * @return HashMap containing placeholders
     */
    HashMap validateFormData() {
        BaseFormProcessor.SessionHelper session = getSessionData();
      
        // A value of "produce" redraws the list without deleting anything.
        String action = getStringParameterValue("submit_flag");

        if ("produce".equals(action)) {
            producePageData();
            return session;
        }
	     String dtch[]=null;
	   
            HashMap ph = null;
            // Records this request's tick states in the session data as ref<n> keys, which the
            // collection below reads.
            ph = put_in_hash(session);
                
            // With a total, the ids come from ref1 up to ref<total>, skipping unset keys; a
            // non-numeric total throws NumberFormatException out of this method. Without a total,
            // the values of the delete parameter are used as they stand.
            String tot=getStringParameterValue("total");
	    if (tot!=null && !tot.equals("")) { 
             
	          int tot1=Integer.parseInt(tot);

	         Vector temp=new Vector();

	         for(int i=1;i<=tot1;i++)
	          {
		    if(ph.get("ref"+i)!=null)
			 temp.add((String)ph.get("ref"+i));
		  } 
		 dtch=new String[temp.size()];
		 for(int j=0;j<temp.size();j++) 
		       dtch[j]=(String)temp.get(j);
	    
	    }
	    else 
		    dtch=getStringParameterValues("delete");

            Connection conn = null;
            CallableStatement stmt= null;

            boolean bSuccess = true;
            int iCount=0;
            // With no ids at all nothing is deleted and the method returns null.
            if(dtch != null){

                try {
                    conn = getDefaultConnection(CLASS_ID, false);
                    if (conn == null) {
                        Object[] args = new Object[] {""};
                        String format = getResource().getString(ERR_MSG_NOTCONNECTED);
                        String err_msg = MessageFormat.format(format, args);
                        ph.put("error",err_msg);
                        return ph;
                        }
                        // One callable statement is prepared once and rebound for every id inside
                        // deleteRollingGroup.
                        stmt= conn.prepareCall(Dashboardedit.prepareSQLQuery(Dashboardrollingedit.si_relationships, Dashboardrollingedit.PROCESS_ROLLING_DASHBOARDS)); 
                        
                        for(int i=0;i < dtch.length;i++){
                            // The non-short-circuit &= still calls deleteRollingGroup for every id
                            // after a failure, but a single false rolls back the whole batch;
                            // iCount counts attempts, not successes.
                            bSuccess &= deleteRollingGroup(conn, dtch[i],stmt);
                            iCount++;
                        }
                }catch(Exception ex){
                        bSuccess = false;
                        String msg_txt = ex.getMessage();
                        Logger.error(CLASS_ID, "Exception: " + msg_txt, null);
                } finally {                    
                    try {
                    if (conn != null) {
                        // All deletes are committed together or rolled back together; an error
                        // during commit or rollback is only logged.
                        if(bSuccess) {
                            Logger.debug(CLASS_ID+"????? ", "commited", null);
                            conn.commit(); 
                        } else {
                            Logger.debug(CLASS_ID+"????? ", "rolled back", null);
                            conn.rollback(); 
                        }
                    }
                    } catch(SQLException e1) {
                        Logger.debug(CLASS_ID+"sql exception: ", e1.toString(), null);
                    }
                    
                    SQLHelper.closeStatement(stmt);
                    returnConnection(conn);                        
                }
                // On failure the error message goes back with the placeholders and the success
                // flag is not set.
                if(!bSuccess) {
                    ph.put("error", getResource().getString("delete_error"));
                    return ph;
                }
                if(bSuccess && iCount > 0) {
                    // Read and cleared by the next producePageData, which then shows the
                    // delete_success message.
                    getSession().putValue("deletesuccess", "true");
                }           
            }   

        return null;
    }
      
    /**
     * Returns "checked" or an empty string for row y, based on the ref<y> key in the session data.
     */
    String gettemp(int y){
        String temp="";
        BaseFormProcessor.SessionHelper session = getSessionData();        
        temp=getflag(session,y);        
        return temp;
    }

	   
     
    /**
     * Without an initnum parameter the map is returned unchanged. Otherwise, for each row number
     * from initnum to finalnum, it sets ref<n> to the first value of parameter delete<n>, or to
     * null when that box was not posted. With initnum 11 and finalnum 20, keys ref11 to ref20 are
     * rewritten, clearing ticks removed on that page, while keys outside the range keep their
     * values.
     */
    HashMap put_in_hash(HashMap ph) {
        String inum[]=getStringParameterValues("initnum");
        if(inum ==null) { 
             return ph;
        } else {    
            int initnum=Integer.parseInt(inum[0]);
            String fnum[]=getStringParameterValues("finalnum");
            int finalnum=Integer.parseInt(fnum[0]);
        
            for(int i=initnum;i<=finalnum;i++) {    
                String dtch2=null;		  
                String flag_st[]=getStringParameterValues("delete"+i);
                if(flag_st != null) {
                   dtch2=flag_st[0];
                   ph.put("ref"+i,dtch2);
                }else{
                   ph.put("ref"+i,null);
               }
            }
            return ph;
        } 
    }
       
    /**
     * Any non-null ref<u> value counts as ticked, whatever its content.
     */
    String getflag(HashMap ph, int u) {
        String res="";
        if(ph.get("ref"+new Integer(u).toString())!=null)
            res="checked";
        return res;
    }  
    
    /**
     * Retrieve the first dashboard belonging to a roll id
     * 
     * 
     * @param conn
     * @param rollId
     * @return String dashboard id
     */
    
    String getFirstDashboardId(Connection conn,final String rollId) {
        try {
    	    		
        // Final so the anonymous handler can append to it; it stays empty when the slide show has
        // no assigned dashboards, and the method then returns "".
        final StringBuffer strBuf = new StringBuffer();            
        
        StringBuffer sqlStr_buf = new StringBuffer();        	  
        sqlStr_buf.append("SELECT DASHBOARD_ID ");
        sqlStr_buf.append(" FROM SI_ASSIGNED_SLIDE_SHOWS_V ");
        sqlStr_buf.append(" WHERE SLIDE_SHOW_ID = ").append(rollId); 
        sqlStr_buf.append(" AND USER_ID = ").append(getSession().getValue("userid").toString());
        sqlStr_buf.append(" AND ENTERPRISE_ID = ").append(getSession().getValue("enterpriseid").toString());  
        // Ordering by DISPLAY_ORDER makes the first row the first dashboard in display order; the
        // handler keeps only that row's value and reads past the rest.
        sqlStr_buf.append(" ORDER BY DISPLAY_ORDER");
        
        String sqlStr = sqlStr_buf.toString();

        Logger.debug(CLASS_ID, "get First Dashboard Id sql: " + sqlStr, null);
        
        SQLHelper.executeQuery(conn, sqlStr, new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
                int i=0;

                while(rs.next()) {
                    if(i==0) {
                        strBuf.append(rs.getString(1));
                    }
                    i++;  
                }
           }
        });
        
        Logger.debug(CLASS_ID, "getFirstDashboardId return: " + strBuf, null);
        return new String(strBuf);        
        } catch (Throwable t) {
            // Rethrows any failure unwrapped and without a throws clause; the throw keyword here
            // only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }    //end of GetFirstDashboardId

    /**
     * Binds the DELETE action, enterprise id, user id and roll id as integers, plus three empty
     * strings, then reads output parameter 8 as a result code: 0 gives true, anything else gives
     * false. A non-numeric id or any SQL error is logged and also gives false, leaving commit or
     * rollback to the caller.
     */
    private boolean deleteRollingGroup(Connection conn, String strRollId, CallableStatement stmt) {
        boolean bOccur = true;

        Logger.debug(CLASS_ID, " deleteDashboard: " + strRollId, null);
        String entId = getSession().getValue("enterpriseid").toString();
        String strUserId = getSession().getValue("userid").toString();

        try {
            stmt.setString(1, "DELETE");
            stmt.setInt(2, Integer.valueOf(entId).intValue());
            stmt.setInt(3, Integer.valueOf(strUserId).intValue());
            stmt.setInt(4, Integer.valueOf(strRollId).intValue());
            stmt.setString(5, "");
            stmt.setString(6, "");
            stmt.setString(7, "");

            stmt.registerOutParameter(8, Types.INTEGER);
            stmt.registerOutParameter(9, Types.VARCHAR);
            stmt.execute();
            int iResult = stmt.getInt(8);
            if(iResult == 0) {
                bOccur = true;
            } else {
                bOccur =  false;
            }
            
        } catch(Exception sqlE) {
            bOccur =false;
            Logger.error(CLASS_ID, "Exception: " + sqlE, sqlE);            
        }
        Logger.debug(CLASS_ID, " deleteRollingGroup return: " + bOccur, null);
        return bOccur;        
    }//end of deleteRollingGroup

    /**
     * @see BaseFormProcessor
     */
    String getTemplateName() {
        return "dashboard_manage_rolling.htmp";
    }
    
    /**
     * @see BaseFormProcessor
     */
    String getSubmitPage() {
        // Appends a Math.random() value so each returned URL differs.
        return "Dashnavigrolling?random="+Math.random();
    }
    
    /**
     * @see BaseFormProcessor
     */
    String getCancelPage() {
        return "Dashboardview";
    }

    /**
     * @see BaseFormProcessor
     */    
    protected Object[] getAllowences() {
        return Dashnavig.ALLOWED_RESPS;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the call site infer T as an unchecked type, so a checked
        // exception passes through without being declared or wrapped.
        throw (T) thrown;
    }

    /**
     * Nine SQL type and direction pairs, in the same order and with the same types as the nine
     * parameters that deleteRollingGroup binds.
     */
    private int[][] si_relationship_types = {
                {Types.VARCHAR, IN},  // VARCHAR
                {Types.INTEGER, IN},  // INTEGER
                {Types.INTEGER, IN},  // INTEGER
                {Types.INTEGER, INOUT},  // INTEGER
                {Types.VARCHAR, IN},  //VARCHAR
                {Types.VARCHAR, IN},  //VARCHAR
                {Types.VARCHAR, IN},  //VARCHAR           
                {Types.INTEGER, INOUT},  // INTEGER
                {Types.VARCHAR, INOUT}  //VARCHAR           
            };

    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;
}
