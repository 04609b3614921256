package atg.xml.service;

/**
 * The values of an XML declaration (&lt;?xml version="1.0" encoding="..." standalone="..."?&gt;).
 */
public class XMLDeclaration
{
  String mXMLVersion;
  String mXMLEncoding;
  String mStandalone;

  /** @return the version, or null if the document has no declaration */
  public String getXMLVersion() {
    return mXMLVersion;
  }

  /** @return the declared encoding, or null */
  public String getXMLEncoding() {
    return mXMLEncoding;
  }

  /** @return the standalone value, or null */
  public String getStandalone() {
    return mStandalone;
  }
}
