/*
 * Recomputes dependent field values for a hidden popup page and writes them back into the page
 * data. put_in_hash decodes the posted x_param_string into the session map, and two Source sets
 * are built from it: the outputs requested directly and one source per group of dependency
 * entries. The requested sources run first on one database connection. After that, each round
 * fires the dependency sources fed by the previous round, merging their values over the posted
 * ones. Per-field values travel as arrays of lists indexed by field number, each list's first map
 * holding "stored" and optionally "display", and source messages accumulate in errormessage.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.push.Connector;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class collects the input values from a infolet page, calls the concerned
 * outputs, collects them and writes again into the main page
 */
public class Hiddenrun extends BaseFormProcessor
{

    /**
     * Collects "<br>"-prefixed messages reported by executed sources during one request;
     * producePageData resets it, and a non-empty value at the end switches on the error texts.
     */
    String errormessage = "";

    /**
     * Used both as the log tag and as the name passed when a connection is requested.
     */
    static final String CLASS_ID = "Hiddenrun";

    /**
     * Constructor. Sets popup in base class to true.
     */
    public Hiddenrun()
    {
        super();
        setPopup(true);
    }

    /**
     * Executes the first sources with the posted values, then keeps executing
     * the dependent sources while new values turn up, and writes the collected
     * values into the page data.
     */
    HashMap producePageData()
    {

        Connection conn = null;
        HashMap data = getSessionData();
        data.clear();
        errormessage = "";
        data.put("x_error_message", "Defaulting Field.  Please wait...");
        // put_in_hash fills and returns the same map it is given, so hashmap and the cleared
        // session data are one object from here on.
        HashMap hashmap = put_in_hash(data);
        hashmap.put("flag", "N");
        hashmap.put(".x_page_title", getStringParameterValue("x_page_title"));
        hashmap.put(".err_alert", "");
        try
        {
            // A connection that is not auto-commit is opened once and handed to every
            // Source.execute call in this request.
            conn = getDefaultConnection(CLASS_ID, false);

            errormessage = "";
            hashmap.put(".err_alert", "");
            hashmap.put(".x_error_message", "");
            // Index 0 is an empty list and indices 1..x_no_fields each hold one map whose "stored"
            // is the posted value of that field.
            List inputs[] = getFieldvalues(hashmap);
            Logger.debug(CLASS_ID, "ALL", null);
            // Sources are built from every dependency entry here. They are only logged at this
            // point, and they are what the later rounds pick from.
            Source[] allSources = getallSources(hashmap);
            for (int i = 0; i < allSources.length; i++)
                allSources[i].printIt();

            Logger.debug(CLASS_ID, "FIRST", null);
            Source[] firstSources = getfirstSources(hashmap);
            for (int i = 0; i < firstSources.length; i++)
                firstSources[i].printIt();

            // Sorting happens in place and uses Source.comparePrecedence, so the execution order
            // in executeAndReturn follows that rule.
            firstSources = sortSources(firstSources);
            Logger.debug(CLASS_ID, "SEC", null);
            for (int i = 0; i < firstSources.length; i++)
                firstSources[i].printIt();
            for (int i = 0; i < firstSources.length; i++)
                firstSources[i].setFields(inputs);

            Logger.debug(CLASS_ID, "THIRD", null);
            // The result is indexed by field number, or is null when no first source exists. The
            // logging loop skips index 0, which getFieldvalues leaves unused.
            List result[] = executeAndReturn(conn, firstSources, hashmap);
            for (int i = 1; i < result.length; i++)
            {
                if(result[i] != null)
                    Logger.debug(CLASS_ID,"result for " + i + ":" + result[i],null);
            }
            // main keeps only values that sources produced, inputfieldvals overlays them on the
            // posted values, and newfieldvals marks what the first round produced. The merge
            // returns fresh lists, so the three arrays can be updated independently.
            List main[] = mergeresultFieldvalues(result, null);
            List inputfieldvals[] = mergeresultFieldvalues(result, inputs);
            List newfieldvals[] = mergeresultFieldvalues(result, null);
            int cnt = 0;
            // Each round fires only the sources that take a value produced in the previous round
            // and have all their inputs present. It repeats while the last round produced any
            // non-empty stored value, for at most one round more than there are sources.
            while (hasNew(newfieldvals) && cnt <= allSources.length)
            {
                cnt++;
                // Picks the sources that consume a value from the latest round and have all their
                // inputs available in inputfieldvals.
                Source otherSources[] = getotherSources(newfieldvals, inputfieldvals, allSources, hashmap);
                for (int i = 0; i < otherSources.length; i++)
                    otherSources[i].setFields(inputfieldvals);
                otherSources = sortSources(otherSources);
                for (int i = 0; i < otherSources.length; i++)
                    otherSources[i].printIt();

                // Only this round's output becomes newfieldvals. If nothing fires,
                // executeAndReturn returns null and hasNew then ends the loop.
                newfieldvals = executeAndReturn(conn, otherSources, hashmap);
                // Later rounds overwrite earlier values for the same field, but only when the new
                // first entry has a non-null "stored".
                main = mergeresultFieldvalues(newfieldvals, main);
                inputfieldvals = mergeresultFieldvalues(newfieldvals, inputfieldvals);
            }
            // Only values produced by sources are written back; posted values that no source
            // changed are not listed.
            writeInMain(main, hashmap);

            // Both this branch and the next fire whenever any source reported a message, giving a
            // generic text in x_error_message and another in err_alert.
            if (!"".equals(errormessage))
            {
                hashmap.put(".x_error_message", getResourceMsg("bad_data"));
            }

            if (!"".equals(errormessage))
            {
                hashmap.put(".err_alert", getResourceMsg("error"));
            }

            // valid and flag are set to Y on both the normal and the exception path, replacing the
            // N written before the try.
            hashmap.put("valid", "Y");
            hashmap.put(".buttons", "");
            hashmap.put("flag", "Y");
        }
        catch (Exception e)
        {
            // The generic error text is appended to any source messages already collected. The
            // combined text goes to err_alert, and x_error_message gets the bad data text.
            errormessage = errormessage + getResourceMsg("error");
            if (errormessage != null)
            {
                hashmap.put(".x_error_message", getResourceMsg("bad_data"));
            }
            hashmap.put(".err_alert", errormessage);
            hashmap.put("valid", "Y");
            hashmap.put("flag", "Y");
            Logger.error(CLASS_ID, "Error.", e);
        }
        finally
        {
            // conn is still null here if getting the connection threw.
            returnConnection(conn);
        }
        return hashmap;
    }

