package com.fendatix.systemi.sql;

/**
 * Read position of FieldCoder.decodeField in an encoded row. A new one starts at 0; after a
 * field has been read it is above zero, and it is -1 once the row holds no more fields.
 */
public class DecodePos {
	public int pos = 0;
}
