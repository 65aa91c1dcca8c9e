/*
 * Lists the schema's database objects whose names start with MS, lets the user tick objects across
 * search and paging requests, and exports the ticked ones into a zip file in a per-session
 * directory. producePageData queries user_objects, keeps only the rows the scroller accepts for
 * the current page, and stores them in the session data map together with checkbox names and
 * counters. validateFormData first calls put_in_hash to merge the submitted checkboxes into the
 * session selection lists. A paging or search submit then re-renders the page, and any other
 * submit runs the export through IupExportApplication and posts progress values in the session.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.iup.ConvertData;
import com.fendatix.systemi.migrate.iup.IupExportApplication;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public final class Iupdatabaseexport extends BaseFormProcessor
{

	/**
	 * Returned by getAllowences, so only users with the manage-companies responsibility reach this
	 * form.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };
	static final String ERR_MSG_NOTCONNECTED = "not_connected";
	static final String HV_SEARCH_NAME = "SEARCH_NAME";
	private static final String CLASS_ID = "Iupdatabaseexport";
	static final String DEPENDENCY_STR = "dependency_str";
	static final String DEPENDENCIES = "dependencies";
	/**
	 * Decides, through next(), which result rows belong to the requested page, and writes the
	 * paging data through apply().
	 */
	private ScrollHelper scroller;
	/**
	 * When true, producePageData clears the whole session map, dropping selections.
	 * validateFormData sets it to false in both of its branches, so later renders keep the ticked
	 * lists.
	 */
	boolean refreshpage = true;
	
	static int current_show_template = 1;
	/**
	 * Read once when the class loads. Paths are built as EXPORTPATH + sessionId + "/", so the
	 * property value must end with a separator.
	 */
	public static final String EXPORTPATH = Controller.getProperties().getProperty("IUPROOT");
	static final String HV_ERROR = "error";

	public Iupdatabaseexport()
	{
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	/**
	 * Returns the ceiling of row_no / 10, with the divisor fixed at 10 and page_size not used. For
	 * example, 10 gives 1 and 11 gives 2.
	 */
	public int getPageNo(int row_no, int page_size)
	{
		int page_no;
		if (row_no % 10 == 0)
		{
			page_no = row_no / 10;
		} else
		{
			page_no = row_no / 10 + 1;
		}
		return page_no;
	}

	/**
	 * Builds the listing for the template: filter flags, search text, the current page's rows with
	 * checkbox state, counters and paging links.
	 */
	HashMap producePageData()
	{
		HashMap result = getSessionData();
		Connection con = null;
		try
		{

			if (refreshpage)
			{
				result.clear();
			}
			// Each type key is reset to empty, and the chosen type's key is then set to
			// "selected". For example, choosing Table marks only "Table".
			result.put("helppage", "");
			result.put("SYS_MNG", "_on");
			result.put("exportsuccess", "");
			result.put("All", "");
			result.put("Procedure", "");
			result.put("Function", "");
			result.put("Package", "");
			result.put("Table", "");
			result.put("View", "");

			int s = 0;
			String x_search = "";
			if (getStringParameterValue("search1") != null)
			{
				result.put(":x_search", getStringParameterValue("search1"));
			}
			x_search = getStringParameterValue("search1");
			if (x_search == null)
			{
				x_search = "";
			}

			String search_for = x_search;

			result.put("Search", x_search);

			ArrayList selectedlist = (ArrayList) result.get("selectedList");
			ArrayList tableselected = (ArrayList) result.get("tableSelectedList");

			ArrayList processelementlist = new ArrayList();

			String searchl_obj_type = getStringParameterValue("searchl_obj_type", "All", 0);

			String current_object_type = getStringParameterValue("current_object_type", "All", 0);
			result.put(searchl_obj_type, "selected");

			int enterpriseid = Integer.parseInt(String.valueOf(getSession().getValue("enterpriseid")));

			PreparedStatement stmt1 = null;
			ResultSet rs1 = null;

			// A missing or empty page parameter means page 1; otherwise the scroller reads the
			// page from the request itself.
			String page = "";
			// Search Paging Data//
			if (getStringParameterValue("page") == null)
			{
				page = "1";
				scroller.setPage(1);
			} else if (getStringParameterValue("page").equals(""))
			{
				page = "1";
				scroller.setPage(1);
			} else
			{
				page = getStringParameterValue("page");
				scroller.setPage(req);
			} // Paging Data
			// Switching the object type starts again at page 1, because the old page number may
			// lie past the new result set.
			if (!current_object_type.equals(searchl_obj_type))
			{
				page = "1";
				scroller.setPage(1);
			}
			result.put("page", page);
			int no_rows = 0;
			int initnum = 0;
			int finalnum = 0;
			int pageflag = 0;
			int refmax = 0;
			int ref_no = 0;
			int i = 0;
			String parameters = "";

			// The random value makes each generated paging URL distinct.
			parameters = parameters + "&random=" + BaseFormProcessor.UNIQUE_GEN.nextInt();
			result.put(".customizer", parameters);
			con = getDefaultConnection(CLASS_ID, false);
			if (true)
			{
				String query1 = null;

				try
				{

					// Placeholders are bound below in the order they are appended: the type first,
					// then the search text. The type is compared through upper(), so a value such
					// as "Table" matches TABLE.
					if (searchl_obj_type.equals("All"))
					{

						query1 = "select object_id,object_name,object_type "
								+ "from user_objects where object_name like 'MS%' "
								+ " and object_type in ('FUNCTION','PACKAGE','PROCEDURE','TABLE','VIEW','TYPE')";
					} else
					{
						query1 = "select  object_id,object_name,object_type " + "from user_objects where "
								+ "object_name like 'MS%' " + " and object_type=upper(?)";
					}

					// The search text is bound as given, with no wildcards added. Without a %, it
					// matches only a whole object name, ignoring case.
					if (search_for.length() > 0)
					{
						query1 = query1 + " and upper(object_name) like upper(?)";
					}
					
					query1 = query1 + "  order by object_name";
					stmt1 = SQLHelper.prepareStatement(con, query1);

					if (stmt1 != null)
					{
						int paramIndex = 1;
						if (!searchl_obj_type.equals("All"))
						{
							stmt1.setString(paramIndex++, searchl_obj_type);
						}
						if (search_for.length() > 0)
						{
							stmt1.setString(paramIndex++, search_for);
						}

						Logger.debug(CLASS_ID, "statement for object  obtained..." + query1, null);

						rs1 = SQLHelper.executeQuery(con, stmt1);
						// no_rows, refmax and i count every row, while ref_no counts only the rows
						// on this page. i is zero-based and names the checkboxes, so a row keeps
						// the same name on every page. If the scroller accepts rows 11 to 20, then
						// initnum=11, finalnum=20 and the boxes are checkname10 to checkname19.
						while (rs1.next())
						{
							no_rows++;
							refmax++;
							if (scroller.next())
							{
								if (pageflag == 0)
								{
									initnum = refmax;
									pageflag = 1;
								}
								ref_no++;
								HashMap dataobject = new HashMap();
								dataobject.put("db_object_id", rs1.getString("object_id"));
								dataobject.put("db_object_name", rs1.getString("object_name"));
								dataobject.put("db_object_type", rs1.getString("object_type"));
								dataobject.put("num", "" + ref_no);

								// A TABLE row gets a second, table checkbox only when getPKDetails
								// returns 1. Every other row gets an empty notablecheck map for
								// the template to test.
								if (("TABLE".equals(rs1.getString("object_type"))))
								{
									ConvertData cd = new ConvertData();
									int pkarrsize = cd.getPKDetails(con, rs1.getString("object_name"));
									if (pkarrsize == 1)
									{
										HashMap tablecheck = new HashMap();
										tablecheck.put("tablecheckname", "tablecheckname" + i);
										String table_value = rs1.getString("object_id");
										tablecheck.put("tablecheckvalue", table_value);
										if (tableselected != null)
										{
											if (tableselected.contains(table_value))
											{
												tablecheck.put("checkflag", "checked");
											} else
											{
												tablecheck.put("checkflag", "");
											}
										} else
										{
											dataobject.put("checkflag", "");
										}

										dataobject.put("tablecheck", tablecheck);
									}else
									{
										HashMap notablecheck = new HashMap();
										dataobject.put("notablecheck", notablecheck);
									}
								}else
								{
									HashMap notablecheck = new HashMap();
									dataobject.put("notablecheck", notablecheck);
								}
								int pageno = getPageNo(ref_no, 1);
								dataobject.put("page", "" + pageno);
								dataobject.put("checkname", "checkname" + i);
								String check_value = rs1.getString("object_id");
								dataobject.put("check_value", check_value);
								// A row is pre-ticked when its object_id is already in the session
								// selection, which keeps ticks from other pages.
								if (selectedlist != null)
								{
									if (selectedlist.contains(check_value))
									{
										dataobject.put("checkflag", "checked");
									} else
									{
										dataobject.put("checkflag", "");
									}
								} else
								{
									dataobject.put("checkflag", "");
								}

								triggerRowColor(dataobject);
								processelementlist.add(dataobject);
								finalnum = refmax;
							}
							i++;
						}

						SQLHelper.closeResultSet(rs1);
						SQLHelper.closeStatement(stmt1);
					}
				} catch (SQLException e)
				{
					// Errors are only logged, and whatever rows were collected are still published
					// below.
					Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);

				} catch (Exception e)
				{
					Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);

				} finally
				{
					try
					{
						SQLHelper.closeResultSet(rs1);
						SQLHelper.closeStatement(stmt1);
					} catch (Exception e)
					{
						Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), null);
					}
				}

				result.put("objectlist", processelementlist);
				result.put("current_object_type", searchl_obj_type);
				result.put("noofobjects", "" + no_rows);
				result.put("initnum", String.valueOf(initnum));
				result.put("finalnum", String.valueOf(finalnum));
				result.put("refmax", String.valueOf(refmax));
				// numberrows is the total row count, not the number shown on this page.
				result.put("numberrows", String.valueOf(i));
				// Paging Data
				scroller.apply(result, parameters);
			}

		} catch (Exception exception)
		{
			Logger.error(CLASS_ID, "Exception:" + exception, null);
			// the page data built so far is returned
		} finally
		{
			// returns connection to the pool
			returnConnection(con);
		}
		return result;

	}

	/**
	 * Deletes everything under dir but not dir itself, removing children before their directory
	 * because a directory must be empty to be deleted. dir must exist and be a directory, because
	 * File.list() returns null otherwise.
	 */
	void recursiveDelete(File dir)
	{

		String[] files = dir.list();
		for (int i = 0; i < files.length; i++)
		{
			File file;

			file = new File(dir, files[i]);
			if (file.isDirectory())
			{
				recursiveDelete(file);
			}
			// delete file
			file.delete();
		}
	}

	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

	/**
	 * Merges the submitted checkboxes into selectedList and tableSelectedList, using the
	 * objectlist from the previous render. If no initnum was submitted, data is returned
	 * unchanged.
	 */
	HashMap put_in_hash(HashMap data)
	{

		try
		{
			// check for check/uncheck
			String initnumstr[] = getStringParameterValues("initnum");
			if (initnumstr == null)
			{
				return data;
			}
			int initnum = Integer.parseInt(initnumstr[0]);
			String finalnumstr[] = getStringParameterValues("finalnum");
			int finalnum = Integer.parseInt(finalnumstr[0]);

			ArrayList obj_selectedList = (ArrayList) data.get("selectedList");
			ArrayList tableselected = (ArrayList) data.get("tableSelectedList");
			ArrayList displaylist = (ArrayList) data.get("objectlist");
			String objchkstr[] = null;
			String tableobjchkstr[] = null;

			// Loops over the 1-based initnum..finalnum range and reads the checkbox names with in
			// - 1, because the boxes were numbered from the zero-based row index i.
			for (int in = initnum; in <= finalnum; in++)
			{
				objchkstr = getStringParameterValues("checkname" + (in - 1));
				if (objchkstr != null)
				{
					if (obj_selectedList != null)
					{
						if (!obj_selectedList.contains(objchkstr[0]))
						{
							obj_selectedList.add(objchkstr[0]);
						}
					} else
					{
						obj_selectedList = new ArrayList();
						obj_selectedList.add(objchkstr[0]);
					}

				}
			}

			// Browsers submit only ticked boxes. So a displayed row whose box is absent was
			// unticked, and its value is removed. Selections made on other pages are left alone.
			for (int i = 0; i <= displaylist.size() - 1; i++)
			{
				HashMap displaymap = (HashMap) displaylist.get(i);
				String checkname = (String) displaymap.get("checkname");
				String checkvalue = (String) displaymap.get("check_value");
				objchkstr = getStringParameterValues(checkname);
				if (objchkstr == null)
				{
					if (obj_selectedList != null && obj_selectedList.contains(checkvalue))
					{
						obj_selectedList.remove(checkvalue);
					}
				}
			}
			// Stays null if nothing was ever ticked.
			data.put("selectedList", obj_selectedList);

			// Repeats the same add-then-remove steps for the table checkboxes.
			for (int in = initnum; in <= finalnum; in++)
			{
				tableobjchkstr = getStringParameterValues("tablecheckname" + (in - 1));
				if (tableobjchkstr != null)
				{
					if (tableselected != null)
					{
						if (!tableselected.contains(tableobjchkstr[0]))
						{
							tableselected.add(tableobjchkstr[0]);
						}
					} else
					{
						tableselected = new ArrayList();
						tableselected.add(tableobjchkstr[0]);
					}
				}
			}
			for (int i = 0; i <= displaylist.size() - 1; i++)
			{
				HashMap displaymap = (HashMap) displaylist.get(i);
				HashMap tablecheck = (HashMap) displaymap.get("tablecheck");
				if (tablecheck != null)
				{
					String checkname = (String) tablecheck.get("tablecheckname");
					String checkvalue = (String) tablecheck.get("tablecheckvalue");
					tableobjchkstr = getStringParameterValues(checkname);
					if (tableobjchkstr == null)
					{
						if (tableselected != null && tableselected.contains(checkvalue))
						{
							tableselected.remove(checkvalue);
						}
					}
				}
			}
			data.put("tableSelectedList", tableselected);
		} catch (Exception exception)
		{
			Logger.error(CLASS_ID, "Exception:" + exception, null);
		}
		return data;
	}

	/**
	 * Returns "checked" when the key "ref" + counter is present in data, and "" otherwise.
	 */
	String getflag(HashMap data, int counter)
	{
		String str = "";
		if (data.get("ref" + counter) != null)
		{
			str = "checked";
		}
		return str;
	}

	/**
	 * Handles a form submit: merges the checkbox state, then either re-renders for a search or
	 * paging request, or exports every selected object and zips the result.
	 */
	HashMap validateFormData()
	{
		HashMap data = getSessionData();
		Connection con = null;
		try
		{
			PreparedStatement stmt = null;
			ResultSet rs = null;
			data.put("exportsuccess", "");

			// check for check/uncheck
			data = put_in_hash(data);

			// Either process=GETPAGE or submit_flag=produce marks a search or paging request,
			// which never exports.
			String process = getStringParameterValue("process", "", 0);
			String submit_flag = getStringParameterValue("submit_flag", "", 0);

			// export the selected objects unless this is a paging or search request
			if (!process.equals("GETPAGE") && !submit_flag.equals("produce"))
			{

				int ent_id = Integer.parseInt(String.valueOf(getSession().getValue("enterpriseid")));

				// The session id gives each session its own export directory, and the zip file is
				// written inside that directory.
				String idstr = getSession().getId();

				String zipfilename = EXPORTPATH + idstr + "/exportobject.zip";
				String zipfiledir = "";
				String dir = EXPORTPATH + idstr + "/";
				zipfiledir = dir + "IUP/";

				File file = null;

				// Create the Directories
				try
				{
					// mkdir creates only the last directory level, so the EXPORTPATH directory
					// must already exist.
					file = new File(dir);
					file.mkdir();
				} catch (Exception exception)
				{
					Logger.debug(CLASS_ID, "Directory Create:" + exception, null);
				}

				try
				{
					file = new File(dir);
					file.mkdir();
				} catch (Exception exception)
				{
					Logger.debug(CLASS_ID, "Directory Create:" + exception, null);
				}

				// delete the contents of the directory for the current sessionID
				file = new File(dir);
				// Clears the previous export of this session, including its old zip file.
				recursiveDelete(file);
				int z = 0;
				// Object files are written straight into the session directory rather than a
				// subfolder.
				zipfiledir = dir;
				int enterpriseid = ent_id;
				int numberrows = Integer.parseInt(getStringParameterValues("numberrows")[0]);
				
				
				String query1 = "";
				int sel_len = 0;
				String objectname = null;
				String objecttype = null;
				ArrayList selectedList = (ArrayList) data.get("selectedList");
				ArrayList tablesList = (ArrayList) data.get("tableSelectedList");
				sel_len = selectedList == null ? 0 : selectedList.size();
				
				  // With nothing selected, the status is set to End and data is returned before
				  // any connection is opened.
				  if(sel_len==0)
				  {
					  		getSession().putValue("export_progress_status", "End");
				 return data;
			    }
				// These session values are updated while the loop runs, so progress can be read
				// from the same session.
				getSession().putValue("export_progress_status", "start");
				getSession().putValue("export_Progress_Message", "0 " + " of " + sel_len + " Objects Exported");

				IupExportApplication ea = new IupExportApplication();
				con = getDefaultConnection(CLASS_ID, false);
				// One transaction id is fetched and kept on ea for every object in this export.
				ea.transaction_id = ea.getIUPtrasactionId(con);
				int metcount = 0;
				String exportProgressMessage = "";
				ConvertData cd = new ConvertData();
				for (int sel_count = 0; sel_count <= selectedList.size() - 1; sel_count++)
				{
					String sel_child = (String) selectedList.get(sel_count);
					if (sel_child != null)
					{
						try
						{
							// The message is set before and after each object. With 3 selected,
							// the second object shows "1 of 3" before it runs and "2 of 3" after.
							exportProgressMessage = metcount + " of " + sel_len + " Objects Exported";
							getSession().putValue("export_Progress_Message",
									exportProgressMessage);
							metcount++;
							String pkfkcheck = "N";
							// "Y" when the same object was also ticked in the table column.
							if(tablesList!=null && tablesList.contains(sel_child))
							pkfkcheck = "Y";

							// A value that is not numeric throws here. The outer catch logs it,
							// and the loop moves on to the next object.
							int roweditid = Integer.parseInt(sel_child);
							objectname = null;
							objecttype = null;

							try
							{
								query1 = "SELECT object_name,object_type from user_objects where object_id="
										+ roweditid + "";
								stmt = SQLHelper.prepareStatement(con, query1);

								if (stmt != null)
								{
									Logger.debug(CLASS_ID, "query..." + query1, null);

									rs = SQLHelper.executeQuery(con, stmt);

									if (rs.next())
									{
										objectname = rs.getString(1);
										objecttype = rs.getString(2);
									}

									SQLHelper.closeResultSet(rs);
									SQLHelper.closeStatement(stmt);
								}
							} catch (SQLException e)
							{
								Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE=====getMetricId==" + e.toString(), null);
							} catch (Exception e)
							{
								Logger.error(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e, null);
							} finally
							{
								SQLHelper.closeResultSet(rs);
								SQLHelper.closeStatement(stmt);
							}
							// An id no longer found in user_objects is skipped through the catch
							// below, and the remaining objects still export.
							if (objectname == null)
							{
								throw new Exception("Object not found: " + roweditid);
							}
							getSession().putValue("export_progress_object_type", objecttype);
							// For each object, the entry is added first, then the object is
							// exported into the directory, then addXMLListInDefaultxml is called.
							ea.addEntryInDefaultxml(objecttype, objectname, "");
							getSession().putValue("export_progress_object_name", objectname);

							ea.getExportDBObjects(zipfiledir, enterpriseid, con,
									objectname, objecttype, pkfkcheck);
							ea.addXMLListInDefaultxml();
							
							exportProgressMessage = metcount + " of " + sel_len + " Objects Exported";
							getSession().putValue("export_Progress_Message",
									exportProgressMessage);
						} catch (Exception e)
						{
							Logger.error(
									CLASS_ID,
									"Exception:" + e.getMessage(),
									null);
						}
						z = z + 1;
					}
				}
				// Called once after all objects, with the same connection.
				ea.deleteObjects(con);
				data.put("zipfiledir", zipfiledir);
				data.put("exportfilename", zipfilename);
				// The status becomes End before the XML file is saved and zipped.
				getSession().putValue("export_progress_status", "End");
				
				if (sel_len > 0)
				{
					// saveDefaultXMLFile runs before zipXMLfiles, and success is flagged only when
					// zipping reports true.
					ea.saveDefaultXMLFile(zipfiledir, con);
					boolean zipflag = ea.zipXMLfiles(zipfiledir,zipfilename);
					if (zipflag == true)
					{
						data.put("exportsuccess", "ok");
						getSession().putValue("zipfiledir", zipfiledir);
						getSession().putValue("exportfilename", zipfilename);
						data.put("exportsuccess", "ok");
						getSession().putValue("exportsuccess", "ok");
					}
				}
				// Selections are cleared after every export, whether or not the zip succeeded.
				data.put("selectedList", null);
				data.put("tableSelectedList", null);
				refreshpage = false;

			} else // for processing search/paging
			{
				// Leaves refreshpage false, so producePageData keeps the merged selections.
				refreshpage = false;
				producePageData();
			}
		} catch (SQLException e)
		{
			Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);
		} catch (Exception e)
		{
			Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
		} finally
		{
			// returns connection to the pool
			returnConnection(con);
		}
		return data;
	}

	String getTemplateName()
	{
		String teamplateName = "";

		teamplateName = "Iup_database_export_manage.htmp";

		return teamplateName;
	}

	String getSubmitPage()
	{
		String submitPage = "";

		// The random value makes each submit URL distinct.
		submitPage = "Iupdatabaseexport?random=" + Math.random();

		return submitPage;
	}

	/**
	 * Always returns an empty string.
	 */
	String getCancelPage()
	{
		String cancelPage = "";

		return cancelPage;
	}

	@Override
	protected Object[] getAllowences()
	{
		return ALLOWED_RESPS;
	}

}
