/*
 * Abstract two-panel form in which rows are moved between a left ("l") and a right ("r") list and
 * then saved through one stored procedure. producePageData runs a single UNION of the left and
 * right queries, and canDisplay places each row in a panel using the pending lists idlistl_1 and
 * idlistr_1 kept in the session map. validateFormData updates those lists for scroll, add and
 * remove, then redraws. On save it calls the procedure with UPDATE for right rows on the form that
 * are not newly added, INSERT for pending right entries and DELETE for pending left entries.
 * Subclasses supply the queries, field descriptors, scrollers, tuples and procedure details.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.managescreen.FieldDescriptor;
import com.fendatix.systemi.client.servlet.helper.managescreen.PageConstants;
import com.fendatix.systemi.client.servlet.helper.managescreen.Tuple;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Rolloverservant extends BaseFormProcessor implements PageConstants
{
	private final static String CLASS_ID = "Rolloverservant";
	/**
	 * Both scrollers come from the subclass inside this constructor, so getScrollerL and
	 * getScrollerR run before the subclass's own field initialisers and must not depend on them.
	 */
	ScrollHelper scrollerL, scrollerR;
	
	public Rolloverservant()
	{
		setUseWrapper( true );
		
		scrollerL = getScrollerL();
		scrollerR = getScrollerR();
	}
	

	HashMap producePageData()
	{
		HashMap coreData = getSessionData();

		// Only scroll, add and remove keep the session values, so the pending lists survive; any
		// other act, including a missing one, clears the map first.
		if(!getStringParameterValue("act", "", 0).equals("scroll")
				&& !getStringParameterValue("act", "", 0).equals("add")
				&& !getStringParameterValue("act", "", 0).equals("remove")){
			coreData.clear();
		}

		String customizer = "";
		coreData.put(".customizer", customizer);

		// Each panel has its own page number, defaulting to 1.
		scrollerL.setPage(getIntParameterValue("pagel", 1, 0));
		scrollerR.setPage(getIntParameterValue("pager", 1, 0));

		Connection conn = null;
		try {
			conn = getDefaultConnection(getClassID(), false);

			HashMap commonDetails;
			{
				// The subclass's common details are merged into the page and later serve as the
				// base map of every row.
				Map localCommon = beginProducePage(conn, coreData);

				commonDetails = (HashMap) localCommon;

				if (localCommon != null) {
					coreData.putAll(localCommon);
				}
			}

			// Set to empty before the descriptors run, since the query below reads it back as the
			// left filter; search_clauser plays the same part for the right.
			coreData.put("search_clausel", "");

			FieldDescriptor fields[];
			{
				fields = getFieldDescriptorsL(conn);
				if (fields != null) {
					for (int i = 0; i < fields.length; i++)
					fields[i].initField(coreData, conn, this, "l");
				}
			}
			coreData.put("search_clauser", "");

			FieldDescriptor fields2[];
			{
				fields2 = getFieldDescriptorsR(conn);
				if (fields2 != null) {
					for (int i = 0; i < fields2.length; i++)
					fields2[i].initField(coreData, conn, this, "r");
				}
			}

			// One query serves both panels: left base, filter and order, then UNION, then the same
			// three right parts; each panel runs it in full and canDisplay picks its rows.
			StringBuffer query = new StringBuffer(getBaseQueryL());
			query.append((String) coreData.get("search_clausel"));
			query.append(getQueryOrderByL());
			query.append(" UNION ");
			query.append(getBaseQueryR());
			query.append((String) coreData.get("search_clauser"));
			query.append(getQueryOrderByR());

			Logger.debug(CLASS_ID, "prepared query:" + query.toString(), null);

			// Each panel gets its own copy of commonDetails.
			List listl = applyPanel(coreData, conn, (HashMap) commonDetails
			.clone(), fields, query, scrollerL, "l");

			// Reset before the right panel so its row colouring starts from the same state as the
			// left's.
			setDarkRowColor(false);
			List listr = applyPanel(coreData, conn, (HashMap) commonDetails
					.clone(), fields2, query, scrollerR, "r");

			coreData.put("listl", listl);
			coreData.put("listr", listr);

			scrollerL.apply(coreData, customizer);
			scrollerR.apply(coreData, customizer);

			endProducePage(conn, coreData);

		} catch (Exception ex) {
			// Failures are only logged; the map is still returned with what was built, and the
			// finally block returns the connection.
			Logger.error(CLASS_ID, "Exception occured ..", ex);
		} finally {
			if (conn != null)
			returnConnection(conn);
		}

		return coreData;
	}

	/**
	 * Runs the query and turns each kept row into a map: a copy of commonDetails plus every column
	 * as a string (null as ""), label names, a running reccount, the panel's page number and what
	 * each descriptor adds. The number of rows added is stored as rowcount_l or rowcount_r.
	 */
	@SneakyThrows
	private List applyPanel(final HashMap results, final Connection conn, final HashMap commonDetails,
							final FieldDescriptor[] fields, final StringBuffer mainQuery,
							final ScrollHelper scroller, final String suffix)

	{

			final List dataCol = new ArrayList();

			SQLHelper.executeQuery(conn, mainQuery.toString(),
			new ResultHandler() {

				public void handle(ResultSet rs) throws SQLException {
					int reccount = 0;
					ResultSetMetaData md = rs.getMetaData();
					int totColumns = md.getColumnCount();
					HashMap tuple = null;
					String rowColor = "";
					String rowClass = "";
					String isEvenvalue = null;

					Logger.debug(CLASS_ID, "applying panel for suffix:" + suffix, null);

					while (rs.next()) {

						if (!canDisplay(rs, suffix, results)) {
							continue;
						}
						// The scroller is consulted only for rows this panel shows, so paging
						// counts those rows alone.
						if (!scroller.next())
						continue;

						tuple = (HashMap) commonDetails.clone();

						for (int colIx = 1; colIx <= totColumns; colIx++) {
							tuple.put(md.getColumnName(colIx), rs
							.getObject(colIx) == null ? "" : rs
							.getObject(colIx).toString());
						}


						addLabelNames(tuple);

						tuple.put("reccount", reccount++ + "");
						// commonDetails is put again after the columns, so its values win over a
						// column of the same name.
						tuple.putAll(commonDetails);
						tuple.put("page" + suffix, getStringParameterValue("page"
						+ suffix, "1", 0));


						triggerRowColor(tuple);


						for (int i = 0; i < fields.length; i++) {
							fields[i].apply(results, tuple, rs, suffix);
						}

						// A copy goes into the list before the working map is cleared.
						dataCol.add(tuple.clone());
						tuple.clear();
					}

					results.put("rowcount_" + suffix, reccount + "");

				};
			});

			return dataCol;
	}
	/**
	 * The first column names the side a row is stored on. The left panel shows a stored left row
	 * unless it is pending in the right list, and a stored right row only when it is pending in
	 * the left list; the right panel mirrors this. Example: a stored "r" row whose tuple is in
	 * idlistl_1 shows on the left, not the right.
	 */
	private boolean canDisplay(ResultSet rs, String suffix, Map results) throws SQLException{

		ArrayList numListl=null;
		if(results.get("idlistl_1") != null){
			numListl=(ArrayList)results.get("idlistl_1");
		}
		ArrayList numListr=null;
		if(results.get("idlistr_1") != null){
			numListr=(ArrayList)results.get("idlistr_1");
		}


		if(suffix.equals("l")){
			if(rs.getString(1).equals("l")){
				if (numListr==null || doesContain(numListr,getTuple(rs))==-1){
					return true;
				}
			}else if(rs.getString(1).equals("r")){
				if(numListl!=null && doesContain(numListl,getTuple(rs))!=-1){
					return true;
				}
			}
		}

		if(suffix.equals("r")){

			Logger.debug( CLASS_ID, "PROCESSING RIGHT:"+numListr, null );
			if(rs.getString(1).equals("r")){
				if (numListl==null || doesContain(numListl,getTuple(rs))==-1){
					return true;
				}
			}else if(rs.getString(1).equals("l")){
				if(numListr!=null && doesContain(numListr,getTuple(rs))!=-1){
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * searchl, searchr and produce only redraw. scroll, add and remove update the pending lists.
	 * Any other action saves, and save returns null, or the page with the error when a call or
	 * another step fails.
	 */
	HashMap validateFormData()
	{
		HashMap results = getSessionData();

		Logger.debug(CLASS_ID, "Action flag:"+getStringParameterValue("act", "", 0), null);

		if(getStringParameterValue("act", "", 0).equals("searchl")
				|| getStringParameterValue("act", "", 0).equals("searchr")
				|| getStringParameterValue("act", "", 0).equals("produce")){
			// The page is rebuilt into the session map and that map is returned, so nothing is
			// saved for these acts.
			producePageData();
			return results;
		}


		Connection conn = null;
		String error = null;

		try {
			conn = getDefaultConnection( CLASS_ID, false );

			beginValidateForm( conn, results );

			// Both panels are read from the request before any act-specific step, and each call
			// writes the lists back to the session map.
			validatePanel(results, getFieldDescriptorsL(conn),"l",getStringParameterValue("act", "", 0));
			validatePanel(results, getFieldDescriptorsL(conn),"r",getStringParameterValue("act", "", 0));


			if(getStringParameterValue("act", "", 0).equals("scroll") || getStringParameterValue("act", "", 0).equals("add") || getStringParameterValue("act", "", 0).equals("remove") ){
				endValidateForm( conn, results);
				// The connection goes back before producePageData, which opens its own, and is set
				// to null so the finally block doesn't return it a second time.
				if ( conn != null ) { returnConnection( conn ); conn = null; }
				producePageData();
				return results;
			}
			else{
				// Before the calls, so the rows added take the display order and default of this
				// request.
				endValidateForm( conn, results );

				//-- LEVEL R
				ArrayList numListr=(ArrayList)results.get("idlistr_1");


				String rid = "";
				// Walks hiddenidr_0, hiddenidr_1, and so on up to the first missing index, so a
				// gap in the numbering ends the loop.
				for(int i=0; (rid = getStringParameterValue("hiddenidr_"+i, null, 0))!=null; i++){
					try {
						// rows not newly added to the right list are updated
						if(!newItem(rid, numListr)){

							HashMap procMap = (HashMap)getProcMap( conn , rid,  i );

							procMap.put("x_action","UPDATE");

							SQLHelper.callStoredProcedure( conn, getProcName(), getParams(), getParamTypes(), procMap );
						}

					} catch( StoredProcException sps ) {
						Logger.error(CLASS_ID, "sp error:", sps);
						error = String.valueOf(sps.getMessage());
						// A failed call records its message and moves on, so one bad row doesn't
						// stop the rest; only the last message is kept.
						continue;
					}
				}

				//-- entries of the right list are inserted in the database
				if(numListr!=null){
					for(int i=0; i<numListr.size(); i++){
						try {
							Tuple t = ((Tuple)numListr.get(i));
							HashMap procMap = (HashMap)t.getProcMap( conn , this );

							procMap.put("x_action","INSERT");

							SQLHelper.callStoredProcedure( conn, getProcName(), getParams(), getParamTypes(), procMap );
						} catch( StoredProcException sps ) {
							Logger.error(CLASS_ID, "sp error:", sps);
							error = String.valueOf(sps.getMessage());
							continue;
						}
					}
				}

				// Deletes run after the inserts, one call per pending left tuple.
				ArrayList numListl=(ArrayList)results.get("idlistl_1");

				if(numListl!=null){
					for(int i=0; i<numListl.size(); i++){
						try {
							Tuple t = ((Tuple)numListl.get(i));
							HashMap procMap = (HashMap)t.getProcMap( conn , this );

							procMap.put("x_action","DELETE");

							SQLHelper.callStoredProcedure( conn, getProcName(), getParams(), getParamTypes(), procMap );
						} catch( StoredProcException sps ) {
							Logger.error(CLASS_ID, "sp error:", sps);
							error = String.valueOf(sps.getMessage());
							continue;
						}
					}
				}
			}
		} catch( Exception ex ) {
			Logger.error( CLASS_ID, "Exception occured..", ex );

			error = String.valueOf(ex);

		} finally {
			if ( conn != null ) returnConnection( conn );
		}

		if (error != null) {
			// The page comes back with what is stored now and the last error.
			producePageData();
			results.put(ERR_ALERT, error);
			return results;
		}
		return null;
	}
	/**
	 * Linear search by id over the tuples; the list must not be null here.
	 */
	private boolean newItem(String rid, List numList){

		for(int i=0; i<numList.size(); i++){
			Tuple t = (Tuple)numList.get(i);
			if(t.getId().equals(rid)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Reads the panel's rows hiddenid<suffix>_0, _1, and so on with their selection values. With
	 * add, each selected tuple leaves the pending left list and joins the pending right list;
	 * remove does the reverse; for other acts selected ids are kept in scrolllist<suffix>_1 and
	 * unselected ones dropped from it. Example: selecting row 2 with act add moves getTuple(2,
	 * suffix) into idlistr_1. The target list is not checked for duplicates.
	 */
	private void validatePanel(HashMap results, FieldDescriptor[] fields,  String suffix, String action){
		Logger.debug( CLASS_ID, "suffix:"+suffix, null );

		Logger.debug( CLASS_ID, "action:"+action, null );


		ArrayList prevSelectedIds=new ArrayList();

		if(results.get("scrolllistr_1")!=null){
			prevSelectedIds=(ArrayList)results.get("scrolllist"+suffix+"_1");
		}


		ArrayList numListr=new ArrayList();
		if(results.get("idlistr_1")!=null){
			numListr=(ArrayList)results.get("idlistr_1");
		}

		ArrayList numListl=new ArrayList();
		if(results.get("idlistl_1")!=null){
			numListl=(ArrayList)results.get("idlistl_1");
		}


		String id;
		int i = 0;
		while ( ( id = getStringParameterValue( "hiddenid"+suffix+"_" + i, null, 0 ) )!= null ) {

			String select = getStringParameterValue("selection"+suffix+"_"+i, null, 0);

			Tuple t = getTuple(i, suffix);

			if(select != null){

				if(action.equals("add")){
					int index = doesContain(numListl,t);
					if(index != -1)
						numListl.remove(index);
					numListr.add(t);
				}else if(action.equals("remove")){
					int index = doesContain(numListr,t);
					if(index != -1)
						numListr.remove(index);
					numListl.add(t);
				}else{
					prevSelectedIds.add(id);
				}
			}else{
				int index = prevSelectedIds.indexOf(id);
				if(index != -1){
					prevSelectedIds.remove(index);
				}
			}

			i++;
		}

		results.put("idlistr_1",numListr);
		results.put("idlistl_1",numListl);

		results.put("scrolllist"+suffix+"_1",prevSelectedIds);

	}
	/**
	 * Returns the index of the first entry equal to t by Tuple.equals, or -1 when none matches or
	 * the list is null.
	 */
	int doesContain(List list, Tuple t){
	if(list!=null){
		for(int i=0; i<list.size(); i++){
			Logger.debug( CLASS_ID, "_obj:"+t, null );
			Logger.debug( CLASS_ID, "_rowobj:"+(Tuple)list.get(i), null );
			if(((Tuple)list.get(i)).equals(t)){
				Logger.debug( CLASS_ID, "yeah:"+i, null );
				return i;
			}
		}
	}
	return -1;
	}
	/**
	 * Hooks a subclass fills in: template and pages, begin and end steps, the two queries with
	 * their order-by parts, per-panel descriptors and scrollers, tuple builders and the stored
	 * procedure used on save.
	 */
	abstract String getTemplateName();

	abstract String getSubmitPage();

	abstract String getCancelPage();

	abstract Map beginProducePage( Connection conn, Map results );
	abstract void endProducePage( Connection conn, Map results );

	abstract void beginValidateForm( Connection conn, Map results);
	abstract void endValidateForm( Connection conn, Map results);

	abstract String getClassID();

	abstract ScrollHelper getScrollerL();
	abstract ScrollHelper getScrollerR();

	abstract FieldDescriptor[] getFieldDescriptorsL(Connection conn);
	abstract FieldDescriptor[] getFieldDescriptorsR(Connection conn);

	abstract String getBaseQueryL();
	abstract String getBaseQueryR();

	abstract String getQueryOrderByL();
	abstract String getQueryOrderByR();

	/**
	 * Both getTuple forms must give equal tuples for the same row, since canDisplay compares
	 * tuples read from the result set with those built from the request.
	 */
	abstract Tuple getTuple( ResultSet rs ) throws SQLException;
	abstract Tuple getTuple( int instance, String suffix );

	/**
	 * Builds the procedure arguments for a right row already on the form, sent as an UPDATE on
	 * save.
	 */
	abstract Map getProcMap( Connection conn , String id,  int instance );

	abstract String getProcName();
	abstract String[] getParams();
	abstract int[][] getParamTypes();
}
