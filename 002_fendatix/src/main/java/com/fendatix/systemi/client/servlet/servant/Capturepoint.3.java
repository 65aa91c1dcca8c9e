package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Subretain;
import com.fendatix.systemi.client.servlet.Subskip;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.StringFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class Capturepoint extends BaseFormProcessor {

    protected int multiRowsPerPage;

    private String TEMPL_ROOT = "TEMPLATEROOT";

    protected String formTemplate;

    /**
     * The modes handled here are 100, 200, 300 and 400; 100 is the default.
     */
    protected int template_mode = 100;

    // Puts the login info for external systems into the input map
    private void applyAttachmentAuthentication(HashMap inputHMap, HashMap hmap, boolean repository) {
        if (repository)
            hmap.put("repository_authentication", hmap);
        Map m = getLoginInfo();
        inputHMap.put("doc_user_name", (String) m.get("doc_user_name"));
        if (m.get("doc_user_password") != null) {
            // The password is stored only when present, and only after StringFormat formatting.
            String validstrng = (new StringFormat()).format((String) m.get("doc_user_password"));
            inputHMap.put("doc_user_password", validstrng);
        }

    }

    static void putAll(Map destination, ResourceBundle source) {
        // A null source or destination makes this a no-op. getKeys also lists keys from parent
        // bundles.
        if (source == null || destination == null)
            return;
        String key;
        Enumeration keys = source.getKeys();
        while (keys.hasMoreElements()) {
            destination.put(key = (String) keys.nextElement(), source.getString(key));
        }

    }


    // To put values in String storage
    static void putInStorage(int recno, HashMap h, int i, boolean multi_row_flag, String value) {
        if (multi_row_flag) {
            // For i=2 and recno=5 the key is "storage_2_ROW_5". The type key is kept per field,
            // not per row, so the last write wins.
            h.put(new StringBuffer("storage_").append(i).append("_ROW_").append(recno).toString(), value);
            h.put(new StringBuffer("storage_TYPE").append(i).toString(), "MULTIROW");
        } else {
            h.put(new StringBuffer("storage_").append(i).toString(), value);
            h.put(new StringBuffer("storage_TYPE").append(i).toString(), "NON_MULTIROW");
        }

    }

    // To put values in multirow fields
    void putInMultirowFields(HashMap hMultiRowFields, List rowListAll, HashMap sample_row) {
        int iTotalNoOfLogicalRow = rowListAll.size();
        int iOriginalNoOfLogicalRowsPerPage = multiRowsPerPage;
        // Rounds up so that a partial last page still counts. For example, 23 rows at 10 per page
        // gives 3 pages. multiRowsPerPage must be positive here. An empty row list gives 0 pages,
        // so both row lists below stay empty.
        int iNoOfHiddenPages = (int) Math.ceil(((double) iTotalNoOfLogicalRow) / iOriginalNoOfLogicalRowsPerPage);

        hMultiRowFields.put("no_logical_rows", "" + iTotalNoOfLogicalRow);
        hMultiRowFields.put("no_of_hidden_pages", "" + iNoOfHiddenPages);
        hMultiRowFields.put("no_of_logical_rows_per_page", "" + iOriginalNoOfLogicalRowsPerPage);

        List list_visilble_rows = new ArrayList();
        List list_hidden_pages = new ArrayList();

        for (int i = 1; i <= iNoOfHiddenPages; i++) {
            if (i == 1) {
                // first page, visible
                int from1Index = 0;
                int to1Index = (iOriginalNoOfLogicalRowsPerPage - 1) > (iTotalNoOfLogicalRow - 1) ? (iTotalNoOfLogicalRow - 1) : (iOriginalNoOfLogicalRowsPerPage - 1);
                int p = 0;
                for (p = from1Index; p <= to1Index; p++) {
                    Object o1 = rowListAll.get(p);
                    list_visilble_rows.add(o1);
                }
            } else {
                HashMap hHiddenPage = new HashMap();
                list_hidden_pages.add(hHiddenPage);
                int from1Index = (i - 1) * iOriginalNoOfLogicalRowsPerPage;
                // The last page stops at the end of the list. With 23 rows and 10 per page, page 3
                // takes rows 20 to 22.
                int to1Index = (i * iOriginalNoOfLogicalRowsPerPage - 1) > (iTotalNoOfLogicalRow - 1) ? (iTotalNoOfLogicalRow - 1) : (i * iOriginalNoOfLogicalRowsPerPage - 1);

                List savebuff = new ArrayList();
                int p = 0;
                for (p = from1Index; p <= to1Index; p++) {
                    Object o1 = rowListAll.get(p);
                    savebuff.add(o1);
                }

                // Page 1 is the visible one, so hidden pages are numbered from 1. With 3 pages the
                // names are Multirowhiddenpage1 and Multirowhiddenpage2.
                hHiddenPage.put("multirowhiddenpage", new StringBuffer("Multirowhiddenpage").append(i - 1).toString());
                hHiddenPage.put("multirow", new StringBuffer("Multirow").append(i - 1).toString());
                hHiddenPage.put("multirow_hidden_rows", savebuff);
            }
        }
        hMultiRowFields.put("multirow_visible_rows", list_visilble_rows);
        hMultiRowFields.put("multirow_hidden_pages", list_hidden_pages);
        hMultiRowFields.put("multirow_sample_row", sample_row);

        // Mode 300 drops the real rows computed above. It puts the sample row wrapped in Subretain
        // in their place, and keeps @...@ placeholders for the hidden page names.
        if (template_mode == 300) {
            HashMap sampleHiddenRow = new HashMap();
            sampleHiddenRow.put("multirowhiddenpage", "@multirowhiddenpage@");
            sampleHiddenRow.put("multirow", "@multirow@");
            sampleHiddenRow.put("multirow_hidden_rows", new Subretain(sample_row));
            hMultiRowFields.put("multirow_visible_rows", new Subretain(sample_row));
            hMultiRowFields.put("multirow_hidden_pages", new Subretain(sampleHiddenRow));
            hMultiRowFields.put("multirow_sample_row", new Subretain(sample_row));
        }
    }

    /**
     * Display columns 0 and 1 keep their own sequence. Later columns are placed after all primary
     * fields. For example, 5 items per row, aux col 3, display col 4 and base 2 give 5 + 2*3 + 2 =
     * 13.
     */
    int getAuxColSeq(int itemsPerRow, int currentAuxCol, int currentDispCol, int base, int fieldSeq) {
        if (currentDispCol <= 1)
            // col 0 or col 1 returns its own column sequence (primary field)
            return fieldSeq;
        else
            return itemsPerRow + (currentDispCol - 2) * currentAuxCol + base;
    }

    /**
     * Only "Y", in any case, counts as rich text. A missing flag counts as "N".
     */
    boolean isRichText(HashMap fieldInfoHM) {
        String rich_text_val = "N";
        if (fieldInfoHM.get("rich_text") != null) {
            rich_text_val = fieldInfoHM.get("rich_text").toString();
        }
        boolean is_rich_text = false;
        if (rich_text_val.equalsIgnoreCase("Y")) {
            is_rich_text = true;
        }

        Logger.debug("Capturepoint", "isRichText(): " + is_rich_text, null);
        return is_rich_text;
    }

    /**
     * Uses the same rule as isRichText, applied to spell_check.
     */
    boolean isSpellCheck(HashMap fieldInfoHM) {
        String spell_check_val = "N";
        if (fieldInfoHM.get("spell_check") != null) {
            spell_check_val = fieldInfoHM.get("spell_check").toString();
        }
        boolean is_spell_check = false;
        if (spell_check_val.equalsIgnoreCase("Y")) {
            is_spell_check = true;
        }

        Logger.debug("Capturepoint", "isSpell(): " + is_spell_check, null);
        return is_spell_check;
    }

    // check to see if any of the field needs spell check. If yes, then need to generate spell check button
    boolean needsSpellCheckAll(HashMap parentHashmap) {
        // The result becomes true as soon as any listed field is not rich text. The spell_check
        // flag itself is not checked here. A missing or empty list gives false.
        boolean needs_spell = false;
        ArrayList spell_check_list = (ArrayList) parentHashmap.get("spell_check_list");
        if (spell_check_list == null || spell_check_list.size() <= 0)
            return needs_spell;

        for (int i = 0; i < spell_check_list.size(); i++) {

            HashMap h = (HashMap) spell_check_list.get(i);
            String rich_text_val = "N";
            if (h.get("rich_text") != null) {
                rich_text_val = h.get("rich_text").toString();
            }
            if (!rich_text_val.equalsIgnoreCase("Y")) {
                needs_spell = true;
                break;
            }
        }
        return needs_spell;
    }

    void convertRichTextHashMap(HashMap parentHashmap, HashMap rteHashMap, String coord) {
        int ROWSIZE = 20;
        int COLSIZE = 9;

        int spillover_rows = Dashboardutil.getIntFromString(rteHashMap.get("rows").toString());
        int spillover_cols = Dashboardutil.getIntFromString(rteHashMap.get("size").toString());
        // Pixel size is derived from character counts. For example, 40 columns and 5 rows give 360
        // wide and 100 high. rows and size must both be present, or toString throws.
        rteHashMap.put("iwidth", "" + (spillover_cols * COLSIZE));
        rteHashMap.put("iheight", "" + (spillover_rows * ROWSIZE));
        String plainVal = "";
        String htmVal = "";
        if (rteHashMap.get("value") != null) {
            plainVal = rteHashMap.get("value").toString();
        }
        if (rteHashMap.get("value_htm") != null) {
            htmVal = rteHashMap.get("value_htm").toString();
        }

        Logger.debug("Capturepoint", "plainVal: " + plainVal + ", htmlVal: " + htmVal, null);
        // The plain value is copied in only when there is no HTML value, so an existing HTML value
        // is kept.
        if (plainVal.length() > 0 && htmVal.length() == 0) {
            rteHashMap.put("value_htm", plainVal);
        }
        // set spell check flag
        rteHashMap.put("isspellcheck", "0");
        if (isSpellCheck(rteHashMap)) {
            rteHashMap.put("isspellcheck", "1");
        }
        // remove from field hashmap the hashmap for regular fields
        parentHashmap.remove(coord);

        // put it in the parent hashmap under "rich_text", or "rich_text_lov" for lov fields
        String rte_key = "rich_text";
        if (coord.equals("lov"))
            rte_key = "rich_text_lov";
        // The field map moves from its own key to rich_text, or to rich_text_lov when the key is
        // "lov".
        parentHashmap.put(rte_key, rteHashMap);
    }

    // put another hashmap holding the field name as value with key "isspell"
    void addSpellInHm(HashMap h) {
        HashMap t = new HashMap();
        t.put("name", (h.get("name") != null) ? h.get("name").toString() : "");
        h.put("isspell", t);

    }

    // put value_htm correctly for multirow field
    void putRtfValue(HashMap rteHashmap, HashMap miscHinfoHashmap, String multiCurrentField, int rowIndex) {
        // rowIndex is 1-based, so row 2 reads list entry 1. The column is the field name
        // lowercased plus "_htm", so "Notes" becomes "notes_htm". If rowIndex is outside the list,
        // value_htm is left unchanged. The list must be present.
        List list = (List) miscHinfoHashmap.get("preload_input_inherit_list");
        String compose_rtf_colname = multiCurrentField.toLowerCase() + "_htm";
        Logger.debug("Capturepoint", "rtfColName: " + compose_rtf_colname + "muti_row_seq: " + rowIndex, null);
        for (int j = 0; j < list.size(); j++) {
            if (j == (rowIndex - 1)) {
                String value_htm = (String) ((Map) list.get(j)).get(compose_rtf_colname);
                Logger.debug("Capturepoint", "value_htm: " + value_htm, null);
                rteHashmap.put("value_htm", value_htm);
                break;
            }
        }
    }

    void setTargetKey(HashMap fieldinfoHashmap) {
        String multiRowParentFlag = fieldinfoHashmap.get("multirow_flag") != null ? fieldinfoHashmap.get("multirow_flag").toString() : "N";
        String coord = fieldinfoHashmap.get("name") != null ? fieldinfoHashmap.get("name").toString() : "";
        if (multiRowParentFlag.equalsIgnoreCase("Y")) {
            // Multirow fields get no target key. Other fields get their name plus "_rtf", for
            // example "notes_rtf".
            fieldinfoHashmap.put("target_key", null);
        } else {
            fieldinfoHashmap.put("target_key", coord + "_rtf");
        }
    }

    void processSpellCheckContent(HashMap parentHashmap) {
        ArrayList spell_check_list = (ArrayList) parentHashmap.get("spell_check_list");
        ArrayList spell_check_plain = new ArrayList();
        if (spell_check_list == null || spell_check_list.size() <= 0) {
            parentHashmap.put("spell_check_plain", spell_check_plain);
            return;
        }

        for (int i = 0; i < spell_check_list.size(); i++) {

            HashMap h = (HashMap) spell_check_list.get(i);
            String spell_check_val = "N";
            if (h.get("spell_check") != null) {
                spell_check_val = h.get("spell_check").toString();
            }
            String rich_text_val = "N";
            if (h.get("rich_text") != null) {
                rich_text_val = h.get("rich_text").toString();
            }
            if (spell_check_val.equalsIgnoreCase("Y") && !rich_text_val.equalsIgnoreCase("Y")) {
                String coord = h.get("name") != null ? h.get("name").toString() : "";
                // Names containing "_x__" are left out of the plain spell check list.
                if (coord.indexOf("_x__") < 0) {
                    HashMap t = new HashMap();
                    t.put("name", coord);
                    spell_check_plain.add(t);
                }
            }
        }
        // The key is always set, even when empty, so the template always finds it.
        parentHashmap.put("spell_check_plain", spell_check_plain);

        // The include path is added only when at least one plain field needs spell check. A
        // missing property gives "".
        if (spell_check_plain.size() > 0) {
            String PROP_KEY = "JSPELL_HTML_PATH";
            String jspell_dotnet = Controller.getProperties().getProperty(PROP_KEY, "");
            HashMap t = new HashMap();
            t.put(PROP_KEY, jspell_dotnet);
            parentHashmap.put("spell_include", t);
        }
    }

    void substitute_html_pattern(HashMap htemp, HashMap hsub, HashMap hsub_rs, int cunt, String dev_mode) {
        if ((template_mode == 100) || (template_mode == 400)) {
            // The target key and the rich text conversion must be in place before the templates
            // below read hsub. In view-only mode neither spell check nor rich text is applied.
            setTargetKey(hsub_rs);
            if (!dev_mode.equalsIgnoreCase("view-only")) {
                if (isSpellCheck(hsub_rs)) {
                    addSpellInHm(hsub_rs);
                }
                if (isRichText(hsub_rs)) {
                    // dev_mode is passed as the key of the field's own entry in hsub, and
                    // convertRichTextHashMap removes that entry.
                    convertRichTextHashMap(hsub, hsub_rs, dev_mode);
                }
            }
            String tmpl = Substitutor.substitute("infolet/push_infolet_fields_template.htm", hsub, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone);
            htemp.put(new StringBuffer(".column").append(cunt).toString(), tmpl);

            tmpl = Substitutor.substitute("infolet/push_infolet_fields_label_template.htm", hsub, ((Dispatcher) servlet).getController().getPrivateProperties());
            htemp.put(new StringBuffer(".column_label").append(cunt).toString(), tmpl);

            tmpl = Substitutor.substitute("infolet/push_infolet_fields_input_template.htm", hsub, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone);
            htemp.put(new StringBuffer(".column_field").append(cunt).toString(), tmpl);

            htemp.put(new StringBuffer(".column_special").append(cunt).toString(), hsub);

        } else if (template_mode == 200) {
            htemp.put(new StringBuffer(".column_special").append(cunt).toString(), hsub);

        } else if (template_mode == 300) {
            HashMap eva_result = new HashMap();
            // This works on a copy, so the Subskip put under dev_mode below leaves the caller's
            // hsub unchanged.
            eva_result.putAll(hsub);

            eva_result.put(dev_mode, new Subskip());

            //for push field templates
            String tmpl = Substitutor.substitute("infolet/push_infolet_fields_template.htm", eva_result, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone);
            // Each rendered piece is wrapped as a call on its own special column. For cunt 3 this
            // gives "@.column_special3(...)@", and .column_special3 itself is then set to a
            // Subskip.
            tmpl = new StringBuffer("@").append(".column_special").append(cunt).append("(").append(tmpl).append(")@").toString();
            htemp.put(new StringBuffer(".column").append(cunt).toString(), tmpl);

            //for push field labels
            tmpl = Substitutor.substitute("infolet/push_infolet_fields_label_template.htm", eva_result, ((Dispatcher) servlet).getController().getPrivateProperties());
            tmpl = new StringBuffer("@").append(".column_special").append(cunt).append("(").append(tmpl).append(")@").toString();
            htemp.put(new StringBuffer(".column_label").append(cunt).toString(), tmpl);
            //for push field inputs
            tmpl = Substitutor.substitute("infolet/push_infolet_fields_input_template.htm", eva_result, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone);
            tmpl = new StringBuffer("@").append(".column_special").append(cunt).append("(").append(tmpl).append(")@").toString();
            htemp.put(new StringBuffer(".column_field").append(cunt).toString(), tmpl);

            htemp.put(new StringBuffer(".column_special").append(cunt).toString(), new Subskip());
        }
    }

    void substitute_js_and_common(HashMap hSub) {
        // put back the place holders for field update
        if (template_mode == 300) {
            // Placeholders are put back before the javascript template is rendered, so its output
            // keeps them in @name@ form.
            resubstitutePH(hSub);
            setUseWrapper(false);
        }

        // offline forms
        if (template_mode == 400) {
            resubstituteOfflinePH(hSub);
            setUseWrapper(false);
        }

        if (template_mode == 100 || template_mode == 300 || template_mode == 400) {
            String firstPart = "push_infolet_javascript_template.htm";

            //adding label names
            addLabelNames(hSub);

            //process the spell check list for FIELDIDs for nonrichtext only
            processSpellCheckContent(hSub);

            hSub.put(".javascript", Substitutor.substitute("infolet/" + firstPart, hSub, ((Dispatcher) servlet).getController().getPrivateProperties()));

            // add the cancel button and spell check all button info
            hSub.put("xx_cancel_link", getResource().getString("xx_cancel_link"));
            hSub.put("xx_spell_check_all", getResource().getString("xx_spell_check_all"));
            String secondPart = null;
            String retString = null;
            String currentPart = null;

            String[] wrap_zaplet = { "header_content", "hidden_content", "cancel_button", "spellcheck_button" };
            String[] wrap_zaplet_email = { "header_content", "hidden_content", "cancel_button" };
            String spellFlag = "N";
            spellFlag = hSub.get("spellcheck_flag") != null ? hSub.get("spellcheck_flag").toString() : "N";
            String[] wrap_type;
            // The spell check button is added only when some listed field is not rich text. Zaplet
            // email requests drop both buttons.
            if (needsSpellCheckAll(hSub)) {
                wrap_type = wrap_zaplet;
            } else {
                wrap_type = wrap_zaplet_email;
            }

            String[] wrap_zaplet_offline = { "header_content", "hidden_content" };
            if (isRequestFromZapletEmail()) {
                wrap_type = wrap_zaplet_offline;
            }

            secondPart = "push_infolet_common_template.htm";
            // hSub changes inside the loop, so each part is rendered with the earlier parts
            // already stored. For example, ".header_content" exists before hidden_content is
            // rendered. The cancel and spell check texts above must be set before this loop.
            for (int i = 0; i < wrap_type.length; i++) {
                currentPart = wrap_type[i];
                HashMap temp = new HashMap();
                temp.put(currentPart, hSub);

                retString = Substitutor.substitute("infolet/" + secondPart, temp, ((Dispatcher) servlet).getController().getPrivateProperties());

                hSub.put(new StringBuffer(".").append(currentPart).toString(), retString);
            }

        }

        else if (template_mode == 200) {

        }
    }

    void resubstitutePH(HashMap hSub) {
        String[] place_order = { ".normal_submit_page", "SERVLET_URL", "#!name", "#!process", ".#!name", ".referer_submit_page", "refering_page", ".event_manage_tags", "#!id", "#!originator", "#!instance", "#!process", "#!assignment", "", "CHARACTER_SET", "WEBROOT", "IMGROOT", "WEBSERVICES_DESTINATION", ".sysdate", "x_reference_id", "#!instance", "x_instance_id", "#!process", "x_process_id", ".submit", "uniqueid", "multirow_input_available", "no_logical_rows", "no_of_hidden_pages" };
        for (int i = 0; i < place_order.length; i++) {
            // Each name maps to itself between @ signs, so SERVLET_URL becomes "@SERVLET_URL@" and
            // the page keeps the placeholder for a later pass. A name listed twice gets the same
            // value both times.
            hSub.put(place_order[i], new StringBuffer("@").append(place_order[i]).append("@").toString());
        }
        hSub.put("reports_full", new Subskip());
    }

    void resubstituteOfflinePH(HashMap hSub)
    {
        hSub.put("is_offline_form", "true");

        // Missing parameters give "".
        hSub.put("offline_action", getStringParameterValue("x_offline_action", "", 0));

        hSub.put("offline_cancel_link", getStringParameterValue("x_offline_cancel_link", "", 0));

        String currentPart = "submit";
        String secondPart = "push_infolet_common_template.htm";
        HashMap temp = new HashMap();
        temp.put(currentPart, hSub);

        String retString = Substitutor.substitute("infolet/" + secondPart, temp, ((Dispatcher) servlet).getController().getPrivateProperties());
        hSub.put(new StringBuffer(".").append(currentPart).toString(), retString);
    }

    static String getStaticTemplateName(String s) {
        String pre = "";
        String go = null;
        String post = null;
        String flipped = null;
        // "form" gives "form_static", and "form.htm" gives "form_static.htm".
        if (s.indexOf(".") == -1) {
            return new StringBuffer().append(s).append("_static").toString();
        }

        StringTokenizer st = new StringTokenizer(s, ".");
        if (st.countTokens() > 0) {
            go = st.nextToken();
            post = st.nextToken();
        }

        flipped = new StringBuffer().append(go).append("_static").append(".").append(post).toString();
        return new StringBuffer().append(pre).append(flipped).toString();
    }

    void put_in_error(HashMap h, int type, String reason) {
        // The map is cleared first, so the error page sees none of the form's values.
        h.clear();
        h.put("refering_page", getReferingPage());
        if (type == 1) {
            //full error template

            InfocenterTabs it = new InfocenterTabs();
            it.init(getIntParameterValue("CP_par", -1, 0), getIntParameterValue("CP_infocenid", -1, 0), h, this);
            it.highlight(h, this);
            h.put(".event_manage_tags", event_params(false, false));
            h.put(".inf_tags", event_params(true, false));
            h.put(".form_inf_tags", event_params(true, true));

        } else if (type == 2) {
            h.put("EVT_MNG", "_on");
        } else if (type == 3) {
            InfocenterTabs it = new InfocenterTabs();
            it.init(getIntParameterValue("CP_par", -1, 0), getIntParameterValue("CP_infocenid", -1, 0), h, this);
            it.highlight(h, this);
            h.put(".event_manage_tags", event_params(false, false));
            h.put(".inf_tags", event_params(true, false));
            h.put(".form_inf_tags", event_params(true, true));

        } else if (type == 4) {
            h.put("bare_referer", "Infocenterview");

        }

        // These tags are set for every type, including types 1 and 3.
        h.put(".event_manage_tags", event_params(false, false));
        h.put(".inf_tags", event_params(true, false));
        h.put(".form_inf_tags", event_params(true, true));
        h.put(".err_alert", reason);
        h.put("admin_contact", getResource().getString("admin_contact"));
        // From here on, the not-found template is rendered in place of the form.
        formTemplate = "push_infolet_not_found_template.htm";

    }

    void putParaminTemplate(HashMap hParam, HashMap hSub, HashMap inParam, int iCounter, long colID, long colSeqID, long z, int col_seq, int acc_seq, int type_flag, String acc, String field_type) {

        String flag_h = (String) inParam.get("flagh");

        String flag_def = (String) inParam.get("flagdef");
        // DEF takes precedence over RUN, and RUN applies only to date fields. Every other case
        // clears the default flags.
        if (flag_def != null && flag_def.equals("DEF")) {
            hSub.put("PARAM_INPUTS", (List) inParam.get("input_params"));
            HashMap hFlagDef = new HashMap();
            hParam.put("default_flag", hFlagDef);
            hFlagDef.put("col_seq", "" + iCounter);

        } else if (flag_h != null && flag_h.equals("RUN") && "date-field".equals(field_type)) {
            hSub.put("PARAM_INPUTS", null);
            hParam.put("default_flag", null);
            HashMap hFlagDef = new HashMap();
            hParam.put("default_date_flag", hFlagDef);
            hFlagDef.put("col_seq", "" + iCounter);

        } else {
            hSub.put("PARAM_INPUTS", null);
            hParam.put("default_flag", null);
        }
        List savebuff = new ArrayList();
        savebuff.add("" + colSeqID);
        savebuff.add("" + col_seq);
        savebuff.add("" + type_flag);
        savebuff.add("" + z);
        savebuff.add("" + acc_seq);

        // Entry 0 (colSeqID) is not stored in the session. Keys join the name, acc and iCounter:
        // acc "A" and counter 2 give "STORED_COLUMN_SEQUENCEA_OBJ2".
        getSession().putValue(new StringBuffer("STORED_COLUMN_SEQUENCE").append(acc).append("_OBJ").append(iCounter).toString(), savebuff.get(1));
        getSession().putValue(new StringBuffer("TYPE_FLAG").append(acc).append("_OBJ").append(iCounter).toString(), savebuff.get(2));
        getSession().putValue(new StringBuffer("PROCESS").append(acc).append("_OBJ").append(iCounter).toString(), savebuff.get(3));
        getSession().putValue(new StringBuffer("DISPLAY_COLUMN_SEQUENCE").append(acc).append("_OBJ").append(iCounter).toString(), savebuff.get(4));

    }

}
