/*
 * Builds the data for a popup form that edits up to five parameters of a metric action, echoing
 * back the values submitted in the request. producePageData reuses the session data map, empties
 * it, and fills it with each slot's name and value. It also sets a "selected" marker for the
 * chosen type option and the chosen mode option. The template named by getTemplateName then
 * renders that map. Validation hands the session map back unchanged, and the submit and cancel
 * targets are both empty strings.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class Getparammetricpopup extends BaseFormProcessor {
    private Connection connection;
    PreparedStatement csmt = null;
    ResultSet rs = null;

     /**
      * Popup mode is switched on here in the constructor, so it is already in force before
      * producePageData or any other method runs on this instance.
      */
     public Getparammetricpopup()
      {
        this.setPopup(true);
      }

    HashMap producePageData() {
        // The returned map is the same object that getSessionData gives, so the entries written
        // below end up in the session data.
        HashMap data = getSessionData();
        // Clearing comes first because option markers are only ever added, never removed. Without
        // it, a type or mode marked "selected" on an earlier render would stay set next to the new
        // one.
        data.clear();
        data.put( "MTR_MNG", "_on" );
        String whereString = null;
        String sql = null;
        int option = 1;
        int show =0;
        Statement ss = null;
        // Each wwa/wwb/wwc/wwd lookup below is indexed at [0], so only the first submitted value
        // counts and every slot parameter is expected in the request.
        data.put("x_action_name", getStringParameterValue("x_action_name"));
        // Slot 1 of 5: wwa is the name, wwb the type code, wwc the value and wwd the mode code.
        // Slots 2 to 5 repeat these steps with their own suffix.
        String wwa1[] = getStringParameterValues("wwa1");
        data.put("x_parm_name1", wwa1[0]);
        int ix1=0;
        String wwb1[] = getStringParameterValues("wwb1");
        // A type code that is not a number falls back to 0. This includes a null string, because
        // parseInt rejects it with NumberFormatException. Zero matches no case, so every type
        // option stays unmarked.
        try{ix1 = Integer.parseInt(wwb1[0]);}catch (NumberFormatException ex){ix1=0;}
         // Codes 1 to 4 mark the v, d, n or l type option. For example, wwb1 = "3" parses to 3 and
         // sets x_parm_type1_n to "selected", while "7" sets nothing.
         switch(ix1){
           case 1:
            data.put("x_parm_type1_v", "selected");
            break;
           case 2:
            data.put("x_parm_type1_d", "selected");
            break;
           case 3:
            data.put("x_parm_type1_n", "selected");
            break;
           case 4:
            data.put("x_parm_type1_l", "selected");
            break;
         }
        String wwc1[] = getStringParameterValues("wwc1");
        data.put("x_parm_value1", wwc1[0]);
        String wwd1[] = getStringParameterValues("wwd1");
     // ix1 is reused for the mode code. The catch resets it to 0, so a bad mode value never
     // inherits the type code parsed just above.
     try{ ix1 = Integer.parseInt(wwd1[0]);}catch (NumberFormatException ex){ix1=0;}
         // Modes 1 to 3 mark the i, o or io option. For example, wwd1 = "3" sets x_parm_mode1_io,
         // and 0 or 4 marks nothing.
         switch(ix1){
           case 1:
            data.put("x_parm_mode1_i", "selected");
            break;
           case 2:
            data.put("x_parm_mode1_o", "selected");
            break;
           case 3:
            data.put("x_parm_mode1_io", "selected");
            break;
         }
        // Slot 2 follows the slot 1 steps exactly, with its own ix2 holding first the type code
        // and then the mode code.
        String wwa2[] = getStringParameterValues("wwa2");
        data.put("x_parm_name2", wwa2[0]);
        int ix2=0;
        String wwb2[] = getStringParameterValues("wwb2");
     try{ ix2 = Integer.parseInt(wwb2[0]);}catch (NumberFormatException ex){ix2=0;}
         switch(ix2){
           case 1:
            data.put("x_parm_type2_v", "selected");
            break;
           case 2:
            data.put("x_parm_type2_d", "selected");
            break;
           case 3:
            data.put("x_parm_type2_n", "selected");
            break;
           case 4:
            data.put("x_parm_type2_l", "selected");
            break;
         }
        String wwc2[] = getStringParameterValues("wwc2");
        data.put("x_parm_value2", wwc2[0]);
        String wwd2[] = getStringParameterValues("wwd2");
     try{ ix2 = Integer.parseInt(wwd2[0]);}catch (NumberFormatException ex){ix2=0;}
         switch(ix2){
           case 1:
            data.put("x_parm_mode2_i", "selected");
            break;
           case 2:
            data.put("x_parm_mode2_o", "selected");
            break;
           case 3:
            data.put("x_parm_mode2_io", "selected");
            break;
         }
        String wwa3[] = getStringParameterValues("wwa3");
        data.put("x_parm_name3", wwa3[0]);
        int ix3=0;
        String wwb3[] = getStringParameterValues("wwb3");
     try{ ix3 = Integer.parseInt(wwb3[0]);}catch (NumberFormatException ex){ix3=0;}
         switch(ix3){
           case 1:
            data.put("x_parm_type3_v", "selected");
            break;
           case 2:
            data.put("x_parm_type3_d", "selected");
            break;
           case 3:
            data.put("x_parm_type3_n", "selected");
            break;
           case 4:
            data.put("x_parm_type3_l", "selected");
            break;
         }
        String wwc3[] = getStringParameterValues("wwc3");
        data.put("x_parm_value3", wwc3[0]);
        String wwd3[] = getStringParameterValues("wwd3");
     try{ ix3 = Integer.parseInt(wwd3[0]);}catch (NumberFormatException ex){ix3=0;}
         switch(ix3){
           case 1:
            data.put("x_parm_mode3_i", "selected");
            break;
           case 2:
            data.put("x_parm_mode3_o", "selected");
            break;
           case 3:
            data.put("x_parm_mode3_io", "selected");
            break;
         }
        String wwa4[] = getStringParameterValues("wwa4");
        data.put("x_parm_name4", wwa4[0]);
        int ix4=0;
        String wwb4[] = getStringParameterValues("wwb4");
     try{ ix4 = Integer.parseInt(wwb4[0]);}catch (NumberFormatException ex){ix4=0;}
         switch(ix4){
           case 1:
            data.put("x_parm_type4_v", "selected");
            break;
           case 2:
            data.put("x_parm_type4_d", "selected");
            break;
           case 3:
            data.put("x_parm_type4_n", "selected");
            break;
           case 4:
            data.put("x_parm_type4_l", "selected");
            break;
         }
        String wwc4[] = getStringParameterValues("wwc4");
        data.put("x_parm_value4", wwc4[0]);
        String wwd4[] = getStringParameterValues("wwd4");
     try{ ix4 = Integer.parseInt(wwd4[0]);}catch (NumberFormatException ex){ix4=0;}
         switch(ix4){
           case 1:
            data.put("x_parm_mode4_i", "selected");
            break;
           case 2:
            data.put("x_parm_mode4_o", "selected");
            break;
           case 3:
            data.put("x_parm_mode4_io", "selected");
            break;
         }
        // Slot 5 is the last one handled. No loop is used, so a sixth slot would mean copying this
        // block with 6 in every parameter and key name.
        String wwa5[] = getStringParameterValues("wwa5");
        data.put("x_parm_name5", wwa5[0]);
        int ix5=0;
        String wwb5[] = getStringParameterValues("wwb5");
     try{ ix5 = Integer.parseInt(wwb5[0]);}catch (NumberFormatException ex){ix5=0;}
         switch(ix5){
           case 1:
            data.put("x_parm_type5_v", "selected");
            break;
           case 2:
            data.put("x_parm_type5_d", "selected");
            break;
           case 3:
            data.put("x_parm_type5_n", "selected");
            break;
           case 4:
            data.put("x_parm_type5_l", "selected");
            break;
         }
        String wwc5[] = getStringParameterValues("wwc5");
        data.put("x_parm_value5", wwc5[0]);
        String wwd5[] = getStringParameterValues("wwd5");
     try{ ix5 = Integer.parseInt(wwd5[0]);}catch (NumberFormatException ex){ix5=0;}
         switch(ix5){
           case 1:
            data.put("x_parm_mode5_i", "selected");
            break;
           case 2:
            data.put("x_parm_mode5_o", "selected");
            break;
           case 3:
            data.put("x_parm_mode5_io", "selected");
            break;
         }

         data.put("ss", ss);
         return data;
    }
    /**
     * No checks are made here: the session map is returned as it stands, so whatever
     * producePageData stored is passed on unchanged.
     */
    HashMap      validateFormData() {
        return getSessionData();
    }
  String getTemplateName() {
        return "metricmgr_edit_parameters_popup_template.htm";

    }
     /**
      * Both the submit and cancel targets are empty strings, so neither action names a follow-on
      * page.
      */
     String getSubmitPage() {
        return "";
    }
    String getCancelPage() {

        return "";
    }
    String getExpiredPage() {

        return "Expiredpopup";
    }
  }
