/*
 * Keeps the parameters of a report in use as a list of Reportsparameter items and answers
 * questions about them. The has... checks look for input parameters that are not incremental keys,
 * split by metric origin (filter id 0) or report origin and by a missing default.
 * setParameterValues parses a request string into name, value and filter id triples. It finds each
 * stored parameter by name and filter id, reformats type-2 date values, and stores them. The
 * remaining methods expose values for substitution, either by position over the on-demand subset
 * or keyed by a PARA_EXP_ prefixed name.
 */
package com.fendatix.systemi.client.reports;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.ReportsrunException;
import com.fendatix.systemi.client.servlet.servant.Reportsutils;
import com.fendatix.systemi.client.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * When a report is being used, this holds its parameters
 */
public class Reportsparameterstore extends ArrayList {
    private static final String CLASS_ID = "Reportsparameterstore";
    /**
     * Built on the first call to getOnDemandParams and then cached; later adds to or removals from
     * the store do not refresh it.
     */
    private List onDemandParams = null;

    /**
     * Does it have any parameter
     * 
     * @return boolean -
     */
    public boolean hasInputParams() {
        boolean result = false;
        for (int i = 0; i < size(); i++) {
            Reportsparameter rp = (Reportsparameter)get(i);
            // Incremental keys are excluded, so a store holding only an incremental key with
            // direction 1 returns false.
            if (!rp.isIncrementalKey() && rp.isInParameter()) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Does it have any metric system parameter
     * 
     * @return boolean -
     */
    public boolean hasMetricInputParams() {
        boolean result = false;
        for (int i = 0; i < size(); i++) {
            Reportsparameter rp = (Reportsparameter)get(i);
            if (!rp.isIncrementalKey() && rp.isInParameter() && rp.isMetricParameter()) {
                result = true;
                break;
            }
        }
        return result;
    }
    
   
    /**
     * Does it have any report param
     * 
     * @return boolean -
     */
    public boolean hasReportInputParams() {
        boolean result = false;
        for (int i = 0; i < size(); i++) {
            Reportsparameter rp = (Reportsparameter)get(i);
            if (!rp.isIncrementalKey() && rp.isInParameter() && !rp.isMetricParameter()) {
                result = true;
                break;
            }
        }
        return result;
    }
    
     /**
     * Does it have any metric param that has no default value
     * 
     * @return boolean -
     */
    public boolean hasMetricInputParamsWODefault() {
        boolean result = false;
        for (int i = 0; i < size(); i++) {
            Reportsparameter rp = (Reportsparameter)get(i);
            // A metric input whose default is null or empty counts here; one with a filled default
            // does not.
            if (!rp.isIncrementalKey() && rp.isInParameter() && rp.isMetricParameter() && !rp.hasDefaultParameter()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 
     * 
     * @param paramName -
     *            to look for
     * @param filtId-
     *            to look for
     * @return Reportsparameter null if not found
     */
    public Reportsparameter getParameterByName(String paramName, int filtId) {
        if (paramName == null || paramName.length() == 0)
            return null;

        for (int i = 0; i < size(); i++) {
            Reportsparameter param = (Reportsparameter)get(i);
            // Name and filter id must both match, so the same name may appear once per filter; the
            // first match in list order is returned.
            if (paramName.equals(param.getParameterName()) && filtId == param.getFilterId())
                return param;
        }

        // not found
        return null;
    }

    public void removeMetricParams() {
        // Walks backwards so that removing an item does not shift the indexes still to be visited.
        for (int i = size() - 1; i >= 0; i--) {
            Reportsparameter param = (Reportsparameter)get(i);
            if (param.isMetricParameter()) {
                remove(i);
            }
        }
    }

    /**
     * Set parameter values parsed from the request string
     * 
     * @param paramsForReq -
     * @throws ReportsrunException - if a parameter is not found
     */
    public void setParameterValues(String paramsForReq) throws ReportsrunException {
        ArrayList paramNames = new ArrayList();
        ArrayList paramValues = new ArrayList();
        ArrayList filterValues = new ArrayList();
        Logger.debug(CLASS_ID, new StringBuffer().append("parametersForReq...").append(paramsForReq).toString(), null);
        // The value is decoded before parsing. The loop below reads the three lists by the same
        // index, so they must come back the same length.
        Reportsutils.getParamsFromString(Reportsutils.decodeNonAN(paramsForReq), "pName", paramNames, "pValue",
                paramValues, "filtId", filterValues);
        Logger.debug(CLASS_ID, new StringBuffer().append("paramNames...").append(paramNames).toString(), null);
        Logger.debug(CLASS_ID, new StringBuffer().append("paramValues...").append(paramValues).toString(), null);
        Logger.debug(CLASS_ID, new StringBuffer().append("filterValues...").append(filterValues).toString(), null);
        for (int i = 0; i < paramNames.size(); i++) {

            String paramName = (String)paramNames.get(i);
            int filtId = -1;
            try {
                // A missing or non-numeric filter id leaves -1, which matches action parameters.
                filtId = Integer.parseInt((String)filterValues.get(i));
            } catch (NumberFormatException e) {
                // non numeric filtId
            }

            Reportsparameter ourParam = getParameterByName(paramName, filtId);
            String paramValue = (String)paramValues.get(i);
            if (ourParam == null) {

                // An unknown name and filter pair aborts with code -10; values already set for
                // earlier pairs stay set.
                throw new ReportsrunException(-10);
            } else {
                if (ourParam.parameterType == 2 && !"sysdate".equalsIgnoreCase(paramValue)) {
                    //for date types convert to the format matching the parameter's origin
                    if (filtId >0) {
                        paramValue	= DateUtils.convertAnyDateToThis(paramValue, 1);
                    } else {
                        paramValue	= DateUtils.convertAnyDateToThis(paramValue, 2);
                    }
                }
                ourParam.setParameterValue(paramValue);
            }
        }
    }
      
    public List getOnDemandParams() {
   	   if (onDemandParams == null) {
   	   	onDemandParams = new ArrayList();
   	   	 for (int i = 0; i < size(); i++) {
	            Reportsparameter rp = (Reportsparameter)get(i);
	            // Includes metric parameters (0) and action parameters (-1), and excludes report
	            // parameters with positive filter ids.
	            if (rp.getFilterId() <= 0 ) { 
	            	   onDemandParams.add(rp);
           	}
         }
   	   } 
   	   return onDemandParams;
   }
    
    public Object[] getValuesSubstitutionArr() {
       // Sized for the whole store but filled only with on-demand values in their list order, so
       // trailing slots stay null when some parameters have positive filter ids.
       Object[] valArr = new Object[size()];
     
       List odv = getOnDemandParams();	  
       for (int i=0; i < getOnDemandParams().size(); i++) {	 		   	         		   
	   		   valArr[i]	= ((Reportsparameter)odv.get(i)).parameterValue;	 		   	         		   
	   }	    	   
       return valArr;
    }
    
    public HashMap getParamSubstitutionHm() {   	   
       HashMap valHm = new HashMap();
       for (int i = 0; i < size(); i++) {
   	     Reportsparameter rp = (Reportsparameter)get(i);	 		   	         		   
	 		  // The key is PARA_EXP_ plus the name, so a parameter named FROM maps to
	 		  // PARA_EXP_FROM. Two parameters with the same name but different filter ids share a
	 		  // key, and the later one wins.
	 		  valHm.put("PARA_EXP_" + rp.parameterName, rp.parameterValue);
	   }	    	   
       return valHm;
   }
       
}
