package atg.rview;

import atg.rview.definitionfile.DefinitionFile;

/**
 * 
 * This class parses a relational view definition file from
 * standard input and prints it in pure XML order to standard output.
 * 
 */

public class Rview2XML {

  //-------------------------------------

  /**
   *
   * Version string for this class
   **/

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/rview/Rview2XML.java#3 $$Change: 1174377 $";

  //-------------------------------------
  //
  // Public methods
  //
  //-------------------------------------

  //-------------------------------------

  /**
   * 
   * This is the main worker method for the tool.
   * It reads the definition file from standard input
   * and writes the XML form to standard output.
   **/

  public static void main(String[] pArgs) throws RelationalViewException {
    // All of standard input is read as one definition file. A parse failure leaves main as
    // RelationalViewException before anything is printed.
    DefinitionFile file = DefinitionFileHandler.parseDefinitionFile(System.in);
    DefinitionFileHandler.printXMLDefinitionFile(file, System.out);
  }
}
