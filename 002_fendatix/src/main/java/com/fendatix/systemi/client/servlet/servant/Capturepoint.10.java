package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.DateConverterImpl;
import com.fendatix.util.HttpUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Capturepoint extends BaseFormProcessor
{
    private String                    TEMPL_ROOT                          = "TEMPLATEROOT";
    /**
     * Same pattern as MetricRunner.CSV_DATE_FORMAT but fixed to Locale.US, so text parts of the
     * date parse the same whatever the default locale is. SimpleDateFormat is not thread-safe, so
     * access to this shared instance is synchronized.
     */
    public static final SimpleDateFormat CAPTURE_INTERNAL_DATE_FORMAT     = new SimpleDateFormat( MetricRunner.CSV_DATE_FORMAT.toPattern(), Locale.US );

    public void put_in_signature(Connection conn, HashMap map, long metric_id)
    {
        boolean bolPart11 = getPart11Flag();

        if (bolPart11)
        {
            map.put("part_11_flag", "Y");
        } else
        {
            map.put("part_11_flag", "N");
        }

        // Signature fields are built only when the map asks for an electronic signature. Under
        // Part 11 both fields are hidden with empty values and signature_section is null.
        // Otherwise a meaning pick-list and a password field are shown, and signature_section is a
        // non-null map.
        if ("Y".equals(map.get("electronic_signature_required"))) {
            HashMap xxsignatureMeaning = new HashMap();
            HashMap hm_gen = new HashMap();

            if (!bolPart11)
            {
            	xxsignatureMeaning.put("pick-list", hm_gen);
            	hm_gen.put("value", addSelect(getSigMeaning(conn), new HashMap(), new HashMap(), 0, 0, false, getResource().getString("select_one")));
            }
            else 
            {
            	xxsignatureMeaning.put("hidden", hm_gen);
            	hm_gen.put("value", "");
            }
            
            hm_gen.put( ".label", getResource().getString("meaning"));
            hm_gen.put("name", "xxsignature_meaning");
            hm_gen.put("col_seq", "999");

            map.put(".xxsignature", Substitutor.substitute("infolet/push_infolet_fields_template.htm", xxsignatureMeaning, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone));

            HashMap xxSigMap = new HashMap();
            HashMap hm_xxSig = new HashMap();

            if (!bolPart11)
            {
            	xxSigMap.put("password", hm_xxSig);
            }
            else
            {
            	xxSigMap.put("hidden", hm_xxSig);
            	hm_xxSig.put("value", "");
            }

            hm_xxSig.put( ".label", getResource().getString("signature"));
            hm_xxSig.put("name", "xxsignature");
            hm_xxSig.put("value", "");
            hm_xxSig.put("col_seq", "999");
            hm_xxSig.put("size", "20");
            
            map.put(".xxsignature_meaning", Substitutor.substitute("infolet/push_infolet_fields_template.htm", xxSigMap, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone));

            map.put("xxsignature_required", "Y");

            if (!bolPart11)
            {
            	map.put("signature_section", new HashMap());
            }
            else
            {
            	map.put("signature_section", null);
            }
        } else {
            map.put("signature_section", null);
            map.put("xxsignature_required", "N");
        }
    }

    boolean getPart11Flag() {
        // Only "yes" in any letter case turns the flag on; a missing property means off.
        String getPart11Flag = ((Dispatcher) servlet).getController().getPrivateProperties().getProperty("PART_11");
        if ("yes".equalsIgnoreCase(getPart11Flag))
            return true;
        return false;
    }

    public static List getSigMeaning(Connection conn) {
        return getSigMeaning(conn, -1);
    }

    public static List getSigMeaning(Connection conn, int factor) {
        try {
            final ArrayList result = new ArrayList();

            String qry = null;
            // -1 selects the meanings stored with FACTOR 0. At most 1000 rows are read, each as a
            // map with "value" and "label".
            if (factor == -1) {
                qry = ("select lookup_code, meaning from si_lookups where lookup_type = 'SIGNATURE_MEANING' AND FACTOR = 0 order by meaning");
            } else {
                qry = "select lookup_code, meaning from si_lookups where lookup_type = 'SIGNATURE_MEANING' AND FACTOR = " + factor + " order by meaning";
            }
            Logger.info("Capturepoint", "DB Access for Signature" + qry, null);

            SQLHelper.executeQuery(conn, qry, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    for (int i = 0; rs.next() && i < 1000; i++) {
                        Map option = new HashMap();
                        option.put("value", rs.getString(1));
                        option.put("label", rs.getString(2));
                        result.add(option);
                    }
                }
            });
            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Put Date in HashMap
     *
     * @param m HashMap
     * @param date Date
     * @param fldN Field Name
     */
    public static void put_in_date(HashMap m, Date date, String fldN, String colSeqv, boolean dateTime, String profileKey) {
        Calendar c = Calendar.getInstance();
        try {
            if (date != null) {
                c.setTime(date);
                String month = new Integer(c.get(Calendar.MONTH) + 1).toString();
                if (month.length() == 1)
                    month = "0" + month;
                m.put(fldN + "_MONTH", month);
                String day = new Integer(c.get(Calendar.DAY_OF_MONTH)).toString();
                if (day.length() == 1)
                    day = "0" + day;
                m.put(fldN + "_DAY", day);
                String year = new Integer(c.get(Calendar.YEAR)).toString();
                // Only a one-digit year is padded, so the year field is not fixed to four digits.
                if (year.length() == 1)
                    year = "0" + year;
                m.put(fldN + "_YEAR", year);

                // Turns the 24-hour clock into 12-hour fields: 0 becomes 12 AM, 12 stays 12 PM, 13
                // becomes 01 PM.
                int hour24 = c.get(Calendar.HOUR_OF_DAY);
                if (hour24 >= 12)
                    m.put(fldN + "_AMPM", "PM");
                else
                    m.put(fldN + "_AMPM", "AM");
                if (hour24 > 12) {
                    hour24 = hour24 - 12;
                }
                if (hour24 == 0) { // is 12 o'clock
                    hour24 = 12;
                }
                String hour = new Integer(hour24).toString();
                if (hour.length() == 1)
                    hour = "0" + hour;
                m.put(fldN + "_HOUR", hour);

                String minute = new Integer(c.get(Calendar.MINUTE)).toString();
                if (minute.length() == 1)
                    minute = "0" + minute;
                m.put(fldN + "_MINUTE", minute);

                // Seconds are always written as "0"; only minute precision is kept.
                m.put(fldN + "_SECOND", "0");
            } else {
                put_empty_in_date(fldN, m);
            }
        } catch (Exception e) {
            m.put("err_alert", e);
            Logger.error("Capturepoint", "exception in date.", e);
        }
        
        // Runs even when the date is null or the field split failed, so the map always receives a
        // rendered ".date_value". A blank profile key falls back to the timestamp or date profile,
        // chosen by dateTime.
        if (profileKey == null || profileKey.trim().length() == 0){
            if(dateTime)
                profileKey = "PUSH_FORM_TIMESTAMP";
            else
                profileKey = "PUSH_FORM_DATE";        
        }
        DateConverter dateConv = DateConvFactory.getInstance(profileKey);
        HashMap props = new HashMap();
        props.put("COL_SEQ", colSeqv);
        m.put(".date_value", dateConv.dateToHtml(date, fldN, props));
    }

    /**
     * Blanks every part of the date but sets AM/PM to "AM", so that field still has a value.
     */
    static void put_empty_in_date(String fldN, HashMap m) {
        m.put(fldN + "_DAY", "");
        m.put(fldN + "_MONTH", "");
        m.put(fldN + "_YEAR", "");
        m.put(fldN + "_HOUR", "");
        m.put(fldN + "_MINUTE", "");
        m.put(fldN + "_SECOND", "");
        m.put(fldN + "_AMPM", "AM");
    }

    /**
     * Converts String to Integer.
     *
     * @param stringToConv String to convert
     * @return -1 if error in converting
     */
    static int toInt(String stringToConv) {
        int retVal = -1;
        try {
            retVal = Integer.parseInt(stringToConv);
        } catch (NumberFormatException e) {
            //do nothing
        }
        return retVal;
    }

    /**
     * Any parse failure, including null, gives -1.
     */
    private static long toLong(String stringToConv) {
        long retVal = -1;
        try {
            retVal = Long.parseLong(stringToConv);
        } catch (Exception e) {
            return -1;
        }
        return retVal;
    }

    /**
     * Replaces every "\n" with "<br>", for example "a\nb" becomes "a<br>b". A "\r" before it is
     * kept, and null returns null.
     */
    static String addLine(String addString) {
        String ret = null;
        if (addString == null)
            return ret;
        while (addString.indexOf("\n") != -1) {
            int ind = addString.indexOf("\n");
            StringBuffer sb = new StringBuffer(addString);
            sb.replace(ind, ind + 1, "<br>");
            addString = sb + "";
        }
        return addString;
    }

    protected boolean needUniqueId()
    {
      return true;
    }

    Date getDate(String dateVal) {
        Date ret = null;
        try {
            // null is returned when dateVal is null
            if (dateVal == null)
                return null;
            // The shared format is locked while parsing because SimpleDateFormat keeps mutable
            // state.
            synchronized (MetricRunner.CSV_DATE_FORMAT) {
                ret = MetricRunner.CSV_DATE_FORMAT.parse(dateVal);
            }
            if (ret == null){
                return null;
            }
        } catch (Exception pe) {
            // The first format failed, so the US-locale copy is tried next. If that also fails the
            // result is null, never an exception.
            try{
                synchronized (CAPTURE_INTERNAL_DATE_FORMAT) {
                    ret = CAPTURE_INTERNAL_DATE_FORMAT.parse(dateVal);
                } 
                return ret;                
            }catch(Exception e){
                return null;
            }
            
        }
        return ret;
    }

    String dateView(Date date, String profileKey) {
        DateConverter dateConv = DateConvFactory.getInstance(profileKey);
        String retVal = dateConv.dateToString(date);
        return retVal;
 
    }

    
    String getDateDisplayFormat(String profileKey){
        DateConverterImpl dateConv = new DateConverterImpl(profileKey);
        String displayFormat = dateConv.getDisplayFormat();
        return displayFormat;
    }
    
    String getStringInUserTimeZone(Date date){
        try {
            if (date == null)
                return "";
            synchronized (MetricRunner.CSV_DATE_FORMAT) {
                // Works on a clone so setting the user's time zone never changes the shared
                // format. The clone is taken under the same lock used for parsing.
                SimpleDateFormat sdf = (SimpleDateFormat) MetricRunner.CSV_DATE_FORMAT.clone();
                TimeZone timeZone = getTimeZone();
                sdf.setTimeZone(timeZone);
                return sdf.format(date);
            }
        } catch (Exception e) {
            Logger.error("Capturepoint", "Error formatting", e);
            return "";
        }
    }

    /**
     * Formats the date with CAPTURE_INTERNAL_DATE_FORMAT
     *
     * @param date
     * @return String formatted date, null in case of error.
     */
    String dateString(Date date) {
        String ret = null;
        try {
            // A null date makes format throw, which is caught, so null comes back for a null date
            // or any formatting error.
            String dateStr = CAPTURE_INTERNAL_DATE_FORMAT.format(date);
            if (dateStr == null)
                ret = null;
            ret = dateStr;
            return ret;
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    String event_params(boolean getSet, boolean fullName)
    {
        String params = "";
        if (!getSet)
        {
            params = "?";
        }
        try
        {
            // Collects every request parameter whose name contains "CP_". Without fullName the
            // first three characters are dropped. Example: CP_A=x b with getSet false and fullName
            // false gives "?A=x+b&", keeping the trailing "&".
            for (Enumeration it = req.getParameterNames(); it.hasMoreElements();)
            {
                String name = (String) it.nextElement();
                if (name.indexOf("CP_") != -1)
                {
                    String value = getStringParameterValue(name);
                    if (!fullName)
                        name = name.substring(3);
                    if (value != null)
                    {
                        value = HttpUtils.urlEncode(value);
                    }
                    params += name + "=" + value + "&";
                }
            }
        } catch (Exception e)
        {
            return null;
        }
        // The string is empty when nothing matched, whether or not a "?" was added.
        if ("?".equals(params))
        {
            return "";
        }
        return params;


    }

    static public int[] getDependencyList(Connection conn, long metric_id) {
        try {
            final HashMap col_maxer = new HashMap();
            String colMaxQuery = "select max(column_sequence) from  SI_METRIC_COLUMNS where metric_id =" + metric_id;
            Logger.info("Capturepoint", "DB Access for max column_seq:" + colMaxQuery, null);
            SQLHelper.executeQuery(conn, colMaxQuery, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        col_maxer.put("col_max", rs.getString(1));
                    }
                }
            });
            int col_max = toInt((String) col_maxer.get("col_max"));
            // Column sequences index the array directly, so slot 0 stays null and only 1..col_max
            // hold lists. With no columns, max() yields null, toInt gives -1, the array is empty
            // and an empty order is returned.
            final List[] ins = new List[col_max + 1];
            for (int i = 1; i <= col_max; i++) {
                ins[i] = new ArrayList();
            }

            String depQuery = "select output_column_sequence, input_column_sequence from  SI_EMS_COLUMN_DEPENDENCIES_V where metric_id =" + metric_id + " order by output_column_sequence";
            Logger.info("Capturepoint", "DB Access for dependency list:" + depQuery, null);
            SQLHelper.executeQuery(conn, depQuery, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        int output = rs.getInt(1);
                        int input = rs.getInt(2);
                        ins[output].add(input + "");
                        Logger.debug("Capturepoint", "OUTPUTS IN QUERY output=(" + output + "): input=" + input, null);
                    }

                }

            });

            // format answer therein
            List plong = new ArrayList();
            // One entry per column from 1 to col_max, including columns with no inputs, so every
            // column appears in the final order exactly once.
            for (int i = 1; i <= col_max; i++) {
                Map entry = new HashMap();
                entry.put("output", i + "");
                entry.put("input", ins[i]);
                Logger.debug("Capturepoint", "OUTPUTS IN ENTRY output=(" + i + "): input=" + ins[i], null);
                plong.add(entry);
            }
            // bubble sort into order
            for (int i = 0; i < plong.size() - 1; i++) {
                for (int j = i + 1; j < plong.size(); j++) { // we will do this for each value of j = i+1 to length-1
                    Map given = (Map) plong.get(i);
                    Map checked = (Map) plong.get(j);
                    int byAgo = toInt((String) checked.get("output"));
                    List inList = (List) checked.get("input");
                    int byInput = toInt((String) given.get("output"));
                    List given_inputs = (List) given.get("input"); // these columns need to not precede given column, bubble down

                    if (given_inputs.contains(byAgo + "")) { // in list, hop postive or negative
                        plong.remove(j);
                        plong.add(i, checked);
                        i = i > 0 ? (i - 1) : i;
                    }
                }
            }
            // rebuild the int array
            int[] calcOrder = new int[plong.size()];
            for (int i = 0; i < plong.size(); i++) {
                Map out_entry = (Map) plong.get(i);
                int col_seq = toInt((String) out_entry.get("output"));
                calcOrder[i] = col_seq;
                Logger.debug("Capturepoint", "OUTPUTS INORDER (" + i + "):" + col_seq, null);
            }
            return calcOrder;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
    
    
    public String getgroupEditable(Connection conn, String currEdit, String column_sequence, String metric_id, long user_group_id) {
        String edittable = currEdit;
        List out = new ArrayList();
        // -1 means the user is in no group, so the current editable value stays as it is.
        if (user_group_id == -1){
            return edittable;
        }
        out.add(findEditable(conn, currEdit, user_group_id + "", column_sequence, metric_id));
        if (out.size() > 0) {
            edittable = (String) out.get(0);
        }
        return edittable;
    }

    public long getUserGroupId(Connection conn) {
        try {
            List out = new ArrayList();
            long user_group_id = -1;
            int userId = ((Integer) getSession().getValue("userid")).intValue();
            // The query has no ordering, so for a user in several groups the group picked depends
            // on the row order the database returns.
            String usrGrp = "select user_group_id from si_user_group_users where user_id = " + userId;
            Logger.info("Capturepoint", "DB Access for user groups:" + usrGrp, null);
            SQLHelper.executeQuery(conn, usrGrp, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                        while (rs.next()) {
                            out.add(rs.getString(1));
                        }
                    }
                });
                
            if (out.size() > 0) {
                // pick the first of the user groups
                user_group_id = parseL( (String) out.get(0));
            }
            return user_group_id;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    public static String findEditable(Connection conn, String currEdit, String user_group, String column_sequence, String metric_id) {
        try {
            String edittable = currEdit;
            final List out = new ArrayList();
            String metricGrp = "select * from SI_COLUMN_NONEDIT_USER_GROUPS where  USER_GROUP_ID = ? and metric_id=? and column_sequence=?";
            Logger.info("Capturepoint", "DB Access for finding editable user groups:" + metricGrp, null);
            // Any matching row in the non-edit table makes the column "N"; with no row, currEdit
            // is returned unchanged.
            queryWithParams(conn, metricGrp, new String[] { user_group, metric_id, column_sequence }, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        out.add("N");
                    }
                }
            });
                
            if (out.size() > 0) {
                edittable = (String) out.get(0);
            }
            return edittable;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
    
    
      public boolean getgroupHiddentable(Connection conn, String column_sequence, String metric_id, long user_group_id) {
                     
        List out = new ArrayList();
        if (user_group_id == -1){
            return false;
        }
        // Hidden when a row exists for this group, metric and column. No group (-1) means never
        // hidden.
        out.add(findHiddentable(conn, "Y" ,user_group_id + "", column_sequence, metric_id));
        String edittable = "Y";
        if (out.size() > 0) {
            edittable = (String) out.get(0);
        }
        return edittable.equals("N");
     }
      
      
      public static String findHiddentable(Connection conn, String currEdit, String user_group, String column_sequence, String metric_id) {
        try {
            String edittable = currEdit;
            final List out = new ArrayList();
            String metricGrp = "select * from SI_COLUMN_HIDDEN_USER_GROUPS where  USER_GROUP_ID = ? and metric_id=? and column_sequence=?";
            Logger.info("Capturepoint", "DB Access for finding hidden tables:" + metricGrp, null);
            queryWithParams(conn, metricGrp, new String[] { user_group, metric_id, column_sequence }, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        out.add("N");
                    }
                }
            });
                
            if (out.size() > 0) {
                edittable = (String) out.get(0);
            }
            return edittable;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
      
      
      public static boolean metric_group_check(Connection conn, String metric_id, String userName) {
        try {
            final List out = new ArrayList();
            String metricGrp = "select * from si_metric_group_users_active_v u, Si_metric_group_details_v m " +
                "where u.metric_group_id=m.metric_group_id and u.user_name=? and m.metric_id=?";
            Logger.info("Capturepoint", "DB Access for metric group check:" + metricGrp, null);
            queryWithParams(conn, metricGrp, new String[] { userName, metric_id }, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        out.add("N");
                    }
                }
            });
               
            // True when the user belongs to at least one active metric group that contains this
            // metric.
            if (out.size() > 0) {
                return true;
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Binds every parameter as a string in order, starting at index 1. The result set and then the
     * statement are closed even when the handler throws.
     */
    private static void queryWithParams(Connection conn, String qry, String[] params, ResultHandler handler) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(qry);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            try {
                handler.handle(rs);
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }
      
      
}
