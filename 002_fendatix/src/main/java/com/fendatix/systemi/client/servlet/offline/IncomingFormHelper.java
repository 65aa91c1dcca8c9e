/*
 * Downloads assignment forms on a background daemon thread into a per-user incoming directory for
 * offline work. Callers queue lists of comma-separated task strings with addDownloadTasks. The
 * thread started by start takes each list from the queue and, for every task, builds a URL from a
 * MessageFormat pattern and saves the body under the assignment id. It then fetches column
 * metadata over SOAP and writes it with FormInfo.writeFormInfo, and reports status over SOAP,
 * deleting the files when that call does not return true. tasksSet holds the tasks still pending
 * so isAssignInQueue can answer.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.SoapHelper;
import com.fendatix.systemi.client.servlet.SoapHelper.Parameter;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.util.LockedQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class IncomingFormHelper implements Constants, Runnable{

    File incomeDir;
    String urlPattern;
    LockedQueue tasksQueue;
    Status status;
    /**
     * Every queued task string that has not yet been processed. It is locked on itself in
     * addDownloadTasks and isAssignInQueue.
     */
    HashSet tasksSet;
    /**
     * Despite its name, run keeps looping while this is true. start sets it and stop clears it.
     */
    private boolean stop;
    private Thread formGrabber;

    private static final String CLASS_ID="IncomingFormHelper";

    /**
     * Throws RuntimeException when the incoming directory cannot be created or GETFORM_URL_PATTERN
     * is not set, so any constructed instance has both.
     */
    public IncomingFormHelper(OfflineBaseFormProcessor formProcessor, Status status) {
        String hostName = formProcessor.getProperty("HOST", null);// e.g. localhost
        String port = formProcessor.getProperty("PORT", "80");// default port is 80
        String userName = formProcessor.getProperty("USER_NAME", null);
        String enterprise= formProcessor.getProperty("ENTERPRISE", null);
        // For example, USER_NAME user1, ENTERPRISE ent1, HOST localhost and the default port give
        // "user1_ent1_localhost_80". An unset property appears as "null" in the name.
        String fileName= new StringBuffer().append(userName).append("_").append(enterprise).append("_").append(hostName).append("_").append(port).toString();
        String storPath = formProcessor.getProperty("OFFLINECONTENT_STORAGE", null);
        incomeDir = new File(storPath, fileName+File.separator+"incoming");
        if (!incomeDir.exists()) {
            if(!incomeDir.mkdirs()) {
              Logger.error(CLASS_ID, "Can't create directory "+incomeDir+". Offline work impossible.", null);
              throw new RuntimeException("Invalid configuration, offline storage");
            }
        }

        urlPattern = formProcessor.getProperty("GETFORM_URL_PATTERN", null);
        if (urlPattern==null)
          throw new RuntimeException("Invalid configuration, URL pattern");

        tasksQueue = new LockedQueue();
        this.status = status;
        tasksSet = new HashSet();
    }

    /**
     * The strings go into tasksSet before the list is queued, so isAssignInQueue sees them at
     * once. The whole list becomes one queue entry, handled in one pass of downloadForms.
     */
    public void addDownloadTasks(List mappings) {
        synchronized(tasksSet) {
            tasksSet.addAll(mappings);
        }
        tasksQueue.add(mappings);
    }

    /**
     * The flag is checked only between passes; stop also interrupts the thread.
     */
    public void run() {
        while (stop) {
            downloadForms();
        }
    }

    protected synchronized void downloadForms() {
        // A null or empty list means there is nothing to download in this pass.
        List tasks= (List)tasksQueue.get(0L);
        if (tasks!=null && tasks.size()>0) {
        Iterator mappings = tasks.iterator();

            while (mappings.hasNext()) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                String mapping= (String) mappings.next();
                Logger.debug(CLASS_ID,"task before parsing :"+mapping,null);
                // Task layout example: "12,34,a,5,67,NEW,Title, x" gives 12, 34, "a", 5, 67, "NEW"
                // and "Title, x". Slots 0, 1, 3 and 4 are Longs, and the title keeps any commas it
                // contains.
                StringTokenizer tokenizer= new StringTokenizer(mapping,",");
                Object tmp[] = new Object[7];

                // A task with fewer than seven tokens leaves the remaining slots null.
                for (int i=0; i<tmp.length && tokenizer.hasMoreTokens(); i++) {

                              switch(i) {
                                 case 0:// assignment ID
                                 case 1:// infolet ID
                                 case 3:
                                 case 4:// process ID
                                                tmp[i] = new Long(tokenizer.nextToken());
                                                break;
                                 case 6:// assignment title, the rest of the task
                                                // An empty delimiter set makes nextToken return the
                                                // rest of the string, starting at the comma after
                                                // token 5. substring(1) drops that comma.
                                                tmp[i] = tokenizer.nextToken("");
                                                if(tmp[i] != null) tmp[i]=((String)tmp[i]).substring(1);
                                                break;
                                default :
                                                tmp[i] = tokenizer.nextToken();
                             }
                }
                try {
                    Logger.debug(CLASS_ID,"URL pattern: "+urlPattern, null);
                    // The slots fill {0} to {6} of the pattern. MessageFormat formats the Long
                    // slots as numbers, so a plain {0} applies the locale's digit grouping.
                    URL url = new URL(MessageFormat.format(urlPattern, tmp));
                    Logger.debug(CLASS_ID, "Sending download request: "+ url, null);
                    URLConnection connection = url.openConnection();
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    if (status.cookies != null) {
                        SoapHelper.addCookies(connection, status.cookies);
                    }
                    if (status.cookies != null) {
                        SoapHelper.retieveCookies(connection, status.cookies);
                    }
                    String errorCode = "";
                    int httpResp = ((HttpURLConnection)connection).getResponseCode();
                    Logger.debug(CLASS_ID,"Download form Response code :"+ httpResp , null);
                    // On 409 Conflict the response message becomes the error code and no body file
                    // is written. The metadata file below is still written and records that code.
                    if (httpResp == HttpURLConnection.HTTP_CONFLICT) {
                            errorCode = ((HttpURLConnection)connection).getResponseMessage();
                            Logger.error(CLASS_ID, "Download error code :" +errorCode, null);
                    } else {
                            inputStream = connection.getInputStream();
                            // The body is saved under the bare assignment id, e.g. "12", next to
                            // "12.xml".
                            outputStream = new FileOutputStream(new File(incomeDir, tmp[0].toString()));
                            AroundData.copyStream(inputStream, outputStream);
                            outputStream.flush();
                    }

                    FormInfo info = new FormInfo();
                    info.setId(Long.parseLong(tmp[0].toString()));
                    info.setInfoletId(Long.parseLong(tmp[1].toString()));
                    info.setProcID(Long.parseLong(tmp[4].toString()));  // assignment processid
                    info.setName((String)tmp[6]);
                    info.setStatus((String)tmp[5]);
                    info.setError(errorCode);
                    info.setColMetaDataList(getAssigngmentMetaData(status,
                                                                   tmp[1].toString(),
                                                                   tmp[4].toString(), //assignment processid
                                                                   tmp[0].toString()));
                    FormInfo.writeFormInfo(incomeDir,  tmp[0].toString()+".xml", info);

                    // Any reply other than true, including no reply at all, removes the files just
                    // written.
                    boolean procIdEq = setAssignmentStatus(status, tmp[1].toString(),
                                                           tmp[4].toString(),
                                                           tmp[0].toString());
                    if (!procIdEq) {
                        deleteAssignment(tmp[0].toString());
                    }
                } catch (Exception e) {
                      Logger.error(CLASS_ID, "Error in downloading form.", e);
                } finally {
                      // The task leaves tasksSet whether or not it succeeded. Close errors, and
                      // the cases where a stream was never opened, are ignored.
                      tasksSet.remove(mapping);
                      try {
                          inputStream.close();
                      } catch (Exception e) {
                      }
                      try {
                          outputStream.close();
                      } catch (Exception e) {
                      }
                    }
            }
         }
     }

    /**
     * Returns true only if every delete succeeds. The form and its .xml are expected to exist,
     * while the two .dat files are deleted only when present. &= does not short-circuit, so a
     * failed delete still lets the others run.
     */
    public boolean deleteAssignment(String tempname) {
        Logger.debug(CLASS_ID,"Deleting file "+tempname+" in the incoming directory.", null);
        boolean status = true;
        status &= new File(incomeDir, tempname).delete();              // assignment itself
        status &= new File(incomeDir, tempname+".xml").delete();       // metadata
        File datFile = new File(incomeDir, tempname+"_.dat");
        if (datFile.exists()) {
          status &= datFile.delete();
        }
        File mrFile = new File(incomeDir, tempname+"_mr.dat");
        if (mrFile.exists()) {
          status &= mrFile.delete();
        }
        return status;
    }


    /**
     * Moves all four files into the delete directory of status.orh. A .dat file that does not
     * exist makes renameTo return false, so the result is then false even when the rest moved.
     */
    public boolean moveAssignmentToDelete(String tempName) {
        Logger.debug(CLASS_ID,"Moving assignment "+tempName+" to delete directory.", null);
        boolean status = true;
        status &= new File(incomeDir, tempName).renameTo(new File(this.status.orh.deleteDir, tempName));        // assignment
        status &= new File(incomeDir, tempName+".xml").renameTo(new File(this.status.orh.deleteDir, tempName+".xml"));   // metadata
        status &= new File(incomeDir, tempName+"_.dat").renameTo(new File(this.status.orh.deleteDir, tempName+"_.dat"));
        status &= new File(incomeDir, tempName+"_mr.dat").renameTo(new File(this.status.orh.deleteDir, tempName+"_mr.dat"));
        return status;
    }

    public int countAssignments() {
        // A one-element array lets the anonymous filter increment the count. The filter counts
        // every .xml name, one per stored assignment, and the returned name list is not used.
        final int result[]= {0};
        incomeDir.list(new FilenameFilter(){
            public boolean accept(File dir, String name) {
                if (name.endsWith(".xml")) {
                    result[0]++;
                  return true;
                }
                return false;
            }
        });
        return result[0];
    }


    /**
     * The trailing comma keeps id "12" from matching a task that starts "123,".
     */
    public boolean isAssignInQueue(String assignId) {
        synchronized(tasksSet) {
            for (Iterator iter=tasksSet.iterator(); iter.hasNext();) {
                String task = (String)iter.next();
                if (task != null && task.startsWith(assignId+",")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the reply is a Parameter named assignmentStatusResponse whose nested
     * Parameter value reads "true", ignoring case and surrounding spaces.
     */
    boolean setAssignmentStatus(Status status, String formID, String procId, String assignID) {
        boolean result = false;

        Parameter params[] = {
                                new Parameter("infoletID", formID),
                                new Parameter("procID", procId),
                                new Parameter("assignID",assignID)
        };
        Object response = SoapHelper.doSoapCall(status.endPointUrl,
                SoapHelper.createCall("setAssignmentStatus", params, null, null), status.cookies);
        if (response == null) {
            return result;
        } else if (response instanceof Parameter) {
            Parameter parm = (Parameter)response;
            if ("assignmentStatusResponse".equals(parm.name)) {
                if (parm.value instanceof Parameter) {
                        Parameter itemparam = (Parameter)parm.value;
                        if ("true".equalsIgnoreCase(itemparam.value.toString().trim())) {
                           result= true;
                        }
                } else {
                        Logger.debug(CLASS_ID,"Resp "+parm.value, null);
                }
            }
        }
        return result;
    }

    /**
     * Returns null for no reply, a Fault or a reply of an unexpected shape. It returns an empty
     * list when the reply name matches but carries no items. A missing columnSeq or columnType
     * makes Integer.parseInt throw, which reaches the caller.
     */
    private List getAssigngmentMetaData(Status status, String formID, String procId, String assignID) {
        List result = null;

        Parameter params[] = {
                                new Parameter("infoletID", formID),
                                new Parameter("procID", procId),
                                new Parameter("assignID",assignID)
        };

        try {
            Parameter response = (Parameter)SoapHelper.doSoapCall(status.endPointUrl,
                    SoapHelper.createCall("getAssignmentMetadata", params, null, null), status.cookies);
            if (response == null) {
                return result;
            }
            if ("getAssignmentMetadataResponse".equals(response.name)) {
                result = new ArrayList();
                // Several columns arrive as a Parameter array; one column arrives as a single
                // Parameter.
                if (response.value instanceof Parameter[]) {
                    Parameter items[] = (Parameter [])response.value;
                    for (int i = 0; i<  items.length; i++)  {
                        String col_seq = getParamValue((Parameter[])(items[i].value), "columnSeq");
                        String col_name = getParamValue((Parameter[])(items[i].value), "columnName");
                        String col_type = getParamValue((Parameter[])(items[i].value), "columnType");
                        result.add(new FormInfo.ColumnMetaData(Integer.parseInt(col_seq), col_name, Integer.parseInt(col_type)));
                    }
                } else if (response.value instanceof Parameter) {// single response
                    String col_seq = getParamValue((Parameter[])((Parameter)response.value).value, "columnSeq");
                    String col_name = getParamValue((Parameter[])((Parameter)response.value).value, "columnName");
                    String col_type = getParamValue((Parameter[])((Parameter)response.value).value, "columnType");
                    result.add(new FormInfo.ColumnMetaData(Integer.parseInt(col_seq), col_name, Integer.parseInt(col_type)));
                }
            } else if ("Fault".equals(response.name)) {
                    return result;
            }
        } catch(ClassCastException cce) {
             Logger.error(CLASS_ID,"Response pb:",cce);
             result = null;
        }
        return result;
    }

    /**
     * Returns the trimmed string of the first parameter with that name, or null when none matches.
     */
    static String getParamValue(Parameter params[], String paramName) {
         for (int i=0; i<params.length; i++) {
             if (paramName.equals(params[i].name)) {
                 return params[i].value.toString().trim();
             }
         }
         return null;
    }

    /**
     * Must be called before stop, which interrupts the thread created here. The daemon flag keeps
     * the thread from holding the JVM open.
     */
    public void start() {
        stop = true;
        formGrabber = new Thread(this, "OnlineFormLoader");
        formGrabber.setDaemon(true);
        formGrabber.start();
    }

    /**
     * Clears the pending-task set, so isAssignInQueue reports false for everything, then
     * interrupts the grabber thread.
     */
    public void stop() {
        stop = false;
        tasksSet.clear();
        formGrabber.interrupt();
    }

}
