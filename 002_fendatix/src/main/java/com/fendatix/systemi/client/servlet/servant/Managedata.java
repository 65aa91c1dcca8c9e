/*
 * Serves an editable grid page for one configurable database table, whose visible columns, type
 * codes, titles, widths, required flags and unique flags are read from SI_DATA_COLUMNS for the
 * request's x_table_id. producePageData draws the first view. validateFormData handles a submit:
 * it checks a per-table transaction counter kept in the session, compares the shown rows with a
 * stored snapshot, then validates values and runs an update, deletes and up to three inserts on
 * one connection. Rendering goes through put_in_main, which stores the field objects, their
 * snapshot and the search clause in the session under the table id. The validation and insert
 * steps read those entries back, so a page must have been rendered before it is submitted.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import lombok.SneakyThrows;

/**
 * Form processor for editing the rows of one table; the connection field and the pager are
 * instance state shared by the helper calls of a single request.
 */
public class Managedata extends BaseFormProcessor
{
  /**
   * CSV representation of date.
   * 
   * @see #CSV_DATE_FORMAT
   */
  public static final String CSV_DATE_FORMAT_STR = "MM/dd/yyyy hh:mm a";

  /**
   * Shared by rendering, the search clause and insert/update parsing; each request entry point
   * sets its time zone to the user's zone first.
   */
  public final SimpleDateFormat CSV_DATE_FORMAT = new SimpleDateFormat(CSV_DATE_FORMAT_STR,
      Locale.US);

  /**
   * Set by producePageData and validateFormData and passed on to helpers; getRows reads this field
   * rather than its argument, so it must be assigned before getRows runs.
   */
  private Connection connection = null;

  public Managedata()
  {
    setUseWrapper(true);
    scroller = new ScrollHelper(pageSize, 5);
    // Non-lenient parsing rejects out-of-range fields instead of rolling them over; the date-only
    // fallback in get_clause, do_insert and do_update depends on a failed parse to detect a value
    // that has no time part.
    CSV_DATE_FORMAT.setLenient(false);
  }

  /**
   * redirect to "no parameters" page.
   * 
   * @return page name
   */
  protected String getNoParametersPage()
  {
    return "Connectionerror";
  }

  /**
   * Used as the log tag and as the first argument to getDefaultConnection.
   */
  private static final String CLASS_ID = "Managedata";

  /**
   * produce page pata for filling out web form template.
   */
  HashMap producePageData()
  {
    // The session's page map is reused and cleared so that nothing from an earlier submit stays in
    // this render.
    HashMap data = getSessionData();
    data.clear();

    // Dates are shown in the user's zone; because the formatter is an instance field, the zone is
    // set again on each request.
    CSV_DATE_FORMAT.setTimeZone(getTimeZone());
    eid = ((Integer) getSession().getValue("enterpriseid"));
    ename = ((String) getSession().getValue("enterprisename"));
    uid = ((Integer) getSession().getValue("userid"));
    data.put("x_table_id", getStringParameterValue("x_table_id"));
    data.put("x_table_name", getStringParameterValue("x_table_name"));
    data.put("x_table_list_page", getStringParameterValue("x_table_list_page"));
    data.put("x_search_name", getStringParameterValue("x_search_name"));
    // Resets this table's transaction counter to 0 and echoes it into the form; the next submit is
    // processed only if it sends back the same number. For table id 42 the key is
    // "TRANSACTION_IDManagedata42".
    getSession().putValue("TRANSACTION_ID" + "Managedata" + getStringParameterValue("x_table_id"),
        "0");
    data.put("x_transaction_id", "0");
    data.put("err_alert", null);

    try
    {
      // Stored in the field, not in a local, because getRows reads the field.
      connection = getDefaultConnection(CLASS_ID, false);
      // Every metadata query uses the same hidden-flag filter and the same column_sequence order,
      // so index i in each list describes the same column.
      List columns = getColumns(connection);
      List types = getTypes(connection);
      List required = getRequired(connection);
      List sizes = getSizes(connection);
      put_in_main(connection, columns, types, required, sizes, data);
      if (columns != null)
      {
        // The template receives the visible column count plus 5; for example, 7 columns give "12".
        int num_cols = columns.size() + 5;

        data.put("columnCount", "" + num_cols);
      }
    } catch (SQLException thrown)
    {
      // SQL errors are shown with their ORA- tokens removed by getNormalMessage; other exceptions
      // show their raw message.
      data.put("err_alert", getNormalMessage(thrown));

      Logger.debug(CLASS_ID, "error", thrown);

    } catch (Exception _e)
    {
      data.put("err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error", _e);

    }
    finally
    {
      // Runs in finally, so the connection is returned even when metadata loading or rendering
      // throws.
      returnConnection(connection);
    }


    // These two steps only touch the page map, so they run after the connection has been returned.
    initial_display(data);
    addErrorMsgFlag(data);

    return data;
  }

