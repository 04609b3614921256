package atg.xml;

import atg.nucleus.ConfigurationFileSystems;
import atg.nucleus.Nucleus;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * An XML file named by its path on the configuration path, e.g.
 * "/atg/registry/data/items.xml". Each configuration layer may hold a file at that path; the
 * files are combined, the lowest layer first, into one document: the root tags are combined
 * and then, recursively, their child tags. How two matching tags combine is said by the later
 * tag's xml-combine attribute ("replace", "remove", "append", "append-without-matching",
 * "prepend", "prepend-without-matching"), else by the combiner customizer of its tag name,
 * else it is "replace" for a tag with only text and "append" for one with child tags. Two child
 * tags match if the customizer says so, else if they have the same name and the same "id" and
 * "name" attributes. Without a running Nucleus the path is a file path or a class path resource.
 */
public class XMLFile
{
  /** The attribute that says how a tag combines with the one it matches. */
  public static final String COMBINE_ATTRIBUTE = "xml-combine";

  final String mXMLFileName;
  ErrorHandler mErrorHandler;
  CombinerCustomizers mCombinerCustomizers;

  /**
   * @param pXMLFileName the path of the file on the configuration path
   */
  public XMLFile(String pXMLFileName) {
    mXMLFileName = pXMLFileName;
  }

  /** @return the path of the file */
  public String getXMLFileName() {
    return mXMLFileName;
  }

  /** @param pErrorHandler told of problems while the files are read for combining */
  public void setErrorHandler(ErrorHandler pErrorHandler) {
    mErrorHandler = pErrorHandler;
  }

  /** @return the error handler */
  public ErrorHandler getErrorHandler() {
    return mErrorHandler;
  }

  /** @param pCustomizers the combiner customizers by tag name, or null */
  public void setCombinerCustomizers(CombinerCustomizers pCustomizers) {
    mCombinerCustomizers = pCustomizers;
  }

  /** @return the combiner customizers */
  public CombinerCustomizers getCombinerCustomizers() {
    return mCombinerCustomizers;
  }

  /**
   * Returns the layers' files at this path, the lowest layer first: VirtualFiles of the
   * configuration path, or else one URL.
   * @return the files
   * @throws XMLFileException if there is none
   */
  public List<Object> getLayerFiles() throws XMLFileException {
    List<Object> urls = new ArrayList<>();
    Nucleus n = Nucleus.getGlobalNucleus();
    ConfigurationFileSystems cfs = n == null ? null : n.getConfigurationFileSystems();
    VirtualFileSystem[] vfss = cfs == null ? null : cfs.getFileSystems();
    try {
      if (vfss != null) {
        VirtualPath path = new VirtualPath(mXMLFileName, "/");
        for (VirtualFileSystem vfs : vfss) {
          VirtualFile vf = vfs.getFile(path);
          if (vf != null && vf.exists()) urls.add(vf);
        }
      }
      if (urls.isEmpty()) {
        File f = new File(mXMLFileName);
        if (f.isFile()) urls.add(f.toURI().toURL());
        else {
          String res = mXMLFileName.startsWith("/") ? mXMLFileName.substring(1) : mXMLFileName;
          URL u = XMLFile.class.getClassLoader().getResource(res);
          if (u != null) urls.add(u);
        }
      }
    }
    catch (IOException exc) {
      throw new XMLFileException("Cannot find XML file " + mXMLFileName + ": " + exc, exc);
    }
    if (urls.isEmpty()) throw new XMLFileException("XML file " + mXMLFileName + " not found");
    return urls;
  }

