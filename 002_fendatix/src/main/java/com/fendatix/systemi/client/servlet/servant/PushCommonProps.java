package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
*
* Class to write the properties to the template.
* Iterates over the columns and prepares the js code
*/


public class PushCommonProps extends PushObj implements DebugInter{

  PushFormProps form_props;

  //List element of tempate parameters_iterator
  List template_parameters_info_list;

  //List element of default parameters for template
  List template_default_parameters_info_list;

  //List element of column properties
  List template_column_info_list;

  //List element of column properties for template
  List template_column_props_list;

  //List containing th js for multirow columns
  List multirow_js_columns_list ;

  private static final String CLASS_ID = "PushCommonProps";
  protected DebugObj debug_obj;

  //Stores the sequence of result columns according to the infolet
  int[] execution_sequence ;
  PushSeqObj[] sequence_objects;
  HashMap result;
  HashMap field_values;
  private int counter;
  HashMap session_information;
  HashMap sample_row_map;

  CaptureInter capturepoint;

  int max_real_columns;
  int internal_aux_counter; //Last internal aux sequence handed out for multirow fields
  int aux_no_of_fields; //Counts the fields processed, sample rows excluded

  /* Internal Map for maintaining sequence number, for all multirow columns and rows
  This map is used only for internal processing not for writing into template*/
  HashMap internal_aux_map;

  /* Internal Map for Maintaining multirow rows per column , the value is a string containing multirow
  seq separated by a ,  Ex: if cols 5 and 6 are multirow then it looks like
  5:..,aux_seqs for column 5...
  6:..,aux_seqs for column 6 ...*/
  HashMap internal_column_map;

  //Mandatory profile values of the current user, keyed by profile name
  HashMap mandatory_filter_values;

  /* Stores the actual rows of each multirow group, indexed by group index.
  Each List holds one Hashmap per row, which has all key value pairs for the row.
  */
  List[] multirow_rowlist;
  PushColSorter sort_object;
  PushMultiGrp multi_group[];

  PushResultSet column_attributes_list,input_sources_list,input_infolet_parameters_list ,input_filters_expression_list,default_filters_expression_list,mandatory_filters_expression_list;
  PushResultSet input_filters_parameters_list,default_filters_parameters_list,dependency_list ;

  PushCommonProps(PushFormProps formprops,CaptureInter capture,HashMap res)
  {
    form_props=formprops;
    this.capturepoint=capture;
    this.result = res;
    this.debug_obj= new DebugObj(CLASS_ID,"Obtaining Form Properties",formprops.debug_mode);
    initialize();
    getPropertiesFromDB();
  }
  /*
  * Initialise all the  Data Structures
  */
  void initialize()
  {
    template_parameters_info_list = new ArrayList();
    template_default_parameters_info_list= new ArrayList();
    template_column_info_list= new ArrayList();
    template_column_props_list = new ArrayList();
    multirow_js_columns_list = new ArrayList();
    field_values= new HashMap();
    // The map is shared with form_props, so addToSession writes into the form's session
    // information.
    session_information=form_props.session_information;
    //Used to store sample row information
    sample_row_map = new HashMap();
    internal_aux_map=new HashMap();
    internal_column_map=new HashMap();
  }
  /*
  * Obtains properties from the database and
  * stores into hashmap
  */

  void getPropertiesFromDB()
  {
    getMandatoryFiltersfromDB();
    // Each query runs only while no earlier query has raised the error flag. The first failure
    // skips every query after it.
    if (!debug_obj.getErrorFlag())
      column_attributes_list=getPropertiesfromDB(9);
    if (!debug_obj.getErrorFlag())
      input_sources_list=getPropertiesfromDB(10);
    if  (!debug_obj.getErrorFlag())
      input_infolet_parameters_list=getPropertiesfromDB(11);
    if (!debug_obj.getErrorFlag())
      input_filters_parameters_list=getPropertiesfromDB(12);
    if (!debug_obj.getErrorFlag())
      default_filters_parameters_list=getPropertiesfromDB(13);
    if (!debug_obj.getErrorFlag())
      input_filters_expression_list=getPropertiesfromDB(14);
    if (!debug_obj.getErrorFlag())
      default_filters_expression_list=getPropertiesfromDB(15);
    if (!debug_obj.getErrorFlag())
    mandatory_filters_expression_list=getPropertiesfromDB(8);

    // Column sequences are taken to run from 1 to this count. Each one is looked up by
    // COLUMN_SEQUENCE when the sequence objects are built.
    max_real_columns=(column_attributes_list==null) ? 0 : column_attributes_list.size();

    // Must follow the size calculation so that the first aux sequence is max_real_columns+1.
    internal_aux_counter = max_real_columns;

  }

