/*
 * Sends pages by reading a recipient's phone and page number from the action row, and uses the
 * page number as the mail recipient address. refineAndGroup turns an address string into a
 * comma-separated list of pager numbers through EmailAddressUtils.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.Logger;
import com.fendatix.systemi.mail.EmailAddressUtils;
import com.fendatix.systemi.mail.Recipient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class PageAction extends GenericMailAction
{
    private static final String CLASS_ID = "PageAction";

    public PageAction(ResultSet rs, Connection conn) throws SQLException
    {
        super(rs, conn);
        setRecepientPhone(rs.getString("RECIPIENT_PHONE"));
        setRecepientPage(rs.getString("RECIPIENT_PAGE"));
        // The page number, not an e-mail address, is passed to the inherited e-mail setter, so the
        // inherited mail handling addresses this page number.
        setRecepientEmail(getRecepientPage());
        Logger.debug(CLASS_ID, "Created action to send page to " + getRecepientPage(), null);
    }

    protected String refineAndGroup(Map map, Connection conn, String addrString, int lookupGag)
    {
        // Returns null at once for a null address string, without touching the map.
        String addressString = addrString;

        if(addressString == null) return null;

        // The connection and lookupGag are passed on unchanged; how addressees are resolved is up
        // to EmailAddressUtils.
        List addrList =
            EmailAddressUtils.buildAddressees(conn, addressString, lookupGag);

        Recipient recipt;

        String rslt = null;

        // Joins each non-null recipient's pagerNumber in list order. Two recipients with numbers A
        // and B give "A,B". An empty list leaves the result null.
        for(int i = 0; i < addrList.size(); ++i)
        {
            recipt = (Recipient)addrList.get(i);
            if(recipt != null)
                if(rslt == null)
                    rslt = recipt.pagerNumber;
                else
                    rslt = rslt + "," + recipt.pagerNumber;
        }
        // When a map is given, the joined numbers, or null for an empty list, are stored under
        // "text".
        if (map != null)
            map.put("text", rslt);
        return rslt;
    }

    public void setRecepientPage(String number)
    {
        recepientPage = number;
    }

    public void setRecepientPhone(String number)
    {
        recepientPhone = number;
    }

    public String getRecepientPhone()
    {
        return recepientPhone;
    }

    public String getRecepientPage()
    {
        return recepientPage;
    }

    protected String recepientPhone;
    protected String recepientPage;
}
