package atg.nucleus;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * This class contains a main method that makes a remote method call on the
 * NucleusRemote interface.  It is meant to be run from the command line.
 */
public class NucleusRemoteClient {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/NucleusRemoteClient.java#3 $$Change: 1174377 $";

  public static void main(String[] pArgs)
    throws RemoteException,
           NotBoundException,
           IOException
  {
    // Any argument list shorter than URL, command and operand gets this message. The command and
    // its operand are read by position below.
    if (pArgs.length < 3) {
      System.err.println ("usage: NucleusRemoteClient <RMIURL> <stop|exit|remove|resolve> <name|exit-code>");
      System.exit (1);
    }

    // The first argument is an RMI URL, and the object bound there must implement NucleusRemote.
    NucleusRemote nr = (NucleusRemote)Naming.lookup (pArgs[0]);
    String command = pArgs[1];
    // "exit" takes an integer exit code. Every other command takes a component name.
    if (command.equals ("stop"))
      nr.stopService (pArgs[2]);
    else if (command.equals ("exit"))
      nr.stopNucleus (Integer.parseInt (pArgs[2]));
    else if (command.equals ("remove"))
      nr.removeComponent (pArgs[2]);
    else if (command.equals ("resolve"))
      System.out.println (nr.resolveComponent (pArgs[2]));
    else {
      // An unknown command exits with status 1, the same as the usage error.
      System.err.println ("bad command");
      System.exit (1);
    }
  }
}
