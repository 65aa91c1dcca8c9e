/*
 * Holds a sorted, de-duplicated list of metric parameters, fills them with values, and substitutes
 * those values into text. The createParameterStore overloads query a parameter table in sequence
 * order and pass each row to addElement, which keeps the list sorted and remembers the
 * incremental-key parameter. They also call fillMandatory, which loads the user's profile values
 * once per store and caches them. applyToByName replaces ":NAME" placeholders, while applyTo hands
 * values to ParamaterSubstitutor by 1-based position. doForAllParameterInstances groups parameters
 * that read columns of another infolet, fills static groups from one row each, and runs a callback
 * once or once per row of the single iterative source.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.Sql;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.mail.MailAttachment;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.ParamaterSubstitutor;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;

import lombok.SneakyThrows;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * MetricParameterStore - Parameters container 
 */
public class Metricparameterstore extends Vector
{

    /**
     * Literal written into the text instead of a null or blank value when values are rendered as
     * SQL literals.
     */
    public static final String SQL_NULL = "NULL";
    /**
     * MessageFormat template whose {0} receives String.valueOf(userId) from getMandatories, so
     * user 1234 yields "B.USER_ID = 1234"; a String argument avoids the digit grouping
     * MessageFormat would add to a numeric argument ("1,234").
     */
    public static final String READ_PROFILE_MANDATORY_Q = 
                "SELECT A.PROFILE_NAME, B.PROFILE_VALUE" +
                " FROM SI_PROFILES A, SI_USER_PROFILES B" +
                " WHERE A.PROFILE_ID = B.PROFILE_ID" +
                " AND B.USER_ID = {0}"
    ;

    /**
     *  Dateformatter - 1 per instance
     */

     protected DateFormat dateFormat = (SimpleDateFormat)Sql.DATE_FMT.clone();


    /**
     * Reference on incremental parameter if any
     */

     protected Metricparameters incrementalParams;
     /**
      * Profile name to profile value map for the user given at load time. It stays null until the
      * first user-profile parameter arrives, and after that it is reused for every later parameter
      * in this store, whatever userId is passed.
      */
     protected Map cachedMandatory;

     /**
      * Starts true and is set to false by getAttachments whenever a listed file yields no stream;
      * no shown code sets it back to true.
      */
     protected boolean allParamAttachmentsExist=true;

     /**
      * Tag passed to every Logger call in this class.
      */
     private static final String CLASS_ID = "MetricParameterStore";

     /**
      * Reads from SI_PARAMETERS with user id -1, so any user-profile parameter is looked up for
      * USER_ID = -1.
      */
     public static Metricparameterstore createParameterStore(  final Connection connection, final long infoletId,
                                                                final String tableKeyName)
     {
         return  createParameterStore(connection, infoletId, "SI_PARAMETERS", tableKeyName, -1);
     }


     /**
      * Same table, but profile parameters are filled from the given user's profile values.
      */
     public static Metricparameterstore createParameterStore(  final Connection connection, final long infoletId,
                                                            final String tableKeyName, final int userId)
     {
         return  createParameterStore(connection, infoletId, "SI_PARAMETERS", tableKeyName, userId);
     }
	  
	  /**
	   * Lets the caller choose the parameter table; the user id is -1 as in the first overload.
	   */
	  public static Metricparameterstore createParameterStore(  final Connection connection, 
														   final long infoletId, final String tableName,
														   final String tableKeyName)
																										 {
		  return  createParameterStore(connection, infoletId, tableName, tableKeyName, -1);
		  }
		  
     // Initialise and fill the collection with the metric parameters
     public static Metricparameterstore createParameterStore(  final Connection connection, 
                                                               final long infoletId, final String tableName,
                                                               final String tableKeyName, final int userId)
     {

         // The store is returned even when the query fails, so callers get an empty store instead
         // of null.
         final Metricparameterstore result = new Metricparameterstore();
         String sql = null;
         final StringBuffer buff =  new StringBuffer();
         
         // Table name, key column and infoletId are concatenated directly into the SQL text, not
         // bound as parameters.
         buff.append("SELECT PARAMETER_NAME, PARAMETER_MODE,  PARAMETER_TYPE, SEQUENCE_NUMBER, " ).append(
             "DEFAULT_VALUE, INCREMENTAL_KEY, SOURCE_METRIC_ID, SOURCE_METRIC_SEQ, ITERATION_FLAG, XML FROM ").append(
                    tableName).append(" WHERE ").append(tableKeyName).append("=").append(infoletId).append(" ORDER BY SEQUENCE_NUMBER");
         sql = buff.toString();
         PreparedStatement pStmt  = SQLHelper.prepareStatement(connection, sql);
         // A null result set counts as a failed query and is only logged in the else branch.
         ResultSet rset = SQLHelper.executeQuery(connection, pStmt);
         if(rset != null)
         {
             Metricparameters nextPrm;
             try
             {
                 while(rset.next())
                 {
                     // addElement may drop this object if an equal parameter is already stored,
                     // but fillMandatory still runs on it.
                     nextPrm = Metricparameters.createMetricParameter(rset);
                     result.addElement(nextPrm);
                     result.fillMandatory(connection, nextPrm, userId);

                 }

             }
             catch(Exception e)
             {
                 // Return the parameters read so far.
             }
             finally
             {
                 // Closing in finally releases the result set and statement whether the loop
                 // finishes or stops on an exception.
                 SQLHelper.closeResultSet(rset);
                 SQLHelper.closeStatement(pStmt);
             }

         }
         else
         {
			 // The full SQL text is logged so that the failing table and key can be seen.
			 Logger.error(CLASS_ID, "Error in query:[" + sql + "].", null);
         }
         return result;
     }


