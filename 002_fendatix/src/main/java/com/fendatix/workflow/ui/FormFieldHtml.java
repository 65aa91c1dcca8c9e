/*
 * Holds fixed HTML and JavaScript fragments for building a form page, with placeholders written as
 * @name@ or @.name@ and blocks opened by @name( and closed by )@. The fragments are
 * package-private constants with no methods, so the code that uses them decides the output order.
 * HTML_HEAD_BODY opens html and body, HTML_FORM opens the form, and HTML_SUFFIX closes all three,
 * so the suffix must come last. The multirow comment strings are written into the page as HTML
 * comments that tell whoever edits the generated page where each block goes.
 */
package com.fendatix.workflow.ui;

public class FormFieldHtml  {
	/**
	 * Closes the form, body and html elements opened by HTML_FORM and HTML_HEAD_BODY, in that
	 * nesting order.
	 */
	final static String HTML_SUFFIX= "</form>\n\n</body>\n</html>";
   /**
    * Closes one table element and adds a blank line; no table in this class is left open for it.
    */
   final static String TABLE_SUFFIX="</table>\n\n";

   /**
    * The body runs initial() on load, so any page that uses this head needs a script that defines
    * initial, for example through HTML_JAVA_SCRIPT.
    */
   final static String HTML_HEAD_BODY="<html>\n<head>\n<title>Acme Forms</title>\n"
		+"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=@CHARACTER_SET@\">"
        +"\n</head>\n"
        +"<body bgcolor=\"#EFEFEF\" leftmargin=\"0\" topmargin=\"0\" onLoad=\"initial()\">\n@.header_content@\n";

   /**
    * The action URL is joined from parts: "http", the secure option, "://", the host, ":", the
    * port and "/infolet_stream". If the secure option becomes "s", the scheme turns into https.
    * The multipart/form-data encoding is what lets the form send file inputs. The hidden tooltip2
    * div is absolutely positioned and starts out invisible.
    */
   final static String HTML_FORM = "<div id=\"tooltip2\" "
         +"style=\"position:absolute;visibility:hidden\"></div>\n"
         +"<form method=\"post\" action=\"http"
         +"@SECURE_OPTION@"
         +"://"
         +"@WEBSERVICE_HOST@"
         +":"
         +"@WEBSERVICE_PORT@"
         +"/infolet_stream"
         +"\"  enctype=\"multipart/form-data\">\n"
         +"@.hidden_content@\n";

	/**
	 * Puts the @.javascript@ placeholder inside a single script element.
	 */
	final static String HTML_JAVA_SCRIPT="<script language=\"Javascript\">\n\n "
		+"\t@.javascript@\n\n</script>\n\n";

	final static String HTML_SPELL_CHECK_JS= "@spell_include("
		+"<script language=\"JavaScript\" src=\"@JSPELL_HTML_PATH@/jspell.js\"></script>"
		+")@\n"
		+"<script language=\"Javascript\">\n"
		+"function getSpellCheckArray() {\n"
		+"var fieldsToCheck=new Array();\n"
		+"var spellCheckTarget = document.forms[0].spell_check_target.value;\n"
  		+"  \t// so far we only check one field\n"
		+"var tar = 'document.all.item('+'\"'+spellCheckTarget+'\")';\n"
		+"fieldsToCheck[fieldsToCheck.length]=tar;\n"
		+"return fieldsToCheck;\n"
		+"}\n"
		+"</script>\n"; // javascript spellcheck

	final static String HTML_SIGNATURE="<table width=\"100%\" cellpadding=\"0\" "
			+"cellspacing=\"0\" border=\"0\">\n"
			+"@signature_section(\n"
			+"<tr>\n"
			+"    <td colspan=\"3\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
			+"width=\"1\" height=\"20\"></td>\n"
			+"</tr>\n"
			+"<tr>\n"
			+"    <td colspan=\"3\" CLASS=\"BLUEHEADER\" height=\"20\">"
			+"&nbsp;&nbsp;Signature</td>\n"
			+"</tr>\n"
			+"<tr>\n"
			+"    <td colspan=\"3\" bgcolor=\"#000000\"><img "
			+"src=\"@IMGROOT@/clear_spacer.gif\" "
			+"width=\"1\" height=\"1\"></td>\n"
			+"</tr>\n"
			+")@\n\n"
			+"<tr>\n"
			+"    <td colspan=\"3\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
			+"width=\"1\" height=\"10\"></td>\n"
			+"</tr>\n\n"
			+"@.xxsignature@\n\n"
			+"@.xxsignature_meaning@\n\n"
			+"<tr>\n"
			+"    <td colspan=\"3\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
			+"width=\"1\" height=\"10\"></td>\n"
			+"</tr>\n"
			+"</table>\n"; // end signature

	/**
	 * Each button placeholder sits alone in its own one-row table.
	 */
	final static String HTML_SAVE_BUTTON="<table><tr>"
		+"<td>@.save@</td></tr></table>";

  final static String HTML_SAVE_CLOSE_BUTTON="<table><tr>"
    +"<td>@.savenclose@</td></tr></table>";

	/**
	 * Submit and cancel share one row, so they appear side by side.
	 */
	final static String HTML_SUBMIT_CANCEL= "<table><tr>"
		+"<td>@.submit@</td><td>@.cancel_button@</td></tr></table>";

	final static String HTML_SPELL_CHECK_BUTTON="<table>"
		+"<tr><td>@.spellcheck_button@</td></tr></table>";

