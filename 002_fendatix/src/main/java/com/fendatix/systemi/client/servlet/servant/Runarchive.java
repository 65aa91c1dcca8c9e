/*
 * Drives an archiving run through a popup page that reloads itself. Each request picks a stage
 * from its init_id and thread_id parameters and from session keys ending in that init_id. The
 * first request stamps an init_id, stores the form's filters in the session and starts a
 * GetArchiveNum thread. Later requests wait until the session holds a record count or an error,
 * then start an Archiveclient thread and mark its key in the session. While that key remains, each
 * request reads current_count from si_metric_archive_progress to draw a 200-unit progress bar; an
 * error key or the key's removal ends polling.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

 /**
  * Purpose: To allow archiving process to run.
  */

public class Runarchive extends BaseFormProcessor{

  public static final String CLASS_ID = "Runarchive";

  /**
   * Only the MANAGE_COMPANIES responsibility is allowed, and getAllowences hands this array to the
   * base class.
   */
  final static Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };
  protected Object[] getAllowences() {
    return ALLOWED_RESPS;
  }

  public Runarchive() {
    setPopup(true);
  }

  /**
   * Builds the template data for one poll. The stages below are tried in order, so a request falls
   * into the first one whose parameters and session keys match. Every value pair set for prog and
   * left adds up to 200, and each error path clears Refresh.
   */
  HashMap producePageData(){

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    int i=0,total=0,complete = 0,prog;
    int ccol = 0,cmaxcs=0, totalColumns=0,max=20;
    long row_offset=0;
    String mt = null;
    String mn = null;
    String thread = null;
    Object lock = null;
    Object cmax =null;
    Controller controller = ((Dispatcher)servlet).getController();

    // These defaults are written first so that each stage only overrides the keys it needs.
    HashMap fd = getSessionData();
    fd.put("error","");
    fd.put("Refresh","Refresh");
    fd.put("archive_result","");
    fd.put("init_id","");
    fd.put("thread_id","");
    try{

      HttpSession session = getSession();

      String init_id = getStringParameterValue("init_id");
      String thread_id = getStringParameterValue("thread_id");
            
      if(!(init_id == null))
        fd.put("init_id",init_id);

      if(!(thread_id == null))
        fd.put("thread_id",thread_id);



      // No init_id means a new run. The current time in milliseconds becomes the init_id that ties
      // every later poll and session key to this run.
      if (getStringParameterValue("init_id") == null){

        Date date = new Date(); 

        fd.put("Archiving_status",getResource().getString("initial"));
        fd.put("start_time",""+date);

        init_id = ""+date.getTime();

        String metric_name = getStringParameterValue("metric_name");
        Logger.debug(CLASS_ID,"Initial stage... to calculate total records for"+" metric name="+metric_name,null);

        fd.put("total","");
        fd.put("complete","");
        fd.put("psign","");
        fd.put("percentage","");

        fd.put("init_id",init_id); //to identify different request

        fd.put("prog","1");
        fd.put("left","199");

        fd.put("progcolor",getResource().getString("init_color"));
        fd.put("Refresh","Refresh");

        try{

        // A non-numeric refresh_sec resource ends the request at once with an error and an empty
        // Refresh, before any session key or thread is created.
        int refreshSec = Integer.parseInt(getResource().getString("refresh_sec"));
        fd.put("freq",""+refreshSec);

        }catch(Exception e){

           Logger.error(CLASS_ID,"no valid refresh second",null);
           fd.put("archive_result","error");
           fd.put("Refresh","");
           fd.put(":error_encode",getResource().getString("invalid_refresh"));

           return fd;
        }

        // This marker is stored before the count thread starts; later stages look up other keys
        // that end in the same init_id.
        session.putValue("archive_init_"+init_id,init_id);




        conn = getDefaultConnection(CLASS_ID, false);
     
        String entid;
        // "All" is passed on as is and turned into -1 by putparatosession. Any other enterprise
        // name is mapped to an id through Getarchive.getEntid on this connection, which the
        // finally block returns.
        if (getStringParameterValue("ent_name").equals("All"))
          entid = "All";
        else
          entid = Getarchive.getEntid(conn,getStringParameterValue("ent_name"));



        // The filters go into the session here because the archiving stage later reads them back
        // by init_id from the session, not from the request.
        putparatosession(session,init_id,req,entid);


        GetArchiveNum gan = new GetArchiveNum(controller,init_id,session);
        new Thread(gan).start();

        
      }

      else if(session.getValue("archive_init_record_"+init_id) == null && session.getValue("archive"+init_id+"error") == null){//still initializing, counting the record
        // Counting is still under way: there is neither a record count nor an error key for this
        // init_id yet.
        Logger.debug(CLASS_ID,"initializing stage... init_id="+init_id,null);

        fd.put("archive_result","");
        fd.put("total","");
        fd.put("complete","");

        
        // The bar creeps forward by 2 per poll until it reaches 199. The time label is the poll
        // count times refresh_sec: prog 5 gives pro 7 and (7+1)/2 = 4 polls, which with
        // refresh_sec 15 is 60 seconds, shown as "1 min 0 sec".
        if (Integer.parseInt(getStringParameterValue("prog")) < 199){
          int pro = Integer.parseInt(getStringParameterValue("prog"))+2;
          int lef = Integer.parseInt(getStringParameterValue("left"))-2;

          int refresh_sec = Integer.parseInt(getResource().getString("refresh_sec"));
    
          int time = ((pro+1)/2) * refresh_sec;
          int sec = time % 60;
          int min = time / 60;
          fd.put("prog",""+pro);
          fd.put("left",""+lef);
          fd.put("percentage",""+min +" min "+sec+" sec");
          fd.put("psign","");

        }
        else{
        fd.put("prog","199");
        fd.put("left","1");
        fd.put("psign","");
        }
        
      }

      else if(getStringParameterValue("thread_id").equals("") && !getStringParameterValue("thread_id").equals(init_id)
          && session.getValue("archive"+init_id+"error")==null){

          // Reached once the record count exists and no thread_id has been issued yet. Every run
          // parameter is parsed back from the session, so a missing key or a non-numeric value
          // throws and lands in the outer catch.
          String record_string = (String)session.getValue("archive_init_record_"+init_id);

          Logger.debug(CLASS_ID," Archiving stage... archive_record= "+record_string,null);
            
          fd.put("total",record_string);
          fd.put("complete","0");

          int period = Integer.parseInt((String)session.getValue("archive_period_"+init_id));
          int range = Integer.parseInt((String)session.getValue("new_archiveInterval_"+init_id));
          int enterpriseId = Integer.parseInt((String)session.getValue("enterprise_id_"+init_id));
          int applicationId = Integer.parseInt((String)session.getValue("application_id_"+init_id));
          int groupId  = Integer.parseInt((String)session.getValue("metric_group_id_"+init_id));
          int category = Integer.parseInt((String)session.getValue("metric_category_"+init_id));
          String metricName = (String)session.getValue("metric_name_"+init_id);
          String tableSpace = (String)session.getValue("table_space_"+init_id);
          long progress_id = Long.parseLong((String)session.getValue("archive_progress_id_"+init_id));
          Logger.debug(CLASS_ID," Archiving stage... archive_progress_id= "+progress_id,null);

          Logger.debug(CLASS_ID,"metric_name= "+ metricName + " and table_space= "+tableSpace,null); 
       
          
          Logger.debug(CLASS_ID,"a new thread initialized to handle request, thread_id="+init_id,null);
          // Returning init_id as thread_id sends the next poll that carries it past this branch
          // into the monitoring stage, so that poll does not start another Archiveclient.
          fd.put("thread_id",init_id);
 

          fd.put("prog","1");
          fd.put("left","199");
          fd.put("Refresh","Refresh");
          fd.put("Archiving_status",getResource().getString("archive"));
          
          // This session key marks the archive thread as running, and the monitoring stage treats
          // its absence as finished. The same key name and the session are passed to
          // Archiveclient.
          session.putValue("archive"+init_id,"archive"+init_id);

          Archiveclient am = new Archiveclient(controller,period,range,enterpriseId,applicationId,groupId,category,metricName,tableSpace,"archive"+init_id,progress_id,session);
          new Thread(am).start();
 

      }
      else{//still archiveing...
        // Monitoring stage. The outcome depends on whether the thread's session key still exists
        // and whether an error key has been set.
        Logger.debug(CLASS_ID,"thread_id="+getStringParameterValue("thread_id"),null);

        thread = (String)session.getValue("archive"+getStringParameterValue("thread_id"));

        Logger.debug(CLASS_ID,"archive thread is = "+thread,null);

       String progress_id = (String)session.getValue("archive_progress_id_"+init_id);

        if(session.getValue("archive"+getStringParameterValue("thread_id")) != null && (session.getValue("archive"+init_id+"error") == null)){

          Logger.debug(CLASS_ID,"still contain this thread_id... still archiving...",null);

          fd.put("archive_result","");
          fd.put("thread_id",getStringParameterValue("thread_id"));

          conn = getDefaultConnection(CLASS_ID, false);

          // The progress row picked by the run's progress_id supplies current_count, which is
          // compared against the stored total below.
          mt =" select current_count from"
            +" si_metric_archive_progress"
            +" where progress_id = "+progress_id;

          stmt = conn.createStatement();

          rs = stmt.executeQuery(mt);
          
          if (rs.next()){
             Logger.debug(CLASS_ID," the count record in SI_METRIC_ARCHIVE_PROGRESS table is = "+rs.getLong(1),null);

          complete = rs.getInt(1);
          }
          else{

             
            // A missing progress row is reported as archive_error and stops polling.
            Logger.error(CLASS_ID,"no record when execute sql query="+mt,null);

            fd.put("error",getResource().getString("archive_error"));
            fd.put("archive_result","error");
            
            String crit = getResource().getString("archive_error");
            while (!(crit.indexOf("'") == -1)) {
              crit = crit.replace('\'', ' ');
            }
            fd.put(":error_encode",crit);
            fd.put("Refresh","");
            return fd;


          }

          fd.put("complete",""+complete);

      
          String num =(String)session.getValue("archive_init_record_"+init_id);
          total = Integer.parseInt(num);
          
          

          if (Integer.parseInt(getStringParameterValue("prog")) < 199){

            int mark = 0;
            int letter = 0;
            // This prog value is the one already in fd, not the request parameter. If it is past
            // 197 while the database still reports zero, complete becomes total-1 so that the bar
            // shows nearly full rather than empty.
            String cou = (String)fd.get("prog");
            if(!cou.equals("") && Integer.parseInt(cou) > 197 && complete == 0)
              complete = total-1;


            // Whole-number percentage of total, scaled to the 200-unit bar. Complete 30 of total
            // 120 gives completion 25, gnum 50, rnum 150 and percent 25; at 100 or more the bar
            // stops at 199/1. A total of 0 throws ArithmeticException, which the outer catch
            // reports as an error.
            int completion = (complete*100)/total;

            int gnum=0,rnum=0;

            if (completion >= 100){
              gnum = 199;
              rnum = 1;
            }
            else{
               gnum = 2 * completion;
               rnum = 200 - gnum;
            }

            
            int percent = (gnum*100)/(gnum+rnum);

        
            fd.put("prog",""+gnum);
            fd.put("left",""+rnum);
            fd.put("percentage",""+percent);
            fd.put("psign","%");

            fd.put("progcolor",getResource().getString("archive_color"));

          }
          else{
            // Once prog reaches 199, the bar is pinned at 99 percent until the thread key
            // disappears.
            fd.put("prog","199");
            fd.put("left","1");
            fd.put("percentage","99");

            fd.put("progcolor",getResource().getString("archive_color"));

          }
        
        }
        else if(session.getValue("archive"+init_id+"error")!=null){
          // Known error codes are mapped to resource messages, and any other value is shown as it
          // stands. In each case apostrophes become spaces in the :error_encode copy; replace
          // clears them all in one pass, so each while loop runs at most once.
          String value = (String)session.getValue("archive"+init_id+"error");

          Logger.debug(CLASS_ID," there is an error :"+value,null);

          fd.put("Refresh","");
          fd.put("archive_result","error");
          if(value.equals("zero")){
            fd.put("error",getResource().getString("record_zero"));
            String cri = getResource().getString("record_zero");          
            while (!(cri.indexOf("'") == -1)) {
              cri = cri.replace('\'', ' ');
            }
            fd.put(":error_encode",cri);
          }
          else if(value.equals("sum_err")){
            fd.put("error",getResource().getString("sum_err"));
            String cri = getResource().getString("sum_err");          
            while (!(cri.indexOf("'") == -1)) {
              cri = cri.replace('\'', ' ');
            }
            fd.put(":error_encode",cri);
          }
          else if(value.equals("progress_id_err")){
            fd.put("error",getResource().getString("progress_id_err"));
            String cri = getResource().getString("progress_id_err");          
            while (!(cri.indexOf("'") == -1)) {
              cri = cri.replace('\'', ' ');
            }
            fd.put(":error_encode",cri);
          }
          else{
            fd.put("error",value);

            String cri = value;
            while (!(cri.indexOf("'") == -1)) {
              cri = cri.replace('\'', ' ');
            }
            fd.put(":error_encode",cri);
          }



        }
       
        else if(session.getValue("archive"+getStringParameterValue("thread_id")) == null){

          // The thread key is gone and there is no error key, so the run is reported as finished
          // and the bar is reset to empty.
          Logger.debug(CLASS_ID,"does not contain this thread_id",null);
          
          fd.put("archive_result","finish");

          fd.put("thread_id",getStringParameterValue("thread_id"));
          fd.put("prog","0");
          fd.put("left","200");
          fd.put("percentage","0");
        }
      }

      

    }
    catch(Exception e){
      // Any exception in the stages above, including parse failures, ends polling with an error. A
      // null message falls back to the archive_error resource.
      Logger.error(CLASS_ID,"Exception :"+e.getMessage(),null);
      fd.put("Refresh","");
      fd.put("error",e.getMessage());
      fd.put("archive_result","error");
            String cri = e.getMessage();
            if(cri == null)
               cri = getResource().getString("archive_error");
            while (!(cri.indexOf("'") == -1)) {
              cri = cri.replace('\'', ' ');
            }
            fd.put(":error_encode",cri);
    }
    finally {
     Logger.debug(CLASS_ID,"finish this request",null);
        // The statement and result set are closed before the connection is returned.
        if (stmt != null || rs != null){
          try{
            stmt.close();
            rs.close();
          }catch(Exception e){Logger.error(CLASS_ID," stmt, rs close error : "+e.getMessage(),null);}
        }
        // The connection is returned only if one was opened, which happens in the initial and
        // monitoring stages.
        if (conn != null) returnConnection(conn);
    }
  
    return fd;

    
  }

  
  /**
   * Returns the session data unchanged; no form checks are applied.
   */
  HashMap validateFormData() {

    HashMap fd = getSessionData();

    
    return fd;

   

  }
  String getTemplateName() {
    return "sysadmin_archive_progress_template.htm";
  }

  String getSubmitPage() {
    return "";
  }

  String getCancelPage() {
    return "Getsysadmin";
  }
    
  protected boolean needUniqueId() {
    return true; // needed on this page
  }

  /**
   * Copies the run filters from the request into the session as strings under keys of the form
   * name_initId. An empty archive_period or new_archiveInterval becomes -1, as does "All" for
   * enterprise, application, metric group and category, so that the archiving stage can parse each
   * value back as an int. Non-numeric input throws NumberFormatException to the caller's catch.
   */
  void putparatosession(HttpSession session, String init_id, HttpServletRequest request, String entid)
  {

      int period=0,range=0,enterpriseId=0,applicationId=0,groupId=0,category=0;
      String metricName="",tableSpace="";

      if(!(getStringParameterValue("archive_period").equals(""))){
        period = Integer.parseInt(getStringParameterValue("archive_period"));
      }
      else {
       period = -1;
      }
              
      session.putValue("archive_period"+"_"+init_id,""+period);

      Logger.debug(CLASS_ID," archive_period="+period,null);

      if(!(getStringParameterValue("new_archiveInterval").equals(""))){   
        range = Integer.parseInt(getStringParameterValue("new_archiveInterval")); 
      }
      else{
        range = -1;
       }
      session.putValue("new_archiveInterval"+"_"+init_id,""+range);

      Logger.debug(CLASS_ID," new_archiveInterval="+range,null);

              
      if(entid.equals("All")){
        enterpriseId = -1; 
      }
      else{
        enterpriseId = Integer.parseInt(entid);
      }
      session.putValue("enterprise_id"+"_"+init_id,""+enterpriseId);

      if(getStringParameterValue("application_id").equals("All")){
        applicationId = -1;
      }
      else{
        applicationId = Integer.parseInt(getStringParameterValue("application_id"));
      }

      session.putValue("application_id"+"_"+init_id,""+applicationId);

      Logger.debug(CLASS_ID," application_id="+applicationId,null);

      if(getStringParameterValue("metric_group_id").equals("All")){
        groupId = -1;
      }
      else{
        groupId  = Integer.parseInt(getStringParameterValue("metric_group_id"));
      }
      session.putValue("metric_group_id"+"_"+init_id,""+groupId);

      Logger.debug(CLASS_ID," metric_group_id="+groupId,null);

      if(getStringParameterValue("metric_category").equals("All")){
        category = -1;
      }
      else{
        category = Integer.parseInt(getStringParameterValue("metric_category"));
      }
      session.putValue("metric_category"+"_"+init_id,""+category);

      Logger.debug(CLASS_ID," metric_category="+category,null);

      // metric_name and ts_name are URL-decoded before they are stored, so the archiving stage
      // receives them already decoded.
      metricName = HttpUtils.urlDecode(getStringParameterValue("metric_name"));
      tableSpace = HttpUtils.urlDecode(getStringParameterValue("ts_name"));

      Logger.debug(CLASS_ID," metric_name="+metricName,null);
      Logger.debug(CLASS_ID," table_space="+tableSpace,null);

      session.putValue("metric_name"+"_"+init_id,metricName);
      session.putValue("table_space"+"_"+init_id,tableSpace);

    }

}