    /**
     * No form validation.
     */
    HashMap validateFormData()
    {
        return null;
    }

    /**
     * The name of the template to produce the page.
     */
    String getTemplateName()
    {

        return "hidden_run_template.htm";
    }

    /**
     * Hidden popup page does not submit.
     */
    String getSubmitPage()
    {
        return null;
    }

    /**
     * Hidden popup page does not cancel.
     */
    String getCancelPage()
    {
        return null;
    }

    /**
     * If the page expires, navigate to Expiredpopup page.
     */
    String getExpiredPage()
    {

        return "Expiredpopup";
    }

    /**
     * Parses the posted x_param_string and copies its values into the given map.
     */
    HashMap put_in_hash(HashMap hashmap)
    {
        Map params = null;
        try
        {
            // On failure the generic bad data message is stored under x_error_message and the
            // map is returned without posted values. URL_ATTACHMENT defaults to "no".
            params = Connector.parseParameters(new Connector.PushInputStream(req.getInputStream()), req.getQueryString(), req
                    .getContentType(), req.getContentLength(), "chuncked".equalsIgnoreCase(req.getHeader("Transfer-Encoding")),"yes".equalsIgnoreCase(getProperty("URL_ATTACHMENT", "no")), getCharSet());
        }
        catch (Exception e)
        {
            hashmap.put("x_error_message", getResourceMsg("bad_data"));
            Logger.error(CLASS_ID, "Error.", e);
            return hashmap;
        }
        // getFormParams returns null for a missing or empty string, which is replaced by an empty
        // map so the lookups below just yield nulls.
        HashMap paramMap = getFormParams((String) Connector.getParameterValue(params, "x_param_string", null, 0));
        if (paramMap == null)
        {
            paramMap = new HashMap();
        }
        Logger
                .debug(CLASS_ID, "paramstr ="
                        + Connector.getParameterValue(params, "x_param_string", null, 0), null);
        hashmap.put("x_reference_id", paramMap.get("x_reference_id"));
        hashmap.put("x_referenced_row", paramMap.get("x_referenced_row"));
        Logger.debug(CLASS_ID, "reference id =" + (String) paramMap.get("x_reference_id"), null);
        Logger.debug(CLASS_ID, "x_referenced_row =" + (String) paramMap.get("x_referenced_row"), null);
        hashmap.put("x_page_title", paramMap.get("x_page_title"));
        // A missing or non-numeric count becomes -1 and is stored as "-1", and the loops using it
        // then run zero times. Valid counts are capped by boundedCount.
        int no_fires = boundedCount(paramMap, "x_no_outputs");
        int no_fields = boundedCount(paramMap, "x_no_fields");
        hashmap.put("x_no_outputs", String.valueOf(no_fires));
        hashmap.put("x_no_fields", String.valueOf(no_fields));
        Logger.debug(CLASS_ID, "no of fires =" + no_fires, null);
        // Field numbers are 1-based, matching the indexing used by getFieldvalues.
        for (int i = 1; i <= no_fields; i++)
        {
            hashmap.put("x_output_value" + i, paramMap.get("x_output_value" + i));
        }
        for (int i = 0; i < no_fires; i++)
        {
            // An absent x_output_no gives -1, so the per-output keys below are then looked up with
            // a "-1" suffix.
            int outputno = toInt((String) paramMap.get("x_output_no" + i));
            int cols_len = boundedCount(paramMap, "x_col_len_for" + outputno);
            int pars_len = boundedCount(paramMap, "x_par_len_for" + outputno);
            hashmap.put("x_output_no" + i, paramMap.get("x_output_no" + i));
            hashmap.put("x_col_len_for" + outputno, String.valueOf(cols_len));
            hashmap.put("x_par_len_for" + outputno, String.valueOf(pars_len));
            hashmap.put("x_source_id_for" + outputno, paramMap.get("x_source_id_for" + outputno));
            // Parameter and column entries for one output are numbered from 1 and keyed by the
            // output number, not by the loop index i.
            for (int j = 1; j <= pars_len; j++)
            {
                hashmap.put("x_value" + j + "_for" + outputno, paramMap.get("x_value" + j + "_for" + outputno));
                hashmap.put("x_par_seq" + j + "_for" + outputno, paramMap.get("x_par_seq" + j + "_for" + outputno));
            }
            hashmap.put("x_source_id_for" + outputno, paramMap.get("x_source_id_for" + outputno));
            for (int j = 1; j <= cols_len; j++)
            {
                hashmap.put("x_col_seq" + j + "_for" + outputno, paramMap.get("x_col_seq" + j + "_for" + outputno));
            }
        }
        // Each dependency entry i links a source id, the output it feeds, a column sequence and a
        // parameter sequence. getallSources reads these four keys.
        int dep_no = boundedCount(paramMap, "x_dep_no");
        hashmap.put("x_dep_no", String.valueOf(dep_no));
        for (int i = 0; i < dep_no; i++)
        {
            hashmap.put("x_dep_output" + i, paramMap.get("x_dep_output" + i));
            hashmap.put("x_dep_col_seq" + i, paramMap.get("x_dep_col_seq" + i));
            hashmap.put("x_dep_par_seq" + i, paramMap.get("x_dep_par_seq" + i));
            hashmap.put("x_dep_source_id" + i, paramMap.get("x_dep_source_id" + i));
        }
        return hashmap;
    }