  /**
   * Returns the combined document. A file found in one layer only is returned as it is.
   * @return the document's bytes
   * @throws XMLFileException if no layer has the file, or a layer's file cannot be read
   */
  public InputStream getAsStream() throws XMLFileException {
    List<Object> urls = getLayerFiles();
    try {
      if (urls.size() == 1) return open(urls.get(0));
      ParsedTag combined = null;
      String publicId = null, systemId = null;
      for (Object u : urls) {
        XMLTreeParser parser = new XMLTreeParser();
        XMLReader reader = createReader();
        ParsedTag tag;
        try (InputStream in = open(u)) {
          tag = (ParsedTag) parser.parse(reader, in, systemIdOf(u));
        }
        if (parser.getSystemId() != null && systemId == null) {
          publicId = parser.getPublicId();
          systemId = parser.getSystemId();
        }
        combined = combined == null ? stripCombine(tag)
          : combineTags(combined, tag, mCombinerCustomizers);
      }
      if (combined == null) throw new XMLFileException("XML file " + mXMLFileName +
                                                       " was removed by its layers");
      if (mCombinerCustomizers != null && mCombinerCustomizers.getApplyTransforms() != null) {
        for (ApplyTransform t : mCombinerCustomizers.getApplyTransforms())
          combined = t.applyTransform(combined);
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      PrintStream out = new PrintStream(bytes, true, "UTF-8");
      XMLTreePrinter.printFile(combined, 2, publicId, systemId, out);
      return new ByteArrayInputStream(bytes.toByteArray());
    }
    catch (IOException | SAXException exc) {
      throw new XMLFileException("Cannot read XML file " + mXMLFileName + ": " + exc, exc);
    }
  }

  static InputStream open(Object pFile) throws IOException {
    return pFile instanceof URL ? ((URL) pFile).openStream()
      : ((VirtualFile) pFile).getInputStream();
  }

  static String systemIdOf(Object pFile) {
    if (pFile instanceof URL) return pFile.toString();
    String path = ((VirtualFile) pFile).getAbsolutePath();
    return path == null ? null : new File(path).toURI().toString();
  }

  XMLReader createReader() throws SAXException {
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      XMLReader r = f.newSAXParser().getXMLReader();
      r.setEntityResolver(new XMLFileEntityResolver());
      if (mErrorHandler != null) r.setErrorHandler(mErrorHandler);
      return r;
    }
    catch (ParserConfigurationException exc) {
      throw new SAXException(exc);
    }
  }

  //-------------------------------------
  // combining

  static int modeOf(String pValue) {
    if (pValue == null) return 0;
    switch (pValue.trim()) {
      case "replace": return CombinerCustomizer.COMBINE_REPLACE;
      case "remove": return CombinerCustomizer.COMBINE_REMOVE;
      case "append": return CombinerCustomizer.COMBINE_APPEND;
      case "append-without-matching": return CombinerCustomizer.COMBINE_APPEND_WITHOUT_MATCHING;
      case "prepend": return CombinerCustomizer.COMBINE_PREPEND;
      case "prepend-without-matching": return CombinerCustomizer.COMBINE_PREPEND_WITHOUT_MATCHING;
      default: throw new IllegalArgumentException("Unknown " + COMBINE_ATTRIBUTE + " value \"" +
                                                  pValue + "\"");
    }
  }

  static CombinerCustomizer customizerFor(CombinerCustomizers pCustomizers, String pTagName) {
    return pCustomizers == null ? null : pCustomizers.getCustomizer(pTagName);
  }

  /** Returns a copy of a tag without the xml-combine attributes in it. */
  static ParsedTag stripCombine(ParsedTag pTag) {
    ParsedTag t = pTag.copy();
    strip(t);
    return t;
  }

  static void strip(ParsedTag pTag) {
    pTag.setAttribute(COMBINE_ATTRIBUTE, null);
    for (ParsedTag c : pTag.getChildTags()) strip(c);
  }

  /**
   * Returns whether two tags are to be combined: the customizer of their name decides if it
   * matches tags, else they must have the same name and the same "id" and "name" attributes.
   * @param pTag1 the earlier tag
   * @param pTag2 the later tag
   * @param pCustomizers the customizers, or null
   * @return true if they match
   */
  public static boolean isMatch(ParsedTag pTag1, ParsedTag pTag2,
                                CombinerCustomizers pCustomizers) {
    if (!pTag1.getName().equals(pTag2.getName())) return false;
    CombinerCustomizer c = customizerFor(pCustomizers, pTag1.getName());
    if (c != null && c.shouldUseIsMatch()) return c.isMatch(pTag1, pTag2);
    return same(pTag1.getAttribute("id"), pTag2.getAttribute("id")) &&
      same(pTag1.getAttribute("name"), pTag2.getAttribute("name"));
  }

  static boolean same(String pA, String pB) {
    return pA == null ? pB == null : pA.equals(pB);
  }