  void getMandatoryFiltersfromDB ()
  {
    PushQueries query_obj = new PushQueries(form_props.connection,capturepoint,form_props.query_storage,form_props.debug_mode);
    PushResultSet res = query_obj.getResultList(7,new Object[] { new Long(form_props.current_user_id),new Long(form_props.current_enterprise_id)});
    debug_obj.storeDebug(query_obj);
    mandatory_filter_values=new HashMap();
    for (int i=0; i<res.size();i++)
      mandatory_filter_values.put(res.getString(i,"PROFILE_NAME"),res.getString(i,"PROFILE_VALUE"));
  }


  PushResultSet getPropertiesfromDB(int query_id)
  {
    PushQueries query_obj = new PushQueries(form_props.connection,capturepoint,form_props.query_storage,form_props.debug_mode);
    // Every property query takes the infolet id and the user group id, in that order.
    PushResultSet res = query_obj.getResultList(query_id,new Object[] { new Long(form_props.push_infolet_id),new Long(form_props.current_user_group_id)});
    debug_obj.storeDebug(query_obj);
    return res;
  }
  /*
  * Writes all the  result properties
  *  to  the template.
  */

  void writeToTemplate()
  {
    writeTemplateLists();
    setCommonAttribs();
    PushUtils utilobj = new PushUtils(form_props.debug_mode);
    utilobj.writeInDependencies(this);
  }



  /*
  * Iterates the arraylist writes the contents for
  * default values and parameters to the template group
  */
  void writeTemplateLists(){
    //Write the parameterValues to template
    debug_obj.setInfo("PARAMETER_LIST_PH:"+template_parameters_info_list);
    result.put("DEFAULT_PARAM_COLUMN",template_default_parameters_info_list);
    result.put("PARAM_COLUMN",template_parameters_info_list);
    result.put("column_values",template_column_info_list);
    result.put("column_properties",template_column_props_list);
    result.put("multirow_javascript",multirow_js_columns_list);
  }

  void setCommonAttribs()
  {
    // Aux counts and maps are final only after every column has passed through nextCol, so this
    // must run after processing.
    form_props.max_aux_columns=getMaxAuxColumns();
    form_props.max_real_columns=max_real_columns;
    if (form_props.multirow_form)
    for (int i=0; i<getMultiGroupsSize();i++)
    {
      putInMultirowFieldsForGroup(multi_group[i]);
    }
    form_props.multi_group=multi_group;
    form_props.internal_aux_map=internal_aux_map;
    form_props.internal_column_map=internal_column_map;
  }

