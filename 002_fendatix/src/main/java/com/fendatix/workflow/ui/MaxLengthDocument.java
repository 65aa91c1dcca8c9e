/*
 * Plain text document that caps total length at maxChars and drops an over-long insertion whole:
 * with a cap of 10, adding 3 characters to 8 inserts nothing.
 */
package com.fendatix.workflow.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class MaxLengthDocument extends PlainDocument
{
    int maxChars;

    public MaxLengthDocument(int maxChars)
    {
        this.maxChars = maxChars;
    }

    public void insertString(int offset, String str, AttributeSet a)
        throws BadLocationException
    {
        if (getLength() + str.length() > maxChars)
            return;
        super.insertString(offset, str, a);
    }
}
