/*
 * A row contract with a string id, a comparison against another Tuple, and a map built for the row
 * from a connection and form processor. equals(Tuple) overloads Object.equals and does not
 * override it.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;

import java.sql.Connection;
import java.util.Map;

public interface Tuple    {
    boolean equals (Tuple t);
    String getId();
    Map getProcMap(Connection con, BaseFormProcessor pf);
}
