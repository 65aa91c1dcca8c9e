/*
 * Turns a filter's parameter rows into one delimited string and parses that string back into
 * ReportFilterParameter objects. hiddenArray loads the rows for a filter id, and
 * computeParamsString writes each parameter as nine fields: name, type, value, source infolet,
 * source display, source metric, display type, description, mandatory. Fields are separated by the
 * encoded pound delimiter and records are wrapped in the encoded cent delimiter.
 * getParamsFromString decodes the placeholders back to the real characters, then tokenizes. Empty
 * fields become "#*" because StringTokenizer skips empty tokens, which would shift every later
 * field.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportFilterParameter;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class FilterParamUtils {
    
    /**
     * Placeholder written for null or empty fields so each record keeps all nine positions.
     */
    private static final String EMPTY_VALUE = "#*";
    
   public static String processhash(String filterId, Connection conn){
     // Shortcut that loads a filter's parameters and serializes them in one call.
     return computeParamsString(hiddenArray(filterId, conn));
   }

    public static String computeParamsString(ArrayList arrTemp){
      int len= arrTemp.size();
      Logger.debug(CLASS_ID, new StringBuffer().append("processhash- before len=...").append(len).toString(), null);
      String before_string="";
    String tempName;
    String tempDesc;
    String tempValue;
    String sourceInfolet;
    String sourceDisplay;
    String sourceMetric;
    int displayType;
    int type;
  // The delimiters are the placeholder texts "$delimiter_cent$" and "$delimiter_pound$", not the
  // raw characters; getParamsFromString decodes them before splitting.
  String delimiter_cent=replacewithencoded("\u00A2");
  String delimiter_pound=replacewithencoded("\u00A3");
    // An empty list yields "", with no leading delimiter.
    if(len >0) before_string=delimiter_cent;

    for(int i=0;i<len;i++){
    
    ReportFilterParameter aParam = (ReportFilterParameter)arrTemp.get(i);

    tempName =  aParam.getName();
    if(tempName==null ||tempName.equals("") ) tempName=EMPTY_VALUE;
    before_string += tempName;
    type = aParam.getType();
    before_string+=delimiter_pound+type;
    tempValue =  aParam.getValue();
    if(tempValue==null ||tempValue.equals("") ) tempValue=EMPTY_VALUE;
    if(tempValue==null ||tempValue.equals("") ) tempValue=EMPTY_VALUE;
    before_string+=delimiter_pound+tempValue;
    sourceInfolet =  aParam.getSourceInfolet();
    if(sourceInfolet==null ||sourceInfolet.equals("") ) sourceInfolet=EMPTY_VALUE;
    before_string+=delimiter_pound+sourceInfolet;
    sourceDisplay =  aParam.getSourceDisplay();
    if(sourceDisplay==null ||sourceDisplay.equals("") ) sourceDisplay=EMPTY_VALUE;
    before_string+=delimiter_pound+sourceDisplay;
    sourceMetric =  aParam.getSourceMetric();
    if(sourceMetric==null ||sourceMetric.equals("") ) sourceMetric=EMPTY_VALUE;
    before_string+=delimiter_pound+sourceMetric;
    displayType = aParam.getDisplayType();
    // A display type of 0, which getInt also returns for a null DROP_DOWN, is written as "#*" and
    // read back as 2.
    if(displayType == 0){
    before_string+=delimiter_pound+EMPTY_VALUE;
    }else{
    before_string+=delimiter_pound+displayType;
    }
    tempDesc =  aParam.getDescripton();
    if(tempDesc==null ||tempDesc.equals("") ) tempDesc=EMPTY_VALUE;
    before_string+=delimiter_pound+tempDesc;
    // Example record: name region, type 1, everything else empty, display type 0, mandatory true
    // gives cent, region, pound 1, then "#*" in the five empty slots, pound Y, and a closing cent.
    if(aParam.isMandatory()) before_string+=(delimiter_pound+"Y");
    else before_string+=(delimiter_pound+"N");
  before_string+=delimiter_cent;
  }
    Logger.debug(CLASS_ID, new StringBuffer().append("computeParamsString- ...").append(before_string).toString(), null);
    return  before_string;
  }

