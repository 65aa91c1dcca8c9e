package com.fendatix.systemi.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers for arrays held in maps, string joining and substitution, file and stream
 * copying, line-break and HTML whitespace normalization, and hex dumps.
 */
public class AroundData {
  /**
   * Size of every copy buffer and buffered file stream in this class. It is not final, so a change
   * affects all later copies.
   */
  protected static int BUF_SIZE = 32768;
  //*****************************************************************************
  /**
   * Required to keep any array inside the map. Adds new value (object) to the map
   * as the last element of array with the specified key. The array is well
   * extended (memory reallocked) and well overwritten in the map.<br>
   * The map is suppossed having array as values. Other types of values may
   * lead to unexpected results.
   *
   * @param map collection, it's gotten by <b>get(key)</b> method and put with <b>put()</b> method back
   * @param key key for the map
   * @param value object that have to be put into array, the mapping of which is determined by the key
   * @return extended by one array
   */
  public static Object insertToMap(Map map, Object key, Object value) {
    // The value under key must be an Object[] or absent; an absent key gives a one-element array,
    // and any other type throws ClassCastException. Each insert copies the whole array, so n
    // inserts cost O(n^2) copying.
    Object[] temp = extendByOne((Object[])map.get(key));
    temp[temp.length - 1] = value;
    // The map gets a new array; the previous array is left as it was.
    map.put(key, temp);
    return temp;
  }

  //*****************************************************************************
  /**
   * Finds the length of the longest array (of Object elements) in the map.
   *
   * @param map the map that is meant to contain arrays
   * @return length of the longest arrays inside the map.
   */
  public static int getSizeLongestArrayInMap(Map map) {
    Object[] array;
    int size = 0;
    Iterator it = map.values().iterator();

    // Values that are not Object[] are skipped, so an empty map or a map without arrays gives 0.
    while (it.hasNext()) {
      Object obj = it.next();
      if (obj instanceof Object[])
        if ((array = (Object[])obj).length > size)
          size = array.length;
    }
    return size;
  }

  //*****************************************************************************
  public static Object[] extendByOne(Object[] oldArray) {
    // Null gives a one-element array. Otherwise a copy one longer is made with the last slot null;
    // length 3 becomes length 4 with index 3 null.
    if (oldArray == null) oldArray = new Object[1];
    else {
      Object[] temp = new Object[oldArray.length + 1];
      System.arraycopy(oldArray, 0, temp, 0, oldArray.length);
      oldArray = temp;
    }
    return oldArray;
  }

  //*****************************************************************************
  public static String enumerationToString(Enumeration enumeration) {
    // The default separator is '|'.
    return enumerationToString(enumeration, '|');
  }

  //*****************************************************************************
  /**
   * Joins the elements of the enumeration with the given separator.
   * A null enumeration gives an empty string.
   */
  public static String enumerationToString(Enumeration enumeration, char separator) {
    String result = "";
    if (enumeration != null) {
      while (enumeration.hasMoreElements()) {
        result = new StringBuffer().append(result).append(enumeration.nextElement().toString()).toString();
        // The separator is added only when another element follows, so there is no trailing
        // separator.
        if (enumeration.hasMoreElements()) {
          result = new StringBuffer().append(result).append(separator).toString();
        }
      }
    }
    return result;
  }

  //*****************************************************************************
  public static String arrayToString(Object array, char separator) {
    // Null gives the four-character text "null", not an empty string.
    if (array == null) return "null";
    // Primitive arrays such as int[] are not Object[], so they fall through to their own toString.
    if (!(array instanceof Object[])) return array.toString();

    Object[] newa = (Object[])array;
    // Initial capacity is only a guess of 50 characters per element; longer text just grows the
    // buffer.
    StringBuffer buf = new StringBuffer((newa.length+1) * 50);
    for (int i = 0; i < newa.length; i++) {
      buf.append(newa[i] == null? "null": newa[i].toString());
      if (i < newa.length-1) buf.append(separator);
    }

    return buf.toString();
  }

