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
        FileOutputStream fos = null;
        //length of the file before this run appended to it
        long startLen = 0;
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
            fos = new FileOutputStream(new File(fName),true);
            startLen = fos.getChannel().size();
            pw = new PrintWriter(fos);
            //the names go into the statement as they are, so only plain names (schema.table) are taken
            String name = "\\s*[\\w$#]+(\\.[\\w$#]+)*\\s*";
            if (!tName.matches(name) || !writeCol.matches(name) || !fieldNames.matches(name + "(," + name + ")*"))
                throw new Exception("Not a plain table or column name");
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

                    pw.print(((value == null)?"":escape(value)));
                }
                //new line
                pw.println();
                //write 'Y' for the write in database
                rs.updateString(writeCol,"Y");

                rs.updateRow();
                count++;
            }
            if (pw.checkError())
                throw new Exception("Error while writing into the file");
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
            Logger.error(CLASS_ID,"An Exception happened while writing into the file",e);
            //remove the lines appended in this run
            if (pw != null)
                truncateFile(pw,fos,startLen);
        }
        finally
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);

            //commit or roll back ..
            if (conn != null)
            {
                try
                {
                    if (commit)
                         conn.commit();
                     else
                         conn.rollback();
                 }
                 catch(Exception ex)
                 {
                    Logger.error(CLASS_ID,"An Exception happened while ending the transaction",ex);
                    if (commit)
                    {
                        guruObject[2] = new Integer(0);
                        guruObject[3] = "An error occurred while writing into the file";
                        if (pw != null)
                            truncateFile(pw,fos,startLen);
                    }
                 }
                 finally
                 {
                    Controller.getConnectionPool().returnConnection(conn);
                 }
            }

            if (pw != null)
                pw.close();
        }

        return guruObject;
    }

    private static void truncateFile(PrintWriter pw,FileOutputStream fos,long length)
    {
        try
        {
            pw.flush();
            fos.getChannel().truncate(length);
        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID,"Could not remove the lines appended to the file",e);
        }
    }

    private static String escape(String value)
    {
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0
            && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)
            return value;
        return "\"" + value.replace("\"","\"\"") + "\"";
    }
}