//--------------------------------------------------------------------
 private static final String CLASS_ID = "FilterParamUtils";
 /**
  * Runs one prepared query for the filter id and builds a parameter per row. On an exception it
  * logs, keeps any rows already read and returns that partial list. The result set and statement
  * are closed here; the connection stays open for the caller.
  */
 public static ArrayList hiddenArray(String fId, Connection conn){
    ResultSet rs = null;
    PreparedStatement loadparams = null;
    
    String getAllParametersQuery = new StringBuffer().append( " SELECT PARAMETER_SEQ, PARAMETER_NAME, "+
    "PARAMETER_TYPE, DEFAULT_VALUE,  SOURCE_METRIC_ID, DROP_DOWN, parameter_desc, parameter_mandatory, "+
    "SOURCE_DISPLAY_SEQ,  (SELECT METRIC_NAME FROM SI_METRICS_T WHERE metric_id=fp.source_metric_id) METRIC_NAME,  "+
    "(SELECT USER_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE metric_id=fp.source_metric_id AND  "+
    "fp.SOURCE_METRIC_SEQ = column_sequence) SOURCE_METRIC_COLUMN ,  (SELECT user_column_name "+
    "FROM SI_METRIC_COLUMNS WHERE metric_id = fp.source_metric_id AND  fp.SOURCE_DISPLAY_SEQ = "+
    "column_sequence)SOURCE_DISPLAY_COLUMN  FROM SI_FILTER_PARAMETERS fp WHERE fp.filter_id = ?").toString();
    
    ReportFilterParameter aParam = null;
    ArrayList tempParams = new ArrayList();
    
    try {
      
      loadparams = conn.prepareStatement(getAllParametersQuery);
      loadparams.setString(1, fId);
      rs = loadparams.executeQuery();
      while(rs.next()){
        aParam = new ReportFilterParameter();
        aParam.setName(rs.getString("PARAMETER_NAME"));
        aParam.setDescripton(rs.getString("parameter_desc"));
        aParam.setValue(rs.getString("DEFAULT_VALUE"));
        aParam.setMandatory("Y".equals(rs.getString("parameter_mandatory")) );
        aParam.setDisplayType(rs.getInt("DROP_DOWN"));
        // SOURCE_DISPLAY_SEQ is stored as seq but is not part of the serialized string.
        aParam.setSeq(rs.getInt("SOURCE_DISPLAY_SEQ"));
        aParam.setSourceInfolet(rs.getString("METRIC_NAME"));
        aParam.setSourceDisplay(rs.getString("SOURCE_DISPLAY_COLUMN"));
        aParam.setSourceMetric(rs.getString("SOURCE_METRIC_COLUMN"));
        aParam.setType(rs.getInt("PARAMETER_TYPE"));
        tempParams.add(aParam);
       }
    } catch (SQLException sqlEx) {
      Logger.error(CLASS_ID, "SQL exception while retrieving params :", sqlEx);
    } catch (Exception ex) {
      Logger.error(CLASS_ID, "Exception while retrieving params :", ex);
    } finally{
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(loadparams);
    }

    return tempParams;
  }

  //-----------------------------------------------------------
 public static String replacewithencoded(String toChange){
  StringBuffer str = new StringBuffer(toChange);
  int ix = toChange.indexOf("\u00A2");
  while (ix != -1) {
    str.replace(ix, ix + 1, "$delimiter_cent$");
    toChange = str.toString();
    ix = toChange.indexOf("\u00A2", ix + 2);
  }
    ix = toChange.indexOf("\u00A3");
   while (ix != -1) {
     str.replace(ix, ix + 1, "$delimiter_pound$");
     toChange = str.toString();
     ix = toChange.indexOf("\u00A3", ix + 2);
   }
  return str.toString();
}

  //-----------------------------------------------------------
 public static String replacewithdecoded(String toChange){
  StringBuffer str;
  str = new StringBuffer(toChange);
  int ix = toChange.indexOf("$delimiter_cent$");
  while (ix != -1) {
    str.replace(ix, ix + 16, "\u00A2");
    toChange = str.toString();
    ix = toChange.indexOf("$delimiter_cent$", ix + 1);
  }
   ix = toChange.indexOf("$delimiter_pound$");
   while (ix != -1) {
     str.replace(ix, ix + 17, "\u00A3");
     toChange = str.toString();
     ix = toChange.indexOf("$delimiter_pound$", ix + 1);
   }
  return str.toString();
}

    //-----------------------------------------------------------

public static ArrayList getParamsFromString(String before_string){
   StringTokenizer stToken1;
	String token="";
  ArrayList tempParams = new ArrayList();
	before_string= replacewithdecoded(before_string);
	if(!before_string.equals("\u00A2")){

  ReportFilterParameter aFilterParameter;
	StringTokenizer stToken = new StringTokenizer(before_string,"\u00A2");
	while (stToken.countTokens() > 0) {
    aFilterParameter = new ReportFilterParameter();
      int displayType;
				token = stToken.nextToken();
			stToken1 = new StringTokenizer(token,"\u00A3");

    aFilterParameter.setName( stToken1.nextToken());
    token = stToken1.nextToken();
    // Type "#*" maps to 0, though computeParamsString always writes a number here.
    if(token.equals(EMPTY_VALUE)){
    aFilterParameter.setType(0);
    }else{
    aFilterParameter.setType(Integer.parseInt(token));
    }
    token = stToken1.nextToken();
    if(token.equals(EMPTY_VALUE)){
    aFilterParameter.setValue("");
    }else{
    aFilterParameter.setValue(token);
    }

    String infolet= stToken1.nextToken();
    String display= stToken1.nextToken();
    String metric= stToken1.nextToken();
    // Only the infolet decides here: when it is "#*", display and metric are cleared as well, even
    // if they held values.
    if(infolet.equals(EMPTY_VALUE)){
    aFilterParameter
        .setSourceInfolet("");
    aFilterParameter
        .setSourceDisplay("");
    aFilterParameter
        .setSourceMetric("");
    }else{
  aFilterParameter
      .setSourceInfolet(infolet);
  aFilterParameter
      .setSourceDisplay(display);
  aFilterParameter
     .setSourceMetric(metric);
    }
     token = stToken1.nextToken();
     if(token.equals(EMPTY_VALUE)){
     displayType=2;
     }else{
      displayType = Integer.parseInt(token);
     }
    aFilterParameter.setDisplayType(displayType);
    token = stToken1.nextToken();
    if(token.equals(EMPTY_VALUE)){
    aFilterParameter.setDescripton("");
    }else{
    aFilterParameter.setDescripton(token);
    }
    // Any value other than "Y" means not mandatory.
    if("Y".equals(stToken1.nextToken()) ){
      aFilterParameter.setMandatory(true);
			  }else{
      aFilterParameter.setMandatory(false);
	  }
    tempParams.add(aFilterParameter);
  }
}

  return tempParams;
}


}
