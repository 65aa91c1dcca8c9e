/*
 * Command-line tool that passes its first argument through StringFormat.format and prints the
 * result, either alone when the second argument is -silent or together with the input.
 */
package com.fendatix.systemi.util;

/**
 * <p>Title: Encrypt</p>
 * <p>Description: Encrypts a string using String Format class.
 * Prints input password string and its corresponding encrypted value..</p>
 */
public class Encrypt{

  public Encrypt() {

  }

  public String obfuscateString(String input)
  {
     StringFormat strFormat = new StringFormat();
     return strFormat.format(input);
  }

  public static void main(String args[])
  {
     String encodedResult = null;
     String verboseFlag = null;
     Encrypt encrypt = new Encrypt();
     if (args.length == 0)
     {
       System.out.println("Please enter the string to be encoded..\n"+
                          "Usage: java Encrypt <password_string>" );
       System.exit(1);
     }
     encodedResult = encrypt.obfuscateString(args[0]);

     // A missing second argument defaults to -verbose; any value other than -silent, compared
     // case-insensitively, prints both lines.
     if (args.length == 1)
      verboseFlag = "-verbose";
     else
      verboseFlag = args[1];

     if (verboseFlag.equalsIgnoreCase("-silent"))
      System.out.println(encodedResult);
     else
     {
       System.out.println("Input:"+ args[0]);
       System.out.println("Output:"+ encodedResult);
     }

  }

}
