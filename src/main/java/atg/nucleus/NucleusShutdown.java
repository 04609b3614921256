/*
 * Thread that stops the global Nucleus when ServletUtil reports a Dynamo J2EE server; otherwise
 * run does nothing.
 */
package atg.nucleus;

import atg.servlet.ServletUtil;

/**
 * A shutdown thread to stop nucleus.
 */
class NucleusShutdown extends Thread {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/NucleusShutdown.java#3 $$Change: 1174377 $";

  public void run () {
    if (ServletUtil.isDynamoJ2EEServer()) {
      System.out.println ("Nucleus shutting down");
      try {
	Nucleus g = Nucleus.getGlobalNucleus();

	// Exceptions here are swallowed, so the completion message still prints.
	g.stopService ();
      } catch ( Exception exc ) { }

      System.out.println ("Nucleus shutdown complete");
    }
  }
}