  /**
   * read value from the WEB (mainly form) and validate it.
   * <p>
   * If the submitted transaction id doesn't match the stored one then
   * {@link #producePageData()} is used instead.
   */
  HashMap validateFormData()
  {
    HashMap data = getSessionData();
    data.clear();

    CSV_DATE_FORMAT.setTimeZone(getTimeZone());
    data.put("x_table_id", getStringParameterValue("x_table_id"));
    data.put("x_table_name", getStringParameterValue("x_table_name"));
    data.put("x_table_list_page", getStringParameterValue("x_table_list_page"));
    data.put("x_search_name", getStringParameterValue("x_search_name"));
    data.put("x_sort_name", getStringParameterValue("x_sort_name"));
    boolean transaction = false;
    // Both sides go through parseInt, which yields -1 for a missing or non-numeric value. With
    // stored "0" and submitted "0" they match and the counter becomes 1 in both the session and
    // the form. Re-posting an old page (form "0", stored "1") does not match. If both values are
    // missing, -1 equals -1 and the submit is processed.
    int transaction_id = parseInt((String) getSession().getValue("TRANSACTION_ID"  + "Managedata" + getStringParameterValue("x_table_id")));

    if (transaction_id == parseInt(getStringParameterValue("x_transaction_id")))
    {
      getSession().putValue("TRANSACTION_ID"  + "Managedata" +getStringParameterValue("x_table_id"),
          "" + (transaction_id + 1));
      data.put("x_transaction_id", "" + (transaction_id + 1));
    } else
    {
      // On a mismatch the page is simply rebuilt, the counter goes back to 0 and no database work
      // is done.
      producePageData();
      return data;
    }

    data.put("err_alert", null);

    try
    {
      // All checks and writes share this connection, so the commit or rollback below covers them
      // together; do_delete also commits on its own.
      connection = getDefaultConnection(CLASS_ID ,false);

      List columns = getColumns(connection);
      List types = getTypes(connection);
      List required = getRequired(connection);
      List unique = getUnique(connection);
      List rows = getRows(connection, columns);
      List sizes = getSizes(connection);
      // The clause comes from the search fields of this submit, so the redrawn page uses the new
      // filter.
      String clause = get_clause(columns, types, data);
      // The empty last argument does not decide what is compared: find_integrity re-runs the
      // clause saved in the session when the page was drawn, and returns true if a shown non-date
      // value has changed in the database since then.
      boolean again = find_integrity(connection, columns, types, data, "");

      if (columns != null)
      {
        int num_cols = columns.size() + 5;

        data.put("columnCount", "" + num_cols);
      }

      if (again)
      {
        String key = getResource().getString("integrity");
        // Stored under ".err_alert", the key addErrorMsgFlag turns into the error box.
        data.put(".err_alert", key);
      }


      if (!again)
      {
        // Each later check runs only if every earlier one passed, so the first failure stops
        // further checks and all writes.
        again = find_required(connection, columns, required, types, data);
      }

      if (!again)
      {
        again = find_unique(connection, columns, unique, data);
      }//end of if


      if (!again && "Y".equals(getStringParameterValue("x_update_flag")))
      {
        // Rows updated before a failing row have already executed, so the rollback undoes them.
        again = do_update(connection, columns, rows, types, required, data);
        if (again)
        {
          connection.rollback();
        }
      }//end of if        


      if (!again && "Y".equals(getStringParameterValue("x_delete")))
      {
        // The delete result goes into transaction rather than again, so a failed delete still
        // leads to a fresh render through put_in_main, with the insert rows kept, and it stops the
        // insert loop below.
        transaction = do_delete(connection, rows, data);
        if (transaction)
        {
          connection.rollback();
        }
      }//end of if

      boolean rollback = false;

      // Handles insert rows 0 to 2, each only if its x_insert_flagN is "Y". The first failure sets
      // transaction and ends the loop; for example, if rows 0 and 2 are flagged and row 0 fails,
      // row 2 is never tried.
      for (int i = 0; i < 3 && !again && !transaction; i++)
      {
        if ("Y".equals(getStringParameterValue("x_insert_flag" + i)))
        {
          transaction = do_insert(connection, i, columns, types, required, unique, data);
          if (transaction)
          {
            rollback = true;
          }
        }//end of if
      }//end of if


      // Rollback is chosen only here, for insert failures; update and delete failures were rolled
      // back where they happened.
      if (rollback)
      {
        connection.rollback();
      } else
      {
        connection.commit();
      }


      if (again)
      {
        // After a validation or update failure, the submitted values are redrawn from the session
        // field objects so the user's edits stay on screen. Otherwise the table is queried again,
        // and a delete or insert failure keeps the typed insert values.
        put_em_back(connection, columns, types, sizes, data);
      } else
      {
        put_in_main(connection, columns, types, required, sizes, data, clause, transaction);
      }//end of if       
    } catch (SQLException thrown)
    {
      data.put("err_alert", getNormalMessage(thrown));

      Logger.debug(CLASS_ID, "error", thrown);

    } catch (Exception _e)
    {
      data.put("err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error", _e);


    }
    finally
    {
      returnConnection(connection);
    }


    initial_display(data);
    addErrorMsgFlag(data);

    return data;
  }

  /**
   * Fills the page data with the rows of the current page.
   */
  void put_in_main(Connection connection, List columns, List types, List required, List sizes,
      HashMap data)
  {
    // Draws with no filter and with blank insert rows.
    put_in_main(connection, columns, types, required, sizes, data, "", false);
  }

  /**
   * Fills the page data with the rows of the current page, filtered by
   * <code>top_query</code>.
   */
  void put_in_main(
      Connection connection,
      List columns,
      List types,
      List required,
      List sizes,
      HashMap data, 
      String top_query,
      boolean store_insert)
  {
    String column = "";

    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String query = "";
    // The pager takes the requested page from the request before it is clamped below.
    scroller.setPage(req);

    try
    {
      // The header, search row and three insert rows are built before the grid.
      put_in_misc(columns, types, sizes, getTitles(connection), data, store_insert);

      List rows = getRows(connection, columns);
      // The page count uses the whole table, not the filtered set: 25 rows give (24/10)+1 = 3
      // pages. 0 rows give -1/10 = 0 under Java's truncating division, plus 1, which is 1 page.
      int page = ((rows.size() - 1) / pageSize) + 1;

      if (page < scroller.getPage())
      {
        scroller.setPage(page);
      }//end if

      // Arrays are sized to the table's total row count and indexed by position in the result set.
      // Entries are filled only for rows on the current page; all others stay null.
      ObjectInter[][] fields = new ObjectInter[rows.size()][columns.size()];
      // A second copy of every field: fields is later overwritten from submits, while
      // stored_fields keeps the values as loaded, for find_integrity.
      ObjectInter[][] stored_fields = new ObjectInter[rows.size()][columns.size()];
      // prepareQuery adds ROWID as the last selected column.
      statement = connection.prepareStatement(prepareQuery(columns, top_query));
      resultSet = statement.executeQuery();
      int row_counter = 0;
      Vector row_list = new Vector();
      // row_counter counts every result row, including rows off the page, so form names use
      // absolute positions; row 13 shown on page 2 is named x_row13column0.
      for (; resultSet.next(); row_counter++)
      {
        // Only rows for which the pager's next() returns true are built, so later loops reach
        // field entries only through scroller.next() or isRowInCurrrentPage.
        if (scroller.next() && true)
        {
          HashMap row = new HashMap();
          Vector row_of_fields = new Vector();
          for (int col_counter = 0; col_counter < columns.size(); col_counter++)
          {
            HashMap thisRow = new HashMap();
            // The required flag becomes a marker passed to each Textfld; a flag other than "Y",
            // including null, gives "_NRQ_".
            String key = "N";
            if ("Y".equals((String) required.get(col_counter)))
            {
              key = "_REQ_";
            } else
            {
              key = "_NRQ_";
            }
            fields[row_counter][col_counter] = new Textfld("value", (String) columns
                .get(col_counter), key);
            stored_fields[row_counter][col_counter] = new Textfld("value", (String) columns
                .get(col_counter), key);
            thisRow.put("name", "x_row" + row_counter + "column" + col_counter);
            thisRow.put("size", (String) sizes.get(col_counter));
            // Both copies are filled from the same result row, so they start out equal.
            fields[row_counter][col_counter].doFill(thisRow, resultSet, connection);
            stored_fields[row_counter][col_counter].doFill(thisRow, resultSet, connection);
            ((Textfld) fields[row_counter][col_counter]).NAME = "x_row" + row_counter + "column"
                + col_counter;
            ((Textfld) stored_fields[row_counter][col_counter]).NAME = "x_row" + row_counter + "column"
            + col_counter;
            // Type "2" columns have their value replaced by the timestamp formatted with
            // CSV_DATE_FORMAT, the same pattern the search and write paths parse. When the
            // timestamp is null, the value stays as doFill left it. The map is put into itself
            // under "text" or "date" so the matching template section sees the same keys.
            if (!"2".equals((String) types.get(col_counter)))
            { 
              thisRow.put("text", thisRow);
            } else
            {

              java.sql.Timestamp ts = resultSet.getTimestamp((String) columns.get(col_counter));
              if (ts != null)
                thisRow.put("value", CSV_DATE_FORMAT.format(ts));               
              thisRow.put("date", thisRow);
              
            }// end if            
            row_of_fields.add(thisRow);
          }//end for   
          HashMap result[] = new HashMap[row_of_fields.size()];
          row_of_fields.copyInto(result);
          row_of_fields = null;
          row.put("row_list", result);
          row.put("checkname", "check" + row_counter);
          // The ROWID goes into a hidden field x_row_idN; sending it back marks the row as on the
          // page for isRowInCurrrentPage, and do_update uses it to target the row.
          row.put("x_row_value", resultSet.getString("ROWID"));
          row.put("x_row_name", "x_row_id" + row_counter);
          row_list.add(row);
        }//end if       
      }//end for


      HashMap result[] = new HashMap[row_list.size()];

      row_list.copyInto(result);

      row_list = null;

      data.put("full_list", result);

      // Keys include the table id, so pages for different tables keep separate snapshots in the
      // same session.
      getSession().putValue("FIELDS" + getStringParameterValue("x_table_id"), fields);

      getSession()
          .putValue("STORED_FIELDS" + getStringParameterValue("x_table_id"), stored_fields);

      // The clause is saved so find_integrity can re-run the same query and get row positions that
      // match stored_fields.
      getSession()
          .putValue("STORED_CLAUSE" + getStringParameterValue("x_table_id"), top_query);

      fields = null;
      stored_fields = null;
      scroller.apply(data,""); 
      data.put("current_page", "" + scroller.getPage());
    } catch (SQLException thrown)
    {
      // SQL errors here go under ".err_alert" so they reach the error box.
      data.put(".err_alert", getNormalMessage(thrown));

      Logger.debug(CLASS_ID, "error", thrown);
    } catch (Exception _e)
    {
      data.put("err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error", _e);
    } finally
    {
      SQLHelper.closeResultSet(resultSet);
      SQLHelper.closeStatement(statement);

    }//end of try  
  }//end of method