    /**
     * Returns the count posted under the given key, never more than the number
     * of posted parameters.
     */
    private static int boundedCount(Map params, String key)
    {
        // Bounding by the map size stops a large posted count from driving long loops. For
        // example, "5000" with 40 posted pairs yields 40, while a missing key stays -1.
        return Math.min(toInt((String) params.get(key)), params.size());
    }

    /**
     * This method returns map containing the params as string.
     */
    HashMap getFormParams(String paramstring)
    {
        HashMap paramMap = new HashMap();
        // Returning null rather than an empty map lets the caller tell that no parameter string
        // was posted.
        if (paramstring == null || "".equals(paramstring))
        {
            return null;
        }
        int count1 = 0;
        // StringTokenizer skips empty pieces, so "a=1&&b=2" yields two pairs. A literal & or =
        // inside a value therefore has to arrive encoded.
        StringTokenizer outertokens = new StringTokenizer(paramstring, "&");
        while (outertokens.countTokens() > 0)
        {
            String name_value;
            String value;
            count1++;
            name_value = outertokens.nextToken();
            // Only the first two tokens are used. "a=b=c" maps a to b and drops c, and "a" alone
            // maps a to null.
            StringTokenizer innertokens = new StringTokenizer(name_value, "=");
            name_value = null;
            value = null;
            if (innertokens.countTokens() > 0)
            {
                name_value = innertokens.nextToken();
            }
            if (innertokens.countTokens() > 0)
            {
                value = innertokens.nextToken();
            }

            // Only values are decoded; names are kept as posted.
            paramMap.put(name_value, replaceWithDecoded(value));
        }
        return paramMap;

    }

