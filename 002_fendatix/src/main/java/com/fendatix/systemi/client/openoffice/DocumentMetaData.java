/*
 * Builds the settings for producing an office document from a property bundle and a request
 * parameter map: the template and output file names, one SQL query per query slot with quoted
 * parameter values filled in, and the named multi-row regions with their field lists and, for
 * spreadsheets, their types. The constructor calls the populate methods in a fixed order because
 * each reads what an earlier one filled: request parameters, then region names before field lists,
 * query parameter names before values, and values before queries and the output name. Each
 * populate method fills its field only while it is still null. Most steps log exceptions and keep
 * partial results instead of aborting.
 */
package com.fendatix.systemi.client.openoffice;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.Reportsutils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.ResourceException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class DocumentMetaData
{
    private static final String CLASS_ID = "DocumentMetaData";
    
    /**
     * Number of query slots; slot 0 reads the unsuffixed property keys and slot i above 0 reads
     * the same keys with i appended.
     */
    private int    noOfQueries;
    private String templateName;
    private String outputFileName;
    /**
     * One SQL string per query slot, built from the configured text with its parameter values
     * substituted.
     */
    private ArrayList dbQueries;
    private ArrayList multiRowDataSource;
    /**
     * Maps each region name wrapped in << and >> to its configured type string.
     */
    private HashMap   multiRowDataSourceType;
    /**
     * A list holding one inner list of parameter names per query slot, in slot order.
     */
    private ArrayList queryParamNames;
    private ArrayList queryParamValues;
    /**
     * Row i holds the field names of the region at index i of multiRowDataSource.
     */
    private String[][] multiRowFieldArray;
    /**
     * These three lists are parallel, matched by index, and are filled from the PARAMETERS_FOR_REQ
     * entry by populateParametersData.
     */
    private ArrayList paramNames  = new ArrayList();
    private ArrayList paramValues = new ArrayList();
    private ArrayList FilterIds   = new ArrayList();
    private int      documentType;
    
    public static int TYPE_WORD = 1;
    public static int TYPE_EXCEL = 2;
    
    public String[][] getMultiRowFieldArray()
    {
        return multiRowFieldArray;
    }

    public String getTemplateName()
    {
        return templateName;
    }

    public ArrayList getDbQueries()
    {
        return dbQueries;
    }

    public ArrayList getQueryParamNames()
    {
        return queryParamNames;
    }

    public ArrayList getQueryParamValues()
    {
        return queryParamValues;
    }
       
    public ArrayList getMultirowDataSource()
    {
        return multiRowDataSource;
    }
    
    public HashMap getMultirowDataSourceType()
    {
        return multiRowDataSourceType;
    }

    public int getNoOfQueries()
    {
        return noOfQueries;
    }

    public String getOutputFileName()
    {
        return outputFileName;
    }
    
    public ArrayList getFilterIds()
    {
      return FilterIds;
    }
    
    public ArrayList getParamNames()
    {
      return paramNames;
    }
    
    public ArrayList getParamValues()
    {
      return paramValues;
    }

    public DocumentMetaData (PropertyResourceBundle prb, ResourceBundle msgRes, HashMap params)
        throws OpenOfficeException
    {
        try
        {
            // An unparsable value falls back to one slot, and the check below also turns zero or a
            // negative count into one, so at least one query is always built.
            this.noOfQueries = Integer.parseInt(WordDocument.getResourceValue(prb, "num_of_query"));
        }
        catch(NumberFormatException ne)
        {
            this.noOfQueries = 1;               
        }
	    if(noOfQueries<=0)
			noOfQueries=1;
        this.outputFileName = WordDocument.getResourceValue(prb, "output_file_name");
        if(outputFileName == null || outputFileName.length() == 0)
        {
            outputFileName = "WordDocument.doc";
        }
        
        this.templateName = WordDocument.getResourceValue(prb, "template_name"); 
        if(templateName == null || templateName.length() == 0)
        {
            throw new OpenOfficeException(msgRes.getString("no_template_name"));
        }
        // The order matters: request parameters must exist before values fall back to them, and
        // query values must exist before queries and the file name are formatted.
        populateParametersData(params);
        populateMultiRowDataSource(prb);
        populateMultiRowFieldArray(prb);
        populateQueryParamNames(prb);
        populateQueryParamValues(params);
        populateDBQueries(prb);
        replaceParamsInName();
        setDocumentType();
        // Region types are read only for spreadsheet templates.
        if(getDocumentType()==TYPE_EXCEL)
            populateMultiRowDataSourceType(prb);
    }

    void populateMultiRowDataSource(PropertyResourceBundle prb)
    {
        if(multiRowDataSource == null)
        {
            multiRowDataSource = new ArrayList();
            try
            {
                // Region names are separated by semicolons and trimmed, so "items; totals" gives
                // [items, totals]; on an exception the list stays empty or partly filled.
                String region_names = WordDocument.getResourceValue(prb, "multirow_region_names");
                    
                StringTokenizer st = new StringTokenizer(region_names, ";");
                while(st.hasMoreTokens())
                {
                    multiRowDataSource.add(st.nextToken().trim());
                }
            }
            catch(Exception e)
            {
                Logger.error(CLASS_ID, "exception: " + e, e);
            }            
        }
    }
    
    void populateMultiRowDataSourceType(PropertyResourceBundle prb)
    {
        // Types are paired with regions by position, so there is nothing to pair when no regions
        // exist.
        if(multiRowDataSource == null || multiRowDataSource.size()==0)
            return;        
        
        if(multiRowDataSourceType == null)
        {
            multiRowDataSourceType = new HashMap();
            try
            {
                String region_types = WordDocument.getResourceValue(prb, "multirow_region_types");
                int i=0;
                 
                StringTokenizer st = new StringTokenizer(region_types, ";");
                while(st.hasMoreTokens())
                {
                    if(i<multiRowDataSource.size())
                    {
                        // With regions [items, totals] and types "table;list", "<<items>>" maps to
                        // table and "<<totals>>" maps to list; extra types past the region count
                        // are dropped.
                        String key = "<<"+multiRowDataSource.get(i).toString()+">>";                        
                        multiRowDataSourceType.put(key, st.nextToken().trim());
                        i++;                        
                    }
                    else
                    {
                        // more types than regions: ignore the rest
                        break;
                    }
                }    
            }
            catch(Exception e)
            {
                Logger.error(CLASS_ID, "exception: " + e, e);
            }  
        }        
    }
    
    void populateMultiRowFieldArray(PropertyResourceBundle prb)
    {
        if(multiRowFieldArray == null)
        {
            // Sized from the region list, so populateMultiRowDataSource must run first; if an
            // exception stops the loop, the later rows stay null.
            multiRowFieldArray = new String[multiRowDataSource.size()][];
        
            try
            {
                for(int i=0; i<multiRowDataSource.size(); i++)
                {
                    String regName = multiRowDataSource.get(i).toString();
                    // Each region's fields come from the key multirow_fields_ followed by the
                    // region name, for example multirow_fields_items.
                    String str = WordDocument.getResourceValue(prb, "multirow_fields_"+regName);
                    
                    StringTokenizer st = new StringTokenizer(str, ";");
                    ArrayList tmp = new ArrayList(); 
                    
                    while(st.hasMoreTokens())
                    {
                       tmp.add(st.nextToken().trim());
                    }
                    
                    multiRowFieldArray[i] = new String[tmp.size()];            
                    for(int ii=0; ii<multiRowFieldArray[i].length; ii++)
                    {
                        multiRowFieldArray[i][ii] = tmp.get(ii).toString();
                    }
                }
            }
            catch(Exception e)
            {
                Logger.error(CLASS_ID, "exception: " + e, e);
            }
        }
    }
    
    void populateQueryParamNames(PropertyResourceBundle prb)
    {
        if(queryParamNames == null)
        {
            queryParamNames = new ArrayList();
            String db_query = "";        
        
            for(int i=0; i<noOfQueries; i++)
            {
                ArrayList paramNames = new ArrayList();         
                
                // Slot 0 reads query_parameters and slot 2 reads query_parameters2, matching the
                // keys used by populateDBQueries.
                if(i==0)
                    db_query = WordDocument.getResourceValue(prb, "query_parameters");
                else
                    db_query = WordDocument.getResourceValue(prb, "query_parameters"+i);                   
                
                StringTokenizer st = new StringTokenizer(db_query, ";");
                while(st.hasMoreTokens())
                {
                    paramNames.add(st.nextToken().trim());
                }
                // An inner list is added for every slot, even an empty one, so later code can
                // index by slot number.
                queryParamNames.add(paramNames);
            }            
        }
    }    
    
    void populateQueryParamValues(HashMap params)
    {
        if(queryParamValues == null)
        {
            queryParamValues = new ArrayList();
            
            try
            {
                for(int i=0; i<noOfQueries; i++)
                {
                    ArrayList names = (ArrayList)queryParamNames.get(i);
                    ArrayList values = new ArrayList();
                    // A null params map leaves every inner list empty, which makes the matching
                    // query be used unformatted.
                    for (int j = 0; j < names.size() && params != null; j++)
                    {
                        String key = names.get(j).toString();
                        String val = (String) params.get(key);
                        if(val == null)
                            val = "";
                        // A missing or empty map value falls back to the first request parameter
                        // with the same name; for example, if key id is blank and paramNames holds
                        // id at index 2, paramValues index 2 is used, otherwise the value stays
                        // "".
                        if(val.length()==0) // Get value from the request parameters if empty
                        {
                            int k=0;
                            for(k=0; k<paramNames.size(); k++)
                            {
                                String pName = paramNames.get(k)!=null?paramNames.get(k).toString():"";
                                if(pName.equals(key))
                                {
                                    val = (paramValues.get(k)!=null?paramValues.get(k).toString():"");
                                    break;
                                }
                            }
                        }
                        values.add(val);
                    }
                    queryParamValues.add(values);
                 }
            }
            catch(Exception e)
            {
                Logger.error(CLASS_ID, "exception: " + e, e);
            }            
        }
    }
    
    void populateDBQueries(PropertyResourceBundle prb)
    {
        if(dbQueries == null)
        {
            dbQueries = new ArrayList();        
            String db_query = "";
            try
            {
                for(int i=0; i<noOfQueries; i++)
                {
                    String q = "";
                    
                    if(i==0)
                        db_query = WordDocument.getResourceValue(prb,"db_query");
                    else
                        db_query = WordDocument.getResourceValue(prb,"db_query"+i);
                    
                    ArrayList pValues = (ArrayList)queryParamValues.get(i);                
                
                    if(pValues.size()>0)
                    {
                        Object args[] = new Object[pValues.size()];   
                        for(int k=0; k<args.length; k++)
                        {
                            // Each value is passed through SQLHelper.stringQuote before
                            // MessageFormat puts it into the {0}, {1} placeholders by position, so
                            // the order of names in query_parameters decides which placeholder
                            // each value fills.
                            args[k] = SQLHelper.stringQuote(pValues.get(k).toString());
                        }
                        q = MessageFormat.format(db_query, args);
                    }
                    else
                    {
                        // With no parameters the text is kept as is, so MessageFormat's quote and
                        // brace rules are not applied to it.
                        q = db_query;
                    }
                    dbQueries.add(q);
                }
            }
            catch(Exception e)
            {
                  Logger.error(CLASS_ID, "exception: " + e, e);
            }
        }        
    }
      
    void replaceParamsInName(){
      String paramValue="";
      Object args[];
      String filename_old="";
      try
      {
      // Only the first value of the first query slot is used for the file name.
      ArrayList pValues = (ArrayList)queryParamValues.get(0);                
      if(pValues.size()>0){
      	   paramValue=pValues.get(0).toString();
      }
      
      // An empty first value leaves the configured file name unchanged.
      if(paramValue!=null && paramValue.length()>0){
              args = new Object[1];
      args[0] = paramValue;
      // The name is passed through SQLHelper.stringQuote and then used as a MessageFormat pattern,
      // so a {0} placeholder in it takes the first query value.
      filename_old=SQLHelper.stringQuote(outputFileName);
      outputFileName=MessageFormat.format(filename_old, args);
      }
      }catch(Exception ee){
          Logger.error(CLASS_ID, "exception: " + ee, ee);
      }
    }
    void populateParametersData(HashMap params)
    {
      if (params != null)
      {
        // The encoded request string is decoded with Reportsutils.decodeNonAN, then split into the
        // parallel name, value and filter id lists using the pName, pValue and filtId markers.
        String paramStr = (String)params.get("PARAMETERS_FOR_REQ");
        if(paramStr!=null)
        { 
          Logger.debug(CLASS_ID, "paramStr: " +paramStr, null);
          paramStr=Reportsutils.decodeNonAN(paramStr);
          Reportsutils.getParamsFromString(paramStr,"pName",paramNames,"pValue",paramValues, "filtId", FilterIds);
        }
      }      
    }
    
    void setDocumentType()
    {
        int type = TYPE_WORD;
        // The suffix check ignores case, so Report.XLS gives TYPE_EXCEL; any name not ending in
        // .xls, including .doc, gives TYPE_WORD.
        String name = templateName.toLowerCase();
        if(name.endsWith(".doc"))
        {
            type = TYPE_WORD;
        }
        else if(name.endsWith(".xls"))
        {
            type = TYPE_EXCEL;
        }
        documentType = type;        
    }
    
    public int getDocumentType()
    {
        return documentType;
    }
    
    public static PropertyResourceBundle getPRB(String file_name_key)
	    throws OpenOfficeException
	{
        try
        {
            // The resource is cast to PropertyResourceBundle, and a ResourceException is turned
            // into an OpenOfficeException that keeps its message.
            return (PropertyResourceBundle)
                Controller.getResource(Controller.PROPERTIES_RESOURCE, file_name_key);
        }
        catch(ResourceException re)
        {
            throw new OpenOfficeException(re.getMessage());
        }
     }	
}