  /**
   * Refills the page data with the submitted values of the current page.
   */
  void put_em_back(Connection connection, List columns, List types, List sizes, HashMap data)
  {
    String column = "";
    ObjectInter[][] fields = null;

    Textfld dummy = null;
    // The page is clamped the same way as in put_in_main, so the same rows are chosen as when the
    // page was drawn.
    scroller.setPage(req);

    try
    {
      // The field objects come from the last render. If there are none, fields.length throws and
      // the catch below reports the message.
      fields = (ObjectInter[][]) getSession().getValue(
          "FIELDS" + getStringParameterValue("x_table_id"));

      // Passes true so the insert rows keep what the user typed.
      put_in_misc(columns, types, sizes, getTitles(connection), data, true);

      List rows = getRows(connection, columns);
      int page = ((rows.size() - 1) / pageSize) + 1;

      if (page < scroller.getPage())
      {
        scroller.setPage(page);
      }//end if


      int row_counter = 0;
      Vector row_list = new Vector();
      // Iterates over the stored field rows rather than a query; scroller.next() skips the rows
      // whose entries were never filled.
      for (; row_counter < fields.length; row_counter++)
      {
        if (scroller.next() && true)
        {
          HashMap row = new HashMap();
          Vector row_of_fields = new Vector();
          for (int col_counter = 0; col_counter < columns.size(); col_counter++)
          {
            HashMap thisRow = new HashMap();
            // NAME is set to "value" only while putbackmem writes into thisRow, then restored to
            // the form name, so the stored object keeps its form-field name for the next submit.
            fields[row_counter][col_counter].read(req);
            dummy = (Textfld) fields[row_counter][col_counter];
            dummy.NAME = "value";
            dummy.putbackmem(thisRow);
            dummy.NAME = "x_row" + row_counter + "column" + col_counter;
            thisRow.put("name", "x_row" + row_counter + "column" + col_counter);
            if (!"2".equals((String) types.get(col_counter)))
            {
              thisRow.put("text", thisRow);
            } else
            {
              thisRow.put("date", thisRow);
            }// end if            
            row_of_fields.add(thisRow);
          }//end for   
          HashMap result[] = new HashMap[row_of_fields.size()];
          row_of_fields.copyInto(result);
          row_of_fields = null;
          row.put("row_list", result);
          row.put("checkname", "check" + row_counter);
          // There is no result set here, so the ROWID is taken from the hidden field that was
          // submitted.
          row.put("x_row_value", getStringParameterValue("x_row_id" + row_counter));
          row.put("x_row_name", "x_row_id" + row_counter);
          row_list.add(row);
        }//end if       
      }//end for


      HashMap result[] = new HashMap[row_list.size()];

      row_list.copyInto(result);

      row_list = null;
      scroller.apply(data,""); 
      data.put("current_page", "" + scroller.getPage());
      data.put("full_list", result);
    } catch (Exception _e)
    {
      data.put("err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error", _e);
    } finally
    {
      fields = null;
      dummy = null;
    }//end of try  

  }

  /**
   * Returns true when an on-page cell fails its field's validate, or when a type "3" cell holds
   * text that Float.parseFloat rejects. Each failure overwrites ".err_alert", so only the last
   * message is shown.
   */
  boolean find_required(Connection connection, List columns, List required, List types,
      HashMap data)
  {
    boolean transaction = false;
    String column = "";
    ObjectInter[][] fields = null;
    Textfld dummy = null;

    try
    {
      fields = (ObjectInter[][]) getSession().getValue(
          "FIELDS" + getStringParameterValue("x_table_id"));

      int row_counter = 0;

      for (; row_counter < fields.length; row_counter++)
      {
        // Rows without a submitted x_row_idN are skipped; those are the rows whose field entries
        // are null.
        if (isRowInCurrrentPage(row_counter))
        {
          HashMap row = new HashMap();
          Vector row_of_fields = new Vector();
          for (int col_counter = 0; col_counter < columns.size(); col_counter++)
          {
            HashMap thisRow = new HashMap();
            if (!fields[row_counter][col_counter].validate(req, data))
            {
              transaction = true;

              String key = getResource().getString("required");

              data.put(".err_alert", MessageFormat.format(key, (String) columns.get(col_counter)));
            }//end of if            

            String value = getStringParameterValue("x_row" + row_counter + "column" + col_counter);
            // Empty numeric cells pass; "12.5" and "1e3" parse, while "12,5" is reported with the
            // invalid_number message.
            if ("3".equals((String)types.get(col_counter)) && value != null && !"".equals(value)
                && !doesparse(value))
            {
              transaction = true;
              data.put(".err_alert", MessageFormat.format(getResource().getString("invalid_number"), (String) columns.get(col_counter)));
            }//end if            
          }//end for
        }//end of if        
      }//end for       
    } catch (Exception _e)
    {
      data.put("err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error", _e);

    } finally
    {
      fields = null;
      dummy = null;
    }//end of try       
    return transaction;
  }//end of method