  //*****************************************************************************
  /**
   * Puts substitute string into original string (similar to default
   * replace method, but can operate entries of string.
   *
   * @param original original string that runs out original substring
   * @param oldValue substring of occurrences of which are replaced by new one
   * @param newValue substring that replaces occurrences of old one
   * @param addQuotes if true then new substring is vrapped up by quotes
   * @return string that is substitution of original string with substrings' entries
   *         replacind.
   */
  public static String substituteAllEntries(String original, String oldValue,
    String newValue, boolean addQuotes) {
    // Passes "" as the null replacement, so a null newValue deletes every occurrence.
    return substituteAllEntries(original, oldValue, newValue, addQuotes, "");
  }

  //*****************************************************************************
  /**
   * Puts substitute string into original string (similar to default
   * replace method), if substitute value is null then substitutes it with another
   * string: extranullreplace
   *
   * Ex: original: "one two three", oldValue: "two" extranullreplace: "'xxx 1'",
   * newValue: null, addQuotes: true
   * @return result: "one 'xxx 1' three"
   *
   * @param original original string that runs out original substring
   * @param oldValue substring of occurrences of which are replaced by new one
   * @param newValue substring that replaces occurrences of old one
   * @param addQuotes if true then new substring is vrapped up by quotes
   * @return string that is substitution of original string with substrings' entries
   *         replaced.
   */
  public static String substituteAllEntries(String original, String oldValue,
    String newValue, boolean addQuotes, String extranullreplace) {

    String temp = original;
    // A null original returns null before oldValue is checked.
    if (temp == null) return temp;

    if (newValue == null)
      if (extranullreplace != null) newValue = extranullreplace;
      else newValue = "";
    // An empty oldValue matches at every position, so it is rejected.
    if (oldValue.length() == 0) throw new IllegalArgumentException("Cannot substitute empty string.");
    // Checked after null replacement, so a null newValue whose replacement equals oldValue also
    // throws.
    if (newValue.equals(oldValue)) throw new IllegalArgumentException("Substitution for the same value "+newValue+'.');

    int curpos = 0;
    if (addQuotes) {
      // Matches are found left to right without overlap. For "a x b" with "x" to "yy", the match
      // at 2 gives "a 'yy' b", and the search resumes at 2+2+2=6, after the closing quote.
      while ((curpos = temp.indexOf(oldValue, curpos)) >= 0) {
        temp = new StringBuffer().append(temp.substring(0, curpos)).
               append('\'').append(newValue).append('\'').
               append(temp.substring(curpos + oldValue.length())).toString();
        // curpos is moved past the inserted value so it is not substituted again
        curpos = curpos + 2 + newValue.length();
      }
    } else while ((curpos = temp.indexOf(oldValue, curpos)) >= 0) {
      // Without quotes, "aaa" with "aa" to "b" gives "ba". Skipping the inserted text keeps a
      // newValue that contains oldValue from being rescanned.
      temp = new StringBuffer(temp.substring(0, curpos)).append(newValue).
             append(temp.substring(curpos + oldValue.length())).toString();
      // curpos is moved past the inserted value so it is not substituted again
      curpos = curpos + newValue.length();
    }

    return temp;
  }

  //*****************************************************************************
  public static void copyFile(File from, File to) throws IOException {
    // File.equals compares abstract pathnames, so only an identical path is rejected.
    if (!from.equals(to)){
      // Wrap the streams in buffered streams
      BufferedOutputStream ostream = new BufferedOutputStream(new FileOutputStream(to), BUF_SIZE);
      try {
        copyFile(from, ostream);
        ostream.flush();
      } finally {
        ostream.close();
      }
    } else throw new IOException("An attempt to copy file "+from+" to itself.");
  }

