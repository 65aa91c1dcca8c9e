package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.HiddenAInter;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class HiddenA implements ObjectInter
{

   /**
    * Tag passed to every Logger.debug call in this class.
    */
   private static final String CLASS_ID = "HiddenA";


   private String NAME;

   private String XML_NAME;

   boolean XML_FLAG = false;

   /**
    * Raw encoded string last read from the request under NAME; read, validate and getValue
    * overwrite it and re-parse it into PAR_HASH.
    */
   public String VALUE = null;

   /**
    * Parameter name posted under NAME + "_iname"; the row whose name equals it answers "Y" for the
    * INCREMENT column.
    */
   private String VALUE_INCREMENT = null;

   /**
    * "yes" when some row has mode "2" or "3"; set by processhash when filling, or taken from the
    * request by read.
    */
   private String VALUE_OUTFLAG = null;

   private String FIELDS[];

   private String QUERY;

   private String COLUMN;

   HiddenAInter hiddenInter;

   public String PARAM_PROC_NAME;

   public String PARAM_PROC_ARRAY[][];

   /**
    * Set by read: true unless the request carries a change flag other than "yes".
    */
   boolean PARAM_CHANGE_FLAG = false;

   /**
    * 1-based index of the current row used by getValue and getStoredValue; it starts at 1, so row
    * 1 is read even without startSequence.
    */
   int seq_number = 1;

   /**
    * Row count, taken from the query in doFill or from the parsed string in putinhash;
    * nextSequence stops at it.
    */
   int length = 0;

   /**
    * Parsed rows keyed by field name plus row number, e.g. "x_parameters_type2" for the second
    * row's type; hiddenArray also stores "INCREMENT" and "err_alert" here.
    */
   HashMap PAR_HASH;

   
   /**
    * Both constructors let changeInternal rewrite the caller's array in place; only this one sets
    * QUERY, which the query-driven doFill runs.
    */
   HiddenA(String name, String query, String param_proc_name, String param_proc_array[][])
   {
      NAME = name;
      QUERY = query;
      PARAM_PROC_NAME = param_proc_name;
      PARAM_PROC_ARRAY = param_proc_array;
      PAR_HASH = new HashMap();
      changeInternal();
   }

   HiddenA(String name, String param_proc_name, String param_proc_array[][])
   {
      NAME = name;
      PARAM_PROC_NAME = param_proc_name;
      PARAM_PROC_ARRAY = param_proc_array;
      PAR_HASH = new HashMap();
      changeInternal();
   }

   /**
    * Accepts the two NAME-prefixed pseudo columns and any of the ten row field names, the names
    * getValue and getStoredValue answer.
    */
   public boolean checkName(String name)
   {

      if (name.equals(NAME + "SEQUENCE"))
      {
         return true;
      }
      if (name.equals(NAME + "INCREMENT"))
      {
         return true;
      }
      for (int i = 0; i < PARAM_NAME_ARRAY.length; i++)
      {
         if (name.equals(PARAM_NAME_ARRAY[i]))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Prefixes entries named "SEQUENCE" or "INCREMENT" with NAME so they match the names checked
    * elsewhere; with NAME "P1", "SEQUENCE" becomes "P1SEQUENCE". A second run leaves them alone,
    * because the prefixed names no longer equal the bare ones.
    */
   public void changeInternal()
   {

      if (PARAM_PROC_ARRAY == null)
      {
         return;
      }

      for (int i = 0; i < PARAM_PROC_ARRAY.length; i++)
      {

         if (PARAM_PROC_ARRAY[i][0].equals("SEQUENCE"))
         {
            PARAM_PROC_ARRAY[i][0] = NAME + "SEQUENCE";
         }
         if (PARAM_PROC_ARRAY[i][0].equals("INCREMENT"))
         {
            PARAM_PROC_ARRAY[i][0] = NAME + "INCREMENT";

         }
      }

   }

   /**
    * Runs QUERY and writes the encoded rows plus their flags into ref; any SQL or other failure is
    * stored under "err_alert" instead of thrown.
    */
   public void doFill(HashMap ref, ResultSet alias_req, Connection con)
   {
      ResultSet hid_rset = null;
      PreparedStatement hiddenStmt = null;
      try
      {

         hiddenStmt = con.prepareStatement(QUERY);
         hid_rset = hiddenStmt.executeQuery();
         ArrayList hiddenStruct = hiddenArray(hid_rset, PAR_HASH);
         // Moves a row-reading error from PAR_HASH to ref, so it does not linger in PAR_HASH.
         Object rowErr = PAR_HASH.remove("err_alert");
         if (rowErr != null)
         {
            ref.put("err_alert", rowErr);
         }

         length = hiddenStruct.size();
         // processhash sets paramDefaultValue and VALUE_OUTFLAG, so both must be stored after this
         // call.
         ref.put(NAME, processhash(hiddenStruct));
         ref.put("paramDefaultValue", paramDefaultValue);
         ref.put(NAME + "_outflag", VALUE_OUTFLAG);
         ref.put(NAME + "_changeflag", "no");

         // Parameter name hiddenArray recorded as incremental, or "" when a row had no
         // INCREMENTAL_KEY.
         ref.put(NAME + "_iname", PAR_HASH.get("INCREMENT"));
         
      }
      catch (SQLException sql)
      {

         ref.put("err_alert", sql);
      }
      catch (Exception e)
      {

         ref.put("err_alert", e);
      }
      finally
      {
         SQLHelper.closeResultSet(hid_rset);
         SQLHelper.closeStatement(hiddenStmt);
      }
   }

   /* Puts back the values held in memory when flag is set, otherwise fills in the defaults */
   public void doFill(HashMap ref, Connection con, boolean flag)
   {

      if (!flag)
      {

         doFill(ref, con);
      }
      else
      {

         putbackmem(ref);
      }
   }

   /**
    * Blank state for a new form: no encoded value, no incremental name, both flags "no".
    */
   public void doFill(HashMap ref, Connection con)
   {

      ref.put(NAME, null);
      ref.put(NAME + "_iname", "");
      ref.put(NAME + "_outflag", "no");
      ref.put(NAME + "_changeflag", "no");
   }

   /**
    * Re-parses the posted string, then checks every date row (type "2") whose value is not empty;
    * the first one checkdate cannot parse sets NAME + "_err" to "*" and fails the check.
    */
   public boolean validate(HttpServletRequest request, HashMap ref)
   {

      String temp[] = UnicodeHelper.getStringParameterValues(request, NAME);

      if (temp != null)
      {
         VALUE = temp[0];
      }
      else
      {
         VALUE = null;
      }

      putinhash(VALUE);
      String paramval = null;
      // Rows without a name are skipped; putinhash has already turned "#*" placeholders into "".
      for (int i = 1; i <= length; i++)
      {
         String paramname = (String) PAR_HASH.get(PARAM_NAME_ARRAY[0] + i);
         if (paramname == null || paramname.equals("")) paramval = "#*";
         else
         {
            String paramtype = (String) PAR_HASH.get(PARAM_NAME_ARRAY[1] + i);
            paramval = (String) PAR_HASH.get(PARAM_NAME_ARRAY[2] + i);
            if (paramval != null && !paramval.equals("") && paramtype.equals("2") && (checkdate(paramval) == null))
            {
               ref.put(NAME + "_err", "*");
               return false;
            }
         }
      }

      // On success both error markers are cleared, so a previously shown error disappears.
      ref.put("param_err_alert", "");
      ref.put(NAME + "_err", "");

      return true;
   }

   /**
    * Writes back the state that read kept, for redisplaying the form without touching the
    * database.
    */
   public void putbackmem(HashMap ref)
   {
      ref.put(NAME, VALUE);
      ref.put(NAME + "_iname", VALUE_INCREMENT);
      ref.put(NAME + "_outflag", VALUE_OUTFLAG);
      if (PARAM_CHANGE_FLAG == true)
      {
         ref.put(NAME + "_changeflag", "yes");
      }
      else
      {
         ref.put(NAME + "_changeflag", "no");
      }

   }

   /**
    * Copies the four posted values straight into ref; keys absent from the request keep whatever
    * ref already holds. The in-memory fields are left unchanged.
    */
   public void putback(HttpServletRequest request, HashMap ref)
   {

      String temp[] = UnicodeHelper.getStringParameterValues(request, NAME);

      if (temp != null)
      {
         ref.put(NAME, temp[0]);
      }

      temp = UnicodeHelper.getStringParameterValues(request, NAME + "_iname");
      if (temp != null)
      {
         ref.put(NAME + "_iname", temp[0]);
      }

      temp = UnicodeHelper.getStringParameterValues(request, NAME + "_outflag");

      if (temp != null)
      {
         ref.put(NAME + "_outflag", temp[0]);
      }

      temp = UnicodeHelper.getStringParameterValues(request, NAME + "_changeflag");

      if (temp != null)
      {
         ref.put(NAME + "_changeflag", temp[0]);
      }

   }

   /**
    * Keeps the posted value and its three companion fields in memory for putbackmem and
    * getStoredValue, and parses the value into PAR_HASH.
    */
   public void read(HttpServletRequest request)
   {


      String temp[] = UnicodeHelper.getStringParameterValues(request, NAME);

      if (temp != null)
      {
         VALUE = temp[0];
      }
      else
      {
         VALUE = null;
      }

      temp = UnicodeHelper.getStringParameterValues(request, NAME + "_iname");

      if (temp != null)
      {
         VALUE_INCREMENT = temp[0];
      }
      else
      {
         VALUE_INCREMENT = null;
      }

      temp = UnicodeHelper.getStringParameterValues(request, NAME + "_outflag");
      if (temp != null)
      {
         VALUE_OUTFLAG = temp[0];
      }
      else
      {
         VALUE_OUTFLAG = null;
      }

      // a missing change flag counts as changed
      temp = UnicodeHelper.getStringParameterValues(request, NAME + "_changeflag");
      if (temp != null && !temp[0].equals("yes"))
      {
         PARAM_CHANGE_FLAG = false;
      }
      else
      {
         PARAM_CHANGE_FLAG = true;
      }

      putinhash(VALUE);

      return;
   }


   /**
    * Answers from PAR_HASH and the fields read last, without consulting a request.
    */
   public Object getStoredValue(String name)
   {

      if (name.equals(NAME + "SEQUENCE"))
      {
         return "" + seq_number;
      }
      // seq_number moves only through nextSequence, so all fields read here come from the
      // current row.
      if (name.equals(NAME + "INCREMENT"))
      {
         String paramname = (String) PAR_HASH.get(PARAM_NAME_ARRAY[0] + seq_number);
         if (paramname != null && paramname.equals(VALUE_INCREMENT))
         {
            return "Y";

         }
         else
         {
            return "N";
         }
      }
      String paramname = (String) PAR_HASH.get(name + seq_number);

      return paramname;
   }

   /**
    * Unlike getStoredValue, re-reads the request on each call, so PAR_HASH and length always
    * reflect the current posting.
    */
   public Object getValue(HttpServletRequest request, String name)
   {

      Logger.debug(CLASS_ID, "seq_number before:" + seq_number, null);
      if (name.equals(NAME + "SEQUENCE"))
      {
         Logger.debug(CLASS_ID, "seq_number when returning:" + seq_number, null);
         return "" + seq_number;
      }
      else
         if (name.equals(NAME + "INCREMENT"))
         {

            String paramname = (String) PAR_HASH.get(PARAM_NAME_ARRAY[0] + seq_number);
            // The incremental name is taken fresh from the request rather than from what read
            // stored.
            VALUE_INCREMENT = UnicodeHelper.getStringParameterValue(request, NAME + "_iname");
            if (paramname != null && paramname.equals(VALUE_INCREMENT))
            {
               return "Y";

            }
            else
            {
               return "N";
            }
         }

      String temp[] = UnicodeHelper.getStringParameterValues(request, NAME);

      if (temp != null)
      {
         VALUE = temp[0];
      }
      else
      {
         VALUE = null;
      }
      putinhash(VALUE);

      String paramname = (String) PAR_HASH.get(name + seq_number);

      // date values are converted to the database format
      if (name.indexOf("value") != -1)
      {
         String paramtype = (String) PAR_HASH.get(PARAM_NAME_ARRAY[1] + seq_number);
         String paramval = (String) PAR_HASH.get(PARAM_NAME_ARRAY[2] + seq_number);

         // An empty value or the sysdate keyword is passed through; any other date that fails to
         // parse gives null.
         if (paramval != null && !paramval.equals("") && paramtype.equals("2"))
         {
            paramname = checkdate(paramval);
         }
      }

      Logger.debug(CLASS_ID, "name =" + paramname, null);
      return paramname;
   }

   /**
    * Turns a display date (MMM-dd-yyyy, US month names) into FieldCoder.DATEDEFORMAT; any spelling
    * of sysdate is normalised to "sysdate", and unparsable input gives null.
    */
   public String checkdate(String temp)
   {
      Logger.debug(CLASS_ID, "-checkdate- before :" + temp, null);
      if ("sysdate".equals(temp) || "SYSDATE".equals(temp) || "Sysdate".equals(temp))
         return "sysdate";
      try
      {

         // SimpleDateFormat is not thread safe; the shared static CSV_DATE_FORMAT is also used
         // only inside this lock.
         synchronized (FieldCoder.DATEDEFORMAT)
         {
            temp = FieldCoder.DATEDEFORMAT.format(CSV_DATE_FORMAT.parse(temp));
         }

      }
      catch (Exception e)
      {
         temp = null;
      }
      Logger.debug(CLASS_ID, "-checkdate- after :" + temp, null);
      return temp;
   }

   /**
    * Inverse of checkdate: database format to MMM-dd-yyyy for display, with null on failure and a
    * debug log.
    */
   public String reconvert(String temp)
   {
      Logger.debug(CLASS_ID, "-reconvert- before :" + temp, null);
      if ("sysdate".equals(temp) || "SYSDATE".equals(temp) || "Sysdate".equals(temp))
         return "sysdate";
      try
      {

         synchronized (FieldCoder.DATEDEFORMAT)
         {
            temp = CSV_DATE_FORMAT.format(FieldCoder.DATEDEFORMAT.parse(temp));
         }

      }
      catch (Exception e)
      {
         temp = null;
         Logger.debug(CLASS_ID, "Exception while reconverting the date.", e);
      }
      Logger.debug(CLASS_ID, "-reconvert- after :" + temp, null);
      return temp;
   }


   /* Splits the encoded value into rows (\u00A2) and fields (\u00A3) and stores them by field name and row number */
   public void putinhash(String value)
   {
      Logger.debug(CLASS_ID, "putting in hash:" + value, null);

      StringTokenizer st = new StringTokenizer(Bringparammetricpopup.replacewithdecoded(value), "\u00A2");
      int tokencount = 0;
      String token = null;
      // A value that decodes to a lone row separator holds no rows and leaves length 0.
      if (!Bringparammetricpopup.replacewithdecoded(value).equals("\u00A2"))
      {
         while (st.countTokens() > 0)
         {
            tokencount++;
            token = st.nextToken();
            StringTokenizer st1 = new StringTokenizer(token, "\u00A3");
            for (int i = 0; i < PARAM_NAME_ARRAY.length; i++)
            {
               String value1 = null;
               try
               {
                  // A row with fewer than ten parts runs out of tokens; the exception is swallowed
                  // and the missing fields are stored as null.
                  value1 = st1.nextToken();
               }
               catch (Exception er)
               {

               }
               {
                  // "#*" marks an empty field, so it is stored as "".
                  if (value1 != null && value1.equals("#*"))
                  {
                     value1 = "";
                  }

                  PAR_HASH.put(PARAM_NAME_ARRAY[i] + tokencount, value1);
               }
            }
         }
      }

      Logger.debug(CLASS_ID, "putting in hash length:" + tokencount, null);
      // Entries from an earlier, longer value stay in PAR_HASH, but readers stop at this count.
      length = tokencount;
      return;
   }

   /**
    * Encodes each row's ten fields, replacing null or empty ones with "#*". It also sets
    * VALUE_OUTFLAG and paramDefaultValue from the rows.
    */
   public String processhash(ArrayList hiddenStruct)
   {
      StringBuffer sb = new StringBuffer();

      VALUE_OUTFLAG = "no";
      paramDefaultValue = "yes";

      int hiddenSize = hiddenStruct.size();

      String temp = Bringparammetricpopup.replacewithencoded("\u00A2");
      String temp1 = Bringparammetricpopup.replacewithencoded("\u00A3");

      // The string opens with a row separator and closes each row with one. Two rows give
      // ¢row1¢row2¢, and StringTokenizer ignores the empty tokens this creates.
      if (hiddenSize > 0)
      {
         sb.append(temp);
      }
      for (int counter = 1; counter <= hiddenSize; counter++)
      {
         HashMap temp_hidden = (HashMap) hiddenStruct.get(counter - 1);
         String paramname = (String) temp_hidden.get(PARAM_NAME_ARRAY[0]);
         if (paramname == null || paramname.equals("")) paramname = "#*";
         sb.append(paramname);

         String paramtype = (String) temp_hidden.get(PARAM_NAME_ARRAY[1]);
         if (paramtype == null || paramtype.equals("")) paramtype = "#*";
         sb.append(temp1).append(paramtype);

         String paramval = (String) temp_hidden.get(PARAM_NAME_ARRAY[2]);
         if (paramval == null || paramval.equals("")) paramval = "#*";

         // Database dates are shown as MMM-dd-yyyy; if reconvert fails it gives null, which the
         // next line turns into "#*".
         if (paramtype != null && paramtype.equals("2") && (!paramval.equals("#*")))
            paramval = reconvert(paramval);

         if (paramval == null || paramval.equals("")) paramval = "#*";
         sb.append(temp1).append(paramval);

         // Reference comparison: true when one of the "#*" assignments above replaced the value,
         // so a row with no default turns the flag to "no".
         if (paramval == "#*") paramDefaultValue = "no";

         String paramout = (String) temp_hidden.get(PARAM_NAME_ARRAY[3]);
         // Modes "2" and "3" turn the output flag on for the whole list.
         if ("2".equals(paramout) || "3".equals(paramout)) VALUE_OUTFLAG = "yes";
         if (paramout == null || paramout.equals("")) paramout = "#*";
         sb.append(temp1).append(paramout);

         String paramdrop = (String) temp_hidden.get(PARAM_NAME_ARRAY[4]);
         if (paramdrop == null || paramdrop.equals("")) paramdrop = "#*";
         sb.append(temp1).append(paramdrop);

         paramdrop = (String) temp_hidden.get(PARAM_NAME_ARRAY[5]);
         if (paramdrop == null || paramdrop.equals("")) paramdrop = "#*";
         sb.append(temp1).append(paramdrop);

         paramdrop = (String) temp_hidden.get(PARAM_NAME_ARRAY[6]);
         if (paramdrop == null || paramdrop.equals("")) paramdrop = "#*";
         sb.append(temp1).append(paramdrop);

         paramdrop = (String) temp_hidden.get(PARAM_NAME_ARRAY[7]);
         if (paramdrop == null || paramdrop.equals("")) paramdrop = "#*";
         sb.append(temp1).append(paramdrop);
         
         paramdrop = (String) temp_hidden.get(PARAM_NAME_ARRAY[8]);
         if (paramdrop == null || paramdrop.equals("")) paramdrop = "#*";
         sb.append(temp1).append(paramdrop);

         paramdrop = (String) temp_hidden.get(PARAM_NAME_ARRAY[9]);
         if (paramdrop == null || paramdrop.equals("")) paramdrop = "#*";
         sb.append(temp1).append(paramdrop).append(temp);
      }

      return sb.toString();
   }

   public String getName()
   {
      return NAME;
   }

   public boolean isXML()
   {
      return false;
   }

   public boolean isPARAM()
   {
      if (PARAM_PROC_NAME != null)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public boolean isXMLfield()
   {
      return false;
   }

   public boolean isMISC()
   {
      return false;
   }

   /**
    * Resets to 0 so that the first nextSequence moves to row 1.
    */
   public void startSequence()
   {
      seq_number = 0;
   }

   public void setSequence(int seq_number)
   {
   }

   /**
    * Advances through rows 1 to length and returns false once the last row is current.
    */
   public boolean nextSequence()
   {
      if (seq_number < length)
      {
         seq_number++;
         Logger.debug(CLASS_ID, "seq_number:" + seq_number, null);
         return true;
      }
      return false;
   }

   public void putValue(HashMap ref, String tag)
   {
      return;
   }

   public boolean Found_Flag()
   {
      return true;
   }

   /**
    * "yes" when every row has a default value; doFill stores it under the shared key
    * "paramDefaultValue".
    */
   private String paramDefaultValue = null;

   /**
    * Display format for date parameters; shared static, used only under the
    * FieldCoder.DATEDEFORMAT lock.
    */
   public final static SimpleDateFormat CSV_DATE_FORMAT = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);

   /**
    * Field order of each encoded row; processhash writes and putinhash reads positions by these
    * indexes, so the two must agree.
    */
   private static final String PARAM_NAME_ARRAY[] = { "x_parameters_name", "x_parameters_type", "x_parameters_value", 
		   "x_parameters_mode", "x_param_metric_name", "x_param_display_column", "x_param_store_column",  "x_parameters_drop", "x_parameters_desc","x_parameters_mandatory" };

   /**
    * Reads every row into a map keyed by the field names above. An exception stops reading, is
    * stored in parammap under "err_alert", and the rows read so far are returned.
    */
   public static ArrayList hiddenArray(ResultSet hid_rset, HashMap parammap)
   {
      ArrayList hiddenStructure = new ArrayList();

      try
      {
         while (hid_rset.next())
         {
            HashMap temp_hidden = new HashMap();
            // The sequence number is kept in the row map, but it is not one of the encoded fields.
            temp_hidden.put("x_parameters_seq", hid_rset.getString("SEQUENCE_NUMBER"));
            temp_hidden.put("x_parameters_name", hid_rset.getString("PARAMETER_NAME"));
            temp_hidden.put("x_parameters_type", hid_rset.getString("PARAMETER_TYPE"));
            temp_hidden.put("x_parameters_value", hid_rset.getString("DEFAULT_VALUE"));
            temp_hidden.put("x_parameters_mode", hid_rset.getString("PARAMETER_MODE"));
            temp_hidden.put("x_parameters_drop", hid_rset.getString("DROP_DOWN"));
            temp_hidden.put("x_param_metric_name", hid_rset.getString("INPUT_METRIC_NAME"));
            temp_hidden.put("x_param_display_column", hid_rset.getString("INPUT_DISPLAY_COLUMN"));
            temp_hidden.put("x_param_store_column", hid_rset.getString("INPUT_STORE_COLUMN")); 
            // Each null key stores "" and each "Y" stores that row's name; other values leave the
            // entry as it is. The last such row decides what doFill reports as the incremental
            // name.
            String inc = hid_rset.getString("INCREMENTAL_KEY");
            if (inc == null)
            {
               parammap.put("INCREMENT", "");
            }
            else if (inc.equals("Y"))
            {
               parammap.put("INCREMENT", hid_rset.getString("PARAMETER_NAME"));
            }
            temp_hidden.put("x_parameters_desc", hid_rset.getString("PARAMETER_DESC"));
            temp_hidden.put("x_parameters_mandatory", hid_rset.getString("PARAMETER_MANDATORY"));
				hiddenStructure.add(temp_hidden);
         }
      }
      catch (SQLException sql)
      {
         parammap.put("err_alert", sql);
      }
      catch (Exception e)
      {
         parammap.put("err_alert", e);
      }

      return hiddenStructure;

   }
}