  /**
   * Returns true when two submitted rows hold the same non-empty value in a column flagged "Y".
   * Only values in this submit are compared; the cost grows with columns × rows × rows. If rows 0
   * and 1 both hold "A", the pair is found twice, once from each side, and both times set the same
   * message.
   */
  boolean find_unique(Connection connection, List columns, List unique, HashMap data)
  {
    boolean transaction = false;
    String column = "";
    ObjectInter[][] fields = null;
    String value = "";
    Textfld dummy = null;

    try
    {
      fields = (ObjectInter[][]) getSession().getValue(
          "FIELDS" + getStringParameterValue("x_table_id"));

      int col_counter = 0;
      int row_counter = 0;
      for (; col_counter < columns.size(); col_counter++)
      {
        for (row_counter = 0; row_counter < fields.length; row_counter++)
        {
          if (isRowInCurrrentPage(row_counter))
          {
            value = getStringParameterValue("x_row" + row_counter + "column" + col_counter);
            // The inner index runs over all rows; off-page rows have no x_rowN parameter, so their
            // null never equals the value.
            for (int counter = 0; counter < fields.length; counter++)
            {
              if (row_counter != counter && value != null && !"".equals(value))
              {
                if (value.equals(getStringParameterValue("x_row" + counter + "column"
                    + col_counter)))
                {
                  if ("Y".equals((String) unique.get(col_counter)))
                  {
                    transaction = true;
                    data.put(".err_alert", MessageFormat.format(
                        getResource().getString("unique"), (String) columns.get(col_counter)));
                  }//end if                    
                }//end if
              }//end if
            }//end for
          }//end if          
        }//end for
      }//end for

    } catch (Exception _e)
    {
      data.put("err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error", _e);
    } finally
    {
      fields = null;
      dummy = null;
    }//end of try       
    return transaction;
  }//end of method

  /**
   * Returns true if any on-page, non-date cell now holds a different database value than it did
   * when the page was drawn.
   */
  boolean find_integrity(Connection connection, List columns, List types, HashMap data, String top_query)
  {
    boolean transaction = false;
    String column = "";
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    // Both the snapshot and the clause were written by the last put_in_main for this table id.
    ObjectInter[][] stored_fields = (ObjectInter[][]) getSession().getValue(
        "STORED_FIELDS" + getStringParameterValue("x_table_id"));
    String stored_clause = (String) getSession().getValue(
        "STORED_CLAUSE" + getStringParameterValue("x_table_id"));
    try
    {
      // Re-runs the saved query so that result positions line up with stored_fields; if rows were
      // added or removed before the page, the positions shift and the rows compare as changed.
      statement = connection.prepareStatement(prepareQuery(columns, stored_clause));
      resultSet = statement.executeQuery();
      int row_counter = 0;
      for (; resultSet.next(); row_counter++)
      {
        if (isRowInCurrrentPage(row_counter))
        {
          for (int col_counter = 0; col_counter < columns.size(); col_counter++)
          {
            // Type "2" columns are not compared.
            if (!"2".equals((String) types.get(col_counter)))
            {
			   // Null on either side becomes "", so a database NULL and an empty stored value
			   // count as equal.
			   String stored_value=(String)stored_fields[row_counter][col_counter].getStoredValue(null);
			   if(stored_value==null)
			   	stored_value="";
			   String current_value=resultSet.getString((String) columns.get(col_counter));
			   if(current_value==null)
			   	current_value="";
			   if(!stored_value.equals(current_value))
			   {
			   	transaction=true;
			   	Logger.debug(CLASS_ID,"error:",null);			   	
			   }//end of if			  
            }//end if           
          }//end for
        }
      }//end for       
    } catch (SQLException thrown)
    {
      data.put(".err_alert", getNormalMessage(thrown));

      Logger.debug(CLASS_ID, "error", thrown);
    } 
	catch (Exception _e)
	{
	  data.put("err_alert", _e.getMessage());
	  Logger.debug(CLASS_ID, "error", _e);		  
	} 
    finally
    {
      SQLHelper.closeResultSet(resultSet);
      SQLHelper.closeStatement(statement);
	} 
    return transaction;
  }//end of method


  /**
   * Builds four template lists from the column metadata: the header (name, title, size, search
   * label), the search inputs, and three insert rows.
   */
  void put_in_misc(List columns, List types, List sizes, List titles, HashMap data,
      boolean store_insert)
  {
    HashMap thisRow = null;

    Vector name_list = new Vector();
    for (int column = 0; column < columns.size(); column++)
    {
      thisRow = new HashMap();
      thisRow.put("name", (String) columns.get(column));
      thisRow.put("title", (String) titles.get(column));
      thisRow.put("size", (String) sizes.get(column));
      thisRow.put("label.searchBy", this.getResourceMsg("label.searchBy"));
      if (!"2".equals((String) types.get(column)))
      {
        thisRow.put("text", thisRow);
      } else
      {
        thisRow.put("date", thisRow);
      }// end if            
      name_list.add(thisRow);
    }//end for

    HashMap result[] = new HashMap[name_list.size()];
    name_list.copyInto(result);
    data.put("name_list", result);

    Vector row_list = new Vector();
    for (int column = 0; column < columns.size(); column++)
    {
      thisRow = new HashMap();
      thisRow.put("name", "x_search" + column);
      // The search values are echoed back so the filter stays filled in after submit.
      thisRow.put("value", getStringParameterValue("x_search" + column));
      if (!"2".equals((String) types.get(column)))
      {
        thisRow.put("text", thisRow);
      } else
      {
        thisRow.put("date", thisRow);
      }// end if                     
      row_list.add(thisRow);
    }//end for

    result = new HashMap[row_list.size()];
    row_list.copyInto(result);
    data.put("row_list", result);

    Vector search1_list = new Vector();
    for (int column = 0; column < columns.size(); column++)
    {
      thisRow = new HashMap();
      thisRow.put("name", "x_insert" + column);
      thisRow.put("size", (String) sizes.get(column));
      // All three insert lists name their inputs x_insertN; the kept values come from
      // x_insertN_row0, _row1 and _row2, the names do_insert reads.
      if (store_insert)
      {
        thisRow.put("value", getStringParameterValue("x_insert" + column + "_row0"));
      }
      if (!"2".equals((String) types.get(column)))
      {
        thisRow.put("text", thisRow);
      } else
      {
        thisRow.put("date", thisRow);
      }// end if                     
      search1_list.add(thisRow);
    }//end for              

    result = new HashMap[search1_list.size()];
    search1_list.copyInto(result);
    data.put("search1_list", result);


    Vector search2_list = new Vector();
    for (int column = 0; column < columns.size(); column++)
    {
      thisRow = new HashMap();
      thisRow.put("name", "x_insert" + column);
      thisRow.put("size", (String) sizes.get(column));
      if (store_insert)
      {
        thisRow.put("value", getStringParameterValue("x_insert" + column + "_row1"));
      }
      if (!"2".equals((String) types.get(column)))
      {
        thisRow.put("text", thisRow);
      } else
      {
        thisRow.put("date", thisRow);
      }// end if                     
      search2_list.add(thisRow);
    }//end for              

    result = new HashMap[search2_list.size()];
    search2_list.copyInto(result);
    data.put("search2_list", result);

    Vector search3_list = new Vector();
    for (int column = 0; column < columns.size(); column++)
    {
      thisRow = new HashMap();
      thisRow.put("name", "x_insert" + column);
      thisRow.put("size", (String) sizes.get(column));
      if (store_insert)
      {
        thisRow.put("value", getStringParameterValue("x_insert" + column + "_row2"));
      }
      if (!"2".equals((String) types.get(column)))
      {
        thisRow.put("text", thisRow);
      } else
      {
        thisRow.put("date", thisRow);
      }// end if                     
      search3_list.add(thisRow);
    }//end for              

    result = new HashMap[search3_list.size()];
    search3_list.copyInto(result);
    data.put("search3_list", result);
  }//end of method

