/*
 * Holds one filter: an expression with :name placeholders, a mandatory flag and the input
 * parameters whose values fill those placeholders. Filters are read with createFilter, and
 * parameters are added with addParam. getFilterCaluse then gives the expression with each
 * parameter's converted value substituted in.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.systemi.util.AroundData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Filter
{
  public Filter(long id, String caluse, boolean mandatory)
  {
    filterId = id;
    expression = caluse;
    this.mandatory =mandatory;
  }

  public long getId()
  {
    return filterId;
  }

  public String getExpression()
  {
    return expression;
  }

  public void setExpression(String str)
  {
    this.expression = str;
  }

  public  String getFilterCaluse()
  {
    sortParams();
    // Placeholders are a colon followed by the parameter name; the stored expression itself is
    // left unchanged.
    String filterCaluseExpr = expression;
    if(params == null) return expression;
    InputParam param = null;
    for(int i = 0 ; i < params.size() ; i++)
    {
      param = (InputParam)params.get(i);
      filterCaluseExpr = AroundData.substituteAllEntries(filterCaluseExpr, (":" + param.getParamName()),
              param.convertToExpr(param.getParamValue()), false);
    }
    return filterCaluseExpr;
  }

  /**
   * sort params based on length of param names, because params like id and id1 can cause a problem when substituting
   * params in AroundData.substituteAllEntries method
   */
  private void sortParams()
  {
    if(params == null) return;
    InputParam param = null;
    for(int i = 0 ; i < params.size() ; i++)
    {
      // Each outer pass ends with the longest remaining name at position i; names of equal length
      // keep no guaranteed order, and the list seen through getParams is reordered in place.
      for(int j = (i+1) ; j < params.size() ; j++)
      {
        String jParamName = ((InputParam)params.get(j)).getParamName();
        String iParamName = ((InputParam)params.get(i)).getParamName();
        if(jParamName.length() > iParamName.length())
        {
          param = (InputParam)params.get(j);
          params.set(j,params.get(i));
          params.set(i,param);
        }
      }
    }
  }

  public boolean isMandatory()
  {
    return mandatory;
  }

  public void addParam(InputParam param)
  {
    params.add(param);
  }

  public List getParams()
  {
    // Returns the live list, not a copy, so changes made by a caller affect later substitution.
    return params;
  }

  public static Filter createFilter(ResultSet resultSet) throws SQLException
  {
    long filterId = resultSet.getLong("FILTER_ID");
    String expression = resultSet.getString("EXPRESSION");
    boolean mandatory = false;
    // Only 1 marks the filter mandatory; any other value, including SQL NULL read by getInt as 0,
    // gives false.
    if(resultSet.getInt("MANDATORY") == 1)
    {
      mandatory = true;
    } 
    return new Filter(filterId , expression , mandatory);
  }

  public String toString()
  {
    return "Filter id " + filterId + " expression " + expression + " has params " + params;
  }

  private long filterId = -1;
  private String expression = null;
  private boolean mandatory = false;
  private List params = new ArrayList();
}
