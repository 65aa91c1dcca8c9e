/*
 * Builds the document search results page by reading search options from the request, querying
 * document rows, and turning each row into a map of template values. producePageData is the entry
 * point. It builds an SQL clause from the options and either lists rows straight from the database
 * through getDocListFromDB and getMapFromResultSet, or first narrows them by a word. Word searches
 * fetch a candidate list with getDocList, filter it by content, metadata or annotations, then
 * splice an extra clause in before the query's " order by" and run it again. Paging state lives in
 * the scroller field, which is asked once per row whether the row belongs on the current page.
 * Change links are attached afterwards by applyChangeLinks, which pairs rows returned by a
 * database function with the maps by position.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DocContentSearchAdapter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.docviewer.DocLocation;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.client.util.DocumentPluginManager;
import com.fendatix.systemi.constant.DMSConstants;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.exception.ViewerAdapterException;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.systemi.util.StringDelimiter;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.Userroledefine;

import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search results form processor. Most helpers are static and take the form processor, scroller and
 * connection as arguments, so they act only on state that is passed in rather than on this
 * instance's fields.
 */
public class Docsearch extends BaseFormProcessor implements
		DMSConstants {

	/** Key used in Hashmap to put the attachment type (file extension). */
	public static final String ATT_TYPE = "att_type";

	/** Class id used for logging and connection lookup. */
	static final String CLASS_ID = "Docsearch";

	/** Key used in Hashmap to indicate if this attachment can be viewed. */
	final static String CAN_VIEW = "can_view";

	/** Key used in Hashmap to indicate if this attachment cannot be viewed. */
	final static String CANNOT_VIEW = "cannot_view";

	/** Key used in Hashmap to indicate if this attachment can be downloaded. */
	final static String CAN_DOWNLOAD = "can_download";

	/** Key used in Hashmap to indicate if this attachment cannot be downloaded. */
	final static String CANNOT_DOWNLOAD = "cannot_download";

	final static String CHECKED = "checked";

	/** Constant to put list of documents fetched from database to session. */
	final static String DOC_LIST = "doc_list";

	/** Key used in HashMap to put document name */
	final static String DOC_NAME = "doc_name";

	/** Key used in HashMap to put the encoded document attachment. */
	final static String DOC_STR = "doc_str";

	public final static String DOC_STR_N = "doc_str_n";

	/** Constant, used to put url of download link to document. */
	final static String DOWNLOAD_URL = "download_url";

	/** Number displayed for each document in the search results. */
	final static String DOCUM_NUM = "docum_num";

	final static String IS_DOC_MANAGER = "is_doc_manager";

	final static String ALL_VERSIONS = "all_versions";

	final static String ITEM = "item";

	/** Key for the comparable last update date in the document map. */
	final static String LAST_UPDATE_DATE_CMP = "last_update_date_cmp";

	/** Constant used to put sql.Date values for doc last update date to hashmap */
	final static String LAST_UPDATE_DATE_SQL = "last_update_date_sql";

	final static String MONTH_F = "month_f";

	final static String MONTH_T = "month_t";

	final static String DAY_F = "day_f";

	final static String DAY_T = "day_t";

	final static String YEAR_F = "year_f";

	final static String YEAR_T = "year_t";

	/** Key used in Hashmap to put document number */
	final static String NUM = "num";

	final static String STATUS = "status";

	final static String YES = "yes";

	public final static String NO = "no";

	/** Constant, used to indicate presence of attached document. */
	public final static String HAS_ATTACHMENT = "has_attachment";

	/** Status value for terminated documents. */
	final static String ST_TERMIN = "trm";
	/** CONSTANT - doc status for 'Ready For Production' */
	public final static String ST_READYFORPROD = "Ready For Production";
	/** CONSTANT - doc status for 'Production' */
	public final static String ST_PROD = "Production";
	/** CONSTANT - doc status for 'In Process' */
	public final static String ST_INPROCESS = "In Process";
	/** CONSTANT - doc status for 'Obsolete' */
	public final static String ST_OBSOLETE = "Obsolete";

	/** Procedure name for the document search query. */
	public static final String procName = "si_edms_sv.process_doc_search_query";

	/** Request parameter carrying the selected result id. */
	final static String RESULT_ID = "result_id";

	final static String SAVE_SEARCH = "savesearch";

	final static String SAVE_SEARCH_CHECKED = "savesearch_checked";

	final static String SEARCH = "search";

	/** Search option for performing annotations query. */
	final static String SEARCH_ANNOT = "search_annot";

	/** Constants decides search as exact mode */
	final static int SEARCH_EXACT = 0;

	/** Constants decides search as StartsWith mode */
	final static int SEARCH_STARTSWITH = 1;

	/** Constants decides search as EndsWith mode */
	final static int SEARCH_ENDSWITH = 2;

	/** Constants decides search as SubStr mode */
	final static int SEARCH_SUBSTR = 3;

	/** Request parameter for the search word. */
	final static String SEARCH_WORD = "searchword";

	/** Request parameter for the search word in annotations. */
	final static String SEARCH_WORD_IN_ANNOT = "search_wordinannot";

	final static String VALUE = "value";

	/** Returned when no document satisfies the search. */
	public static final String NO_MATCHING_DOCS = "no_matching_docs";

	/**
	 * Paging state for this processor. producePageData sets its page on every request, and the row
	 * loops ask it per row whether that row is shown.
	 */
	ScrollHelper scroller;

	/**
	 * The wrapper is turned off and one ScrollHelper is created per processor instance, so later
	 * requests reuse it with the page reset in producePageData.
	 */
	public Docsearch() {
		super();
		setUseWrapper(false);
		scroller = new ScrollHelper(10, 5);
	}

	/**
	 * Orders document maps by the java.sql.Date stored under LAST_UPDATE_DATE_SQL. The order is
	 * ascending unless the order string is exactly "desc". Both maps must hold a non-null date
	 * under that key, or the cast or the after call fails.
	 */
	static class DateSorter implements Comparator {

		String order = "";

		DateSorter(String order) {
			this.order = order;
		}

		public int compare(Object o1, Object o2) {
			java.sql.Date d1 = (java.sql.Date) ((HashMap) o1).get(LAST_UPDATE_DATE_SQL);
			java.sql.Date d2 = (java.sql.Date) ((HashMap) o2).get(LAST_UPDATE_DATE_SQL);
			// For any order other than "desc", an earlier date returns -1 and sorts first. With
			// "desc" the signs are swapped, so the later date sorts first. Equal dates return 0 in
			// both modes.
			if (!order.equals("desc")) {
				if (d1.after(d2)) {
					return 1;
				} else if (d1.before(d2)) {
					return -1;
				}
				return 0;
			} else {
				if (d1.after(d2)) {
					return -1;
				} else if (d1.before(d2)) {
					return 1;
				}
				return 0;
			}
		}
	}

	public HashMap producePageData() {
		// Session data is cleared first, so no key from a previous search survives into this page;
		// every key is put again below.
		HashMap m = getSessionData();
		m.clear();

		// A non-empty page parameter lets the scroller read the page from the request. Otherwise a
		// new search starts on page 1.
		if (getStringParameterValue("page") != null
				&& !getStringParameterValue("page").equals("")) {
			scroller.setPage(req);
		} else {
			scroller.setPage(1);
		}

		Connection con = null;
		try {
			// The connection is borrowed here and given back in the finally block, whether the
			// search succeeds or throws.
			con = getDefaultConnection(Docsearch.CLASS_ID, false);
			// ----------- BUILD SEARCH CRITERIA -----------------------
			String userId = getSession().getValue("userid").toString();
			// The manage-documents responsibility is checked on the same connection and passed
			// into the options together with the shared scroller. buildSearchOptions must run
			// before prepareSQLSearchClause or searchWordIn are used.
			DocSearchOptions searchOptions = new DocSearchOptions(
					this,
					ResponsibilitiesHelper.hasResp(con, userId,
							ResponsibilitiesHelper.MANAGE_DOCUMENTS, this),
					false, scroller);
			searchOptions.buildSearchOptions();
			Logger.info(Docsearch.CLASS_ID, "search options chosen: "
					+ searchOptions, null);
			// get controller object
			Dispatcher d = (Dispatcher) servlet;
			Controller controller = d.getController();

			// Determine if a viewer is configured.
			ViewerAdapter adapter = null;
			// The adapter stays null when no Document Plugin Manager component is registered.
			// getMapFromResultSet then writes plain escaped viewer arguments instead of adapter
			// HTML.
			if (Controller.getComponent("Document Plugin Manager") != null) {
				DocumentPluginManager dpm = (DocumentPluginManager) Controller
						.getComponent("Document Plugin Manager");
				if (dpm != null) {
					adapter = dpm.getInstance();
				}
			}
			Logger.info(Docsearch.CLASS_ID, "viewer configured: " + adapter,
					null);

			List docList = new ArrayList();

			// ------- TRIGGER CONTENT SEARCH ----------------------------
			// Check if any content search is requested.
			String word = trimTextToSearch(searchOptions.searchWord);

			if (word == null || word.trim().length() <= 0) {// NO CONTENT
															// SEARCH. JUST GET
															// FROM DB
				Logger.info(Docsearch.CLASS_ID,
						"Content search not chosen. Returning docs from DB.",
						null);
				// Without a search word, the options' SQL clause is run as it is and paged row by
				// row.
				docList = getDocListFromDB(
						con,
						searchOptions.prepareSQLSearchClause(), scroller, this,
						adapter, userId);
			} else { // CONTENT SEARCH IS REQUIRED
				// Check if search is to be done in 'Documents'
				if (searchOptions.searchWordIn[1] > -1) {
					Logger.info(Docsearch.CLASS_ID, "Searching for '" + word
							+ "' in Documents..", null);
					DocRepository docRep;
					// The repository component is looked up by the name in the REPOSITORY_MANAGER
					// private property, defaulting to "File Doc Repository".
					docRep = (DocRepository) Controller
							.getComponent(controller.getPrivateProperties()
									.getProperty("REPOSITORY_MANAGER",
											"File Doc Repository"));
					Logger.info(Docsearch.CLASS_ID,
							"doc repository configured: " + docRep, null);
					DocContentSearchAdapter docSearchAdapter = null;
					// A registered content search component is preferred. Otherwise
					// SimpleContentSearchAdapterImpl is created by reflection, and any reflection
					// failure reaches the catch below.
					if (Controller.getComponent("Doc Content Search Adapter") != null) {
						docSearchAdapter = (DocContentSearchAdapter) Controller
								.getComponent("Doc Content Search Adapter");
						Logger.info(Docsearch.CLASS_ID,
								"doc search adapter configured: "
										+ docSearchAdapter, null);
					} else {
						docSearchAdapter = (DocContentSearchAdapter) Class
								.forName(
										"com.fendatix.systemi.client.util.SimpleContentSearchAdapterImpl")
								.newInstance();
						Logger.info(Docsearch.CLASS_ID,
								"Using default doc search adapter:"
										+ docSearchAdapter, null);
					}
					// The final list to display.
					docList = docSearchAdapter.search(word,
							docRep, searchOptions,
							con, scroller, this, adapter);
				}
				// Check if search is to be done in 'Metadata'
				if (searchOptions.searchWordIn[0] > -1) {
					Logger.info(Docsearch.CLASS_ID, "Searching for '" + word
							+ "' in Metadata..", null);
					// The metadata and annotation branches call the same method, and that method
					// checks the annotations slot before the metadata slot to choose its filter.
					docList = getDocsListAfterContentSearch(searchOptions, con,
							word, adapter, userId);
				}
				// Check if search is to be done in 'Annotations'
				if (searchOptions.searchWordIn[2] > -1) {
					Logger.info(Docsearch.CLASS_ID, "Searching for '" + word
							+ "' in Annotations..", null);
					docList = getDocsListAfterContentSearch(searchOptions, con,
							word, adapter, userId);
				}
			}
			m.put(DOC_LIST, docList);
			Logger.debug(Docsearch.CLASS_ID,
					"scroll params:" + getScrollExtraParams(), null);
			m.put("page", "" + scroller.getPage());
			// The extra parameters are passed to the scroller so its page links repeat the same
			// search criteria.
			scroller.apply(m, getScrollExtraParams());
			m.put("sessionid", getSession().getId());
		} catch (Exception e) {
			Logger.error(Docsearch.CLASS_ID, "exc:" + e, e);
		} finally {
			if (con != null) {
				returnConnection(con);
			}
		}

		// State is copied back even after a failure, so the template always receives it.
		m.put("state", getStringParameterValue("state", "", 0));
		return m;
	}

	public static List getDocListFromDB(Connection con, String query,
			ScrollHelper scroller, BaseFormProcessor formProcessor,
			ViewerAdapter adapter) {
		// Same as the six-argument form, with the user id taken from the session attribute
		// "userid".
		return getDocListFromDB(con, query, scroller, formProcessor, adapter,
				formProcessor.getSession().getValue("userid").toString());
	}

	public static List getDocListFromDB(Connection con, String query,
			ScrollHelper scroller, BaseFormProcessor formProcessor,
			ViewerAdapter adapter, String userId) {
		Statement st = null;
		ResultSet rs = null;
		List docList = new ArrayList();

		// The rights lookup is read once per call and reused for every row's access right.
		ArrayList accessRights = Userroledefine.getRightsLookup(con);

		try {
			// A scroll-insensitive, read-only statement is used. Every row of the result is still
			// read in order by the loop below.
			st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			long time = System.currentTimeMillis();
			Logger.debug(Docsearch.CLASS_ID, "Executing doc search query: "
					+ query, null);
			rs = st.executeQuery(query);
			Logger.debug(Docsearch.CLASS_ID, "Time taken to query FINAL doc list:"
					+ (System.currentTimeMillis() - time) + " millisecs", null);
			// The history URL pattern is fetched once and then formatted with each document name
			// in getMapFromResultSet.
			String historyUrl = SQLHelper.executeQuery(con,
					"select Ms_Dms_get_history_url from dual", 1, "");
			// The presence of my_production_docs, with any value, switches on change links for
			// this result list.
			boolean myProductionChangeLinks = formProcessor
					.getStringParameterValue("my_production_docs", null, 0) != null;
			int docNumber = 0;
			StringBuffer instanceIds = new StringBuffer();
			// The row colour state is reset so triggerRowColor starts from the same point on every
			// page.
			formProcessor.setDarkRowColor(false);
			while (rs.next()) {
				docNumber++;
				// docNumber counts every row, including rows the scroller skips, so it stays the
				// absolute position in the result. Example: the 23rd row is passed as 22, and
				// getMapFromResultSet shows it as "23".
				if (scroller.next()) {
					docList.add(getMapFromResultSet(scroller, formProcessor,
							adapter, userId, rs, accessRights,
							myProductionChangeLinks, docNumber - 1, instanceIds,
							historyUrl));
				}
			}
			// Change links need the instance ids collected in the same order as docList, which is
			// why they are added only after the loop ends.
			if (myProductionChangeLinks) {
				applyChangeLinks(con, docList, userId, instanceIds.toString());
			}
		} catch (SQLException e) {
			// On an SQL or other error the rows mapped so far are still returned.
			Logger.error(Docsearch.CLASS_ID,
					"getDocListFromDB- SQLxception... ", e);
		} catch (Exception e) {
			Logger.error(Docsearch.CLASS_ID, "getDocListFromDB- Exception... ",
					e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
		return docList;
	}

	private static Map getMapFromResultSet(final ScrollHelper scroller,
			final BaseFormProcessor formProcessor, final ViewerAdapter adapter,
			final String userId, final ResultSet rs,
			final List accessRights, final boolean myProductionChangeLinks,
			final int docNumber, final StringBuffer instanceIds,
			final String historyUrlPattern) throws SQLException {
		// The initial capacity of 1 only sizes the first allocation; the map grows as keys are
		// added.
		final Map docHashMap = new HashMap(1);
		// The numeric access right is stored as a decimal string and parsed back to an int for the
		// viewer and download checks.
		final String accessRight = String.valueOf(DocUserRoles.getUserAccessRights(
				accessRights, rs.getString("rights")));
		final String proInstId = rs.getString("process_instance_id");
		final String infStr = rs.getString("instance_id");
		final String auth = rs.getString("document_author");
		final String lastUpdateDate = rs.getString("creation_date");
		final String attachment = rs.getString("attachment");
		final String versionNumber = rs.getString("version_number");
		final String documentState = rs.getString("document_status");
		final String documentName = rs.getString("document_name");
		// MessageFormat puts the document name in place of argument {0} of the pattern, so the
		// history link differs per row.
		docHashMap.put("historyurl", MessageFormat.format(historyUrlPattern,
				documentName));
		// The ids are joined with commas in the same order as the maps are appended to the
		// caller's list. For three rows with ids 101, 102 and 103 the buffer ends as
		// "101,102,103". applyChangeLinks depends on this order.
		if (instanceIds.length() == 0) {
			instanceIds.append(infStr);
		} else {
			instanceIds.append("," + infStr);
		}
		docHashMap.put("process_instance_id", proInstId);
		docHashMap.put("infolet_instance_id", infStr);
		docHashMap.put("author", auth);
		docHashMap.put("last_update_date", lastUpdateDate);
		// Attachment-derived keys are merged here, including a document_id that is replaced
		// further down by the id parsed through DocLocation.
		docHashMap.putAll(getDocumentInfo(attachment));
		docHashMap.put("version_number", versionNumber);
		docHashMap.put("document_state", documentState);
		docHashMap.put("document_name", documentName);
		docHashMap.put("document_name_esc", EscapeHelper
				.rolloverString(documentName));
		if (documentName != null) {
			// Length is measured on the trimmed name but cut from the raw one. A 40-character name
			// becomes its first 27 characters plus "...", 30 characters in all. A name of 28
			// characters or fewer is shown trimmed.
			if (documentName.trim().length() > 28) {
				docHashMap
						.put("trunc_document_name", documentName.substring(0, 27) + "...");
			} else {
				docHashMap.put("trunc_document_name", documentName.trim());
			}
		}

		if (auth != null) {
			// Authors longer than 12 characters after trimming are cut to 11 characters plus
			// "...".
			if (auth.trim().length() > 12) {
				docHashMap
						.put("trunc_author", auth.substring(0, 11) + "...");
			} else {
				docHashMap.put("trunc_author", auth.trim());
			}
		}

		try {
			DocLocation docLocation = new DocLocation(attachment);
			docLocation.parse();
			docHashMap.put("document_id", docLocation.getDocId());
			// Without a viewer adapter, the viewer arguments are an empty first argument and the
			// escaped attachment string wrapped in escape(...).
			if (adapter == null) {
				docHashMap.put(".viewer_args", "'',escape('"
						+ EscapeHelper.rolloverString(docLocation
								.getDocAttachString()) + "')");
			} else {
				// The adapter path parses the access right, process instance id and instance id as
				// numbers. A NumberFormatException from a non-numeric value is not caught by the
				// handler below and leaves this method.
				docHashMap.put(".viewer_args", adapter.getHtml(new DocAccess(Integer
								.parseInt(accessRight), -1L, Long
								.parseLong(proInstId), Long.parseLong(infStr),
								0L, docLocation), Controller
								.getProperties().getProperty("SERVLET_URL"),
						formProcessor.getSession().getId(), Integer
								.valueOf(userId)));
			}
			docHashMap.put("access_rights", accessRight);
			// The map is stored under CAN_VIEW as its own value, as a marker that the row has an
			// attachment. Rows without one get an empty map under CANNOT_VIEW instead.
			if (docHashMap.get(HAS_ATTACHMENT) != null
					&& ((String) docHashMap
							.get(HAS_ATTACHMENT))
							.equals(YES)) {
				docHashMap.put(Docsearch.CAN_VIEW, docHashMap);
			} else {
				docHashMap.put(Docsearch.CANNOT_VIEW, new HashMap());
			}

			// Generate url string for download link.
			if (attachment != null
					&& DocUserRoles.canDownloadDocFlag(Integer
							.parseInt(accessRight))) {
				Logger.debug(Docsearch.CLASS_ID, "Can  Download::", null);
				HashMap docStringMap = new HashMap();
				docStringMap.put(Docsearch.DOWNLOAD_URL, HttpUtils
						.urlEncode(attachment));
				docHashMap.put(Docsearch.CAN_DOWNLOAD, docStringMap);
			} else {
				Logger.debug(Docsearch.CLASS_ID, "Can not Download::", null);
				docHashMap.put(Docsearch.CANNOT_DOWNLOAD, docHashMap);
			}
		} catch (ViewerAdapterException vae) {
			Logger.error(Docsearch.CLASS_ID, "exception occured:", vae);
		}

		// "Terminated" is mapped to the short status "trm". The four other known states map to
		// themselves, and any other state leaves STATUS unset.
		if (docHashMap.get("document_state") != null) {
			if (((String) docHashMap.get("document_state"))
					.equals("Terminated")) {
				docHashMap.put(Docsearch.STATUS, Docsearch.ST_TERMIN);
			} else if (((String) docHashMap.get("document_state"))
					.equals(Docsearch.ST_READYFORPROD)) {
				docHashMap.put(Docsearch.STATUS, Docsearch.ST_READYFORPROD);
			} else if (((String) docHashMap.get("document_state"))
					.equals(Docsearch.ST_PROD)) {
				docHashMap.put(Docsearch.STATUS, Docsearch.ST_PROD);
			} else if (((String) docHashMap.get("document_state"))
					.equals(Docsearch.ST_OBSOLETE)) {
				docHashMap.put(Docsearch.STATUS, Docsearch.ST_OBSOLETE);
			} else if (((String) docHashMap.get("document_state"))
					.equals(Docsearch.ST_INPROCESS)) {
				docHashMap.put(Docsearch.STATUS, Docsearch.ST_INPROCESS);
			}
		}
		docHashMap.put("page", String.valueOf(scroller.getPage()));
		formProcessor.triggerRowColor((HashMap) docHashMap);
		// docNumber arrives zero-based, so the displayed number adds one.
		docHashMap.put(DOCUM_NUM, (docNumber + 1) + "");
		// Without change-link mode every row is marked as having no change link. In that mode
		// applyChangeLinks sets either chlink or no_change_link later.
		if (!myProductionChangeLinks) {
			docHashMap.put("no_change_link", docHashMap);
		}
		return docHashMap;
	}

	/**
	 * SneakyThrows lets checked exceptions from SQLHelper and the handlers leave this method
	 * undeclared.
	 */
	@SneakyThrows
	public static List getDocsListFromDBAfterWordSearch(final Connection con,
			String query, final List matchingDocs, final ScrollHelper scroller,
			final BaseFormProcessor formProcessor, final ViewerAdapter viewer) {
		final List docsList = new ArrayList();

		// Execute the query.
		SQLHelper.executeQuery(con, query, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				String temp = "";
				while (rs.next()) {
					temp = rs.getString("attachment");
					if (temp != null && temp.indexOf("#ms_attach_delimiter#") != -1) {
						// The document id is the second token after splitting on the delimiter,
						// cut at the first '?'. Example: "plan.pdf#ms_attach_delimiter#4711?v=2"
						// gives "4711". An attachment without the delimiter is
						// skipped.
						temp = temp.split("#ms_attach_delimiter#")[1];
						int endIndex = -1;
						if ((endIndex = temp.indexOf('?')) != -1) {
							temp = temp.substring(0, endIndex);
						}
						if (matchingDocs.contains(temp)) {
							// means this doc satisfies search also
							docsList.add(temp);
						}
					}
				}
			}
		});

		ArrayList accessRights = Userroledefine.getRightsLookup(con);
		String historyUrl = SQLHelper.executeQuery(con,
				"select Ms_Dms_get_history_url from dual", 1, "");

		// Paging is applied to the matched ids, not to rows. Only ids the scroller accepts go into
		// the clause, so the second query returns just the current page.
		List pageDocs = new ArrayList();
		for (int i = 0; i < docsList.size(); i++) {
			if (scroller.next()) {
				pageDocs.add(docsList.get(i));
			}
		}
		String docClause = buildSearchClauseWithDocIDs(pageDocs);
		String orderBy = "";
		// A non-empty query must contain " order by". The clause is inserted before it: "... where
		// x=1 order by name" becomes "... where x=1 and (...) order by name".
		if (!query.equals("") && query != null) {
			orderBy = query.substring(query.indexOf(" order by"), query
					.length());
			query = query.substring(0, query.indexOf(" order by"));
		}
		// An empty page yields the NO_MATCHING_DOCS sentinel, and an empty list is returned before
		// the second query runs.
		if (docClause.equals(NO_MATCHING_DOCS)) {
			return new ArrayList();
		}
		query += docClause + orderBy;
		// The same list object is cleared and reused to hold the row maps built from the second
		// query.
		docsList.clear();
		Logger.debug(Docsearch.CLASS_ID,
				"final doc search query with word search filtered docs:"
						+ query, null);
		final boolean myProductionChangeLinks = formProcessor
				.getStringParameterValue("my_production_docs", null, 0) != null;
		final StringBuffer instanceIds = new StringBuffer();
		// Now get the docs and their data for this clause.
		SQLHelper.executeQuery(con, query, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				// docNumber restarts at 0 for this query, so numbering here counts from the top of
				// the page rather than from the whole result.
				int docNumber = 0;
				while (rs.next()) {
					docsList.add(getMapFromResultSet(scroller,
							formProcessor, viewer, formProcessor.getSession()
									.getValue("userid").toString(), rs, accessRights,
							myProductionChangeLinks, docNumber, instanceIds,
							historyUrl));
					docNumber++;
				}
			}
		});
		// Change links use the instance ids collected from the second query, in the same order as
		// docsList.
		if (myProductionChangeLinks) {
			applyChangeLinks(con, docsList,
					formProcessor.getSession().getValue("userid").toString(),
					instanceIds.toString());
		}
		return docsList;
	}

	@SneakyThrows
	static void applyChangeLinks(final Connection con, final List docsList,
			final String userId, String instanceIds) {
		// The function is called with the user id and the comma-separated instance ids.
		// TABLE(CAST(... AS rec_type)) turns its collection result into rows read through
		// COLUMN_VALUE.
		String changesUrlQuery = "SELECT COLUMN_VALUE FROM TABLE(CAST( Ms_Dms_Get_Change_Url_Rf("
				+ "?,?) AS rec_type))";
		Logger.debug(Docsearch.CLASS_ID,
				"query to get change links: " + changesUrlQuery + " userId="
						+ userId + " instanceIds=" + instanceIds, null);
		ResultHandler changeLinkHandler = new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				int iter = 0;
				while (rs.next()) {
					String changeUrl = rs.getString(1);
					Logger.debug(Docsearch.CLASS_ID, "val ->"
							+ rs.getString(1), null);
					// The i-th returned row is applied to the i-th document map. This requires the
					// function to return rows in the same order as the ids and no more rows than
					// there are maps; an extra row throws IndexOutOfBoundsException.
					Map docMap = (HashMap) docsList.get(iter);
					// A null or blank URL marks the document with no_change_link instead of a
					// chlink map.
					if (changeUrl != null && changeUrl.trim().length() > 0) {
						HashMap changeUrlMap = new HashMap();
						changeUrlMap.put(".change_link", changeUrl);
						docMap.put("chlink", changeUrlMap);
					} else {
						docMap.put("no_change_link", docMap);
					}
					iter++;
				}
			}
		};
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Statement and result set are closed in finally. SQL errors propagate to the caller
		// through SneakyThrows.
		try {
			ps = con.prepareStatement(changesUrlQuery);
			ps.setString(1, userId);
			ps.setString(2, instanceIds);
			rs = ps.executeQuery();
			changeLinkHandler.handle(rs);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
	}

	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value can sit inside an SQL string literal, for example
		// O'Brien becomes O''Brien. Null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	public static String makeChangeLink(Connection con, Map docMap, String oldVersionList) {
		String changeLink = "";
		String url = "" + "action_type=UpVersion Document" + "^document_name="
				+ String.valueOf(docMap.get("document_name")).replaceAll("'", "''")
				+ "^category=" + docMap.get("category") + "^sub_category1="
				+ docMap.get("sub_category1") + "^sub_category2="
				+ docMap.get("sub_category2") + "^sub_category3="
				+ docMap.get("sub_category3") + "^sub_category4="
				+ docMap.get("sub_category4") + "^lifecycle_name="
				+ docMap.get("approval_process_name") + "^version_number="
				+ docMap.get("version_number") + "^document_number="
				+ docMap.get("document_number") + "^document_creator="
				+ docMap.get("author") + "^purpose=" + docMap.get("purpose")
				+ "^description=" + docMap.get("description") + "^keywords="
				+ docMap.get("keywords") + "^default_user_list="
				+ docMap.get("user_list") + "^user_list=" + oldVersionList
				+ "^review_schedule_days=" + docMap.get("review_schedule_days")
				+ "^effective_date=" + docMap.get("effective_date")
				+ "^document_state=" + docMap.get("document_state")
				+ "^inFlag=DocSearch";
		Logger.debug(Docsearch.CLASS_ID, "url::::::" + url, null);
		try {
			Logger.debug(Docsearch.CLASS_ID, "Exec query for Change Link.. ", null);
			if (changeLink == null || changeLink.equals("")
					|| changeLink.equalsIgnoreCase("null")) {
				changeLink = "";
			}
			Logger.debug(Docsearch.CLASS_ID, "Change Link:::::::" + changeLink, null);
		} catch (Exception e) {
			Logger.error(Docsearch.CLASS_ID,
					"Exception in SI_DMS_SV.Ms_Dms_Get_Change_Url :::::"
							+ e.getMessage(), e);
		}
		return changeLink;
	}

	static HashMap getDocumentInfo(String docStr) {
		HashMap docHashMap = new HashMap();
		// A null or empty attachment string gives an empty map, so has_attachment is absent and
		// getMapFromResultSet treats the row as not viewable.
		if (docStr != null && !docStr.equals("")) {
			// The raw attachment string is stored URL-encoded under DOC_STR in every non-empty
			// case.
			docHashMap.put(Docsearch.DOC_STR, HttpUtils.urlEncode(docStr));
			// The literal "N/A" means no attachment. Only doc_str and has_attachment=no are set.
			if (docStr.equals("N/A")) {
				docHashMap.put(HAS_ATTACHMENT, NO);
			} else if (docStr.indexOf("#ms_attach_delimiter#") != -1) {
				// Attachment stored in the new file repository
				Logger.debug(Docsearch.CLASS_ID, "is new doc repository: yes", null);
				// The new repository format is the actual file name and the document id joined by
				// the delimiter. For "plan.pdf#ms_attach_delimiter#4711", act_name is "plan.pdf",
				// the id is "4711" and .relative_path is "4711DOC".
				StringDelimiter delim = new StringDelimiter(docStr,
						"#ms_attach_delimiter#");
				String act_name = delim.nextToken();
				Logger.debug(Docsearch.CLASS_ID, "actual name:" + act_name, null);
				String path = delim.nextToken();
				Logger.debug(Docsearch.CLASS_ID, "file name:" + path, null);
				docHashMap.put("document_id", path);
				docHashMap.put(".relative_path", path
						+ "DOC");
				// Single quotes in the actual name are replaced with backquotes before display.
				docHashMap.put("actual_fname", act_name.trim().replace(
						'\'', '`'));
				// shortened name for display
				if (act_name.trim().length() > 10) {
					docHashMap.put("trunc_actual_fname", act_name
							.substring(0, 9)
							+ "...");
				} else {
					docHashMap.put("trunc_actual_fname", act_name.trim());
				}
				docHashMap.put("real_name", path);
				// ATT_TYPE starts as an empty map and is replaced by the extension string only
				// when the name contains a dot.
				docHashMap.put(ATT_TYPE, new HashMap());// in a case there
														// will be no matchings
				// determine the type of attachment from its extension
				int j = -1;
				// The extension starts at the last dot, so "plan.v2.pdf" gives ".pdf". The
				// extension is also stored as a key holding an empty map.
				if ((j = act_name.lastIndexOf(".")) != -1) {
					docHashMap.put(ATT_TYPE, act_name.substring(j, act_name
							.length()));
					docHashMap.put(act_name.substring(j, act_name.length()),
							new HashMap());// this is for
											// matching
				}
				docHashMap.put("is_new_doc_repository", YES);
				docHashMap.put(HAS_ATTACHMENT, YES);
			} else {
				docHashMap.put(HAS_ATTACHMENT, YES);
				Logger.debug(Docsearch.CLASS_ID, "_docStr to be tokenized:"
						+ docStr, null);
				String dir = "";
				String fName = "";
				String act_name = "";
				// comma separated: directory, file name, actual name
				int ind1 = docStr.indexOf(",");
				int ind2 = docStr.indexOf(",", ind1 + 1);
				// With fewer than two commas all three parts stay empty, so document_id becomes
				// "/" and no extension key is added.
				if (ind1 != -1 && ind2 != -1) {
					dir = docStr.substring(0, ind1);
					fName = docStr.substring(ind1 + 1, ind2);
					act_name = docStr.substring(ind2 + 1, docStr.length());
				}
				String fId = dir + '/' + fName;
				Logger.debug(Docsearch.CLASS_ID, "put doc id to map:" + fId, null);
				docHashMap.put(".relative_path", dir + '/' + fName);
				docHashMap.put("document_id", fId);
				docHashMap.put("actual_fname", act_name.trim()
						.replace('\'', '`'));
				// shortened name for display
				if (act_name.trim().length() > 10) {
					docHashMap.put("trunc_actual_fname", act_name
							.substring(0, 9)
							+ "...");
				} else {
					docHashMap.put("trunc_actual_fname", act_name.trim());
				}
				docHashMap.put("directory", dir);
				docHashMap.put("real_name", fName);
				docHashMap.put(ATT_TYPE, new HashMap());// in a case there
														// will be no matchings
				int j = -1;
				if ((j = act_name.lastIndexOf(".")) != -1) {
					docHashMap.put(ATT_TYPE, act_name.substring(j, act_name
							.length()));
					docHashMap.put(act_name.substring(j, act_name.length()),
							new HashMap());// this is for
											// matching
				}
				docHashMap.put("is_new_doc_repository", NO);
				docHashMap.put(HAS_ATTACHMENT, YES);
				Logger.debug(Docsearch.CLASS_ID, "fileName" + fName, null);
				Logger.debug(Docsearch.CLASS_ID, "docId" + fId, null);
			}
		}
		return docHashMap;
	}

	static Map getListElementForDocId(String docId, List list) {
		// Returns the first map whose document_id equals docId, or null. Maps without a
		// document_id are skipped.
		Logger.debug(Docsearch.CLASS_ID, "SEARCH IN LIST FOR:" + docId, null);
		Logger.debug(Docsearch.CLASS_ID, "list size :" + list.size(), null);

		HashMap hm = null;
		for (int iter = 0; iter < list.size(); iter++) {
			hm = (HashMap) list.get(iter);

			if (hm.get("document_id") != null) {
				if (((String) hm.get("document_id")).equals(docId)) {
					return hm;
				}
			}
		}
		return null;
	}

	static Map getListElementForDocIdAndVers(final String docId, final List list,
			final String vers) {

		// Returns the first map matching both document_id and version_number, or null. Maps
		// missing either value never match.
		Logger.debug(Docsearch.CLASS_ID, "search in list for docid:" + docId
				+ " and vers:" + vers, null);
		Logger.debug(Docsearch.CLASS_ID, "list size :" + list.size(), null);

		HashMap hm = null;
		for (int iter = 0; iter < list.size(); iter++) {
			hm = (HashMap) list.get(iter);

			if (hm.get("document_id") != null) {
				if (((String) hm.get("document_id")).equals(docId)) {
					if (hm.get("version_number") != null) {
						if (((String) hm.get("version_number")).equals(vers)) {
							return hm;
						}
					}
				}
			}
		}
		return null;
	}

	static Map getListElementForDocIdAndVers(final String docId, final List list,
			final String vers, final String status) {

		// Matches on document_id and version_number in the same way as the three-argument form.
		Logger.debug(Docsearch.CLASS_ID, "search in list for docid:" + docId
				+ " and vers:" + vers + "status:" + status, null);
		Logger.debug(Docsearch.CLASS_ID, "list size :" + list.size(), null);

		HashMap hm = null;
		for (int iter = 0; iter < list.size(); iter++) {
			hm = (HashMap) list.get(iter);

			if (hm.get("document_id") != null) {
				if (((String) hm.get("document_id")).equals(docId)) {
					if (hm.get("version_number") != null) {
						if (((String) hm.get("version_number")).equals(vers)) {
							return hm;
						}
					}
				}
			}
		}
		return null;
	}

	String getScrollExtraParams() {
		String nn = "";

		// Builds a query-string tail beginning with "&" that carries the current search criteria,
		// so page links rerun the same search. Free-text fields are URL-encoded, while ids, dates
		// and state are appended as received. target is always empty here.
		nn = "&nodeid="
				+ getStringParameterValue("nodeid", "", 0)
				+ "&"
				+ "node_type"
				+ "="
				+ getStringParameterValue("node_type", "-1", 0)
				+ "&"
				+ "target"
				+ "="
				+ "&"
				+ Docsearch.RESULT_ID
				+ "="
				+ getStringParameterValue(Docsearch.RESULT_ID, "", 0)
				+ "&"
				+ Docsearch.SEARCH_WORD
				+ "="
				+ HttpUtils.urlEncode(getStringParameterValue(
						Docsearch.SEARCH_WORD, "", 0))
				+ "&"
				+ Docsearch.SEARCH_WORD_IN_ANNOT
				+ "="
				+ HttpUtils.urlEncode(getStringParameterValue(
						Docsearch.SEARCH_WORD_IN_ANNOT, "", 0)) + "&"
				+ "mode" + "=" + Docsearch.SEARCH + "&"
				+ "state" + "=" + getStringParameterValue("state", "", 0) + "&"
				+ Docsearch.MONTH_F + "="
				+ getStringParameterValue(Docsearch.MONTH_F, "", 0) + "&"
				+ Docsearch.DAY_F + "="
				+ getStringParameterValue(Docsearch.DAY_F, "", 0) + "&"
				+ Docsearch.YEAR_F + "="
				+ getStringParameterValue(Docsearch.YEAR_F, "", 0) + "&"
				+ Docsearch.MONTH_T + "="
				+ getStringParameterValue(Docsearch.MONTH_T, "", 0) + "&"
				+ Docsearch.DAY_T + "="
				+ getStringParameterValue(Docsearch.DAY_T, "", 0) + "&"
				+ Docsearch.YEAR_T + "="
				+ getStringParameterValue(Docsearch.YEAR_T, "", 0) + "&"
				+ "document_type" + "="
				+ HttpUtils.urlEncode(getStringParameterValue("document_type", "", 0)) + "&"
				+ "document_name" + "="
				+ HttpUtils.urlEncode(getStringParameterValue("document_name", "", 0)) + "&"
				+ "document_state" + "="
				+ HttpUtils.urlEncode(getStringParameterValue("document_state", "", 0)) + "&"
				+ "version_number" + "="
				+ HttpUtils.urlEncode(getStringParameterValue("version_number", "", 0)) + "&"
				+ "author" + "="
				+ HttpUtils.urlEncode(getStringParameterValue("author", "", 0)) + "&"
				+ "last_updated_by" + "="
				+ HttpUtils.urlEncode(getStringParameterValue("last_updated_by", "", 0)) + "&"
				+ "user_assigned_to" + "="
				+ HttpUtils.urlEncode(getStringParameterValue("user_assigned_to", "", 0));
		// Optional flags are appended only when the request carries them, so an unchecked box is
		// not sent back as an empty value.
		if (getStringParameterValue("in_documents", null, 0) != null) {
			nn += "&" + "in_documents" + "="
					+ getStringParameterValue("in_documents", null, 0);
		}
		if (getStringParameterValue("in_annots", null, 0) != null) {
			nn += "&" + "in_annots" + "="
					+ getStringParameterValue("in_annots", "", 0);
		}
		if (getStringParameterValue("in_metadata", null, 0) != null) {
			nn += "&" + "in_metadata" + "="
					+ getStringParameterValue("in_metadata", "", 0);
		}
		if (getStringParameterValue(Docsearch.ALL_VERSIONS, null, 0) != null) {
			nn += "&" + Docsearch.ALL_VERSIONS + "="
					+ getStringParameterValue(Docsearch.ALL_VERSIONS, "", 0);

		}
		if (getStringParameterValue("adv_check", null, 0) != null) {
			nn += "&" + "adv_check" + "="
					+ getStringParameterValue("adv_check", "", 0);
		}
		if (getStringParameterValue("my_production_docs", null, 0) != null) {
			nn += "&my_production_docs="
					+ getStringParameterValue("my_production_docs", "",
							0);
		}
		return nn;
	}

	String getSubmitPage() {
		// After a node deletion the page returns to the root node. Otherwise it returns to the
		// current node with the search word kept. Both URLs end with a random number so each one
		// differs.
		if (getStringParameterValue("target", "", 0).equalsIgnoreCase("delete_node")) {
			return "Docmanageviewarea?nodeid="
					+ getStringParameterValue("root_nodeid", "", 0)
					+ "&" + "node_type" + "="
					+ getStringParameterValue("node_type", "-1", 0)
					+ "&" + "state" + "="
					+ getStringParameterValue("state", "", 0)
					+ "&random=" + Math.random();
		} else {
			return "Docmanageviewarea?nodeid="
					+ getStringParameterValue("nodeid", "", 0)
					+ "&" + "node_type" + "="
					+ getStringParameterValue("node_type", "-1", 0)
					+ "&" + "target" + "="
					+ getStringParameterValue("target", "", 0)
					+ "&" + Docsearch.SEARCH_WORD + "="
					+ HttpUtils.urlEncode(getStringParameterValue(Docsearch.SEARCH_WORD, "", 0))
					+ "&" + Docsearch.SEARCH_WORD_IN_ANNOT + "="
					+ HttpUtils.urlEncode(getStringParameterValue(Docsearch.SEARCH_WORD_IN_ANNOT, "", 0))
					+ "&" + "mode" + "=" + Docsearch.SEARCH + "&"
					+ "state" + "="
					+ getStringParameterValue("state", "", 0)
					+ "&random=" + Math.random();
		}
	}

	String getTemplateName() {
		return "document_search_results_template.htm";
	}

	HashMap validateFormData() {
		return null;
	}

	String getCancelPage() {
		return null;
	}

	static void addAllVersionsAfterDate(final String docId, final String date,
			final List docList, final List resultList) {
		Logger.debug(Docsearch.CLASS_ID, "date:" + date, null);
		// Adds a map for docId to resultList only if resultList has none for that id yet and its
		// LAST_UPDATE_DATE_CMP date is after the reference date. Because of that check, at most
		// one map per docId is added. Both dates are parsed by AroundDate.formatDateFromString.
		Date refDate = AroundDate.formatDateFromString(date);
		Date verDate = null;
		HashMap hm = null;
		for (int iter = 0; iter < docList.size(); iter++) {
			hm = (HashMap) docList.get(iter);
			if (hm.get("document_id") != null) {
				if (((String) hm.get("document_id")).equals(docId)) {
					if (null == getListElementForDocId(docId, resultList)) {
						Logger.debug(Docsearch.CLASS_ID, "1 doc id:" + docId,
								null);
						Logger.debug(Docsearch.CLASS_ID,
								"1.0.0 doc id:" + hm.get("document_id"), null);
						verDate = AroundDate
								.formatDateFromString(((String) hm
										.get(LAST_UPDATE_DATE_CMP)));
						if (verDate.after(refDate)) {
							Logger.debug(Docsearch.CLASS_ID, "2 doc id:"
									+ docId, null);
							resultList.add(hm);
						}
					}
				}
			}
		}
	}

	static String getDocRelativePath(Map m, String userRepositoryPath) {
		String _path = "";
		String r = "";
		// Returns "" unless both the repository flag and document_id are present. New-repository
		// documents return their document_id. Old ones return the user's repository path joined to
		// .relative_path, for example "/repo" and "docs/ab12.bin" give "/repo/docs/ab12.bin".
		if (m.get("is_new_doc_repository") != null
				&& m.get("document_id") != null) {
			String isnd = (String) m.get("is_new_doc_repository");
			r = (String) m.get("document_id");
			if (isnd.equals(NO)) {
				r = userRepositoryPath + '/'
						+ (String) m.get(".relative_path");
			}
		}
		return r;
	}

	List getDocsListAfterContentSearch(DocSearchOptions searchOptions,
			Connection con, String word, ViewerAdapter adapter, String userId) {

		// The full metadata list for the search options is fetched first, then filtered by the
		// word. When annotations are selected their filter is used even if metadata is selected
		// too.
		String query = searchOptions.prepareSQLSearchClause();
		List metaDataList = getDocList(con, query);
		String docClause = "";
		if (searchOptions.searchWordIn[2] > -1) {
			docClause = getSearchClauseForAnnotatios(metaDataList, con, word,
					5);
		} else if (searchOptions.searchWordIn[0] > -1) {
			docClause = getSearchClauseForMetadata(metaDataList, con, word,
					5);
		}
		// When the filter matches nothing, makeSelectClause still produces a clause ending in "in
		// ( '')", so the query runs and returns no rows for it.
		if (!docClause.equals(NO_MATCHING_DOCS)) {
			String orderBy = "";
			// As in the word-search method, a non-empty query must contain " order by", and the
			// instance id clause is inserted before it.
			if (!query.equals("") && query != null) {
				orderBy = query.substring(query.indexOf(" order by"), query
						.length());
				query = query.substring(0, query.indexOf(" order by"));
			}
			query += docClause + orderBy;
			return getDocListFromDB(con, query, scroller, this, adapter, userId);
		} else {
			return null;
		}
	}

	String getSearchClauseForAnnotatios(List metaDataList, Connection con,
			String word, int searchMode) {
		List finalList = new ArrayList();
		String query = "";
		PreparedStatement st = null;
		ResultSet rs = null;
		String temp = "";

		try {
			for (int iter = 0; iter < metaDataList.size(); iter++) {
				temp = (String) ((HashMap) metaDataList.get(iter))
						.get("document_id");
				Logger.debug(Docsearch.CLASS_ID, "path..." + temp, null);
				// One select per candidate document is joined with union. Example: three documents
				// give three selects and six placeholders.
				if (query.equals("")) {
					query = "select annotation_id, dbms_lob.instr(annotation,?,1,1), document_id, to_char(last_update_date, 'mm dd yyyy HH:MI:SS') from si_dms_annotations where document_id=?";
				} else {
					query += " union select annotation_id, dbms_lob.instr(annotation,?,1,1), document_id, to_char(last_update_date, 'mm dd yyyy HH:MI:SS') from si_dms_annotations where document_id=?";
				}
			}
			Logger.debug(Docsearch.CLASS_ID,
					"query for search annotations: " + query, null);
			st = con.prepareStatement(query);
			for (int iter = 0; iter < metaDataList.size(); iter++) {
				temp = (String) ((HashMap) metaDataList.get(iter))
						.get("document_id");
				// Document i binds the word at 2*i+1 and its id at 2*i+2. The word is bound as
				// bytes in the platform default charset for dbms_lob.instr.
				st.setBinaryStream(2 * iter + 1, new ByteArrayInputStream(word
						.getBytes()), word.getBytes().length);
				st.setString(2 * iter + 2, temp);
			}
			rs = st.executeQuery();
			HashMap hm = null;
			// If metaDataList is empty the query string stays empty; whatever the driver throws
			// for it is caught and logged, and the method goes on with an empty finalList.
			while (rs.next()) {
				Logger.debug(Docsearch.CLASS_ID,
						"obtained id:" + rs.getInt(1), null);
				Logger.debug(Docsearch.CLASS_ID,
						"string :" + rs.getString(2), null);
				Logger.debug(Docsearch.CLASS_ID,
						"doc id:" + rs.getString(3), null);
				Logger.debug(Docsearch.CLASS_ID,
						"last update date:" + rs.getString(4), null);

				// dbms_lob.instr returns 0 when the word is absent and a 1-based position
				// otherwise, so any other value counts as a match.
				if (!rs.getString(2).equals("0")) {
					Logger.debug(Docsearch.CLASS_ID, "this satisfies!!!", null);
					// Mode 9 adds the newer versions found through addAllVersionsAfterDate. Other
					// modes add the matching metadata map once per document id.
					if (searchMode == 9) {
						addAllVersionsAfterDate(rs.getString(3), rs.getString(4),
								metaDataList, finalList);
					} else {
						hm = (HashMap) getListElementForDocId(rs.getString(3),
								metaDataList);
						if (hm != null) {
							if (null == getListElementForDocId(rs.getString(3),
									finalList)) {
								finalList.add(hm);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(Docsearch.CLASS_ID, "e:", e);
		} finally {
			try {
				Logger.debug(Docsearch.CLASS_ID, "before st close", null);
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				Logger.debug(Docsearch.CLASS_ID, "after st close", null);
			} catch (SQLException sqe) {
				Logger.error(Docsearch.CLASS_ID, "sqe:", sqe);
			}
		}

		int size = finalList.size();
		Logger.debug(Docsearch.CLASS_ID,
				"after search in annotations, final list size:" + size, null);
		StringBuffer sql = new StringBuffer();
		// The clause restricts the main query to the instance ids of the matched documents.
		return makeSelectClause(finalList).toString();
	}

	/**
	 * Makes a sql clause that can be added to the document select list so we
	 * can filter only the documents we want to show.
	 */
	public static String buildSearchClauseWithDocIDs(List docIds) {
		// Each id adds two LIKE tests, either ending in the delimiter plus the id or containing
		// the delimiter, the id and "?". For id 4711 the tests are like
		// '%#ms_attach_delimiter#4711' and like '%#ms_attach_delimiter#4711?%'.
		StringBuffer docClause = new StringBuffer("");
		int len = docIds.size();
		if (len > 0) {
			docClause.append(" and (");
			for (int iter = 0; iter < len; iter++) {
				docClause.append(
						"a.document_attachment like '%").append(
						"#ms_attach_delimiter#").append(
						escapeLiteral(String.valueOf(docIds.get(iter)))).append(
						"' or ").append(
						"a.document_attachment like '%").append(
						"#ms_attach_delimiter#").append(
						escapeLiteral(String.valueOf(docIds.get(iter))))
						.append("?%'");
				// Pairs are joined with " or " and the whole group is wrapped in " and ( ... ) "
				// so it can be appended to a WHERE clause.
				if (!((iter + 1) == len)) {
					docClause.append(" or ");
				}
			}
			docClause.append(") ");
			return docClause.toString();
		} else {
			// Callers compare against this sentinel string to skip the query when there are no
			// ids.
			return NO_MATCHING_DOCS;
		}
	}

	String getSearchClauseForMetadata(List metaDataList, Connection con,
			String word, int searchMode) {

		List finalList = new ArrayList();

		String keywords = "";
		String purpose = "";
		String descr = "";
		String vers = "";

		// remove leading and trailing % from given word
		word = word.toUpperCase();
		if (word.charAt(0) == '%' && word.charAt(word.length() - 1) == '%') {
			word = word.substring(1, word.length());
			word = word.substring(0, word.length() - 1);
		} else if (word.charAt(0) == '%') {
			word = word.substring(1, word.length());
		} else if (word.charAt(word.length() - 1) == '%') {
			word = word.substring(0, word.length() - 1);
		}

		// Keywords, description, purpose and document_number are each tested for the word as a
		// substring. The value read into vers is the document number, not the version.
		for (int iter = 0; iter < metaDataList.size(); iter++) {
			keywords = (String) ((HashMap) metaDataList.get(iter))
					.get("keywords");
			descr = (String) ((HashMap) metaDataList.get(iter))
					.get("description");
			purpose = (String) ((HashMap) metaDataList.get(iter))
					.get("purpose");
			vers =  (String) ((HashMap) metaDataList.get(iter))
					.get("document_number");
			Logger.debug(Docsearch.CLASS_ID, "desc:"
					+ (String) ((HashMap) metaDataList.get(iter))
							.get("description"), null);
			Logger.debug(Docsearch.CLASS_ID, "dcn:"
					+ (String) ((HashMap) metaDataList.get(iter))
							.get("document_number"), null);
			Logger.debug(Docsearch.CLASS_ID, "txt:" + word, null);
			Logger.debug(Docsearch.CLASS_ID, "keywords:" + keywords + "descr:"
					+ descr + "purp:" + purpose + "vers:" + vers, null);
			// A match is kept only if finalList does not already hold a map for it. In mode 5 that
			// means no map with the same id and version; otherwise no map with the same document
			// id.
			if (((keywords != null && keywords.toUpperCase().indexOf(word) != -1)
					|| (descr != null && descr.toUpperCase().indexOf(word) != -1)
					|| (purpose != null && purpose.toUpperCase().indexOf(word) != -1)
					|| (vers != null && vers.toUpperCase().indexOf(word) != -1))
					&& ((searchMode == 5 && null == getListElementForDocIdAndVers(
							(String) ((HashMap) metaDataList.get(iter))
									.get("document_id"),
							finalList,
							(String) ((HashMap) metaDataList.get(iter))
									.get("version_number"),
							(String) ((HashMap) metaDataList.get(iter))
									.get("document_status"))) || (null == getListElementForDocId(
							(String) ((HashMap) metaDataList.get(iter))
									.get("document_id"),
							finalList)))) {
				finalList.add((HashMap) metaDataList.get(iter));
			}
		}
		Logger.debug(Docsearch.CLASS_ID,
				"after search in metadata, final list size:" + finalList.size(),
				null);
		int size = finalList.size();
		Logger.debug(Docsearch.CLASS_ID, "total final list size:" + size, null);
		size = finalList.size();
		Logger.debug(Docsearch.CLASS_ID,
				"after search in annotations, final list size:" + size, null);
		return makeSelectClause(finalList).toString();
	}

	/**
	 * This methods gets the list of documents as specified by the user. This
	 * list is only metadata for the moment.
	 * 
	 * @param con
	 *            Connection to use for database access
	 * @param query
	 *            the document search query whose from clause is reused
	 * @return List of document metadata maps
	 */
	public static List getDocList(Connection con, String query) {
		// Runs the caller's query with its own select list, keeping everything from the first "
		// from " onward. The query must contain " from " in lowercase with spaces, or substring
		// throws and the error is logged. On any error the maps read so far are returned.
		Logger.debug(Docsearch.CLASS_ID, "in Doc List..", null);
		Statement st = null;
		ResultSet rs = null;
		ArrayList docsList = new ArrayList();
		try {
			st = con.createStatement();
			String finalQuery = "SELECT instance_id,attachment,"
					+ "creation_date_cmp," + "keywords,description,purpose,"
					+ "document_number,version_number "
					+ query.substring(query.indexOf(" from "), query.length());
			Logger.debug(Docsearch.CLASS_ID, "Search qry in getDocList ::"
					+ finalQuery, null);
			long timeStarted = System.currentTimeMillis();
			rs = st.executeQuery(finalQuery);
			Logger.debug(Docsearch.CLASS_ID, "Time taken to query FULL doc list:"
					+ (System.currentTimeMillis() - timeStarted) + " millisecs", null);
			HashMap docHashMap = null;
			while (rs.next()) {
				// Each map holds the instance id, the attachment-derived keys, the comparable date
				// and the metadata fields that the metadata and annotation filters read.
				docHashMap = new HashMap(1);
				docHashMap.put("infolet_instance_id", rs
						.getString("instance_id"));
				docHashMap.putAll(getDocumentInfo(rs
						.getString("attachment")));
				docHashMap.put(Docsearch.LAST_UPDATE_DATE_CMP, rs
						.getString("creation_date_cmp"));
				docHashMap.put("keywords", rs
						.getString("keywords"));
				docHashMap.put("description", rs
						.getString("description"));
				docHashMap.put("purpose", rs
						.getString("purpose"));
				docHashMap.put("document_number", rs
						.getString("document_number"));
				docHashMap.put("version_number", rs
						.getString("version_number"));

				docsList.add(docHashMap);
			}
		} catch (Exception e) {
			Logger.error(Docsearch.CLASS_ID, "e:", e);
		} finally {
			try {
				Logger.debug(Docsearch.CLASS_ID, "before st close", null);
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				Logger.debug(Docsearch.CLASS_ID, "after st close", null);
			} catch (SQLException sqe) {
				Logger.error(Docsearch.CLASS_ID, "sqe:", sqe);
			}
		}

		Logger.debug(Docsearch.CLASS_ID, "getDocList size()::" + docsList.size(),
				null);
		return docsList;
	}

	private static StringBuffer makeSelectClause(List list) {
		StringBuffer selectClause = new StringBuffer();
		// Builds " and instance_id in ( 'a','b') " from each map's infolet_instance_id, with each
		// value's quotes doubled.
		selectClause.append(" and instance_id in ( ");

		int size = list.size();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				selectClause.append("'");
				selectClause.append(escapeLiteral((String) ((HashMap) list.get(i))
						.get("infolet_instance_id")));
				selectClause.append("',");
			}
			// The comma after the last quoted id is removed before the closing parenthesis.
			selectClause.delete(selectClause.length() - 1, selectClause
					.length());
			selectClause.append(") ");
		} else {
			// An empty list produces a single empty literal, so the SQL remains a well-formed IN
			// list.
			selectClause.append("'')");
		}
		return selectClause;
	}

	/**
	 * Does any transformations if requires to the text to be searched before
	 * searching.
	 * 
	 * @param searchString
	 *            The text to check for.
	 * @return String the transformed string, if any. Else the same string.
	 */
	static String trimTextToSearch(String searchString) {
		// Null or blank input is returned unchanged. Otherwise one leading and one trailing % are
		// removed: "%abc%" gives "abc". A lone "%" gives "", and the length check stops a second
		// strip on the empty string.
		if (searchString == null || searchString.trim().length() == 0) {
			return searchString;
		}
		if (searchString.charAt(0) == '%') {
			searchString = searchString.substring(1, searchString.length());
		}
		if (searchString.length() > 0
				&& searchString.charAt(searchString.length() - 1) == '%') {
			searchString = searchString.substring(0, searchString.length() - 1);
		}
		return searchString;
	}

	public static boolean usesDMSRefactoredCode() {
		// True only when the private property REFACTORED_DMS equals "yes" in any letter case. A
		// missing property defaults to "no".
		return Controller.getThis().getPrivateProperties().getProperty(
				"REFACTORED_DMS", "no").toLowerCase().equals("yes");
	}
}