  //*****************************************************************************
  /**
   * Similar to copyStream without the length of source input stream.
   * But pay attantion! The output stream must be flushed and closed additionally.
   */
  public static void copyFile(File from, OutputStream out) throws IOException {
    // Only the input stream is closed here; the caller keeps ownership of out.
    BufferedInputStream istream = new BufferedInputStream(new FileInputStream(from), BUF_SIZE);
    try {
      copyStream(istream, out);
    } finally {
      istream.close();
    }
  }

  //*****************************************************************************
  public static void copyStream(InputStream istream, OutputStream out) throws IOException {
    // Copies until read returns 0 or -1; neither stream is flushed or closed.
    byte buff[] = new byte[BUF_SIZE];
    int bytesRead;

    // Now, copy the stream
    while ((bytesRead = istream.read(buff, 0, BUF_SIZE)) > 0)
      out.write(buff, 0, bytesRead);
  }

  //*****************************************************************************
  /**
   * WARNING The output stream must be closed outside.<br>
   * @param istream input stream to be copied
   * @param out output stream which is input stream should be written to
   * @param isLength input stream length
   * @throws IOException
   */
  public static void copyStream(InputStream istream, OutputStream out, long isLength) throws IOException {
    // Writes at most isLength bytes, but the last read can consume more than that from istream.
    byte buff[] = new byte[BUF_SIZE];
    int bytesRead;
    boolean done = false;
    long bytesWritten = 0;

    // Now, copy the stream
    while (!done && (bytesRead = istream.read(buff)) > 0) {
      bytesWritten += bytesRead;
      // With a 32768 buffer and isLength 40000, the second read brings the total to 65536, so
      // 32768 - 25536 = 7232 bytes are written, 40000 in all. A shorter stream simply writes fewer
      // bytes with no error.
      if (bytesWritten >= isLength) {
        // The excess is smaller than bytesRead, so the cast to int cannot overflow.
        bytesRead = bytesRead - (int)(bytesWritten - isLength);
        done = true;
      }
      out.write(buff, 0, bytesRead);
    }
  }

