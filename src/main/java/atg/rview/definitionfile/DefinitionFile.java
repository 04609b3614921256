package atg.rview.definitionfile;

import org.w3c.dom.Document;

/**
 * A parsed relational view definition file.
 */
public class DefinitionFile {

  Document mDocument;

  /**
   * @param pDocument the parsed document
   */
  public DefinitionFile(Document pDocument) {
    mDocument = pDocument;
  }

  /** @return the parsed document */
  public Document getDocument() {
    return mDocument;
  }
}
