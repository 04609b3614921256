package atg.xml.service;

import atg.nucleus.GenericService;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToolsFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import org.w3c.dom.Document;

/**
 * A cache of the DOM documents parsed from properties of repository items, keyed by
 * DocumentCacheKey, holding at most maxSize documents (the least recently used go first).
 * Serves as /atg/dynamo/service/xml/DocumentCache.
 */
public class DocumentCache extends GenericService
{
  int mMaxSize = 100;
  XMLToolsFactory mXMLToolsFactory = DefaultXMLToolsFactory.getInstance();
  int mHits;
  int mMisses;
  final LinkedHashMap<DocumentCacheKey, Document> mDocuments =
    new LinkedHashMap<DocumentCacheKey, Document>(16, 0.75f, true) {
      protected boolean removeEldestEntry(Map.Entry<DocumentCacheKey, Document> pEldest) {
        return size() > mMaxSize;
      }
    };

  /** @param pMaxSize the most documents held */
  public void setMaxSize(int pMaxSize) {
    mMaxSize = pMaxSize;
  }

  /** @return the most documents held */
  public int getMaxSize() {
    return mMaxSize;
  }

  /** @param pFactory makes the parsers */
  public void setXMLToolsFactory(XMLToolsFactory pFactory) {
    mXMLToolsFactory = pFactory;
  }

  /** @return the factory of the parsers */
  public XMLToolsFactory getXMLToolsFactory() {
    return mXMLToolsFactory;
  }

  /** @return the number of lookups answered from the cache */
  public int getHits() {
    return mHits;
  }

  /** @return the number of lookups that parsed */
  public int getMisses() {
    return mMisses;
  }

  /**
   * Returns the document a key names, parsing and caching it if it is not cached.
   * @param pKey the key
   * @return the document
   * @throws Exception if it cannot be parsed
   */
  public synchronized Object get(DocumentCacheKey pKey) throws Exception {
    Document d = mDocuments.get(pKey);
    if (d != null) {
      mHits++;
      return d;
    }
    mMisses++;
    d = DocumentCacheAdapter.loadDocument(pKey, mXMLToolsFactory, this);
    if (d != null) mDocuments.put(pKey, d);
    return d;
  }

  /** Drops every document. */
  public synchronized void flush() {
    mDocuments.clear();
  }
}
