package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.util.HttpUtils;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles the server-side tasks for scrolling of report rows.
 */
public class ScrollHelper implements Serializable {

	// Identifier that will be used for all log messages
	private static final String CLASS_ID = "ScrollHelper";

	// The total number of records per page
	private int pageSize;

	// The total number of pages in the bar
	private int barSize;

	// The page number currently active
	private int page;

	// The total number of records in the data set
	private int pos;

	// The suffix to select different scroll bar elements
	private String sufx;

	/**
	 * Uses an empty suffix, so the request parameter is plain "page" and the bean key is plain
	 * "scrollbar".
	 */
	ScrollHelper(int pageSize, int barSize) {
		this (pageSize, barSize, "");
	}

	/**
	 * The suffix is appended to the "page" parameter and to the "scrollbar" bean key. This keeps
	 * several scroll bars on one page apart. Scrolling always starts on page 1.
	 */
	ScrollHelper(int pageSize, int barSize, String sufx) {
		this.pageSize = pageSize;
		this.barSize = barSize;
		this.sufx = sufx;
		this.page = 1;
	}

	/**
	 * Defaults to 12 rows per page and 8 page links per bar.
	 */
	ScrollHelper() {
		this (12, 8);
	}

	/**
	 * Returns <code>true</code> if the result set record position is within
	 * the current page parameters
	 * @return boolean
	 */
	boolean next () {
		// pos is incremented on every call, including when the call returns false. The old value
		// is tested against the page end and the new value against the page start. For page 2 at
		// 12 rows, old pos 12..23 passes. A negative page accepts every row.
		return pos++ < (page * pageSize) && pos > ((page - 1) * pageSize) || page < 0;
	}

	/**
	 * Moves the result set to the first record for this page
	 * @param rs The result set
	 * @return int Start position of the result set for this page, or -1 if it could not be reached
	 * @throws SQLException If an error occurs
	 */
	int adjustStartPosition (ResultSet rs) throws SQLException {
		// Row numbers are 1-based: page 3 at 12 rows gives pos 24 and moves to row 25. A
		// non-positive page starts at row 1. The method returns -1 when that row does not exist.
		pos = (page - 1) * pageSize;
		if (pos < 0) pos = 0;
		return (rs.absolute(pos + 1)) ? pos : -1;
	}

	/**
	 * Adjust the result set to the end of the desired page
	 * @param rs The result set
	 * @return int Last position of the result set for this page
	 * @throws SQLException If an error occurs
	 */
	int adjustEndPosition (ResultSet rs) throws SQLException {
		// Moving to the last row makes pos the total row count, which getTotal and apply then
		// read.
		rs.last();
		pos = rs.getRow();
		return pos;
	}

	/**
	 * Stores the requested page number
	 * @param request The request object
	 */
	void setPage (HttpServletRequest request) {
		// Only the first value of "page"+sufx is read. An absent parameter gives page 1. An
		// unparsable one gives -1, which shows all rows.
		pos = 0;
		String paged[] = UnicodeHelper.getStringParameterValues (request, new StringBuffer().append("page").append(sufx).toString());
		page = 1;
		if (paged != null) {
			try {
				page = Integer.parseInt (paged[0]);
			} catch (NumberFormatException e) {
				page = -1;
			}
		}
	}

	/**
	 * Returns the stringified page number -- for insertion into the navigation URL
	 * @return String
	 */
	String getNavigPage () {
		// Children contribute this fragment to the parent's links, so each bar keeps its own page.
		return new StringBuffer().append("&page").append(sufx).append('=').append(page).toString();
	}

	/**
	 * Produce the scroll bar elements based on the current page and page bar parameters
	 * @param bean The template data
	 * @param total The total count of records
	 */
	void apply (HashMap bean, int total) {
		// apply reads pos as the record total.
		this.pos = total;
		apply (bean, null);
	}

	/**
	 * Produce the scroll bar elements based on the current page and page bar parameters
	 * @param bean The template data
	 */
	void apply (HashMap bean) {
		// Relies on pos already holding the record total.
		apply (bean, null);
	}

	/**
	 * Produce the scroll bar elements based on the current page and page bar parameters
	 * for the case of existing navigation page customization
	 * @param bean The template data
	 * @param cust The request URL customization, if any
	 */
	void apply (HashMap bean, String cust) {
		// The cast picks the String overload over the ScrollHelper[] one.
		apply (bean, cust, (String) null);
	}

	/**
	 * Produce the scroll bar elements based on the current page and page bar paramters
	 * @param bean The template data
	 * @param cust The request URL customization, if any
	 * @param targetclass The name of the zaplet  -- used for resizing, etc...
	 */
	void apply (HashMap bean, String cust, String targetclass) {
		apply (bean, cust, null, targetclass);
	}