	  /**
	   * Add parameter element.
	   */
	  public void addElement(final Object parameter)
	  {
		  // contains uses equals, so an equal parameter is ignored entirely: no incremental
		  // tracking and no re-sort happen for it.
		  if (! contains(parameter))
		  {
			  super.addElement(parameter);
			  // If several incremental-key parameters are added, the last one replaces the earlier
			  // one after a warning.
			  if(parameter instanceof Metricparameters && ((Metricparameters)parameter).isIncrementalKey())
			  {
				  if (incrementalParams != null)
				  {
					  Logger.warning(CLASS_ID, "Overriding incremental parameter " + incrementalParams +
							  " by " + parameter, null);
				  }
				  incrementalParams = (Metricparameters)parameter;
			  }
			  // Re-sorting after every insert keeps the elements in their natural Comparable
			  // order. Positions used by find, applyTo and toArrayValues are therefore sorted
			  // positions, not insertion or query order.
			  Collections.sort(this);
		  }
	  }

	  /**
	   * Find specified parameter's index in collections.
	   */
	  public int find(final String parameterName)
	  {
		  // Returns the zero-based index of the first element whose name equals parameterName
		  // exactly, or -1 for an empty store or no match; every stored name must be non-null for
		  // equals to be called.
		  if(size() > 0)
		  {
			  for(int parameterIterator = 0; parameterIterator < size(); parameterIterator++)
			  {
				  if(((Metricparameters)elementAt(parameterIterator)).getParameterName().equals(parameterName))
				  {
					  return parameterIterator;
				  }
			  }
		  }
		  return -1;
	  }


	  /**
	   * Removes the parameter and always reports success.
	   */
	  public boolean removeElement(final Object param)
	  {
		  // The result of the superclass call is discarded, and incrementalParams keeps its
		  // reference even if that parameter is the one removed.
		  super.removeElement(param);
		  return true;
	  }

	  /**
	   * @return incremental paramter in a store or null if not found.
	   */
	  public Metricparameters getIncrementalParameter()
	  {
		  // Returns the last incremental-key parameter accepted by addElement, or null if none
		  // was.
		  return incrementalParams;
	  }

	  /**
	   * Sets dateformatter for this Metricparameterstore instance.
	   */
	  public  void setDateFormat(final DateFormat dateFormat)
	  {
		  // The given object is stored as is; applyTo and applyToByName set its time zone on every
		  // DATE value they format.
		  this.dateFormat = dateFormat;
	  }

	  /**
	   * Sets time to all parameters that need to be predefined.
	   */
	  public void setPredefinedParameters(final long dueDate, final long currentDate,
			  final long denominatorDate, final int iterative)
	  {
		  // The size is read once; the loop does not add or remove elements.
		  final int size = size();
		  Metricparameters nextPrm;
		  for (int i=0; i<size; ++i)
		  {
			  nextPrm = (Metricparameters)elementAt(i);
			  // Only parameters without a complete source (sequence or source id at most 0) are
			  // predefined. For example, source id 7 with sequence 0 is still predefined; those
			  // with both values positive are left to doForAllParameterInstances.
			  if(nextPrm.getDataSourceSeq() <= 0 || nextPrm.getDataSourceId() <= 0)
			  {
				  nextPrm.setToPredefine(dueDate, currentDate, denominatorDate, iterative);
			  }
			  // Logged for every parameter, including those left unchanged.
			  Logger.debug(CLASS_ID, "Process " + nextPrm, null);
		  }
	  }

	  /**
	   * Load and group all parameters by data source. Some parameters are triggered to set value first.
	   */
	  protected Set [] getGroupsByParameterSource
			  (final long dueDate, final long currentDate,
					   final long denominatorDate)
	  {
		
		  // Both maps are keyed by source infolet id; their values are read back later as Object[]
		  // groups, so insertToMap collects each key's parameters into an array.
		  final Map iterativeGroups = new HashMap(10);
		  final Map staticGroups = new HashMap(10);
		  Metricparameters nextParam;
		  long dataSourceId;
		  for(int i=0; i<size(); ++i)
		  {
			  nextParam = (Metricparameters)elementAt(i);
			  dataSourceId = nextParam.getDataSourceId();
			  // Inverse of the test in setPredefinedParameters: both the source id and the
			  // sequence must be positive for the parameter to be grouped.
			  if(nextParam.getDataSourceSeq() > 0 && dataSourceId > 0)
			  {
				  // The parameter's own iterative flag decides which map receives it.
				  AroundData.insertToMap(nextParam.isIterative()
						  ? iterativeGroups : staticGroups, new Long(dataSourceId), nextParam);
			  }
			  else
			  {
				  // No need to refer to infolet, complete now.
				  nextParam.setToPredefine(dueDate, currentDate, denominatorDate, -1);
			  }
		  }

		  // Move static parameters of an iterative source into iterativeGroups
		  Long nextKey;
		  Object[] nextGroup;
		  // For every iterative source, any static parameters of the same source are moved into
		  // the iterative group. For example, source 7 with iterative A and static B ends as
		  // iterative {7: A, B} and static {}, so no source is in both maps.
		  for(Iterator idIter = iterativeGroups.keySet().iterator(); idIter.hasNext(); )
		  {
			  nextKey = (Long)idIter.next();
			  nextGroup = (Object[])staticGroups.get(nextKey);
			  if(nextGroup != null)
			  {
					  Logger.warning(CLASS_ID, "Not all paramters for infolet source " + nextKey +
							  " defined as iterative.", null);
				  // Move the static parameters of this source to the iterative group.
				  staticGroups.remove(nextKey);
				  // Each static parameter of that source is inserted under the same key in the
				  // iterative map.
				  for(int i=0; i<nextGroup.length; ++i)
				  {
					  AroundData.insertToMap(iterativeGroups,
							  nextKey,
							  nextGroup[i]);
				  }
			  }
		  }

		  // Index 0 holds the iterative groups and index 1 the static groups; each entry maps a
		  // Long source id to an Object[] of parameters.
		  return new Set [] {  iterativeGroups.entrySet(), staticGroups.entrySet() };
	  }