  /**
   * Builds the WHERE and ORDER BY text from the x_searchN fields, joining the filled fields with
   * AND. A text or number field gives a case-insensitive LIKE, so % and _ act as wildcards. For
   * example, x_search0 = "ab%" on column NAME gives " WHERE  upper(NAME) like upper('ab%')".
   */
  public String get_clause(List columns, List types, HashMap data)
  {
    String top_query = "";

    boolean where = false;
    for (int column = 0; column < columns.size(); column++)
    {
      if (getStringParameterValue("x_search" + column) != null && !"".equals(getStringParameterValue("x_search" + column)))
      {
        // Quoted through SQLHelper.stringQuote; for date columns dateStr is taken from this quoted
        // value.
        String value = SQLHelper.stringQuote(getStringParameterValue("x_search" + column));
        if ("2".equals((String) types.get(column)))
        {
          Date date_value = null;
          boolean dateWithoutTime = false;
          String dateStr = value;
          if (dateStr != null)
            dateStr = dateStr.trim();
          // The parse result is thrown away; parsing only decides whether the input includes a
          // time. If the full pattern parses, or if neither attempt parses, the time-of-day
          // comparison is used. If only the value plus " 12:00 AM" parses, the comparison is on
          // the date alone.
          try
          {
            if(dateStr!=null && !"".equals(dateStr))
              CSV_DATE_FORMAT.parse(dateStr);
          }catch(Exception ex)
          {
            try
            {
              CSV_DATE_FORMAT.parse(dateStr+" 12:00 AM");
              dateWithoutTime = true;
            } catch (Exception _e)
            {
              Logger.debug(CLASS_ID,"Not supported date format "+dateStr, ex);
            }
          }//end of try
          String column_name = (String) columns.get(column);
          if(!dateWithoutTime)
          {
            if (!where)
            {
              top_query = top_query + " WHERE ";
            } else
            {
              top_query = top_query + " AND ";
            }//end if            
            // The to_char pattern lays the stored date out the same way as CSV_DATE_FORMAT, so
            // text is compared with text.
            top_query = top_query + " upper(to_char(" + column_name + ",'mm/dd/yyyy hh:mi am')) " +
                "like upper('" + dateStr +  "')";            
            where = true;
          }
          else {
            if (!where)
            {
              top_query = top_query + " WHERE ";
            } else
            {
              top_query = top_query + " AND ";
            }//end if            
            top_query = top_query + " upper(to_char(" + column_name + ",'mm/dd/yyyy')) " +
            "like upper('" + dateStr +  "')";
            where=true;
          }}
          else{
          if (!where)
          {
            top_query = top_query + " WHERE ";
          } else
          {
            top_query = top_query + " AND ";
          }//end if
          String column_name = (String) columns.get(column);
          top_query = top_query + " upper(" + column_name + ") like upper('" + value + "')";
          where = true;
        }//end if

      }//end if              
    }//end for


    // isValidSort turns down an empty or blank sort, as it has no column name.
    String sort = getStringParameterValue("x_sort_name");
    // Appended only when isValidSort accepts it.
    if (sort != null && isValidSort(columns, sort))
    {

      top_query = top_query + " order by " + sort;
    }//end if       

    Logger.debug(CLASS_ID, "clause returned " + top_query, null);
    return top_query;
  }//end of method

  /**
   * Inserts insert row row_id with one placeholder per visible column: columns A, B, C give
   * "insert into T (A,B,C) values(?,?,?)". All columns are checked and bound first, and the
   * statement executes only if none failed. Returns true on any failure.
   */
  boolean do_insert(
      Connection connection,
      int row_id,
      List columns,
      List types,
      List required,
      List unique,
      HashMap data)
  {
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    boolean found_match = false;
    String query2 = "";
    String query = "";
    String column = "";
    Date date_value = null;
    ObjectInter[][] fields = null;
    Textfld dummy = null;

    try
    {
      fields = (ObjectInter[][]) getSession().getValue(
          "FIELDS" + getStringParameterValue("x_table_id"));

      query = "insert into " + getTableName() + " (";
      // An empty column list throws here; the catch below reports the message and returns true.
      query += (String) columns.get(0);
      for (int column_counter = 1; column_counter < columns.size(); column_counter++)
      {
        query += "," + (String) columns.get(column_counter);
      }//end for
      query += ") values(";
      query += "?";
      for (int column_counter = 1; column_counter < columns.size(); column_counter++)
      {
        query += "," + "?";
      }
      query += ")";
      statement = connection.prepareStatement(query);
      for (int column_counter = 0; column_counter < columns.size(); column_counter++)
      {
        column = (String) columns.get(column_counter);
        // Parameter names combine column and row; column 2 of insert row 1 is x_insert2_row1.
        String value = getStringParameterValue("x_insert" + column_counter + "_row" + row_id);

        // A value in a column flagged "Y" is checked against the same column of the grid rows
        // submitted with this form.
        for (int column_counter2 = 0; column_counter2 < fields.length; column_counter2++)
        {
          if (value != null && !"".equals(value))
          {
            if (value.equals(getStringParameterValue("x_row" + column_counter2 + "column"
                + column_counter)))
            {
              if ("Y".equals((String) unique.get(column_counter)))
              {
                found_match = true;
                data.put(".err_alert", MessageFormat.format(
                    getResource().getString("unique"), (String) columns.get(column_counter)));
              }//end if                    
            }//end if
          }//end if
        }//end for

        Logger.debug(CLASS_ID, "type of insert=" + "" + (String) types.get(column_counter),
            null);
        if ("Y".equals((String) required.get(column_counter)))
        {
          if (value == null || "".equals(value))
          {
            found_match = true;
            data.put(".err_alert", MessageFormat.format(getResource().getString("required"), (String) columns.get(column_counter)));
          }//end if
        }//end if required      

        if ("3".equals((String) types.get(column_counter)))
        {
          if (value != null && !"".equals(value) && !doesparse(value))
          {
            found_match = true;
            data.put(".err_alert", MessageFormat.format(getResource().getString("invalid_number"), (String) columns.get(column_counter)));
          }//end if
        }

        if ("1".equals((String) types.get(column_counter)))
        {
          // An empty text value is bound as SQL NULL.
          statement.setString(column_counter + 1, (value == null || value.equals("")) ? null : value);          
        }
        if ("3".equals((String) types.get(column_counter)))
        {
          setNumber(statement, value, column_counter);
        }

        if ("2".equals((String) types.get(column_counter)))
        {
          Date tsDate = null;
          try
          {
            // A value in the full pattern is used as given; a date without a time is retried with
            // " 12:00 AM" added, which gives midnight. A value that fails both attempts sets the
            // baddate message and blocks execution. A missing value binds NULL.
            if(value!=null && !"".equals(value))
              tsDate = CSV_DATE_FORMAT.parse(value);
          }catch(Exception ex)
          {
            try
            {
              tsDate = CSV_DATE_FORMAT.parse(value+" 12:00 AM");
            } catch (Exception _e)
            {
              data.put(".err_alert", MessageFormat.format(getResource().getString("baddate"), 
                  value, (String) columns.get(column_counter)));
              Logger.debug(CLASS_ID,"Not supported date format "+value, ex);
              found_match = true;
            }
          }//end of try
          statement.setTimestamp(column_counter + 1, tsDate==null?null:new Timestamp(tsDate.getTime()));          
        }// end if            
      }//end for
      // The statement executes only when no check above failed.
      if (!found_match)
        statement.executeUpdate();
    } catch (SQLException _e)
    {
      data.put(".err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error:" + query, _e);
      found_match = true;
    } catch (Exception _e)
    {
      data.put(".err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error:" + query, _e);
      found_match = true;
    } finally
    {
      SQLHelper.closeResultSet(resultSet);
      SQLHelper.closeStatement(statement);
      column = null;
      date_value = null;
      fields = null;
      dummy = null;
    }//end of try  
    return found_match;
  }//end of method

