/*
 * Shows and saves print layout styles (manifestation, print info, doc info, watermark, user text,
 * header and footer) for a life cycle or for one of its stages. producePageData loads the stored
 * layout, from the database through Lifecyclestageedit.getPrintLayouts at life-cycle level or from
 * the session under the key from getPrintLayoutKey otherwise, and turns each comma-separated style
 * string into selected/checked markers for the template. validateFormData rebuilds the same style
 * strings from request parameters. At life-cycle level it calls a stored procedure through
 * processLifeCyclePrintLayout and commits or rolls back in its finally block; at stage level it
 * writes the map back into the session. isLifeCycleLevel picks the branch in both methods and also
 * picks the template and submit page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Lifecycleprintlayout extends BaseFormProcessor {

	private static final String CLASS_ID="Lifecycleprintlayout";

	/**
	 * Starts in popup mode; producePageData switches to the wrapper instead when it is at
	 * life-cycle level.
	 */
	public Lifecycleprintlayout() {
		super.setPopup(true );
	}

	/**
	 * Builds the template data in the shared session map and returns that same map, even after an
	 * exception, with whatever was filled in by then.
	 */
	HashMap producePageData() {

		HashMap map = getSessionData();
		String c = "";

		// Clearing is needed because the keys below are built from values, such as
		// maxcopies_3_selected; without it, markers from an earlier render, or an err_alert set by
		// getSaveErrorMap, would stay in the map.
		map.clear();
		map.put("err_alert", "");

		String uid = getSession().getValue("userid").toString();

		// The "-1" defaults for stageid and num are what isLifeCycleLevel treats as life-cycle
		// level.
		String lifecycleid = getStringParameterValue("lifecycleid", "-1", 0);
		String sid = getStringParameterValue("stageid", "-1", 0);
		String mode = getStringParameterValue("num", "-1", 0);
		String stageName = getStringParameterValue("stagename", "", 0);
		map.put("lifecycleid", lifecycleid);
		map.put("stageid", sid);
		map.put("num", mode);

		map.put("FSEARCH_NAME", getStringParameterValue("FSEARCH_NAME", "", 0) );

		int fpage = getIntParameterValue("fpage", 1, 0);
		map.put("fpage", "" + fpage);

		Connection con = null;
		try {
			con = getDefaultConnection(CLASS_ID, true);

			if( isLifeCycleLevel(sid, mode) ) {
				setUseWrapper(true);
				map.put("stagename", null);
				String lcname = Lifecycleedit.getLifeCycleName(con, lifecycleid, getSession().getValue("enterpriseid").toString() );
				map.put("lifecyclename", lcname );
			}
			else {
				setPopup(true );
				map.put("stagename", stageName);
				map.put("lclevel", null);
			}

			// Each key gets its own list from a separate getFontNames call, because the loop below
			// writes "selected" into one entry's map. A shared list would carry one style's
			// selection into every font dropdown.
			map.put("docfontnames", getFontNames());
			map.put("printfontnames", getFontNames());
			map.put("manifesfontnames", getFontNames());
			map.put("watermarkfontnames", getFontNames());
			map.put("usertextfontnames", getFontNames());
			map.put("headerstylefontnames", getFontNames());
			map.put("footerstylefontnames", getFontNames());


			//each style is a string in format of "position,fontname,fontsize,B0|B1,I0|I1,U0|U1"
			String prlayout = Lifecyclestageedit.getPrintLayoutKey(lifecycleid, sid, mode);
			HashMap hash = null;
			hash = new HashMap();

			// At life-cycle level an empty database result leaves hash as the empty map from
			// above, not null, so the default block is skipped and the per-key fallbacks below
			// supply the same defaults instead.
			if( isLifeCycleLevel(sid, mode) ) {
				ArrayList al = Lifecyclestageedit.getPrintLayouts(con, lifecycleid, sid );
				if( al != null && al.size()>0 )
					hash = (HashMap)al.get(0);
			}
			else
				hash = Lifecyclestageedit.getPrintLayoutFromSession( getSession(), prlayout );

			if( hash == null ) {
				hash = new HashMap();
				hash.put( "MANIFESTATION", "bl,Verdana,8,B0,I0,U0");
				hash.put( "DOC_INFO", "ul,Verdana,8,B0,I0,U0" );
				hash.put( "WATERMARK", "horizontal,Verdana,40,B0,I0,U0");
				hash.put( "USER_TEXT", "br,Verdana,8,B0,I0,U0" );
				hash.put( "HEADER_STYLE", "uc,Verdana,8,B0,I0,U0");
				hash.put( "FOOTER_STYLE", "bc,Verdana,8,B0,I0,U0");
				hash.put( "MAX_COPIES", "");

			}

			// Each key falls back on its own, so a stored layout missing only WATERMARK still gets
			// "horizontal,Verdana,40,B0,I0,U0". PRINT_INFO has no default style, and an empty
			// string produces no print markers.
			String maxcopies = (hash.get( "MAX_COPIES") != null)? hash.get( "MAX_COPIES").toString() : "";
			String manifes = ((hash.get( "MANIFESTATION") != null)? hash.get( "MANIFESTATION").toString() : "bl,Verdana,8,B0,I0,U0" );
			String manifes_pages = (hash.get( "MANIFESTATION_PAGES") != null)? hash.get( "MANIFESTATION_PAGES").toString() : "";
			String print = ((hash.get( "PRINT_INFO") != null)? hash.get( "PRINT_INFO").toString() : "" );
			String doc = ((hash.get( "DOC_INFO") != null)? hash.get( "DOC_INFO").toString() : "ul,Verdana,8,B0,I0,U0"  );
			String watermark = ((hash.get( "WATERMARK") != null)? hash.get( "WATERMARK").toString() : "horizontal,Verdana,40,B0,I0,U0" );
			String usertext = ((hash.get( "USER_TEXT") != null)? hash.get( "USER_TEXT").toString() : "br,Verdana,8,B0,I0,U0" );
			String wttext = ((hash.get( "WATERMARK_TEXT") != null)? hash.get( "WATERMARK_TEXT").toString() : "" );
			Logger.debug(CLASS_ID, "wttext:"+ wttext, null );
			String hstyle = ((hash.get( "HEADER_STYLE") != null)? hash.get( "HEADER_STYLE").toString() : "uc,Verdana,8,B0,I0,U0");
			String htext = ((hash.get( "HEADER_TEXT") != null)? hash.get( "HEADER_TEXT").toString() : ""  ) ;
			String fstyle = ((hash.get( "FOOTER_STYLE") != null)? hash.get( "FOOTER_STYLE").toString() : "bc,Verdana,8,B0,I0,U0");
			String ftext = ((hash.get( "FOOTER_TEXT") != null)? hash.get( "FOOTER_TEXT").toString() : "" ) ;
			map.put("headertext", htext );
			map.put("footertext", ftext );
			map.put("watermarktext", wttext );

			//loop and set the selected text
			if( maxcopies.length() > 0 ) {
				int intmaxc = Dashboardutil.getIntFromString( maxcopies );
				map.put( "maxcopies", "" + intmaxc );
				map.put( "maxcopies_"+intmaxc+"_selected", "selected" );
			}
			else
				map.put( "maxcopies", "" );

			// The page count is used verbatim, so "2" marks manifespages_2_selected.
			if( manifes_pages.length() >0 )
				map.put( "manifespages_"+manifes_pages+"_selected", "selected" );

			StringTokenizer stm;
			// The two arrays are parallel, and str entries double as key prefixes such as
			// "docfontnames". Reordering one without the other mixes up styles.
			String[] str = new String[]{"manifes", "print", "doc", "watermark", "usertext", "headerstyle", "footerstyle" };
			String[] liststr = new String[]{ manifes, print, doc, watermark, usertext, hstyle, fstyle };

			// Tracing "bl,Verdana,8,B0,I0,U0" for manifes gives manifesinfo_bl_selected, marks the
			// Verdana entry of manifesfontnames, and gives manifesfontsize_8_selected plus null
			// b/i/u flags. Each nested hasMoreTokens check stops early on a short string.
			// StringTokenizer skips empty fields, so later fields shift left.
			for( int cnt=0; cnt<str.length; cnt++ ) {
				String name = str[cnt];
				stm = new StringTokenizer( liststr[cnt], "," );
				if( stm.hasMoreTokens() ){
					String item = stm.nextToken();
					map.put( name + "info_"+item+"_selected", "selected" );
					Logger.debug(CLASS_ID, "->->->"+name + "info_"+item+"_selected", null  );

					if( stm.hasMoreTokens() ) {
						String fontname = stm.nextToken();
						ArrayList al = (ArrayList)map.get( name+"fontnames");
						for( int i1=0; i1<al.size(); i1++ ) {
							HashMap hh = (HashMap)al.get(i1);
							// The stored name is trimmed before comparing, and only the first
							// matching font entry is marked.
							if( fontname.trim().equals(hh.get("fontname")) ) {
								hh.put( "selected", "selected");
								al.set( i1, hh );
								break;
							}
						}

						if( stm.hasMoreTokens() ) {
							String fontsize = stm.nextToken();
							map.put( name+"fontsize_"+fontsize+"_selected", "selected" );

							if( stm.hasMoreTokens() ) {
								String b = stm.nextToken();
								// Any token other than exactly "B1" clears the flag; the italic
								// and underline checks follow the same rule.
								if( b.equals("B1") )
									map.put( name+"fontb_checked", "checked" );
								else
									map.put( name+"fontb_checked", null );

								if( stm.hasMoreTokens() ) {
									b = stm.nextToken();
									if( b.equals("I1") )
										map.put( name+"fonti_checked", "checked" );
									else
										map.put( name+"fonti_checked", null );

									if( stm.hasMoreTokens() ) {
										b = stm.nextToken();
										if( b.equals("U1") )
											map.put( name+"fontu_checked", "checked" );
										else
											map.put( name+"fontu_checked", null );
									}
								}
							}
						}
					}
				}
			}

			return map;
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: " + e, e);
		}
		finally {
			returnConnection(con);
		}

		return map;
	}

	/**
	 * Returns null on success and the session error map on failure, which the base processor
	 * presumably uses to redisplay the form.
	 */
	HashMap validateFormData() {

		String lifecycleid = getStringParameterValue("lifecycleid", "-1", 0);
		String sid = getStringParameterValue("stageid", "-1", 0);
		String mode = getStringParameterValue("num", "-1", 0);
		boolean success = true;
		boolean connGood = false;

		Connection con = null;
		CallableStatement cs = null;
		String uid = getSession().getValue("userid").toString();
		try {
			con = getDefaultConnection(CLASS_ID, true);

			String htext = getStringParameterValue("headertext", "",0 );
			String ftext = getStringParameterValue("footertext", "",0 );
			// A missing or negative maxcopies becomes an empty string, which producePageData later
			// shows as no selection.
			int ctmp = getIntParameterValue("maxcopies", -1, 0);
			String maxcopies = "";
			if( ctmp >= 0 )
				maxcopies = "" + ctmp;

			String wttext = getStringParameterValue("watermarktext", "", 0 );
			String maxnpages = getStringParameterValue("manifespages", "",0 );
			String b, i, u;
			String fontinfo = "";
			String[] str = new String[]{"manifes", "print", "doc", "watermark", "usertext", "headerstyle", "footerstyle" };
			String[] liststr = new String[str.length];

			// Rebuilds each style in the format that producePageData parses. For example,
			// headerstyleinfo=uc, fontname Arial, fontsize 10 and a non-empty headerstylefontb
			// give "uc,Arial,10,B1,I0,U0". An unchecked checkbox arrives empty and becomes
			// B0/I0/U0.
			for( int cnt=0; cnt<str.length; cnt++ ) {
				String name = str[cnt];
				b = getStringParameterValue( name+"fontb", "", 0 );
				i = getStringParameterValue( name+"fonti", "", 0 );
				u = getStringParameterValue( name+"fontu", "", 0 );
				fontinfo = getStringParameterValue( name+"info", "", 0) +","+
					getStringParameterValue( name+"fontname", "", 0)+","+
					getStringParameterValue( name+"fontsize", "", 0)+","+
					( ((b.length() >0)? "B1" : "B0" ) )+","+
					( ((i.length() >0)? "I1" : "I0" ) )+","+
					( ((u.length() >0)? "U1" : "U0" ) );

				liststr[cnt] = fontinfo;
				Logger.debug(CLASS_ID, "listStr[]: "+ liststr[cnt], null );
			}

			String prlayout = Lifecyclestageedit.getPrintLayoutKey(lifecycleid, sid, mode);
			HashMap map = null;
			map = new HashMap();

			// Loading the existing layout first keeps keys such as PRINTLAYOUT_ID, which decide
			// between insert and update. An empty database result leaves the map without that key,
			// so plid falls back to "-1" below.
			if( isLifeCycleLevel(sid, mode) ) {
				ArrayList al = Lifecyclestageedit.getPrintLayouts(con, lifecycleid, sid );
				if( al != null && al.size()>0 )
					map = (HashMap)al.get(0);

			}
			else
				map = Lifecyclestageedit.getPrintLayoutFromSession( getSession(), prlayout );

			if( map == null ) {
				map = new HashMap();
				map.put( "LIFECYCLE_ID", lifecycleid );
				map.put( "STAGE_ID", sid );
				map.put( "PRINTLAYOUT_ID", "-1" );
				map.put( "num", mode );
			}

			// The form values overwrite every editable key. The liststr indices follow the order
			// of the str array.
			map.put( "HEADER_TEXT", htext );
			map.put( "FOOTER_TEXT", ftext );
			map.put( "MAX_COPIES", maxcopies );
			map.put( "MANIFESTATION", liststr[0] );
			map.put( "MANIFESTATION_PAGES", maxnpages );
			map.put( "PRINT_INFO", liststr[1] );
			map.put( "DOC_INFO", liststr[2] );
			map.put( "WATERMARK", liststr[3] );
			map.put( "USER_TEXT", liststr[4] );
			map.put( "HEADER_STYLE", liststr[5] );
			map.put( "FOOTER_STYLE", liststr[6] );
			map.put( "WATERMARK_TEXT", wttext );

			if( isLifeCycleLevel(sid, mode) ) {
				String plid = "", usetemp = "", err_code = "", err_message = "";
				plid = ((map.get( "PRINTLAYOUT_ID") != null)? map.get( "PRINTLAYOUT_ID").toString() : "-1" );
				String manifes = (map.get( "MANIFESTATION") != null)? map.get( "MANIFESTATION").toString() : "";
				String manifes_pages = (map.get( "MANIFESTATION_PAGES") != null)? map.get( "MANIFESTATION_PAGES").toString() : "";
				String print = (map.get( "PRINT_INFO") != null)? map.get( "PRINT_INFO").toString() : "";
				String doc = (map.get( "DOC_INFO") != null)? map.get( "DOC_INFO").toString() : "";
				String watermark = (map.get( "WATERMARK") != null)? map.get( "WATERMARK").toString() : "";
				wttext = (map.get( "WATERMARK_TEXT") != null)? map.get( "WATERMARK_TEXT").toString() : "";
				String usertext = (map.get( "USER_TEXT") != null)? map.get( "USER_TEXT").toString() : "";
				String hstyle = (map.get( "HEADER_STYLE") != null)? map.get( "HEADER_STYLE").toString() : "";
				String fstyle = (map.get( "FOOTER_STYLE") != null)? map.get( "FOOTER_STYLE").toString() : "";

				String action = "";
				// A layout id of "-1" means no stored row yet, so the procedure is asked to
				// INSERT; any other id means UPDATE. Action is therefore never empty.
				if( ((plid.equals("-1")) ? "-1" : plid ).equals("-1") )
					action = "INSERT";
				else
					action = "UPDATE";

				if( action.length() > 0 ) {
					// connGood is set before prepareCall so that the finally block rolls back if
					// anything from here on fails.
					connGood = true;
					cs = con.prepareCall( Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_LIFECYCLE_PRINT_LAYOUT) );
					String organi_id = "", site_id = "";
					// The stage-id, type and category slots all receive empty strings here,
					// because organi_id and site_id are empty and a literal "" is passed for the
					// third argument.
					success = success && processLifeCyclePrintLayout( con, cs, "" + lifecycleid, "" , plid, organi_id, site_id,
							maxcopies, manifes, manifes_pages, print, doc, watermark, wttext, usertext,
							htext, ftext, hstyle, fstyle, action, uid );
				}
				return success ? null : getSaveErrorMap();
			}

			// At stage level nothing is written to the database; the edited map replaces the
			// session entry. connGood stays false, so no commit or rollback happens.
			Lifecyclestageedit.addPrintLayoutsIntoSession( getSession(), prlayout, map );
			return null;
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: " + e, e);
			// Setting success to false makes the finally block roll back whenever the procedure
			// call was already prepared.
			success = false;
			return getSaveErrorMap();
		}
		finally {
			try {
				// Commit or rollback runs only when the stored procedure path was taken; the
				// statement and connection are released in every case.
				if( connGood ) {
					if( success ) {
						con.commit();
						Logger.debug(CLASS_ID, "committed.....", null );
					}
					else {
						con.rollback();
						Logger.debug(CLASS_ID, "rolledback.....", null );
					}
				}
			}
			catch (SQLException se ) {
				Logger.error(CLASS_ID, "SQL exception at updating commit/rollback :"+se, se);
			}

			SQLHelper.closeStatement(cs);
			returnConnection(con);
		}
	}


	/**
	 * Stage-level edits use the popup template, and life-cycle-level edits use the base template
	 * shown inside the wrapper.
	 */
	String getTemplateName() {
		boolean flag = isLifeCycleLevel(getStringParameterValue("stageid", "-1", 0), getStringParameterValue("num", "-1", 0));

		if( !flag )
			return "life_cycle_print_layout.htmp";
		else
			return "life_cycle_print_layout_base.htmp";
	}

	/**
	 * Stage level closes the popup without refreshing. Life-cycle level returns to Documentmanager
	 * with the saved page number and search name, and Math.random makes each redirect URL
	 * different.
	 */
	String getSubmitPage() {
		boolean flag = isLifeCycleLevel(getStringParameterValue("stageid", "-1", 0), getStringParameterValue("num", "-1", 0));
		if( !flag )
			return "Submitnclosewithoutrefresh";
		else
			return "Documentmanager?page="+getIntParameterValue("fpage", 1, 0) +"&SEARCH_NAME="+ HttpUtils.urlEncode(getStringParameterValue("FSEARCH_NAME", "", 0)) + "&random=" + Math.random();
	}

	String getCancelPage() {
		return getSubmitPage( );
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}

	/**
	 * Writes the alert into the shared session map, the same map that producePageData clears and
	 * resets.
	 */
	private HashMap getSaveErrorMap() {
		HashMap err = getSessionData();
		err.put("err_alert", "The print layout could not be saved.");
		return err;
	}

	protected boolean isTransactional() {
		return true;
	}

	/**
	 * True only when no stage is given ("-1") and num is null, "-1" or empty. For example, stageid
	 * "-1" with num "" is life-cycle level, and stageid "5" never is.
	 */
	boolean isLifeCycleLevel(String sid, String mode) {
		return ((sid.equals("-1") ) && (mode == null || mode.equals("-1") || mode.length() == 0));
	}

	/**
	 * Returns a fresh list of fresh single-entry maps keyed "fontname" on every call. Names
	 * containing Bold, bold, Italic or italic after the first character are left out. Any
	 * exception is logged and the list gathered so far is returned.
	 */
	ArrayList getFontNames() {
		ArrayList all = new ArrayList();
		try {
			GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
			Font[] fonts = e.getAllFonts( );
			if( fonts != null ) {
				for( int i=0; i<fonts.length; i++ ) {
					HashMap hash = new HashMap();
					String fontname = fonts[i].getFontName();
					if( !( (fontname.indexOf("Bold") >0) || (fontname.indexOf("bold") >0) || (fontname.indexOf("Italic") >0) || (fontname.indexOf("italic") >0) ) ) {
						hash.put( "fontname", fontname);
						all.add( hash );
					}
				}
			}
		}
		catch( Exception e ) {
			Logger.error(CLASS_ID, "exception: "+ e, e);
		}
		return all;
	}

	/**
	 * Binds arguments in the order of si_relationships, runs the procedure and reports success as
	 * true. A non-numeric lifecycleid, plid or userid throws inside the try, which is logged and
	 * returned as false. The statement is left open for the caller to close.
	 */
	static boolean processLifeCyclePrintLayout( Connection con, CallableStatement cs, String lifecycleid, String organi_id, String plid,
				String type, String cat, String maxcopies, String manifes, String manifes_pages, String print,
				String doc, String watermark, String watermark_text, String usertext, String headertext,
				String footertext, String headerstyle, String footerstyle, String action, String userid ) {

		boolean result = true;
		int error_code=0;

		Logger.debug(CLASS_ID, " processLifeCyclePrintLayout: mode, lid, sid, loutid, type, cat, copies, manifes, manifesPaegs, print, doc, water, waterMarkText, userText, headText, footText, uid:", null );
		Logger.debug(CLASS_ID, action+"; "+ lifecycleid +"; "+ organi_id+"; "+ plid+"; "+ type +"; "+ cat +"; "+ maxcopies +"; "+ manifes +"; "+ manifes_pages +"; "+ print		+"; "+ doc		+"; "+ watermark		+"; "+ watermark_text+"; "+ usertext+"; "+ headertext+"; "+ footertext+"; "+headerstyle+"; "+ footerstyle+"; "+	userid, null  );

		try {

			int i=1;
			cs.setLong( i++, new Long(lifecycleid).longValue() );

			// For INSERT, slot 2 is registered as an INTEGER output instead of being bound to
			// plid; for UPDATE, plid must parse as a long.
			if (action.equalsIgnoreCase("INSERT"))
				cs.registerOutParameter(i++, java.sql.Types.INTEGER);
			else
				cs.setLong( i++, new Long(plid).longValue() );

			// The third slot matches the name X_stage_ID in si_relationships.
			cs.setString( i++, organi_id );

			cs.setString( i++, type );
			cs.setString( i++, cat );
			cs.setString( i++, maxcopies );
			cs.setString( i++, manifes );
			cs.setString( i++, manifes_pages );
			cs.setString( i++, print );
			cs.setString( i++, doc );
			cs.setString( i++, watermark );
			cs.setString( i++, watermark_text );
			cs.setString( i++, usertext );
			cs.setString( i++, headertext );
			cs.setString( i++, footertext );
			cs.setString( i++, headerstyle );
			cs.setString( i++, footerstyle );
			cs.setString( i++, action );
			// The same user id fills both the created-by and the last-updated-by slots.
			cs.setInt( i++, Integer.valueOf(userid).intValue() );
			cs.setInt( i++, Integer.valueOf(userid).intValue() );

			cs.setString( i++, null ); //comments
			cs.setString (i++, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>'," );
			cs.registerOutParameter(i++, java.sql.Types.INTEGER);
			cs.registerOutParameter(i++, java.sql.Types.VARCHAR);

			cs.execute();

			// After the last bind, i is 25, so i-2 is slot 23 (error code) and i-1 is slot 24
			// (error message). Any non-zero code counts as failure, and its message is logged.
			error_code = ((cs.getInt (i - 2) == 0)  ? 0 : 1);

			if (error_code == 0) {
				result = true;
			}
			else {
				result = false;
				Logger.error(CLASS_ID, "procedure error: " + cs.getString(i-1), null);
			}

		}
		catch( Exception e ) {
			result = false;
			Logger.error(CLASS_ID, "Exception: " + e, e);
		}

		Logger.debug(CLASS_ID, " processLifeCyclePrintLayout() return: " + result, null  );

		return result;
	}

	/**
	 * Procedure name passed with si_relationships to Dashboardedit.prepareSQLQuery.
	 */
	static String PROCESS_LIFECYCLE_PRINT_LAYOUT = "SI_DMS_SV.process_dms_lc_PRINTLAYOUT";
	/**
	 * Twenty-four names in bind order. processLifeCyclePrintLayout fills exactly these 24 slots,
	 * so adding or moving a name requires the same change in its binding sequence.
	 */
	static String[] si_relationships = new String[] { "X_lifecycle_ID", "X_PRINTLAYOUT_ID", "X_stage_ID", "x_Type", "x_Category",
						"x_Max_Copies", "x_Manifestation", "x_Manifestation_Pages", "x_Print_Info", "x_Doc_Info",
						"x_Watermark", "x_Watermark_text", "x_User_text", "x_Header_text", "x_Footer_text", "x_Header_style", "x_Footer_style", "X_Action", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message" };

}
