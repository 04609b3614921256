package atg.adapter.gsa.xml;

import atg.adapter.gsa.Constants;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.DocumentFormatter;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * TemplateConverter converts a repository xml file to a GSA
 * <p>repository definition xml file.
 * 
 */
public class TemplateConverter 
  implements Constants
{
  /** Class version string */
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/xml/TemplateConverter.java#3 $$Change: 1174377 $";
  
  // repository xml element tags
  private final static String GSA_TEMPLATE = "gsa-template";
  private final static String SQL_TEMPLATE = "sql-attribute-template";
  private final static String HEADER = "header";
  private final static String NAME = "name";
  private final static String HEADER_AUTHOR = "author";
  private final static String HEADER_VERSION = "version";
  private final static String ITEM_DESC = "item-descriptor";
  private final static String TABLE = "table";
  private final static String TYPE = "type";
  private final static String ID_COLUMN_NAME = "id-column-name";
  private final static String IDCOL = "idcol";
  private final static String IDATTRIBUTE = "idattribute";
  private final static String ATTRIBUTE = "attribute";
  private final static String PROPERTY = "property";
  private final static String DATATYPE = "datatype";
  private final static String DATA_TYPE = "data-type";
  private final static String COMPONENT_DATA_TYPE = "component-data-type";
  private final static String MULTY = "multi";
  private final static String MULTI_COLUMN_NAME = "multi-column-name"; 
  private final static String ARRAY = "array";
  private final static String VALUE = "value";
  private final static String OPTION = "option";
  private final static String CODE = "code";
  
  // attributes mapping
  private final static String[] ATTRIBUTE_PROPERTY_MAP = new String[]{
    NAME, NAME, 
    "colname", "column-name",
    DATATYPE, DATA_TYPE,
    "display", "display-name",
    "default", "default",
    "description", "description",
    "queryable", "queryable",
    "readable", "readable",
    "writable", "writable",
    "required", "required",
    "hidden", "hidden",
    "expert", "expert"
  };

  /**
   * Default constructor
   */
  private TemplateConverter() {
  }

  /**
   * Main entry to run the converter.
   * <p><code>java atg.adapter.gsa.xml.TemplateConverter [input-file | < input-file]
   * <p>[-output output-file | > output-filr][-item item-name] -h[elp]</code>
   * @param pArgs command line arguments.
   * <ul>
   *   <li>('-help')          - print the help message
   *   <li>('-output')        - the output file name
   *   <li>('-item')          - the item name (default is 'user')
   * </ul>
  */
  public static void main(String[] pArgs) {
    InputStream inStream = null;
    Writer outWriter = null;

    try {
      // Only the first argument is checked for a help request, so "-h" anywhere later in the list
      // is taken as an input file name.
      if (pArgs.length == 0 || 
          pArgs[0].equals("--") || 
          pArgs[0].equals("-h") || 
          pArgs[0].equals("-help")) {
        System.out.println("");
        System.out.println("Usage:");
        System.out.println("java atg.adapter.gsa.xml.TemplateConverter [input-file | < input-file] "+
          "[-output output-file | > output-filr]"+
          "[-item <item-name>] -h[elp]]");
        System.out.println("");
        return;
      }
      boolean outFileNameArg = false;
      boolean itemArg = false;
      String inFilename = null;
      String outFilename = null;
      String itemName = "user";

      // A flag sets a pending state and the next plain argument fills it. Any other plain argument
      // becomes the input file, so the last one wins. If "-item" and "-output" both come before a
      // single value, "-output" takes it. A trailing flag with no value leaves its default in
      // place.
      for (int i = 0; i < pArgs.length; i++) {
        if (pArgs[i].equals("-output"))
          outFileNameArg = true;
        else if (pArgs[i].equals("-item"))
          itemArg = true;
        else if (outFileNameArg) {
          outFileNameArg = false;
          outFilename = pArgs[i];
        }
        else if (itemArg) {
          itemArg = false;
          itemName = pArgs[i];
        }
        else inFilename = pArgs[i];
      }
      
      // With no input file, the template is read from standard input.
      if (inFilename != null)
        inStream = new FileInputStream(new File(inFilename));
      else
        inStream = System.in;

      if (outFilename != null) {
        outWriter = new OutputStreamWriter(new FileOutputStream(new File(outFilename)), "ISO-8859-1");
      }
      else {
        // - The output writer
        outWriter = new PrintWriter(new OutputStreamWriter(System.out, "ISO-8859-1"));
      }
      // Any failure is reported on standard error rather than rethrown, so the process still exits
      // normally.
      convertTemplate(inStream, outWriter, itemName);
    } catch (DOMException exc) {
      System.err.println("**** DOM exception: " + exc + " caught trying to convert document");
    } catch (IOException exc) {
      System.err.println("**** IOexception: " + exc + " caught trying to convert document");
    } catch (Exception exc) {
      System.err.println("**** exception: " + exc + " caught trying to convert document");
    }
    finally {
      // Both streams are closed here even when they wrap System.in or System.out, and close
      // failures are ignored. The writer may already have been closed by convertTemplate; closing
      // a closed writer again has no effect.
      if (inStream != null)
        try {
          inStream.close();
        } catch (Exception exc) {}
      
      if (outWriter != null)
        try {
          outWriter.close();
        } catch (Exception exc) {}
    }
  } // end of main()

  /**
   * parse template, convert and format output
   * @param pInput          - input stream
   * @param pWriter         - output writer
   * @param pItemName       - item name
   */
  public static void convertTemplate(InputStream pInput, 
                                     Writer pWriter, 
                                     String pItemName) throws IOException, DOMException, Exception {
    Document inDoc = null;
    Document outDoc = null;
    XMLToolsFactory factory = DefaultXMLToolsFactory.getInstance();
    DocumentFormatter docFormatter = factory.createDocumentFormatter();
    XMLToDOMParser parser = factory.createXMLToDOMParser();
    GSAErrorHandler     errorHandler = new GSAErrorHandler(new ApplicationLoggingImpl(), "input");
    inDoc = parser.parse(pInput, true, errorHandler);

    // When parsing yields no document, nothing is written, not even the XML prolog.
    if (inDoc != null) {
      outDoc = factory.createDocument();
      convert(pItemName, inDoc, outDoc);
      // The prolog and DOCTYPE are written by hand ahead of the formatted body. The DOCTYPE names
      // gsa-template, which is the root element that convert produces.
      pWriter.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?> \n\n");
      pWriter.write("<!DOCTYPE gsa-template\n");
      pWriter.write("        PUBLIC \"-//Art Technology Group, Inc.//DTD General SQL Adapter//EN\"\n");
      pWriter.write("        \"http://www.atg.com/dtds/gsa/gsa_1.0.dtd\">\n");
      docFormatter.formatToXML(outDoc, pWriter,
                               null, true, true, 3);
      pWriter.flush();
      // The caller's writer is closed here, so nothing can be written to it after a successful
      // conversion.
      pWriter.close();
    }
  } // end of convertTemplate()


  /**
   * convert input document to output document
   * @param pItemName the item name
   * @param pInDoc the parsed input document
   * @param pOutDoc the output document
   * @throws DOMException
   */
  public static void convert(String pItemName,
                               Document pInDoc,
                               Document pOutDoc) throws DOMException {
    Node node;

    // Only top-level sql-attribute-template elements and comments are carried over, in their
    // original order; anything else at document level is dropped. A second sql-attribute-template
    // would give the output a second root element, which the DOM rejects with a DOMException.
    NodeList nodes = pInDoc.getChildNodes();
    
    for (int i=0; i < nodes.getLength(); i++) {
      node = nodes.item(i);
      String name = node.getNodeName();
      if (node.getNodeType() == Node.ELEMENT_NODE &&
          name.equals(SQL_TEMPLATE))
        pOutDoc.appendChild(addGsaTemplate(pItemName, pOutDoc, (Element)node));
      else if (node.getNodeType() == Node.COMMENT_NODE) {
        Comment com = pOutDoc.createComment(((Comment) node).getData());
        pOutDoc.appendChild(com);
      }
    }
  } // end of convert()

  /**
   * add an element of GSA template
   * @param pItemName the item name
   * @param pOutDoc the output document
   * @param pInGsaTemplate the input sql-attribute-template element
   * @throws DOMException
   */
  private static Element addGsaTemplate(String pItemName, 
                                        Document pOutDoc,
                                        Element pInGsaTemplate) throws DOMException {
    Node node;
    // Every header and table shares one item-descriptor, created on the first header or table
    // seen, so several tables end up in the same descriptor.
    Element itemDesc = null;
    Element outGsaTempl = pOutDoc.createElement(GSA_TEMPLATE);
    
    NodeList nodes = pInGsaTemplate.getChildNodes();
    
    for (int i=0; i < nodes.getLength(); i++) {
      node = nodes.item(i);
      String name = node.getNodeName();

      if (node.getNodeType() == Node.ELEMENT_NODE) {
        if (name.equals(HEADER)) {
          outGsaTempl.appendChild(addHeader(pOutDoc, (Element)node));
          // If a table came first, the descriptor already exists and this header lands after it
          // instead of before it.
          if (itemDesc == null) {
            itemDesc = addItemDescriptor(pItemName, pOutDoc);
            // appendChild returns the node it appended, so itemDesc still refers to the element
            // now in the tree.
            itemDesc = (Element) outGsaTempl.appendChild(itemDesc);
          }
        }   
        else if (name.equals(TABLE)) {
          if (itemDesc == null) {
            itemDesc = addItemDescriptor(pItemName, pOutDoc);
            itemDesc = (Element) outGsaTempl.appendChild(itemDesc);
          }
          itemDesc.appendChild(addTable(pOutDoc, (Element)node));
        }
      }
      else if (node.getNodeType() == Node.COMMENT_NODE) {
        Comment com = pOutDoc.createComment(((Comment) node).getData());
        // Comments before the first header or table stay directly under gsa-template. Later ones
        // go inside the item-descriptor, even when they sat between tables.
        if (itemDesc != null)
          itemDesc.appendChild(com);
        else 
          outGsaTempl.appendChild(com);
      }
    }

    return outGsaTempl;
  } // end of addGsaTemplate()


  /**
   * add a header element of repository
   * @param pOutDoc the output document
   * @param pInHeader the input header element
   * @throws DOMException
   */
  private static Element addHeader(Document pOutDoc,
                                   Element pInHeader) throws DOMException {
    Node node;
    Element elem;
    Text t;
    Element outHeader = pOutDoc.createElement(HEADER);

    NodeList nodes = pInHeader.getChildNodes();

    for (int i=0; i < nodes.getLength(); i++) {
      node = nodes.item(i);
      String name = node.getNodeName();

      // Only name, author and version are copied, each reduced to its direct text; other header
      // children and comments are dropped.
      if ((node.getNodeType() == Node.ELEMENT_NODE) &&
          (name.equals(NAME) ||
           name.equals(HEADER_AUTHOR) ||
           name.equals(HEADER_VERSION))) {
        elem = pOutDoc.createElement(name);
        elem = (Element) outHeader.appendChild(elem);
        t = pOutDoc.createTextNode(getNodeTextValue((Element)node));
        elem.appendChild(t);
      }
    }
    return outHeader;
  } // end of addHeader()


  /**
   * create an item descriptor element
   * @param pItemName  the item name
   * @param pOutDoc  the output document
   * @return the item descriptor element
   * @throws DOMException
   */
  private static Element addItemDescriptor(String pItemName,
                                           Document pOutDoc) throws DOMException {
    Element itemDesc = pOutDoc.createElement(ITEM_DESC);
    itemDesc.setAttribute(NAME, pItemName);
    return itemDesc;
  } // end of addItemDescriptor()

  
  /**
   * add a table element
   * @param pOutDoc  the output document
   * @param pInTable the input table element
   * @return the table element
   * @throws DOMException
   */
  private static Element addTable(Document pOutDoc,
                                  Element pInTable) throws DOMException {

    Node node;
    Element outTable = pOutDoc.createElement(TABLE);

    // getAttribute returns an empty string for a missing attribute, so an absent name, type or
    // idcol becomes an empty attribute rather than being left out.
    outTable.setAttribute(NAME, pInTable.getAttribute(NAME));
    outTable.setAttribute(TYPE, pInTable.getAttribute(TYPE));
    outTable.setAttribute(ID_COLUMN_NAME, pInTable.getAttribute(IDCOL));
    String type = pInTable.getAttribute(TYPE);
    // Multi tables always get the fixed multi-column-name "seq".
    if (type.equals(MULTY)) 
      outTable.setAttribute(MULTI_COLUMN_NAME, "seq"); 
        
    NodeList nodes = pInTable.getChildNodes();

    for (int i=0; i < nodes.getLength(); i++) {
      node = nodes.item(i);
      String name = node.getNodeName();
      if ((node.getNodeType() == Node.ELEMENT_NODE) &&
          (name.equals(IDATTRIBUTE) ||
           name.equals(ATTRIBUTE))) {
            // Both idattribute and attribute map to a plain property; nothing marks which one was
            // the id.
            outTable.appendChild(addProperty(pOutDoc, type.equals(MULTY), (Element)node));
      }
      else if (node.getNodeType() == Node.COMMENT_NODE) {
        Comment com = pOutDoc.createComment(((Comment) node).getData());
        outTable.appendChild(com);
      }
    }
    return outTable;
  } // end of addTable()


  /**
   * Add a property element.
   * @param pOutDoc    the output document
   * @param multyTable is the table multi?
   * @param pInAttr    the input attribute element
   * @return the property element
   * @throws DOMException
   */
  private static Element addProperty(Document pOutDoc,
                                     boolean  multyTable,
                                     Element  pInAttr) throws DOMException {
    Element outProp = pOutDoc.createElement(PROPERTY);

    // Options are numbered from 1 in document order within each property, and comments do not
    // advance the count: three options get codes 1, 2 and 3.
    int propCount = 0;
    // The map is read as input/output name pairs, so its length must stay even. Its 24 entries
    // give 12 pairs, with index 2*i holding the input name and 2*i+1 the output name.
    int attSize = ATTRIBUTE_PROPERTY_MAP.length / 2;
    for (int i = 0; i < attSize; ++i) {
      String att = pInAttr.getAttribute(ATTRIBUTE_PROPERTY_MAP[2 * i]);
      // An empty value counts as absent, since getAttribute gives "" both for a missing attribute
      // and for one set to "".
      if (!att.equals("")) {
        // In a multi table the datatype moves to component-data-type and data-type becomes
        // "array". For example, datatype="string" yields data-type="array"
        // component-data-type="string".
        if (multyTable && ATTRIBUTE_PROPERTY_MAP[2 * i].equals(DATATYPE)) {
          outProp.setAttribute(DATA_TYPE, ARRAY);
          outProp.setAttribute(COMPONENT_DATA_TYPE, att);
        }
        else
          outProp.setAttribute(ATTRIBUTE_PROPERTY_MAP[2 * i + 1], att);
      }
    }

    Node node;
    NodeList nodes = pInAttr.getChildNodes();

    for (int i=0; i < nodes.getLength(); i++) {
      node = nodes.item(i);
      String name = node.getNodeName();
      if (node.getNodeType() == Node.ELEMENT_NODE &&
        name.equals(OPTION)) {
        Element element = (Element)node;
	propCount++;
        outProp.appendChild(addOption(pOutDoc, element, propCount));
      }
      else if (node.getNodeType() == Node.COMMENT_NODE) {
        Comment com = pOutDoc.createComment(((Comment) node).getData());
        outProp.appendChild(com);
      }
    }
    
    // The check reads the input datatype, so an enumerated attribute in a multi table also gets
    // this element. It is appended after all options and comments.
    if (pInAttr.getAttribute(DATATYPE).equals("enumerated"))
	      outProp.appendChild(addEnumAttribute(pOutDoc));


    return outProp;
  } // end of addProperty()

  
  /**
   * add an option element
   * @param pOutDoc  the output document
   * @param pInOpt the input option element
   * @return the option element
   * @throws DOMException
   */

  private static Element addOption(Document pOutDoc,
                                    Element pInOpt,
				    Integer pOtCount) throws DOMException {
    
    Element outOpt = pOutDoc.createElement(OPTION);
    // The value is the option's direct text, untrimmed, and the code is its position, so
    // reordering options in the input changes their codes.
    outOpt.setAttribute(VALUE, getNodeTextValue(pInOpt));
    outOpt.setAttribute(CODE, pOtCount.toString());
    NodeList nodes = pInOpt.getChildNodes();

    for (int i=0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.COMMENT_NODE) {
        Comment com = pOutDoc.createComment(((Comment) node).getData());
        outOpt.appendChild(com);
      }
    }
    return outOpt;
  } // end of addOption()
 
  /**
   * Builds the fixed useCodeForValue="false" attribute that is added to enumerated properties.
   */
  private static Element addEnumAttribute(Document pOutDoc) {
    Element att = pOutDoc.createElement(ATTRIBUTE);
    att.setAttribute(NAME, "useCodeForValue");
    att.setAttribute(VALUE, "false");
    return att;
  }
  
  /**
   * Returns the text contained within the DOM node. For example,
   * if presented with the following XML fragment:
   * <code> &lt;foo>some text&lt;/foo> </code>
   * and passed the DOM element which represents the foo tag,
   * the method will return the string "some text".
   *
   * @param pElement - DOM Element whose direct text children are joined
   * @return String containing join of all direct text child values.
   */
  static String getNodeTextValue(Element pElement) {
    NodeList children = pElement.getChildNodes();
    Node n;
    StringBuffer sb = new StringBuffer();

    // Only direct Text children count, which includes CDATA sections. Text inside nested elements
    // is skipped and whitespace is kept as is. An element with no text gives "".
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Text) {
        n = (Text) children.item(i);
        sb.append(((Text)n).getData());
      }
    }
    return sb.toString();
  } // end of getNodeTextValue()

} // end of class
