/*
 * Holds the definition and current values of one form element, built from one row of a metadata
 * result set, and the links between elements. The static create method reads the row's result type
 * and element kind and picks the concrete subclass, whose constructor copies the row's columns
 * into fields. Values are loaded later with setValue(ResultSet) or setDefaultValues and stored in
 * the values array and a parallel htmValues array, one slot per row for multirow elements.
 * buildDependencyList and buildDefaultDependencyList link elements through a DataModel by column
 * sequence. FormField objects registered with addFormField receive input presentations through
 * setInputValues.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.client.util.TemplateUtils;
import com.fendatix.systemi.util.DateConverterImpl;
import com.fendatix.systemi.util.SystemThread;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;

public class FormElement
{

    /**
     * Used as the source tag in every debug and error message logged by this class.
     */
    private static final String CLASS_ID = "FormElement";
    /**
     * Element kinds, compared with column 12 in create and stored in kind; processElement can
     * switch kind to HIDDEN, which makes getLabelHtml return an empty string.
     */
    public static final int TEXT         = 1;
    public static final int LOV          = 2;
    public static final int COMBOBOX     = 3;
    public static final int ATTACHMENT   = 4;
    public static final int MLOV         = 5;
    public static final int PASSWORD     = 6;
    public static final int RADIO        = 7;
    public static final int SPINNER      = 8;
    public static final int TIMESTAMP    = 9;
    public static final int CUSTOM       = 10;
    public static final int TEXTAREA     = 11;
    public static final int TEXT_DUAL    = 12;
    public static final int TEXTAREA_DUAL= 13;
    public static final int SINGLE_ATTACHMENT = 14;
    public static final int MULTIPLE_ATTACHMENT = 15;
    public static final int DOCUMENT     = 16;
    public static final int HIDDEN       = 17;

    protected long sourceInfoletId;
    protected long sourceInstanceId;

    public static final int DISPLAY_HIDDEN     = 1;
    public static final int DISPLAY_NONEDITABLE= 2;
    public static final int DISPLAY_MARKED     = 4;

    /**
     * Result types from column 3; setValue(ResultSet) reads a timestamp for DATE, the whole CLOB
     * for LONGVARCHAR and a string for any other value.
     */
    public static final int  VARCHAR2 = 1;
    public static final int  DATE     = 2;
    public static final int  NUMBER   = 3;
    public static final int  LONGVARCHAR = 4;    

    /**
     * Further result types that create maps straight to the attachment subclasses before the
     * element kind is looked at.
     */
    public static final int SINGLE_ATTACH = 8;
    public static final int MULTIPLE_ATTACH = 10;

    public static final int PUSH_INFOLET = 1;
    public static final int USER_PROFILE = 2;
    public static final int INFOLET      = 3;
    public static final int USER_INFORMATION = 4;
    public static final int CONSTANT     = 5;

    public String name;
    /**
     * One slot per row: a single-row element uses slot 0, a multirow element appends a slot for
     * each matching result row; null until the first value arrives.
     */
    public Object[] values;
    /**
     * Values from the companion _HTM column, kept in the same slot order as values.
     */
    public Object[] htmValues;
    public String label;
    public String help;
    public String tooltip = "";
    public int seq;
    public int resultType;
    public int numLines;
    public int size;
    public int length;
    public int kind;
    public String displayFormat;
    public String resultColName;

    /**
     * Region id read from column 29 and compared with MULTIROW_REGION_ID in setValue(ResultSet) to
     * keep only this element's rows.
     */
    public int  multiRowId;
    public String multiRowName; 

    public String regionName;
    
    public int    inputType;
    public int inputInfoletId;
    public String inputValue;
    public int displayColSeq;
    public int storedColSeq;
    protected int inputRunMode;
    protected String displayColName;
    protected String storedColName;
    protected String displayColSeqs;
    protected String inputArchive;

    public int    defaultInputType;
    public int    defaultInputId;
    public int    defaultInputColumnSeq;
    public String defaultInputValue;
    protected int    defaultInputRunMode;
    protected String defaultInputColumnName;
    protected String defaultArchive;
    protected int    defaultInputColMultirowId;
    protected String mlovDelimiter;

    public boolean editable;
    public boolean multirow;
    public boolean visible;
    public boolean inherited;
    public boolean spell;
    public boolean rtf;
    public boolean dual;
    public boolean required;
    public boolean validate;
    public int displayMode;
    public String htmlTemplate;

    /**
     * FormField objects registered by addFormField; both setInputValues methods walk this list.
     */
    protected List fieldsList = new ArrayList();
    protected List inputParams = new ArrayList();
    protected List defaultParams = new ArrayList();
    protected List inputFilters = new ArrayList();
    protected List defaultFilters = new ArrayList();
    /**
     * Elements this one takes input from, and elements that take input from this one;
     * addDependency keeps both sides in step without duplicates.
     */
    protected List dependencies = new ArrayList();
    protected List dependents = new ArrayList();
    /**
     * Stays null until the first default dependency is added, so getDefaultDependencies can return
     * null.
     */
    protected List defaultDependencies = null;
    
    protected Group multiRowGroup = null;

    /**
     * Picks the class from the result type in column 3 first. Only when that type is not DATE,
     * SINGLE_ATTACH or MULTIPLE_ATTACH does the element kind in column 12 decide.
     */
    public static FormElement create(ResultSet rs) throws SQLException
    {
        FormElement element = null;

        int resultKind = rs.getInt(12);
        int resultType = rs.getInt(3);

        if (resultType == DATE)
        {
            element = new DateElement(rs);
        }
        else if (resultType == SINGLE_ATTACH)
        {
            // The subclass choice reads column 12 again: a value of 4 picks DocumentAttachment,
            // anything else SingleAttachment.
            if (rs.getInt(12) == 4)
                element = new DocumentAttachment(rs);
            else
                element = new SingleAttachment(rs);
        }
        else if (resultType == MULTIPLE_ATTACH)
        {
            element = new Multiattachment(rs);
        }
        else
        {
            // Any result type other than DATE, SINGLE_ATTACH or MULTIPLE_ATTACH lands here; a kind
            // with no case of its own gets the plain FormElement.
            switch(resultKind)
            {
                case TEXT:
                    // Column 6 is the line count: 0 or 1 gives a single-line Text, 2 or more a
                    // TextArea, so numLines 3 yields a TextArea.
                    if (rs.getInt(6) <= 1)
                        element = new Text(rs);
                    else
                        element = new TextArea(rs);
                    break;

                case LOV:
                    element = new LOV(rs);
                    break;

                case COMBOBOX:
                    element = new Select(rs);
                    break;

                case MLOV:
                    element = new MLOV(rs);
                    break;

                case CUSTOM:
                    // falls through to the default element
                    element = FormElement.createCustomElement(rs);

                default:
                    element = new FormElement(rs);
            }
        }
        return element;
    }

    /**
     * constructor
     *
     */
    protected FormElement(ResultSet rs) throws SQLException
    {
        // Reads the metadata row by column position, so the query that feeds create must supply
        // columns up to 33 in exactly this layout.
        this.name        = rs.getString(1);
        this.resultType  = rs.getInt(3);
        this.multiRowName= rs.getString(24);
        this.seq         = rs.getInt(2);
        this.label       = rs.getString(4);
        // These flag columns count as true only for exactly "Y"; null, "N" or "y" give false,
        // while spell and rtf below also accept lowercase.
        this.editable    = "Y".equals(rs.getString(5));
        this.numLines    = rs.getInt(6);
        this.length      = rs.getInt(7);
        this.inputType    = rs.getInt(13);
        this.inputInfoletId  = rs.getInt(8);
        this.inputValue      = rs.getString(14);
        this.displayColSeq = rs.getInt(25);
        this.storedColSeq  = rs.getInt(26);
        
        this.defaultInputType    = rs.getInt(16);
        this.defaultInputId  = rs.getInt(18);
        this.defaultInputValue      = rs.getString(17);
        this.defaultInputColumnSeq  = rs.getInt(19);

        this.required    = "Y".equals(rs.getString(9));
        this.validate    = "Y".equals(rs.getString(10));
        this.kind        = rs.getInt(12);

        this.inherited = "Y".equals(rs.getString(20));

        this.size        = rs.getInt(22);
        this.multirow    = "Y".equals(rs.getString(23));
        this.multiRowId  = rs.getInt(29);
        this.displayFormat= rs.getString(28);
        
        this.resultColName = rs.getString(27);

        // An element is dual when the column it shows differs from the column it stores, e.g.
        // display sequence 2 and stored sequence 5; equal sequences, including both 0, leave dual
        // false.
        if (displayColSeq != storedColSeq)
            this.dual = true;

        regionName = rs.getString(30);
        
        this.mlovDelimiter = rs.getString(31);
        
        this.spell = "Y".equalsIgnoreCase(rs.getString(32));
        this.rtf   = "Y".equalsIgnoreCase(rs.getString(33));
    }

    /**
     * constructor
     */
    protected FormElement(ResultSet rs,
                          ServletRequest servletRequest) throws SQLException
    {
        // values takes every request parameter named like this element; per the servlet API it is
        // null when the request has no such parameter.
        this(rs);
        this.values = servletRequest.getParameterValues(getName());
    }

    /**
     * factory hook for custom elements
     */
    protected static FormElement createCustomElement(ResultSet rs)
    {
        return null;
    }


    /**
     * set the value for this element
     */
    public void setValue(Object value)
    {
        // Creates a one-slot array on first use; an existing array keeps its length and only slot
        // 0 is replaced, so for a multirow element later slots survive.
        if (values == null)
            values = new Object[1];

        values[0] = value;
    }

    /**
     * set the value for this element
     */
    public void setValue(Object[] value)
    {
        // Stores the caller's array itself, so later changes to that array show up in this
        // element.
        values = value;
    }

    /**
     * set the value for this element
     */
    public void setValue(Object value, int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("Negative index "+index);
        }
        // Grows the array to exactly index + 1 slots, copying old slots and leaving gaps null:
        // with two values and index 4 the new array has five slots, slots 2 and 3 null.
        if (values == null) {
            values = new Object[index + 1];
        } else if (values.length < index + 1) {
            Object[] o = new Object[index + 1];
            System.arraycopy(values, 0, o, 0, values.length);
            values = o;
        }
        values[index] = value;
    }

    /**
     * Same slot rules as setValue(Object), applied to htmValues.
     */
    public void setHtmValue(Object value)
    {
        if (htmValues == null)
            htmValues = new Object[1];

        htmValues[0] = value;
    }

    public void setHtmValue(Object[] value)
    {
        htmValues = value;
    }

    /**
     * Same growth rules as setValue(Object, int), applied to htmValues.
     */
    public void setHtmValue(Object value, int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("Negative index "+index);
        }
        if (htmValues == null) {
            htmValues = new Object[index + 1];
        } else if (htmValues.length < index + 1) {
            Object[] o = new Object[index + 1];
            System.arraycopy(htmValues, 0, o, 0, htmValues.length);
            htmValues = o;
        }
        htmValues[index] = value;
    }

    /**
     * set the value for this element
     */
    public void setValue(ResultSet rs) throws SQLException
    {

        // The result set must expose a MULTIROW_REGION_ID column for multirow elements; single-row
        // elements never read it.
        if (multirow)
        {
            // return if mutliRowId does not match. We only want to 
            // get values pertaining to this multirow
            if (rs.getInt("MULTIROW_REGION_ID") != multiRowId)
                return ;
        }

        Object value = null;
        String htmValue = null;
        Clob myclob = null;
        switch (resultType)
        {
            case FormElement.DATE:
                // The column is found by the name in resultColName, taken from column 27 of the
                // metadata row, not by position.
                value = rs.getTimestamp(resultColName);
                break;
            case FormElement.LONGVARCHAR:
                myclob = rs.getClob(resultColName);
                // JDBC CLOB positions start at 1, so this reads the whole text; the length is
                // narrowed to int, which limits it to CLOBs shorter than Integer.MAX_VALUE
                // characters.
                if (myclob != null)
                    value = myclob.getSubString(1, (int)myclob.length());
                if (rtf)
                {
                    Logger.debug(CLASS_ID, resultColName +" is an RTF field", null);
                    // RTF fields have a second column named after the first plus _HTM; its content
                    // goes to htmValues.
                    myclob = rs.getClob(resultColName+ "_HTM");
                    if (myclob != null)
                        htmValue = myclob.getSubString(1, (int)myclob.length());
                }
                break;

            case FormElement.VARCHAR2:
            default:
                value = rs.getString(resultColName);
                if (rtf)
                {
                    Logger.debug(CLASS_ID, resultColName +" is an RTF field", null);
                    htmValue = rs.getString(resultColName+ "_HTM");
                }
                break;
        }

        // Each matching row appends a slot at the current length, so rows land in result-set
        // order: the first call gives [v1], the second [v1, v2]. htmValues grows in step, taking
        // null when the field is not RTF.
        if (multirow)
        {
            if(values != null )
                setValue(value, values.length);
            else
                setValue(value);

            if(htmValues != null)
                setHtmValue(htmValue, htmValues.length);
            else
                setHtmValue(htmValue);
        }
        else
        {
            // A single-row element keeps only the last row read, in slot 0; the htm slot is null
            // unless the field is RTF.
            setValue(value);
            setHtmValue(htmValue);
        }
    }

    /**
     * getter for name
     */
   public String getName()
   {
       return name;
   }

    /**
     * getter for label
     */
   public String getLabel()
   {
       return label;
   }
    /**
     * getter for tooltip
     */
   public String getTooltip()
   {
       return tooltip;
   }
    /**
     * setter for tooltip
     */
   public void setTooltip(String tooltip)
   {
       this.tooltip = tooltip;
   }
    /**
     * getter for kind
     */
   public int getKind()
   {
       return kind;
   }

    /**
     * getter for size
     */
   public int getSize()
   {
       return size;
   }


    /**
     * getter for seq
     */
    public int getSeq()
    {
       return seq;
    }

    /**
     * getter for mlov delimiter
     */
    public String getMlovDelimiter()
    {
        return mlovDelimiter;
    }

    public void setSelected(Object selected)
    {

    }

    public void setSelectedValues(Object[] selectedValues)
    {
        // values becomes the given array, so getSelectedValues and getValues return the same
        // array.
        values = selectedValues;
    }

    public Object[] getSelectedValues()
    {
        return values;
    }

    public Object[] getValues()
    {
        return values;
    }

    public Object getValue()
    {
        // Null and empty arrays both give null.
        if (values == null || values.length == 0)
            return null;

        return values[0];
    }

    public Object getValue(int multirowIndex) {
        // Accepts 0 to values.length - 1 and needs values to be non-null.
        if (multirowIndex < 0 || multirowIndex >= values.length) {
            throw new IndexOutOfBoundsException("Out of boundary index " + multirowIndex);
        }
        return values[multirowIndex];
    }

    public Object[] getHtmValues() {
        return htmValues;
    }

    public Object getHtmValue()
    {
        if (htmValues == null || htmValues.length == 0)
            return null;

        return htmValues[0];
    }

    public Object getHtmValue(int multirowIndex) {
        if (multirowIndex < 0 || multirowIndex >= htmValues.length) {
            throw new IndexOutOfBoundsException("Out of boundary index " + multirowIndex);
        }
        return htmValues[multirowIndex];
    }

    public Object clone()
    {
        return this;
    }

    public String asHtml(FormField field)
    {
        return "";
    }

    public String getHtmlTemplate()
    {
        return htmlTemplate;
    }

    public String toString()
    {
        return "column seq " + seq + " name " + name;
    }

    public String asXml()
    {
        return "";
    }

    /**
     * One label/value pair read from columns 1 and 2 of a result set; selected starts false and is
     * left for callers to set.
     */
    public static class LOVElement
    {
        public String label;
        public String value;
        public boolean selected;

        public LOVElement(ResultSet rs) throws SQLException
        {
            label = rs.getString(1);
            value = rs.getString(2);
        }
    }

    public void addInputParam(InputParam inputParam)
    {
        inputParams.add(inputParam);
    }

    public void addDefaultParam(InputParam defaultParam)
    {
        defaultParams.add(defaultParam);
    }

    public void addInputFilter(Filter filter)
    {
        inputFilters.add(filter);
    }

    public void addDefaultFilter(Filter defaultFilter)
    {
        defaultFilters.add(defaultFilter);
    }

    /**
     * Attaches the param to the first input filter whose id matches; with no match the param is
     * dropped without notice.
     */
    public void addInputFilterParam(long inputFilterId,
                                    InputParam inputParam)
    {
        for (int i = 0 ; i < inputFilters.size(); i++)
        {
            Filter filter = (Filter) inputFilters.get(i);

            if (inputFilterId == filter.getId())
            {
                filter.addParam(inputParam);
                break;
            }
        }
    }

    /**
     * Same matching as addInputFilterParam, over the default filters; an unmatched param is
     * dropped.
     */
    public void addDefaultFilterParam(long defaultInputFilterId,
                                      InputParam defaultParam)
    {
        for (int i = 0 ; i < defaultFilters.size(); i++)
        {
            Filter filter = (Filter) defaultFilters.get(i);

            if (defaultInputFilterId == filter.getId())
            {
                filter.addParam(defaultParam);
                break;
            }
        }
    }

    /**
     * Only links whose source id equals multirowId count. When this element's own input comes from
     * that source, the elements at its display and stored sequences become dependencies; then each
     * input param, direct or inside an input filter, that reads a positive column sequence from
     * the same source adds the element at that sequence.
     */
    public void buildDependencyList(long multirowId, DataModel model)
    {
        if (inputInfoletId == multirowId)
        {
            // A sequence of 0 or less means no column; equal display and stored sequences end in
            // one entry through addDependency's duplicate check.
            if (displayColSeq > 0)
                addDependency(model.getFormElement(displayColSeq));

            if (storedColSeq > 0)
                addDependency(model.getFormElement(storedColSeq));
        }

        addToDependencyList(multirowId, model, inputParams);
        List params = null;
        for (int i = 0 ; i < inputFilters.size(); i++)
        {
            params = ((Filter) inputFilters.get(i)).getParams();
            addToDependencyList(multirowId, model, params);
        }
    }

    /**
     * Same selection as buildDependencyList but for defaults: the default source column plus
     * columns named by default params and default-filter params, stored only in
     * defaultDependencies, with no reverse dependent link.
     */
    public void buildDefaultDependencyList(long multirowId,
                                           DataModel model)
    {
        if ((defaultInputId == multirowId) && (defaultInputColumnSeq > 0))
            addDefaultDependency(model.getFormElement(defaultInputColumnSeq));

        addToDefaultDependencyList(multirowId, model, defaultParams);
        List params = null;
        for (int i = 0 ; i < defaultFilters.size(); i++)
        {
            params = ((Filter) defaultFilters.get(i)).getParams();
            addToDefaultDependencyList(multirowId, model, params);
        }

    }

    private void addToDependencyList(long multirowId, DataModel model, List paramList)
    {
        InputParam param = null;
        for (int i = 0 ; i < paramList.size(); i ++)
        {
            param = (InputParam) paramList.get(i);
            if (param.getInputMetric() == multirowId && param.getInputColSeq() > 0)
                addDependency(model.getFormElement(param.getInputColSeq()));
        }
    }

    private void addToDefaultDependencyList(long multirowId,
                                            DataModel model,
                                            List defaultParams)
    {
        InputParam param = null;
        for (int i = 0 ; i < defaultParams.size(); i ++)
        {
            param = (InputParam) defaultParams.get(i);
            if (param.getInputMetric() == multirowId && param.getInputColSeq() > 0)
                addDefaultDependency(model.getFormElement(param.getInputColSeq()));
        }
    }

    /**
     * Records the link both ways, this element listing the dependency and the dependency listing
     * this element as dependent; contains uses equals, which this class does not override, so
     * duplicates are judged by identity.
     */
    private void addDependency(FormElement dependency)
    {
        if (!dependencies.contains(dependency))
        {
            dependencies.add(dependency);
            dependency.addDependent(this);
        }
    }

    private void addDefaultDependency(FormElement defaultDependency)
    {
        if (defaultDependencies == null)
            defaultDependencies = new ArrayList();

        if (!defaultDependencies.contains(defaultDependency))
            defaultDependencies.add(defaultDependency);
    }

    /**
     * True when no dependencies remain, including after each has been taken out with
     * removeFromDependencyList.
     */
    public boolean isIndependant()
    {
        return dependencies.size() == 0;
    }

    public void removeFromDependencyList(FormElement independent)
    {
        // Removes only this side of the link; the other element still lists this one among its
        // dependents.
        dependencies.remove(independent);
    }

    public void addDependent(FormElement dependent)
    {
        if (! dependents.contains(dependent))
            dependents.add(dependent);
    }

    public List getDefaultDependencies()
    {
        return defaultDependencies;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getDependents()
    {
        return dependents;
    }

    public boolean hasDependents()
    {
        return dependents.size() > 0;
    }
    
    /**
     * getter for display mode
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * @return Returns the editable.
     */
    public boolean isEditable() {
        return editable;
    }
    
    /**
     * accessor for multirow flag
     */
    public boolean isMultirow(){

        return multirow;
    }
    public boolean isVisible(){

        return visible;
    }

    /**
     * 
     * @return rtf mode
     */    
    public boolean isRtf()
    {
        return this.rtf;
    }

    /**
     * 
     * @return spell check validation
     */    
    public boolean isSpell()
    {
        return this.spell;
    }

    /**
     * Accessor for max length of this element's value
     */
    public int getLength()
    {
        return this.length;
    }

    public int getInputInfoletId()
    {
        return this.inputInfoletId;
    }

    public int getNumLines()
    {
        return this.numLines;
    }

    /**
     * @param displayColName
     */
    public void setDisplayColName(String displayColName)
    {
        this.displayColName = displayColName;
    }


    /**
     * @param inputRunMode
     */
    public void setInputRunMode(int inputRunMode)
    {
        this.inputRunMode = inputRunMode;
    }

    /**
     * @param storedColName
     */
    public void setStoredColName(String storedColName)
    {
        this.storedColName = storedColName;
    }

    /**
     * @param defaultInputColumnName
     */
    public void setDefaultInputColumnName(String defaultInputColumnName)
    {
        this.defaultInputColumnName = defaultInputColumnName;
    }

    public void setSourceInfoletId(long sourceInfoletId) 
    {
        this.sourceInfoletId = sourceInfoletId;
    }

    public void setSourceInstanceId(long sourceInstanceId) 
    {
        this.sourceInstanceId = sourceInstanceId;
    }

    /**
     * @param defaultInputRunMode
     */
    public void setDefaultInputRunMode(int defaultInputRunMode)
    {
        this.defaultInputRunMode = defaultInputRunMode;
    }

    /**
     * get row counts
     */
    public int getRowsCount()
    {
        // Never below 1: null or empty values count as one row, while three values give 3.
        int count = 1;
        if (values != null && values.length > 0)
            {
                count = values.length;
            }
        return count;
    }

    /**
     * check for if this element is dual representation
     *
     */
    public boolean isDual()
    {
        return dual;
    }

    /**
     * @param field
     */
    public void addFormField(FormField field)
    {
        // For a multirow element setMultiRowGroup must have run first, since the field is also
        // added to that group.
        fieldsList.add(field);
        if (multirow)
            multiRowGroup.addField(field);
    }

    /**
     * @param values
     * @param labels
     * @param metricInstanceId
     * @param inputFilter
     * @param paramValues
     */
    public void setInputValues(
        List values,
        List labels,
        long metricInstanceId,
        String inputFilter,
        Object[] paramValues)
    {
        Iterator iterator = fieldsList.iterator();
        FormField field = null;
        // Each registered field gets the same presentation arrays, instance id, filter and params.
        // A field that already holds a non-empty value and meets exactly one presentation value is
        // set to that value, and the element's slot 0 takes it too; empty fields keep their value.
        while (iterator.hasNext())
        {
            field = (FormField) iterator.next();
            field.inputInstanceId = metricInstanceId;
            field.filter = inputFilter;
            field.setParams(paramValues);
            // values and labels must hold strings, or toArray into a String array throws
            // ArrayStoreException.
            field.presentationValues = (String[]) values.toArray(new String[values.size()]);
            field.presentationLabels = (String[]) labels.toArray(new String[labels.size()]);
            if (field.value != null 
			&& !"".equals(field.value) 
			&& values.size() == 1)
            {
                field.setValue(values.get(0));
                setValue(values.get(0));
            }
        }
    }

    /**
     * @param obj
     */
    public void setInputValues(Object obj)
    {
        Iterator iterator = fieldsList.iterator();
        FormField field = null;
        while (iterator.hasNext())
        {
            field = (FormField) iterator.next();
            // Only fields still empty (null or "") take obj, and each such field also sets the
            // element's slot 0; a null obj changes nothing.
            if (obj != null && (field.value == null || "".equals(field.value)))
            {
                field.setValue(obj);
                setValue(obj);
            }
        }
    }

    public boolean hasMultirowDependency()
    {
        // True as soon as one dependency is multirow; false when there are no dependencies.
        Iterator iterator = dependencies.iterator();
        FormElement element = null;
        while (iterator.hasNext())
        {
            element = (FormElement) iterator.next();
            if (element.isMultirow())
                return true;
        }
        return false;
    }

    /**
     * @param values
     */
    public void setDefaultValues(List  values)
    {
        // An empty list leaves values unchanged; a multirow element takes the whole list as a new
        // array, one slot per row, while a single-row element takes only the first item.
        if (values.size() > 0){

            if(multirow)
                setValue(values.toArray());
            else
                setValue(values.get(0));
        }
    }

    public void processField(FormField  params)
    {
    }

    /**
     * getter for required flag
     */
    public boolean isRequired()
    {
        return required;
    }

    /**
     * getter for validate flag
     */
    public boolean isValidate()
    {
        return validate;
    }

    /**
     * getter for resultType
     */
    public int getResultType()
    {
        return resultType;
    }

    /** 
     * getter for multiRowName
     */
    public String getMultiRowName()
    {
        return multiRowName;
    }
    
    /**
     * setter for multiRowGroup
     */
    public void setMultiRowGroup(Group multiRowGroup)
    {
        this.multiRowGroup = multiRowGroup;
        // The group gets a column sized by getRowsCount, so values loaded before this call decide
        // the size; with none loaded the column counts one row.
        multiRowGroup.addColumn(getRowsCount());
    }

    /**
     * getter for multiRowId
     */
    public int getMultiRowId()
    {
        return multiRowId;
    }
    
    /**
     * getter for dependencySeqs
     */
    public int[] getDependencySeqs()
    {
        // Sequence numbers in the order the links were added; the array length equals the list
        // size.
        Iterator iterator = dependencies.iterator();
        FormElement element = null;
        int[] elementSeqs = new int[dependencies.size()];
        int index = 0;
        while (iterator.hasNext())
        {
            element = (FormElement) iterator.next();
            elementSeqs[index ++] = element.seq;
        }
        return elementSeqs;
    }

    /**
     * getter for dependentSeqs
     */
    public int[] getDependentSeqs()
    {
        Iterator iterator = dependents.iterator();
        FormElement element = null;
        int[] elementSeqs = new int[dependents.size()];
        int index = 0;
        while (iterator.hasNext())
        {
            element = (FormElement) iterator.next();
            elementSeqs[index ++] = element.seq;
        }
        return  elementSeqs;
    }
    /**
     * getter for display format
     */
    public String getDisplayFormat()
    {
        // A non-empty pattern goes through DateConverterImpl; null or empty gives "", while
        // getDateFormat returns the raw pattern, possibly null.
        if(displayFormat != null && displayFormat.length()>0)
            return new DateConverterImpl(displayFormat).getDisplayFormat() ;
        else
            return "";
    }
    /**
     * getter for dateFormat
     */
    public String getDateFormat()
    {
        return displayFormat;
    }

    public void processElement(Connection con, DataModel model)
    {
        // A zero length marks the element HIDDEN, so getLabelHtml returns an empty string for it.
        if(this.length == 0) {
            this.kind = HIDDEN;
        }
    }

    /**
     * @param inputArchive
     */
    public void setInputArchive(String inputArchive)
    {
        this.inputArchive = inputArchive;
    }

    /**
     * @param defaultArchive
     */
    public void setDefaultArchive(String defaultArchive)
    {
        this.defaultArchive = defaultArchive;
    }

    /**
     * @param defaultInputColMultirowId
     */
    public void setDefaultInputColMultirowId(int defaultInputColMultirowId)
    {
        this.defaultInputColMultirowId = defaultInputColMultirowId;
    }

    public static boolean isNonPersistent(String rtype) 
    {
        // Exact, case-sensitive match on "M"; null gives false.
        return "M".equals(rtype);
    }

    public static boolean isMSNonPersistent(String msRunMode) 
    {
        // Matches "V" in either case; null gives false.
        return "V".equalsIgnoreCase(msRunMode);
    }

    /**
     * @param displayColSeqs
     */
    public void setDisplayColumnSeqs(String displayColSeqs)
    {
        this.displayColSeqs = displayColSeqs;
    }

    /**
     * Whether input presentations need to be loaded
     * @return true if presentations need to be loaded, false otherwise
     */
    protected boolean isPreLoadInputPresentations()
    {
        // Only dual elements need presentations, because FormField maps their stored value to a
        // label for display.
        if (dual)
            return true;
        else
            return false;
    }

    /**
     * @param editable
     */
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }
    
    
  public String getLabelHtml() {
	  
	    if (kind==HIDDEN ){
	        return "";
	    }
	    
        String templateName = "fastform/element/label.vm";

        // Renders fastform/element/label.vm with this element bound as "element", using the
        // current thread's locale and time zone from SystemThread.
        TemplateEngineAdapter adapter = TemplateUtils.getTemplateAdapter(templateName);
        HashMap parameters = new HashMap();
        parameters.put("element", this);

        try {
            return adapter.generateResult(templateName, "TEMPLATEROOT",
            		parameters,
                            null, null, (SystemThread.getThreadLocale()==null ? null : SystemThread.getThreadLocale()),
                            SystemThread.getThreadTimeZone());
        } catch (IOException e) {
            // A template failure is logged and yields an empty label rather than an exception.
            Logger.error(CLASS_ID, "Generation of label for element " + name + " failed", e);
            return "";
        }
	  

  }
}
