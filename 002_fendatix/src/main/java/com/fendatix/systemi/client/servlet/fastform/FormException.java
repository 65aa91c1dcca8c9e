/*
 * Checked exception that can be raised with or without a detail message.
 */
package com.fendatix.systemi.client.servlet.fastform;

public class FormException extends Exception
{
    public FormException()
    {
    }

    public FormException(String s)
    {
        super(s);
    }
}