  void putInMultirowFieldsForGroup(PushMultiGrp multigroup_obj)
  {
    String multirow_group_name =multigroup_obj.multirow_group_name;
    int multirow_count_per_group=0;
    for (int sequence_id=1;sequence_id<max_real_columns+1;sequence_id++)
    {
      if (sequence_objects[sequence_id].isMultirowColumn() && multirow_group_name.equals(sequence_objects[sequence_id].getMultirowGroupName()))
      {
        multirow_count_per_group++;
        if (sequence_objects[sequence_id].hasMultirowInput())
          multigroup_obj.multirow_input_available=true;
      }
    }
    multigroup_obj.no_of_multirow_columns=multirow_count_per_group;

    int multirow_no_logical_rows =  multirow_rowlist[multigroup_obj.multirow_group_index].size();
    multigroup_obj.multirow_no_logical_rows=multirow_no_logical_rows;

    //Store the number of logical rows to be displayed per page
    int multirow_no_of_logical_rows_per_page=5;

    multigroup_obj.multirow_no_of_logical_rows_per_page =multirow_no_of_logical_rows_per_page;

    // Page count rounds up, and it includes the first, always visible page. For example, 12 rows
    // at 5 per page give 3 pages: rows 0-4 are visible and rows 5-9 and 10-11 form two hidden
    // pages. With 0 rows there are 0 pages, so nothing is read from the row list.
    int multirow_no_of_hidden_pages = (int)Math.ceil(((double)multirow_no_logical_rows)/multirow_no_of_logical_rows_per_page);//If the number of total rows is not exactly divisible by no. of logical rows per page

    multigroup_obj.multirow_no_of_hidden_pages=multirow_no_of_hidden_pages;

    multirow_no_of_logical_rows_per_page = multigroup_obj.multirow_no_of_logical_rows_per_page ;
    multirow_no_logical_rows = multigroup_obj.multirow_no_logical_rows;
    multirow_no_of_hidden_pages = multigroup_obj.multirow_no_of_hidden_pages;

    List visible_rows = new ArrayList();
    List hidden_pages_info= new ArrayList();

    // The lists are registered before they are filled and are filled in place afterwards.
    result.put("multirow_visible_rows_"+multirow_group_name, visible_rows);
    result.put("multirow_hidden_pages_"+multirow_group_name, hidden_pages_info);

    for (int hidden_page_no=1;hidden_page_no<=multirow_no_of_hidden_pages;hidden_page_no++)
    {
      if (hidden_page_no==1)
      {//For the first DIV which is always visible. Entry is put in the result hashmap
        int visible_start_r	= 0;
        int visible_end_r = multirow_no_of_logical_rows_per_page-1;
        if (visible_end_r>multirow_no_logical_rows-1)//Last page behaviour
          visible_end_r=multirow_no_logical_rows-1;

        for (int hidden_r=visible_start_r;hidden_r<=visible_end_r;hidden_r++)
        {

          visible_rows.add(multirow_rowlist[multigroup_obj.multirow_group_index].get(hidden_r));
        }
      }
      else
      {//Put entry into the Hashmap to be used for writing into the template later
        HashMap hidden_page_info = new HashMap();
        hidden_pages_info.add(hidden_page_info);
        int hidden_start_r = (hidden_page_no-1)*multirow_no_of_logical_rows_per_page;
        int hidden_end_r	= hidden_page_no*multirow_no_of_logical_rows_per_page-1;
        if (hidden_end_r>multirow_no_logical_rows-1)//Last page behaviour
          hidden_end_r=multirow_no_logical_rows-1;
        List hidden_rows = new ArrayList();
        for (int hidden_r=hidden_start_r;hidden_r<=hidden_end_r;hidden_r++)
        {
          hidden_rows.add(multirow_rowlist[multigroup_obj.multirow_group_index].get(hidden_r));
        }
        // Names use a zero-based suffix, so the second page gets suffix 1.
        hidden_page_info.put("multirowhiddenpage","Multirowhiddenpage_"+multirow_group_name+(hidden_page_no-1));
        hidden_page_info.put("multirow","Multirow_"+ multirow_group_name+(hidden_page_no-1));
        hidden_page_info.put("multirow_hidden_rows",hidden_rows);

      }
    }

    // Every group receives the same sample_row_map object.
    result.put("multirow_sample_row_"+multirow_group_name,sample_row_map);

  }





  /*
  * adds parameters to template_parameters_info_list
  */
  public void addToParametersList(List paramlist)
  {
    HashMap param_map = new HashMap();
    param_map.put("PARAM_INPUTS",paramlist);
    template_parameters_info_list.add(param_map);
  }

  /*
  * adds default parameters to template_default_parameters_info_list
  */
  public void addToDefaultParametersList(List paramlist)
  {
    HashMap param_map = new HashMap();
    param_map.put("PARAM_INPUTS",paramlist);
    template_default_parameters_info_list.add(param_map);
  }



  /*
  * adds column info to  arraylist
  * template_column_info_list
  */


  public void addThisColumnInfoToList(HashMap column_info_map)
  {
    template_column_info_list.add(column_info_map);
  }

  /*
  * adds column properties to  arraylist
  */


  public void addThisColumnInfoToPropertiesList(HashMap column_props_map)
  {
    template_column_props_list.add(column_props_map);
  }



  public void addToMultirowJSList(HashMap multirow_js_map)
  {
    multirow_js_columns_list.add(multirow_js_map);
  }





  /*
  * Adds the Filter Parameters to SessionInformation
  * This is an internal addition and this information is not
  * passed into the template
  */