  /**
   * Binds a numeric parameter at position column_counter + 1. A value containing "." is bound with
   * setFloat through parseF, so "12.5" gives 12.5f; any other value, such as "12" or "1e3", is
   * bound as a string, with empty or null becoming NULL. Any exception is swallowed, which leaves
   * the parameter unbound.
   */
  void setNumber(PreparedStatement statement, String value, int column_counter)
  {
    try
    {
      if (isFloat(value))
      {
        statement.setFloat(column_counter + 1, parseF(value));
      } else
      {
        statement.setString(column_counter + 1, (value == null || value.equals("")) ? null : value);
      }
    }//end of try 
    catch (SQLException _e)
    {}
    catch (Exception _e)
    {}
  }

  /**
   * Deletes one row for each checkN box that was submitted, binding the first value of checkN as
   * the rowid. The index runs up to the table's total row count. Commits when done, whatever the
   * caller later does; returns true on failure.
   */
  boolean do_delete(Connection connection, List rows, HashMap data)
  {
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    boolean found_match = false;
    String query2 = "";
    String query = "";

    try
    {
      query = "delete from " + getTableName() + " " + "where rowid=?";

      for (int row_counter = 0; row_counter < rows.size(); row_counter++)
      {
        String g[] = getStringParameterValues("check" + row_counter);
        if (g != null && !"".equals(g[0]))
        {
          statement = connection.prepareStatement(query);
          statement.setObject(1, g[0]);
          statement.executeUpdate();
        }
        // Closed on every pass because each checked row gets its own statement.
        SQLHelper.closeStatement(statement);

      }//end for     
      connection.commit();
    } catch (SQLException thrown)
    {
      data.put(".err_alert", getNormalMessage(thrown));

      Logger.debug(CLASS_ID, "error:" + query, thrown);
      found_match = true;
    } catch (Exception _e)
    {
      data.put(".err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error:" + query, _e);
      found_match = true;
    } finally
    {
      SQLHelper.closeResultSet(resultSet);
      SQLHelper.closeStatement(statement);
    }//end of try  
    return found_match;
  }//end of method

  /**
   * Updates each row whose hidden x_row_idN was submitted. Columns A, B, C give "update T set A
   * =?,B =?,C =? where rowid=?", with the ROWID bound at position columns.size()+1, here 4. Checks
   * run while binding, and the first row with a problem stops the loop before it executes; rows
   * updated earlier stay for the caller to roll back.
   */
  boolean do_update(Connection connection, List columns, List rows, List types, List required, HashMap data)
  {
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String query2 = "";
    boolean found_match = false;
    String query = "";
    Date date_value = null;

    try
    {
      query = "update " + getTableName() + " " + "set ";
      query = query + (String) columns.get(0) + " =?";
      for (int column_counter = 1; column_counter < columns.size(); column_counter++)
      {
        query = query + "," + (String) columns.get(column_counter) + " =?";
      }//end for

      query = query + " where rowid=?";
      for (int row_counter = 0; row_counter < rows.size(); row_counter++)
      {
        String g[] = getStringParameterValues("x_row_id" + row_counter);
        if (g != null && !"".equals(g[0]))
        {
          statement = connection.prepareStatement(query);
          for (int column_counter = 0; column_counter < columns.size(); column_counter++)
          {
            String value = getStringParameterValue("x_row" + row_counter + "column" + column_counter);
            String column = (String) columns.get(column_counter);
            // Only an empty string is flagged here; a parameter that is missing altogether (null)
            // passes this check and is bound as NULL.
            if ("Y".equals((String) required.get(column_counter)) && "".equals(value))
            {
              found_match = true;
              data.put(".err_alert", MessageFormat.format(getResource().getString("required"), (String) columns.get(column_counter)));
              Logger.debug(CLASS_ID, "error required error", null);
            }//end if required      
            if ("3".equals((String) types.get(column_counter)))
            {
              if (value != null && !"".equals(value) && !doesparse(value))
              {
                found_match = true;
                data.put(".err_alert", MessageFormat.format(getResource().getString("invalid_number"), (String) columns.get(column_counter)));
              }//end if
            }
            if ("1".equals((String) types.get(column_counter)))
            {
              statement.setString(column_counter + 1, (value == null || value.equals("")) ? null : value);
            }
            if ("3".equals((String) types.get(column_counter)))
            {
              setNumber(statement, value, column_counter);              
            }
            if ("2".equals((String) types.get(column_counter)))
            {
              Date tsDate = null;
              try
              {
                if(value!=null && !"".equals(value))
                  tsDate = CSV_DATE_FORMAT.parse(value);
              }catch(Exception ex)
              {
                try
                {
                  tsDate = CSV_DATE_FORMAT.parse(value+" 12:00 AM");
                } catch (Exception _e)
                {
                  data.put(".err_alert", MessageFormat.format(getResource().getString("baddate"), 
                      value, (String) columns.get(column_counter)));
                  Logger.debug(CLASS_ID,"Not supported date format "+value, ex);
                  found_match = true;
                }
              }//end of try
              statement.setTimestamp(column_counter + 1, tsDate==null?null:new Timestamp(tsDate.getTime()));
            }// end if            
          }//end for
          statement.setObject(columns.size() + 1, g[0]);
          // Leaving the loop skips the close below; the finally block closes this statement.
          if (found_match)
            break;
          statement.executeUpdate();
          SQLHelper.closeStatement(statement);
        }
      }//end for           
    } catch (SQLException thrown)
    {
      data.put(".err_alert", thrown.getMessage());

      Logger.debug(CLASS_ID, "error:" + query, thrown);
      found_match = true;
    } catch (Exception _e)
    {
      data.put(".err_alert", _e.getMessage());
      Logger.debug(CLASS_ID, "error:" + query, _e);
      found_match = true;
    } finally
    {
      SQLHelper.closeResultSet(resultSet);
      SQLHelper.closeStatement(statement);
    }//end of try  
    return found_match;
  }//end of method


