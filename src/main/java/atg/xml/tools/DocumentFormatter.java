package atg.xml.tools;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes as XML text.
 */
public class DocumentFormatter
{
  /**
   * Writes a node (a whole document or an element) as XML.
   * @param pNode the node
   * @param pWriter where to write
   * @param pEncoding the encoding named in the XML declaration, null for UTF-8
   * @param pIndent whether to put each element on its own indented line
   * @param pOmitXMLDeclaration whether to leave out the XML declaration
   * @param pIndentAmount the number of spaces per level when indenting
   * @throws IOException if writing fails
   */
  public void formatToXML(Node pNode, Writer pWriter, String pEncoding, boolean pIndent,
                          boolean pOmitXMLDeclaration, int pIndentAmount)
    throws IOException
  {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.METHOD, "xml");
      t.setOutputProperty(OutputKeys.ENCODING, pEncoding == null ? "UTF-8" : pEncoding);
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, pOmitXMLDeclaration ? "yes" : "no");
      t.setOutputProperty(OutputKeys.INDENT, pIndent ? "yes" : "no");
      if (pIndent)
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                            String.valueOf(pIndentAmount));
      t.transform(new DOMSource(pNode), new StreamResult(pWriter));
      pWriter.flush();
    }
    catch (TransformerException exc) {
      throw new IOException(exc);
    }
  }

  /**
   * Returns a node as XML text, indented by two, without an XML declaration.
   * @param pNode the node
   * @return the text
   */
  public String formatToString(Node pNode) {
    StringWriter w = new StringWriter();
    try {
      formatToXML(pNode, w, null, true, true, 2);
    }
    catch (IOException exc) {
      throw new IllegalStateException(exc);
    }
    return w.toString();
  }
}