	  /**
	   * Interface for doing some action with prepared parameter set
	   */
	   public interface DoableForParametersSet
	   {
		   /**
		    * Called with the store after its parameter values are set for the current set; any
		    * Throwable is allowed, and doForAllParameterInstances decides whether to rethrow it
		    * based on throwException.
		    */
		   public void doForSet(final Connection connection,
				   final Metricparameterstore parameterStore) throws Throwable;
	   }

	   /**
	    * Helper map entry class.
	    */
	   protected static class Entry	implements Comparable
	   {
		   /**
		    * Parameter name; its length alone drives the ordering.
		    */
		   Object key;
		   /**
		    * The Metricparameters object belonging to the name.
		    */
		   Object value;
		   /**
		    * Pairs a name with its parameter so applyToByName can sort by name length.
		    */
		   public Entry(final Object key, final Object value)
		   {
			   this.key = key;
			   this.value = value;
		   }
		   public Object getKey()
		   {
			   return key;
		   }
		   public Object getValue()
		   {
			   return value;
		   }
		   /**
		    * Compares only key string lengths, so names of equal length compare equal.
		    */
		   public int compareTo(final Object o)
		   {
			   // For "DATE" against "DATE_TO" this gives 4 - 7 = -3, placing the shorter name
			   // first in an ascending sort.
			   return key.toString().length() -
					   (((Entry)o).getKey()).toString().length();
		   }
	   }

	   /**
	    * Fills the parameter with the user's profile value if it is a user profile parameter.
	    */

	   protected void fillMandatory(final Connection connection,
			   final Metricparameters parameter, final int userId)
	   {
		   // Only user-profile parameters touch the profile query.
		   if (parameter.isUserProfile())
		   {
			   // Locking the store lets only one caller run the profile load; the value read below
			   // happens outside the lock.
			   synchronized(this)
			   {
				   if (cachedMandatory == null)
				   {
					   getMandatories(connection, userId);
				   }
			   }
			   // A profile name with no row for the user sets the parameter value to null.
			   parameter.setParameterValue((String)cachedMandatory.get(parameter.getParameterName()));
		   }
	   }


	   /**
	    * Reads the profile values of the given user.
	    */
	   @SneakyThrows
	   protected Map getMandatories(Connection conn, final int userId)
	   {
		   // The map is assigned before the query runs, so the null check in fillMandatory stops
		   // further loads even if the query fails, and the map then stays empty.
		   cachedMandatory = new HashMap();
		   // The boolean returned by executeQuery is not acted on; @SneakyThrows lets checked
		   // exceptions leave without a throws clause.
		   if (SQLHelper.executeQuery(conn,
				   MessageFormat.format(READ_PROFILE_MANDATORY_Q,
				   new Object[]{String.valueOf(userId)}),
				   new ResultHandler()
		   {
			   public void handle(final ResultSet rset) throws SQLException
			   {
				   for (;rset.next();)
				   {
					   // Column 1 is the profile name and column 2 the value; a repeated name
					   // keeps the last value read.
					   cachedMandatory.put(rset.getString(1), rset.getString(2));
				   }
			   }
		   }))
		   {
		   }
		   // Returns the same map that is stored in cachedMandatory.
		   return cachedMandatory;
	   }


	   /**
	    * Uses no attachment collection and the default time zone.
	    */
	   public String applyToByName(final String text, final boolean quotesDblalso)
	   {
		   return applyToByName(text, quotesDblalso, null, null);
	   }

