package atg.core.io;

import java.io.File;

/**
 * FileLastModifiedCheck calculates the difference between the current Time
 * and the last time the file was modified.  If the difference between these
 * two dates is at least some value (in seconds) specified by the user,
 * this returns the status code 0 to the OS.  If the difference between these
 * dates is less than the specified value, this returns status code of 3.
 * Invalid arguments give status code 2.
 **/
public class FileLastModifiedCheck 
{
  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/io/FileLastModifiedCheck.java#3 $$Change: 1174377 $";

  //-------------------------------------
  public static void main(String[] pArgs) {
    if ( pArgs == null || pArgs.length != 2 ) {
      System.out.println("usage: java atg.core.io.FileLastModifiedCheck filename time(secs)");
      System.exit( 2 );
    }
    long time = -1;
    // The threshold is given in seconds and compared in milliseconds, so "30" becomes 30000.
    try { time = Long.valueOf(pArgs[1]).longValue() * 1000; }
    catch (NumberFormatException exc) { 
      System.out.println (exc);
      System.exit( 2 ); 
    }

    // Zero is allowed and makes any file count as too old.
    if (time < 0) {
      System.out.println ("ERROR: Delta time is < 0");
      System.exit(2);
    }

    File f = new File(pArgs[0]);
      
    // File.lastModified returns 0 for a missing file, so its age is the whole current time, and it
    // reports as too old.
    long fileTime = f.lastModified ();
    long diff = System.currentTimeMillis () - fileTime;
    // Exits with 0 when the age is at least the threshold and 3 when it is below.
    if ( diff >= time ) {
      System.out.println(f + "is too old");
      System.exit( 0 );
    }
    else {
      System.exit( 3 );
    }
  } // end main

} // end class