  /**
   * SneakyThrows lets SQLException pass through unchecked. The table id is joined into the SQL as
   * a parsed long, so a non-numeric id becomes -1.
   */
  @SneakyThrows
  public List getColumns(Connection connection)
  {
    final List result = new ArrayList();
    final long tableId = parseL(getStringParameterValue("x_table_id"));
    SQLHelper.executeQuery(connection,
        "SELECT COLUMN_NAME FROM SI_DATA_COLUMNS WHERE TABLE_ID = " + tableId + " AND" +
            " (HIDE_FLAG IS NULL OR HIDE_FLAG NOT LIKE 'Y') " + " order by column_sequence",
        new ResultHandler()
        {
          public void handle(ResultSet rs) throws SQLException
          {
            // Collects the first column of every row in query order.
            while (rs.next())
              result.add(rs.getString(1));
          }
        });
    
    return result;
  }

  /**
   * Returns lookup codes for the column types through si_lookups. Elsewhere "1" is bound as text,
   * "2" is handled as a date and "3" as a number. Each visible column needs a matching lookup row,
   * or this list is shorter than getColumns' list.
   */
  @SneakyThrows
  public List getTypes(Connection connection)
  {
    final List result = new ArrayList();
    final long tableId = parseL(getStringParameterValue("x_table_id"));
    SQLHelper.executeQuery(connection, "SELECT b.lookup_code FROM SI_DATA_COLUMNS a, si_lookups b WHERE a.TABLE_ID = " + tableId +
    " and lookup_type='METRIC_COLUMN_TYPE' and a.column_type=b.meaning and "+
    " (a.HIDE_FLAG IS NULL OR a.HIDE_FLAG NOT LIKE 'Y') order by a.column_sequence", new ResultHandler()
    {
      public void handle(ResultSet rs) throws SQLException
      {
        while (rs.next())
          result.add(rs.getString(1));
      }
    });

    return result;
  }
  
  /**
   * Column titles for the header, in the same order as getColumns.
   */
  @SneakyThrows
  public List getTitles(Connection connection)
  {
    final List result = new ArrayList();
    final long tableId = parseL(getStringParameterValue("x_table_id"));
    SQLHelper.executeQuery(connection, "SELECT COLUMN_TITLE FROM SI_DATA_COLUMNS WHERE TABLE_ID = " + tableId + " AND" +
    " (HIDE_FLAG IS NULL OR HIDE_FLAG NOT LIKE 'Y') " + " order by column_sequence", new ResultHandler()
    {
      public void handle(ResultSet rs) throws SQLException
      {
        while (rs.next())
          result.add(rs.getString(1));
      }
    });

    return result;
  }

  /**
   * Returns input widths as strings, in column order.
   */
  @SneakyThrows
  public List getSizes(Connection connection)
  {
    final List result = new ArrayList();
    final long tableId = parseL(getStringParameterValue("x_table_id"));
    SQLHelper.executeQuery(connection, "SELECT b.lookup_code, a.WIDTH FROM SI_DATA_COLUMNS a, si_lookups b WHERE a.TABLE_ID = " + tableId +
    "  and lookup_type='METRIC_COLUMN_TYPE' and a.column_type=b.meaning and "+
    "(a.HIDE_FLAG IS NULL OR a.HIDE_FLAG NOT LIKE 'Y') order by a.column_sequence", new ResultHandler()
    {
      public void handle(ResultSet rs) throws SQLException
      {
        while (rs.next())
        {
          // parseInt maps a null or non-numeric value to -1. A type "3" column of width 8 gives
          // "9"; a column of any other type with no width gives "-1".
          int type=Managedata.this.parseInt(rs.getString(1));
          int width=Managedata.this.parseInt(rs.getString(2));
          // numeric columns get one extra character; without a width they get none
          if (type==3 && width!=-1){
            result.add("" + (width + 1));
          }else if(type==3 && width==-1){
            result.add("");
          }else{
            result.add("" + width);
          }
        }
      }
    });

    return result;
  }

  /**
   * Each entry is compared with "Y" elsewhere, so null or any other value means not required.
   */
  @SneakyThrows
  public List getRequired(Connection connection)
  {
    final List result = new ArrayList();
    final long tableId = parseL(getStringParameterValue("x_table_id"));
    SQLHelper.executeQuery(connection, "SELECT REQUIRED_FLAG FROM SI_DATA_COLUMNS WHERE TABLE_ID = " + tableId + " AND" +
    " (HIDE_FLAG IS NULL OR HIDE_FLAG NOT LIKE 'Y') "
    + " order by column_sequence", new ResultHandler()
    {
      public void handle(ResultSet rs) throws SQLException
      {
        while (rs.next())
          result.add(rs.getString(1));
      }
    });

    return result;
  }

  /**
   * Each entry is compared with "Y" elsewhere; only "Y" columns are checked for duplicates.
   */
  @SneakyThrows
  public List getUnique(Connection connection)
  {
    final List result = new ArrayList();
    final long tableId = parseL(getStringParameterValue("x_table_id"));
    SQLHelper.executeQuery(connection, "SELECT UNIQUE_FLAG FROM SI_DATA_COLUMNS WHERE TABLE_ID = " + tableId + " AND" +
    " (HIDE_FLAG IS NULL OR HIDE_FLAG NOT LIKE 'Y') "
    + " order by column_sequence", new ResultHandler()
    {
      public void handle(ResultSet rs) throws SQLException
      {
        while (rs.next())
          result.add(rs.getString(1));
      }
    });

    return result;
  }

  /**
   * Counts every row of the table (top_query is always empty here) and returns a list of that many
   * nulls, used only for its size; 25 rows give a list of 25 nulls. On any error the count stays
   * 0.
   */
  public List getRows(Connection connection,List columns)
  {

    List rows = null;
    int cntr=0;
    String top_query="";
    PreparedStatement statement = null;
    try{
      String query="SELECT COUNT(*) FROM "+
      getTableName()+
      top_query;
      statement = this.connection.prepareStatement(query);
      ResultSet set = statement.executeQuery();
      if (set.next())
      {         
        cntr=set.getInt(1);
      }
    }catch(Exception e){
      Logger.error(CLASS_ID, " Error at getRows() ", e);
    }finally{
      SQLHelper.closeStatement(statement);
    }
    // Arrays.asList returns a fixed-size list backed by the array.
    rows = Arrays.asList(new Object[cntr]);
    Logger.debug(CLASS_ID, "Records  in result : " + cntr, null);
    return rows;
  }

  String getTemplateName()
  {
    return "datamgr_edit_data_values_frame.htm";
  }

  /**
   * Goes back to the table list with the search name URL-encoded and the list page number passed
   * on.
   */
  String getSubmitPage()
  {
    return "Managedatatables?x_search_name=" + HttpUtils.urlEncode(getStringParameterValue("x_search_name")) +
        "&x_table_list_page=" + getStringParameterValue("x_table_list_page");
  }

  /**
   * Builds the same target as getSubmitPage.
   */
  String getCancelPage()
  {
    return "Managedatatables?x_search_name=" + HttpUtils.urlEncode(getStringParameterValue("x_search_name")) +
        "&x_table_list_page=" + getStringParameterValue("x_table_list_page");
  }