	   /**
	    * Replaces each ":NAME" in text with that parameter's value. With quotesDblalso, values are
	    * rendered as SQL literals according to their JDBC type; without it, raw values are used.
	    * When multipleParams is given, attachment values become the names of the files collected
	    * into it.
	    */
	   public String applyToByName(String text, final boolean quotesDblalso,
										   final Vector multipleParams, TimeZone tz)
	   {
		   // Each entry pairs a parameter name with its parameter so the names can be ordered by
		   // length.
		   final Entry [] entries = new Entry[size()];
		   for(int i=0; i<size(); ++i)
		   {
			   Metricparameters param = (Metricparameters)elementAt(i);
			   entries[i] = new Entry(param.getParameterName(), param);
		   }
		   // Ascending by name length. With "ID" and "ID_LIST", the reverse loop replaces
		   // ":ID_LIST" first, so ":ID" cannot eat the prefix of the longer placeholder.
		   Arrays.sort(entries);
		   Metricparameters metricParam;
		   String name, value;
		   int type;
		   for (int i=entries.length-1; i>=0; --i)// Longest names first so shorter names do not replace their prefixes
		   {
			   metricParam = (Metricparameters)entries[i].getValue();
			   // A colon before the name is the placeholder syntax in the text.
			   name = ":"+entries[i].getKey();
			   value = metricParam.getParameterValue();
			   type = metricParam.getParameterType();
			   if (quotesDblalso)
			   {
				   switch(type)
				   {
					   case Types.LONGVARCHAR:
					   case Types.VARCHAR:
					   {
						   // Strings are escaped with stringQuote and wrapped in single quotes.
						   // Only null becomes NULL; an empty string becomes '', unlike the
						   // default branch.
						   value = (value == null) ?
								   SQL_NULL :
								   "'"+ SQLHelper.stringQuote(value) +"'";
					   }break;
					   case Types.DATE:
					   {
						   // Null or empty dates become NULL rather than a quoted empty literal.
						   if (value == null || value.length() == 0)
						   {
							   value = SQL_NULL;
						   }
						   else
						   {
							   try
							   {
								   // The default zone is assigned to the parameter itself, so
								   // later date parameters in the same call reuse it.
								   if (tz == null)
								   {
									   tz = TimeZone.getDefault();
								   }
								   // The zone is set on this store's shared formatter and stays
								   // set after the call.
								   dateFormat.setTimeZone(tz);
								   // Parsing uses the shared static FieldCoder.DATEDEFORMAT, which
								   // is guarded by a lock because SimpleDateFormat is not
								   // thread-safe; output uses this store's dateFormat.
								   synchronized(FieldCoder.DATEDEFORMAT)
								   {
									   value =  dateFormat.format(
									   FieldCoder.DATEDEFORMAT.parse(value));
								   }
							   }
							   catch (ParseException e)
							   {
								   // On failure, value keeps the original unconverted string, and
								   // that string is substituted.
								   Logger.error(CLASS_ID, "Cannot convert date '" + value +
										   "' using pattern " + FieldCoder.DATEDEFORMAT.toPattern(), null);
							   }
						   }
					   }
						   break;
					   // Attachment parameters are resolved below.
                       case Metricparameters.ATTACHMENT:
                       // Attachment types keep their raw value here even in quoted mode, so the
                       // attachment branch below sees the original value.
                       case Metricparameters.MULTI_ATTACHMENT:
                           break;
					   default:
						   // Other types, such as numbers, go in unquoted: "12" stays 12, while
						   // null or whitespace-only values become NULL.
						   value = ((value == null) || (value.trim().length() == 0))
						   ? SQL_NULL
						   : value;
				   }
			   }if(multipleParams!= null && value != null &&(type == Metricparameters.ATTACHMENT || type == Metricparameters.MULTI_ATTACHMENT))
			   {
				   // This step does not depend on quotesDblalso; in unquoted mode a null
				   // attachment value skips it.
				   value = getAttachments(multipleParams,value);
			   }
			   // Every occurrence of the name in the current text is replaced, and the result is
			   // passed on to the next, shorter name.
			   text = AroundData.substituteAllEntries(text, name, value, false);
		   }
		   return text;
	   }