    /**
     * This method does a replace of encoded char's like ";equal;" or ";amp;"
     * with "=","&" etc respectively
     */
    public static String replaceWithDecoded(String str)
    {
        if (str != null && !"".equals(str))
        {
            StringBuffer strBfr = new StringBuffer(str);
            String oriStr = strBfr.toString();
            // ";amp;" is decoded before ";equal;". For example, "x;equal;1;amp;y" becomes "x=1&y".
            int startIndex = oriStr.indexOf(";amp;");
            while (startIndex != -1)
            {
                strBfr.replace(startIndex, startIndex + 5, "&");
                oriStr = strBfr.toString();
                // Searching resumes just after the inserted "&". The inserted character cannot
                // start a new ";amp;", so no match is missed or re-created.
                startIndex = oriStr.indexOf(";amp;", startIndex + 1);
            }

            oriStr = strBfr.toString();
            startIndex = oriStr.indexOf(";equal;");
            while (startIndex != -1)
            {
                strBfr.replace(startIndex, startIndex + 7, "=");
                oriStr = strBfr.toString();
                startIndex = oriStr.indexOf(";equal;", startIndex + 1);
            }
            return strBfr.toString();
        }
        else
        {
            return str;
        }
    }

    /**
     * This method writes input values to the ArrayList of main,for further
     * searching
     */
    List[] getFieldvalues(HashMap hmap)
    {
        int no_fields = toInt((String) hmap.get("x_no_fields"));
        // The array is sized no_fields + 1 so that field numbers can be used directly as indices.
        List inputs[] = new ArrayList[no_fields + 1];
        inputs[0] = new ArrayList();
        for (int i = 1; i <= no_fields; i++)
        {
            Map store = new HashMap();
            store.put("stored", hmap.get("x_output_value" + i));
            inputs[i] = new ArrayList();
            inputs[i].add(store);
        }
        return inputs;
    }

    /**
     * This method sets up source array containing each output source,cols to
     * get from it,inputs to that source
     */
    Source[] getallSources(HashMap hmap)
    {
        int dep_no = toInt((String) hmap.get("x_dep_no"));
        int no_fields = toInt((String) hmap.get("x_no_fields"));
        Source[] sources = new Source[no_fields + 1];
        int no_sources = 0;
        // Entries for the same output number accumulate into one Source. Its id comes from the
        // first entry seen for that output.
        for (int i = 0; i < dep_no; i++)
        {
            long dep_source_id = parseL((String) hmap.get("x_dep_source_id" + i));
            int columnno = toInt((String) hmap.get("x_dep_col_seq" + i));
            int outputno = toInt((String) hmap.get("x_dep_output" + i));
            int input_ord = toInt((String) hmap.get("x_dep_par_seq" + i));
            // Output numbers outside the array, including the -1 given for unparsable ones, are
            // skipped. Slot 0 can be filled but is ignored by the loops from 1 below.
            if (outputno < 0 || outputno >= sources.length)
            {
                continue;
            }
            if (sources[outputno] == null)
            {
                sources[outputno] = new Source(dep_source_id);
                sources[outputno].addVal(columnno, input_ord);
            }
            else
            {
                sources[outputno].addVal(columnno, input_ord);
            }
        }
        // Sources whose inputs match per compareInput are folded into one that serves several
        // outputs. For example, outputs 2 and 5 with identical inputs give a single source with
        // outputs 2 and 5, and slot 5 is cleared.
        for (int i = 1; i <= no_fields; i++)
        {
            if (sources[i] != null)
            {
                sources[i].addOutput(i);
                no_sources++;
                for (int j = 1; j <= no_fields; j++)
                {
                    if (i != j && sources[j] != null)
                    {
                        if (sources[i].compareInput(sources[j]))
                        {
                            sources[i].addOutput(j);
                            sources[j] = null;
                        }
                    }
                }
            }

        }
        // no_sources counts exactly the slots still non-null, so the compacted array has no gaps
        // and keeps field order.
        Source[] modSources = new Source[no_sources];
        int k = 0;
        for (int j = 1; j <= no_fields; j++)
        {
            if (sources[j] != null)
            {
                modSources[k] = sources[j];
                k++;
            }
        }

        return modSources;
    }