  /**
   * Returns the mode in which a later tag combines with the earlier one it matches.
   * @param pTag1 the earlier tag
   * @param pTag2 the later tag
   * @param pCustomizers the customizers, or null
   * @return one of the CombinerCustomizer COMBINE_ constants
   */
  public static int getCombineMode(ParsedTag pTag1, ParsedTag pTag2,
                                   CombinerCustomizers pCustomizers) {
    int mode = modeOf(pTag2.getAttribute(COMBINE_ATTRIBUTE));
    if (mode != 0) return mode;
    CombinerCustomizer c = customizerFor(pCustomizers, pTag2.getName());
    if (c != null && c.shouldUseGetCombineMode()) return c.getCombineMode(pTag1, pTag2);
    if (c != null && c.isAtomic()) return CombinerCustomizer.COMBINE_REPLACE;
    return pTag2.getChildTags().isEmpty() && pTag1.getChildTags().isEmpty()
      ? CombinerCustomizer.COMBINE_REPLACE : CombinerCustomizer.COMBINE_APPEND;
  }

  /**
   * Combines a later tag into the earlier one it matches.
   * @param pTag1 the earlier tag (not changed)
   * @param pTag2 the later tag (not changed)
   * @param pCustomizers the customizers, or null
   * @return the combined tag, or null if the later tag removes the earlier one
   */
  public static ParsedTag combineTags(ParsedTag pTag1, ParsedTag pTag2,
                                      CombinerCustomizers pCustomizers) {
    int mode = getCombineMode(pTag1, pTag2, pCustomizers);
    if (mode == CombinerCustomizer.COMBINE_REMOVE) return null;
    if (mode == CombinerCustomizer.COMBINE_REPLACE) return stripCombine(pTag2);
    ParsedTag result = pTag1.copy();
    for (java.util.Map.Entry<String, String> a : pTag2.getAttributes().entrySet()) {
      if (!COMBINE_ATTRIBUTE.equals(a.getKey())) result.setAttribute(a.getKey(), a.getValue());
    }
    boolean prepend = mode == CombinerCustomizer.COMBINE_PREPEND ||
      mode == CombinerCustomizer.COMBINE_PREPEND_WITHOUT_MATCHING;
    boolean match = mode == CombinerCustomizer.COMBINE_APPEND ||
      mode == CombinerCustomizer.COMBINE_PREPEND;
    int insertAt = 0;
    for (int i = 0; i < pTag2.getContentElementCount(); i++) {
      Object o = pTag2.getContentElement(i);
      if (!(o instanceof ParsedTag)) continue;
      ParsedTag child2 = (ParsedTag) o;
      int found = -1;
      if (match) {
        for (int j = 0; j < result.getContentElementCount() && found < 0; j++) {
          Object r = result.getContentElement(j);
          if (r instanceof ParsedTag && isMatch((ParsedTag) r, child2, pCustomizers)) found = j;
        }
      }
      if (found >= 0) {
        ParsedTag combined = combineTags((ParsedTag) result.getContentElement(found), child2,
                                         pCustomizers);
        if (combined == null) result.removeContentElement(found);
        else result.setContentElement(found, combined);
      }
      else if (modeOf(child2.getAttribute(COMBINE_ATTRIBUTE)) != CombinerCustomizer.COMBINE_REMOVE) {
        if (prepend) result.insertContentElement(insertAt++, stripCombine(child2));
        else result.addContentElement(stripCombine(child2));
      }
    }
    CombinerCustomizer c = customizerFor(pCustomizers, result.getName());
    if (c != null && c.getChildTagOrder() != null) orderChildren(result, c.getChildTagOrder());
    return result;
  }

  /** Puts child tags in the order of their names; tags of other names go last. */
  static void orderChildren(ParsedTag pTag, String[] pOrder) {
    List<ParsedTag> children = pTag.getChildTags();
    List<ParsedTag> sorted = new ArrayList<>();
    for (String name : pOrder) {
      for (ParsedTag c : children) if (c.getName().equals(name)) sorted.add(c);
    }
    for (ParsedTag c : children) if (!sorted.contains(c)) sorted.add(c);
    int k = 0;
    for (int i = 0; i < pTag.getContentElementCount(); i++) {
      if (pTag.getContentElement(i) instanceof ParsedTag) pTag.setContentElement(i, sorted.get(k++));
    }
  }

  public String toString() {
    return "XMLFile(" + mXMLFileName + ")";
  }
}