	    /**
	     * Collects the attachments listed in the parameter value and returns their names.
	     */
		private String getAttachments(Vector multipleParams, String value)
		{
			// The raw attachment value is logged before it is parsed.
			Logger.debug(CLASS_ID,"Getting attachments from :"+ value, null);
			// Repeats the caller's check; with either argument null, the value is returned
			// unchanged.
			if(multipleParams!= null && value!=null)
			{
				// Names of the files actually added are collected here, each with a leading space.
				String attachmentNames = "";
				ArrayList tokenList = new ArrayList();
				ArrayList fileNames = new ArrayList();
				ArrayList uploadedFileNames = new ArrayList();
				// The document repository component is looked up by the REPOSITORY_MANAGER
				// property, with a default name when it is unset.
				final DocRepository docMan = (DocRepository) Controller.getComponent(
								 Controller.getProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository"));
			
				// Fills three parallel lists from the value and returns whether it describes new
				// attachments. That flag chooses how getCopyofFile fetches each file and which
				// name is shown.
				boolean isNewattachment = FileDownloadHelper.getAttachmentDetails(value, tokenList,fileNames,uploadedFileNames);
				
				// The loop is bounded by uploadedFileNames, but fileNames and tokenList are read
				// at the same index, so the helper must fill all three lists to equal length.
				for(int i=0;i<uploadedFileNames.size();i++)
				{
					String fileName = (String)fileNames.get(i);
					String token = (String)tokenList.get(i);
					String actualFileName = (String)uploadedFileNames.get(i);
					InputStream inputStream = FileDownloadHelper.getCopyofFile(docMan,isNewattachment,token,fileName);
					// New attachments use the name from fileNames; others use the stored uploaded
					// name.
					String originalFileName = isNewattachment ? fileName :actualFileName;
				
				
						if(inputStream != null)
						{
							// The MIME type is derived from the file name, and the attachment
							// takes over the stream.
							MailAttachment attachment = new MailAttachment(inputStream, MailAttachment.getMIMETypeByName(originalFileName), originalFileName);
							Logger.debug(CLASS_ID, "Added attachment " + attachment, null);
							// Attachments are added to the caller's vector, which is how they
							// leave this method besides the returned names.
							multipleParams.addElement(attachment);
							// Two files a.pdf and b.txt produce " a.pdf b.txt", including the
							// leading space.
							attachmentNames += " ".concat(originalFileName);
						}
						else
						{
							// A file without a stream is skipped; only the store-wide flag records
							// the miss.
							allParamAttachmentsExist = false;
						}
					
				}
				// The result is an empty string when no file could be opened.
				return attachmentNames;
		}
		return value;
		}

	   /**
	    * Unquoted substitution with the default time zone.
	    */
	   public String applyTo(final String text)
	   {
		   return applyTo(text, false, null);
	   }

	   /**
	    * Populates input string with values.
	    */
	   public String applyTo(final String text, final boolean quotesDblalso, TimeZone tz)
	   {
		   // A null zone means the JVM default zone.
		   if (tz == null)
		   {
			   tz = TimeZone.getDefault();
		   }
                   // The anonymous getter can only capture a final local, so the resolved zone is
                   // copied into one.
                   final TimeZone fTz=tz;
	   		// The substitutor calls back by 1-based sequence number; quotesDblalso is handed to
	   		// it, while the getter below formats values by type either way.
	   		return ParamaterSubstitutor.substitute( text, quotesDblalso,
															   new ParamaterSubstitutor.ParameterGetter ()
                                                                                                                        {
                                                                                                                // Lets the substitutor check how many positional
                                                                                                                // parameters exist.
                                                                                                                public int getSize ()
                                                                                                                {
                                                                                                                    return Metricparameterstore.this.size();
                                                                                                                }
                                                                                                                public String getParameter (final int seq)
                                                                                                                {
                                                                                                                    // Valid sequences run from 1 to size(); sequence 1
                                                                                                                    // maps to element 0 in the sorted order set by
                                                                                                                    // addElement.
                                                                                                                    if (seq < 1 || seq > Metricparameterstore.this.size())
                                                                                                                        {
                                                                                                                            throw new ArrayIndexOutOfBoundsException("Seq number is out boundaries " + seq);
                                                                                                                        }
                                                                                                                    Metricparameters param = (Metricparameters)Metricparameterstore.this.elementAt(seq -1);

                                                                                                                    // Unlike applyToByName, this getter has no branch
                                                                                                                    // for attachment types, so they fall through to the
                                                                                                                    // default rule.
                                                                                                                    String value = param.getParameterValue();
                                                                                                                    switch(param.getParameterType())
                                                                                                                        {
                                                                                                                            case Types.LONGVARCHAR:
                                                                                                                            case Types.VARCHAR:
                                                                                                                               {
                                                                                                                                   // Same literal rule as applyToByName: null becomes
                                                                                                                                   // NULL and any other string is escaped and
                                                                                                                                   // single-quoted.
                                                                                                                                   value = (value == null) ?
                                                                                                                                           SQL_NULL :
                                                                                                                                           "'"+ SQLHelper.stringQuote(value) +'\'';
                                                                                                                               }break;
                                                                                                                            case Types.DATE:
                                                                                                                               {
                                                                                                                                   // Null or empty dates become NULL.
                                                                                                                                   if (value == null || value.length() == 0)
                                                                                                                                       {
                                                                                                                                           value = SQL_NULL;
                                                                                                                                       }
                                                                                                                                   else
                                                                                                                                       {
                                                                                                                                           try
                                                                                                                                               {
                                                                                                                                                   // Sets the captured zone on the store's shared
                                                                                                                                                   // formatter each time a date is formatted.
                                                                                                                                                   Metricparameterstore.this.dateFormat.setTimeZone (fTz);
                                                                                                                                                   // Parsing with the shared static format is done
                                                                                                                                                   // under its lock for the same reason as in
                                                                                                                                                   // applyToByName.
                                                                                                                                                   synchronized(FieldCoder.DATEDEFORMAT)
                                                                                                                                                       {
                                                                                                                                                           value =  Metricparameterstore.this.dateFormat.format(
                                                                                                                                                           FieldCoder.DATEDEFORMAT.parse(value));
                                                                                                                                                       }
                                                                                                                                               }
                                                                                                                                           catch (ParseException e)
                                                                                                                                               {
                                                                                                                                                   // On a parse failure the raw value is returned
                                                                                                                                                   // unchanged.
                                                                                                                                                   Logger.error(CLASS_ID, "Cannot convert date value '" + value +
                                                                                                                                                           "' using pattern " + FieldCoder.DATEDEFORMAT.toPattern(), null);
                                                                                                                                                          }
                                                                                                                                       }
                                                                                                                               }
                                                                                                                                   break;
                                                                                                                            default:
                                                                                                                               // Other types are inserted unquoted, with blanks and
                                                                                                                               // nulls turned into NULL.
                                                                                                                               value = ((value == null) || (value.trim().length() == 0))
                                                                                                                                       ? SQL_NULL
                                                                                                                                       : value;
                                                                                                                        }

                                                                                                                    return value;
                                                                                                                }
                                                                                        // Returns the stored value without formatting; it
                                                                                        // may be null.
                                                                                        public Object getRawParameter(final int seq)
                                                                                        {
                                                                                            if (seq < 1 || seq > Metricparameterstore.this.size())
                                                                                            {
                                                                                                throw new ArrayIndexOutOfBoundsException("Seq number is out boundaries " + seq);

                                                                                            }
                                                                                            Metricparameters param = (Metricparameters)Metricparameterstore.this.elementAt(seq -1);
                                                                                            return param.getParameterValue();
                                                                                        }
                                                                                        // Returns the JDBC type code of the parameter at the
                                                                                        // 1-based position.
                                                                                        public int getParameterType(final int seq)
                                                                                        {
                                                                                            if (seq < 1 || seq > Metricparameterstore.this.size())
                                                                                            {
                                                                                                throw new ArrayIndexOutOfBoundsException("Seq number is out boundaries " + seq);

                                                                                            }
                                                                                            Metricparameters param = (Metricparameters)Metricparameterstore.this.elementAt(seq -1);

                                                                                            return param.getParameterType();
                                                                                        }
																				   }
		   );
		   }

		   /**
	    * @return java.util.Map instance with correct Java typed values of parameters.
	    * Empty map if store does not have any parameters at all.
	    */
	   public Map toMap(final TimeZone dateTimezone)
	   {
		   Map resMap = null;
		   if(size() == 0)
		   {
			   // Collections.EMPTY_MAP is immutable, while a non-empty store returns a modifiable
			   // HashMap.
			   resMap = Collections.EMPTY_MAP;
		   }
		   else
		   {
			   resMap = new HashMap(size());
			   Metricparameters nextPrm;
			   SimpleDateFormat dateFrm;
			   String value;
			   // The loop runs from last to first, so when two parameters share a name, the
			   // lowest-index one with a value is put last and wins.
			   for(int i=size()-1; i>=0; --i)
			   {
				   nextPrm = (Metricparameters)elementAt(i);
				   switch(nextPrm.getParameterType())
				   {
					   case Types.DATE:
						   // The parameter's own format is preferred and must be a
						   // SimpleDateFormat for this cast.
						   dateFrm = (SimpleDateFormat)nextPrm.getParameterFormat();
						   if (dateFrm == null)
						   {
							   // The fallback is cloned so that setting a zone cannot change the
							   // shared static format.
							   dateFrm = (SimpleDateFormat)FieldCoder.DATEDEFORMAT.clone();
						   }
						   if (dateTimezone != null)
						   {
							   dateFrm.setTimeZone(dateTimezone);
						   }
						   value = nextPrm.getParameterValue();
						   try
						   {
							   // Null or empty dates are left out of the map rather than mapped to
							   // null.
							   if (value != null && value.length() > 0)
							   {
								   // Dates are stored as java.util.Date objects parsed in the
								   // requested zone.
								   resMap.put(nextPrm.getParameterName(), dateFrm.parse(value));
							   }
						   }
						   catch (ParseException e)
						   {
							   // Unparseable dates are logged and left out of the map.
							   Logger.error(CLASS_ID, "Cannot convert date value '" + value +
									   "' using pattern " + dateFrm.toPattern(), null);
						   }
						   break;
					   // Every type except DATE is stored as its raw string; null values are left
					   // out.
					   case Types.LONGVARCHAR:
					   case Types.VARCHAR:
					   default:
						   value = nextPrm.getParameterValue();
						   if (value != null)
						   {
							   resMap.put(nextPrm.getParameterName(), value);
						   }
				   }
			   }
		   }
		   return resMap;
	   }

	   /**
	    * Iterates over values present in store. Static parameters are read once
	    * per source infolet, then the action is run for each row of the
	    * iterative source.
	    */
	   public void doForAllParameterInstances
			   ( final Connection connection, final DoableForParametersSet toDo,
					   final long dueDate, final long currentDate,
						   final long denominatorDate, final boolean throwException)
		   throws Exception
	   {
	   // With no parameters, the callback runs exactly once on the empty store.
	   if (size() == 0)
			   {
				   // No parameters. Run only once.
					   try
					   {
						   toDo.doForSet(connection, this);
					   }
					   catch (final Throwable e)
					   {
						   if (throwException)
						   {
							   // With throwException false, a failure in the callback is
							   // swallowed.
							   throw new Exception("Execution of " + toDo + " rosen an exception", e);
						   }
					   }
					   return;
				   }

				   // Move emited parameters to proper place.
				   final Set [] groups = getGroupsByParameterSource(dueDate, currentDate, denominatorDate);
				   // Unsourced parameters were already predefined during grouping, before the
				   // checks below.
				   Set iterativeGroupSet = groups[0];
				   Set staticGroupSet = groups[1];
				   // Only one iterative source infolet is supported; more than one is rejected
				   // before any callback runs.
				   if (iterativeGroupSet.size() > 1)
				   {
					   throw new Exception("More than one infolet used for iterative parameters.");
				   }

				   // Every parameter was predefined during grouping, so a single run is enough.
				   if (iterativeGroupSet.size() == 0 && staticGroupSet.size() == 0)
				   {
					   // No parameter refers to an infolet. Run only once.
					   try
					   {
						   toDo.doForSet(connection, this);
					   }
					   catch (final Throwable e)
					   {
						   if (throwException)
						   {
							   throw new Exception("Execution of " + toDo + " rosen an exception", e);
						   }
					   }
					   return;
				   }

				   // Do for non-iterative values - each group separately
				   for (Iterator groupIter = staticGroupSet.iterator(); groupIter.hasNext(); )
				   {
					   final Map.Entry groupEntry = (Map.Entry)groupIter.next();
					   // Loads the source infolet whose result columns supply this group's values.
					   final Metric metric = Metric.createMetric(connection, ((Long)groupEntry.getKey()).longValue());
					   if(metric == null)
					   {
						   throw new Exception("Can not populate parameters, infolet " + groupEntry.getKey() +
								   " does not exist or failed to load.");
					   }

					   // The array order fixes both the column list order and the column index
					   // used in setParameterValue(rset, i+1).
					   final Object[] parameters = (Object [])groupEntry.getValue();
					   // Builds the comma-separated column list that fills placeholder {0} of the
					   // query below.
					   final String columnNames = getinfoletResultColumNames(connection, parameters, metric);

					   // A value of -1 means unused; which of these two values end up above 1
					   // chooses the query below.
					   long currentDate1 = -1L;
				   	   long denominatorDate1 = -1L;

					   // On-demand sources use dueDate and currentDate, push sources use only
					   // currentDate, and other sources use neither.
					   if (metric.isOnDemand())
					   {
						   currentDate1 = dueDate;
                                                   denominatorDate1 = currentDate;
					   }
					   else if (metric.isPush())
					   {
                                                   denominatorDate1 = currentDate;
					   }
					   // currentDate1 > 1 selects the instance query; otherwise denominatorDate1 >
					   // 1 selects the push query; otherwise the plain non-push query is used. An
					   // on-demand source with dueDate 1000 and currentDate 2000 takes the
					   // instance query, but with dueDate 0 it falls to the push query.
					   final String query =  MessageFormat.format
							   ((currentDate1 > 1 ? SQLHelper.getQuery("get_parameters_nonpush_inst_4p") :
											(denominatorDate1 > 1 ? SQLHelper.getQuery("get_parameters_push_4p") :
											SQLHelper.getQuery("get_parameters_nonpush_4p"))), // non trivial switch....
											new Object [] { columnNames,
																	new Long(metric.getId()),
																	 new Long(currentDate1),
                                                                                                                                                                 new Long(denominatorDate1)});
					   // Logs the final query together with the source type flags that chose it.
					   Logger.debug(CLASS_ID, "Parameters query: " + query + "\n" +
									 " source infolet " + metric + " is push " + metric.isPush() +
									 " is ondemand " + metric.isOnDemand(), null);

					   // Only the first row is used for static parameters, setting each from
					   // columns 1..n in group order. A false result raises an exception only when
					   // throwException is set; otherwise the next group is processed.
					   if (SQLHelper.executeQuery(connection, query, new ResultHandler()
					   {
						   public void handle(final ResultSet rset) throws SQLException
						   {
							   if (rset.next())
							   {
								   for (int i=0; i<parameters.length; ++i)
								   {
									   ((Metricparameters)parameters[i]).setParameterValue(rset, i+1);
								   }
							   }
							   else
							   {
								   // An empty result for a static group is reported as a
								   // SQLException from the handler.
								   throw new SQLException("No records for static parameters have been returned.");
							   }
						   }
					   }) == false)
					   {
						   if (throwException)
						   {
							   throw new Exception("Some problem happened in processing.");
						   }
					   }
				   }
				   // With only static groups, the callback runs once after every group has been
				   // filled.
				   if (iterativeGroupSet.size() == 0)
				   {
					   // Do once if there are no iterative parameters.
					   try
					   {
						   toDo.doForSet(connection, this);
					   }
					   catch (final Throwable e)
					   {
						   if (throwException)
						   {
							   throw new Exception("Execution of " + toDo + " rosen an exception", e);
						   }
					   }
					   return;
				   }

				   // Only one iterative source is allowed, so take the first.
				   Map.Entry groupEntry = (Map.Entry)iterativeGroupSet.iterator().next();
				   // The single iterative source is loaded the same way as the static sources.
				   final Metric metric = Metric.createMetric(connection, ((Long)groupEntry.getKey()).longValue());
				   if(metric == null)
				   {
					   throw new Exception("Can not populate parameters, infolet " + groupEntry.getKey() +
							   " does not exist or faild to load.");
				   }

				   // Run toDo for each record of the result of next query.
				   final Object[] parameters = (Object [])groupEntry.getValue();
				   // The column order again matches the parameter order used when each row is
				   // read.
				   final String columnNames = getinfoletResultColumNames(connection, parameters, metric);
					   long currentDate1 = -1L;
				   	   long denominatorDate1 = -1L;
				   // Same date selection as for static groups: on-demand sources use both dates,
				   // push sources only currentDate.
				   if (metric.isOnDemand())
				   {
					   currentDate1 = dueDate;
                                           denominatorDate1 = currentDate;
				   }
				   else if (metric.isPush())
				   {
					   denominatorDate1 = currentDate;
				   }
				   // Same three-way query choice as above, built inline.
				   if (SQLHelper.executeQuery(connection,
								   MessageFormat.format
								   ((currentDate1 > 1 ? SQLHelper.getQuery("get_parameters_nonpush_inst_4p") :
																   (denominatorDate1 > 1 ? SQLHelper.getQuery("get_parameters_push_4p") :
								   SQLHelper.getQuery("get_parameters_nonpush_4p"))), // non trivial switch....
															   new Object [] { columnNames,
																				   new Long(metric.getId()),
																				   new Long(currentDate1),
                                                                                                                                                                                                   new Long(denominatorDate1)}),
					   new ResultHandler()
				   {
					   public void handle(final ResultSet rset) throws SQLException
					   {
						   // At least one row is required; an empty iterative result is reported
						   // as a SQLException.
						   if (rset.next() == false)
						   {
							   throw new SQLException("No records were found in result set for iterative parameter values.");
						   }
						   processRow(rset);
						   while(rset.next() == true)
						   {
							   processRow(rset);
						   }
					   }

					   private void processRow(final ResultSet rset) throws SQLException
					   {
						   // Columns 1..n are read into the group's parameters in array order.
						   for(int i=0; i<parameters.length; ++i)
						   {
							   ((Metricparameters)parameters[i]).setParameterValue(rset, i+1);
							   Logger.debug(CLASS_ID, "Set parameter " + i + " to " +
									   parameters[i], null);
						   }
						   try
						   {
							   Logger.debug(CLASS_ID, "Executing set.", null);
							   // The outer store is passed, including its static values filled
							   // earlier.
							   toDo.doForSet(connection, Metricparameterstore.this);
						   }
						   catch (final Throwable e)
						   {
							   // With throwException false, a failed row is skipped and iteration
							   // continues; with it set, the failure stops the handler.
							   if (throwException)
							   {
								   Logger.error(CLASS_ID, "Exception in processing.", e);
								   // The original exception appears only in the message text; it
								   // is logged with its stack trace just above.
								   throw new SQLException("Exception in processing." + e);
							   }
						   }
					   }
				   }) == false)
			   {
				   // A false result from executeQuery raises an exception only when throwException
				   // is set.
				   if (throwException)
				   {
					   throw new Exception("Some problem happened in processing.");
				   }
			   }

			   return;
	   			}

		 // Executes an infolet with the current parameter values
		  public void runInfolet(Metric metric , long dueDate, long currentDate, int iterative) throws Throwable
		  {
			  // Values go to InfoletRunner by position in the store's sorted order, in the same
			  // layout as toArrayValues.
			  final Object[] prms = new Object[size()];
							for(int i=0; i<size(); ++i)
							{
								prms[i] = ((Metricparameters)elementAt(i)).getParameterValue();
							 }
							InfoletRunner.run(metric.getId(), dueDate, currentDate, iterative, prms, null, true, Controller.getThis());
		  }



			  /* Resolves the result column names or aliases of the parameters' source columns. */
	   		@SneakyThrows
	   		public static String getinfoletResultColumNames( final Connection connection,
	    												final Object [] parameters,
	    												final Metric metric)
	    												 {
	    					// Returns null for an empty group; the callers in this class pass
	    					// groups that have at least one parameter.
	    					if (parameters == null || parameters.length == 0)
	    					{
	    						return null;
	    					}
	    					// Column names are appended here in parameter order, separated by ",
	    					// ".
	    					final StringBuffer columns = new StringBuffer();
	    					// Maps a column sequence, as a string, to its result column name.
	    					final HashMap columnAliases = new HashMap();

	    							// All column names required
	    							String ids = "" + ((Metricparameters)parameters[0]).getDataSourceSeq();
	    										// Builds the IN list from the source sequences;
	    										// sequences 3 and 5 give "3,5".
	    										for (int i=1; i<parameters.length; ++i)
	    										{
	    											ids = ids + ',' + ((Metricparameters)parameters[i]).getDataSourceSeq();
	    										}


	    										// The metric id and the sequence list are
	    										// concatenated into the SQL text; the query's
	    										// boolean result is not checked.
	    										SQLHelper.executeQuery(connection,
	    												"SELECT RESULT_COLUMN_NAME,COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " +
	    												 metric.getId() + " AND COLUMN_SEQUENCE IN (" + ids + ')',
	    												new ResultHandler()
	    										{
	    													public void handle(final ResultSet rset) throws SQLException
	    													{
	    														while (rset.next() == true)
	    														{
	    															// String concatenation turns a null column name into
	    															// the text "null".
	    															columnAliases.put("" + rset.getInt(2), "" + rset.getString(1));
	    														}
	    													}
	    										});

	    							try
	    							{
	    											// The key is built the same way as the map keys, for
	    											// example "3".
	    											String key = "" + ((Metricparameters)parameters[0]).getDataSourceSeq();
	    											// An alternative source name, when set, replaces the
	    											// looked-up column name.
	    											String alias = ((Metricparameters)parameters[0]).getDataSourceAltName();
	    											if (alias == null)
	    											{
	    												// A sequence with no matching row appends the text
	    												// "null", because StringBuffer.append prints a null
	    												// String that way.
	    												columns.append((String)columnAliases.get(key));
	    											}
	    											else
	    											{
	    												columns.append(alias);
	    											}

	    											// The remaining columns follow the first; two
	    											// columns give "AMOUNT, REGION".
	    											for (int i=1; i<parameters.length; ++i)
	    											{
	    												key = "" + ((Metricparameters)parameters[i]).getDataSourceSeq();
	    												alias = ((Metricparameters)parameters[i]).getDataSourceAltName();
	    												if (alias == null)
	    												{
	    													// Same lookup as for the first column, preceded by
	    													// the separator.
	    													columns.append(", ").append((String)columnAliases.get(key));
	    												}
	    												else
	    												{
	    													columns.append(", ").append(alias);
	    												}
	    											}
	    							}
	    											catch (final Exception e)
	    											{
	    												// On an exception, the columns built so far are
	    												// still returned after it is logged.
	    												Logger.error(CLASS_ID,
	    														"Not all result column names were resolved " + metric.getId(), e);
	    											}
	    											return columns.toString();
	    							}

	    		/**
	    		 * Return array of parameter values.
	    		 */
	    		public Object[] toArrayValues()
	    		{

	    			// Values are returned in the store's sorted order and may include nulls.
	    			Object[] parameterValues = new Object[size()];
	    			for(int i=0; i<size(); ++i)
	    			{
	    				parameterValues[i] =  ((Metricparameters)elementAt(i)).getParameterValue();
	    			}
	    			return parameterValues;
			
	    		}
	    		
	    		public boolean getAllParamAttachmentsExist()
	    		{
	    			// False once any attachment listed in a value substituted by this store could
	    			// not be opened.
	    			return allParamAttachmentsExist;
	    		}
}
