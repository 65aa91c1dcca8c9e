package com.fendatix.systemi.server.common;

import com.fendatix.util.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: a form of a page as a browser posts it. The fields in their order (inputs,
 * checked boxes and radio buttons, the selected or first option of a select, text areas), a
 * field set anew, and the urlencoded body with the button that was pressed.
 */
public class PageForm {

    private final List<String[]> fields = new ArrayList<String[]>();

    /** The form of the page that posts to action (the one of method post, if several go there). */
    public PageForm(String page, String action) {
        int start = page.indexOf("method=\"post\" action=\"" + action + "\"");
        if (start < 0)
            start = page.indexOf("action=\"" + action + "\"");
        if (start < 0)
            throw new IllegalArgumentException("No form for " + action + " in\n" + page);
        String f = page.substring(start, page.indexOf("</form>", start));
        Matcher m = Pattern.compile("<input([^>]*)>|<select name=\"([^\"]*)\"[^>]*>(.*?)</select>|<textarea name=\"([^\"]*)\">(.*?)</textarea>",
            Pattern.DOTALL).matcher(f);
        while (m.find()) {
            if (m.group(1) != null) {
                String a = m.group(1), name = attr(a, "name"), type = attr(a, "type");
                if (name == null || "submit".equals(type) || ("checkbox".equals(type) || "radio".equals(type)) && !a.contains("checked"))
                    continue;
                fields.add(new String[] { name, attr(a, "value") == null ? "" : HttpUtils.htmlDecode(attr(a, "value")) });
            } else if (m.group(2) != null) {
                Matcher o = Pattern.compile("<option value=(?:\"([^\"]*)\"|([^\\s>]*))([^>]*)>").matcher(m.group(3));
                String value = "";
                for (boolean first = true; o.find(); first = false)
                    if (first || o.group(3).contains("selected"))
                        value = HttpUtils.htmlDecode(o.group(1) != null ? o.group(1) : o.group(2));
                fields.add(new String[] { m.group(2), value });
            } else
                fields.add(new String[] { m.group(4), HttpUtils.htmlDecode(m.group(5)) });
        }
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /** Sets the (first) field of that name, as the user fills or picks it; a new one is added. */
    public PageForm set(String name, String value) {
        for (String[] f : fields)
            if (f[0].equals(name)) {
                f[1] = value;
                return this;
            }
        fields.add(new String[] { name, value });
        return this;
    }

    /** The value of the field, null if the form has none. */
    public String get(String name) {
        for (String[] f : fields)
            if (f[0].equals(name))
                return f[1];
        return null;
    }

    /** The body a browser posts when the button (name=value) is pressed. */
    public String submit(String button) throws Exception {
        StringBuilder sb = new StringBuilder(button);
        for (String[] f : fields)
            sb.append('&').append(URLEncoder.encode(f[0], "ISO-8859-1")).append('=').append(URLEncoder.encode(f[1], "ISO-8859-1"));
        return sb.toString();
    }
}
