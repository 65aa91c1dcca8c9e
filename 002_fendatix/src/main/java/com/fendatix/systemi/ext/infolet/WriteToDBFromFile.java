package com.fendatix.systemi.ext.infolet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/*
 /$$      /$$ /$$$$$$$  /$$$$$$$$ /$$$$$$$$ /$$$$$$$$        /$$$$$$$  /$$$$$$$ 
| $$  /$ | $$| $$__  $$|__  $$__/| $$_____/|__  $$__/       | $$__  $$| $$__  $$
| $$ /$$$| $$| $$  \ $$   | $$   | $$         | $$          | $$  \ $$| $$  \ $$
| $$/$$ $$ $$| $$$$$$$/   | $$   | $$$$$      | $$          | $$  | $$| $$$$$$$ 
| $$$$_  $$$$| $$__  $$   | $$   | $$__/      | $$          | $$  | $$| $$__  $$
| $$$/ \  $$$| $$  \ $$   | $$   | $$         | $$          | $$  | $$| $$  \ $$
| $$/   \  $$| $$  | $$   | $$   | $$$$$$$$   | $$          | $$$$$$$/| $$$$$$$/
|__/     \__/|__/  |__/   |__/   |________/   |__/          |_______/ |_______/ 

*/
public class WriteToDBFromFile {

    private static final String CLASS_ID = "WriteToDBFromFile";
    private static final String DELIM = ",";