  public void addToSession(HashMap filters_list)
  {

    HashMap added_filters_list;
    added_filters_list=filters_list;
    // A null filter map is still stored under the column key.
    session_information.put("column_"+getCurrentRealColSeq(),added_filters_list);
    if (filters_list!=null)
    {
      Object[] keys =added_filters_list.keySet().toArray();
      for (int i=0;i<keys.length;i++)
      {
        String key1 = (String)keys[i];
        Object value1 = added_filters_list.get(key1);
        Logger.debug(CLASS_ID,"KEY:"+key1+" value:"+value1,null);
      }
    }
    else
    Logger.debug(CLASS_ID,"Hash for For column null",null);
  }

  void setAndSortSequences()
  {
    aux_no_of_fields=0;
    // The position in execution_sequence starts at 1 because index 0 is unused.
    counter=1;
    column_attributes_list.getSearchList("MULTIROW_FLAG","Y");
    // Dependencies must be loaded before sorting and before the sequence objects are built, since
    // both read dependency_list.
    getDependencies();
    sortDependencies();
    initiateSeqObjs();
  }

  void getDependencies()
  {
    PushQueries query_obj = new PushQueries(form_props.connection,form_props.capturepoint,form_props.query_storage,form_props.debug_mode);
    dependency_list = query_obj.getResultList(28,new Object[] { new Long(form_props.push_infolet_id)});
    debug_obj.storeDebug(query_obj);
  }

  void initiateSeqObjs()
  {
    // Indexed by real column sequence, with slot 0 left empty.
    sequence_objects = new PushSeqObj[max_real_columns+1];
    form_props.multirow_form=false;
    for (int counter_seq=1;counter_seq<max_real_columns+1;counter_seq++)
    {
      PushResultSet column_result_list = column_attributes_list.getSearchList("COLUMN_SEQUENCE",counter_seq+"");
      sequence_objects[counter_seq]= new PushSeqObj(column_result_list,dependency_list,form_props.debug_mode,max_real_columns);
      if (sequence_objects[counter_seq].isMultirowColumn())
        form_props.multirow_form=true;
    }
    if (form_props.multirow_form)
    initiateMultiGroups();
  }

  void initiateMultiGroups()
  {
    List multi_group_name_list=new ArrayList();
    int group_index=0;
    for (int counter_seq=1; counter_seq<max_real_columns+1;counter_seq++)
    {
      if (sequence_objects[counter_seq].isMultirowColumn())
      {
        String multirow_group_name=sequence_objects[counter_seq].getMultirowGroupName();
        if (multirow_group_name!=null)
        {
          if (!multi_group_name_list.contains(multirow_group_name))
          {
            // Groups are ordered by the first column that names them. Multirow columns without a
            // group name are left out.
            multi_group_name_list.add(multirow_group_name);
          }
        }
      }
    }
    multi_group= new PushMultiGrp[multi_group_name_list.size()];
    for (int i=0;i<multi_group_name_list.size();i++)
    {
      // The group index equals the array position, and multirow_rowlist is indexed the same way.
      // getMultiGroupIndex depends on this.
      multi_group[i] = new PushMultiGrp((String)multi_group_name_list.get(i),i);
    }
    multirow_rowlist = new List[multi_group_name_list.size()];
    for (int i=0;i<multi_group_name_list.size();i++)
    {
      multirow_rowlist[i]=new ArrayList();
    }
  }

  /*
  * Function used to sort based on dependencies . It reorders the array execution_sequence
  * and also re-orders the subdependent list
  */

