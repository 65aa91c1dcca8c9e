package com.fendatix.systemi.ext.infolet;

import com.fendatix.systemi.client.servlet.WebSession;
import org.junit.Test;

public class ScratchTest {
    @Test
    public void look() throws Exception {
        WebSession b = WebSession.signOn();
        String list = b.page("Managecompanies");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(Editcompany\\?[^\"]*)\"").matcher(list);
        m.find();
        String url = m.group(1).replace("&amp;", "&");
        System.out.println("URL " + url);
        System.out.println("PAGE1 " + b.page(url));
        b.page("Bringcreateusers?search1=");
        System.out.println("PAGE2 " + b.body);
    }
}
