package atg.xml;

import java.beans.PropertyEditorSupport;

/**
 * The property editor of XMLFile properties: the text is the file's configuration path.
 */
public class XMLFileEditor extends PropertyEditorSupport
{
  public void setAsText(String pText) {
    setValue(pText == null || pText.trim().length() == 0 ? null : new XMLFile(pText.trim()));
  }

  public String getAsText() {
    Object v = getValue();
    return v == null ? null : ((XMLFile) v).getXMLFileName();
  }
}
