package atg.nucleus;

import java.lang.reflect.Field;

/**
 * Display the class version information from any class
 * that has one. There is a convention that all Nucleus
 * classes should have a "CLASS_VERSION" field. This
 * program (shell) simply prints that value, if it exists.
 * <p>
 * program input is a class name. This class is examined
 * and its CLASS_VERSION printed. Example
 * <blockquote><pre>
 * CLASSPATH=$CLASSPATH:/path/to/classes
 * java atg.nucleus.PrintClassVersion
 *   atg.nucleus.PrintClassVersion
 * java atg.nucleus.PrintClassVersion
 *   atg.nucleus.Nucleus
 * </pre></blockquote>
 **/
public class PrintClassVersion
{ 
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/PrintClassVersion.java#3 $$Change: 1174377 $";

  final static boolean DEBUG = false;

  public static void main ( String[] pArgs )
    throws
      ClassNotFoundException,
      NoSuchFieldException,
      SecurityException,
      IllegalAccessException,
      IllegalArgumentException
  {
    // Stays 1 unless a non-null version value was printed. The finally block exits with it.
    int status = 1;

    try {

      if (pArgs.length != 1 ) {
	System.err.println("usage: java atg.nucleus.PrintClassVersion <className>");
	System.err.println("for example: java atg.nucleus.PrintClassVersion atg.nucleus.Nucleus");
	// System.exit does not return, so the finally block does not override this -1.
	System.exit(-1);
      } else {
	String className = pArgs[0];
	
	Class cl = null;
	cl = Class.forName ( className );

	Field f = null;
	try {
	  // This finds a field of any access declared by this class itself, but not an inherited one.
	  // The fallback below finds only public fields, inherited ones included.
	  f = cl.getDeclaredField ( "CLASS_VERSION" );
	} catch ( NoSuchFieldException exc ) {
	  try {
	    f = cl.getField( "classVersion" );
	  } catch ( NoSuchFieldException exc2 ) {
	    System.out.println ("no CLASS_VERSION or classVersion field");
	  }
	}
	
	if (f != null) {
	  Object val = null;
	  try {
	    val = f.get (null);
	  } catch (IllegalAccessException exc) {
	    System.out.println(className + " has a CLASS_VERSION variable but it is not public.");
	  } finally {
	    // A null value prints nothing and leaves the status at 1.
	    if (val != null) {
	      System.out.println(className + ".CLASS_VERSION=" + 
				 val.toString());
	      status = 0;
	    }
	  }
	}
      }
    } finally {
      // This also runs when an exception is thrown above, so such errors end with status 1 and no
      // stack trace.
      System.exit(status);
    }
  }
}
