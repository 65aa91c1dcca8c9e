/*
 * Image form element whose whole state comes from the FormElement row constructor.
 */
package com.fendatix.systemi.client.servlet.fastform;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Image extends FormElement {
    
    public Image(ResultSet rs) throws SQLException {
        super(rs);        
    }
     
}
