package com.fendatix.systemi.ext.infolet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;

/*
 /$$      /$$ /$$$$$$$  /$$$$$$$$ /$$$$$$$$ /$$$$$$$$
| $$  /$ | $$| $$__  $$|__  $$__/| $$_____/|__  $$__/
| $$ /$$$| $$| $$  \ $$   | $$   | $$         | $$   
| $$/$$ $$ $$| $$$$$$$/   | $$   | $$$$$      | $$   
| $$$$_  $$$$| $$__  $$   | $$   | $$__/      | $$   
| $$$/ \  $$$| $$  \ $$   | $$   | $$         | $$   
| $$/   \  $$| $$  | $$   | $$   | $$$$$$$$   | $$   
|__/     \__/|__/  |__/   |__/   |________/   |__/   

 /$$$$$$$$ /$$$$$$$   /$$$$$$  /$$      /$$        /$$$$$$$  /$$$$$$$ 
| $$_____/| $$__  $$ /$$__  $$| $$$    /$$$       | $$__  $$| $$__  $$
| $$      | $$  \ $$| $$  \ $$| $$$$  /$$$$       | $$  \ $$| $$  \ $$
| $$$$$   | $$$$$$$/| $$  | $$| $$ $$/$$ $$       | $$  | $$| $$$$$$$ 
| $$__/   | $$__  $$| $$  | $$| $$  $$$| $$       | $$  | $$| $$__  $$
| $$      | $$  \ $$| $$  | $$| $$\  $ | $$       | $$  | $$| $$  \ $$
| $$      | $$  | $$|  $$$$$$/| $$ \/  | $$       | $$$$$$$/| $$$$$$$/
|__/      |__/  |__/ \______/ |__/     |__/       |_______/ |_______/ 

*/
public class WriteToFileFromDB {

    private static final String CLASS_ID = "WriteToFileFromDB";

	/**
     * Defines the functionality for this infolet. Picks different records from a
     * table and writes them into a file. The file should be on the Server machine
	 * The jdbc connection is a transactional connection
	 * Roll back occurs whenever any exception occurs
     *
     * @param tName table_name
     * @param fieldNames column names specified by the user as comma delimeted string.
     * eg : user_id ,user_name,email_address
     * @param writeCol the flag indicates whether this has been written into the file.
     * Specifies the columnname - write_flag
     * @param fName the filename given the fully qualified pathname
     */
    public Object[] writeToFile(String tName,String fieldNames,String writeCol,String fName)
    {
        //the infolet object type i.e the return type from this action infolet
        Object[] guruObject = new Object[4];
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        PrintWriter pw = null;
        boolean commit = false;
		//count is for the no of records that were written into file
		int count = 0;

        guruObject[0] = tName;
        guruObject[1] = fName;
        guruObject[2] = new Integer(0);

        try
        {
            conn = Controller.getConnectionPool().getTransactionalConnection(CLASS_ID);
            //check whether we can write to file or not
            File file = new File(fName);
            if (file.isFile() && (!file.canWrite()))
            {
                guruObject[3] = "No permissions to write into the file";
                return guruObject;
            }

            //this appends to the contents of this file
            //if the file is not there then it will create a new file
            pw = new PrintWriter(new FileOutputStream(new File(fName),true));
            //prepare the statement
            ps = conn.prepareStatement("SELECT "+fieldNames+" , "+writeCol+
                                       " FROM "+tName+" WHERE "+writeCol+" = 'N'",
                                       ResultSet.TYPE_SCROLL_INSENSITIVE,
                                       ResultSet.CONCUR_UPDATABLE);
	
            rs = ps.executeQuery();
            //tokenize based on ,
            StringTokenizer st = new StringTokenizer(fieldNames,",");
            int tokenCount = st.countTokens();
            String[] tokens = new String[tokenCount];
            //store the values of the tokens in a String[]
            int j = 0;
            while (st.hasMoreTokens())
                tokens[j++] = st.nextToken().trim();

            //loop through the records not yet written
            while (rs.next())
            {
                for(int i=0;i<tokenCount;i++)
                {
                    String value = rs.getString(tokens[i]);
                    //write "," before all columns except the first
                    if (i>0)
                        pw.print(",");

                    pw.print(((value == null)?"":value));
                }
                //new line
                pw.println();
                //write 'Y' for the write in database
                rs.updateString(writeCol,"Y");

                rs.updateRow();
                count++;
            }
            //the transaction can be committed
            commit = true;
            //set the no of records written
            guruObject[2] = new Integer(count);
            if (count == 0)
                guruObject[3] = "No records written into the file";
            else
                guruObject[3] = "Successfully written into the file";
        }
        catch(Exception e)
        {
            //roll back and report zero records as it is failed
            commit = false;
            guruObject[2] = new Integer(0);
            guruObject[3] = "An error occurred while writing into the file";
            Logger.error(CLASS_ID,"An Exception happened while writing into the file",null);
        }
        finally
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);

            if (pw != null)
                pw.close();
            //commit or roll back ..
            if (conn != null)
            {
                try
                {
                    if (commit)
                         conn.commit();
                     else
                         conn.rollback();

                    Controller.getConnectionPool().returnConnection(conn);
                 }
                 catch(Exception ex)
                 {
                 }
            }
        }

        return guruObject;
    }
}
