/*
 * Discards every character written to it, while flush and close do nothing, so output sent here
 * goes nowhere and never fails.
 */
package atg.core.io;

import java.io.IOException;
import java.io.Writer;

/**
 * The other write methods inherited from Writer pass through the empty write(char[], int, int), so
 * they discard their text too.
 */
public class NullWriter extends Writer {
//-------------------------------------
/**
 * Class version string
 **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/io/NullWriter.java#3 $$Change: 1174377 $";

//-------------------------------------
  public void write (char[] pChars, int off, int len) throws IOException
  { 
  }
//-------------------------------------
  public void flush () {
  }
//-------------------------------------
  public void close () {
  }
//-------------------------------------
}
