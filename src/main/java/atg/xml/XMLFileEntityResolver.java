package atg.xml;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the DTDs and other external entities that XML files name, without going to the
 * network: an entity is looked up as a class path resource under "atg/dtds/" by the part of its
 * system id after "/dtds/" (so "http://host/dtds/gsa/gsa_1.0.dtd" is "atg/dtds/gsa/gsa_1.0.dtd"),
 * then by the mappings of the default XMLCatalog, then as a class path resource by its file
 * name; a file: or jar: system id is read as it is. An entity found nowhere is empty.
 */
public class XMLFileEntityResolver implements EntityResolver, javax.xml.stream.XMLResolver
{
  /** The same look-up for a StAX reader: the entity's bytes, or null to let the reader open it. */
  public Object resolveEntity(String pPublicId, String pSystemId, String pBaseURI, String pNamespace) {
    InputSource src = resolveEntity(pPublicId, pSystemId);
    return src == null ? null : src.getByteStream() != null ? src.getByteStream() : src.getCharacterStream();
  }

  public InputSource resolveEntity(String pPublicId, String pSystemId) {
    if (pSystemId == null) return null;
    if (pSystemId.startsWith("file:") || pSystemId.startsWith("jar:")) return null;
    InputStream in = null;
    int dtds = pSystemId.indexOf("/dtds/");
    if (dtds >= 0) in = resource("atg/dtds/" + pSystemId.substring(dtds + "/dtds/".length()));
    String fileName = pSystemId.substring(pSystemId.lastIndexOf('/') + 1);
    if (in == null) {
      Object mapped = XMLCatalog.getDefaultInstance().getCatalogEntries() == null ? null
        : XMLCatalog.getDefaultInstance().getCatalogEntries().get(fileName);
      if (mapped != null) in = resource(mapped.toString());
    }
    if (in == null) in = resource("atg/dtds/" + fileName);
    InputSource src = in != null ? new InputSource(in) : new InputSource(new StringReader(""));
    src.setPublicId(pPublicId);
    src.setSystemId(pSystemId);
    return src;
  }

  static InputStream resource(String pPath) {
    ClassLoader cl = XMLFileEntityResolver.class.getClassLoader();
    URL u = cl.getResource(pPath);
    if (u == null && Thread.currentThread().getContextClassLoader() != null)
      u = Thread.currentThread().getContextClassLoader().getResource(pPath);
    try {
      return u == null ? null : u.openStream();
    }
    catch (java.io.IOException exc) {
      return null;
    }
  }
}