  void sortDependencies()
  {
    // Index 0 is unused, and positions start out in natural column order.
    execution_sequence = new int[max_real_columns+1];
    for (int dep_count = 1 ; dep_count<=max_real_columns; dep_count++)
      execution_sequence[dep_count]=dep_count;

    List[] subdepend = new List[max_real_columns+1];
    for (int dep_count = 0 ; dep_count<subdepend.length; dep_count++)
      subdepend[dep_count]=new ArrayList();

    for (int dep_count = 0; dep_count<dependency_list.size();dep_count++)
    {
      int out_seq = dependency_list.getInt(dep_count,"output_column_sequence");
      int in_seq = dependency_list.getInt(dep_count,"input_column_sequence");
      // Input sequences are stored as strings because the sort compares them against
      // execution_sequence[j]+"". out_seq must lie between 1 and max_real_columns.
      subdepend[out_seq].add(in_seq+"");
    }
    boolean resort = false;
    // The last position has nothing after it to compare. When the column at position i needs the
    // column at a later position j, the two swap so that the input runs first.
    for (int i = 1; i<subdepend.length-1; i++)
    {
      resort = false;
      for (int j = i+1 ; j<subdepend.length;j++)
      {
        if (subdepend[i].contains(execution_sequence[j]+""))
        {
          resort = true;
          int aux_int = execution_sequence[j];
          execution_sequence[j]=execution_sequence[i];
          execution_sequence[i]=aux_int;
          // Dependency lists move with their columns, so subdepend[k] always belongs to the column
          // at execution_sequence[k].
          List aux_list = subdepend[j];
          subdepend[j]= subdepend[i];
          subdepend[i]=aux_list;
          break;
        }
        else
          resort = false;
      }
      //Only the outcome of the last comparison decides whether position i is checked again
      if (resort)
      	i=i-1;
    }
    for (int i = 1 ; i<execution_sequence.length;i++)
      debug_obj.setInfo(" execution_sequence:"+execution_sequence[i]);
    }

  boolean nextCol()
  {

    // Moves along the execution order, skipping columns whose rows are used up. A multirow column
    // yields one call per row before counter advances.
    while (counter<=max_real_columns && !sequence_objects[execution_sequence[counter]].nextRow())
    {
      counter++;
    }
    if (counter>max_real_columns)
    {
      return false;
    }
    // Sample rows are not counted, so getMaxAuxColumns reports only real fields.
    if (!sequence_objects[execution_sequence[counter]].isSampleRow())
      aux_no_of_fields++;
    boolean ismultirowcolumn = sequence_objects[execution_sequence[counter]].isMultirowColumn();
    if (ismultirowcolumn && sequence_objects[execution_sequence[counter]].getRowSequence()>=1)
    {
      int multi_index = getMultiGroupIndex(sequence_objects[execution_sequence[counter]].getMultirowGroupName());
      // Row maps are shared by all columns of a group, so the first column to reach row n creates
      // it. The list grows by one at a time, so row sequences are expected to rise in steps of
      // one.
      if ((multirow_rowlist[multi_index].size())<sequence_objects[execution_sequence[counter]].getRowSequence())
      {
        HashMap multi_column_row=new HashMap();
        multirow_rowlist[multi_index].add(multi_column_row);
      }
    }
    String row_message = "";
    if (ismultirowcolumn && sequence_objects[execution_sequence[counter]].isSampleRow())
      row_message = " SAMPLE ROW ";
    else if (ismultirowcolumn)
      row_message = " ROW "+sequence_objects[execution_sequence[counter]].getRowSequence();

    debug_obj.setInfo("*************COLUMN "+ execution_sequence[counter]+row_message+" BEGIN PROCESSING***********");
    return true;
  }

  int getMultiGroupsSize()
  {
    return multi_group.length;
  }


  String getMultirowGroupName()
  {
    return sequence_objects[execution_sequence[counter]].getMultirowGroupName();
  }

  int getMultiGroupIndex(String multirow_group_name)
  {
    for (int i=0;i<getMultiGroupsSize();i++)
    {
      if (multi_group[i].multirow_group_name.equals(multirow_group_name))
      {
        return multi_group[i].multirow_group_index;
      }
    }
    // A group name that is not found maps to group 0.
    return 0;
  }



  /*
  * Gets the multirow map
  */
  HashMap getMultirowMap()
  {
    int multi_index = getMultiGroupIndex(sequence_objects[execution_sequence[counter]].getMultirowGroupName());
    // Row sequence 1 maps to list index 0.
    HashMap multi_column_row=(HashMap)multirow_rowlist[multi_index].get(getRowSequence()-1);
    return multi_column_row;
  }

  /*
  * Gets the max auxiliary column number whose data is requested
  */

  int getMaxAuxColumns(){
    return aux_no_of_fields;
  }

  int getCurrentOrdColSeq()
  {
    return sequence_objects[execution_sequence[counter]].getCurrentOrdColSeq();
  }

  int getCurrentAuxColSeq()
  {

    return getAuxColSeq(getCurrentRealColSeq(),getRowSequence());
  }