	/**
	 * Produce the scroll bar elements based on the current page and page bar parameters
	 * for the case of multiple scroll bar elements with existing child navigation page customizations
	 * @param bean The template data
	 * @param cust The request URL customization, if any
	 * @param children Sub-elements on the page, aggregated with their customization
	 */
	void apply (HashMap bean, String cust, ScrollHelper[] children) {
		apply (bean, cust, children, null);
	}

	/**
	 * Produce the scroll bar elements based on the current page and page bar parameters
	 * for the case of multiple scroll bar elements with existing child navigation page customizations
	 * @param bean The template data
	 * @param cust The request URL customization, if any
	 * @param children Sub-elements on the page, aggregated with their customization
	 * @param targetclass The name of the zaplet  -- used for resizing, etc...
	 */
	void apply (HashMap bean, String cust, ScrollHelper[] children, String targetclass) {

		// Apply a unique ID to this bean
		BaseFormProcessor.applyUniqueId (bean);

		// Figure the current page count based on total count of records
		int pages = ((pos - 1) + pageSize) / pageSize;

		// Proceed if the pages is greater than one
		if (pages > 1) {

			// Children to aggregate with customization?
			if (children != null && children.length > 0) {

				// Use a string buffer
				StringBuffer sb = new StringBuffer (20);

				// Iterate through the children and get all the relevant navigation page identifiers
				for (int i = 0; i < children.length; i++) {

					// Add this directly to the building buffer
					sb.append (children[i].getNavigPage());
				}

				// Append the rest
				if (cust != null)
					cust = sb.append (cust).toString();
				else
					cust = sb.toString();
			}

			// Create a bean for this page
			HashMap sbar = new HashMap();

			// Apply an identifier for subschild operators
			BaseFormProcessor.applyUniqueId(sbar);

			// Put this scrollbar place off in the parent bean collection
			bean.put (new StringBuffer().append("scrollbar").append(sufx).toString(), sbar);

			// Create a common element object
			HashMap common = new HashMap();

			// Insert all the basic report parameters into the page reference
			common.put ("REPORT_ID", bean.get("REPORT_ID"));
			// The page count rounds up: 25 records at 12 per page give (24+12)/12 = 3 pages. 0
			// records give 0 pages and no bar.
			common.put ("METRIC_ID", bean.get("METRIC_ID"));
			common.put ("INSTANCE_ID", bean.get("INSTANCE_ID"));
			common.put ("INSTANCE_ID_2", bean.get("INSTANCE_ID_2"));
			// Only SELSTR is URL-encoded; the other values are copied as they are.
			common.put ("SELSTR", HttpUtils.urlEncode((String) bean.get("SELSTR")));
			common.put ("METRIC_VIEW", bean.get("METRIC_VIEW"));
			common.put ("REP_MODE", bean.get("REP_MODE"));
			common.put ("ENTERPRISE_ID", bean.get("ENTERPRISE_ID"));
			common.put ("RUNTIME_SORT_COL_SEQ", bean.get("RUNTIME_SORT_COL_SEQ"));
			common.put ("RUNTIME_SORT_DIR", bean.get("RUNTIME_SORT_DIR"));
			common.put ("REP_ACTION", bean.get("REP_ACTION"));
			common.put ("PARAMETERS_FOR_REQ", bean.get("PARAMETERS_FOR_REQ"));

			// Add the page parameters
			common.put ("pageu", bean.get("pageu"));
			common.put ("pagel", bean.get("pagel"));

			// Add the zaplet flag if it was set
			Reportskindhtmlbasic.checkAndAddZapletFlag (bean, common);

			// Initialize the display position if necessary
			int display = page - (page % barSize == 0 ? barSize : page % barSize) + 1;;
			// display is the first page of the bar group holding the current page. At bar size 8,
			// page 10 gives 10-2+1 = 9 and page 16 gives 16-8+1 = 9. Any group after the first
			// gets a link to display-1. Page -1 gives 1.
			if (display > barSize) {

				// Create a zaplet for this link
				HashMap zaplet = new HashMap();

				// Add the pageprev
				zaplet.put ("pageprev", new StringBuffer().append("").append (display - 1).toString());

				// Add the remaining stuff
				zaplet.put (".customizer", cust);
				zaplet.put ("targetclass", targetclass);

				// Add the unique ID
				BaseFormProcessor.applyUniqueId(zaplet);

				// Add the common stuff
				zaplet.putAll (common);

				// Specify a link to previous on this page
				sbar.put ("pageprev", zaplet);
			}

			// Set the display to have the last page or the number of bar items
			display += barSize - 1;
			// display becomes the group's last page, capped at the page count. Only an uncapped
			// group gets a link to display+1.
			if (display >= pages)
				display = pages;
			else {

				// Create a zaplet for this link
				HashMap zaplet = new HashMap();

				// Add the pagenext
				zaplet.put ("pagenext", new StringBuffer().append("").append (display + 1).toString());

				// Add the remaining things
				zaplet.put (".customizer", cust);
				zaplet.put ("targetclass", targetclass);

				// Add the common stuff
				zaplet.putAll (common);

				// Add the unique ID
				BaseFormProcessor.applyUniqueId(zaplet);

				// Specify a link to next on this page
				sbar.put ("pagenext", zaplet);
			}

			// Create the bar elements for the target number of bar elements
			HashMap links[] = new HashMap[Math.max(0, display - (page - (page % barSize == 0 ? barSize : page % barSize) + 1) + 1)];
			// Array slot 0 holds the group's first page. Page 10, bar 8, 11 pages gives 3 entries
			// for pages 9 to 11.
			for (int i = page - (page % barSize == 0 ? barSize : page % barSize) + 1; i <= display; i++) {

				// Initialize the current element
				links[i - (page - (page % barSize == 0 ? barSize : page % barSize) + 1)] = new HashMap();

				// Add the common stuff
				links[i - (page - (page % barSize == 0 ? barSize : page % barSize) + 1)].putAll (common);

				// Put in this page number
				links[i - (page - (page % barSize == 0 ? barSize : page % barSize) + 1)].put (new StringBuffer().append("page").append(sufx).toString(), new StringBuffer().append("").append(i).toString());

				// Add the link (if it is not the current page
				if (i != page) {
					// The current page gets no "link", customizer or target class.
					links[i - (page - (page % barSize == 0 ? barSize : page % barSize) + 1)].put ("link", links[i - (page - (page % barSize == 0 ? barSize : page % barSize) + 1)]);
					links[i - (page - (page % barSize == 0 ? barSize : page % barSize) + 1)].put (".customizer", cust);
					links[i - (page - (page % barSize == 0 ? barSize : page % barSize) + 1)].put ("targetclass", targetclass);
				}

				// Add the unique ID
				BaseFormProcessor.applyUniqueId(links[i - (page - (page % barSize == 0 ? barSize : page % barSize) + 1)]);
			}

			// Add the link array to the bean
			sbar.put ("page", links);

			// Add the general link if relevant
			if (page >= 0) {

				// Create a base link for the text field
				HashMap link = new HashMap();

				// Target class
				link.put ("targetclass", targetclass);

				// Customizer
				link.put (".customizer", cust);

				// Put the common stuff in
				link.putAll (common);

				// Put the unique ID
				BaseFormProcessor.applyUniqueId(link);

				// Add the link
				sbar.put ("link", link);
			}
		} else
			bean.put (new StringBuffer().append("scrollbar").append(sufx).toString(), null);
	}