    /**
     * This method builds the first sources to execute from the posted output
     * entries
     */
    Source[] getfirstSources(HashMap hmap)
    {
        int total = toInt((String) hmap.get("x_no_outputs"));
        Source firstsources[] = new Source[total];
        for (int k = 0; k < total; k++)
        {
            int outputno = toInt((String) hmap.get("x_output_no" + k));
            int column_no = toInt((String) hmap.get("x_col_len_for" + outputno));
            int input_no = toInt((String) hmap.get("x_par_len_for" + outputno));
            long src_id = parseL((String) hmap.get("x_source_id_for" + outputno));
            firstsources[k] = new Source(src_id);
            for (int i = 1; i <= input_no; i++)
            {
                String order = (String) hmap.get("x_par_seq" + i + "_for" + outputno);
                // One parameter can fill several positions. With x_par_seq1 "1,3" and x_value1
                // "4", addVal is called with (4,1) and (4,3).
                StringTokenizer token = new StringTokenizer(order, ",");
                while (token.countTokens() > 0)
                {
                    firstsources[k].addVal(toInt((String) hmap.get("x_value" + i + "_for" + outputno)), toInt(token
                            .nextToken()));

                }
            }
            // These column numbers are the fields this source writes its results into.
            for (int i = 1; i <= column_no; i++)
            {
                firstsources[k].addOutput(toInt((String) hmap.get("x_col_seq" + i + "_for" + outputno)));
            }
        }
        return firstsources;
    }

    /**
     * This method sorts the sources based on their order
     */
    Source[] sortSources(Source sources[])
    {
        // Every later element is compared with position i, and the two are swapped when
        // comparePrecedence returns false. The array is changed in place and also returned.
        for (int i = 0; i < sources.length - 1; i++)
        {
            for (int j = i + 1; j < sources.length; j++)
            {
                if (!sources[i].comparePrecedence(sources[j]))
                {
                    Source temp = sources[i];
                    sources[i] = sources[j];
                    sources[j] = temp;
                }
            }
        }
        return sources;
    }

    /**
     * This method returns the other sources which needs to be executed
     */
    Source[] getotherSources(List newinputs[], List inputs[], Source sources[], HashMap hmap)
    {
        Source fires[] = new Source[sources.length];
        int total_fires = 0;
        for (int i = 0; i < sources.length; i++)
        {
            // Both conditions are needed: a source is fed by the latest round, yet it still waits
            // until all its inputs are present.
            if (sources[i].IsInputpresent(newinputs) && sources[i].areAllInputspresent(inputs))
            {
                Logger.debug(CLASS_ID, "OTHER:" + sources[i].source_id, null);
                fires[total_fires] = sources[i];
                total_fires++;
            }
        }
        // The result is compacted to the number of matches and may be empty.
        Source modfires[] = new Source[total_fires];
        for (int modi = 0; modi < total_fires; modi++)
        {
            modfires[modi] = fires[modi];
        }

        return modfires;
    }