  //*****************************************************************************
  /**
   * Collapses every run of consecutive carriage return (0x0D) bytes into a
   * single one. The given stream is read to its end and closed.
   *
   * @param in InputStream to be normalized
   * @throws IOException
   * @return InputStream new class' InputStream with replaced entries.
   */
  public static InputStream normalizeNewLine(InputStream in) throws IOException {
    DataInputStream dis = null;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      dis = new DataInputStream(in);
      boolean prevIs0D = false;
      try {
        while (true) {
          // Reads one byte at a time until EOFException marks the end; the whole content is held
          // in memory.
          byte b = dis.readByte();
          // Two lowercase hex digits are compared ignoring case, so this tests b == 0x0D.
          String hex = new StringBuffer().append(HEX_DIGITS[0xF & (b >> 4)]).append(HEX_DIGITS[0xF & b]).toString();
          if (hex.equalsIgnoreCase("0D")) {
            // Only the first CR of a run is kept: "\r\r\n" becomes "\r\n".
            if (!prevIs0D) baos.write(b);
            prevIs0D = true;
          } else {
            baos.write(b);
            prevIs0D = false;
          }
        }
      } catch (EOFException exc) {
        // Returns the collected bytes; the finally block still closes dis and with it the given
        // stream.
        return new ByteArrayInputStream(baos.toByteArray());
      }

    } finally {
      if (dis!=null) {
        dis.close();
      }
    }
  }

  //*****************************************************************************
  /**
   * The stream removes carriage return symbols, so system line breaks are
   * exchanged onto unix line breaks.
   */
  public static class UnixLineBreakInputStream extends FilterInputStream {
    char prevChar;

    //***************************************************************************
    public UnixLineBreakInputStream(InputStream input) {
      super(input);
    }

    //***************************************************************************
    /**
     * Reads the next byte from the stream that
     * is not a carriage return symbol.
     */
    public int read() throws IOException {
      // The single-byte read goes through the bulk read so CR filtering lives in one place.
      byte[] buf = new byte[1];
      if (read(buf,0,1) <= 0) {
        return -1;
      } else {
        // Masking returns 0..255, so a 0xFF byte is not mistaken for end of stream (-1).
        return buf[0] & 0xFF;
      }
    }

    //***************************************************************************
    /**
     * Reads an array of bytes from the stream, skipping
     * carriage return symbols.
     */
    public int read(byte[] buf) throws IOException {
      return read(buf, 0, buf.length);
    }

    //***************************************************************************
    /**
     * Reads an array of bytes from the stream, skipping
     * carriage return symbols.
     */
    public int read(byte[] buf, int off, int len) throws IOException {
      int k=0;
      for (;;) {
        // Every '\r' is dropped wherever it appears, not only before '\n'.
        int r = in.read(buf,off,len);
        // End of stream (-1), or 0 when len is 0, is passed through unchanged.
        if (r<=0) {
          return r;
        }

        int i=k;
        // Non-CR bytes are shifted left in place within buf[off..off+r). Bytes past the returned
        // count may hold stale data.
        for (int j=0;j<r;j++) {
          if (buf[j+off]!='\r') {
            buf[i+off]=buf[j+off];
            i++;
          }
        }
        // A chunk made only of CRs is not returned as 0. Callers such as copyStream stop on 0, so
        // the loop reads again.
        if (i!=k) {
          return i-k;
        }
      }
    }
  }


 //*******************************************************************************
 /**
  * Normalize html whitespaces in the html source string.
  * @param htmlString Original html source string, which elements are normalized.
  * @param baseArray array of integer flags determined contex of whitespaces
  * @return normalized string
  */
  public static String normalizeHtmlWhitespace(String htmlString, int[] baseArray) {
    // When baseArray has at least two elements, it supplies the starting state: [0] the context
    // character and [1] == 1 for inside a tag.
    char context = 0;
    boolean isTag = false;
    if (baseArray != null && baseArray.length > 1) {
      context = (char)baseArray[0];
      isTag = (baseArray[1] == 1? true: false);
    }

    // Output is compacted into the same array. count never exceeds i, so a write never overtakes
    // the read position.
    char[] buf = htmlString.toCharArray();
    int count = 0;
    boolean sawWhitespace = true;
    char qm = '\0';
    for (int i = 0; i < buf.length; i++) {
      char c = buf[i];

      // isTag turns on at '<' and stays on until '>'; the '>' itself is already outside the tag.
      isTag = (!isTag && c == '<') || (isTag && c != '>');

      // Context ' ' means a whitespace was just kept. Further whitespace is dropped except one
      // '\n' per run, so "a  \n  b" becomes "a \nb".
      if (context == ' ') { // site a white space
        if (!Character.isWhitespace(c)) {
          buf[count++] = c;
          if (isTag && c == '"') {
            // site a white space in a tag
            // site a quotation mark
            context = '"';
          } else if (isTag && c == '\'') {
                // site a white space in a tag
                // side a second quotation mark
                context = '\'';
          } else {
            context = '\0';
            sawWhitespace = true;
          }
        } else if (sawWhitespace && c == '\n' && qm != '\n') { // skip the whitespace
          buf[count++] = c;
          sawWhitespace = false;
        }
      } else if (context == '"') { // site a second quotation mark
        // Inside a quoted attribute value, every character is copied as is until the matching
        // quote.
        buf[count++] = c; // site inside
        if (c == '"') {
          context = '\0'; // quotation is closed
        }
      } else if (context == '\'') { // site a second quottes
        buf[count++] = c; // site inside
        if (c == '\'') {
          context = '\0'; // quotation is closed
        }
      } else { // site outside
        // The first whitespace of a run is always kept; only the following ones are collapsed.
        buf[count++] = c; // whitespace requires saving anyway
        if (Character.isWhitespace(c)) { // site whitespace outside
          context = ' ';
        } else if (isTag && c == '"') {
                // site a quotation mark
                context = '"';
        } else if (isTag && c == '\'') {
                context = '\'';
        }
      }

      qm = c;
    }

    if (baseArray != null && baseArray.length > 1) {
      baseArray[0] = context;
      baseArray[1] = isTag? 1: 0;
    }

    return new String(buf, 0, count);
  }

  //*****************************************************************************
  /**
   * Replaces @ with @@ in string.
   * @param checkTo String to replace @ with @@
   * @return String with @ replaced with @@
   */
  public static String replaceATwithATAT(String checkTo) {
    // Null gives null. Each '@' is doubled, so "a@b" becomes "a@@b".
    if(checkTo == null) return null;

    char chars[] = checkTo.toCharArray();
    StringBuffer toReturn = new StringBuffer();

    for (int i = 0; i < chars.length; i++) {
      toReturn.append(chars[i]);
      if (chars[i] == '@'){
        toReturn.append('@');
      }
    }

    return toReturn.toString();
  }

  //*****************************************************************************