  public int getAuxColSeq(int realcolumseq_param, int rowsequence_param)
  {
    // Row sequence 0 or 1, meaning a column that is not multirow or a first row, keeps its real
    // column sequence. Only later rows get a separate aux sequence.
    if (rowsequence_param<=1)//For all non uplcate rows or no multirow column,getAuxColSeq will just return the current rwal column sequence
    return realcolumseq_param;

    String multirow_index_key= realcolumseq_param+":"+rowsequence_param;
    String mapped_multirow_seq = (String)internal_aux_map.get(multirow_index_key);
    // A -1 from toInt is taken to mean no aux sequence has been given out yet for this column and
    // row pair.
    int auxcolseq = toInt (mapped_multirow_seq);
    if (auxcolseq==-1)
    {
      // The counter starts at max_real_columns, so aux sequences never collide with real ones.
      // With 4 real columns, column 2 row 2 gets 5, column 3 row 2 gets 6 and column 2 row 3 gets
      // 7.
      internal_aux_counter++;
      auxcolseq = internal_aux_counter;
      internal_aux_map.put(multirow_index_key,auxcolseq+"");
      String multirow_list= (String)internal_column_map.get(realcolumseq_param+"");
      if (multirow_list==null)
        multirow_list="";
      // The list is built by appending, so it always starts with a comma. In the example above,
      // column 2 maps to ",5,7".
      String multirow_list_new = multirow_list+","+auxcolseq;
      internal_column_map.put(realcolumseq_param+"",multirow_list_new);
    }
    return auxcolseq;

  }

  int getCurrentRealColSeq()
  {
    return sequence_objects[execution_sequence[counter]].getCurrentRealColSeq();
  }
  int getRowSequence()
  {
    return sequence_objects[execution_sequence[counter]].getRowSequence();
  }
  String getRowSeqString()
  {
    if (!isSampleRow())
    return sequence_objects[execution_sequence[counter]].getRowSequence()+"";
    // A sample row writes this fixed token instead of a row number.
    return "xrow_seqx";
  }
  boolean getDependencyFlag()
  {
    return sequence_objects[execution_sequence[counter]].getDependencyFlag();
  }
  boolean getDualityFlag()
  {
    return sequence_objects[execution_sequence[counter]].getDualityFlag();
  }
  boolean isSampleRow()
  {
    return sequence_objects[execution_sequence[counter]].isSampleRow();
  }
  boolean isFirstRow()
  {
    return sequence_objects[execution_sequence[counter]].isFirstRow();
  }
  int getFieldObjType()
  {
    return sequence_objects[execution_sequence[counter]].getFieldObjType();
  }
  String getFieldName()
  {
    return sequence_objects[execution_sequence[counter]].getFieldName();
  }
  String getResultColumnName()
  {
    return sequence_objects[execution_sequence[counter]].getResultColumnName();
  }
  String getMultirowPrefix()
  {
    return sequence_objects[execution_sequence[counter]].getMultirowPrefix();
  }
  String getFieldValue(int col_seq)
  {
    int field_seq = col_seq;
    //Multirow columns are stored under their aux sequence for the current row
    if (sequence_objects[col_seq].isMultirowColumn())
      field_seq=getAuxColSeq(col_seq,getRowSequence());
    return (String)field_values.get(field_seq+"");
  }

  void setFieldValue(String value)
  {
    //store the column under its aux column sequence
    int aux_seq = getCurrentAuxColSeq();
    // Values for columns that are not multirow, and for first rows, are keyed by the real column
    // sequence.
    field_values.put(aux_seq+"",value);
  }

  boolean isMultirowColumn()
  {
    return  sequence_objects[execution_sequence[counter]].isMultirowColumn();
  }

  boolean getHiddenFlag()
  {
    return sequence_objects[execution_sequence[counter]].getHiddenFlag();
  }

  boolean getEditableFlag()
  {
    return sequence_objects[execution_sequence[counter]].getEditableFlag();
  }

  void setMaxMultirows(int max_rows)
  {
    sequence_objects[execution_sequence[counter]].setMaxMultirows(max_rows);
  }
  String getMultirowColSeqString()
  {
    String js_out;
    if (isSampleRow())
      js_out="xcol_seq"+getCurrentRealColSeq()+"x";
    else
      js_out=getCurrentAuxColSeq()+"";
    return js_out;
  }

  public DebugObj getDebugObj()
  {
    return debug_obj;
  }
}