    /**
     * Defines the functionality for this infolet.The method reads the properties
     * file and sets the tablename, column names and date format as
     * derived from the resource bundle. No constraints on the date format
     * eg. MM/DD/YYYY
     * Picks up records from an input file and writes them into a table
     * Delete old data from the table before writing new records
     * The connection is a transactional connection and the whole process is performed in
     * a single transaction. Roll back occurs when an exception occurs.
     * @param filePathName pathname of the file to be read
     * @param propertiesFile the properties file name where the table name, column names and
     * date format is specified.
     * @return a string that gives the number of records inserted
     */
    public String writeToDB(String filePathName,String propertiesFile)
        throws Exception
    {
        Connection conn = null;
        int ctr = 0;

        try
        {
            //get the infolet connection to the database i.e transactional conn
            conn = Controller.getConnectionPool().getTransactionalConnection(CLASS_ID);

            ResourceBundle resBundle = (PropertyResourceBundle)Controller.getResource(
                Controller.PROPERTIES_RESOURCE,propertiesFile);

            String table = resBundle.getString("table_name");
            String columnNames = resBundle.getString("column_names");
            String dateFormat = resBundle.getString("date_format");
            Logger.debug(CLASS_ID,"table name is "+table,null);
            Logger.debug(CLASS_ID,"column names are "+columnNames,null);
            //delete the old data before writing new
            deleteOldData(conn,table);
            //do the actual write to DB
            ctr = performWrite(conn,filePathName,table,columnNames,dateFormat);
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID,"An error occurred while writing into DB "+e,null);
            if (conn != null)
                conn.rollback();
            throw e;
        }
        finally
        {
            Controller.getConnectionPool().returnConnection(conn);
        }
        return "No. of records inserted are "+ctr;
    }

    /**
     * Deletes the old data in the table before it has to write
     *
     * @param conn The jdbc connection
     * @param tableName the name of the the table in which data has to be deleted
     */
    private void deleteOldData(Connection conn,String tableName)
        throws Exception
    {
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();
            stmt.executeUpdate("delete from "+tableName);
        }
        catch(SQLException e)
        {
            Logger.error(CLASS_ID,"Error when deleting the existing data from "+tableName,e);
            throw e;
        }
        finally
        {
            SQLHelper.closeStatement(stmt);
        }
    }

    /**
     * Performs the actual write to database
     * @param  conn the database connection
     * @param  fileName the complete path + name of the file
     * @param  tableName the name of the table in which records have to be inserted
     * @param  colNames  the names of the columns that has to be considered from the file
     * @param  dateFormat input date format
     * @return the number of records that were inserted
     */
    private int performWrite(Connection conn,String fileName, String tableName,String colNames,
                              String dateFormat)
        throws Exception
    {
        //get the column names to consider from the input file
        StringTokenizer colTokenizer = new StringTokenizer(colNames,DELIM);
        int size = colTokenizer.countTokens();
        int ctr = 0;
        //means that no column names have been specified
        if (size == 0)
            return ctr;

        ResultSet rs  = null;
        PreparedStatement stmt  = null;
        BufferedReader br = null;
        FileReader fr = null;
        boolean rollback = false;
        try
        {
            // read the metadata for the table
            int[] columnTypes = readMetaData(conn,colNames,tableName,size);
            //read the next record line
            String nextLine = null;
            //the array of column names that hold the values from next line of file
            String colValues[] = null;
            fr = new FileReader(fileName);
            br = new BufferedReader(fr);
            //count the nbr of records written into the table
            int count = 0;

            String qmarkSet = "";
            //prepare the query
            for (int i=0;i<size;i++)
                qmarkSet = qmarkSet + "?,";

            qmarkSet = qmarkSet.substring(0,qmarkSet.length()-1);
            String query = "insert into "+tableName+"("+colNames+") values ("+qmarkSet+")";
            Logger.debug(CLASS_ID, "insert query is "+query, null);
            stmt = SQLHelper.prepareStatement(conn, query);
            //loop through each record in the file
            while ((nextLine = br.readLine()) != null)
            {

                /*get the column values of the record in the order of the columnNames
                  which is a comma delimeted string. the first element in colValues correspond to the
                  value of the first element in the columnNames and so on.
                */
                colValues = getColumnValuesForRow(nextLine,size);
                //means  that this particular record has no col values
                if (colValues == null)
                    continue;
                //bind the values of this record
                for (int i=0;i<size;i++)
                {
                    switch (columnTypes[i])
                    {
                    case Types.VARCHAR:
                    {
                        String value = colValues[i];
                        if (value == null || value.length() == 0)
                            stmt.setNull(i+1,Types.VARCHAR);
                        else
                            stmt.setString(i+1,value);
                        break;
                    }
                    case Types.DATE:
                    {
                        SimpleDateFormat sdf  = new SimpleDateFormat(dateFormat);
                        try
                        {
                            stmt.setTimestamp(i+1,new Timestamp((sdf.parse(colValues[i])).getTime()));
                        }
                        catch(Exception e)
                        {
                            stmt.setNull(i+1,Types.DATE);
                        }
                        break;
                    }
                    case Types.INTEGER:
                    {
                        String value = colValues[i];
                        if (value == null || value.length() == 0)
                            stmt.setNull(i+1,Types.INTEGER);
                        else
                        {
                            try
                            {
                                stmt.setInt(i+1,Integer.parseInt(value));
                            }
                            catch(NumberFormatException e)
                            {
                                stmt.setNull(i+1,Types.INTEGER);
                            }
                        }
                        break;
                    }
                    default:
                        stmt.setString(i+1,colValues[i]);
                    }
                }
                stmt.executeUpdate();
                //count the inserted record
                count++;
            }
            if (!rollback)
                conn.commit();

            return count;

        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID,"An Exception occurred "+e,e);
            rollback = true;
            throw e;
        }
        finally
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch(Exception e0)
                {   }
            }
            if (fr != null)
            {
                try
                {
                    fr.close();
                }
                catch(Exception e1)
                {    }
            }
            if (rollback)
            {
                try
                {
                    conn.rollback();
                }
                catch(Exception e2)
                {    }
            }
        }
    }

    /**
     * Read the particular columns as particular indexes in the line.
     * Get those values into a string array.i.e
     * create the string array
     * @param line a single line from the input fiLe
     * @param size the size of the columnNames String
     * @return String[] array of column values
     */
    private String[] getColumnValuesForRow(String line,int size)
    {
        String[] strC = new String[size];
        try
        {
            List l = AroundString.parseCsvRecord(line);
            if (l == null || l.size() == 0)
                return null;
            for (int i=0;i<size;i++)
                strC[i] = (String)l.get(i);

        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID,"Error "+e, e);
            return null;
        }
        return strC;
    }

    /**
     * Reads the Meta data for the table. It is necessary to read the metadata
     * so as to know what all datatypes are there in the table. Necessary to know
     * which data should be written into the table.
     * @param conn The database connection
     * @param colNames  The column names of the table
     * @param tableName the table name for which metadata has to be got
     * @param size the number of columns
     * @return int[] array of int values that corresponds to Types class of JDBC
     */
    private int[] readMetaData(Connection conn,String colNames,String tableName,int size)
        throws Exception
    {
        String qry = "select "+colNames+" from "+tableName;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int[] columnTypes = new int[size];

        try
        {
            ps = SQLHelper.prepareStatement(conn, qry);
            rs = SQLHelper.executeQuery(conn, ps);
            ResultSetMetaData rsm = rs.getMetaData();
            for (int i=0;i<size;i++)
            {
                columnTypes[i] = rsm.getColumnType(i+1);
            }
        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID,"An exception happened when reading the metadata ",e);
            throw e;
        }
        finally
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
        }
        return columnTypes;
    }
}
