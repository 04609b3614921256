/*
 * Parses the XML file named by the first argument with a validating SAX reader from the default
 * tools factory, builds a ParsedTag tree with XMLTreeParser, and prints that tree to System.out.
 */
package atg.xml;

import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToolsFactory;

import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 *  Tester class
 *
 */
public class Test {



  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/xml/Test.java#3 $$Change: 1174377 $";

  /**
   * Parses the file named by the first argument with validation and
   * prints the resulting tag tree to System.out.
   */
  public static void main(String[] pArgs) throws IOException, SAXException{
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(pArgs[0]);
      XMLTreeParser parser = new XMLTreeParser();
      XMLToolsFactory factory = DefaultXMLToolsFactory.getInstance();
      XMLReader reader = factory.createXMLReader();
      // Turns on the standard SAX validation feature, so the reader checks the document against
      // its declared grammar while parsing.
      reader.setFeature("http://xml.org/sax/features/validation", true);
      ParsedTag tag = (ParsedTag) parser.parse(reader, fin, null);
      XMLTreePrinter.printFile(tag, 2, null, null, System.out);
    }
    finally {
      // Null when the FileInputStream constructor threw, for example on a missing file, so there
      // is nothing to close.
      if (fin != null) {
        fin.close();
      }
    }
  }
}
