/*
 * Imports a push-infolet definition from an XML file into the database. It turns names in the XML
 * into database ids and passes the results to si_ems_sv stored procedures. Two static entry points
 * each build an instance for one file and run one of two paths: the column, parameter and filter
 * import, or the report-mapping and reassignment import. Each path parses the file, resolves the
 * target metric id from METRIC_NAME, then walks PUSH_INFOLET_FIELDS or REPORTS elements.
 * Enterprise and user ids come from static fields of ImportDriver. Each procedure call is
 * committed or rolled back on its own, and SQL failures are only logged.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XML path given to the constructor is the input for both public process methods. Each of them
 * parses the file again rather than sharing one parsed document.
 */
public class ImportPushInfoletParameter extends SystemiParser {
  protected static final String CLASS_ID = "ImportPushInfoletParameter";

  /**
   * A null path makes both process methods skip parsing and return 0.
   */
  private String XML_filename = null;

  int paraminputmetricid;
  int paraminputmetriccolumseq;
  int paraminputmetricparameterseq;

  public ImportPushInfoletParameter(String XML_filename) {
    this.XML_filename = XML_filename;
  }

  /**
   * Resolves the metric id of the infolet named in the first direct METRIC_NAME child of the root.
   * The enterprise id comes from a lookup by enterprisename, not from ImportDriver.enterpriseid.
   * Returns 0 when there is no such element, when either lookup finds nothing, or when a query
   * fails.
   */
  public int getMetricId(Connection con, Document doc, String enterprisename) {
    Element root = doc.getDocumentElement();

    Node node;

    PreparedStatement statement = null;
    ResultSet resultset = null;
    int enterprise_id = 0;
    int metric_id = 0;
    String metric_name = null;
    log("  ROOT ELEMENT == " + root.getTagName());
    NodeList nodes = root.getChildNodes();
    // Only direct children of the root are scanned here, unlike the getElementsByTagName searches
    // in the other methods.
    for (int i = 0; i < nodes.getLength(); i++) {
      node = nodes.item(i);
      // Text nodes, including whitespace between elements, have no children, so this test skips
      // them and only element children with content are examined.
      if (node.hasChildNodes()) {
        if (node.getNodeName().equals("METRIC_NAME")) {
          NodeList MetricId_list = node.getChildNodes();
          int type = MetricId_list.item(0).getNodeType();
          // The first child is taken as the name text; if that child is an element rather than
          // text, DOM gives null here.
          metric_name = MetricId_list.item(0).getNodeValue();

          try {
            statement = con.prepareStatement("SELECT enterprise_id FROM si_ent WHERE enterprise_name=?");
            statement.setString(1, enterprisename);
            resultset = statement.executeQuery();

            // With no matching enterprise, enterprise_id stays 0 and the metric query below
            // searches enterprise 0, which normally yields no row and a result of 0.
            if (resultset.next()) {
              enterprise_id = resultset.getInt("enterprise_id");
            }
            resultset.close();
            statement.close();

            log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=" + enterprise_id + " and metric_name='"
                + metric_name + "'");
            statement = con.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=? and metric_name=?");
            statement.setInt(1, enterprise_id);
            statement.setString(2, metric_name);
            resultset = statement.executeQuery();
            if (resultset.next()) {
              metric_id = resultset.getInt("metric_id");

            }
            log("Metric Id=>" + metric_id);
            resultset.close();
            statement.close();

          } catch (SQLException sqlex) {

            log("hiSQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

          } catch (Exception ex) {
            log("EXCEPTION IN EXECUTE=======" + ex);

          } finally {

            // The statements were already closed inside the try. Under JDBC, closing a closed
            // ResultSet or Statement again has no effect, so the success path passes through here
            // quietly.
            try {
              resultset.close();
              statement.close();
            } catch (Exception ex) {

              log("EXCEPTION IN EXECUTE=======" + ex);
            }
          }

          // Stops at the first METRIC_NAME element, so any later METRIC_NAME sibling is ignored.
          break;
        }

      }
    }
    return metric_id;
  }

  /**
   * Runs the field import for the file. It parses the file and resolves the target metric id, then
   * writes, in order, column definitions, parameter inputs, and filters with their parameters, all
   * against that one metric id. Returns the metric id, which is 0 when it could not be resolved;
   * it also returns 0 when there is no path or parsing gives no document.
   */
  public int processPushInfoletParameter(Connection con, String enterprisename) {
    Document doc = null;
    ImportInfoletParameter uutil = new ImportInfoletParameter();
    if (this.XML_filename != null) {
      // A null result from parseSysmtemiXML sends control to the final return 0 without touching
      // the database.
      doc = parseSysmtemiXML(this.XML_filename);
    }

    if (doc != null) {

      // Is this actually a push infolet XML?
      Element root = doc.getDocumentElement();
      // A different root tag is only logged; processing continues with the same document.
      if (!root.getTagName().equals("PUSH_INFOLET_SPEC")) {
        log("The Given XML is  not push infolet XML");

      }
      // A metric id of 0 is still passed on when the name is unknown, so the three steps below
      // then send metric 0 to the procedures.
      int metric_id = getMetricId(con, doc, enterprisename);
      log("Get the  metric id " + metric_id);
      // Columns are written first; the parameter and filter steps send the same metric id and the
      // column sequences read from the same PUSH_INFOLET_FIELDS elements.
      this.processInfoletcolumns(con, doc, metric_id, enterprisename);
      log("Processing the Infolet parameters");
      this.processPushInfoletParameterDetails(con, doc, metric_id, enterprisename);
      log("Processing the Infolet filters");
      this.processPushInfoletFilterParameterDetail(con, doc, metric_id, enterprisename);

      return metric_id;

    }
    return 0;

  }

  /**
   * Second import path for the same file. It resolves the metric id, links reports and report
   * parameters from the REPORTS elements, then sets the reassignment infolet id on the metric row.
   * Returns the metric id, or 0 in the same cases as processPushInfoletParameter.
   */
  public int processPushInfoletreportmappping(Connection con, String enterprisename) {
    Document doc = null;
    ImportInfoletParameter uutil = new ImportInfoletParameter();
    if (this.XML_filename != null) {
      doc = parseSysmtemiXML(this.XML_filename);
    }

    if (doc != null) {

      // Is this actually a push infolet XML?
      Element root = doc.getDocumentElement();
      if (!root.getTagName().equals("PUSH_INFOLET_SPEC")) {
        log("The Given XML is  not push infolet XML");

      }
      int metric_id = getMetricId(con, doc, enterprisename);
      log("Get the  metric id " + metric_id);
      log("Processing the Infolet report");
      this.processPushInfoletReportDetails(con, doc, metric_id, enterprisename);
      // Its int result is discarded. This step reads METRIC_NAME again itself and resolves it with
      // ImportDriver.enterpriseid rather than the enterprise name.
      this.processReAssinmentInfoletUpdateDetails(con, doc, enterprisename);

      return metric_id;

    }
    return 0;

  }

  public static void main(String[] args) {
    String XML_filename = "D:\\Test-EXPORT\\pushINFOLET\\MS MDS MAINTAIN CLASSIFICATION LEVELS.xml";
    String enterprisename = "MNC";

  }

  /**
   * Static entry point for the field import. A new instance is made per call, so nothing carries
   * over between files, and the returned metric id is only logged.
   */
  public static void copyMain(Connection con, String XML_filename, String enterprisename) {

    log("Entering into the Push Infolet Parameters");
    int id = 0;
    ImportPushInfoletParameter dataimpdrv = new ImportPushInfoletParameter(XML_filename);
    id = dataimpdrv.processPushInfoletParameter(con, enterprisename);
    log("The Infolet Id This Si_Parameters table Is=>" + id);

  }

  /**
   * Static entry point for the report import. It has the same shape as copyMain but calls
   * processPushInfoletreportmappping.
   */
  public static void copyMainReportMapping(Connection con, String XML_filename, String enterprisename) {

    log("Entering into the Push Infolet Parameters");
    int id = 0;
    ImportPushInfoletParameter dataimpdrv = new ImportPushInfoletParameter(XML_filename);
    id = dataimpdrv.processPushInfoletreportmappping(con, enterprisename);
    log("The Infolet Id This Si_Parameters table Is=>" + id);

  }

  /**
   * Returns the value of the node's first child. That is the text when the first child is a text
   * node, null when it is an element (under DOM rules), and null when the node has no children.
   */
  private String getTheNodeValue(Node node) {
    String node_value = null;

    if (node.hasChildNodes()) {
      node_value = node.getChildNodes().item(0).getNodeValue();
    }
    return node_value;
  }

  /**
   * Parameter names for process_infolet_column, in call order. The 47 names match the 47
   * placeholders of STORED_PROC_NAME_INFOLET_COLUMNS and the 47 rows of paramTypes_infoletColumns.
   * The value map built in processInfoletcolumns is keyed by these names. Names it never puts,
   * such as watermark, manifestation, max_print_copies, spell_check and rich_text, reach SQLHelper
   * with no map entry.
   */
  static String params_infoletColumns[] = { "x_mode", "metric_id", "column_sequence", "ordering_column_sequence",
      "user_column_name", "result_column_name", "input_type", "input_value", "field_type", "column_type",
      "required_flag", "editable", "validate_flag", "upper_case", "number_of_rows", "row_size", "input_metric_id",
      "display_column_seq", "stored_column_seq", "self_inherited", "default_input_type", "default_input_value",
      "default_metric_id", "default_column_seq", "new_column_added", "visible_row_size", "multirow_flag",
      "multirow_group_name", "watermark", "manifestation", "max_print_copies", "preprint_position", "display_format",
      "display_column_seqs", "created_by", "last_updated_by", "comments", "xml", "spell_check", "rich_text",
      "submission_display_order", "x_multi_select_lov_delimiter", "x_multirow_name", "x_multirow_id",
      "x_display_region_name", "x_error_code", "x_error_message" };

