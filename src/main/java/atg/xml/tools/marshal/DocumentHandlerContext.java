package atg.xml.tools.marshal;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A DocumentHandlerContext is used by the DocumentBeanHandler to build 
 * a W3C Document. The context stores the actual document and a current node pointer.
 */
public class DocumentHandlerContext
  extends BaseHandlerContext
{
  public static String CLASS_VERSION =
"$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/DocumentHandlerContext.java#3 $$Change: 1174377 $";
  
  /** Holds our DOM w3c Document **/
  Document mDocument;
  /** holds the CurrentNode we're working with **/
  Node mCurrentNode;

  //---------------------------------------------
  /** Returns the current node we're working with **/
  public Node getCurrentNode() 
  { 
    // Null until startBeanParsing sets it. A non-Node value under CURRENT_NODE throws
    // ClassCastException here.
    return (Node) get(MarshalConstants.CURRENT_NODE); 
  }

  /** Sets the current node we're working with **/
  public void setCurrentNode(Node pCurrentNode) 
  { 
    put(MarshalConstants.CURRENT_NODE, pCurrentNode); 
  }

  /** Returns the Document we've built up so far **/
  public Document getDocument() 
  { 
    // Null until startBeanParsing stores a new document under DOCUMENT.
    return (Document) get(MarshalConstants.DOCUMENT); 
  }

  /** Sets the Document we're building up **/
  public void setDocument(Document pDocument)
  { 
    put(MarshalConstants.DOCUMENT, pDocument);
  }
  

}
