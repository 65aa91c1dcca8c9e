/*
 * Holds one occurrence of a FormElement for a given row: its raw value, the value shown to the
 * user, the value from the element's htmValues and the presentation value/label arrays that map
 * one to the other. The owning element fills presentations through setInputValues;
 * applyDisplayValue turns the stored value into its label, and applyHtmValue takes this field's
 * slot of the element's htmValues, falling back to the display value. Rendering and processing go
 * back to the element, and the request name comes from the row.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;
import com.fendatix.systemi.util.AroundString;

import java.util.List;

public class FormField
{
    /**
     * Owning element; rendering, labels and processing go through it, and its dual flag and
     * htmValues are read directly.
     */
    FormElement element;
    String regionName = "";
    int seq;
    int row;
    Object value;
    Object displayValue;
    Object htmValue;
    /**
     * Slot in the element's htmValues used for multirow elements; starts at 0 and is not assigned
     * within this class.
     */
    int index;
    String[] presentationLabels;
    String[] presentationValues;
    int selectedIndex = -1;
    long inputInstanceId;
    String filter;
    private Object[] params;
    private String viewerArgs;

    public FormField(FormElement element, int seq, int row)
    {
        this.element = element;
        this.seq = seq;
        this.row = row;
        value=null;
        displayValue = null;
        htmValue = null;
    }

    /**
     * getter for index
     */
    public int getIndex()
    {
        return index;
    }
    
    /**
     * getter for regionName
     */
    public String getRegionName()
    {
        return regionName;
    }

    /**
     * getter for row
     */
    public int getRow()
    {
        return row;
    }

    /**
     * getter for seq
     */
    public int getSeq()
    {
        return seq;
    }

    /**
     * getter for displayValue
     */
    public Object getDisplayValue()
    {
        return displayValue;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * getter for htmValue
     */
    public Object getHtmValue()
    {
        return htmValue;
    }

    /**
     * @param object
     */
    public void setValue(Object object)
    {
        value = object;
    }

    /**
     * @param object
     */
    public void setDisplayValue(Object object)
    {
        displayValue = object;
    }

    /**
     * setter for htmValue
     */
    public void setHtmValue(Object object)
    {
        htmValue = object;
    }

    public String[] getPresentationLabels()
    {
        return presentationLabels;
    }

    public String[] getPresentationValues()
    {
        return presentationValues;
    }

    /**
     * @return Returns the viewerArgs.
     */
    public String getViewerArgs()
    {
        return viewerArgs;
    }

    /**
     * @param viewerArgs The viewerArgs to set.
     */
    public void setViewerArgs(String viewerArgs)
    {
        this.viewerArgs = viewerArgs;
    }

    /**
     * @param selectedIndex
     */
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * @param values
     * @param labels
     * @param metricInstanceId
     * @param inputFilter
     * @param params
     */
    public void setInputValues(
        List values,
        List labels,
        long metricInstanceId,
        String inputFilter,
        Object[] params)
    {
        // Unlike the element-level setInputValues, this sets value whenever exactly one
        // presentation value exists, even if the field already holds one.
        presentationValues = (String[]) values.toArray(new String[values.size()]);
        presentationLabels = (String[]) labels.toArray(new String[labels.size()]);
        inputInstanceId = metricInstanceId;
        filter = inputFilter;
        this.params = params;
        if (values.size() == 1)
        {
            setValue(values.get(0));
        }
    }

    public Object[] getParams()
    {
        return params;
    }

    /**
     * @param objects
     */
    public void setParams(Object[] objects)
    {
        params = objects;
    }

	public String toString()
	{
		return "index :" + index + ", seq :" + seq + ", row:" + row + ", value:" + AroundString.assureLength(String.valueOf(value), 1000);
	}

	public void process()
	{
		element.processField(this);
	}
	
	/**
	 * If displayValue is not set, set it to the result of processing value.
	 */
	protected void applyDisplayValue()
	{
		// Runs only when a value exists and no display value has been set, so a display value set
		// earlier is kept.
		if (value != null && (displayValue == null || "".equals(displayValue)))
		{
			if (element.dual == false) // single representation element
			{
				displayValue = value;
			}
			else // dual representation
			{
				if (presentationValues != null)
				{
					// Scans from the end, so with repeated values the highest index wins: values
					// [a, b, a] with labels [x, y, z] and value a give z. No match leaves
					// displayValue unset.
					for (int i = presentationValues.length - 1; i >= 0; i--)
					{
						if (value.equals(presentationValues[i]))
						{
							displayValue = presentationLabels[i];
							break;
						}
					}
				}
			}
		}
	}

	 /**
	  * Call after applyDisplayValue, since the fallback copies whatever displayValue holds at that
	  * moment.
	  */
	 protected void applyHtmValue() {
		    if (element.htmValues != null && (htmValue == null || "".equals(htmValue))) {
		        // The loop picks htmValues[index] when index lies inside the array; an index past
		        // the end leaves htmValue unset, so the fallback applies.
		        if (element.multirow) {
		            int numHtml = element.htmValues.length;
		            for (int i=0; i < numHtml; i++) {
		                if (index == i) {
		                    htmValue = element.htmValues[i];
		            		Logger.debug("FormField","index:" + index + "; htmValue:" + htmValue, null);
		                    break;
		                }
		            }
		        } else {
		            htmValue = element.htmValues[0];
		        }
		    }
		 	// fall back to displayValue when no htm value is set
		 	if(htmValue == null || "".equals(htmValue)){
		 		htmValue = displayValue;
		 	}
	  }
	 
	 public String getLabelHtml(){
		  return element.getLabelHtml();
	  }
	  
	  public String asHtml(){
		  return element.asHtml(this);
	  }

    /**
     * @return Returns the name.
     */
    public String getName() {
        // Row 1 uses the bare element name; later rows get a prefix with the row minus one, so row
        // 3 of an element named qty gives _2__qty.
        if(row==1)
        	return element.name;
        else
        	return "_"+(row-1)+"__"+element.name;
    }
}