  /**
   * JDBC type for the name of params_infoletColumns at the same index. The second number is 0 for
   * every row except the last two, x_error_code and x_error_message, which are positions 46 and 47
   * read back after execute. Adding a name means adding a row here and a placeholder in the call
   * string, and moving those two read positions.
   */
  public static int[][] paramTypes_infoletColumns = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
      { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
      { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
      { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
      { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
      { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

  /**
   * Flattens each PUSH_INFOLET_FIELDS element's child elements into a map keyed by tag name.
   * Lookup meanings and infolet or column names are converted into codes, ids and sequences. The
   * method then calls process_infolet_column once in UPDATE mode for that column. Each column is
   * committed or rolled back separately, so an error in one column leaves earlier columns written.
   */
  public void processInfoletcolumns(Connection con, Document doc, int metric_id, String enterprisename) {

    Element fields_or_params;
    NodeList fields_or_params_list;
    NodeList nodes_list;
    Node nodes;
    int l = 0;
    PreparedStatement s = null;
    ResultSet result = null;
    String inputtype = null;
    int inputvalue = 0;

    int len = 0;
    String column_type = null;
    String parameter_type = null;
    int Paramseq = 0;
    int Displaysource = 0;
    int Displaycolumnseq = 0;
    int Storedcolumnseq = 0;
    int Defaultsourceid = 0;
    int defaultsourcecolumn = 0;
    int MetricIdBydefault = 0;
    String Systemi = "SYSTEMI";
    String default_Meaning = null;
    PreparedStatement pstmt;

    // These static ids must already be set on ImportDriver. The source-infolet lookups below and
    // the created_by and last_updated_by values sent to the procedure all come from them.
    int enterpriseid = ImportDriver.enterpriseid;
    int createdby = ImportDriver.createdby;
    int lastupdatedby = ImportDriver.lastupdatedby;

    // getElementsByTagName searches the whole document in document order, not just the root's
    // children, so nested PUSH_INFOLET_FIELDS elements are processed too.
    fields_or_params_list = doc.getElementsByTagName("PUSH_INFOLET_FIELDS");

    Node mule = null;
    String mule0 = null;
    int ParampStep = fields_or_params_list.getLength();

    log("total child=" + ParampStep);
    String column_name = null;

    // Holds the text of the element being read. Because it is declared outside both loops, an
    // element whose first child is not text gets the previous element's value stored under its own
    // tag name.
    String XML = null;
    String InputType = null;
    String InputValue = null;
    int FieldType = 0;
    int ColumnType = 0;
    int ValidateFlag = 0;
    int UpperCase = 0;
    int NumberofRows = 0;
    int RowSize = 0;
    int Defaultcolumntype = 0;
    int MetricIdByName = 0;
    // MetricIdBy and MetricIdByi keep the ids found for DISPLAY_INPUT_SOURCE and
    // DEFAULT_INPUT_SOURCE across fields. A column lookup in a later field with no source element
    // of its own therefore uses an earlier field's id.
    int MetricIdBy = 0;
    int MetricIdByi = 0;
    String columnseq1 = "";

    String DisplaySource1 = null;
    String column_seq = null;

    for (int j = 0; j < fields_or_params_list.getLength(); j++) {

      // A fresh map per field, so a tag missing from this field is sent as null rather than as the
      // previous field's value.
      HashMap param_map = new HashMap();
      fields_or_params = (Element) fields_or_params_list.item(j);
      nodes_list = fields_or_params.getChildNodes();
      String metric_column_name = "";

      for (l = 0; l < nodes_list.getLength(); l++) {
        Node node = nodes_list.item(l);
        metric_column_name = "";

        // Plain scalar children go straight into the map. The three container tags are handled by
        // the branches below, which read their own children instead.
        if (node.hasChildNodes() && node.getNodeName().equals("COLUMN_ATTRIBUTE") == false
            && node.getNodeName().equals("COLUMN_INPUT") == false
            && node.getNodeName().equals("COLUMN_DEFAULT_INPUT") == false) {
          String name = node.getNodeName();

          NodeList plist = node.getChildNodes();

          if (plist.item(0).getNodeType() == TEXT_NODE) {
            XML = plist.item(0).getNodeValue();
          }

          if (name.equals("COLUMN_NAME")) {
            metric_column_name = XML;

          }

          if (name.equals("COLUMN_SEQUENCE")) {
            columnseq1 = XML;

          }

          // Tag names become keys as written. For example, <COLUMN_SEQUENCE>3</COLUMN_SEQUENCE>
          // gives "COLUMN_SEQUENCE" -> "3", which the call below sends as column_sequence.
          param_map.put(name, XML);
        }

        else if (node.hasChildNodes() && node.getNodeName().equals("COLUMN_ATTRIBUTE") == true)

        {
          // COLUMN_ATTRIBUTE children are merged into the same map. A tag here with the same name
          // as a direct child of the field overwrites that value, or is overwritten, depending on
          // which comes later.
          NodeList Alist = ((Element) node).getChildNodes();
          for (int k = 0; k < Alist.getLength(); k++) {
            Node a_child = Alist.item(k);

            if (a_child.hasChildNodes()) {
              String a_name = a_child.getNodeName();
              NodeList a_list = a_child.getChildNodes();
              if (a_list.item(0).getNodeType() == TEXT_NODE) {
                XML = a_list.item(0).getNodeValue();

                // COLUMN_TYPE and FIELD_TYPE hold display meanings in the XML, each looked up
                // under its own lookup type. A match replaces the meaning with its lookup_code;
                // with no match or a failed query, the meaning text itself is stored.
                if (a_name.equals("COLUMN_TYPE")) {

                  try {
                    PreparedStatement stmt = con
                        .prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=? AND lookup_type=?");
                    String LookupType = "METRIC_COLUMN_TYPE";
                    log("SELECT lookup_code FROM si_lookups WHERE meaning='" + XML + "'" + " AND lookup_type='"
                        + LookupType + "'");
                    stmt.setString(1, XML);
                    stmt.setString(2, LookupType);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                      XML = rs.getString("lookup_code");

                    }
                    rs.close();
                    stmt.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                }

                if (a_name.equals("FIELD_TYPE")) {

                  try {
                    String LookupType = "FIELD_TYPE";
                    PreparedStatement state = con
                        .prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=? AND lookup_type=?");
                    log("SELECT lookup_code FROM si_lookups WHERE meaning='" + XML + "'" + " AND lookup_type='"
                        + LookupType + "'");
                    state.setString(1, XML);
                    state.setString(2, LookupType);
                    ResultSet rs1 = state.executeQuery();
                    if (rs1.next()) {
                      XML = rs1.getString("lookup_code");

                    }
                    rs1.close();
                    state.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                }

              }
              // Stores the converted code when the lookup matched, otherwise the XML text as read.
              param_map.put(a_name, XML);

            }
          }
        } else if (node.hasChildNodes() && (node.getNodeName().equals("COLUMN_INPUT") == true
            || node.getNodeName().equals("COLUMN_DEFAULT_INPUT") == true))

        {
          NodeList Alist = ((Element) node).getChildNodes();

          for (int k = 0; k < Alist.getLength(); k++) {

            Node a_child = Alist.item(k);

            // FILTERS and PARAMETERS under an input element are skipped here; the filters are
            // written later by processPushInfoletFilterParameterDetail.
            if (a_child.hasChildNodes() == true && a_child.getNodeName().equals("FILTERS") == false
                && a_child.getNodeName().equals("PARAMETERS") == false) {
              String a_name = a_child.getNodeName();
              NodeList a_list = a_child.getChildNodes();
              if (a_list.item(0).getNodeType() == TEXT_NODE) {
                XML = a_list.item(0).getNodeValue();
              }

              // DEFAULT_INPUT_TYPE and INPUT_TYPE both use the INPUT_TYPE lookup type and are
              // converted the same way, keeping the meaning text when nothing matches.
              if (a_name.equals("DEFAULT_INPUT_TYPE")) {

                try {
                  String LookupType = "INPUT_TYPE";

                  PreparedStatement stateme = con
                      .prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=? AND lookup_type=?");
                  stateme.setString(1, XML);
                  stateme.setString(2, LookupType);
                  ResultSet rs2 = stateme.executeQuery();
                  log("SELECT lookup_code FROM si_lookups WHERE meaning='" + XML + "'" + " AND lookup_type='"
                      + LookupType + "'");
                  if (rs2.next()) {
                    XML = rs2.getString("lookup_code");

                  }
                  rs2.close();
                  stateme.close();

                  log(a_name + " >> " + XML);

                } catch (SQLException sqlex) {

                  log("SQL EXCEPTION IN EXECUTE1=======" + sqlex.toString());

                } catch (Exception ex) {
                  log("EXCEPTION IN EXECUTE1=======" + ex);

                }

              }

              if (a_name.equals("INPUT_TYPE")) {

                try {
                  String LookupType = "INPUT_TYPE";
                  PreparedStatement statement = con
                      .prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=? AND lookup_type=?");
                  log("SELECT lookup_code FROM si_lookups WHERE meaning='" + XML + "'" + " AND lookup_type='"
                      + LookupType + "'");
                  statement.setString(1, XML);
                  statement.setString(2, LookupType);
                  ResultSet rs3 = statement.executeQuery();
                  if (rs3.next()) {
                    XML = rs3.getString("lookup_code");

                  }
                  rs3.close();
                  statement.close();

                  log(a_name + " >> " + XML);

                } catch (SQLException sqlex) {

                  log("SQL EXCEPTION IN EXECUTE2=======" + sqlex.toString());

                } catch (Exception ex) {
                  log("EXCEPTION IN EXECUTE=======" + ex);

                }

              }

              // Turns the default source infolet name into its metric id for this enterprise and
              // also keeps the number in MetricIdByi. The DEFAULT_INPUT_COLUMN lookup reads
              // MetricIdByi, so it depends on DEFAULT_INPUT_SOURCE appearing before
              // DEFAULT_INPUT_COLUMN among the element's children.
              if (a_name.equals("DEFAULT_INPUT_SOURCE")) {

                try {
                  PreparedStatement stmt2 = con
                      .prepareStatement("SELECT METRIC_ID FROM si_metrics_t WHERE metric_name=? and enterprise_id=?");
                  stmt2.setString(1, XML);
                  stmt2.setInt(2, enterpriseid);
                  ResultSet rs = stmt2.executeQuery();
                  log("SELECT METRIC_ID FROM si_metrics_t WHERE metric_name='" + XML + "'" + " and enterprise_id="
                      + enterpriseid + "");
                  if (rs.next()) {
                    MetricIdByi = rs.getInt("metric_id");
                    XML = rs.getString("metric_id");
                  }
                  rs.close();
                  stmt2.close();

                  log("default id >> " + MetricIdByi);

                } catch (SQLException sqlex) {

                  log("SQL EXCEPTION IN EXECUTE=======3" + sqlex.toString());

                } catch (Exception ex) {
                  log("EXCEPTION IN EXECUTE=======" + ex);

                }

              }

              // Same conversion for the display source. MetricIdBy feeds both INPUT_DISPLAY_COLUMN
              // and INPUT_STORED_COLUMN, so DISPLAY_INPUT_SOURCE must precede those two tags.
              if (a_name.equals("DISPLAY_INPUT_SOURCE")) {

                try {
                  PreparedStatement st1 = con
                      .prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id=?");
                  st1.setString(1, XML);
                  st1.setInt(2, enterpriseid);
                  ResultSet rs = st1.executeQuery();
                  log("SELECT metric_id FROM si_metrics_t WHERE metric_name='" + XML + "'" + " and enterprise_id="
                      + enterpriseid + "");
                  if (rs.next()) {
                    MetricIdBy = rs.getInt("metric_id");
                    XML = rs.getString("metric_id");
                  }
                  rs.close();
                  st1.close();

                  log("display id >> " + MetricIdBy);

                } catch (SQLException sqlex) {

                  log("SQL EXCEPTION IN EXECUTE=======4" + sqlex.toString());

                } catch (Exception ex) {
                  log("EXCEPTION IN EXECUTE=======" + ex);

                }

              }

              // Converts a result column name of the default source infolet into its
              // column_sequence. With no match, the column name text itself is stored and later
              // sent as default_column_seq.
              if (a_name.equals("DEFAULT_INPUT_COLUMN")) {

                try {
                  PreparedStatement stmt2 = con.prepareStatement(
                      "SELECT column_sequence FROM si_metric_columns WHERE metric_id=? and result_column_name=?");
                  log("SELECT column_sequence FROM si_metric_columns WHERE metric_id=" + MetricIdByi
                      + " and result_column_name=" + "'" + XML + "'");
                  stmt2.setInt(1, MetricIdByi);
                  stmt2.setString(2, XML);
                  ResultSet rs = stmt2.executeQuery();
                  if (rs.next()) {
                    XML = rs.getString("column_sequence");
                  }
                  rs.close();
                  stmt2.close();

                } catch (SQLException sqlex) {

                  log("SQL EXCEPTION IN EXECUTE=======5" + sqlex.toString());

                } catch (Exception ex) {
                  log("EXCEPTION IN EXECUTE=======" + ex);

                }

              }

              // Same conversion against the display source infolet; the result is sent as
              // display_column_seq.
              if (a_name.equals("INPUT_DISPLAY_COLUMN")) {

                try {
                  PreparedStatement stmt2 = con.prepareStatement(
                      "SELECT column_sequence FROM si_metric_columns WHERE metric_id=? and result_column_name=?");
                  log("SELECT column_sequence FROM si_metric_columns WHERE metric_id=" + MetricIdBy
                      + " and result_column_name=" + "'" + XML + "'");
                  stmt2.setInt(1, MetricIdBy);
                  stmt2.setString(2, XML);
                  ResultSet rs = stmt2.executeQuery();
                  if (rs.next()) {
                    XML = rs.getString("column_sequence");
                  }
                  rs.close();
                  stmt2.close();

                } catch (SQLException sqlex) {

                  log("SQL EXCEPTION IN EXECUTE=======6" + sqlex.toString());

                } catch (Exception ex) {
                  log("EXCEPTION IN EXECUTE=======" + ex);

                }

              }

              // Same conversion against the display source infolet again; the result is sent as
              // stored_column_seq.
              if (a_name.equals("INPUT_STORED_COLUMN")) {

                try {
                  PreparedStatement stmt2 = con.prepareStatement(
                      "SELECT column_sequence FROM si_metric_columns WHERE metric_id=? and result_column_name=?");
                  log("SELECT column_sequence FROM si_metric_columns WHERE metric_id=" + MetricIdBy
                      + " and result_column_name=" + "'" + XML + "'");
                  stmt2.setInt(1, MetricIdBy);
                  stmt2.setString(2, XML);
                  ResultSet rs = stmt2.executeQuery();
                  if (rs.next()) {
                    XML = rs.getString("column_sequence");
                  }
                  rs.close();
                  stmt2.close();

                } catch (SQLException sqlex) {

                  log("SQL EXCEPTION IN EXECUTE=======7" + sqlex.toString());

                } catch (Exception ex) {
                  log("EXCEPTION IN EXECUTE=======" + ex);

                }

              }

              // COLUMN_INPUT and COLUMN_DEFAULT_INPUT write into the same map. When both carry the
              // same tag, the one later in the document wins.
              param_map.put(a_name, XML);
            }

          }

        }

      }

      {

        try {

          log("Metric_id=" + metric_id);

          HashMap params = null;
          params = new HashMap();
          // Every column is sent in UPDATE mode, and metric_id comes from the root METRIC_NAME
          // rather than from the field.
          params.put("x_mode", "UPDATE");
          params.put("metric_id", String.valueOf(metric_id));
          params.put("column_sequence", param_map.get("COLUMN_SEQUENCE"));
          params.put("ordering_column_sequence", param_map.get("ORDERING_COLUMN_SEQUENCE"));
          params.put("user_column_name", param_map.get("USER_COLUMN_NAME"));
          // The XML's COLUMN_NAME is sent as result_column_name, the same column the sequence
          // lookups above match on in si_metric_columns.
          params.put("result_column_name", param_map.get("COLUMN_NAME"));
          params.put("input_type", param_map.get("INPUT_TYPE"));
          params.put("input_value", param_map.get("INPUT_VALUE"));
          params.put("field_type", param_map.get("FIELD_TYPE"));
          params.put("column_type", param_map.get("COLUMN_TYPE"));
          params.put("required_flag", param_map.get("REQUIRED_FLAG"));
          params.put("editable", param_map.get("EDITABLE"));
          params.put("validate_flag", param_map.get("VALIDATE_FLAG"));
          params.put("upper_case", param_map.get("UPPER_CASE"));
          params.put("number_of_rows", param_map.get("NUMBER_OF_ROWS"));
          params.put("row_size", param_map.get("ROW_SIZE"));
          // input_metric_id and default_metric_id carry the ids converted above.
          // display_column_seq, stored_column_seq and default_column_seq carry sequences. Each
          // keeps the raw XML text when its lookup found nothing.
          params.put("input_metric_id", param_map.get("DISPLAY_INPUT_SOURCE"));
          params.put("display_column_seq", param_map.get("INPUT_DISPLAY_COLUMN"));
          params.put("stored_column_seq", param_map.get("INPUT_STORED_COLUMN"));
          params.put("self_inherited", param_map.get("SELF_INHERITED"));
          params.put("default_input_type", param_map.get("DEFAULT_INPUT_TYPE"));
          params.put("default_input_value", param_map.get("DEFAULT_INPUT_VALUE"));
          params.put("default_metric_id", param_map.get("DEFAULT_INPUT_SOURCE"));
          params.put("default_column_seq", param_map.get("DEFAULT_INPUT_COLUMN"));
          params.put("visible_row_size", param_map.get("VISIBLE_ROW_SIZE"));
          params.put("multirow_flag", param_map.get("MULTIROW_FLAG"));
          params.put("multirow_group_name", param_map.get("MULTIROW_GROUP_NAME"));
          params.put("display_format", param_map.get("DISPLAY_FORMAT"));
          params.put("new_column_added", param_map.get("NEW_COLUMN_ADDED"));
          params.put("created_by", String.valueOf(createdby));
          params.put("last_updated_by", String.valueOf(lastupdatedby));
          params.put("xml", param_map.get("XML"));
          params.put("comments", param_map.get("COMMENTS"));
          params.put("x_multi_select_lov_delimiter", param_map.get("MULTI_SELECT_LOV_DELIMITER"));
          params.put("display_column_seqs", param_map.get("DISPLAY_COLUMNS"));

          // Resolves the multirow region id for MULTI_ROW_NAME. No tag leaves the id at 0, and
          // "-1" gives -1. Any other name reuses the multirow_id of an existing column of this
          // metric with that name, or takes the next SI_MREGION_NAME_S value when none exists.
          String multi_row_name_cols = "";
          int mulit_row_id_str = 0;
          if (param_map.get("MULTI_ROW_NAME") != null) {
            multi_row_name_cols = "" + param_map.get("MULTI_ROW_NAME");
            // For "-1", x_multirow_name is never put and the id is set to -1 in the else branch
            // below.
            if (!multi_row_name_cols.equals("-1")) {
              try {

                params.put("x_multirow_name", multi_row_name_cols);

                String metrqueryds = "SELECT multirow_id FROM si_metric_columns WHERE metric_id=" + metric_id
                    + " and MULTIROW_NAME='" + param_map.get("MULTI_ROW_NAME")
                    + "' and multirow_id not in (0,-1)";
                log(metrqueryds);
                // metric_id is an int concatenated into the text and only the name is bound. Ids 0
                // and -1 are excluded so that only a real region id is reused.
                pstmt = SQLHelper.prepareStatement(con, "SELECT multirow_id FROM si_metric_columns WHERE metric_id="
                    + metric_id + " and MULTIROW_NAME=? and multirow_id not in (0,-1)");

                // When SQLHelper hands back null, the lookup is skipped and the id stays 0, which
                // sends a null region id.
                if (pstmt != null) {
                  pstmt.setString(1, multi_row_name_cols);
                  result = SQLHelper.executeQuery(con, pstmt);

                  if (result.next()) {

                    mulit_row_id_str = result.getInt(1);

                  }

                  // No region exists yet under this name, so take a new id from the sequence
                  if (mulit_row_id_str == 0) {
                    // The first query's result and statement are closed before pstmt and result
                    // are reused for the sequence query.
                    SQLHelper.closeResultSet(result);
                    SQLHelper.closeStatement(pstmt);
                    // Oracle sequence syntax; each execution of this query consumes one sequence
                    // value.
                    String metricquery = "SELECT SI_MREGION_NAME_S.nextval as multirow_id FROM dual";
                    pstmt = SQLHelper.prepareStatement(con, metricquery);

                    if (pstmt != null) {
                      log(metricquery);
                      result = SQLHelper.executeQuery(con, pstmt);

                      if (result.next()) {

                        mulit_row_id_str = result.getInt("multirow_id");

                      }
                    }
                  }

                  SQLHelper.closeResultSet(result);
                  SQLHelper.closeStatement(pstmt);
                }

              }

              catch (SQLException sqlex) {

                log("SQL EXCEPTION IN EXECUTE=======7" + sqlex.toString());
              } catch (Exception ex) {
                log("EXCEPTION IN EXECUTE=======" + ex);
              }
            } else {
              mulit_row_id_str = -1;
              param_map.put("MULTI_ROW_NAME", null);
            }
          }

          // A value of 0 means no region and is sent as null. Both -1 and real ids are sent as
          // strings; for example, id 12 becomes "12".
          if (mulit_row_id_str != 0) {
            params.put("x_multirow_id", String.valueOf(mulit_row_id_str));
          } else {
            params.put("x_multirow_id", null);
          }

          if (mulit_row_id_str != 0) {
            params.put("x_multirow_id", String.valueOf(mulit_row_id_str));
          } else {
            params.put("x_multirow_id", null);
          }
          params.put("x_display_region_name", param_map.get("DISPLAY_REGION_NAME"));

          log("Executing the process_metric_columns");
          // The map, the 47 names and the 47 types go to SQLHelper together. After execute,
          // positions 46 and 47 are read back as the procedure's error code and message.
          CallableStatement st = SQLHelper.prepareCallableStatement(con, params_infoletColumns,
              paramTypes_infoletColumns, STORED_PROC_NAME_INFOLET_COLUMNS, params, false);
          st.execute();
          int error_code = st.getInt(46);
          String error_message = st.getString(47);
          log("error code no.:" + error_code);

          st.close();

          // A non-zero code rolls back only this column's work. commit and rollback act on the
          // shared connection, which JDBC requires to be out of auto-commit mode.
          if (!(error_code == 0)) {
            con.rollback();
            log("error_alert=======" + error_message);
          } else {
            con.commit();
          }

        } catch (SQLException sqlex) {

          // A failure while building or running the call is logged and the loop moves on to the
          // next field; no rollback is issued on this path.
          log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());
        } catch (Exception ex) {
          log("EXCEPTION IN EXECUTE=======" + ex);
        }

      }

    }

  }

  /**
   * Names for process_ems_met_param_import: 16 entries in call order, matching the 16 placeholders
   * of STORED_PROC_NAME_PARAMETERS. The value maps built in this class leave comments and xml
   * unset. error_code and error_message, positions 15 and 16, are read back after each call.
   */
  static String insert_params[] = { "mode", "metric_id", "column_seq", "parameter_seq", "input_metric_id",
      "input_column_seq", "input_parameter_type", "default_input_metric_id", "default_input_column_seq",
      "default_input_parameter_type", "created_by", "last_updated_by", "comments", "xml", "error_code",
      "error_message" };

  /**
   * JDBC types for insert_params by index. As in the other type tables, only the two trailing
   * error entries carry 2 as their second number.
   */
  public static int[][] insert_paramtypes = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
      { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

  /**
   * Names for process_input_filter: 13 entries matching its 13 placeholders, with x_error_code and
   * x_error_message at 12 and 13. defaultfilter_infolet repeats the same names for
   * process_default_filter, so one value map serves both procedures.
   */
  static String inputfilter_infolet[] = { "mode", "metric_id", "column_seq", "filter_id", "filter_name", "description",
      "expression", "created_by", "last_updated_by", "xml", "comments", "x_error_code", "x_error_message" };

  public static int[][] inputfilterTypes_infolet = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
      { Types.VARCHAR, 2 } };

  /**
   * 14 names for process_input_fp, with the error entries at 13 and 14. defaultfilter_params
   * repeats them for process_default_fp, which lets processPushParam build one map and choose the
   * procedure afterwards.
   */
  static String inputfilter_params[] = { "mode", "metric_id", "column_seq", "filter_id", "parameter_seq",
      "input_metric_id", "input_column_seq", "input_value", "created_by", "last_updated_by", "xml", "comments",
      "error_code", "error_message" };

  public static int[][] inputfilter_paramtypes = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
      { Types.VARCHAR, 2 } };

  static String defaultfilter_infolet[] = { "mode", "metric_id", "column_seq", "filter_id", "filter_name", "description",
      "expression", "created_by", "last_updated_by", "xml", "comments", "x_error_code", "x_error_message" };

  public static int[][] defaultfilterTypes_infolet = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
      { Types.VARCHAR, 2 } };

  static String defaultfilter_params[] = { "mode", "metric_id", "column_seq", "filter_id", "parameter_seq",
      "input_metric_id", "input_column_seq", "input_value", "created_by", "last_updated_by", "xml", "comments",
      "error_code", "error_message" };

  public static int[][] defaultfilter_paramtypes = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
      { Types.VARCHAR, 2 } };

  /**
   * 10 names for process_pf_ems_metric_reports; the report link call reads positions 9 and 10
   * back.
   */
  static String metric_reports[] = { "x_mode", "x_report_id", "x_metric_id", "x_layout_mode", "x_created_by",
      "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message" };

  public static int[][] metric_reports_paramtypes = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
      { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

  /**
   * 13 names for process_pf_ems_report_parms. The map built for it leaves x_input_value unset, and
   * positions 12 and 13 are read back.
   */
  static String metric_reports_params[] = { "x_mode", "x_report_id", "x_metric_id", "x_parameter_column_seq",
      "x_input_metric_id", "x_input_column_seq", "x_input_value", "x_created_by", "x_last_updated_by", "x_comments",
      "x_xml", "x_error_code", "x_error_message" };

  public static int[][] metric_reports__params_paramtypes = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
      { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
      { Types.VARCHAR, 2 } };

  /**
   * Each call string has as many placeholders as its matching name array has entries, and each
   * prepareCallableStatement call passes a matching name, type and call-string set.
   */
  private static String STORED_PROC_NAME_PARAMETERS = "call si_ems_sv.process_ems_met_param_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_INPUT_FILTERS = "call si_ems_sv.process_input_filter(?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_INPUT_FILTERPARAM = "call si_ems_sv.process_input_fp(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_INFOLET_COLUMNS = "call si_ems_sv.process_infolet_column(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_DEFAULT_FILTERS = "call si_ems_sv.process_default_filter(?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_DEFAULT_FILTERPARAM = "call si_ems_sv.process_default_fp(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_METRIC_REPORTS = "call si_ems_sv.process_pf_ems_metric_reports(?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_METRIC_REPORT_PARAMS = "call si_ems_sv.process_pf_ems_report_parms(?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Same value as the DOM Node.TEXT_NODE constant; used to check that an element's first child is
   * text before reading it.
   */
  private static final short TEXT_NODE = 3;

  /**
   * For each REPORTS element, links a report to the metric through process_pf_ems_metric_reports.
   * Each REPORT_PARAMETERS element is then mapped to an infolet column through
   * process_pf_ems_report_parms. Reports are found by name among those created by the user named
   * in Present_user. Filters and parameter sequences come from SI_REPORT_FILTERS and
   * SI_REPORTS_PARAM_POPUP_V, and input infolets from si_metrics_t. Each call is committed or
   * rolled back by its own error code.
   */
  public void processPushInfoletReportDetails(Connection con, Document doc, int metricId, String enterprisename) {

    int numRows;

    PreparedStatement s = null;
    ResultSet result = null;
    String resultString;
    String inputtype = null;
    String parameter_nama = null;
    String parameter_tuple = null;
    String mane_tre = null;

    int FILTERID = 0;
    PreparedStatement p;
    int sequence_number = 0;
    String Insert = "INSERT";
    String Present_user = "pfadmin";
    int Create_by = 0;
    PreparedStatement stm;

    int MetricId_In = 0;
    int parmeterseq = 0;
    int UTID = 0;
    int FLAG = 0;

    int enterpriseid = ImportDriver.enterpriseid;
    int createdby = ImportDriver.createdby;
    int lastupdatedby = ImportDriver.lastupdatedby;

    NodeList list;

    list = doc.getElementsByTagName("REPORTS");

    // Reads the user id once for all reports. If the user is missing or the query fails, Create_by
    // stays 0 and the report lookups search for reports created by user 0.
    try {
      java.sql.Statement stmtw = con.createStatement();
      ResultSet rs = stmtw.executeQuery("SELECT user_id FROM si_users WHERE enterprise_id=" + enterpriseid
          + "  AND user_name='" + Present_user + "'");

      if (rs.next()) {
        Create_by = rs.getInt("user_id");
      }
      rs.close();
      stmtw.close();

    } catch (SQLException sqlex) {

      log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

    } catch (Exception ex) {
      log("EXCEPTION IN EXECUTE=======" + ex);

    }

    for (int j = 0; j < list.getLength(); j++) {

      HashMap param_map = new HashMap();
      Element p_list = (Element) list.item(j);

      NodeList pr_list = p_list.getChildNodes();
      if (pr_list.getLength() > 0) {

        // These values are declared inside the loop, so reportid, Layout, SequenceNumber and the
        // input ids from one REPORTS element never reach the next one.
        String parameter_name = "";
        String REPORT_NAME = "";
        int Process_status_id = 0;
        int METRIC_ID = 0;
        int COLUMN_SEQ = 0;
        int INPUT_TYPE = 0;
        String FILTER_NAME = "";
        int inputsource = 0;
        int input_column_seq = 0;
        String INPUT_INFOLET = "";
        int SequenceNumber = 0;
        int InputMetricId = 0;
        String Layout = "";
        int reportid = 0;

        // Children are walked from last to first. Layout is consumed by the REPORT_NAME step, and
        // reportid by the REPORT_PARAMETERS steps. So these values only reach those steps when
        // LAYOUT_MODE follows REPORT_NAME, and REPORT_NAME follows the REPORT_PARAMETERS elements,
        // in the document.
        for (int k = pr_list.getLength() - 1; k >= 0; k--) {

          Node p_child = pr_list.item(k);

          if (p_child.hasChildNodes()) {

            if (p_child.getNodeName().equals("LAYOUT_MODE") == true) {

              // Link, Inline

              NodeList ls = p_child.getChildNodes();

              String mode = this.getTheNodeValue(p_child);

              // Link maps to "1" and Inline to "2"; any other text leaves Layout as the empty
              // string it started with.
              if (mode.equals("Link")) {
                Layout = "1";
              } else {

                if (mode.equals("Inline")) {
                  Layout = "2";
                }

              }

              String node_value = this.getTheNodeValue(p_child);

            } else if (p_child.getNodeName().equals("REPORT_NAME") == true) {
              NodeList ls = p_child.getChildNodes();
              String PARAMETER_NAME = this.getTheNodeValue(p_child);

              try {
                log("Entering into the Push Infolet Parameters");

                // Re-reads the static ImportDriver ids so that the values sent reflect them when
                // this report is processed.
                enterpriseid = ImportDriver.enterpriseid;
                createdby = ImportDriver.createdby;
                lastupdatedby = ImportDriver.lastupdatedby;

                PreparedStatement statement = con
                    .prepareStatement("SELECT report_id FROM si_reports_t where report_name=? and created_by=?");
                log("SELECT report_id FROM si_reports_t where report_name='" + PARAMETER_NAME + "'"
                    + " and created_by=" + Create_by + "");
                statement.setString(1, PARAMETER_NAME);
                statement.setInt(2, Create_by);
                ResultSet rs = statement.executeQuery();

                // With no match, reportid stays 0 and the link call below still runs with report
                // id "0".
                if (rs.next()) {

                  reportid = rs.getInt("report_id");

                }

                rs.close();
                statement.close();

                HashMap params = null;
                params = new HashMap();

                // x_xml and x_comments are sent as a single space, and x_layout_mode as "1", "2"
                // or the empty string.
                params.put("x_mode", "INSERT");
                params.put("x_metric_id", String.valueOf(metricId));
                params.put("x_report_id", String.valueOf(reportid));
                params.put("x_layout_mode", String.valueOf(Layout));
                log("layout mode" + Layout);
                params.put("x_created_by", String.valueOf(createdby));
                params.put("x_last_updated_by", String.valueOf(lastupdatedby));
                params.put("x_xml", " ");
                params.put("x_comments", " ");

                log("Executing the push infolet report details procedure");
                CallableStatement st = SQLHelper.prepareCallableStatement(con, metric_reports, metric_reports_paramtypes,
                    STORED_PROC_NAME_METRIC_REPORTS, params, false);

                st.execute();
                // Positions 9 and 10 are x_error_code and x_error_message in metric_reports.
                int error_code = st.getInt(9);
                String error_message = st.getString(10);
                log("error code no.:" + error_code);

                st.close();

                if (!(error_code == 0)) {
                  con.rollback();
                  log("error_alert=======" + error_message);

                } else {
                  con.commit();
                }

              } catch (SQLException sqlex) {

                log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());
              } catch (Exception ex) {
                log("EXCEPTION IN EXECUTE=======" + ex);
              }

            } else if (p_child.getNodeName().equals("REPORT_PARAMETERS") == true) {

              // Each REPORT_PARAMETERS element yields one report-parameter call. Its children are
              // read in document order, unlike the reverse walk above.
              NodeList ls = ((Element) p_child).getChildNodes();
              String PARAMETER_NAME = null;
              // Filter_id is local to this element, so PARAMETER_NAME only sees a filter id from a
              // FILTER_NAME that precedes it inside the same element; otherwise the view lookup
              // uses filter 0.
              int Filter_id = 0;

              for (int i = 0; i < ls.getLength(); i++) {

                Node a_child = ls.item(i);
                boolean newcommand = true;
                String node_name = a_child.getNodeName();
                String node_value = this.getTheNodeValue(a_child);

                // Resolves the filter id within the report found by REPORT_NAME; the id feeds the
                // PARAMETER_NAME lookup that follows in this element.
                if (node_name.equals("FILTER_NAME")) {

                  try {
                    String query = "SELECT FILTER_ID FROM SI_REPORT_FILTERS WHERE FILTER_NAME='" + node_value + "'"
                        + " AND REPORT_ID=" + reportid + "";
                    log(query);
                    PreparedStatement stmt = con
                        .prepareStatement("SELECT FILTER_ID FROM SI_REPORT_FILTERS WHERE FILTER_NAME=? AND REPORT_ID=?");
                    stmt.setString(1, node_value);
                    stmt.setInt(2, reportid);
                    ResultSet r = stmt.executeQuery();
                    if (r.next()) {
                      Filter_id = r.getInt("FILTER_ID");

                    }
                    r.close();
                    stmt.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }
                  PARAMETER_NAME = node_value;

                } else if (node_name.equals("PARAMETER_SEQ")) {

                  parameter_nama = node_value;

                }

                // Resolves the parameter's sequence number in the report's parameter view, keyed
                // by filter, report and parameter name; the number becomes x_parameter_column_seq.
                if (node_name.equals("PARAMETER_NAME")) {

                  try {

                    String queryst = "SELECT sequence_number FROM SI_REPORTS_PARAM_POPUP_V WHERE filter_id="
                        + Filter_id + " AND REPORT_ID=" + reportid + " AND PARAMETER_NAME='" + node_value + "'";
                    log(queryst);
                    PreparedStatement stmtv = con.prepareStatement(
                        "SELECT sequence_number FROM SI_REPORTS_PARAM_POPUP_V WHERE filter_id=? AND REPORT_ID=? AND PARAMETER_NAME=?");
                    stmtv.setInt(1, Filter_id);
                    stmtv.setInt(2, reportid);
                    stmtv.setString(3, node_value);
                    ResultSet result1 = stmtv.executeQuery();
                    if (result1.next()) {
                      SequenceNumber = result1.getInt("sequence_number");
                      log("seq" + SequenceNumber);

                    }
                    result1.close();
                    stmtv.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                } else if (node_name.equals("INPUT_INFOLET")) {

                  // InputMetricId is declared per report, not per parameter element. A
                  // REPORT_PARAMETERS element without INPUT_INFOLET therefore reuses the id from
                  // an earlier element of the same report.
                  try {
                    PreparedStatement stmt2 = con
                        .prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id=?");
                    log("SELECT metric_id FROM si_metrics_t WHERE metric_name=" + "'" + node_value + "'"
                        + " and enterprise_id=" + enterpriseid + "");
                    stmt2.setString(1, node_value);
                    stmt2.setInt(2, enterpriseid);
                    ResultSet rs6 = stmt2.executeQuery();
                    if (rs6.next()) {
                      InputMetricId = rs6.getInt("metric_id");
                    }
                    rs6.close();
                    stmt2.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                } else if (node_name.equals("INPUT_INFOLET_COLUMN")) {

                  // Uses InputMetricId from an INPUT_INFOLET earlier in this element or an earlier
                  // element of this report; with none, the search runs against metric 0.
                  try {

                    PreparedStatement staement = con.prepareStatement(
                        "SELECT column_sequence FROM si_metric_columns WHERE metric_id=?  AND result_column_name=?");
                    log("SELECT column_sequence FROM si_metric_columns WHERE metric_id=" + InputMetricId
                        + " AND result_column_name='" + node_value + "'");
                    staement.setInt(1, InputMetricId);
                    staement.setString(2, node_value);
                    ResultSet res = staement.executeQuery();
                    if (res.next()) {
                      input_column_seq = res.getInt("column_sequence");

                    }
                    res.close();
                    staement.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                }
              }

              try {

                // The call runs even when every lookup failed, sending zeros for the unresolved
                // ids.
                HashMap rpparams = null;
                rpparams = new HashMap();
                rpparams.put("x_mode", "INSERT");
                log("entered seq" + SequenceNumber);
                log("entered" + InputMetricId);
                rpparams.put("x_metric_id", String.valueOf(metricId));
                rpparams.put("x_report_id", String.valueOf(reportid));
                rpparams.put("x_parameter_column_seq", String.valueOf(SequenceNumber));
                rpparams.put("x_input_metric_id", String.valueOf(InputMetricId));
                rpparams.put("x_input_column_seq", String.valueOf(input_column_seq));
                rpparams.put("x_created_by", String.valueOf(createdby));
                rpparams.put("x_last_updated_by", String.valueOf(lastupdatedby));
                rpparams.put("x_xml", " ");
                rpparams.put("x_comments", " ");

                log("executing the Push Infolet report parameters procedure ");
                CallableStatement st = SQLHelper.prepareCallableStatement(con, metric_reports_params,
                    metric_reports__params_paramtypes, STORED_PROC_NAME_METRIC_REPORT_PARAMS, rpparams, false);

                st.execute();
                int error_code = st.getInt(12);
                String error_message = st.getString(13);
                log("error code no.:" + error_code);

                st.close();

                if (!(error_code == 0)) {
                  con.rollback();
                  log("error_alert=======" + error_message);

                } else {
                  con.commit();
                }

                // SequenceNumber is reset here for the next REPORT_PARAMETERS element of this
                // report. InputMetricId and input_column_seq are not reset, and an exception from
                // the call skips these resets.
                Filter_id = 0;
                SequenceNumber = 0;

              } catch (SQLException sqlex) {

                log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());
              } catch (Exception ex) {
                log("EXCEPTION IN EXECUTE=======" + ex);
              }

            }

          }

        }

      }

    }

  }

  /**
   * Looks up a metric id by infolet name within the given enterprise. Returns 0 when the name is
   * unknown or the query fails.
   */
  public int getMetricId(int enterpriseid, Connection con, String inputvalue) {
    int metricid = 0;

    try {
      PreparedStatement selt = con
          .prepareStatement("SELECT metric_id FROM si_metrics_t where metric_name=? and enterprise_id=?");
      log("SELECT metric_id FROM si_metrics_t where metric_name='" + inputvalue + "'" + " and enterprise_id="
          + enterpriseid + "");
      selt.setString(1, inputvalue);
      selt.setInt(2, enterpriseid);
      ResultSet res = selt.executeQuery();
      if (res.next()) {
        metricid = res.getInt("metric_id");
      }
      res.close();
      selt.close();

    } catch (SQLException sqlex) {

      log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

    } catch (Exception ex) {
      log("EXCEPTION IN EXECUTE=======" + ex);

    }
    return metricid;
  }

  /**
   * For each PUSH_INFOLET_FIELDS element, reads the INPUT_PARAMETERS groups under COLUMN_INPUT and
   * COLUMN_DEFAULT_INPUT and sends one process_ems_met_param_import call per group. Infolet,
   * column and parameter names are turned into ids and sequences through si_metrics_t,
   * si_parameters and si_metric_columns. A COLUMN_INPUT group is always inserted. A
   * COLUMN_DEFAULT_INPUT group updates an existing input row when one is found and is inserted
   * otherwise.
   */
  public void processPushInfoletParameterDetails(Connection con, Document doc, int metricId, String enterprisename) {

    Element fields_or_params;
    NodeList fields_or_params_list;
    NodeList nodes_list;
    Node nodes;
    int l = 0;
    PreparedStatement s = null;
    ResultSet result = null;
    String inputtype = null;
    int inputvalue = 0;

    int len = 0;
    String column_type = null;
    int Storedcolumnseq = 0;
    int defaultsourcecolumn = 0;
    int MetricIdBydefault = 0;
    String Systemi = "SYSTEMI";
    String default_Meaning = null;
    PreparedStatement pstmt;

    String insertmode = "INSERT";

    // last node value read; shared across fields
    String column_type1 = null;
    // Holds the field's COLUMN_SEQUENCE text. Being declared outside the loop, it keeps the
    // previous field's value when a field has none.
    String columnseq1 = null;

    fields_or_params_list = doc.getElementsByTagName("PUSH_INFOLET_FIELDS");

    Node mule = null;
    String mule0 = null;
    int ParampStep = fields_or_params_list.getLength();

    int enterpriseid = ImportDriver.enterpriseid;
    int createdby = ImportDriver.createdby;
    int lastupdatedby_pc = ImportDriver.lastupdatedby;

    for (int j = 0; j < fields_or_params_list.getLength(); j++) {

      HashMap param_map1 = new HashMap();
      fields_or_params = (Element) fields_or_params_list.item(j);
      nodes_list = fields_or_params.getChildNodes();

      int metric_id2 = 0;

      int metric_id = 0;

      int DisplayInputmetricId = 0;

      // These accumulators start at 0 for each field. Within a field they are cleared after each
      // call that completes, so one INPUT_PARAMETERS group does not leak into the next.
      int Metricvalueby = 0;
      int Defaultsourceid = 0;
      int Displaycolumnseq = 0;
      int Defaultvalueby = 0;
      int Paramseq = 0;
      int DefaultInputMetricId = 0;
      int Displaysource = 0;
      int InputType = 0;
      String parameter_type = null;

      int columnseq = 0;
      int ColumnType = 0;
      String column_name = null;

      String metric_column_name = null;
      int enterprise_id = 0;
      int created_by = 0;
      int last_updated_by = 0;

      enterprise_id = enterpriseid;
      created_by = createdby;
      last_updated_by = lastupdatedby_pc;

      for (l = 0; l < nodes_list.getLength(); l++) {

        Node node = nodes_list.item(l);

        // COLUMN_SEQUENCE must come before the input elements in the field for the calls below to
        // use this field's sequence rather than an older one.
        if (node.hasChildNodes() == true && node.getNodeName().equals("COLUMN_SEQUENCE") == true) {

          NodeList nodez = node.getChildNodes();

          int j_ind = nodez.item(0).getNodeType();
          column_type1 = nodez.item(0).getNodeValue();

          columnseq1 = column_type1;

        }

        if (node.hasChildNodes() == true && (node.getNodeName().equals("COLUMN_INPUT") == true
            || node.getNodeName().equals("COLUMN_DEFAULT_INPUT") == true)) {

          String type = node.getNodeName();

          // InputType 1 marks a COLUMN_INPUT group and 2 a COLUMN_DEFAULT_INPUT group, selecting
          // the insert branch or the default branch below.
          if (type.equals("COLUMN_INPUT") == true) {
            log("FROM THE COLUMN_INPUT");
            InputType = 1;
          } else if (type.equals("COLUMN_DEFAULT_INPUT") == true) {
            log("FROM THE COLUMN_DEFAULT_INPUT");
            InputType = 2;

          }

          NodeList Mdlist = ((Element) node).getChildNodes();

          for (int m = 0; m < Mdlist.getLength(); m++) {

            Node Mchild = Mdlist.item(m);

            // The source infolet name is kept in column_type and used by the PARAMETER_NAME
            // lookup, so the source element must precede INPUT_PARAMETERS inside the input
            // element.
            if (Mchild.hasChildNodes() == true

                && (Mchild.getNodeName().equals("DISPLAY_INPUT_SOURCE") == true
                    || Mchild.getNodeName().equals("DEFAULT_INPUT_SOURCE") == true)) {

              Element Melement = (Element) Mchild;
              NodeList mm_list = Mchild.getChildNodes();
              if (mm_list.item(0).getNodeType() == TEXT_NODE) {
                column_type1 = "" + mm_list.item(0).getNodeValue();
              }
              column_type = column_type1;
              log("DISPLAYSOURCE" + column_type);

            }

            if (Mchild.hasChildNodes() == true && Mchild.getNodeName().equals("INPUT_PARAMETERS") == true) {

              NodeList Mmlist = ((Element) Mchild).getChildNodes();
              for (int p = 0; p < Mmlist.getLength(); p++) {

                Node Ach = Mmlist.item(p);
                boolean newcommand_2 = true;
                String node_name = Ach.getNodeName();
                String node_value = this.getTheNodeValue(Ach);
                // column_type1 now holds the current child's text, which the PARAMETER_NAME step
                // below uses as the parameter name.
                column_type1 = node_value;

                // The PARAMETER_SEQ text is sent unchanged as parameter_seq for a COLUMN_INPUT
                // group.
                if (node_name.equals("PARAMETER_SEQ")) {
                  parameter_type = node_value;
                  log("PARAMETER_SEQ" + parameter_type);
                }

                if (node_name.equals("PARAMETER_NAME")) {

                  // Two steps: the source infolet name gives its metric id, then the parameter
                  // name within that metric gives si_parameters.sequence_number, stored in
                  // Defaultsourceid. For a COLUMN_DEFAULT_INPUT group this number is the
                  // parameter_seq that is matched and sent.
                  try {
                    PreparedStatement stmt8 = con
                        .prepareStatement("SELECT metric_id FROM si_metrics_t where metric_name=? and enterprise_id=?");

                    log("SELECT metric_id FROM si_metrics_t where metric_name='" + column_type + "'"
                        + " and enterprise_id=" + enterprise_id + "");
                    stmt8.setString(1, column_type);
                    stmt8.setInt(2, enterprise_id);
                    ResultSet metricRs = stmt8.executeQuery();

                    if (metricRs.next()) {
                      DisplayInputmetricId = metricRs.getInt("metric_id");

                    }
                    metricRs.close();
                    stmt8.close();

                    log("SELECT sequence_number FROM si_parameters WHERE parameter_name='" + column_type1 + "'"
                        + " AND metric_id=" + DisplayInputmetricId + "");
                    stmt8 = con
                        .prepareStatement("SELECT sequence_number FROM si_parameters WHERE parameter_name=? AND metric_id=?");
                    stmt8.setString(1, column_type1);
                    stmt8.setInt(2, DisplayInputmetricId);
                    ResultSet sequenceRs = stmt8.executeQuery();
                    if (sequenceRs.next()) {
                      Defaultsourceid = sequenceRs.getInt("sequence_number");
                      Displaycolumnseq = sequenceRs.getInt("sequence_number");

                    }

                    sequenceRs.close();

                    stmt8.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                } else if (node_name.equals("INPUT_INFOLET") == true) {

                  try {
                    PreparedStatement stmt2 = con
                        .prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id=?");
                    log("SELECT metric_id FROM si_metrics_t WHERE metric_name=" + "'" + node_value + "'"
                        + " and enterprise_id=" + enterprise_id + "");
                    stmt2.setString(1, node_value);
                    stmt2.setInt(2, enterprise_id);
                    ResultSet rs = stmt2.executeQuery();
                    if (rs.next()) {
                      Metricvalueby = rs.getInt("metric_id");

                    }
                    rs.close();
                    stmt2.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                } else if (node_name.equals("DEFAULT_INPUT_INFOLET") == true) {

                  try {
                    PreparedStatement stmt2 = con
                        .prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id=?");
                    log("SELECT metric_id FROM si_metrics_t WHERE metric_name=" + "'" + node_value + "'"
                        + " and enterprise_id=" + enterprise_id + "");
                    stmt2.setString(1, node_value);
                    stmt2.setInt(2, enterprise_id);
                    ResultSet rs = stmt2.executeQuery();
                    if (rs.next()) {
                      DefaultInputMetricId = rs.getInt("metric_id");

                    }
                    rs.close();
                    stmt2.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                } else if (node_name.equals("INPUT_INFOLET_COLUMN") == true) {

                  // Uses Metricvalueby from INPUT_INFOLET, so INPUT_INFOLET must come first in the
                  // group. The sequence found becomes input_column_seq, or
                  // default_input_column_seq in a default group.
                  try {
                    PreparedStatement stmt9 = con.prepareStatement(
                        "SELECT column_sequence FROM si_metric_columns WHERE metric_id=? AND result_column_name=?");
                    String ppe = null;

                    log("SELECT column_sequence FROM si_metric_columns WHERE metric_id=" + Metricvalueby
                        + " AND result_column_name='" + node_value + "'");
                    stmt9.setInt(1, Metricvalueby);
                    stmt9.setString(2, node_value);
                    ResultSet columnRs = stmt9.executeQuery();

                    if (columnRs.next()) {
                      Defaultvalueby = columnRs.getInt("column_sequence");
                      Paramseq = columnRs.getInt("column_sequence");

                    }

                    columnRs.close();
                    stmt9.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                } else if (node_name.equals("DEFAULT_INPUT_INFOLET_COLUMN") == true) {

                  try {
                    PreparedStatement stmt10 = con.prepareStatement(
                        "SELECT column_sequence FROM si_metric_columns WHERE metric_id=? AND result_column_name=?");

                    log("SELECT column_sequence FROM si_metric_columns WHERE metric_id='" + DefaultInputMetricId
                        + "' AND result_column_name='" + node_value + "'");
                    stmt10.setInt(1, DefaultInputMetricId);
                    stmt10.setString(2, node_value);
                    ResultSet columnRs = stmt10.executeQuery();

                    if (columnRs.next()) {
                      Displaysource = columnRs.getInt("column_sequence");

                    }

                    columnRs.close();
                    stmt10.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                }

              }

              // Insert for a plain input. parameter_seq is the PARAMETER_SEQ text, and the input
              // metric and column come from INPUT_INFOLET and INPUT_INFOLET_COLUMN; the default
              // entries and input_parameter_type are "0". For example, a group without
              // PARAMETER_SEQ sends "null" as the first group of a field (String.valueOf of a null
              // String) and "" after a reset.
              if (InputType == 1) {
                try {
                  HashMap pparams = null;
                  pparams = new HashMap();
                  pparams.put("mode", "INSERT");
                  pparams.put("metric_id", String.valueOf(metricId));
                  pparams.put("column_seq", String.valueOf(columnseq1));
                  pparams.put("parameter_seq", String.valueOf(parameter_type));
                  pparams.put("input_metric_id", String.valueOf(Metricvalueby));
                  pparams.put("input_column_seq", String.valueOf(Defaultvalueby));
                  pparams.put("input_parameter_type", String.valueOf("0"));
                  pparams.put("default_input_metric_id", String.valueOf("0"));
                  pparams.put("default_input_column_seq", String.valueOf("0"));
                  pparams.put("default_input_parameter_type", String.valueOf("0"));
                  pparams.put("created_by", String.valueOf(createdby));
                  pparams.put("last_updated_by", String.valueOf(lastupdatedby_pc));

                  log("Executing the procedure for parameters(input)");
                  CallableStatement st = SQLHelper.prepareCallableStatement(con, insert_params, insert_paramtypes,
                      STORED_PROC_NAME_PARAMETERS, pparams, false);
                  st.execute();
                  // Positions 15 and 16 are error_code and error_message in insert_params.
                  int error_code = st.getInt(15);
                  String error_message = st.getString(16);
                  log("message  " + error_message);
                  log("error code no.:" + error_code);
                  // Here commit or rollback happens before st.close; either way, each group is its
                  // own transaction on the shared connection.
                  if (!(error_code == 0)) {
                    con.rollback();
                    log("error_alert=======" + error_message);

                  } else {
                    con.commit();
                  }

                  st.close();

                  Displaycolumnseq = 0;
                  Defaultsourceid = 0;
                  Metricvalueby = 0;
                  Paramseq = 0;
                  Defaultvalueby = 0;
                  parameter_type = "";

                } catch (SQLException sqlex) {

                  log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());
                } catch (Exception ex) {
                  log("EXCEPTION IN EXECUTE=======" + ex);
                }

              }

              // Default branch. It first looks for an existing SI_METRIC_PARAMETER_INPUTS row for
              // this metric, column and the sequence found by PARAMETER_NAME. If one exists, the
              // mode becomes UPDATE and that row's input metric, column and parameter type are
              // sent back unchanged. This group's INPUT_INFOLET values go into the default
              // entries. For example, an existing row with input metric 10 and column 3 gives
              // UPDATE with 10 and 3 kept.
              if (InputType == 2) {

                String Default_value = null;
                int defaultsourceid = 0;
                int defaultinputcolumnseq = 0;
                int default_input_metric_id = 0;
                String insertMode = "INSERT";
                int default_input_type = 0;

                HashMap pparams = null;
                pparams = new HashMap();

                try {

                  // An existing input row for this parameter turns the insert into an update
                  try {
                    PreparedStatement stmt2 = con.prepareStatement(
                        "SELECT input_metric_id,input_metric_col_seq,input_parameter_type FROM SI_METRIC_PARAMETER_INPUTS WHERE metric_id=? AND column_seq=? and parameter_seq=?");
                    log("SELECT input_metric_id,input_metric_col_seq,input_parameter_type FROM SI_METRIC_PARAMETER_INPUTS WHERE metric_id="
                        + metricId + " AND column_seq=" + columnseq1 + " and parameter_seq=" + parameter_type + "");
                    stmt2.setInt(1, metricId);
                    // column_seq is bound as the string read from the XML.
                    stmt2.setString(2, columnseq1);
                    stmt2.setInt(3, Defaultsourceid);
                    ResultSet rs = stmt2.executeQuery();
                    if (rs.next()) {
                      defaultsourceid = rs.getInt("input_metric_id");
                      defaultinputcolumnseq = rs.getInt("input_metric_col_seq");
                      default_input_type = rs.getInt("input_parameter_type");
                      insertMode = "UPDATE";

                    }

                    rs.close();
                    stmt2.close();

                  } catch (SQLException sqlex) {

                    log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                  } catch (Exception ex) {
                    log("EXCEPTION IN EXECUTE=======" + ex);

                  }

                  // Stays INSERT when no existing row was found or the check failed, in which case
                  // the input entries are sent as "0".
                  pparams.put("mode", insertMode);

                  pparams.put("metric_id", String.valueOf(metricId));
                  pparams.put("column_seq", String.valueOf(columnseq1));
                  pparams.put("parameter_seq", String.valueOf(Defaultsourceid));
                  pparams.put("input_metric_id", String.valueOf(defaultsourceid));
                  pparams.put("input_column_seq", String.valueOf(defaultinputcolumnseq));
                  pparams.put("input_parameter_type", String.valueOf(default_input_type));
                  pparams.put("default_input_metric_id", String.valueOf(Metricvalueby));
                  pparams.put("default_input_column_seq", String.valueOf(Defaultvalueby));
                  pparams.put("default_input_parameter_type", String.valueOf("0"));
                  pparams.put("created_by", String.valueOf(createdby));
                  pparams.put("last_updated_by", String.valueOf(lastupdatedby_pc));

                  log("Executing the procedure for parameters(default)");
                  CallableStatement st = SQLHelper.prepareCallableStatement(con, insert_params, insert_paramtypes,
                      STORED_PROC_NAME_PARAMETERS, pparams, false);
                  st.execute();
                  int error_code = st.getInt(15);
                  String error_message = st.getString(16);

                  log("error code no.:" + error_code);

                  if (!(error_code == 0)) {
                    con.rollback();
                    log("error_alert=======" + error_message);

                  } else {
                    con.commit();
                  }

                  st.close();

                  Displaycolumnseq = 0;
                  Defaultsourceid = 0;
                  Metricvalueby = 0;
                  Paramseq = 0;
                  Defaultvalueby = 0;
                  parameter_type = "";

                } catch (SQLException sqlex) {

                  log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());
                } catch (Exception ex) {
                  log("EXCEPTION IN EXECUTE=======" + ex);
                }

              }

            }

          }

        }

      }

      // Cleared per field so that one field's source name is not used for the next field's
      // parameter lookups.
      column_type = "";

    }

  }

  /**
   * For each field's COLUMN_INPUT or COLUMN_DEFAULT_INPUT element, copies the filters listed under
   * FILTERS onto the imported column. A filter is found by name on the source infolet. Its
   * PUSH_INFOLET_PARAMETERS are written first through processPushParam. The filter itself then
   * goes to process_input_filter for a plain input or process_default_filter for a default input.
   * Each call is committed or rolled back on its own.
   */
  public void processPushInfoletFilterParameterDetail(Connection con, Document doc, int metricId, String enterprisename) {

    Element fields_or_params;
    NodeList fields_or_params_list;
    NodeList nodes_list;
    Node nodes;
    int l = 0;
    PreparedStatement s = null;
    ResultSet result = null;
    String inputtype = null;
    int inputvalue = 0;

    // COLSEQ, filter_id, filterDescription and FilterExpression live outside the loops. A value
    // carries into the next field or FILTERS element when that one does not set its own.
    String COLSEQ = null;
    int len = 0;
    String column_name = null;
    String default_source = null;
    String Syst = "SYSTEMI";
    int default_seqno = 0;
    String AND = "AND";
    String insertmodefilter = "INSERT";
    String insertmodefilterparam = "INSERT";
    String filterDescription = null;
    String FilterExpression = null;
    int SourceMetricid = 0;
    int filter_id = 0;
    int Parameters = 0;
    String Seq_ = null;
    int Paramseq = 0;
    String pram = null;
    String transformation = "AND";
    int n_parametersz = 0;

    int enterpriseid = ImportDriver.enterpriseid;
    int createdby = ImportDriver.createdby;
    int lastupdatedby_pc = ImportDriver.lastupdatedby;
    String System_name = "SYSTEMI";

    fields_or_params_list = doc.getElementsByTagName("PUSH_INFOLET_FIELDS");

    Node mule = null;
    String mule0 = null;
    int ParampStep = fields_or_params_list.getLength();

    int inputparametertype = 0;

    for (int j = 0; j < fields_or_params_list.getLength(); j++) {

      HashMap param_map_1 = new HashMap();

      fields_or_params = (Element) fields_or_params_list.item(j);
      nodes_list = fields_or_params.getChildNodes();
      for (l = 0; l < nodes_list.getLength(); l++) {

        Node node = nodes_list.item(l);

        // The field's COLUMN_SEQUENCE text, sent unchanged as column_seq for filters and their
        // parameters.
        if (node.hasChildNodes() == true && node.getNodeName().equals("COLUMN_SEQUENCE") == true) {
          NodeList p_list = node.getChildNodes();
          int j_ind = p_list.item(0).getNodeType();
          COLSEQ = p_list.item(0).getNodeValue();

        }

        if (node.hasChildNodes() == true && (node.getNodeName().equals("COLUMN_INPUT") == true
            || node.getNodeName().equals("COLUMN_DEFAULT_INPUT") == true)) {

          String type = node.getNodeName();

          // inputparametertype is 0 for COLUMN_INPUT and 1 for COLUMN_DEFAULT_INPUT; this
          // numbering differs from processPushInfoletParameterDetails, which uses 1 and 2.
          if (type.equals("COLUMN_INPUT") == true) {
            inputparametertype = 0;

          } else if (type.equals("COLUMN_DEFAULT_INPUT") == true) {
            inputparametertype = 1;
          }

          NodeList Mdlist = ((Element) node).getChildNodes();

          for (int m = 0; m < Mdlist.getLength(); m++) {

            Node Mchild = Mdlist.item(m);
            // Unlike the other branches, this test does not require children; an empty source
            // element sets default_source to null through getTheNodeValue.
            if (Mchild.getNodeName().equals("DISPLAY_INPUT_SOURCE") == true
                || Mchild.getNodeName().equals("DEFAULT_INPUT_SOURCE") == true) {

              NodeList Mmlist = Mchild.getChildNodes();
              column_name = this.getTheNodeValue(Mchild);

              default_source = column_name;

            }

            if (Mchild.hasChildNodes() == true && Mchild.getNodeName().equals("PARAMETERS") == true) {

              int Parameterseqz = 0;

            }

            else if (

            Mchild.hasChildNodes() == true && Mchild.getNodeName().equals("FILTERS") == true) {

              // A new map per FILTERS element, used to echo the XML's FILTER_NAME into the filter
              // call.
              HashMap param_map = new HashMap();

              NodeList Alist = ((Element) Mchild).getChildNodes();
              for (int k = 0; k < Alist.getLength(); k++) {

                Node a_child = Alist.item(k);

                // Text children of FILTERS are recorded by tag, and FILTER_NAME drives the lookup.
                // The first child's value is taken without a type check.
                if (a_child.hasChildNodes() == true && a_child.getNodeName().equals("PUSH_INFOLET_PARAMETERS") == false) {

                  String a_name = a_child.getNodeName();
                  NodeList a_list = a_child.getChildNodes();
                  int type2 = a_list.item(0).getNodeType();

                  String XML = a_list.item(0).getNodeValue();

                  param_map.put(a_name, XML);

                  // The source infolet's metric id is looked up again for each text child, and
                  // filters are searched on that metric.
                  SourceMetricid = getMetricId(enterpriseid, con, default_source);

                  // Matches the filter by name on the source infolet and copies its id,
                  // description and expression onto the imported column. With no match, the three
                  // values from an earlier filter remain.
                  if (a_name.equals("FILTER_NAME")) {

                    try {
                      PreparedStatement stmt = con.prepareStatement(
                          "SELECT filter_id,description,expression FROM si_metric_filters WHERE filter_name=? and metric_id=?");
                      log("SELECT filter_id,description,expression FROM si_metric_filters WHERE filter_name='" + XML
                          + "'" + " and metric_id=" + SourceMetricid + "");
                      stmt.setString(1, XML);
                      stmt.setInt(2, SourceMetricid);
                      ResultSet rs = stmt.executeQuery();
                      if (rs.next()) {
                        filter_id = rs.getInt("filter_id");
                        filterDescription = rs.getString("description");
                        FilterExpression = rs.getString("expression");

                      }
                      rs.close();
                      stmt.close();

                    } catch (SQLException sqlex) {

                      log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

                    } catch (Exception ex) {
                      log("EXCEPTION IN EXECUTE=======" + ex);

                    }

                  }

                }

                else if (a_child.getNodeName().equals("PUSH_INFOLET_PARAMETERS") == true) {
                  // paramType 1 selects the filter-parameter path in processPushParam, and the
                  // current filter_id is passed along, so FILTER_NAME must precede
                  // PUSH_INFOLET_PARAMETERS inside FILTERS.
                  int paramType = 1;

                  processPushParam(con, a_child, paramType, default_source, COLSEQ, inputparametertype, metricId,
                      filter_id, enterprisename);

                }

              }

              // The filter row is sent after all its parameters, once per FILTERS element, even
              // when no FILTER_NAME matched. filter_name comes from the XML, not from the
              // database.
              try {

                log("Column Seq" + COLSEQ);

                HashMap fparams = null;
                fparams = new HashMap();

                fparams.put("mode", "INSERT");
                fparams.put("metric_id", String.valueOf(metricId));
                fparams.put("column_seq", COLSEQ);
                fparams.put("filter_id", String.valueOf(filter_id));
                fparams.put("filter_name", param_map.get("FILTER_NAME"));
                fparams.put("description", filterDescription);
                fparams.put("expression", FilterExpression);
                fparams.put("created_by", String.valueOf(createdby));
                fparams.put("last_updated_by", String.valueOf(lastupdatedby_pc));

                log("input type=>" + inputparametertype);
                log("Executing the procedure for  filters");

                CallableStatement spt = null;

                // 0 sends the filter to process_input_filter and 1 to process_default_filter. Both
                // name arrays are identical, so the same map fits both.
                if (inputparametertype == 0) {
                  spt = SQLHelper.prepareCallableStatement(con, inputfilter_infolet, inputfilterTypes_infolet,
                      STORED_PROC_NAME_INPUT_FILTERS, fparams, false);
                }

                if (inputparametertype == 1) {
                  spt = SQLHelper.prepareCallableStatement(con, defaultfilter_infolet, defaultfilterTypes_infolet,
                      STORED_PROC_NAME_DEFAULT_FILTERS, fparams, false);
                }

                spt.execute();
                int error_code = spt.getInt(12);
                String error_message = spt.getString(13);

                spt.close();

                log("error code no.:" + error_code);

                if (!(error_code == 0)) {
                  con.rollback();
                  log("error_alert=======" + error_message);
                } else {
                  con.commit();
                }
              }

              catch (SQLException sqlex) {

                log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());
              } catch (Exception ex) {
                log("EXCEPTION IN EXECUTE=======" + ex);
              }

            }

          }

        }

      }

    }

  }

  /**
   * Writes one parameter from a PUSH_INFOLET_PARAMETERS element. Its text children are read in
   * document order. PARAMETER_SEQ is kept as text, and PARAMETER_NAME becomes a parameter_seq in
   * si_filter_parameters for FilterId. INPUT_INFOLET becomes a metric id, and INPUT_INFOLET_COLUMN
   * a column sequence of that metric. Type 0 then calls process_ems_met_param_import with the
   * PARAMETER_SEQ text, and type 1 calls the filter-parameter procedure that InputType chooses.
   * Xml is the source infolet name, and column is the target column sequence text.
   */
  public void processPushParam(Connection con, Node node, int type, String Xml, String column, int InputType,
      int MetricId, int FilterId, String enterprisename) {

    PreparedStatement state;

    int sourcemetric = 0;
    int inputmetricid = 0;
    int parameter_seq = 0;
    int inputcolumn = 0;
    int paramseq = 0;
    int defaultcolumnseq = 0;

    String parseq = null;
    String System_name = "SYSTEMI";

    HashMap mapp = new HashMap();
    NodeList nod = ((Element) node).getChildNodes();

    int enterpriseid = ImportDriver.enterpriseid;
    int createdby = ImportDriver.createdby;
    int lastupdatedby_PC = ImportDriver.lastupdatedby;

    for (int i = 0; i < nod.getLength(); i++) {

      Node nnod = nod.item(i);

      String FilterName = null;
      if (nnod.hasChildNodes()) {
        String a_name = nnod.getNodeName();
        NodeList no = nnod.getChildNodes();
        // The value of every child with content is recorded, taking its first child's value
        // without a type check.
        int type3 = no.item(0).getNodeType();
        String XXML = no.item(0).getNodeValue();
        mapp.put(a_name, XXML);
        String qust = null;

        if (a_name.equals("PARAMETER_SEQ")) {

          parseq = XXML;

        }

        else if (a_name.equals("PARAMETER_NAME")) {

          try {
            log("SELECT metric_id FROM si_metrics_t where metric_name='" + Xml + "'" + " and enterpriseid="
                + enterpriseid + "");
            // For type 0 the source infolet id is looked up first, then the sequence. Both queries
            // share one try, so a failure in the first skips the second and parameter_seq stays 0.
            if (type == 0) {
              PreparedStatement statment = con
                  .prepareStatement("SELECT metric_id FROM si_metrics_t where metric_name=? and enterpriseid=?");
              statment.setString(1, Xml);
              statment.setInt(2, enterpriseid);
              ResultSet ty = statment.executeQuery();
              if (ty.next()) {
                sourcemetric = ty.getInt("metric_id");

              }

              ty.close();
              statment.close();
              log("Hello sourceid=>" + sourcemetric);
              log("SELECT PARAMETER_SEQ FROM si_FILTER_parameters WHERE parameter_name='" + XXML + "'"
                  + " AND FILTER_id=" + FilterId + "");
              statment = con
                  .prepareStatement("SELECT PARAMETER_SEQ FROM si_FILTER_parameters WHERE parameter_name=? AND FILTER_id=?");
              statment.setString(1, XXML);
              statment.setInt(2, FilterId);
              ResultSet seqRs = statment.executeQuery();
              if (seqRs.next()) {
                parameter_seq = seqRs.getInt("PARAMETER_SEQ");
              }

              log("Parameter Seq Retrieve=>" + parameter_seq);
              seqRs.close();
              statment.close();

            } else if (type == 1) {

              log("SELECT parameter_seq FROM si_filter_parameters WHERE parameter_name='" + XXML + "'"
                  + " AND filter_id=" + FilterId + "");
              PreparedStatement statment = con
                  .prepareStatement("SELECT parameter_seq FROM si_filter_parameters WHERE parameter_name=? AND filter_id=?");
              statment.setString(1, XXML);
              statment.setInt(2, FilterId);
              ResultSet seqRs = statment.executeQuery();
              if (seqRs.next()) {
                parameter_seq = seqRs.getInt("parameter_seq");

              }
              seqRs.close();
              statment.close();

              log("Parameter Seq Retrieve=>" + parameter_seq);

            }

          } catch (SQLException sqlex) {

            log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

          } catch (Exception ex) {
            log("EXCEPTION IN EXECUTE=======" + ex);

          }

        } else if (a_name.equals("INPUT_INFOLET")) {

          try {
            PreparedStatement sql = con
                .prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id=?");
            log("SELECT metric_id FROM si_metrics_t WHERE metric_name='" + XXML + "'" + " and enterprise_id="
                + enterpriseid + "");
            sql.setString(1, XXML);
            sql.setInt(2, enterpriseid);
            ResultSet t = sql.executeQuery();
            if (t.next()) {
              inputmetricid = t.getInt("metric_id");

            }
            t.close();
            sql.close();
            log("Parameter Seq Retrieve=>" + inputmetricid);
          } catch (SQLException sqlex) {

            log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

          } catch (Exception ex) {
            log("EXCEPTION IN EXECUTE=======" + ex);

          }

        } else if (a_name.equals("INPUT_INFOLET_COLUMN")) {

          // Depends on INPUT_INFOLET appearing earlier in the element; otherwise inputmetricid is
          // 0 and the column is searched in metric 0.
          try {
            PreparedStatement s1 = con.prepareStatement(
                "SELECT column_sequence FROM si_metric_columns WHERE metric_id=? AND result_column_name=?");

            log("SELECT column_sequence FROM si_metric_columns WHERE metric_id=" + inputmetricid
                + " AND result_column_name='" + XXML + "'");
            s1.setInt(1, inputmetricid);
            s1.setString(2, XXML);
            ResultSet res = s1.executeQuery();
            if (res.next()) {
              inputcolumn = res.getInt("column_sequence");

            }
            res.close();
            s1.close();
            log("Parameter Seq Retrieve=>" + inputcolumn);

          } catch (SQLException sqlex) {

            log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());

          } catch (Exception ex) {
            log("EXCEPTION IN EXECUTE=======" + ex);

          }
        }

      }

    }

    try {

      // type 0 inserts a parameter input, type 1 a filter parameter

      if (type == 0) {

        HashMap Map = null;
        Map = new HashMap();
        Map.put("mode", "INSERT");
        Map.put("metric_id", String.valueOf(MetricId));
        Map.put("column_seq", column);
        // String.valueOf on the PARAMETER_SEQ text gives "null" when that tag was absent.
        Map.put("parameter_seq", String.valueOf(parseq));

        Map.put("input_metric_id", String.valueOf(inputmetricid));
        Map.put("input_column_seq", String.valueOf(inputcolumn));
        Map.put("input_parameter_type", "0");
        // The default entries are put as null values rather than left out of the map.
        Map.put("default_input_metric_id", null);
        Map.put("default_input_column_seq", null);
        Map.put("default_input_parameter_type", "0");
        Map.put("created_by", String.valueOf(createdby));
        Map.put("last_updated_by", String.valueOf(lastupdatedby_PC));

        log("Executing the push infolet parameters");
        CallableStatement stat = SQLHelper.prepareCallableStatement(con, insert_params, insert_paramtypes,
            STORED_PROC_NAME_PARAMETERS, Map, false);
        stat.execute();
        int error_code = stat.getInt(15);
        String error_message = stat.getString(16);
        log("error code no.:" + error_code);

        stat.close();

        if (!(error_code == 0)) {
          con.rollback();
          log("error_alert=======" + error_message);

        }

        else {
          con.commit();
        }

      }

      else if (type == 1) {
        HashMap filterParamMap = null;
        filterParamMap = new HashMap();

        filterParamMap.put("mode", "INSERT");
        filterParamMap.put("metric_id", String.valueOf(MetricId));
        filterParamMap.put("column_seq", column);
        filterParamMap.put("filter_id", String.valueOf(FilterId));

        filterParamMap.put("parameter_seq", String.valueOf(parameter_seq));

        filterParamMap.put("input_metric_id", String.valueOf(inputmetricid));
        filterParamMap.put("input_column_seq", String.valueOf(inputcolumn));
        filterParamMap.put("input_value", null);
        filterParamMap.put("created_by", String.valueOf(createdby));
        filterParamMap.put("last_updated_by", String.valueOf(lastupdatedby_PC));

        log("Executing the push infolet filter parameters(input-default)");

        CallableStatement c = null;

        // InputType 0 (plain input) uses process_input_fp, and 1 (default input) uses
        // process_default_fp.
        if (InputType == 0) {

          c = SQLHelper.prepareCallableStatement(con, inputfilter_params, inputfilter_paramtypes,
              STORED_PROC_NAME_INPUT_FILTERPARAM, filterParamMap, false);

        } else if (InputType == 1) {
          c = SQLHelper.prepareCallableStatement(con, defaultfilter_params, defaultfilter_paramtypes,
              STORED_PROC_NAME_DEFAULT_FILTERPARAM, filterParamMap, false);
        }

        c.execute();
        // Positions 13 and 14 hold error_code and error_message in both filter-parameter name
        // arrays.
        int error_code = c.getInt(13);
        String error_message = c.getString(14);

        log("error code no.:" + error_code);
        c.close();

        if (!(error_code == 0)) {
          con.rollback();
          log("error_alert=======" + error_message);

        }

        else {
          con.commit();
        }

      }

    } catch (SQLException sqlex) {

      log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());
    } catch (Exception ex) {
      log("EXCEPTION IN EXECUTE=======" + ex);
    }
  }

  /**
   * Sets REASSIGNMENT_INFOLET_ID of the imported metric to the id of the infolet named in
   * REASSIGNMENT_INFOLET_NAME. Both names are read from direct children of the root and resolved
   * with ImportDriver.enterpriseid. The returned value is always 0.
   */
  private int processReAssinmentInfoletUpdateDetails(Connection con, Document doc, String enterprisename) {

    Element root = doc.getDocumentElement();
    int UtId = 0;

    int version_no = 0;
    int metric_id = 0;
    int reassignmentMetricId = 0;

    String System_name = "SYSTEMI";

    PreparedStatement pstmt;
    ResultSet result = null;
    int insert_mode = 0;
    int MetricId_In = 0;
    int enterpriseid = ImportDriver.enterpriseid;
    int createdby = ImportDriver.createdby;
    int lastupdatedby_pc = ImportDriver.lastupdatedby;

    log("  ROOT ELEMENT == " + root.getTagName());
    NodeList nodes = root.getChildNodes();
    Node a_child = null;
    boolean found = false;
    HashMap map = new HashMap();
    NodeList properties = null;

    int child = nodes.getLength();
    log("total child=" + child);

    for (int i = 0; i < nodes.getLength(); i++) {

      Node item = nodes.item(i);

      // Field and report containers are skipped; every other direct child with content has its
      // first child's value read without a type check.
      if (item.hasChildNodes() && item.getNodeName().equals("PUSH_INFOLET_FIELDS") == false
          && item.getNodeName().equals("REPORTS") == false) {
        String s = item.getNodeName();

        NodeList nodeList = item.getChildNodes();
        int typeI = nodeList.item(0).getNodeType();

        String xml = nodeList.item(0).getNodeValue();

        // The metric is resolved again here with ImportDriver.enterpriseid rather than through the
        // enterprise name used by getMetricId.
        if (s.equals("METRIC_NAME")) {
          String Metricvalue = xml;

          try {
            PreparedStatement stmt1 = con
                .prepareStatement("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=? and metric_name=?");
            log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=" + enterpriseid + " and metric_name='" + xml
                + "'");
            stmt1.setInt(1, enterpriseid);
            stmt1.setString(2, xml);
            ResultSet r = stmt1.executeQuery();
            if (r.next()) {
              metric_id = r.getInt("metric_id");

            }
            r.close();
            stmt1.close();

          } catch (SQLException sqlex) {

            log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());
          } catch (Exception ex) {
            log("EXCEPTION IN EXECUTE=======" + ex);
          }

        }

        else if (s.equals("VERSION_NUMBER")) {
          String version = xml;

        }

        else if (s.equals("REASSIGNMENT_INFOLET_NAME")) {

          try {
            PreparedStatement statm = con
                .prepareStatement("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=? and metric_name=?");
            log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=" + enterpriseid + " and metric_name='" + xml
                + "'");
            statm.setInt(1, enterpriseid);
            statm.setString(2, xml);
            ResultSet res = statm.executeQuery();
            if (res.next()) {
              reassignmentMetricId = res.getInt("metric_id");
            }

            res.close();
            statm.close();

          } catch (SQLException sqlex) {

            log("SQL EXCEPTION IN EXECUTE=======" + sqlex.toString());
          } catch (Exception ex) {
            log("EXCEPTION IN EXECUTE=======" + ex);
          }

        }

        map.put(s, xml);

      }

    }

    insert_mode = 0;
    try {

      // The two ids are ints concatenated into the statement. Unresolved names leave 0: an unknown
      // reassignment name sets the column to 0, and an unknown metric makes the update target
      // metric_id 0.
      java.sql.Statement s = con.createStatement();

      String main_query = "update si_metrics_t set REASSIGNMENT_INFOLET_ID=" + reassignmentMetricId + " where metric_id="
          + metric_id;

      log("update si_metrics_t set REASSIGNMENT_INFOLET_ID=" + reassignmentMetricId + " where metric_id=" + metric_id);

      // No commit or rollback is issued here. Whether the update persists depends on the
      // connection's auto-commit setting or a later commit on the same connection.
      s.executeUpdate(main_query);
      log(main_query);
      s.close();

    } catch (SQLException se) {
      log("SQL EXCEPTION IN EXECUTE=======" + se.toString());
    } catch (Exception e) {
      log("EXCEPTION IN EXECUTE=======" + e);
    }

    return insert_mode;
  }

  /**
   * All messages in this class go through ImportDriver.log.
   */
  private static void log(String message) {
    ImportDriver.log(message);
  }

}
