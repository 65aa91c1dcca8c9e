package com.fendatix.systemi.client.servlet;

import com.fendatix.systemi.client.interfaces.Validator;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * A helper bean meant for syntax checking of HTML form variable values.
 * The checks are not implemented.
 *
 */
public class ParameterValidator {
   public final static int NUMBER = 1;
   public final static int STRING = 2;
   public final static int NONBLANK = 3;
   public final static int DATE = 4;

   /**
    * Define parameter checking rule for a single field. Does nothing.
    *
    * @param name the form field name
    * @param type the type of data that should appear within the field
    * @param def value to be used if the field isn't set in the form submitted
    */
   public void define (String name, int type, Object def)
                    throws IllegalArgumentException 
   {
   }

   /**
    * Define parameter checking rule for a single field without a default value.
    *
    * @param name the form field name
    * @param type the type of data that should appear within the field
    */
   public void define(String name, int type)
   {
      define(name, type, null);
   }

   /**
    * Define parameter checking rule for a single field. Does nothing.
    *
    * @param name the form field name
    * @param validator object implementing the field checking interface
    * @param def value to be used if the field isn't set in the form submitted
    */
   public void define (String name, Validator validator, Object def)
                    throws IllegalArgumentException 
   {
   }
   
   /**
    * Define multiple parameter checking rules. Does nothing.
    *
    * @param rules name/type specification
    */
   public void define (Object[][] rules)
                    throws IllegalArgumentException 
   {
   }

   /**
    * Define an array of parameters that should conform to a specific
    * data type rule. Does nothing.
    *
    * @param names an array of parameter names
    * @param type the type of data that should appear within the field
    * @param def value to be used if the field isn't set in the form submitted
    */
   public void define (String[] names, int type, Object def)
                    throws IllegalArgumentException
   {
   }

   /**
    * Check HTML form parameters without inserting them into the database.
    *
    * @param request the servlet request object
    * @param errors the table to store error messages
    * @return the result of the full validate call
    */
   public boolean validate (HttpServletRequest request, HashMap errors)
   {
       return validate (request, errors, false, null);
   }

   /**
    * Validate form parameters. Always reports failure.
    */
   public boolean validate (HttpServletRequest request,
                            HashMap errors,
                            boolean insert,
                            String table)
   {
       return false;
   }

   /**
    * Get the HTML form parameter value. Always returns null.
    *
    * @param name the parameter name supplied to the 'define' call
    * @return null
    */
   Object get (String name)
        throws IllegalStateException
   {
       return null;
   }

   /**
    * Insert checked parameter values into the database table. Always reports failure.
    *
    * @param fields list of HTML field names to use in database update
    * @param table database table name
    * @return false
    */
   public boolean insertToDatabase (String[] fields, String table)
   {
       return false;
   }
}