/**
 * Dumps the given data buffer to the given print stream.
 */
  public static void dumpBuffer(PrintStream out, byte[] buffer, int offset, int len, int start) {
    // len is clipped to the end of the buffer. If offset is past the end, len is negative and
    // nothing is printed.
    if (offset + len > buffer.length) len = buffer.length - offset;

    // Each row holds 16 bytes as 8 hex, a '|', 8 hex, then the characters. With len 40 there are 2
    // full rows and 8 bytes left. start only labels the rows and is independent of offset.
    int rows = len / 16;
    int remain = len % 16;

    for (int i = 0; i < rows; i++) {
      printDecimal(out, start);
      out.print(": ");
      for (int j = 0; j < 8; j++) {
        printHex(out, buffer[offset+j]);
        out.print(" ");
      }
      out.print("| ");
      for (int j = 8; j < 16; j++) {
        printHex(out, buffer[offset+j]);
        out.print(" ");
      }
      for (int j = 0; j < 16; j++) {
        printChar(out, buffer[offset+j]);
      }

      offset += 16;
      start += 16;
      out.println();
    }

    if (remain > 0) {
      printDecimal(out, start);
      out.print(": ");
      for (int j = 0; j < 8 && j < remain; j++) {
        printHex(out, buffer[offset+j]);
        out.print(" ");
      }
      out.print("| ");
      // The second half runs only when more than 8 bytes remain. Hex cells are not padded, so the
      // character column of the last row shifts left.
      for (int j = 8; j < remain; j++) {
        printHex(out, buffer[offset+j]);
        out.print(" ");
      }
      for (int j = 0; j < remain; j++) {
        printChar(out, buffer[offset+j]);
      }
      out.println();
    }
  }

  protected static void printDecimal(PrintStream out, int offset) {
    // At least five digits, zero padded; larger offsets print all their digits.
    DecimalFormat format = new DecimalFormat("00000");
    out.print(format.format(offset));
  }

  protected static void printHex(PrintStream out, byte b) {
    // Masking makes negative bytes 0..255, so -1 prints "ff".
    int i = b & 0xFF;
    int i1 = i / 16;
    int i2 = i % 16;

    if (i1 < 10)
        out.print((char)('0' + i1));
    else
        out.print((char)('a' + i1 - 10));

    if (i2 < 10)
        out.print((char)('0' + i2));
    else
        out.print((char)('a' + i2 - 10));
  }

  protected static void printChar(PrintStream out, byte b) {
    // Every byte prints as exactly two characters: printable ASCII as a space plus the character,
    // 0 as "^@", 1..31 in caret form (1 gives "^A"), space as "__", and 127 and above as "??".
    char c = (char)(b & 0x000000FF);
    if (c >= '!' && c <= '~') {
      out.print(' ');
      out.print(c);
    } else if (c == 0) {
        out.print("^@");
    } else if (c < ' ') {
        out.print('^');
        out.print((char)('A' + c - 1));
    } else if (c == ' ') {
        out.print("__");
    } else {
        out.print("??");
    }
  }

  /**
   * Lowercase; normalizeNewLine compares against these ignoring case.
   */
  static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
}