	final static String HTML_REPORT_CELL="\n"
		+"        @reports_full(\n"
		+ "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\n"
		+ "<tr>\n"
		+"<td colspan=\"6\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
		+ "width=\"1\" height=\"1\"></td>\n"
		+ "</tr>\n"
		+ "<tr>\n"
		+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
		+ "width=\"1\" height=\"1\"></td>\n"
		+ "<td class=\"blueheader\" width=\"10\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"10\" "
		+ "height=\"1\"></td>\n"
		+ "<td class=\"blueheader\" height=\"18\" colspan=\"2\">Reports</td>\n"
		+ "<td class=\"blueheader\" width=\"10\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"10\" "
		+ "height=\"1\"></td>\n"
		+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" "
		+ "height=\"1\"></td>\n"
		+ "</tr>\n"
		+ "<tr>\n"
		+ "<td colspan=\"6\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\""
		+ " width=\"1\" height=\"1\"></td>\n"
		+ "</tr>\n"
		+ "<tr>\n"
		+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
		+ "width=\"1\" height=\"1\"></td>\n"
		+ "<td colspan=\"4\" bgcolor=\"#D6E7F7\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" "
		+ "height=\"4\"></td>\n"
		+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" "
		+ "height=\"1\"></td>\n"
		+ "</tr>\n"
		+"            @reports(\n"
		+ "<tr bgcolor=\"#D6E7F7\">\n"
		+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\""
		+ " width=\"1\" height=\"1\"></td>\n"
		+ "<td width=\"10\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"10\" "
		+ "height=\"1\"></td>\n"
		+ "<td width=\"10\" valign=\"top\"><img src=\"@IMGROOT@/arrow_blue.gif\" width=\"6\" "
		+ "height=\"7\" vspace=\"3\"></td>\n"
		+ "<td height=\"18\" class=\"text\"><a href=\"javascript:getReport(@rep_metric_id@,@rep_id@,@metric_id@,@param_flag@)\">"
		+ "@rep_name@</a></td>\n"
		+ "<td width=\"10\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"10\" height=\"1\">"
		+ "</td>\n"
		+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
		+ "width=\"1\" height=\"1\"></td>\n"
		+ "</tr>\n"
		+ "<tr>\n"
		+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
		+ "width=\"1\" height=\"1\"></td>\n"
		+ "<td colspan=\"4\" bgcolor=\"#D6E7F7\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
		+ "width=\"1\" height=\"4\"></td>\n"
		+"<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" "
		+ "width=\"1\" height=\"1\"></td>\n"
		+ "</tr>\n"
		+ ")@\n"
		+ "<tr>\n"
		+ "<td colspan=\"6\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\""
		+ " width=\"1\" height=\"1\"></td>\n"
		+ "</tr>\n"
		+ "</table>\n"
		+ ")@\n";

	final static String MULTIROW_START_COMMENT  = "\n"
		+"\n<!-- begin of multi row region-->\n";

	final static String MULTIROW_END_COMMENT = "\n"
		+"<!-- end of multi row region-->\n\n";

	final static String PAGE_INDICATOR_COMMENT = "\n\n"
		+"<!--  PAGE INDICATOR, ADD/DELETE BUTTONS  -->\n\n";

   final static String COLUMN_LABELS_COMMENT ="\n"
       +"<!-- Column Labels   -->\n";

	final static String PAST_ROW_CONTENT_COMMENT = "\n"
		+"<!-- paste row content here -->\n";

	/**
	 * The three "paste" comments set an order: visible content, then sample content right after
	 * it, then hidden content right after that.
	 */
	final static String VISIBLE_CONTENT_COMMENT= "\n"
		+"<!-- VISIBLE CONTENT\n\n"
		+"Paste this where you want the multirow columns to appear. No HTML tags here\n"
		+"should be changed. only the \"row content\" can change.\n"
		+"--->\n";

	final static String SAMPLE_CONTENT_COMMENT = "\n"
		+"<!-- SAMPLE CONTENT\n\n"
		+"Paste this immediately after the VISIBLE CONTENT. This is not visible. No HTML tags here\n"
		+"should be changed. only the \"row content\" can change.\n"
		+"--->\n";

	final static String HIDDEN_CONTENT_COMMENT = "\n"
		+"<!-- HIDDEN CONTENT\n\n"
		+"Paste this immediately after the SAMPLE CONTENT. This is not visible. No HTML tags here\n"
		+"should be changed. only the \"row content\" can change.\n"
		+"--->\n";

	/**
	 * The two pgindicator cells are empty apart from their ids, MultirowLogicalIndicator and
	 * MultirowPageIndicator. The Add Rows and Delete Rows links call addLogicalRow() and
	 * deleteLogicalRow(), so the page script must define both.
	 */
	final static String MULTIROW_PAGE_INDICATOR= "<Div style=\"position:relative;visibility:visible;top:0;left:0\">\n"
		+ "<Table cellspacing=0 cellpadding=0 border=0 width=\"100%\">\n"
		+ "<tr>\n"
		+ "<td>\n"
		+ "<table height=\"20\" class=\"label_1\" cellspacing=0 cellpadding=0 border=0 width=\"100%\">\n"
		+ "<td align=\"left\" class=\"pgindicator\" id=\"MultirowLogicalIndicator\"></td>\n"
		+ "<td width=\"60%\"  align=\"center\"><a href=\"javascript:addLogicalRow()\">Add Rows</a>&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"javascript:deleteLogicalRow()\">Delete Rows</a></td>\n"
		+ "<td align=\"right\" class=\"pgindicator\" id=\"MultirowPageIndicator\"></td>\n"
		+ "</table>\n"
		+ "</td>\n"
		+ "</tr>\n"
		+ "</table>\n"
		+ "</Div>\n";

   
}