    /**
     * This method executes the fires starting from first one and returns the
     * values from each executed fire
     */
    List[] executeAndReturn(Connection conn, Source sources[], HashMap hmap)
    {
        List main[] = null;
        for (int i = 0; i < sources.length; i++)
        {
            // Sources run one after another in array order. When two sources produce the same
            // field, the later one's value wins in the merge.
            List results[] = sources[i].execute(conn, this, hmap);
            if (sources[i].message != null)
            {
                errormessage = errormessage + "<br>" + sources[i].message;
                Logger.debug(CLASS_ID, "ERRORMESS:" + sources[i].message, null);
            }
            // The result is null until at least one source has run.
            main = mergeresultFieldvalues(results, main);
        }
        return main;
    }

    /**
     * This method merges the fields from sources to fields as a final one
     */
    List[] mergeresultFieldvalues(List newResultslist[], List totalValuesList[])
    {
        // A null new array leaves the accumulated one unchanged, which happens when a round
        // executed nothing.
        if (newResultslist == null)
        {
            return totalValuesList;
        }
        // The result has the length of the new array, and the accumulated lists are copied into it
        // index by index.
        List newReserList[] = new ArrayList[newResultslist.length];
        for (int i = 0; i < newResultslist.length; i++)
        {
            newReserList[i] = new ArrayList();
        }
        if (totalValuesList != null)
        {
            for (int i = 0; i < totalValuesList.length; i++)
            {
                // The copies are shallow, so the lists are new but the value maps inside them are
                // shared.
                newReserList[i] = (List) ((ArrayList) totalValuesList[i]).clone();
            }
        }
        String newValue;
        for (int i = 0; i < newResultslist.length; i++)
        {
            newValue = null;
            if (newResultslist[i] != null && newResultslist[i].size() != 0)
            {
                newValue = (String) ((Map) newResultslist[i].get(0)).get("stored");
            }
            if (newValue != null)
            {
                // A new list replaces the old one only when its first "stored" is non-null. An
                // empty string does replace, for example turning "A" into "", even though hasNew
                // ignores empty strings.
                newReserList[i] = (List) ((ArrayList) newResultslist[i]).clone();
            }
        }
        return newReserList;
    }

    /**
     * This method checks if there are any new values found
     */
    boolean hasNew(List newlists[])
    {
        if (newlists == null)
        {
            return false;
        }
        for (int i = 0; i < newlists.length; i++)
        {
            String newlist = null;
            if (newlists[i] != null && newlists[i].size() != 0)
            {
                newlist = (String) ((Map) newlists[i].get(0)).get("stored");
            }
            // Only a non-empty stored value counts as new, so a round that produced only blanks
            // stops the loop.
            if (newlist != null && !"".equals(newlist))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * This method writes the array values to main template
     */
    void writeInMain(List results[], HashMap hmap)
    {
        List columninputs = new ArrayList();
        hmap.put("COLUMN_INPUTS", columninputs);
        // Each non-empty field becomes one record, and col_seq carries its field number as text.
        for (int i = 0; i < results.length; i++)
        {
            if (results[i] == null || results[i].size() == 0)
                continue;
            Map record = new HashMap();
            columninputs.add(record);
            String val_stored = null;
            String val_disp = null;
            val_stored = (String) ((Map) results[i].get(0)).get("stored");
            val_disp = (String) ((Map) results[i].get(0)).get("display");

            // A "#!Pick" stored value also passes on the pick size and pick inputs taken from the
            // same map.
            if ("#!Pick".equals(val_stored))
            {
                record.put("pick_size", ((Map) results[i].get(0)).get("pick_size"));
                record.put("pick_inputs", ((Map) results[i].get(0)).get("pick_inputs"));
            }

            record.put("col_seq", "" + i);
            record.put("col_val", val_stored);
            record.put("col_val_disp", val_disp);
        }
    }

    /**
     * This method returns -1 if string cannot be parsed , else the long value
     */
    public long parseL(String storedvalue)
    {
        long value;
        try
        {
            value = Long.parseLong(storedvalue);
        }
        catch (NumberFormatException e)
        {
            // null and unparsable strings both give -1, which cannot be told apart from a posted
            // "-1".
            value = -1;
        }
        return value;
    }

    /**
     * This method returns -1 if string cannot be parsed , else the int value
     */
    static int toInt(String storedvalue)
    {
        int value;
        try
        {
            value = Integer.parseInt(storedvalue);
        }
        catch (NumberFormatException e)
        {
            // Callers rely on -1 for missing counts so that their loops run zero times.
            value = -1;
        }
        return value;
    }

}
