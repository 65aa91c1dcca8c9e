/*
 * Builds HTML img tags for form buttons by joining a fixed markup fragment onto the IMGROOT
 * property read from Controller.getProperties(). Name calls all four builders once, while its
 * static fields are initialized, so those tags keep whatever IMGROOT held at that moment.
 */
package com.fendatix.systemi.constant;

import com.fendatix.systemi.server.common.Controller;

/**
 * Builds the HTML image tags for buttons used by the Management pages.
 */
class ImageHelper {

    /**
     * If IMGROOT is unset, getProperty returns null and StringBuffer.append writes the text
     * "null", giving a src starting with null/buttons/. The onClick handler calls a submitit()
     * script that the page must define.
     */
    static String getUpdateButton() {
        return (new StringBuffer())
                .append("<img src=\"")
                .append(Controller.getProperties().getProperty(
                        "IMGROOT"))
                .append("/buttons/button_update.gif\" width=\"56\" height=\"21\" alt=\"Update\" border=\"0\" align=\"RIGHT\" onClick=\"javascript:submitit()\"> ")
                .toString();
    }

    static String getSubmitImage() {
        return (new StringBuffer())
                .append("<img src=\"")
                .append(Controller.getProperties().getProperty(
                        "IMGROOT"))
                .append("/buttons/button_submit.gif\" width=\"56\" height=\"21\" alt=\"Submit\" border=\"0\" >")
                .toString();
    }

    static String getValidateButton() {
        return (new StringBuffer())
                .append("<img src=")
                .append(Controller.getProperties().getProperty(
                        "IMGROOT"))
                .append("/buttons/button_validate_expression.gif width=155 height=21 alt=\"Validate Expression Now\" border=0 >")
                .toString();
    }

    static String getExpressionButton() {
        return (new StringBuffer())
                .append("<img src=")
                .append(Controller.getProperties().getProperty(
                        "IMGROOT"))
                .append("/buttons/button_expression_builder.gif width=150 height=21 alt=\"Go to Expression Builder\" border=0>")
                .toString();
    }

}