	/**
	 * Accessor for the current page
	 * @return int
	 */
	int getPage () {
		return page;
	}

	/**
	 * Set a new page current page
	 * @param page Page to be used
	 */
	void setPage (int page) {
		// Resetting pos restarts the row count used by next.
		this.page = page;
		this.pos = 0;
	}

	/**
	 * Accessor for the page size
	 * @return int
	 */
	int getPageSize () {
		return pageSize;
	}

	/**
	 * Returns the total number of records.
	 */
	public int getTotal()
	{
	    // Holds the total only after adjustEndPosition, apply(bean, total), or a full pass of
	    // next.
	    return pos;
	}


	/**
	 * Returns the start position for the current page.
	 */
	public int getStartPosition ()
	{
		// Page 3 at 12 rows starts at 25. With no records it is 0, and with a negative page, which
		// shows all rows, it is 1.
		if (pos == 0)
			return 0;
		else if (page < 0)
			return 1;
		return (page - 1) * pageSize + 1;
	}


	/**
	 * Returns the end position for the current page.
	 */
	public int getEndPosition ()
	{
		if (pos == 0)
			return 0;
		else if (page < 0)
			return pos;
		else
		{
			// The end is capped at the total: page 3 at 12 rows with 30 records ends at 30, not
			// 36.
			int pageEnd = page * pageSize;
			if (pos < pageEnd)
				return pos;
			else
				return pageEnd;
		}
	}


	/**
	 * Returns the bar size for pages.
	 */
	public int getBarSize ()
	{
	    return barSize;
	}


}