  /**
   * Sets the page's menu flag and help page.
   */
  void initial_display(HashMap data)
  {

    data.put("DAT_MNG", "_on");
    data.put("helppage", "Manipulating_Data.htm");
  }

// ///////////////////////////////////////////////////////////////////////////
// UTILITY METHODS
// ///////////////////////////////////////////////////////////////////////////
  public String prepareQuery(List columns, String top_query)
  {
    // Columns A, B with clause " WHERE X" give "SELECT A,B, ROWID  FROM T WHERE X". ROWID comes
    // last and is read by name in put_in_main.
    StringBuffer query = new StringBuffer();
    query.append((String) columns.get(0));
    for (int column_counter = 1; column_counter < columns.size(); column_counter++)
    {
      query.append(",").append((String) columns.get(column_counter));
    }

    return "SELECT " + query + ", ROWID  FROM " + getTableName() + top_query;
  }

  /**
   * Returns -1 for null or non-numeric input; Integer.parseInt(null) throws NumberFormatException,
   * so -1 also means "missing".
   */
  public int parseInt(String _s)
  {
    int answer = -1;
    try
    {
      answer = Integer.parseInt(_s);
    } catch (NumberFormatException e)
    {
      answer = -1;
    }
    return (answer);

  }

  /**
   * Catches only NumberFormatException: Float.parseFloat(null) throws NullPointerException, which
   * propagates. setNumber calls this only after isFloat has ruled out null.
   */
  public float parseF(String _s)
  {
    float answer = -1;
    try
    {
      answer = Float.parseFloat(_s);
    } catch (NumberFormatException e)
    {
      answer = -1;

    }
    return (answer);

  }

  /**
   * Callers check for null and empty first. Float.parseFloat trims surrounding whitespace and
   * accepts forms such as "1e3".
   */
  public boolean doesparse(String _s)
  {
    boolean answer = true;
    try
    {
      Float.parseFloat(_s);
    } catch (NumberFormatException e)
    {
      Logger.debug(CLASS_ID, "WRONG NUMBER:" + _s, null);
      answer = false;
    }
    return answer;
  }

  /**
   * Looks only for a "." character, so "1e3" counts as false and is bound as a string by
   * setNumber.
   */
  public boolean isFloat(String _value)
  {
    if (_value == null)
    {
      return false;
    }

    if (_value.indexOf(".") != -1)
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * Returns -1 for null or non-numeric input, which getColumns and the other metadata queries then
   * use as the table id.
   */
  public long parseL(String _s)
  {
    long answer = -1;
    try
    {
      answer = Long.parseLong(_s);
    } catch (NumberFormatException e)
    {
      answer = -1;

    }
    return (answer);

  }

  /**
   * Removes every space-separated token that contains "ORA-" and adds an "Error: " prefix.
   * "ORA-nnnnn: bad value" becomes "Error:  bad value", with two spaces because each kept word
   * adds a leading space. Each kept word is also logged at error level.
   */
  public String getNormalMessage(SQLException _e)
  {

    String message = _e.getMessage();
    if (message == null || message == "")
    {
      return message;
    }
    StringTokenizer token = new StringTokenizer(message, " ");
    if (token == null)
    {
      return null;
    }
    String answer = "Error: ";
    String word = null;
    while (token.countTokens() > 0)
    {
      word = token.nextToken();
      if (word.indexOf("ORA-") != -1)
      {
        continue;
      }
      Logger.error(CLASS_ID, "STUFF " + word, null);
      answer += " " + word;
    }
    return answer;
  }

  /**
   * Error code 1 returns the "unique" message and 1722 the "invalid_number" message, each with the
   * column name appended directly. Any other code is handled like getNormalMessage.
   */
  public String getNormalCodedMessage(SQLException _e, String column)
  {
    String message = _e.getMessage();
    int code = _e.getErrorCode();
    if (code == 1)
    {
      return getResource().getString("unique") + column;
    } else if (code == 1722)
    {
      return getResource().getString("invalid_number") + column;
    }
    if (message == null || message == "")
    {
      return message;
    }
    StringTokenizer token = new StringTokenizer(message, " ");
    if (token == null)
    {
      return null;
    }
    String answer = "Error: ";
    String word = null;
    while (token.countTokens() > 0)
    {
      word = token.nextToken();
      if (word.indexOf("ORA-") != -1)
      {
        continue;
      }
      Logger.error(CLASS_ID, "STUFF " + word, null);
      answer += " " + word;
    }
    return answer;
  }

  /**
   * Returns true if row is on the current page.
   */
  boolean isRowInCurrrentPage(int rowIndex)
  {
    // Only rendered rows carry a hidden x_row_idN, so a non-blank value marks the row as shown on
    // the submitted page.
    String rowID = getStringParameterValue("x_row_id"+rowIndex);
    if(rowID==null || rowID.trim().length()==0)
      return false;
    return true;
  }

  /**
   * Returns the requested table name if it is a plain identifier.
   */
  private String getTableName()
  {
    // Accepts a letter followed by letters, digits, _, $ or #, with an optional "schema." part, so
    // "HR.EMP_1" passes and "EMP X" does not. The exception is caught by the callers' general
    // Exception handlers.
    String name = getStringParameterValue("x_table_name");
    if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?"))
    {
      throw new IllegalArgumentException("Invalid table name");
    }
    return name;
  }

  /**
   * Returns true if sort is a known column, optionally followed by asc or desc.
   */
  private boolean isValidSort(List columns, String sort)
  {
    // Accepts a visible column name, matched without regard to case, optionally followed by asc or
    // desc. With column NAME, "name desc" passes, while "name desc x" and "name up" are rejected.
    StringTokenizer token = new StringTokenizer(sort, " ");
    if (token.countTokens() < 1 || token.countTokens() > 2)
      return false;
    String name = token.nextToken();
    boolean found = false;
    for (int i = 0; i < columns.size(); i++)
    {
      if (name.equalsIgnoreCase((String) columns.get(i)))
        found = true;
    }
    if (!found)
      return false;
    if (!token.hasMoreTokens())
      return true;
    String dir = token.nextToken();
    return "asc".equalsIgnoreCase(dir) || "desc".equalsIgnoreCase(dir);
  }

// ///////////////////////////////////////////////////////////////
// data memberS
// ///////////////////////////////////////////////////////////////
  private int eid = 0;

  /**
   * Set from the session in producePageData.
   */
  private String ename = null;

  /**
   * Set from the session in producePageData.
   */
  private int uid = 0;

  protected Object[] getAllowences()
  {
    return ALLOWED_RESPS;
  }

  /**
   * MANAGE_DATA is the only responsibility listed.
   */
  static final Object ALLOWED_RESPS[] =
  {
    ResponsibilitiesHelper.MANAGE_DATA
  };

  /**
   * If <code>data</code> contains error message creates <code>show_error</code>
   * part with error
   * 
   * @param data page data
   */
  private void addErrorMsgFlag(HashMap data)
  {
    // Only the ".err_alert" key feeds show_error; an "err_alert" entry without the dot stays in
    // data as it is. The message is placed in its own map so the template draws the error block
    // only when it is present.
    if (data != null)
    {
      String alert = (String) data.get(".err_alert");
      if (alert != null && alert.length() > 0)
      {
        HashMap map = new HashMap();
        map.put(".err_alert", alert);
        data.put("show_error", map);
      } else
      {
        data.put("show_error", null);
      }
    }
  }

  /**
   * Scroller for pagination.
   */
  private ScrollHelper scroller = null;

  /**
   * pageSize.
   */
  private static final int pageSize = 10;
}
