/*
 * Lists a module's registered objects as a paged, filterable page of checkboxes and keeps the
 * user's choices across pages in session data. producePageData queries si_register_module_objects
 * by module id, optional object type and optional name pattern. It builds one row map for each
 * object on the current page and records in currentList the rows whose boxes may later be
 * unchecked. validateFormData first merges the posted checkboxes into selectedList and
 * tableSelectedList through put_in_hash, then either redraws the page or stores the lists and a
 * start status in the HTTP session and returns null. getSubmitPage then builds the progress URL
 * from the module id and name saved during that step.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.iup.ConvertData;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public final class Iupexportsingleobject
		extends BaseFormProcessor {
	static final String HV_ERROR= "error";
	static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_COMPANIES};
	static final String ERR_MSG_NOTCONNECTED ="not_connected"; 
	static final String HV_SEARCH_NAME ="SEARCH_NAME";
	/**
	 * Joins object id and object type into one checkbox value, such as "42~VIEW"; selectedList
	 * holds strings of this form.
	 */
	static final String SEPORATOR_TEXT = "~";
	private static final String CLASS_ID = "Iupexport";
	static final String DEPENDENCY_STR = "dependency_str";
	static final String DEPENDENCIES = "dependencies";
	/**
	 * Decides which query rows fall on the requested page: producePageData sets its page, then
	 * asks next() once for each result row.
	 */
	private ScrollHelper scroller;  
	/**
	 * When true, producePageData clears the session data before rebuilding it. validateFormData
	 * sets it false before redrawing a page so stored selections survive, and producePageData sets
	 * it back to true at the end.
	 */
	private boolean refreshpage = true;
	/**
	 * Static, so every instance shares it; producePageData sets it to 2.
	 */
	static int current_show_template = 1; 
	/**
	 * Read once, when the class loads, from the Controller properties key IUPROOT.
	 */
	public  static final String EXPORTPATH = Controller.getProperties().getProperty("IUPROOT");


	public  Iupexportsingleobject() {
		super();
		setUseWrapper(true);
		scroller = new ScrollHelper (10,5);	
	}
    /**
     * Page size is fixed at 10, rounding up, and m_divide does not change the result: 10 gives 1,
     * 11 gives 2, and 0 gives 0.
     */
    public int getPageNo(int rownum,int m_divide){
	    int page_count =0;
		if(rownum%10==0){
			page_count = rownum/10;
		}else{
			page_count = ( rownum/10)+1;
		}
	    return page_count;
	}
	/**
	 * Returns one map per type under the key object_type, with "All" always first when the
	 * statement is obtained. Errors are logged, not thrown, so the caller may get a partial or
	 * empty list.
	 */
	public ArrayList getObjectTypeList(Connection conn,String module_id){
        ArrayList objtypelist = new ArrayList();
		PreparedStatement obj_stmt = null;
		ResultSet obj_rs = null;
			try{
			    String str = new StringBuffer().append("")
                                            .append("select distinct object_type ")
    										.append("  from si_register_module_objects ") 
                                            .append(" where module_id=?")
                                .toString();

				 obj_stmt = SQLHelper.prepareStatement(conn,str);
				if(obj_stmt != null) {
					Logger.debug(CLASS_ID, "statement for object type obtained...",  null);
					obj_stmt.setString(1,module_id);
					obj_rs = SQLHelper.executeQuery(conn,obj_stmt);
					HashMap objtypemap = new HashMap();
										objtypemap.put("object_type","All");
										objtypelist.add(objtypemap);
					while(obj_rs.next()){
							objtypemap = new HashMap();
							objtypemap.put("object_type",obj_rs.getString(1));
							objtypelist.add(objtypemap);
					}//end of while loop...
					SQLHelper.closeResultSet(obj_rs);
					SQLHelper.closeStatement(obj_stmt);
					Logger.debug(CLASS_ID, "statement for Import  closed...",  null);
				}

			}
			catch(SQLException wfe){
				Logger.error(CLASS_ID,"SQL Exception:"+wfe.getMessage(),  null);
				
			}
			catch(Exception e){
				Logger.error(CLASS_ID,"Exception:"+e.getMessage(),  null);
			
			}
			finally{
				try{
					 SQLHelper.closeResultSet(obj_rs);
					 SQLHelper.closeStatement(obj_stmt);
				}
				catch(Exception e1){
					Logger.error(CLASS_ID,"Exception: In Finally:"+e1.getMessage(),  null);
				}
				
			}
		return objtypelist;
	}

	/**
	 * Builds the session map the template draws from: the type combo, the current page of object
	 * rows, paging bounds and the count of selections made on other pages. Errors are logged and
	 * the map is still returned, and the connection is handed back in every case.
	 */
	HashMap producePageData(){
	    HashMap hm = getSessionData();
		Connection conn=null;
		try{
			if(refreshpage) hm.clear();
			
			hm.put("helppage","");
            hm.put("SYS_MNG", "_on");
            hm.put("exportsuccess","");
            
			String modulename = getStringParameterValue("modulename","default",0);
			String moduleid = getStringParameterValue("moduleid","0",0);
			int countofobjects=0;
			String lstObject_Type = getStringParameterValue("lstObject_Type","All",0);
			// Selections stored by put_in_hash on earlier requests; they set the initial state of
			// the boxes below.
			ArrayList check_list_from_session =(ArrayList)hm.get("selectedList");
			ArrayList table_list_from_session =(ArrayList)hm.get("tableSelectedList");
			
			ArrayList nestedlist = new ArrayList();
			ArrayList iupobjects = new ArrayList();
			ArrayList totalobjects = new ArrayList();
			PreparedStatement stmt = null; 
			ResultSet rs= null; 
			String search = "";
			String x_search =null;
            if(getStringParameterValue("search1")!=null){
				x_search = getStringParameterValue("search1");
				hm.put(":x_search",x_search);
			}
			search = getStringParameterValue("search1");
			if(search==null)
				search="";
			hm.put("Search",search);
			String pg =""; 
			String page_no ="";
			// An empty or absent page parameter means page 1; otherwise the scroller reads the
			// page from the request itself.
			if((getStringParameterValue("page")!=null) && (!(getStringParameterValue("page").equals("")))){
				  scroller.setPage(req);
				  pg = getStringParameterValue("page");                                                              
			  }else{
				  scroller.setPage(1);
				  pg="1";
			  }
			  hm.put("page",pg);
			  String customizer_data = new StringBuffer().append("")
													.append("").toString();
			  hm.put(".customizer",customizer_data);
			  int init_num=0;
			  int final_num=0;
			  int j = 0;
			  int temp =0;
			  int count=0;
			  int count_selected=0;
              conn = getDefaultConnection(CLASS_ID,false);
			  ArrayList objtypelist= null;
				// The type list comes from the database only when process_object is "yes"; later
				// requests reuse the copy stored in the session. If neither source gives a list,
				// the loop below throws inside its own try and the key is stored as null.
				if(getStringParameterValue("process_object","0",0).equals("yes")){
					Logger.debug(CLASS_ID, "for first time processing", null);
					objtypelist =getObjectTypeList(conn,moduleid);
				}else{
					objtypelist = (ArrayList)hm.get("objecttypelist");
				}

				try{
					for(int i=0; i<objtypelist.size(); i++){
						HashMap temp_objmap = new HashMap();
						temp_objmap =(HashMap)objtypelist.get(i);
						// Marks the entry equal to the chosen type so the combo shows it; with no
						// lstObject_Type parameter, the "All" entry matches.
						if((new StringBuffer().append("").append(temp_objmap.get("object_type"))
									          .toString()).equals(lstObject_Type) ){
										temp_objmap.put("comboselected","selected");
						}else{
						
								temp_objmap.put("comboselected","");
						}
					}
			  
				}catch(Exception e){}
			hm.put("objecttypelist",objtypelist);
			current_show_template=2;
            String query = null;
            // Placeholders are appended in the same order they are bound below: module id, then
            // type unless it is "All", then the name pattern.
            if(!lstObject_Type.equals("All")){
				query = new StringBuffer().append("select object_id,object_name,")
                        .append("si_iup_sv.si_get_object_user_name(object_id,object_type) object_owner,")
						.append("object_type ")
                        .append(" from si_register_module_objects ")
                        .append("where module_id=?")
                        .append(" and object_type=?").toString();
            }
			else{
				query = new StringBuffer().append("select object_id,object_name,")
                                          .append("si_iup_sv.si_get_object_user_name(object_id,object_type) object_owner,")
										  .append("object_type ")
                                          .append(" from si_register_module_objects ")
                                          .append("where module_id=?")
                    .toString();
			  
			}
			// The search text is bound unchanged, so wildcards the user types decide the match.
			// "emp%" finds names starting with EMP in any case, while "emp" alone matches only a
			// name equal to EMP, ignoring case.
			if(search.length()>0){
				query= new StringBuffer().append(query).append(" and upper(object_name) like upper(?)")
				                         .toString();
			}
			query = new StringBuffer().append(query).append("  order by object_name")
                                      .toString();
			Logger.debug("Iupexport","module object query:"+query, null);
			ArrayList iup_objects_list = new ArrayList();
			try{
			    
				stmt = SQLHelper.prepareStatement(conn,query);
				if(stmt != null) {
					Logger.debug("Iupexport", "statement for module object obtained...",  null);
					// bind the filter values in the order of the placeholders above
					int param = 1;
					stmt.setString(param++,moduleid);
					if(!lstObject_Type.equals("All")){
						stmt.setString(param++,lstObject_Type);
					}
					if(search.length()>0){
						stmt.setString(param++,search);
					}
					rs = SQLHelper.executeQuery(conn,stmt);
					count =0;
					// Every result row is counted, but only rows on the requested page become row
					// maps. temp is the zero-based row index across the whole result, and it names
					// the checkboxes.
					while(rs.next()){
						countofobjects++;
						count++;
					
						// For a page holding rows 11 to 20, init_num ends as 11 and final_num as
						// 20, and the boxes are named checkname10 to checkname19. put_in_hash
						// rebuilds exactly these names from the posted initnum and finalnum.
						if ( scroller.next() ){
								if(j==0){
									init_num=count;
									j++;
								}
								HashMap row = new  HashMap();
								row.put("num",new StringBuffer().append(countofobjects).append("").toString());
								row.put("module_id",moduleid);
                                row.put("module_name",modulename);
                                row.put("objecttypename",rs.getString(4));
								row.put("object_owner",rs.getString(3));
								row.put("object_name",rs.getString(2));
								// A second, data checkbox, valued with the object id, is offered
								// only for TABLE objects for which ConvertData.getPKDetails
								// returns 1. Every other row gets the empty notablecheck marker
								// instead.
								if("TABLE".equals(rs.getString(4))){
									if(new ConvertData().getPKDetails(conn,rs.getString(2)) == 1){
												HashMap hm_tcheckbox = new HashMap();
												hm_tcheckbox.put("tablecheckname",new StringBuffer().append("tablecheckname").append(temp).toString());
												String tchk_obj="null";
												tchk_obj = rs.getString("object_id");
												hm_tcheckbox.put("tablecheckvalue",tchk_obj);

												// The data box is pre-checked when its object id is
												// already in tableSelectedList.
												if(table_list_from_session!=null){
													if((table_list_from_session.contains(tchk_obj))){
														hm_tcheckbox.put("checkflag","checked");
													}else{
														hm_tcheckbox.put("checkflag","");
													}
												}else{
															row.put("checkflag","");
													  }

												row.put("tablecheck",hm_tcheckbox);
									}else{
											row.put("notablecheck",new HashMap());
									}
								}else{
										row.put("notablecheck",new HashMap());

								}
								Logger.debug("Iupexport","Object Name"+rs.getString(2), null);
								row.put("object_id",rs.getString(1));
								count_selected++;
								// num is replaced by the row's position among the rows shown on
								// this page, starting at 1, and page_no is derived from that
								// position.
								row.put("num",new StringBuffer().append("").append(count_selected).toString());
								page_no= String.valueOf(getPageNo(count_selected,1));
								row.put("checkname",new StringBuffer().append("checkname").append(temp).toString());
								String comb = new StringBuffer().append(rs.getString(1)).append(SEPORATOR_TEXT).append(rs.getString(4)).toString();

								row.put("check_value",comb);
								
									// The main box is pre-checked when its id~type value is
									// already in selectedList.
									if(check_list_from_session!=null){
										if((check_list_from_session.contains(comb))){
												row.put("checkflag","checked");
										}else{
											row.put("checkflag","");
										}
								}else{
										row.put("checkflag","");
									}
								// CurrentList collects the rows on this page that are already
								// selected or carry a data checkbox. Put_in_hash uses it to find
								// which of those the user has since unchecked.
								if("checked".equals(row.get("checkflag")) || row.get("tablecheck")!=null){
									HashMap h = new HashMap();
									h.put("check_value",comb);
									h.put("checkname",new StringBuffer().append("checkname").append(temp).toString());
									h.put("tablecheck",row.get("tablecheck"));
									nestedlist.add(h);
								}
								row.put("page",new StringBuffer().append("").append(page_no).toString());
								triggerRowColor(row);
								iupobjects.add(row);
							    final_num = count;
						 }
						// Incremented for every result row, on the page or not, so checkbox
						// indexes stay unique across pages.
						temp = temp +1;
					} //end of while loop...
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(stmt);
					Logger.debug("Iupexport", "statement for module objects  closed...",null);
				}//end of if loop...
			}//end of try
			catch(SQLException wfe){
				Logger.error("Iupexport","SQL Exception:"+wfe, null);
			
			}
			catch(Exception e){
				Logger.error("Iupexport","Exception:"+e, null);
			}
			finally{
				try{
					 SQLHelper.closeResultSet(rs);
					 SQLHelper.closeStatement(stmt);
				}
				catch(Exception e1){
					Logger.error("Iupexport","Exception: in finally:"+e1, null);
				}
				
			}
			//putting modulename and moduleid into hash map...
			hm.put("modulename",modulename);
			hm.put("moduleid",moduleid);
			hm.put("countofobjects",new StringBuffer().append(countofobjects).append("").toString());
			//putting object rows and paging data into hash map...
			hm.put("iupobjectdetails",iupobjects);
			hm.put("initnum",String.valueOf(init_num));
			hm.put("finalnum",String.valueOf(final_num));
			// refmax and numberrows both end as the total number of rows the query returned.
			hm.put("refmax",String.valueOf(count));
			hm.put("numberrows",String.valueOf(temp));
			hm.put("currentList",nestedlist);
			refreshpage =true;
			// Must run after currentList is stored, because getSelectedCount reads it from the
			// same map.
			hm.put("otherPageSelected",String.valueOf(getSelectedCount(temp,hm)));
			temp =0;
			scroller.apply(hm,customizer_data);
			Logger.debug("Iupexport","Processing Module Name:"+modulename, null);
            
		}//end of Try
		catch(Exception e){
			Logger.error("Iupexport","Exception:"+e, null);
		}
		finally{
			// Runs on every path, including when getting the connection or running the query
			// failed.
			returnConnection(conn);
		}
		return hm;
		
	}

	/**
	 * Counts selections held for other pages: the size of selectedList minus the entries that
	 * appear among this page's currentList rows. With 5 selected and 2 of them shown on this page,
	 * it returns 3. A missing selectedList gives 0, a missing currentList gives the full size, and
	 * max does not affect the result.
	 */
	public int getSelectedCount(int max,HashMap data){
		ArrayList checklist = null;
		int count_selected=0;
		try{
				checklist =(ArrayList)data.get("selectedList");
				ArrayList nestedlist =(ArrayList)data.get("currentList");
				count_selected =checklist.size();
				if(nestedlist!= null){
					if(checklist!=null){
							for(int i =0;i<nestedlist.size();i++){
								HashMap hm = (HashMap)nestedlist.get(i);
								String unit_val = (String)hm.get("checkname");
								if(checklist.contains((String)hm.get("check_value"))){
									count_selected--;
								}
							}
					}else{
						count_selected =0;
					}
					
				}
		}catch(Exception e){
		
		}
		return count_selected;
	}
	/**
	 * Deletes everything below the given directory, children before their parents, but not the
	 * directory itself. The argument must be a readable directory, since File.list returns null
	 * otherwise.
	 */
	void recursiveDelete(File file)
	{
		String[] childList = file.list();
		for(int i=0;i<childList.length;i++){
			File child = new File(file,childList[i]);
			if(child.isDirectory()){
			    recursiveDelete(child);
			}
			child.delete();
		}
	}
		/**
		 * Set by validateFormData just before it returns null, and read afterwards by
		 * getSubmitPage to build the progress URL.
		 */
		int currentModuleId=0;
		String currentModuleName=null;
		HashMap validateFormData() {
			HashMap hm = getSessionData();
			Connection conn = null;
			ArrayList selectedList=null;
			ArrayList tableSelectedList=null;
			try{
				hm.put("exportsuccess","");
				// keep the selection made on the current page in the session data
				hm =put_in_hash(hm);
				// Paging and redraw requests keep the merged selections by turning off the session
				// clear, then return the refreshed map without starting an export.
				if(getStringParameterValue("process","",0).equals("GETPAGE") || getStringParameterValue("submit_flag","",0).equals("produce")){
					refreshpage=false;
					producePageData();
					return hm;
				}
				// A missing or non-numeric enterpriseid or numberrows throws here; the catch below
				// returns the map, so no export starts.
				int enterprise_id =Integer.parseInt(String.valueOf(getSession().getValue("enterpriseid")));
				int nrows = Integer.parseInt(this.getStringParameterValues("numberrows")[0]);
				int initnum =0;
				int finalnum=0;
				int s=0;
				selectedList=(ArrayList)hm.get("selectedList");
				tableSelectedList=(ArrayList)hm.get("tableSelectedList");
				// A null or empty selection sets the noobjectselected status and stays on this
				// page.
				if(selectedList!=null){s=selectedList.size();}else{
					getSession().putValue("export_progress_status","noobjectselected");
					return hm;
				}
			if(s==0 ){
					getSession().putValue("export_progress_status","noobjectselected");
					return hm;
				}
			// These session values hand the export state to the progress page. For 3 selected
			// objects, the message reads "0  of 3 Objects Exported".
			getSession().putValue("export_progress_status","start");
			getSession().putValue("export_Progress_Message","0  of "+s+" Objects Exported");
			getSession().putValue("Export_object_List",selectedList);
			currentModuleId = Integer.parseInt(new StringBuffer().append("").append(getStringParameterValue("moduleid")).toString());
			currentModuleName = new StringBuffer().append("").append(getStringParameterValue("modulename")).toString();
			getSession().putValue("Export_data_List",tableSelectedList);
			return null;

			}catch(Exception e){
				Logger.error("Iupexport","Exception:"+e.getMessage(), null);
				return hm;
			}finally{
				returnConnection(conn);
			}
		}
		/**
		 * Merges the boxes posted for the page just shown into selectedList and tableSelectedList.
		 * It adds every box that was sent and removes every previously listed box that was not. A
		 * first request, with no initnum posted, leaves the map unchanged.
		 */
		HashMap put_in_hash(HashMap hm) {
			int i =0;
			ArrayList selectedList=null;
			ArrayList currentList=null;
			ArrayList tableSelectedList=null;
			try{
				String[] init = this.getStringParameterValues("initnum");
				if(init == null){
					return hm;
				}
				int initnum =Integer.parseInt(this.getStringParameterValues("initnum")[0]);
				int finalnum=Integer.parseInt(this.getStringParameterValues("finalnum")[0]);
				selectedList=(ArrayList)hm.get("selectedList");
				currentList=(ArrayList)hm.get("currentList");
				tableSelectedList=(ArrayList)hm.get("tableSelectedList");
				
				// Checkbox names are zero-based while initnum and finalnum are one-based row
				// positions, hence i-1.
				for(i=initnum;i<=finalnum;i++){
					String[] vals = this.getStringParameterValues("checkname"+(i-1));
					
					if(vals!= null){
					   if(selectedList!=null){
						if(!(selectedList.contains(vals[0])))selectedList.add(vals[0]);
					   }else{
							  selectedList = new ArrayList();
							  selectedList.add(vals[0]);
						}
					}
				}
				// Browsers post only checked boxes, so a box that was listed for the page but is
				// now absent has been unchecked. If the session has no currentList, the exception
				// here is caught below and neither list is written back.
				for(i=0;i<=currentList.size()-1;i++){
					HashMap temp_hm = (HashMap)currentList.get(i);
					String unit_val = (String)temp_hm.get("checkname");
					String unit_id = (String)temp_hm.get("check_value");
					 if(((this.getStringParameterValues(unit_val)== null) && (selectedList!= null))){
						 if(selectedList.contains(unit_id))selectedList.remove(unit_id);
					 }
				}
				hm.put("selectedList",selectedList);
			
				for(i=initnum;i<=finalnum;i++){
							String[] valsTable = this.getStringParameterValues("tablecheckname"+(i-1));
							if(valsTable!= null){
							   if(tableSelectedList!=null){
								if(!(tableSelectedList.contains(valsTable[0])))tableSelectedList.add(valsTable[0]);
							   }else{
									  tableSelectedList = new ArrayList();
									  tableSelectedList.add(valsTable[0]);
								}
							}
				}
				for(i=0;i<=currentList.size()-1;i++){
					HashMap tempTableHM = (HashMap)currentList.get(i);
					// Only rows that were drawn with a data checkbox carry a tablecheck map, so
					// the others are skipped.
					tempTableHM = (HashMap)tempTableHM.get("tablecheck");
					if(tempTableHM!= null){
							String tableCheckName = (String)tempTableHM.get("tablecheckname");
							String tableCheckId = (String)tempTableHM.get("tablecheckvalue");
    						 if((this.getStringParameterValues(tableCheckName)== null) && (tableSelectedList!= null)){
								 if(tableSelectedList.contains(tableCheckId)){tableSelectedList.remove(tableCheckId);}
							 }
					}
				}
				hm.put("tableSelectedList",tableSelectedList);
			}catch(Exception e){
				Logger.error(CLASS_ID,"Exception:"+e, null);
			}
		return hm;
		
		}
		/**
		 * Returns "checked" when the key "ref" plus n is present, so n = 3 looks up "ref3".
		 */
		String getflag(HashMap hm,int n){
				if(hm.get("ref"+n)!= null)return "checked";
				return "";
		}
		String getTemplateName(){
			String template_name=""; 
			template_name = "Iup_export_manage_object.htmp";
			return template_name;
		}
		/**
		 * The module name is URL-encoded because it travels as a query parameter value; both
		 * values come from the last validateFormData call that reached its export branch.
		 */
		String getSubmitPage(){
			return	new StringBuffer().append("Iupexportprogress?servantFrom=Iupexportsingleobject")
										  .append("&moduleid=")
										  .append(currentModuleId)
										  .append("&modulename=")
										  .append(com.fendatix.util.HttpUtils.urlEncode(currentModuleName))
										  .toString();
		}
		String getCancelPage(){
			return	"";
		}
	
		private static final int IN =0;
		private static final int OUT=1;
		private static final int INOUT=2;
	
		protected Object[] getAllowences() {
                        return Iup.ALLOWED_RESPS;
                }
}
