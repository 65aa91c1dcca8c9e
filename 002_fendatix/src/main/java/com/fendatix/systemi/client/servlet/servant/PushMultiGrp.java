/*
 * Holds the per-group multirow layout (columns, rows per page, logical rows, hidden pages, name
 * and index). PushMisc copies these values into the template's group_properties list.
 */
package com.fendatix.systemi.client.servlet.servant;

public class PushMultiGrp extends PushObj {

    private static final String CLASS_ID="PushMultiGrp";

    public boolean multirow_input_available = false;
public int no_of_multirow_columns;

		public int multirow_no_of_logical_rows_per_page;
public int multirow_no_logical_rows;
public int multirow_no_of_hidden_pages;

		public String multirow_group_name;
public int multirow_group_index;

		PushMultiGrp (String group_name , int group_index) {

			this.multirow_group_name = group_name;
this.multirow_group_index = group_index;
}
	}
